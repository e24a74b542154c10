/*
 * Carries one flag, whether the account is new, to event listeners; fire obtains an instance from
 * the EventModule through obtainFreeEvent, sets the flag on it and hands it to fireEvent.
 */
package com.dralevia.engine.gameauth;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

public class AccountChecksComplete extends Event {

    private boolean newAccount;

    public boolean isNewAccount() {
        return newAccount;
    }

    public static void fire(boolean newAccount) {
        AccountChecksComplete event = API.get(EventModule.class).obtainFreeEvent(AccountChecksComplete.class);
        event.newAccount = newAccount;
        API.get(EventModule.class).fireEvent(event);
    }
}
