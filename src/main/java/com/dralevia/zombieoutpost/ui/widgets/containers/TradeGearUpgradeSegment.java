/*
 * Builds the gear upgrade panel: an item tile, a rarity title, a level row with the predicted
 * level gain and an animated progress bar, a profit-change box, a merge-count message and an
 * upgrade button. setData shows the item's current state and seeds lastLevelCache. update previews
 * the result of merging items that add totalAddedWeight, and gets the expected level and profit
 * from the game's PeacefulGearBalance. Level changes between calls are found by comparing with
 * lastLevelCache. The nested progress bar animates them by wrapping past full or empty.
 */
package com.dralevia.zombieoutpost.ui.widgets.containers;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.ItemSaveData;
import com.dralevia.zombieoutpost.data.PeacefulGearItemData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.rarity.PeacefulRarity;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.PeacefulGearBalance;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.TextOffsetButton;
import com.dralevia.zombieoutpost.ui.widgets.progress.bar.ProgressBarWithBorder;

public class TradeGearUpgradeSegment extends Table {

    /**
     * Holds the level from the last setData or update call. update compares it with the new level
     * to choose a wrap-up, a wrap-down or a plain move of the bar.
     */
    private int lastLevelCache = 0;

    /**
     * A bar whose progress runs from 0 to 1 within one level, and which can wrap. On a level-up it
     * first fills to full, then restarts at 0 and moves to jumpTo. On a level-down it drains to 0,
     * then restarts full and moves to jumpTo.
     */
    public static class GearUpgradeProgressBar extends ProgressBarWithBorder {
        private float jumpTo;
        private ILabel levelLabel;
        private Table levelLabelWrapper;
        /**
         * Set by the level-up and level-down calls. It is cleared once the wrap happens in update,
         * or by the segment's setData.
         */
        private boolean jump = false;

        public ILabel getLevelLabel() {
            return levelLabel;
        }

        public Table getLevelLabelWrapper () {
            return levelLabelWrapper;
        }

        public GearUpgradeProgressBar() {
            super("ui-white-squircle-16", "ui-white-squircle-16",
                    "ui-white-squircle-border-16",
                    Color.valueOf("6b6b6b"), Color.valueOf("43a6f2"),
                    Color.valueOf("404040"));

            // A progress of 1 is one whole level. With speed 2, a full 0-to-1 sweep takes 0.5 in
            // the units of dt.
            setMaxProgress(1f);
            setSpeed(2f);

            levelLabel = Labels.make(GameFont.BOLD_20, I18NKeys.MISSION_PAGE_LVL.getKey());

            levelLabelWrapper = new Table();
            levelLabelWrapper.setFillParent(true);
            levelLabelWrapper.add(levelLabel).expand();

            setFillPadding(4);
            addActor(levelLabelWrapper);
        }

        public void setText(int level) {
            levelLabel.format(level);
        }

        @Override
        protected void update(float dt) {
            float deltaProgress = Math.abs(targetProgress - currentProgress);

            timeToReachTarget = deltaProgress / speed;

            // The bar snaps when the rest of the distance fits in this frame. For example, a gap
            // of 0.1 at speed 2 needs 0.05, so a dt of 0.016 interpolates instead.
            if (dt >= timeToReachTarget) {
                // Instantly set to the target
                currentProgress = targetProgress;
                // A pending level-down has just reached 0. The bar jumps to full and aims at
                // jumpTo, so it then drains to the new fraction.
                if (currentProgress == 0 && jump) {
                    setCurrentProgress(getMaxProgress(), true);
                    targetProgress = jumpTo;
                    jump = false;
                } else if (currentProgress == getMaxProgress() && jump) {
                    setCurrentProgress(0, true);
                    targetProgress = jumpTo;
                    jump = false;
                }
            } else {
                // Gradually interpolate based on delta time and speed
                float progressStep = (deltaProgress / timeToReachTarget) * dt;
                // The step equals speed * dt, because deltaProgress / timeToReachTarget is speed.
                // This branch runs only when the step is smaller than the gap, so it cannot
                // overshoot.
                if (currentProgress < targetProgress) {
                    currentProgress += progressStep;
                } else {
                    currentProgress -= progressStep;
                }
            }

            updateProgressBar();
        }

        public void setCurrentProgressLevelUp(float levelPercent) {
            // The first goal becomes full. jumpTo is applied only when update sees that goal
            // reached with jump set.
            setCurrentProgress(getMaxProgress(), false);
            jump = true;
            jumpTo = levelPercent;
        }

        public void setCurrentProgressLevelDown(float levelPercent) {
            setCurrentProgress(0, false);
            jump = true;
            jumpTo = levelPercent;
        }

        public void setLevel (int level) {
            // Shows the next level, e.g. 4 shows 5. This is the same +1 offset the segment's own
            // setLevel uses.
            levelLabel.format(level + 1);
        }
    }

    private final TradeGearContainer itemContainer;

    private final ILabel plusGearLevelLabel;
    private final ILabel rarityLabel;
    private final ILabel levelLabel;
    private final GearUpgradeProgressBar progressBar;
    private final TextOffsetButton upgradeButton;
    private final AllProfitIncreaseContainer profitIncreaseContainer;
    private final ILabel itemsWillBeMergedLabel;

    public GearUpgradeProgressBar getProgressBar() {
        return progressBar;
    }

    public TradeGearUpgradeSegment() {

        itemContainer = new TradeGearContainer();

        plusGearLevelLabel = Labels.make(GameFont.BOLD_28, Color.valueOf("#2c3b29"));

        Table gearLevelPlus = new Table();
        gearLevelPlus.add(plusGearLevelLabel).grow().left();

        rarityLabel = Labels.make(GameFont.BOLD_28);

        levelLabel = Labels.make(GameFont.BOLD_22, Color.valueOf("#49413f"), I18NKeys.MISSIONS_LV_N.getKey());
        progressBar = new GearUpgradeProgressBar();

        // wrap level part
        Table levelSection = new Table();
        levelSection.add(levelLabel);
        // The fixed width keeps the progress bar from moving as the "+N" text changes length.
        levelSection.add(gearLevelPlus).width(90).padLeft(15).padBottom(5);
        levelSection.add(progressBar).height(40).growX().spaceLeft(10);


        upgradeButton = new TextOffsetButton(OffsetButton.Style.BLUE_BIG, GameFont.BOLD_36, I18NKeys.UPGRADE_UPPERCASE.getKey());
        upgradeButton.getLabel().setWrap(true);
        upgradeButton.getLabel().setAlignment(Align.center);
        // The label wraps inside 450 units, so long translations break onto a new line instead of
        // widening the button.
        upgradeButton.getLabelCell().width(450f);

        // wrap upgrade section
        profitIncreaseContainer = new AllProfitIncreaseContainer();
        Table upgradeSection = new Table();
        {
            Table topPart = new Table();
            topPart.defaults().expandX();
            topPart.add(rarityLabel).right();

            upgradeSection.defaults().space(15).growX();
            upgradeSection.add(topPart);
            upgradeSection.row();
            upgradeSection.add(levelSection);
            upgradeSection.row();
            upgradeSection.add(profitIncreaseContainer).height(130);

        }

        itemsWillBeMergedLabel = Labels.make(GameFont.BOLD_24, Color.valueOf("#49413f"),
                I18NKeys.GEAR_PAGE_ITEM_WILL_BE_MERGED.getKey());
        itemsWillBeMergedLabel.setAlignment(Align.center);
        itemsWillBeMergedLabel.setWrap(true);
        Table bottomSection = new Table();
        bottomSection.add(itemsWillBeMergedLabel).width(540f);
        bottomSection.add(upgradeButton).size(530f, 200f).spaceLeft(10f);

        setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("bebab7")));

        // Padding is set in the order top, left, bottom, right. The item tile and the upgrade
        // section share the first row.
        this.pad(28, 25, 28, 27).defaults().space(22);

        this.add(itemContainer).size(260);
        this.add(upgradeSection).grow();
        this.row();
        // The bottom row spans both columns of the row above.
        this.add(bottomSection).colspan(2).growX();
    }

    public void setUpgradeRunnable (Runnable action) {
        upgradeButton.setOnClick(action);
    }

    public void setLevel(int level) {
        // The label shows level + 1, e.g. a saved level of 0 shows as level 1.
        levelLabel.format(level + 1);
    }

    public void setRarity(PeacefulGearItemData gearData) {
        PeacefulRarity rarity = gearData.getRarity();
        rarityLabel.setText(rarity.getTitle());
        rarityLabel.setColor(rarity.getStyle().getBorderColor());
    }

    public void setData(ItemSaveData itemSaveData) {
        itemContainer.setData(itemSaveData);

        setRarity(itemSaveData.getPeacefulGearItemData());
        setLevel((int) itemSaveData.getLevel());

        // The button text switches to MAXED once the level reaches or passes the item's max level.
        if (itemSaveData.getLevel() >= itemSaveData.getMaxLevel()) {
            upgradeButton.setText(I18NKeys.MAXED.getKey());
        } else {
            upgradeButton.setText(I18NKeys.UPGRADE.getKey());
        }

        // Seeds the cache with this item's level and cancels any pending wrap, so the next update
        // animates from this item.
        lastLevelCache = (int) itemSaveData.getLevel();
        progressBar.jump = false;
    }

    public void update (ItemSaveData itemSaveData, int itemsMergedCount, float totalAddedWeight) {
        PeacefulGearBalance balance = GameData.get().getPcb();

        // Progress
        PeacefulRarity itemRarity = itemSaveData.getRarity();
        float startWeight = itemSaveData.getWeight();
        float startLevel = itemSaveData.getLevel();
        float maxWeightForItem = balance.getItemWeight(itemRarity, itemSaveData.getMaxLevel());
        float totalWeight = startWeight + totalAddedWeight;
        // Weight is capped at the max-level weight. For example, a start of 80 plus 50 added, with
        // a max of 100, gives 100.
        totalWeight = Math.min(maxWeightForItem, totalWeight);

        itemsWillBeMergedLabel.format(itemsMergedCount);

        float expectedLevel = balance.getLevelFromTotalWeight(itemRarity, totalWeight);
        // The gain is truncated. For example, an expected level of 5.8 from a start of 3 shows
        // "+2".
        plusGearLevelLabel.setText(MiscUtils.append("+", (int) (expectedLevel - startLevel)));

        float oldProfitPercent = balance.getItemProfitPercent(itemRarity, startLevel);
        float totalProfitPercent = balance.getItemProfitPercent(itemRarity, expectedLevel);
        // The arguments are the gain, the old profit and the new profit, in the order format
        // expects.
        profitIncreaseContainer.format(totalProfitPercent - oldProfitPercent, oldProfitPercent, totalProfitPercent);

        // The button looks enabled, and shows its notification, only when at least one item would
        // be merged.
        boolean canUpgrade = itemsMergedCount > 0;

        upgradeButton.setVisuallyEnabled(canUpgrade);
        if (canUpgrade) {
            upgradeButton.showNotification();
        } else {
            upgradeButton.hideNotification();
        }

        int levelWithWeight = (int) expectedLevel;
        float currWeight = balance.getItemWeight(itemRarity, levelWithWeight);
        float nextWeight = balance.getItemWeight(itemRarity, levelWithWeight + 1);
        // This is the fraction of the way to the next level. For example, a current weight of 100,
        // a next of 150 and a total of 120 give 0.4.
        float weightProgress = (totalWeight - currWeight) / (nextWeight - currWeight);


        // At max weight the bar is simply filled, with no wrap animation.
        if (totalWeight >= maxWeightForItem) {
            progressBar.setCurrentProgress(progressBar.getMaxProgress());
        } else {
            // A higher whole level than last time fills to full before moving to the new fraction.
            // The lower-level test below compares the float expectedLevel with the cached int.
            if (levelWithWeight > lastLevelCache) {
                progressBar.setCurrentProgressLevelUp(weightProgress);
            } else if (expectedLevel < lastLevelCache) {
                progressBar.setCurrentProgressLevelDown(weightProgress);
            } else {
                progressBar.setCurrentProgress(weightProgress);
            }

        }

        // The cache now holds this preview's level, so the next update animates relative to it.
        lastLevelCache = levelWithWeight;

        // The level is capped at the item's max before the bar adds its own +1.
        progressBar.setLevel(Math.min(itemSaveData.getMaxLevel(), levelWithWeight));
    }

    /**
     * A box that reads "+added%", the old profit label, an up arrow, then the resulting percent.
     */
    private static class AllProfitIncreaseContainer extends Table {
        private final ILabel allProfitLabel;
        private final ILabel addedProfitLabel;
        private final ILabel resultProfitLabel;

        AllProfitIncreaseContainer () {
            this.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#75706b")));

            allProfitLabel = Labels.make(GameFont.BOLD_28, I18NKeys.ALL_PROFIT_N_PERCENT.getKey());
            addedProfitLabel = Labels.make(GameFont.BOLD_28, Color.valueOf("#95ef94"));
            resultProfitLabel = Labels.make(GameFont.BOLD_28);
            Image arrowImage = new Image(Resources.getDrawable("ui-stat-up-arrow"), Scaling.fit);

            add(addedProfitLabel);
            add(allProfitLabel).spaceLeft(15);
            add(arrowImage).spaceLeft(15).padBottom(10);
            add(resultProfitLabel).spaceLeft(15);
        }

        void format (float addedProfit, float bonusProfit, float allProfit) {
            // Math.round shows whole percents. For example, 12.6 shows as "+13%".
            addedProfitLabel.setText(MiscUtils.append("+", Math.round(addedProfit), "%"));
            allProfitLabel.format(Math.round(bonusProfit));
            resultProfitLabel.setText(MiscUtils.append(Math.round(allProfit), "%"));
        }
    }

}
