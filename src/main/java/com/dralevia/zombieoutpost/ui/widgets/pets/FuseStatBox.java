/*
 * Builds a two-column stat preview for fusing a pet and refills it from a pet on each setData
 * call. The left column holds three fixed rows that compare HP, attack and the pet's first
 * predetermined stat now against after the fuse. The right column is rebuilt on every call: one
 * row per regular unlocked stat, then a highlighted row if the fuse unlocks another stat, then
 * locked rows from a reusable list, so the column holds three rows in total.
 */
package com.dralevia.zombieoutpost.ui.widgets.pets;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectFloatMap;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.logic.missions.MPetItem;
import com.dralevia.zombieoutpost.logic.missions.MStat;
import com.dralevia.zombieoutpost.ui.pages.missions.MRarity;
import com.dralevia.zombieoutpost.ui.pages.missions.MissionBalance;

public class FuseStatBox extends Table {
    /**
     * Count of fixed left rows; setData writes to indices 0 to 2, so this must stay at least 3.
     */
    private int MAX_NUM_TO_DISPLAY = 3;
    private ObjectFloatMap<MStat> tmpUnlockedMap = new ObjectFloatMap<>();
    private Array<PetStatLockedRow> lockedStatRows = new Array<>();
    private Array<StatImproveRow> mainRowWidgets = new Array<>();

    private Table rightSide;

    public FuseStatBox () {
        Table leftSide = new Table();
        leftSide.defaults().spaceTop(15f);

        // Reused locked placeholders kept in slot order; index k fills right-column slot k when
        // that slot holds no regular or newly unlocked stat.
        lockedStatRows.add(new PetStatLockedRow(MRarity.from(5)));
        lockedStatRows.add(new PetStatLockedRow(MRarity.from(6)));
        lockedStatRows.add(new PetStatLockedRow(MRarity.from(8)));

        for (PetStatLockedRow row : lockedStatRows) {
            row.getUnlockLabelCell().width(200f);
        }

        for (int i = 0; i < MAX_NUM_TO_DISPLAY; i++) {
            StatImproveRow row = new StatImproveRow(GameFont.STROKED_22);
            row.getStatLabelCell().width(150f);
            mainRowWidgets.add(row);
            leftSide.add(row).growX().left();
            leftSide.row();
        }

        pad(0f,0f, 10f, 10f);
        rightSide = new Table();
        rightSide.left().defaults().spaceTop(15f).expandX().left();

        add(leftSide).left();
        add(rightSide).spaceLeft(10f).right().growX();
    }

    public void setData (MPetItem pet) {
        ObjectFloatMap<MStat> totalStats = pet.getTotalStats();

        MStat fuseStat = pet.getPreDeterminedStats().first();

        tmpUnlockedMap.clear();

        // Cleared first so rows from a previous pet don't pile up; the reused locked rows are
        // added again below.
        rightSide.clearChildren();

        float currentHPProgress = totalStats.get(MStat.HP, 0);
        float currentATKProgress = totalStats.get(MStat.ATK, 0);

        float currentFuseStatProgress = totalStats.get(fuseStat, 0);

        // Both totals use the post-fuse config at the pet's current level, so the rows differ from
        // the current values only by config.
        float expectedHPAfterFuse = MissionBalance.Pets.getTotalHP(pet.getConfigAfterFuse(), pet.getLevel());
        float expectedATKAfterFuse = MissionBalance.Pets.getTotalATK(pet.getConfigAfterFuse(), pet.getLevel());

        mainRowWidgets.get(0).set(MStat.HP, currentHPProgress, expectedHPAfterFuse);
        mainRowWidgets.get(1).set(MStat.ATK, currentATKProgress, expectedATKAfterFuse);
        mainRowWidgets.get(2).set(fuseStat, currentFuseStatProgress, pet.getNextStatValue(fuseStat));

        int currentAmountVisible = pet.getUnlockedStatsAmount();
        int regularStatsAmount = currentAmountVisible - 1; //don't count fuse stat

        int amountAfterFuse = MissionBalance.Pets.getUnlockedStatsAmount(pet.getFuseAmount() + 1);
        // Example: 2 visible stats give 1 regular stat; if the next fuse count yields 3, then 2 >
        // 1 and one stat unlocks.
        boolean hasUnlock = (amountAfterFuse - 1) > regularStatsAmount;

        Array<MStat> preDeterminedStats = pet.getPreDeterminedStats();
        for (int i = 0; i < regularStatsAmount; i++) {
            StatImproveRow row = new StatImproveRow(GameFont.STROKED_22);
            row.getStatLabelCell().width(280f);

            MStat statType = preDeterminedStats.get(i+1); // + 1 to skip fuse stat
            row.setRegularView();
            row.set(statType, pet.getActiveStats().get(statType, 0), pet.getNextStatValue(statType));
            rightSide.add(row);
            rightSide.row();
        }

        // add the stat that the fuse unlocks
        if (hasUnlock) {
            StatImproveRow row = new StatImproveRow(GameFont.STROKED_22);
            row.getStatLabelCell().width(280f);

            // Index currentAmountVisible equals regularStatsAmount + 1, the first predetermined
            // stat after the visible ones.
            MStat statType = preDeterminedStats.get(currentAmountVisible); // unlocks next
            row.setUnlockedView();
            row.set(statType, pet.getActiveStats().get(statType, 0), pet.getNextStatValue(statType));
            rightSide.add(row);
            rightSide.row();
        }

        int offsetStart = regularStatsAmount;
        if (hasUnlock) {
            offsetStart++; // if has unlock, skip one more locked row
        }

        // Slots left for locked rows, so the column totals three. With 1 regular stat and an
        // unlock, offsetStart is 2 and one row, lockedStatRows[2], is added.
        int lastIteration = 3 - regularStatsAmount;
        if (hasUnlock) {
            lastIteration--; // if has unlock, add less
        }

        for (int i = 0; i < lastIteration; i++) {
            rightSide.add(lockedStatRows.get(offsetStart + i));
            rightSide.row();
        }

    }
}
