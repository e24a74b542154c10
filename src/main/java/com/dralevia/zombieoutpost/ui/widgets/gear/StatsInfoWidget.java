/*
 * Lists an item's custom boosters in one of two layouts. Up to three boosters appear as big rows,
 * padded with empty rows so there are always three. More than three switch to compact rows on a
 * squircle tinted with the rarity's accent color. The ItemSaveData overloads also pass the saved
 * item to profit boosters, and every row comes from the libGDX pools and goes back to them when
 * the table is cleared.
 */
package com.dralevia.zombieoutpost.ui.widgets.gear;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pools;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.zombieoutpost.data.ItemSaveData;
import com.dralevia.zombieoutpost.data.PeacefulGearItemData;
import com.dralevia.zombieoutpost.logic.boosters.AItemBooster;
import com.dralevia.zombieoutpost.logic.boosters.ProfitBooster;
import com.dralevia.zombieoutpost.ui.pages.missions.RarityStyle;

public class StatsInfoWidget extends Table {

    /**
     * Row count for the limited layout; setData compares against the literal 3, which matches it.
     */
    private final int maxItemDetails = 3;

    public StatsInfoWidget() {
        top().defaults().growX();

    }

    public void setData(PeacefulGearItemData gearItemData) {
        // More than three boosters take the compact layout; exactly three still use big rows.
        if (gearItemData.getCustomBoosters().size > 3) {
            setUnlimitedState(gearItemData);
        } else {
            setLimitedState(gearItemData);
        }
    }

    public void setData(ItemSaveData itemSaveData) {
        if (itemSaveData.getPeacefulGearItemData().getCustomBoosters().size > 3) {
            setUnlimitedState(itemSaveData);
        } else {
            setLimitedState(itemSaveData);
        }

    }

    public void setLimitedState(ItemSaveData itemSaveData) {
        // Background and padding are reset because the unlimited layout may have set them on this
        // same table.
        setBackground((Drawable) null);
        clearChildren();
        pad(0);

        Array<AItemBooster> customBoosters = itemSaveData.getPeacefulGearItemData().getCustomBoosters();

        // For example, two boosters give max 2, so two filled rows are followed by one empty row.
        int max = Math.min(maxItemDetails, customBoosters.size);
        for (int i = 0; i < max; i++) {
            BigBoosterDetailRow row = Pools.obtain(BigBoosterDetailRow.class);

            add(row).minHeight(132).space(27).expandY().row();

            AItemBooster aItemBooster = customBoosters.get(i);
            // Profit boosters receive the saved item as well; all other boosters get only the
            // booster.
            if (aItemBooster instanceof ProfitBooster) {
                row.setData(aItemBooster, itemSaveData);
            } else {
                row.setData(aItemBooster);
            }

        }

        fillEmptyRows(maxItemDetails - max);

    }

    /**
     * Placeholder rows use the same sizing as filled rows, so the three-row layout keeps its
     * height.
     */
    private void fillEmptyRows(int amount) {
        for (int i = 0; i < amount; i++) {
            BigBoosterDetailRow row = Pools.obtain(BigBoosterDetailRow.class);
            row.setEmpty();
            add(row).minHeight(132).space(27).expandY().row();
        }
    }

    private void setLimitedState(PeacefulGearItemData gearItemData) {
        setBackground((Drawable) null);
        clearChildren();
        pad(0);


        Array<AItemBooster> customBoosters = gearItemData.getCustomBoosters();

        int max = Math.min(maxItemDetails, customBoosters.size);
        for (int i = 0; i < max; i++) {
            BigBoosterDetailRow row = Pools.obtain(BigBoosterDetailRow.class);

            add(row).minHeight(132).space(27).expandY().row();
            row.setData(customBoosters.get(i));
        }

        fillEmptyRows(maxItemDetails - max);
    }

    private void setUnlimitedState(PeacefulGearItemData gearItemData) {
        RarityStyle style = gearItemData.getRarity().getStyle();
        // The background takes the rarity's accent color, and the padding of 15 keeps the compact
        // rows inside it.
        setBackground(Squircle.SQUIRCLE_35.getDrawable(style.getAccentColor()));
        clearChildren();

        pad(15);

        Array<AItemBooster> customBoosters = gearItemData.getCustomBoosters();

        for (AItemBooster aItemBooster : customBoosters) {
            CompactBoosterDetailRow row = Pools.obtain(CompactBoosterDetailRow.class);
            row.setData(aItemBooster);

            add(row).space(8).row();
        }
    }

    private void setUnlimitedState(ItemSaveData itemSaveData) {
        PeacefulGearItemData gearItemData = itemSaveData.getPeacefulGearItemData();
        RarityStyle style = gearItemData.getRarity().getStyle();
        setBackground(Squircle.SQUIRCLE_35.getDrawable(style.getAccentColor()));
        clearChildren();

        pad(15);

        Array<AItemBooster> customBoosters = gearItemData.getCustomBoosters();

        for (AItemBooster aItemBooster : customBoosters) {
            CompactBoosterDetailRow row = Pools.obtain(CompactBoosterDetailRow.class);
            if (aItemBooster instanceof ProfitBooster) {
                row.setData(aItemBooster, itemSaveData);
            } else {
                row.setData(aItemBooster);
            }

            add(row).space(8).row();
        }
    }


    /**
     * Returns each child to its pool before detaching it, so rows from earlier setData calls are
     * reused. Every layout method clears through this override.
     */
    @Override
    public void clearChildren() {
        for (Actor widget : getChildren()) {
            Pools.free(widget);
        }

        super.clearChildren();
    }
}
