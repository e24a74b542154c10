/*
 * Builds the ad ticket pass card. The header is a shiny header with a countdown timer. The content
 * puts the immediate and daily reward lists on the left and the special title reward and a cost
 * box on the right, all under an artwork strip. The timer and cost box are kept in fields so
 * reEvaluate can refresh them for AD_TICKET_PASS.
 */
package com.dralevia.zombieoutpost.ui.widgets.subscriptions;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.game.Subscription;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.widgets.subscriptions.widgets.SubscriptionArtworkWidget;
import com.dralevia.zombieoutpost.ui.widgets.subscriptions.widgets.SubscriptionCostContainer;
import com.dralevia.zombieoutpost.ui.widgets.subscriptions.widgets.SubscriptionRewardContainer;
import com.dralevia.zombieoutpost.ui.widgets.subscriptions.widgets.SubscriptionSpecialRewardWidget;
import com.dralevia.zombieoutpost.ui.widgets.subscriptions.widgets.SubscriptionTimerWidget;
import com.dralevia.zombieoutpost.ui.widgets.subscriptions.widgets.SubscriptionWidgetShinyHeader;

public class AdTicketSubscriptionWidget extends ASubscriptionWidget {

    /**
     * Both fields are assigned by the hooks while the base constructor runs; they have no
     * initializer, so the values survive subclass field initialization.
     */
    protected SubscriptionCostContainer costContainer;
    protected SubscriptionTimerWidget timerWidget;

    public AdTicketSubscriptionWidget() {
        // Runs after the base constructor has returned, so content is already built here.
        initInnerShadow(Color.valueOf("#cb6926"), content);
    }

    @Override
    protected void constructHeaderSegment(Table headerSegment) {
        SubscriptionWidgetShinyHeader header = new SubscriptionWidgetShinyHeader(SubscriptionStyle.AD_TICKET_PASS);
        timerWidget = header.addTimerWidget(SubscriptionStyle.AD_TICKET_PASS);
        headerSegment.add(header).grow();
    }

    @Override
    protected void constructContent(Table content) {
        SubscriptionRewardContainer immediateRewards = new SubscriptionRewardContainer(Subscription.AD_TICKET_PASS,
                SubscriptionRewardContainer.RewardType.IMMEDIATE, 3);

        SubscriptionRewardContainer dailyRewards = new SubscriptionRewardContainer(Subscription.AD_TICKET_PASS,
                SubscriptionRewardContainer.RewardType.DAILY, 3);

        Table leftContentTable = new Table();
        leftContentTable.top().left();
        leftContentTable.add(immediateRewards).growX();
        leftContentTable.row();
        // spaceTop(20) separates the daily list from the immediate list, and both fill the left
        // column's width.
        leftContentTable.add(dailyRewards).growX().spaceTop(20);

        SubscriptionSpecialRewardWidget specialSkinWidget = new SubscriptionSpecialRewardWidget(SubscriptionStyle.AD_TICKET_PASS, 200);

        // The reward shown comes from the ad ticket subscription data in the game data.
        specialSkinWidget.addReward(GameData.get().getSubscriptionsData().getAdTicketSubscriptionData().getSpecialTitlePayload());

        costContainer = new SubscriptionCostContainer(Subscription.AD_TICKET_PASS);
        Table rightContentTable = new Table();
        rightContentTable.top();
        rightContentTable.add(specialSkinWidget).size(508, 349);
        rightContentTable.row();
        // expand() gives the cost box the space left below the reward widget, and right().bottom()
        // pins the fixed 478 by 180 box to that space's lower right corner.
        rightContentTable.add(costContainer).expand().right().bottom().height(180).width(478);
        Table contentTable = new Table();

        // Both columns share the extra width and fill the height. Because the cells are aligned
        // left and right, the columns sit at opposite edges with free space between them.
        contentTable.defaults().expandX().growY();
        contentTable.pad(CONTENT_VERTICAL_PAD, CONTENT_HORIZONTAL_PAD, CONTENT_VERTICAL_PAD, CONTENT_HORIZONTAL_PAD);
        contentTable.add(leftContentTable).left();
        contentTable.add(rightContentTable).right();


        Image adTicketPassArt = new Image(Resources.getDrawable("ui-ad-ticket-pass-tickets"), Scaling.fit);
        // The art overlaps the content below it, so it must not catch touches meant for the
        // widgets underneath.
        adTicketPassArt.setTouchable(Touchable.disabled);

        SubscriptionArtworkWidget artworkWidget = new SubscriptionArtworkWidget(SubscriptionStyle.AD_TICKET_PASS);
        // The negative bottom padding lets the art hang 125 units below its cell, into the content
        // row.
        UIUtils.wrap(adTicketPassArt, artworkWidget)
                .right()
                .padRight(295)
                .padBottom(-125);


        Drawable contentBackground= Squircle.SQUIRCLE_50_BTM.getDrawable(SubscriptionStyle.AD_TICKET_PASS.getContentColor());
        content.setBackground(contentBackground);
        content.add(artworkWidget).grow();
        content.row();
        content.add(contentTable).grow();
        // Moved to the front after contentTable is added, so the overhanging art is drawn above
        // the content rather than hidden by it.
        artworkWidget.toFront();

        initInnerShadow(Color.valueOf("#cb6926"), content);
        // The pattern goes on contentTable, not on content, so it lies only behind the reward
        // columns and not behind the artwork.
        initPattern(contentTable, SubscriptionStyle.AD_TICKET_PASS);
    }

    @Override
    public void reEvaluate() {
        super.reEvaluate();
        // Both fields are non-null here because they are set during construction.
        costContainer.reEvaluate();
        timerWidget.reEvaluateForSubscription(Subscription.AD_TICKET_PASS);
    }
}
