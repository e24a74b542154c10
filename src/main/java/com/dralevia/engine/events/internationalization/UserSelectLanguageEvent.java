/*
 * Tracking event named change_locale that records the language the user switched from and the one
 * switched to. fireEvent stores the name() string of each Language, and those strings are the
 * values reported under changed_from and changed_to.
 */
package com.dralevia.engine.events.internationalization;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.TrackingEvent;
import com.dralevia.engine.events.TrackingField;
import com.dralevia.engine.fonts.Language;

@TrackingEvent(eventName = "change_locale")
public class UserSelectLanguageEvent extends Event {

    @TrackingField(fieldName = "changed_from")
    private String languageFrom;

    @TrackingField(fieldName = "changed_to")
    private String languageTo;

    public static void fireEvent(Language from, Language to) {
        UserSelectLanguageEvent event = API.get(EventModule.class).obtainFreeEvent(UserSelectLanguageEvent.class);
        // Both arguments must be non-null, because calling name() on null throws before the event
        // is ever fired.
        event.languageFrom = from.name();
        event.languageTo = to.name();
        API.get(EventModule.class).fireEvent(event);
    }
}
