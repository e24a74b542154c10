/*
 * Assembles the farm screen as a three-row table whose cells are handed to AUILayout through the
 * cell getters: an empty top cell, the FarmMainLayout HUD and the FarmBottomPanel. The constructor
 * creates the farming pass subscription button and the chat preview widget. It registers each with
 * NotificationsManager under its own provider and then gives both to the HUD. The top cell is
 * created with no actor, so its content is placed later through getTopPanelCell.
 */
package com.dralevia.zombieoutpost.farm.ui;

import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.dralevia.zombieoutpost.data.game.Subscription;
import com.dralevia.zombieoutpost.logic.notification.providers.ChatNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.sub.BaseSubscriptionNotifProvider;
import com.dralevia.zombieoutpost.logic.tutorial.features.ChatFeature;
import com.dralevia.zombieoutpost.ui.buttons.ChatPreviewWidget;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.SubscriptionMainLayoutButton;
import com.dralevia.zombieoutpost.ui.main.layouts.AUILayout;

/**
 * Farm layout: the default top panel, the farm HUD and the farm bottom panel, with the farming
 * pass button and the chat preview on the HUD.
 */
public class FarmUILayout extends AUILayout {

    private static final int BUTTON_SIZE_DEFAULT = 156;

    private final FarmMainLayout mainLayout = new FarmMainLayout();
    private final FarmBottomPanel bottomPanel = new FarmBottomPanel();
    private final SubscriptionMainLayoutButton farmingPassButton;
    private final ChatPreviewWidget chatPreview;
    private final Cell<?> topPanelCell;
    private final Cell<?> pageCell;
    private final Cell<?> bottomPanelCell;

    public FarmUILayout() {
        farmingPassButton = new SubscriptionMainLayoutButton(OffsetButton.Style.MAIN_UI_WHITE_BLUE, Subscription.FARMING_PASS);
        // Sized square before registration, at the layout's default button size.
        farmingPassButton.setSize(BUTTON_SIZE_DEFAULT, BUTTON_SIZE_DEFAULT);
        NotificationsManager.registerButton(BaseSubscriptionNotifProvider.FarmingPassProvider.class, farmingPassButton);
        // Registered but kept out of its list; SubscriptionSystem shows it once the pass is
        // unlocked.
        mainLayout.registerButton(farmingPassButton, 18, 7, false);

        chatPreview = new ChatPreviewWidget();
        NotificationsManager.registerButton(ChatNotificationProvider.class, chatPreview);
        mainLayout.setChatPreviewActor(chatPreview);
        // Initial visibility comes from ChatFeature.isActive() at construction; nothing here
        // listens for the feature, so later changes must go through setChatVisible.
        mainLayout.setChatPreviewVisible(ChatFeature.isActive());

        // No actor yet, so Value.prefHeight yields zero height until something is placed in the
        // cell; growX still stretches it across the full width.
        topPanelCell = add().growX().height(Value.prefHeight);
        row();
        // grow() gives the HUD all the height left after the top and bottom rows take their
        // preferred heights.
        pageCell = add(mainLayout).grow();
        row();
        // The bottom row is sized to the panel's own preferred height, which comes from its
        // 192-high buttons plus padding.
        bottomPanelCell = add(bottomPanel).growX().height(Value.prefHeight);
    }

    @Override
    public Cell<?> getTopPanelCell() {
        return topPanelCell;
    }

    @Override
    public Cell<?> getPageCell() {
        return pageCell;
    }

    @Override
    public Cell<?> getBottomPanelCell() {
        return bottomPanelCell;
    }

    @Override
    public FarmMainLayout getMainLayout() {
        return mainLayout;
    }

    @Override
    public FarmBottomPanel getBottomPanel() {
        return bottomPanel;
    }

    public SubscriptionMainLayoutButton getFarmingPassButton() {
        return farmingPassButton;
    }

    public void setChatVisible(boolean visible) {
        mainLayout.setChatPreviewVisible(visible);
    }
}
