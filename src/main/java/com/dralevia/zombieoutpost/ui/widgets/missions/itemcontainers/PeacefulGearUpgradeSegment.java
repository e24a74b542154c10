/*
 * Builds a panel that previews upgrading one gear item by merging other items into it. setData
 * loads the item's current state, and update uses the balance tables from GameData to work out the
 * level, in-level progress and profit the item would reach with extra merged weight. The segment
 * keeps the last shown integer level in lastLevelCache, so update can tell whether the preview
 * crossed a level boundary and make the nested progress bar wrap around instead of sliding
 * backwards. setData should run when an item is selected, before the update calls for it, because
 * it resets that cache and cancels any pending wrap.
 */
package com.dralevia.zombieoutpost.ui.widgets.missions.itemcontainers;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.data.Rarity;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.ItemSaveData;
import com.dralevia.zombieoutpost.data.PeacefulGearItemData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.PeacefulGearBalance;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.TextOffsetButton;
import com.dralevia.zombieoutpost.ui.pages.missions.MRarity;
import com.dralevia.zombieoutpost.ui.widgets.missions.itemcontainers.gear.PeacefulGearWidget;
import com.dralevia.zombieoutpost.ui.widgets.progress.bar.ProgressBarWithBorder;

/**
 * Layout: a 260-pixel item widget sits beside a column holding the rarity label, a row with the
 * level, the "+N" gain and the progress bar, and the profit row. Below both, spanning the two
 * columns, are the merge-count text and the upgrade button.
 */
public class PeacefulGearUpgradeSegment extends Table {

    private final PeacefulGearWidget gearItemContainer;
    private final ILabel rarityLabel, levelLabel, plusGearLevelLabel;

    private final GearUpgradeProgressBar progressBar;

    private final TextOffsetButton upgradeButton;

    private final AllProfitIncreaseContainer profitIncreaseContainer;

    /**
     * The integer level the progress bar last showed. update compares against it to choose a plain
     * move, a level-up wrap or a level-down wrap, and overwrites it at the end of every call.
     */
    private int lastLevelCache = 0;

    private final ILabel itemsWillBeMergedLabel;

    public GearUpgradeProgressBar getProgressBar() {
        return progressBar;
    }

    public PeacefulGearUpgradeSegment() {


        gearItemContainer = new PeacefulGearWidget();

        // The widget's own level and amount badges are hidden because the segment shows the level
        // and the gain in its own labels.
        gearItemContainer.setShowLevel(false);

        gearItemContainer.setShowAmount(false);

        plusGearLevelLabel = Labels.make(GameFont.BOLD_28, Color.valueOf("#2c3b29"));

        rarityLabel = Labels.make(GameFont.BOLD_28);

        levelLabel = Labels.make(GameFont.BOLD_22, Color.valueOf("#49413f"), I18NKeys.MISSIONS_LV_N.getKey());

        progressBar = new GearUpgradeProgressBar();

        var middleLabelWrapper = new Table();


        middleLabelWrapper.add(plusGearLevelLabel).grow().left();

        var wrapper = new Table();

        wrapper.add(levelLabel);
        // The fixed 90-pixel cell keeps the progress bar in place however many digits the "+N"
        // label has.
        wrapper.add(middleLabelWrapper).width(90).padLeft(15).padBottom(5);
        wrapper.add(progressBar).height(40).growX().spaceLeft(10);

        upgradeButton = new TextOffsetButton(OffsetButton.Style.BLUE_BIG, GameFont.BOLD_36, I18NKeys.UPGRADE_UPPERCASE.getKey());
        upgradeButton.getLabel().setWrap(true);
        upgradeButton.getLabel().setAlignment(Align.center);
        upgradeButton.getLabelCell().width(450);

        profitIncreaseContainer = new AllProfitIncreaseContainer();

        var container = new Table();

        var upperTable = new Table();
        upperTable.defaults().expandX();
        upperTable.add(rarityLabel).right();

        container.defaults().space(15).growX();

        container.add(upperTable);
        container.row();
        container.add(wrapper);
        container.row();
        container.add(profitIncreaseContainer).height(130f);

        itemsWillBeMergedLabel = Labels.make(GameFont.BOLD_24, Color.valueOf("#49413f"), I18NKeys.GEAR_PAGE_ITEM_WILL_BE_MERGED.getKey());
        itemsWillBeMergedLabel.setAlignment(Align.center);
        itemsWillBeMergedLabel.setWrap(true);

        var buttonWrapper = new Table();
        buttonWrapper.add(itemsWillBeMergedLabel).width(540);
        buttonWrapper.add(upgradeButton).size(530, 200).spaceLeft(10);


        setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("bebab7")));

        pad(28, 25, 28, 27);
        defaults().space(22);
        add(gearItemContainer).size(260);
        add(container).grow();

        row();
        add(buttonWrapper).colspan(2).growX();
    }

    public void setUpgradeRunnable(Runnable runnable) {
        upgradeButton.setOnClick(runnable);
    }

    /**
     * The displayed level is one more than the value passed in, so 4 appears as 5.
     */
    public void setLevel(int level) {
        levelLabel.format(level + 1);
    }

    public void setRarity(PeacefulGearItemData data) {
        MRarity rarity = MRarity.from(data.getRarity());

        rarityLabel.setText(rarity.getTitle());

        rarityLabel.setColor(ColorLibrary.RarityStyle.getBorderColor(rarity.getRarity()));
    }

    public void setData(ItemSaveData data) {
        gearItemContainer.setData(data);

        setRarity(data.getPeacefulGearItemData());
        setLevel((int) data.getLevel());

        // Items at or above their max level get the maxed text; all others get the upgrade text.
        if (data.getLevel() >= data.getMaxLevel()) {
            upgradeButton.setText(I18NKeys.MAXED.getKey());
        } else {
            upgradeButton.setText(I18NKeys.UPGRADE.getKey());
        }

        lastLevelCache = (int) data.getLevel();

        // Clears any wrap still pending in the progress bar, so an animation queued for the
        // previously selected item does not play on this one.
        progressBar.jump = false;

    }

    /**
     * Previews the item after merging mergeAmount items that add additionalWeight. The balance
     * object maps between weight and level for each rarity.
     */
    public void update(ItemSaveData selectedData, int mergeAmount, float additionalWeight) {
        PeacefulGearBalance pcb = GameData.get().getPcb();

        Rarity rarity = selectedData.getRarity();

        float currentWeight = selectedData.getWeight();

        float currentLevel = selectedData.getLevel();

        float currentMaxWeight = pcb.getItemWeight(rarity, selectedData.getMaxLevel());

        // Weight is capped at the weight of the max level, so the preview never goes past the
        // maximum. For example, current 900 plus extra 300 with a max of 1000 gives 1000.
        float totalWeight = Math.min(currentMaxWeight, currentWeight + additionalWeight);


        itemsWillBeMergedLabel.format(mergeAmount);

        float levelFromTotalWeight = pcb.getLevelFromTotalWeight(rarity, totalWeight);

        // The gain is truncated: a current level of 3 and a level from weight of 5.7 give (int)
        // 2.7, shown as "+2".
        plusGearLevelLabel.setText(MiscUtils.append("+", (int) (levelFromTotalWeight - currentLevel)));

        // Profit is read at whole levels, the current one and the one reached. The row shows both
        // and their difference, so 12 and 18 give "+6%".
        int currentProfitPercent = pcb.getItemProfitPercent(rarity, (int) currentLevel);

        int levelFromTotalWeightInt = (int) levelFromTotalWeight;

        int calculatedProfitPercent = pcb.getItemProfitPercent(rarity, levelFromTotalWeightInt);

        profitIncreaseContainer.format(calculatedProfitPercent - currentProfitPercent, currentProfitPercent, calculatedProfitPercent);

        {
            // The button only looks enabled, with its notification, while at least one item is
            // picked for merging. The click handler from setUpgradeRunnable stays attached either
            // way.
            boolean enable = mergeAmount > 0;

            upgradeButton.setVisuallyEnabled(enable);

            if (enable) {
                upgradeButton.showNotification();
            } else {
                upgradeButton.hideNotification();
            }
        }


        // Progress is the share of the weight between the reached level and the next one. With
        // level 3 at 100 and level 4 at 160, a total of 130 gives (130-100)/(160-100) = 0.5.
        float currentProgressLevelWeight = pcb.getItemWeight(rarity, levelFromTotalWeightInt);

        float totalProgressLevelWeight = pcb.getItemWeight(rarity, levelFromTotalWeightInt + 1);

        float currentLevelProgress = totalWeight - currentProgressLevelWeight;

        float totalLevelProgress = totalProgressLevelWeight - currentProgressLevelWeight;

        float progressPercent = currentLevelProgress / totalLevelProgress;

        // At the weight cap the bar is simply filled, since the next level's weight lies beyond
        // the maximum.
        if (totalWeight >= currentMaxWeight) {
            progressBar.setCurrentProgress(progressBar.getMaxProgress());
        } else {

            // Moving above the cached level makes the bar run to full, wrap to empty and then fill
            // to the new fraction. Moving below it makes the bar run to empty, wrap to full and
            // fall to the fraction. Otherwise the bar slides straight there.
            if (levelFromTotalWeightInt > lastLevelCache) {
                progressBar.setCurrentProgressLevelUp(progressPercent);
            } else if (levelFromTotalWeight < lastLevelCache) {
                progressBar.setCurrentProgressLevelDown(progressPercent);
            } else {
                progressBar.setCurrentProgress(progressPercent);
            }
        }


        lastLevelCache = levelFromTotalWeightInt;

        // The bar's label shows the reached level, capped at the max level and made one-based by
        // GearUpgradeProgressBar.setLevel.
        progressBar.setLevel(Math.min(selectedData.getMaxLevel(), levelFromTotalWeightInt));
    }


    /**
     * Profit preview row: "+added%", the all-profit text holding the current percent, an up arrow,
     * and the resulting percent.
     */
    private static class AllProfitIncreaseContainer extends Table {

        private final ILabel allProfitLabel, addedProfitLabel, resultProfitLabel;

        AllProfitIncreaseContainer() {
            setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#75706b")));


            allProfitLabel = Labels.make(GameFont.BOLD_28, I18NKeys.ALL_PROFIT_N_PERCENT.getKey());
            addedProfitLabel = Labels.make(GameFont.BOLD_28, Color.valueOf("#95ef94"));
            resultProfitLabel = Labels.make(GameFont.BOLD_28);



            var arrowImage = new Image(Resources.getDrawable("ui/icons/ui-stat-up-arrow"), Scaling.fit);

            add(addedProfitLabel);

            add(allProfitLabel).spaceLeft(15);

            add(arrowImage).spaceLeft(15).padBottom(10);

            add(resultProfitLabel).spaceLeft(15);

        }

        /**
         * Each value is truncated to int before display, so 12.9 shows as 12.
         */
        void format(float addedProfit, float currentProfit, float totalProfit) {
            addedProfitLabel.setText(MiscUtils.append("+", (int) addedProfit, "%"));
            allProfitLabel.format((int) currentProfit);
            resultProfitLabel.setText(MiscUtils.append((int)totalProfit, "%"));
        }
    }


    /**
     * Progress bar over the range 0 to 1 that can wrap around one end. With a jump pending, once
     * it reaches 0 or the max it continues from the opposite end toward jumpTo.
     */
    public static class GearUpgradeProgressBar extends ProgressBarWithBorder {

        /**
         * The fraction the bar heads for after the wrap; it is only read while jump is set.
         */
        private float jumpTo;


        /**
         * True while a wrap is pending. update clears it once the wrap happens, and the outer
         * segment clears it when new data is set.
         */
        private boolean jump = false;

        private ILabel levelLabel;

        private Table levelLabelWrapper;

        public ILabel getLevelLabel() {
            return levelLabel;
        }

        public Table getLevelLabelWrapper() {
            return levelLabelWrapper;
        }

        public GearUpgradeProgressBar() {
            super("ui/ui-white-squircle-16", "ui/ui-white-squircle-16", "ui/ui-white-squircle-border-16", Color.valueOf("6b6b6b"), Color.valueOf("43a6f2"), Color.valueOf("404040"));

            setMaxProgress(1);

            // update moves 2 progress units per unit of dt, so a full sweep from 0 to 1 takes half
            // a second when dt is in seconds.
            setSpeed(2);

            levelLabel = Labels.make(GameFont.BOLD_20, I18NKeys.MISSION_PAGE_LVL.getKey());


            levelLabelWrapper = new Table();
            // Filling the bar centres the level text over it.
            levelLabelWrapper.setFillParent(true);
            levelLabelWrapper.add(levelLabel).expand();

            setFillPadding(4);

            addActor(levelLabelWrapper);
        }

        /**
         * Unlike setLevel, this shows the number exactly as given.
         */
        public void setText(int level) {
            levelLabel.format(level);
        }

        @Override
        protected void update(float dt) {
            // Moves currentProgress toward targetProgress by speed times dt. If this frame would
            // reach or pass the target, the bar snaps exactly onto it, which also covers a zero
            // distance without dividing by zero.
            float progress = Math.abs(targetProgress - currentProgress);
            timeToReachTarget = progress / speed;
            if(dt >= timeToReachTarget) {
                currentProgress = targetProgress;

                // Reaching 0 with a jump pending moves the bar to the max and retargets jumpTo, so
                // a level-down keeps falling from the full end. Reaching the max does the reverse
                // for a level-up. The equality checks depend on the snap above setting the exact
                // target.
                if(currentProgress == 0 && jump) {

                    setCurrentProgress(getMaxProgress(), true);

                    targetProgress = jumpTo;

                    jump = false;
                } else if(currentProgress == getMaxProgress() && jump) {
                    setCurrentProgress(0, true);

                    targetProgress = jumpTo;
                    jump = false;
                }

            } else {
                // progress divided by timeToReachTarget equals speed, so each step is speed times
                // dt.
                float increment = (progress/timeToReachTarget) * dt;
                if(currentProgress < targetProgress) {
                    currentProgress += increment;
                } else {
                    currentProgress -= increment;
                }
            }
            updateProgressBar();
        }

        /**
         * Heads for full first; the wrap in update then carries the bar on from 0 to progressTo.
         */
        public void setCurrentProgressLevelUp(float progressTo) {
            setCurrentProgress(getMaxProgress(), false);

            jump = true;
            jumpTo = progressTo;
        }

        /**
         * Heads for empty first; the wrap in update then carries the bar on from full down to
         * progressTo.
         */
        public void setCurrentProgressLevelDown(float progressTo) {
            setCurrentProgress(0f, false);

            jump = true;
            jumpTo = progressTo;
        }

        /**
         * One-based, like the segment's own level label.
         */
        public void setLevel(int level) {
            levelLabel.format(level + 1);
        }
    }

}
