/*
 * A table holding one 180-unit icon button, built only through four static factories. Each factory
 * sets an icon resource path and a click action. The actions open the fight log dialog, open the
 * rewards explanation dialog, show the fame points page, or open the top players dialog. The top
 * players dialog opens only once ArenaManager has last data. Notification badges are placed at the
 * top right, at add time and on every resize.
 */
package com.dralevia.zombieoutpost.ui.widgets.arena;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.api.API;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.logic.ArenaManager;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationContainer;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.buttons.IconButton;
import com.dralevia.zombieoutpost.ui.dialogs.arena.ArenaTopPlayersDialog;
import com.dralevia.zombieoutpost.ui.dialogs.arena.RewardsExplanationDialog;
import com.dralevia.zombieoutpost.ui.dialogs.missions.FightLogDialog;
import com.dralevia.zombieoutpost.ui.pages.FamePointsPage;
import com.dralevia.zombieoutpost.ui.widgets.NotificationWidget;

public class ArenaTopButton extends Table implements INotificationContainer {

    /**
     * Stays null until addNotificationWidget is called, and positioning is skipped while it is
     * null.
     */
    private NotificationWidget notificationWidget;

    public IconButton getIconButton() {
        return iconButton;
    }

    private final IconButton iconButton;

    private ArenaTopButton() {
        // The button starts without an icon; each factory supplies one through setIcon right after
        // construction.
        iconButton = new IconButton(null);
        add(iconButton).size(180);
    }

    public void setIcon(String drawablePath) {
        // The path is resolved through Resources at call time, so it must name a drawable that
        // Resources can load.
        iconButton.setIcon(Resources.getDrawable(drawablePath));
    }

    public void setOnClick(Runnable runnable) {
        iconButton.setOnClick(runnable);
    }

    public static ArenaTopButton MAKE_LOG_BUTTON() {
        ArenaTopButton button = new ArenaTopButton();

        button.setIcon("ui/icons/ui-arena-log-icon");

        button.setOnClick(() -> {
            GameUI.showDialog(FightLogDialog.class);
        });

        return button;
    }

    public static ArenaTopButton MAKE_RANKING_BUTTON() {
        ArenaTopButton button = new ArenaTopButton();

        button.setIcon("ui/icons/ui-arena-ranking-icon");

        button.setOnClick(() -> {
            // With no arena data loaded yet, a click does nothing rather than opening an empty
            // ranking dialog.
            if (API.get(ArenaManager.class).getLastData() == null) {

                return;
            }

            GameUI.showDialog(ArenaTopPlayersDialog.class);
        });

        return button;
    }

    public static ArenaTopButton MAKE_REWARD_BUTTON() {
        ArenaTopButton button = new ArenaTopButton();

        button.setIcon("ui/icons/ui-arena-rewards");

        button.setOnClick(() -> {
            GameUI.showDialog(RewardsExplanationDialog.class);
        });

        return button;
    }

    public static ArenaTopButton MAKE_FAME_BUTTON() {
        ArenaTopButton button = new ArenaTopButton();

        button.setIcon("ui/icons/ui-arena-fame-icon");

        button.setOnClick(() -> {
            GameUI.showPage(FamePointsPage.class);
        });

        return button;
    }

    @Override
    public void addNotificationWidget(NotificationWidget notificationWidget) {
        this.notificationWidget = notificationWidget;
        // The badge is a free child actor, not a table cell, so only updateNotificationPosition
        // decides where it goes.
        addActor(notificationWidget);
        updateNotificationPosition();
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();

        // Layout changes the size after construction, so the badge is placed again here.
        updateNotificationPosition();
    }

    private void updateNotificationPosition() {
        if (notificationWidget == null) return;

        // Align the notification widget at the top right corner
        float x = getWidth() - notificationWidget.getWidth() / 2f - 23;
        // Example: a 180x180 button with a 30x30 badge gives x = 180 - 15 - 23 = 142 and y = 180 -
        // 15 - 36 = 129.
        float y = getHeight() - notificationWidget.getHeight() / 2f - 36;
        notificationWidget.setPosition(x, y);
    }

    @Override
    public boolean isShowNotification() {
        // This is a constant: the badge is always wanted, and no count is shown.
        return true;
    }

    @Override
    public boolean isShowNumber() {
        return false;
    }

}
