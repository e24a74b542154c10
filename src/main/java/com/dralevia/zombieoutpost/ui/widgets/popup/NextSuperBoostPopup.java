/*
 * Panel showing the next upcoming super boost for a slot in the ASM rush mode: the level needed to
 * reach it and its multiplier. A super boost is a star multiplier that is an upper outlier among
 * the slot's multipliers, meaning it is above Q3 + 1.5·IQR of their sorted integer values.
 * shouldBeShown() checks the navigation state and whether stars remain, getClosestSuperBoost()
 * scans from the slot's current star count for the first multiplier above the cached boundary, and
 * setData() fills both labels from that same index. The boundary is kept in upperBoundary and is
 * recomputed by shouldBeShown(), or by setData() when the slot name changes.
 */
package com.dralevia.zombieoutpost.ui.widgets.popup;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.CharArray;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.LevelData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.BalanceFormulas;
import com.dralevia.zombieoutpost.logic.lte.awesome.ASMLteBalance;
import com.dralevia.zombieoutpost.rush.asmrush.ASMRushController;
import com.dralevia.zombieoutpost.ui.ColorLibrary;

public class NextSuperBoostPopup extends Table {

    private final ILabel levelLabel;
    private final ILabel multiplierLabel;
    private String slotName;
    /**
     * Scratch copy of the slot's multipliers as ints, sorted in place and used only to compute the
     * quartiles.
     */
    private final IntArray tmpStarMultipliers = new IntArray();
    /**
     * Outlier threshold Q3 + 1.5·IQR for the most recently processed slot; getClosestSuperBoost
     * reads it, so it must have been computed for the same slot first.
     */
    private float upperBoundary;

    public NextSuperBoostPopup() {
        ILabel titleLabel = Labels.make(GameFont.BOLD_24, Color.valueOf("#9f9b9a"), "Next Super Boost");
        levelLabel = Labels.make(GameFont.BOLD_28, ColorLibrary.OUTER_SPACE.getColor(), I18NKeys.LEVEL_N.getKey());
        multiplierLabel = Labels.make(GameFont.STROKED_28, Color.valueOf("96f094"));

        Image supercoinPixelIcon = new Image(Resources.getDrawable("ui-boost-icon"), Scaling.fit);

        Table multiplierBackground = new Table();
        multiplierBackground.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#c2b8b0")));
        multiplierBackground.pad(5 ,10, 5, 20).defaults().space(7);
        multiplierBackground.add(supercoinPixelIcon).size(60);
        multiplierBackground.add(multiplierLabel).padBottom(10);

        setBackground(API.get(Resources.class).obtainDrawable("ui-white-squircle-40", ColorLibrary.WHITE.getColor()));
        pad(20).defaults().spaceLeft(10);
        add(titleLabel).colspan(2);
        row();
        add(levelLabel);
        add(multiplierBackground).width(270).spaceLeft(30);
    }

    public void setData(String slotName) {
        // Recomputes the boundary only when the slot differs from the previous call; repeated
        // calls for one slot reuse the cached value.
        boolean updateTmpStarMultipliers = !slotName.equals(this.slotName);
        this.slotName = slotName;

        ASMRushController instance = ASMRushController.get();
        ASMLteBalance balance = instance.getBalance();
        LevelData levelData = instance.getLevelData();

        int slotIndex = levelData.getSlotIndexByName(slotName);

        // One index selects both the required star level and the multiplier that are shown.
        int superBoostStarCountIndex = getClosestSuperBoost(slotName, updateTmpStarMultipliers);

        IntArray starLevelsArray = balance.getStarLevelsDoubleArray().get(slotIndex);
        Array<BigNumber> starMultiplier = balance.getStarMul().get(slotIndex);
        BigNumber superBoostMultiplier = starMultiplier.get(superBoostStarCountIndex);

        BalanceFormulas balanceFormulas = API.get(BalanceFormulas.class);
        BigNumber slotProfitPerTransaction = BigNumber.pool();
        balanceFormulas.getSlotProfitPerTransaction(slotName, slotProfitPerTransaction);

        levelLabel.format(starLevelsArray.get(superBoostStarCountIndex));

        // The builder is shared through MiscUtils and so is cleared first; the text becomes "x"
        // followed by the multiplier's friendly string.
        CharArray builder = MiscUtils.builder;
        builder.setLength(0);
        builder.append("x").append(superBoostMultiplier.getFriendlyString());
        multiplierLabel.setText(builder);

        // Returns the pooled number taken above.
        slotProfitPerTransaction.free();
    }

    public boolean shouldBeShown(String slotName) {
        Navigation navigation = API.get(Navigation.class);
        // Only shown while navigation is in the ASM state.
        if(navigation.getState() != Navigation.NavigationState.ASM)
            return false;
        ASMRushController instance = ASMRushController.get();
        LevelData levelData = instance.getLevelData();
        int maxLevel = levelData.getMaxLevel();

        BalanceFormulas balanceFormulas = API.get(BalanceFormulas.class);
        BalanceFormulas.StarLevelStruct starLevelStruct = balanceFormulas.getStarLevelStruct();

        SaveData saveData = API.get(SaveData.class);
        // Feeds the saved level plus one into the star calculation, so a slot with no saved level
        // counts as level 1.
        int levelOfSlot = saveData.getSlotLevels().get(slotName, 0) + 1;
        int slotIndex = levelData.getSlotIndexByName(slotName);

        // process fills the shared struct, from which the star count reached at this level is
        // read.
        starLevelStruct.process(levelOfSlot, maxLevel, slotIndex);

        int starCount = starLevelStruct.getStarCount();

        ASMLteBalance balance = instance.getBalance();
        int length = balance.getStarLevelsDoubleArray().get(slotIndex).size;
        // Once the star count reaches the number of star levels for the slot, there is nothing
        // left to show.
        if(starCount >= length) {
            return false;
        }

        // Passing true refreshes the boundary for this slot before the search.
        return getClosestSuperBoost(slotName, true) != -1;
    }

    /**
     * Returns the index of the first star multiplier at or after the slot's current star count
     * whose integer value is strictly above upperBoundary, or -1 if there is none.
     */
    public int getClosestSuperBoost(String slotName, boolean updateTmpStarMultipliers) {
        if(updateTmpStarMultipliers)
            updateTmpStarMultipliers(slotName);

        ASMRushController instance = ASMRushController.get();
        ASMLteBalance balance = instance.getBalance();
        LevelData levelData = instance.getLevelData();

        int slotIndex = levelData.getSlotIndexByName(slotName);
        Array<BigNumber> starMultiplier = balance.getStarMul().get(slotIndex);
        BalanceFormulas balanceFormulas = API.get(BalanceFormulas.class);
        BalanceFormulas.StarLevelStruct starLevelStruct = balanceFormulas.getStarLevelStruct();

        SaveData saveData = API.get(SaveData.class);
        int levelOfSlot = saveData.getSlotLevels().get(slotName, 0) + 1;
        int maxLevel = levelData.getMaxLevel();
        starLevelStruct.process(levelOfSlot, maxLevel, slotIndex);

        int nextStarCount = starLevelStruct.getStarCount();

        // first upcoming multiplier that lies above the outlier boundary
        int upcommingStarCount = nextStarCount;

        // Example: multipliers [2, 3, 5, 10, 50, 4] give a boundary of 20.5, so with a star count
        // of 2 the scan passes 5 and 10 and returns index 4.
        for (int i = upcommingStarCount; i < starMultiplier.size; i++) {
            BigNumber multiplier = starMultiplier.get(i);
            int nativeInt = multiplier.toNativeInt();
            if(nativeInt > upperBoundary) {
                return i;
            }
        }

        return -1;
    }

    private void updateTmpStarMultipliers(String slotName) {
        ASMRushController instance = ASMRushController.get();
        ASMLteBalance balance = instance.getBalance();
        LevelData levelData = instance.getLevelData();
        int slotIndex = levelData.getSlotIndexByName(slotName);
        Array<BigNumber> starMultiplier = balance.getStarMul().get(slotIndex);
        tmpStarMultipliers.clear();

        for (int i = 0; i < starMultiplier.size; i++) {
            tmpStarMultipliers.add(starMultiplier.get(i).toNativeInt());
        }

        // Sorting is required because calculatePercentile picks elements by rank.
        tmpStarMultipliers.sort();

        // With sorted [2, 3, 4, 5, 10, 50], Q1 is element 1 (3) and Q3 is element 4 (10), so IQR =
        // 7 and the boundary is 10 + 10.5 = 20.5.
        float q1 = calculatePercentile(tmpStarMultipliers, 25);
        float q3 = calculatePercentile(tmpStarMultipliers, 75);
        float iqr = q3 - q1;
        upperBoundary = q3 + iqr * 1.5f;
    }

    /**
     * Nearest-rank percentile on a sorted array, at index ceil(p/100·size) − 1; e.g. p = 75 and
     * size 6 give ceil(4.5) − 1 = 4. A percentile of 0 returns the first element, since the
     * formula would give −1.
     */
    public static float calculatePercentile(IntArray array, float percentile) {
        if (percentile == 0) {
            return array.get(0);
        }
        int index = (int) Math.ceil(percentile / 100.0 * array.size) - 1;
        return array.get(index);
    }


}
