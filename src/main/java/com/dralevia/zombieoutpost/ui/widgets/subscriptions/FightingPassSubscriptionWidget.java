/*
 * Builds the fighting-pass subscription card: a shiny header with an optional icon, a title and a
 * timer, then an artwork strip above a two-column body. The left column holds immediate and daily
 * rewards, and the right column holds a bonus panel above the purchase cost. The two construct
 * methods are the only places that assign costContainer and timerWidget, and reEvaluate
 * dereferences both, so both must have run before any reEvaluate call. The private
 * SpecialRewardWidget draws a clipped, looping shine animation behind an icon and label, with an
 * info button that opens a description toast.
 */
package com.dralevia.zombieoutpost.ui.widgets.subscriptions;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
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

public class FightingPassSubscriptionWidget extends ASubscriptionWidget {

    /**
     * Both references are kept only so reEvaluate can refresh them. costContainer comes from
     * constructContent and timerWidget from constructHeaderSegment, and each stays null until that
     * method has run.
     */
    protected SubscriptionCostContainer costContainer;
    protected SubscriptionTimerWidget timerWidget;

    public FightingPassSubscriptionWidget () {
        // The constructor body runs after the superclass constructor, so this shadow acts on the
        // content table as the base class left it. constructContent adds a second inner shadow
        // with another colour to the same table.
        initInnerShadow(Color.valueOf("#284f76"), content);
    }

    @Override
    protected void constructHeaderSegment(Table content) {
        // The header gets only the header colour, so the icon and the title are added to it
        // explicitly below.
        SubscriptionWidgetShinyHeader header = new SubscriptionWidgetShinyHeader(SubscriptionStyle.FIGHTING_PASS.getHeaderColor());

        // The icon is added only when the drawable is registered, so without it the header still
        // shows the title and the timer.
        if (Resources.hasDrawable("ui-fighting-pass-icon")) {
            header.addIcon(Resources.getDrawable("ui-fighting-pass-icon")).height(130f);
        }

        header.addTitle(SubscriptionStyle.FIGHTING_PASS.getTitle(), 8);
        // Kept so reEvaluate can refresh the countdown for FIGHTING_PASS.
        timerWidget = header.addTimerWidget(SubscriptionStyle.FIGHTING_PASS);

        content.add(header).grow();
    }

    @Override
    protected void constructContent(Table content) {
        // Immediate and daily rewards are stacked in the left column, and both are built with the
        // same count argument of 3.
        SubscriptionRewardContainer rewardsImmediate = new SubscriptionRewardContainer(Subscription.FIGHTING_PASS,
                                                                                       SubscriptionRewardContainer.RewardType.IMMEDIATE, 3);
        SubscriptionRewardContainer rewardsDaily = new SubscriptionRewardContainer(Subscription.FIGHTING_PASS,
                SubscriptionRewardContainer.RewardType.DAILY, 3);

        Table immediates = new Table();
        // top().left() pins the stacked containers to the upper-left corner when the column is
        // taller than they are.
        immediates.top().left();
        immediates.add(rewardsImmediate).growX();
        immediates.row();
        immediates.add(rewardsDaily).growX().spaceTop(20);

        SpecialRewardWidget specialRewardWidget = new SpecialRewardWidget(SubscriptionStyle.FIGHTING_PASS);

        costContainer = new SubscriptionCostContainer(Subscription.FIGHTING_PASS);

        Table table = new Table();
        table.top();
        // This is the right column: the fixed 508 by 398 bonus panel sits on top, and below it is
        // the 478 by 180 cost container, which expand() plus right().bottom() push into the
        // lower-right corner of the remaining space.
        table.add(specialRewardWidget).size(508f, 398f);
        table.row();
        table.add(costContainer).expand().right().bottom().height(180f).width(478f);

        Table contentTable = new Table();
        // Both columns expand horizontally, so they split spare width equally, and growY stretches
        // each to the full body height. The pad gives 50 above and below and 43 on the left and
        // right.
        contentTable.defaults().expandX().growY();
        contentTable.pad(50, 43f, 50f, 43f);

        contentTable.add(immediates).left();
        contentTable.add(table).right();

        // The art drawable is looked up here by a fixed resource name instead of through
        // SubscriptionStyle.getArtDrawable.
        SubscriptionArtworkWidget artworkWidget = new SubscriptionArtworkWidget(Resources.getDrawable("ui-fighting-pass-art"));

        content.setBackground(Squircle.SQUIRCLE_50_BTM.getDrawable(SubscriptionStyle.FIGHTING_PASS.getContentColor()));
        content.add(artworkWidget).grow();
        content.row();
        content.add(contentTable).grow();

        // toFront moves the artwork to the end of content's children, so it is drawn after, and
        // therefore over, the body table; the cell layout is unchanged.
        artworkWidget.toFront();

        // This is the second inner shadow on content, after the one set in the constructor. The
        // pattern is laid only over the body table, not over the artwork.
        initInnerShadow(Color.valueOf("#ad4f35"), content);
        initPattern(contentTable, SubscriptionStyle.FIGHTING_PASS);
    }

    @Override
    public void reEvaluate() {
        // The base refresh runs first, then the cost container and the timer are refreshed; both
        // fields must already have been assigned by the construct methods.
        super.reEvaluate();
        costContainer.reEvaluate();
        timerWidget.reEvaluateForSubscription(Subscription.FIGHTING_PASS);
    }

    /**
     * A bordered bonus panel showing a fight-speed icon and label over a shine animation, with an
     * info button in its top-left corner.
     */
    private static class SpecialRewardWidget extends BorderedTable {

        public SpecialRewardWidget(SubscriptionStyle style) {
            set(Squircle.SQUIRCLE_40.getDrawable(style.getSpecialWidgetBackground()), Squircle.SQUIRCLE_40_BORDER.getDrawable(style.getBorderColor()));
            // childrenOnly makes the panel itself ignore touches while its children, including the
            // info button, still receive them.
            setTouchable(Touchable.childrenOnly);
            setPressedScale(1f);
            // The shine is added first, so the icon, the label and the corner overlay added
            // afterwards draw on top of it.
            addActor(constructShineSegment());
            Image image = new Image(Resources.getDrawable("ui-x2-fight-speed-icon"));
            ILabel label = Labels.make(GameFont.STROKED_28, Color.WHITE, I18NKeys.FIGHT_SPEED.getKey());
            PressableTable infoButton = WidgetLibrary.BLUE_INFO_BUTTON();
            // Tapping the info button shows a toast anchored to the button with the fighting-pass
            // description text.
            infoButton.setOnClick(() -> {
                ToastSystem.getInstance().showToast(infoButton, I18NKeys.FIGHTING_PASS_DESC.getKey(), 500, GameFont.STROKED_22, ColorLibrary.WHITE.getColor(), 2);
            });
            Table corner = new Table();


            // The corner table fills the panel, so expand().top().left() places the 62-unit button
            // 18 units in from the upper-left corner, independent of the main cell layout.
            corner.setFillParent(true);
            corner.add(infoButton).size(62f).expand().top().left().pad(18);

            // The negative left pad shifts the icon 50 units left of where its cell would
            // otherwise put it, and the label sits 40 units below it.
            add(image).padLeft(-50).padTop(80f);
            row();
            add(label).padTop(40f);

            // The corner table is added as a plain actor last, so it draws above everything else
            // and is not part of the panel's rows.
            addActor(corner);



        }

        /**
         * Builds a full-panel, clipped layer holding a looping spine shine animation.
         */
        private Table constructShineSegment() {
            SpineActor shineActor = new SpineActor();
            // Uses the shared skeleton renderer from GameUI and reads the subscription-shine
            // skeleton from the asset repository.
            shineActor.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());
            shineActor.setFromAssetRepository("subscription-shine");
            // Tracks are cleared before the looping animation is queued, so only that animation
            // plays. The tint has alpha 0.4, which keeps the shine translucent, and the actor is
            // drawn at twice its size.
            shineActor.getState().clearTracks();
            shineActor.setColor(1f, 0.56862745f, 0.2784314f, 0.4f);
            shineActor.setScale(2f);

            shineActor.addAnimation("animation", true);

            Table table = new Table();
            table.pad(8f);
            table.setFillParent(true);
            // Clipping together with the 8-unit pad keeps the double-size animation inside the
            // panel, short of its edge.
            table.setClip(true);
            UIUtils.wrap(shineActor, table);

            return table;
        }

    }

}
