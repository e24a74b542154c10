/*
 * Shows the summed custom booster values of a set of gear items as a scrollable column of detail
 * rows. refreshStats clears the previous rows and folds every item's custom boosters into
 * per-class totals. The totals are split into a global group (all-worker or global-tag boosters)
 * and a regular group. Rows then appear in a fixed order: the regular profit booster first as
 * epic, then the global totals as rare, then the remaining regular totals as common. Row widgets
 * are cached by description text and reused across refreshes.
 */
package com.dralevia.zombieoutpost.ui.widgets.gear;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.data.Rarity;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.zombieoutpost.data.ItemSaveData;
import com.dralevia.zombieoutpost.logic.boosters.AItemBooster;
import com.dralevia.zombieoutpost.logic.boosters.ATagItemBooster;
import com.dralevia.zombieoutpost.logic.boosters.AWorkerBooster;
import com.dralevia.zombieoutpost.logic.boosters.ProfitBooster;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;

public class PeacefulGearStatsContainer extends Table {

    /**
     * Never cleared, so each distinct description keeps one row widget for the container's whole
     * lifetime.
     */
    private final ObjectMap<CharSequence, BigBoosterDetailRow> boosterRowMap;

    private final ObjectMap<Class<? extends AItemBooster>, BoosterDisplayInfo> allBoosterMap;
    private final ObjectMap<Class<? extends AItemBooster>, BoosterDisplayInfo> regularBoosterMap;

    private final WidgetsContainer<BigBoosterDetailRow> boostersContainer;

    private final CustomScrollPane scrollPane;

    public CustomScrollPane getScrollPane() {
        return scrollPane;
    }

    public PeacefulGearStatsContainer() {
        boosterRowMap = new ObjectMap<>();
        allBoosterMap = new ObjectMap<>();
        regularBoosterMap = new ObjectMap<>();


        boostersContainer = new WidgetsContainer<>(1);
        boostersContainer.top().defaults().top().growX().space(25);
        scrollPane = WidgetLibrary.SCROLL_PANE(boostersContainer);
        add(scrollPane).grow();
    }

    /**
     * Reuses the cached row for this key or creates one, overwrites its text, amount and rarity,
     * and appends it to the column.
     */
    private BigBoosterDetailRow addRow(CharSequence key, float amount, Rarity rarity) {
        if(!boosterRowMap.containsKey(key)) {
            BigBoosterDetailRow newBooster = new BigBoosterDetailRow();
            boosterRowMap.put(key, newBooster);
        }
        BigBoosterDetailRow boosterDetailRow = boosterRowMap.get(key);
        boosterDetailRow.setData(key, amount);
        boosterDetailRow.setRarity(rarity);
        boostersContainer.add(boosterDetailRow);
        return boosterDetailRow;
    }

    /**
     * Defaults to the regular map; only an all-workers worker booster or a global tag booster goes
     * to the global map.
     */
    private ObjectMap<Class<? extends AItemBooster>, BoosterDisplayInfo> getMap(AItemBooster booster){
        ObjectMap<Class<? extends AItemBooster>, BoosterDisplayInfo> map = regularBoosterMap;
        if(booster instanceof AWorkerBooster) {
            AWorkerBooster workerBooster = (AWorkerBooster) booster;
            if(workerBooster.isAllWorkers()) {
                map = allBoosterMap;
            }
        } else if (booster instanceof ATagItemBooster) {
            ATagItemBooster tagItemBooster = (ATagItemBooster) booster;
            if (tagItemBooster.isGlobal()) {
                map = allBoosterMap;
            }
        }
        return map;
    }


    private void registerCustomBoosters(ItemSaveData itemSaveData) {
        Array<AItemBooster> itemBoosters = itemSaveData.getPeacefulGearItemData().getCustomBoosters();
        for (AItemBooster booster : itemBoosters) {
            ObjectMap<Class<? extends AItemBooster>, BoosterDisplayInfo> map = getMap(booster);

            Class<? extends AItemBooster> boosterClass = booster.getClass();

            // The description comes from the first booster of a class met during a refresh; later
            // boosters of that class only add to the amount.
            if(!map.containsKey(boosterClass)) {
                CharSequence description = booster.getDescription();
                BoosterDisplayInfo displayInfo = new BoosterDisplayInfo(description);
                map.put(boosterClass, displayInfo);
            }
            BoosterDisplayInfo displayInfo = map.get(boosterClass);
            // Totals add up across items. For example, two items with the same booster class worth
            // 10 and 15 yield one row showing 25.
            displayInfo.boostAmount += booster.valueFromInjectedLiveBoosterLevel(itemSaveData);
        }
    }

    public void refreshStats(IntMap<ItemSaveData> itemMap) {
        // clearChildren detaches the cached rows without discarding them, while both totals maps
        // are rebuilt from scratch.
        boostersContainer.clearChildren();
        allBoosterMap.clear();
        regularBoosterMap.clear();

        for(IntMap.Entry<ItemSaveData> entry: itemMap) {
            ItemSaveData itemSaveData = entry.value;
            registerCustomBoosters(itemSaveData);
        }

        if(regularBoosterMap.containsKey(ProfitBooster.class)) {
            BoosterDisplayInfo boosterDisplayInfo = regularBoosterMap.get(ProfitBooster.class);
            addRow(boosterDisplayInfo.key, boosterDisplayInfo.boostAmount, Rarity.EPIC);
            // Removed so the common pass below does not show the profit total a second time; only
            // the regular map is checked for it.
            regularBoosterMap.remove(ProfitBooster.class);
        }

        // Order within the rare and common groups follows ObjectMap iteration, which is
        // hash-based, not the order of the items.
        for(ObjectMap.Entry<Class<? extends AItemBooster>, BoosterDisplayInfo> entry: allBoosterMap) {
            BoosterDisplayInfo boosterDisplayInfo = entry.value;
            addRow(boosterDisplayInfo.key, boosterDisplayInfo.boostAmount, Rarity.RARE);
        }

        for(ObjectMap.Entry<Class<? extends AItemBooster>, BoosterDisplayInfo> entry: regularBoosterMap) {
            BoosterDisplayInfo boosterDisplayInfo = entry.value;
            addRow(boosterDisplayInfo.key, boosterDisplayInfo.boostAmount, Rarity.COMMON);
        }
    }

    private static class BoosterDisplayInfo {
        CharSequence key;
        float boostAmount;

        BoosterDisplayInfo(CharSequence key) {
            this.key = key;
        }
    }
}
