/*
 * A red fight button that shows a cost with a currency icon and a notification badge. The badge
 * priority comes from the arena fight notification provider. The activateNotification flag records
 * whether the badge should be shown, so the button can hide the badge while disabled and bring it
 * back when it is enabled again.
 */
package com.dralevia.zombieoutpost.ui.widgets.arena;

import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.missions.arena.ArenaFightNotificationProvider;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.buttons.EasyButtonWithCurrencyIcon;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;

public class ArenaFightButton extends EasyButtonWithCurrencyIcon {
    /**
     * Set by showNotification and cleared by hideNotification; visuallyEnable reads it to decide
     * whether to show the badge again.
     */
    private boolean activateNotification;

    public ArenaFightButton() {
        super(OffsetButton.Style.RED_35_25_8_22, FontSize.SIZE_24, I18NKeys.MISSION_PAGE_FIGHT.getKey());

        textLabel.setEllipsis(true);
        textLabel.setAlignment(Align.center);
        textLabelCell.width(240).pad(0);

        costAndIconCell.padBottom(5);

        this.setEnabledLabelColor(ColorLibrary.WHITE.getColor());

        setCostBackgroundEnabled(false);


        // The badge is created once, at construction, with the priority the provider reports at
        // that moment.
        addNotificationWidget(NotificationsManager.getNotification(ArenaFightNotificationProvider.class).getPriority());
    }


    @Override
    public void hideNotification() {
        super.hideNotification();
        activateNotification = false;
    }

    @Override
    public void showNotification() {
        super.showNotification();
        activateNotification = true;
    }


    /**
     * Disabling hides the badge through the parent hideNotification, which keeps the
     * flag.
     */
    @Override
    public void visuallyDisable() {
        super.visuallyDisable();
        super.hideNotification();
    }

    @Override
    public void visuallyEnable() {
        super.visuallyEnable();
        // Example: showNotification, then visuallyDisable, then visuallyEnable shows the badge
        // again; after hideNotification it stays hidden.
        if(activateNotification) {
            showNotification();
        }
    }
}
