/*
 * Builds the farming pass card in the same layout as the ad ticket card: a header with a timer and
 * content with reward lists on the left and a special reward and cost box on the right, under a
 * sign artwork. The special reward is a nested bordered widget showing the auto reseed item. It
 * has a looping spine shine clipped to its bounds and an info button that opens a toast with the
 * pass description. reEvaluate refreshes the cost box and the timer for FARMING_PASS.
 */
package com.dralevia.zombieoutpost.ui.widgets.subscriptions;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.game.Subscription;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.ToastSystem;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;
import com.dralevia.zombieoutpost.ui.widgets.subscriptions.widgets.SubscriptionArtworkWidget;
import com.dralevia.zombieoutpost.ui.widgets.subscriptions.widgets.SubscriptionCostContainer;
import com.dralevia.zombieoutpost.ui.widgets.subscriptions.widgets.SubscriptionRewardContainer;
import com.dralevia.zombieoutpost.ui.widgets.subscriptions.widgets.SubscriptionTimerWidget;
import com.dralevia.zombieoutpost.ui.widgets.subscriptions.widgets.SubscriptionWidgetShinyHeader;

public class FarmingPassSubscriptionWidget extends ASubscriptionWidget {

    /**
     * Both fields are assigned by the hooks during the base constructor and have no initializer,
     * so the assignments are kept.
     */
    protected SubscriptionCostContainer costContainer;
    protected SubscriptionTimerWidget timerWidget;

    public FarmingPassSubscriptionWidget() {
        // Runs once the base constructor has built content, adding an inner shadow tinted with
        // this color.
        initInnerShadow(Color.valueOf("#8c691c"), content);
    }

    @Override
    protected void constructHeaderSegment(Table headerSegment) {
        SubscriptionWidgetShinyHeader header = new SubscriptionWidgetShinyHeader(SubscriptionStyle.FARMING_PASS);
        timerWidget = header.addTimerWidget(SubscriptionStyle.FARMING_PASS);
        headerSegment.add(header).grow();
    }

    @Override
    protected void constructContent(Table content) {
        SubscriptionRewardContainer immediateRewards = new SubscriptionRewardContainer(Subscription.FARMING_PASS,
                SubscriptionRewardContainer.RewardType.IMMEDIATE, 3);

        SubscriptionRewardContainer dailyRewards = new SubscriptionRewardContainer(Subscription.FARMING_PASS,
                SubscriptionRewardContainer.RewardType.DAILY, 3);

        Table leftContentTable = new Table();
        leftContentTable.top().left();
        leftContentTable.add(immediateRewards).growX();
        leftContentTable.row();
        leftContentTable.add(dailyRewards).growX().spaceTop(20);

        SpecialRewardWidget specialSkinWidget = new SpecialRewardWidget(SubscriptionStyle.FARMING_PASS);
        costContainer = new SubscriptionCostContainer(Subscription.FARMING_PASS);
        Table rightContentTable = new Table();
        rightContentTable.top();
        // This special widget is 398 tall because it stacks a 277-high image over a name label.
        rightContentTable.add(specialSkinWidget).size(508, 398);
        rightContentTable.row();
        // As on the ad ticket card, the fixed 478 by 180 cost box is pinned to the lower right of
        // the space left below the reward widget.
        rightContentTable.add(costContainer).expand().right().bottom().height(180).width(478);
        Table contentTable = new Table();

        contentTable.defaults().expandX().growY();
        contentTable.pad(CONTENT_VERTICAL_PAD, CONTENT_HORIZONTAL_PAD, CONTENT_VERTICAL_PAD, CONTENT_HORIZONTAL_PAD);
        contentTable.add(leftContentTable).left();
        contentTable.add(rightContentTable).right();


        Image adTicketPassArt = new Image(Resources.getDrawable("ui-farming-pass-art-sign"));
        adTicketPassArt.setTouchable(Touchable.disabled);
        // The scale doubles the drawn size without changing the size the layout gives the image,
        // so the padding below places the enlarged sign.
        adTicketPassArt.setScale(2f);

        SubscriptionArtworkWidget artworkWidget = new SubscriptionArtworkWidget(SubscriptionStyle.FARMING_PASS);
        // The negative padding shifts the sign 88 units down and 200 units left of its cell, so it
        // overhangs the content row; toFront below keeps it drawn on top.
        UIUtils.wrap(adTicketPassArt, artworkWidget)
                .padBottom(-88)
                .padLeft(-200);


        Drawable contentBackground= Squircle.SQUIRCLE_50_BTM.getDrawable(SubscriptionStyle.FARMING_PASS.getContentColor());
        content.setBackground(contentBackground);
        content.add(artworkWidget).grow();
        content.row();
        content.add(contentTable).grow();
        artworkWidget.toFront();

        // This second inner shadow is tinted #cb6926.
        initInnerShadow(Color.valueOf("#cb6926"), content);
        // The pattern is added to contentTable, so it lies behind the reward columns only.
        initPattern(contentTable, SubscriptionStyle.FARMING_PASS);
    }

    @Override
    public void reEvaluate() {
        super.reEvaluate();
        // Both fields are set during construction, so neither call sees null.
        costContainer.reEvaluate();
        timerWidget.reEvaluateForSubscription(Subscription.FARMING_PASS);
    }

    /**
     * Shows the auto reseed icon and its name. A shine actor is layered behind them, and an
     * overlay info button is layered above them.
     */
    private static class SpecialRewardWidget extends BorderedTable {

        public SpecialRewardWidget(SubscriptionStyle style) {
            Drawable squircle = Squircle.SQUIRCLE_40.getDrawable(style.getSpecialWidgetBackground());
            Drawable border = Squircle.SQUIRCLE_40_BORDER.getDrawable(style.getBorderColor());

            set(squircle, border);
            // The card itself ignores touches, while its children, such as the info button, still
            // receive them.
            setTouchable(Touchable.childrenOnly);

            setPressedScale(1f);

            Table shineSegment = constructShineSegment();
            // Added as the first child, so the shine draws behind the image, the label and the
            // info button added later.
            addActor(shineSegment);

            Image specialItemImage = new Image(Resources.getDrawable("ui-auto-reseed-icon"));

            ILabel nameLabel = Labels.make(GameFont.STROKED_28, Color.WHITE, I18NKeys.AUTO_RESEED.getKey());

            PressableTable blueInfoButton = WidgetLibrary.BLUE_INFO_BUTTON();
            blueInfoButton.setOnClick(()-> {
                ToastSystem toastSystem = ToastSystem.getInstance();
                // The toast is anchored to the info button and shows the farming pass description
                // key.
                toastSystem.showToast(blueInfoButton, I18NKeys.FARMING_PASS_DESC.getKey(), 500, GameFont.STROKED_22, ColorLibrary.WHITE.getColor(), 2);
            });
            Table infoButtonTable = new Table();
            // Fills the card so the 62-size button can sit in the top-left corner with 18 units of
            // padding. The button is drawn above everything else because this table is added last.
            infoButtonTable.setFillParent(true);
            infoButtonTable.add(blueInfoButton).size(62).expand().top().left().pad(18);

            add(specialItemImage).size(210, 277);
            row();
            add(nameLabel);

            addActor(infoButtonTable);
        }

        private Table constructShineSegment() {

            SpineActor spineShine = new SpineActor();

            spineShine.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());
            spineShine.setFromAssetRepository("subscription-shine");
            // Clears the tracks so that only the looping animation queued below plays.
            spineShine.getState().clearTracks();
            // An alpha of 0.4 keeps the shine translucent over the card background.
            spineShine.setColor(1f, 0.5686275f, 0.2784314f, 0.4f);
            spineShine.setScale(2f);

            spineShine.addAnimation("animation", true);

            Table actorWrapper = new Table();
            actorWrapper.pad(8f);
            actorWrapper.setFillParent(true);
            // Clipping, with 8 units of padding, keeps the double-scaled shine inside the card
            // instead of spilling past its rounded border.
            actorWrapper.setClip(true);

            UIUtils.wrap(spineShine, actorWrapper);

            return actorWrapper;
        }
    }
}
