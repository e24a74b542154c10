/*
 * A "claim rewards" button that opens the inbox dialog when clicked and shows up to four
 * overlapping envelope icons plus a red notification badge. setRewardAmount is the entry point: it
 * returns the current envelopes to a pool, takes as many as needed, starts a staggered looping
 * pulse on each and lays them out. The table's custom layout stacks the envelopes leftward. The
 * front table keeps the notification badge on top and re-adds it whenever its children are
 * cleared.
 */
package com.dralevia.zombieoutpost.rush.ui;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.SnapshotArray;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationProvider;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.InboxDialog;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;

public class RushEventClaimWidget extends OffsetButton {

    /**
     * Caps only the envelopes drawn: any count of 4 or more shows four, while the badge depends
     * only on the count being positive.
     */
    private static final int MAX_REWARDS_SHOW_AMOUNT = 4;

    private final Pool<Image> rewardImagePool;

    private Table rewardsAmountTable;

    public RushEventClaimWidget() {
        super();

        build(OffsetButton.Style.RUSH_EVENT_GRAY_BROWN);

        addNotificationWidget(INotificationProvider.Priority.RED);
        setNotificationOffset(0, 10);

        // Envelopes are reused across calls to setRewardAmount. free resets actions and scale, so
        // a reused envelope does not start mid-pulse or enlarged.
        rewardImagePool = new Pool<Image>() {
            @Override
            protected Image newObject() {
                Image image = new Image(Resources.getDrawable("ui-rush-envelope"), Scaling.fit);
                image.setSize(164, 133);
                image.setOrigin(Align.center);
                image.clearActions();
                return image;
            }

            @Override
            public void free(Image object) {
                object.clearActions();
                object.setScale(1, 1);
                super.free(object);
            }
        };

        setOnClick(() -> {
            DialogManager.show(InboxDialog.class);
        });
    }

    @Override
    protected BorderedTable constructFrontTable() {
        Image shineImage = new Image(Resources.getDrawable("ui-white-shine"));
        BorderedTable borderedTable = new BorderedTable() {
            @Override
            protected void drawBackground(Batch batch, float parentAlpha, float x, float y) {
                super.drawBackground(batch, parentAlpha, x, y);

                // The shine is drawn over the plain background at 15% alpha, 350 wide, as tall as
                // the table and offset 20 pixels right.
                shineImage.setPosition(x + 20, y);
                shineImage.setSize(350, getHeight());
                shineImage.draw(batch, 0.15f);
            }

            @Override
            public void toFront() {
                super.toFront();
                // Keeps the notification badge above the front table whenever the table is raised.
                RushEventClaimWidget.this.notificationWidgetWrapper.toFront();
            }

            @Override
            public void clearChildren() {
                super.clearChildren();
                // Re-adds the badge after any clear, so clearing the table's contents does not
                // remove it.
                addActor(RushEventClaimWidget.this.notificationWidgetWrapper);
            }
        };
        borderedTable.setBorderDrawable(null);
        borderedTable.setBackground((Drawable) null);
        // Untouchable so clicks pass through to the button itself.
        borderedTable.setTouchable(Touchable.disabled);
        return borderedTable;
    }

    @Override
    protected void buildInner(Table root) {
        super.buildInner(root);

        final ILabel claimRewardsLabel = Labels.make(GameFont.BOLD_24,
                ColorLibrary.WHITE.getColor(),
                MiscUtils.keyToUpperCase(I18NKeys.CLAIM_REWARDS_EXCLAMATION.getKey()));

        rewardsAmountTable = constructRewardsAmountTable();

        root.add(claimRewardsLabel).expand().left().padLeft(50);
        root.add(rewardsAmountTable).expand();
    }

    private Table constructRewardsAmountTable() {
        // envelopes overlap each other, stacked leftwards from three quarters of the width
        Table rewardsAmountTable = new Table() {
            @Override
            public void layout() {
                super.layout();

                // Child i is centered at 75% of the width minus half its width times i and gets
                // z-index i, so later envelopes sit further left and draw on top. In a 400-wide
                // table, 164-wide envelopes center at 300, 218, 136 and 54.
                float startX = getWidth() * 0.75f;

                SnapshotArray<Actor> children = this.getChildren();
                for (int i = 0; i < children.size; i++) {
                    Actor child = children.get(i);
                    child.setPosition(startX - child.getWidth() * 0.5f * i, RushEventClaimWidget.this.offset - 4, Align.center);
                    child.setZIndex(i);
                }
            }
        };

        return rewardsAmountTable;
    }

    public void setRewardAmount(int count) {
        SnapshotArray<Actor> children = rewardsAmountTable.getChildren();

        // Each current envelope goes back to the pool before the children are cleared. The cast
        // holds because only pooled Images are added to this table.
        for (Actor child : children) {
            child.clearActions();
            rewardImagePool.free((Image) child);
        }

        rewardsAmountTable.clearChildren();

        for (int i = 0; i < Math.min(MAX_REWARDS_SHOW_AMOUNT, count); i++) {
            Image image = rewardImagePool.obtain();
            rewardsAmountTable.addActor(image);
        }

        // children is the table's live child array, so it now holds the new envelopes. The
        // rightmost (index 0) waits 3 s and each further one 0.33 s less, so four envelopes start
        // at 3, 2.67, 2.34 and 2.01 s.
        for (int i = children.size - 1; i >= 0; i--) {
            Actor child = children.get(i);
            addActionToIcon(child, 3f - i * 0.33f);
        }

        // Laid out directly so the new envelopes get their stacked positions now.
        rewardsAmountTable.layout();

        // A zero or negative count adds no envelopes and hides the badge.
        if(count > 0) {
            showNotification();
        } else {
            hideNotification();
        }
    }

    private void addActionToIcon(Actor child, float initialDelay) {
        // After the initial delay, each pulse grows to 111% in 0.2 s, shrinks back in 0.1 s and
        // rests 3.2 s, repeating every 3.5 s.
        child.addAction(Actions.sequence(
                Actions.delay(initialDelay),
                Actions.forever(Actions.sequence(
                        Actions.scaleTo(1.11f, 1.11f, .2f, Interpolation.sine),
                        Actions.scaleTo(1f, 1f, .1f, Interpolation.sine),
                        Actions.delay(3.2f)))
        ));
    }
}
