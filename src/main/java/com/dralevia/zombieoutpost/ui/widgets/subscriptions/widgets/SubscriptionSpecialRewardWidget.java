/*
 * Builds a bordered panel that shows special subscription rewards in a horizontal container. The
 * panel is layered with a looping shine animation and an info button pinned to the top-left
 * corner. Callers fill it through addReward, one payload at a time, after construction.
 */
package com.dralevia.zombieoutpost.ui.widgets.subscriptions.widgets;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.dialogs.InfoDialog;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;
import com.dralevia.zombieoutpost.ui.widgets.reward.ARewardWidget;
import com.dralevia.zombieoutpost.ui.widgets.subscriptions.SubscriptionStyle;

public class SubscriptionSpecialRewardWidget extends BorderedTable {

    private final WidgetsContainer<ARewardWidget<?>> rewardWidgetContainer;

    public SubscriptionSpecialRewardWidget(SubscriptionStyle style, float rewardSize) {
        // Pressed scale is 1 here, where the other subscription widgets use 0.98.
        this.setPressedScale(1f);

        this.set(Squircle.SQUIRCLE_40.getDrawable(style.getSpecialWidgetBackground()), Squircle.SQUIRCLE_40_BORDER.getDrawable(style.getBorderColor()));

        this.rewardWidgetContainer = WidgetsContainer.makeHorizontal();
        // Every reward cell defaults to a square of rewardSize.
        this.rewardWidgetContainer.defaults().size(rewardSize);

        SpineActor actor = new SpineActor();
        actor.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());
        actor.setFromAssetRepository("subscription-shine");
        // Tracks are cleared first, so only the looping "animation" queued next plays.
        actor.getState().clearTracks();
        actor.addAnimation("animation", true);

        PressableTable infoButton = WidgetLibrary.BLUE_INFO_BUTTON();
        infoButton.setOnClick(() -> {
            // The info dialog gets a null first argument and the localized key that explains
            // special rewards.
            InfoDialog.show(null, I18NKeys.GET_SPECIAL_REWARDS_WHILE_SUB.getKey());
        });
        infoButton.setClickBoxPad(60);

        UIUtils.wrap(actor, this);
        // The info button is wrapped over this table at the top-left, sized 62 with padding 15,
        // and its click box padded by 60.
        UIUtils.wrap(infoButton, this).top().left().size(62).pad(15);

        this.add(rewardWidgetContainer);
    }

    public void addReward(ARewardPayload payload) {
        // A null payload adds nothing.
        if (payload == null) {
            return;
        }

        ARewardWidget<?> rewardWidget = ARewardWidget.obtain(payload);
        // Widgets are appended along the horizontal container in call order.
        this.rewardWidgetContainer.add(rewardWidget);
    }

    @Override
    protected void drawBackground(Batch batch, float parentAlpha, float x, float y) {
        super.drawBackground(batch, parentAlpha, x, y);
    }

}
