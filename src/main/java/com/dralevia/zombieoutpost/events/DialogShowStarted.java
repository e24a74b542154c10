/*
 * Sends a dialog-show event carrying the class of the dialog being shown.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;

public class DialogShowStarted extends Event {
    Class<? extends ADialog> dialogClass;

    public Class<? extends ADialog> getAClass() {
        return dialogClass;
    }

    /**
     * Takes an event from the EventModule, stores the dialog class and fires it right away;
     * getAClass reads it back.
     */
    public static void fire(Class<? extends ADialog> aDialogClass){
        DialogShowStarted dialogShowStarted = API.get(EventModule.class).obtainFreeEvent(DialogShowStarted.class);
        dialogShowStarted.dialogClass = aDialogClass;
        API.get(EventModule.class).fireEvent(dialogShowStarted);
    }
}
