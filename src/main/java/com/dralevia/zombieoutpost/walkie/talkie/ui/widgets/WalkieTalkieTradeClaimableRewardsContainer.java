/*
 * Shows a framed set of claimable rewards under a "ready to claim" badge, or a plain placeholder
 * tile when there is nothing to claim. setData rebuilds the reward widgets from payloads, and a
 * single container swaps between the reward list and the placeholder. A non-empty list then gets a
 * staggered per-widget animation. The badge layer is built once in the constructor and is not
 * changed afterwards.
 */
package com.dralevia.zombieoutpost.walkie.talkie.ui.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;
import com.dralevia.zombieoutpost.ui.widgets.reward.ARewardWidget;

public class WalkieTalkieTradeClaimableRewardsContainer extends Table {

    private final Table emptyRewardsTableWrapper;
    /**
     * Holds whichever of rewardsContainer or emptyRewardsTableWrapper setData picked last; fill()
     * makes that actor take the container's whole area.
     */
    private final Container<Actor> rewardsSegmentContainer;
    private final Table badgeTable;

    protected WidgetsContainer<ARewardWidget> rewardsContainer;

    public WalkieTalkieTradeClaimableRewardsContainer() {
        rewardsContainer = new WidgetsContainer<>(207, 212, 4, 56);

        Table emptyRewardsTable = new Table();
        emptyRewardsTable.setBackground(Resources.getDrawable("ui-rarity-background-white-layer", Color.valueOf("#00000033")));

        emptyRewardsTableWrapper = new Table();
        // The placeholder tile is 207 by 212, the same two numbers passed first to the
        // WidgetsContainer constructor above.
        emptyRewardsTableWrapper.add(emptyRewardsTable).size(207, 212).expand();

        rewardsSegmentContainer = new Container<>();
        rewardsSegmentContainer.fill();
        badgeTable = new Table();
        badgeTable.setBackground(Resources.getDrawable("ready-to-claim-yellow"));

        Table badgeSegment = constructBadgeLayer();

        setBackground(Squircle.SQUIRCLE_60.getDrawable(Color.valueOf("#bdada2")));
        // Added before the rewards cell, so the badge layer is drawn first and the rewards segment
        // paints over it.
        addActor(badgeSegment);
        add(rewardsSegmentContainer).pad(61, 79, 25, 79).grow();
    }

    private Table constructBadgeLayer() {
        ILabel readyToClaimLabel = Labels.make(GameFont.STROKED_24, I18NKeys.READY_TO_CLAIM_EXCLAIM.getKey());
        readyToClaimLabel.setEllipsis(true);
        readyToClaimLabel.setAlignment(Align.center);

        Image checkImage = new Image(Resources.getDrawable("ready-to-claim-light"));

        Table iconTable = new Table();
        iconTable.setFillParent(true);
        // Pins the check light to the badge's top-right corner, 121 in from the right and 13 down
        // from the top.
        iconTable.add(checkImage).size(30, 10).expand().top().right().padRight(121).padTop(13);
        badgeTable.addActor(iconTable);
        badgeTable.add(readyToClaimLabel).maxWidth(450).pad(10, 65, 61, 35);
        Table badgeWrapper = new Table();
        badgeWrapper.setFillParent(true);
        // Negative top and left padding make the 450-wide badge stick out past the frame's
        // upper-left corner.
        badgeWrapper.add(badgeTable).width(450).padTop(-35).padLeft(-38).expand().top().left();

        return badgeWrapper;
    }

    private void animateRewards() {
        // The field is protected and not final, so it is checked here; returning early also keeps
        // clearAnimations from iterating a null container.
        if (rewardsContainer == null) return;
        // Drops any actions left on the widgets by an earlier call before new ones are started.
        clearAnimations();

        Array<? extends Table> widgets = rewardsContainer.getWidgets();
        int index = 0;
        for (Table container : widgets) {
            // The third argument grows with position, 0, 0.1 and 0.2 for the first three widgets,
            // so each widget gets a staggered value in list order.
            MiscUtils.boinkActor(container, 1, index * 0.1f, 0.1f, true);
            index++;
        }
    }

    private void clearAnimations() {
        for (Table container : rewardsContainer.getWidgets()) {
            container.clearActions();
        }
    }

    public void setData(Array<ARewardPayload> rewards) {
        // Releases the widgets from the previous call before the new ones are added, so repeated
        // calls do not pile them up.
        rewardsContainer.freeChildren();
        for (ARewardPayload reward : rewards) {
            // Payloads with a count of zero or less get no widget; rewards itself must not be
            // null, since the loop iterates it.
            if (reward.getCount() > 0) {
                ARewardWidget widget = ARewardWidget.obtain(reward);
                // Widgets are added hidden; only the non-empty branch below goes on to animate
                // them.
                widget.setVisible(false);
                rewardsContainer.add(widget);
            }
        }

        // Empty input and input whose counts are all zero both end here and show the placeholder
        // instead of an empty list.
        if (rewardsContainer.getWidgets().size == 0) {
            rewardsSegmentContainer.setActor(emptyRewardsTableWrapper);
        } else {
            rewardsSegmentContainer.setActor(rewardsContainer);
            animateRewards();
        }
    }
}
