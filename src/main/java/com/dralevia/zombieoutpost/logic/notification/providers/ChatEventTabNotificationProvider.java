/*
 * Event chat room that only reacts to ".activity" room messages and reports a count only while
 * navigation is in the ASM state.
 */
package com.dralevia.zombieoutpost.logic.notification.providers;

import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.game.Navigation;

public class ChatEventTabNotificationProvider extends AChatMessageRoomNotificationProvider {
    public ChatEventTabNotificationProvider() {
        super(NotificationShowSettings.SYSTEM_ONLY);
    }

    @Override
    public void updateNotificationCount() {
        super.updateNotificationCount();

        // This check uses the static currentState and shouldCountRoom uses the API instance state,
        // so both paths zero the count outside ASM.
        if (Navigation.currentState() != Navigation.NavigationState.ASM) {
            notificationCount = 0;
        }
    }

    @Override
    protected boolean shouldCountRoom() {
        return API.get(Navigation.class).getState() == Navigation.NavigationState.ASM;
    }

}
