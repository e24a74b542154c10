/*
 * Base for widgets showing a user's online status. setData stores the user and an optional
 * starting offline time, draws the current state at once, and binds the widget to the status
 * manager so later changes arrive through onOnlineStatusUpdated. clearData unbinds and then shows
 * offline. The widget is bound only while it is on a stage and has a non-empty user id, and
 * subclasses only implement applyOnlineStatus.
 */
package com.dralevia.zombieoutpost.ui.widgets.characeter.avatar;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.logic.OnlineStatusManager;
import com.dralevia.zombieoutpost.ui.communication.ChatManager;

public abstract class AOnlineStatusWidget extends Table implements OnlineStatusManager.TrackedOnlineStatusWidget {
    private String userId;
    private long initialOfflineSeconds;
    private boolean hasKnownInitialOfflineSeconds;

    public void setData(String userId) {
        setData(userId, 0L, false);
    }

    public void setData(String userId, long initialOfflineSeconds) {
        setData(userId, initialOfflineSeconds, true);
    }

    public void setData(String userId, long initialOfflineSeconds, boolean hasKnownInitialOfflineSeconds) {
        this.userId = userId;
        // Negative input is clamped, so -30 is stored as 0.
        this.initialOfflineSeconds = Math.max(0L, initialOfflineSeconds);
        this.hasKnownInitialOfflineSeconds = hasKnownInitialOfflineSeconds;
        refreshCurrentState();
        syncBinding();
    }

    public void clearData() {
        userId = null;
        initialOfflineSeconds = 0L;
        hasKnownInitialOfflineSeconds = false;
        // With the user id now null, syncBinding unbinds whenever a manager exists, before the
        // offline state is drawn.
        syncBinding();
        applyOnlineStatus(false, 0L);
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        syncBinding();
    }

    @Override
    public void onOnlineStatusUpdated(boolean isOnline, long offlineSeconds) {
        applyOnlineStatus(isOnline, offlineSeconds);
    }

    private void refreshCurrentState() {
        OnlineStatusManager onlineStatusManager = getOnlineStatus();
        // Without a manager or user id, the widget shows offline with 0 seconds.
        if (onlineStatusManager == null || userId == null || userId.isEmpty()) {
            applyOnlineStatus(false, 0L);
            return;
        }

        boolean isOnline = onlineStatusManager.isOnline(userId);
        // -1 marks an unknown offline time when none was given; an online user always gets 0.
        long offlineSeconds = isOnline ? 0L : hasKnownInitialOfflineSeconds ? initialOfflineSeconds : -1L;
        applyOnlineStatus(isOnline, offlineSeconds);
    }

    private void syncBinding() {
        OnlineStatusManager onlineStatusManager = getOnlineStatus();
        if (onlineStatusManager == null) {
            return;
        }

        if (getStage() == null || userId == null || userId.isEmpty()) {
            onlineStatusManager.unbindWidget(this);
            return;
        }

        onlineStatusManager.bindWidget(this, userId, initialOfflineSeconds, hasKnownInitialOfflineSeconds);
    }

    private OnlineStatusManager getOnlineStatus() {
        ChatManager chatManager = API.get(ChatManager.class);
        return chatManager == null ? null : chatManager.getOnlineStatus();
    }

    protected abstract void applyOnlineStatus(boolean isOnline, long offlineSeconds);
}
