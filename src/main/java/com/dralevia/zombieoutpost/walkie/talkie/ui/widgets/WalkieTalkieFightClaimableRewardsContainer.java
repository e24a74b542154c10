/*
 * Shows a ready-to-claim badge on a card that lists fight rewards, or a dimmed placeholder tile
 * when none remain. setData removes the old reward widgets and adds one hidden widget per payload
 * with a positive count. It then swaps the matching table into the card's container and, when
 * rewards exist, animates them in sequence.
 */
package com.dralevia.zombieoutpost.walkie.talkie.ui.widgets;

import com.badlogic.gdx.graphics.Color;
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

public class WalkieTalkieFightClaimableRewardsContainer extends Table {
    /**
     * The first two arguments, 207 and 212, match the placeholder tile's size, so both states use
     * the same cell dimensions.
     */
    protected WidgetsContainer<ARewardWidget> rewardsContainer = new WidgetsContainer<>(207, 212, 2, 56);
    private final Table badgeTable;
    private final Table rewardsTableWrapper;
    private final Table emptyRewardsTableWrapper;
    private final Container<Table> rewardsTableContainer;

    public WalkieTalkieFightClaimableRewardsContainer() {
        super();

        badgeTable = new Table();
        badgeTable.setBackground(Resources.getDrawable("ready-to-claim-red"));
        Table badgeLayer = constructBadgeLayer();

        ILabel label = Labels.make(GameFont.STROKED_50, "...");
        label.setAlignment(Align.center);

        rewardsTableWrapper = new Table();
        rewardsTableWrapper.add(rewardsContainer).expandX().left();

        Table rarityBg = new Table();
        rarityBg.setBackground(Resources.getDrawable("ui-rarity-background-white-layer", Color.valueOf("#00000033")));

        emptyRewardsTableWrapper = new Table();
        emptyRewardsTableWrapper.add(rarityBg).size(207, 212).expand();

        // The container fills its area and holds one of the two wrappers at a time, so switching
        // state is a single setActor call.
        rewardsTableContainer = new Container<Table>();
        rewardsTableContainer.fill();

        this.setBackground(Squircle.SQUIRCLE_60.getDrawable(Color.valueOf("#bdada2")));
        // The badge layer fills the card outside the cell layout; because it is added first, it is
        // drawn beneath the rewards container.
        this.addActor(badgeLayer);
        this.add(rewardsTableContainer).grow().pad(61, 79, 25, 79);
    }

    private Table constructBadgeLayer() {
        ILabel label =  Labels.make(GameFont.STROKED_24, I18NKeys.READY_TO_CLAIM_EXCLAIM.getKey());
        label.setEllipsis(true);
        label.setAlignment(Align.center);

        Image lightImage = new Image(Resources.getDrawable("ready-to-claim-light"));
        Table lightTable = new Table();
        lightTable.setFillParent(true);
        lightTable.add(lightImage).size(30, 10).expand().top().right().padRight(121).padTop(13);

        badgeTable.addActor(lightTable);
        badgeTable.add(label).maxWidth(450).pad(10, 65, 61, 35);

        Table table = new Table();
        table.setFillParent(true);
        // Negative top and left padding push the 450-wide badge past the card's top-left corner.
        table.add(badgeTable).width(450).padTop(-35).padLeft(-38).expand().top().left();

        return table;
    }

    /**
     * The third argument to boinkActor grows by 0.1 per widget: 0 for the first, 0.2 for the
     * third.
     */
    private void animateRewards() {
        if(rewardsContainer == null) return;

        // Clearing actions first keeps leftover animations from a previous setData from running
        // alongside the new ones.
        clearAnimations();
        int index = 0;
        for (Table widget : rewardsContainer.getWidgets()) {
            MiscUtils.boinkActor(widget, 1f, index *0.1f, 0.1f, true);
            index++;
        }
    }

    private void clearAnimations() {
        for (Table widget : rewardsContainer.getWidgets()) {
            widget.clearActions();
        }
    }

    public void setData(Array<ARewardPayload> reward) {
        // Old widgets are removed through freeChildren before new ones are obtained, so repeated
        // calls don't accumulate entries.
        rewardsContainer.freeChildren();
        for (final ARewardPayload payload : reward) {
            // Payloads with a zero or negative count are skipped, so an array holding only such
            // payloads shows the placeholder.
            if (payload.getCount() <= 0) continue;

            ARewardWidget widget = ARewardWidget.obtain(payload);
            widget.setVisible(false);
            rewardsContainer.add(widget);
        }

        if (rewardsContainer.getWidgets().size == 0) {
            rewardsTableContainer.setActor(emptyRewardsTableWrapper);
        } else {
            rewardsTableContainer.setActor(rewardsTableWrapper);
            animateRewards();
        }
    }
}
