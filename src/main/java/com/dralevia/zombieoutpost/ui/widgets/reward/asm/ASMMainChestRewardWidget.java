/*
 * Shows a chest as the main stage reward. The widget lays out a status icon, a stage badge, a
 * progress bar with a row of drop-chance tiles, and the chest icon with its label on the right.
 * initComponents has to run before assemble, because assemble only places parts that
 * initComponents and its parent class create. Each setData call rebuilds the tile row from the
 * chest's configured rewards, in reverse order. Only undecided-item and blueprint rewards get a
 * tile, each showing a rarity image and a formatted percentage.
 */
package com.dralevia.zombieoutpost.ui.widgets.reward.asm;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.data.Rarity;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.ChestData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.logic.gear.BlueprintPayload;
import com.dralevia.zombieoutpost.logic.missions.MissionsManager;
import com.dralevia.zombieoutpost.logic.shop.ChestPayload;
import com.dralevia.zombieoutpost.logic.shop.UndecidedItemPayload;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;

import java.util.Locale;

public class ASMMainChestRewardWidget extends ASMStageRewardWidget<ChestPayload> {

    /**
     * Row of drop-chance tiles under the progress bar. setData empties and refills it for each
     * payload.
     */
    private WidgetsContainer<ChestMiniRarityProbabilityWidget> chestDropProbabilitiesContainer;
    private Table middleSegment;

    @Override
    protected void initComponents() {
        super.initComponents();

        // This container has to exist before constructMiddleSegment runs, because that method adds
        // it to the middle table. Swapping the two lines would add a null actor.
        chestDropProbabilitiesContainer = new WidgetsContainer<>(4);
        chestDropProbabilitiesContainer.defaults().space(20);
        middleSegment = constructMiddleSegment();

        rewardIcon.setAlign(Align.bottom);
    }

    @Override
    protected void assemble() {
        // Content is built first so the content table is filled before it is placed next to the
        // status icon.
        assembleContent();

        add(statusIcon).size(83, 93);
        add(content).width(756).spaceLeft(48 + 7);
    }

    @Override
    protected void assembleContent() {
        Table tableOverlay = new Table();
        // Filling the parent lets the overlay cover the whole content area. That way the reward
        // segment sits on the right edge without taking a layout cell from the stage badge or the
        // middle segment.
        tableOverlay.setFillParent(true);
        tableOverlay.add(rewardSegment).expandX().right();

        content.addActor(tableOverlay);
        // The negative padding lets the 138-pixel stage badge hang 39 pixels past the left edge
        // and 9 pixels past the top and bottom of the content background.
        content.add(stageTable).size(138).padLeft(-39).padTop(-9).padBottom(-9);
        content.add(middleSegment).padTop(24).padBottom(12).spaceLeft(48 + 6).expandX().left();
    }

    protected Table constructMiddleSegment() {
        Table middleSegment = new Table();

        middleSegment.defaults().expandX().left();

        middleSegment.add(progressBar).width(380).height(60);
        middleSegment.row();
        // The negative left pad shifts the tile row 40 pixels left of the progress bar's left
        // edge.
        middleSegment.add(chestDropProbabilitiesContainer).padLeft(-40).spaceTop(30);

        return middleSegment;
    }

    @Override
    protected Table constructRewardSegment() {
        Table container = new Table();
        container.setFillParent(true);
        // The label is stacked over the icon by a fill-parent table, so it is pinned to the top
        // right corner without pushing the icon around.
        container.add(label).expand().right().top().padBottom(10).padRight(75);

        Table rewardTable = new Table();
        // iconCell is kept so other code can adjust the icon's cell later. The negative right pad
        // lets the icon run 20 pixels past the row's edge.
        iconCell = rewardTable.add(rewardIcon).padRight(-20).width(161).padTop(10).padBottom(10).expand().right();

        rewardTable.addActor(container);

        return rewardTable;
    }

    @Override
    public void setData(ChestPayload rewardData, int progress) {
        super.setData(rewardData, progress);

        // The previous payload's tiles are removed before rebuilding, so calling setData again
        // does not pile up rows.
        chestDropProbabilitiesContainer.clearChildren();

        // The payload's name has to be a key in the chest map. Otherwise chestData is null and the
        // next line throws.
        ChestData chestData = GameData.get().getChestMap().get(rewardData.getName());
        // The rewards are copied into a new Array before reversing, so the chest's own reward list
        // keeps its order.
        Array<? extends ARewardPayload> rewards = new Array<>(chestData.getRewards());
        rewards.reverse();

        // Rewards of any other type are skipped and get no tile.
        for (ARewardPayload computedReward : rewards) {
            if (computedReward instanceof UndecidedItemPayload) {
                UndecidedItemPayload rewardPayload = (UndecidedItemPayload) computedReward;
                Rarity maxRarity = rewardPayload.getRarityFilter();
                ChestMiniRarityProbabilityWidget miniRarityProbabilityWidget = Pools.obtain(ChestMiniRarityProbabilityWidget.class);

                // The rarity name is lowercased with an English locale so the image path does not
                // change with the device's default locale.
                miniRarityProbabilityWidget.setData(Resources.getDrawable("ui/shop/ui-shop-gear-item-card-" + maxRarity.getName().toLowerCase(Locale.ENGLISH)), MissionsManager.formatPercent(rewardPayload.getAdditionalItemsProbability()));

                chestDropProbabilitiesContainer.add(miniRarityProbabilityWidget);

            } else if (computedReward instanceof BlueprintPayload) {
                BlueprintPayload rewardPayload = (BlueprintPayload) computedReward;
                Rarity maxRarity = rewardPayload.getRarityFilter();
                ChestMiniRarityProbabilityWidget miniRarityProbabilityWidget = Pools.obtain(ChestMiniRarityProbabilityWidget.class);

                // Blueprint probability is divided by 100 before formatting. For example, a stored
                // 25 is passed as 0.25, unlike the additional-items probability, which is passed
                // as is.
                miniRarityProbabilityWidget.setData(Resources.getDrawable("ui/shop/ui-shop-blueprint-icon-" + maxRarity.getName().toLowerCase(Locale.ENGLISH)), MissionsManager.formatPercent(rewardPayload.getProbability() / 100f));

                chestDropProbabilitiesContainer.add(miniRarityProbabilityWidget);
            }
        }

    }

    @Override
    protected void setLockedView() {
        super.setLockedView();

        // This runs after the parent's locked view so these background and border colours replace
        // whatever that call set on the content.
        content.set(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#b79353")), Squircle.SQUIRCLE_35_BORDER.getDrawable(Color.valueOf("#b07c2f")));
    }

    /**
     * One tile: a 70-pixel rarity image above a white stroked percentage label.
     */
    public static class ChestMiniRarityProbabilityWidget extends Table {

        private final Image icon;
        private final ILabel probabilityLabel;

        /**
         * The no-argument constructor is what lets Pools.obtain create instances of this class.
         */
        public ChestMiniRarityProbabilityWidget() {
            icon = new Image();
            icon.setScaling(Scaling.fill);
            probabilityLabel = Labels.make(GameFont.STROKED_22, ColorLibrary.WHITE.getColor());

            add(icon).size(70);
            row();
            add(probabilityLabel);
        }

        public void setData(Drawable icon, CharSequence probability) {
            this.icon.setDrawable(icon);
            // String.valueOf turns a null probability into the text "null" instead of throwing.
            this.probabilityLabel.setText(String.valueOf(probability));
        }
    }
}
