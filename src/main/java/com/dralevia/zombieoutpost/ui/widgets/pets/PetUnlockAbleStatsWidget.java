/*
 * Shows up to three stat rows for a pet: one unlocked row for each stat the pet has opened beyond
 * its first, filled from the pet's predetermined stat list and total stat values, then locked rows
 * that fill the remaining slots. All six row widgets are built once in the constructor and
 * re-added by setData, which clears the table first so repeated calls do not stack rows.
 */
package com.dralevia.zombieoutpost.ui.widgets.pets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectFloatMap;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.zombieoutpost.logic.missions.MPetItem;
import com.dralevia.zombieoutpost.logic.missions.MStat;
import com.dralevia.zombieoutpost.ui.pages.missions.MRarity;

import java.util.Iterator;

public class PetUnlockAbleStatsWidget extends Table {

    /*
    Conditions:

    1. we only ever care to display max 3 rows;
    2. if user has unlocked all perks, no locked rows are shown.

     */

    private final int MAX_NUM_TO_DISPLAY = 3;

    private Array<PetStatLockedRow> lockedStatRows;
    private Array<PetStatUnlockedRow> unlockedRows;

    /**
     * Locked rows are indexed by slot, so the row at index k is only shown when fewer than k + 1
     * unlocked rows come before it; their rarity labels are capped at 125 wide and ellipsized.
     */
    public PetUnlockAbleStatsWidget() {
        PetStatLockedRow row1 = new PetStatLockedRow(MRarity.from(5));
        PetStatLockedRow row2 = new PetStatLockedRow(MRarity.from(6));
        PetStatLockedRow row3 = new PetStatLockedRow(MRarity.from(8));
        lockedStatRows = new Array<>();
        lockedStatRows.add(row1, row2, row3);
        for (PetStatLockedRow row : lockedStatRows) {
            ILabel rarityLabel = row.getRarityLabel();
            rarityLabel.setWidth(125);
            rarityLabel.setEllipsis(true);
        }
        unlockedRows = new Array<>();
        for (int i = 0; i < MAX_NUM_TO_DISPLAY; i++) {
            unlockedRows.add(new PetStatUnlockedRow());
        }

        this.setBackground(Squircle.SQUIRCLE_40.getDrawable(Color.valueOf("#bebab7")));
        this.pad(15, 25, 15, 0).defaults().spaceTop(12).expandX().left();
    }

    public void setData(MPetItem item) {
        this.clearChildren();

        ObjectFloatMap<MStat> stats = item.getTotalStats();
        // The first predetermined stat is never listed, hence the minus one and the i + 1 lookup;
        // stats missing from the totals show 0. Example: 3 unlocked stats give toShow 2, rows for
        // stats 1 and 2, then the single locked row at index 2.
        int toShow = item.getUnlockedStatsAmount() - 1;
        for (int i = 0; i < toShow; i++) {
            PetStatUnlockedRow statUnlockedRow = unlockedRows.get(i);
            MStat statType = item.getPreDeterminedStats().get(i + 1);
            statUnlockedRow.set(statType, stats.get(statType, 0));
            this.add(statUnlockedRow);
            this.row();
        }
        int toShowLocked = 3 - toShow;
        for (int j = 0; j < toShowLocked; j++) {
            this.add(lockedStatRows.get(j + toShow));
            this.row();
        }
    }

}
