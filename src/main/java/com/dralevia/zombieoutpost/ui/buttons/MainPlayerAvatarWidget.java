/*
 * Shows the player's avatar on the main layout, filled from the missions player data in the save.
 * The widget registers for mission level-up, avatar-change and frame-change events and reloads
 * that data on each one. A click opens the cosmetics page. Notification badges are placed in a
 * wrapper that is attached as a child of the widget.
 */
package com.dralevia.zombieoutpost.ui.buttons;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.MissionsLevelUpEvent;
import com.dralevia.zombieoutpost.events.missions.PlayerAvatarChangedEvent;
import com.dralevia.zombieoutpost.events.missions.PlayerFrameChangedEvent;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationContainer;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.dialogs.missions.CosmeticsPage;
import com.dralevia.zombieoutpost.ui.widgets.NotificationWidget;
import com.dralevia.zombieoutpost.ui.widgets.characeter.avatar.PlayerAvatarWidget;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MainPlayerAvatarWidget extends PlayerAvatarWidget implements EventListener, INotificationContainer {

    private static final Logger log = LoggerFactory.getLogger(MainPlayerAvatarWidget.class);

    /**
     * Every badge added to this widget goes into this one wrapper instead of onto the avatar
     * directly.
     */
    final NotificationWidget.Wrapper wrapper;

    public MainPlayerAvatarWidget() {
        wrapper = new NotificationWidget.Wrapper();

        API.get(EventModule.class).registerEventListener(this);

        setOnClick(() -> {
            PageManager.show(CosmeticsPage.class);
        });

        // Loads the data once at construction, so the avatar is filled before any event arrives.
        updateData();
    }

    public void updateData() {
        setData(API.get(SaveData.class).get().getMissionsData().getMissionGlobalPlayerData());
    }

    @EventHandler
    public void onMissionLevelUp(MissionsLevelUpEvent event) {
        updateData();
    }

    @EventHandler
    public void onAvatarChanged(PlayerAvatarChangedEvent event) {
        updateData();
    }

    @EventHandler
    public void onFrameChanged(PlayerFrameChangedEvent event) {
        updateData();
    }

    @Override
    public void addNotificationWidget(NotificationWidget notificationWidget) {
        wrapper.addNotificationWidget(notificationWidget);

        // scene2d's addActor detaches the wrapper from its current parent and appends it again, so
        // repeated calls leave one wrapper drawn above the other children.
        addActor(wrapper);
    }
}
