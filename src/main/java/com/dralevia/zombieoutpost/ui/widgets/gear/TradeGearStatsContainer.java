/*
 * Sums the custom boosters of a set of gear items and lists one row per booster class inside a
 * scroll pane. refreshStats clears the rows and both accumulation maps, then adds each item's
 * boosters either to the global map (all-worker or global tag boosters) or to the regular map.
 * Rows are then emitted in three tiers: a regular ProfitBooster first as EPIC, then the global
 * entries as RARE, then the remaining regular entries as COMMON. Row widgets are cached by
 * description text and reused across refreshes.
 */
package com.dralevia.zombieoutpost.ui.widgets.gear;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.zombieoutpost.data.ItemSaveData;
import com.dralevia.zombieoutpost.data.rarity.PeacefulRarity;
import com.dralevia.zombieoutpost.logic.boosters.AItemBooster;
import com.dralevia.zombieoutpost.logic.boosters.ATagItemBooster;
import com.dralevia.zombieoutpost.logic.boosters.AWorkerBooster;
import com.dralevia.zombieoutpost.logic.boosters.ProfitBooster;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;

import java.util.Iterator;

/**
 * The TradeGearStatsContainer shows the combined boosters of the given gear items
 */
public class TradeGearStatsContainer extends Table {
    /**
     * Cache of row widgets keyed by description text; entries are never removed, so a refresh
     * reuses rows instead of creating new ones.
     */
    private final ObjectMap<CharSequence, BigBoosterDetailRow> boosterRowMap = new ObjectMap<>();
    /**
     * Per-class totals for worker boosters that apply to all workers and for global tag boosters.
     */
    private final ObjectMap<Class<? extends AItemBooster>, BoosterDisplayInfo> allBoosterMap = new ObjectMap<>();
    /**
     * Per-class totals for every other booster; a ProfitBooster here gets its own top row.
     */
    private final ObjectMap<Class<? extends AItemBooster>, BoosterDisplayInfo> regularBoosterMap = new ObjectMap<>();

    private final WidgetsContainer<BigBoosterDetailRow> boostersContainer;

    private final CustomScrollPane scrollPane;

    public TradeGearStatsContainer() {
        boostersContainer = new WidgetsContainer<>(1);
        boostersContainer.top().defaults().top().growX().space(25f);

        scrollPane = WidgetLibrary.SCROLL_PANE(boostersContainer);

        add(scrollPane).grow();
    }

    public CustomScrollPane getScrollPane() {
        return scrollPane;
    }

    /**
     * Fetches or creates the cached row for the key, overwrites its value and rarity, and appends
     * it to the container, which refreshStats has emptied beforehand.
     */
    private BigBoosterDetailRow addRow(CharSequence keyCS, float boost, PeacefulRarity rarity) {
        if (!boosterRowMap.containsKey(keyCS)) {
            boosterRowMap.put(keyCS, new BigBoosterDetailRow());
        }
        BigBoosterDetailRow boosterRow = boosterRowMap.get(keyCS);

        boosterRow.setData(keyCS, boost);
        boosterRow.setRarity(rarity);

        boostersContainer.add(boosterRow);
        return boosterRow;
    }

    /**
     * Defaults to the regular map; only an AWorkerBooster with isAllWorkers or an ATagItemBooster
     * with isGlobal goes to allBoosterMap, so a worker booster aimed at a single worker stays
     * regular.
     */
    private ObjectMap<Class<? extends AItemBooster>, BoosterDisplayInfo> getMap(AItemBooster boosterInstance) {
        ObjectMap<Class<? extends AItemBooster>, BoosterDisplayInfo> targetMap = regularBoosterMap;

        if (boosterInstance instanceof AWorkerBooster) {
            AWorkerBooster workerBooster = (AWorkerBooster) boosterInstance;
            if (workerBooster.isAllWorkers()) {
                targetMap = allBoosterMap;
            }
        } else if (boosterInstance instanceof ATagItemBooster) {
            ATagItemBooster tagItemBooster = (ATagItemBooster) boosterInstance;
            if (tagItemBooster.isGlobal()) {
                targetMap = allBoosterMap;
            }
        }
        return targetMap;
    }

    private void registerCustomBoosters(ItemSaveData itemSaveData) {

        Array<AItemBooster> customBoosters = itemSaveData.getPeacefulGearItemData().getCustomBoosters();
        for (AItemBooster customBooster : customBoosters) {
            ObjectMap<Class<? extends AItemBooster>, BoosterDisplayInfo> targetMap = getMap(customBooster);
            Class<? extends AItemBooster> boosterClass = customBooster.getClass();
            // The first booster of a class creates the entry with its description; later ones only
            // add to the amount. For example, boosts of 0.1 and 0.25 of the same class on two
            // items produce one row showing 0.35.
            if (!targetMap.containsKey(boosterClass)) {
                targetMap.put(boosterClass, new BoosterDisplayInfo(customBooster.getDescription()));
            }

            BoosterDisplayInfo boosterDisplayInfo = targetMap.get(boosterClass);
            boosterDisplayInfo.boostAmount += customBooster.valueFromInjectedLiveBoosterLevel(itemSaveData);
        }
    }


    public void refreshStats(IntMap<ItemSaveData> podItems) {
        // Rows and both maps must be cleared first, because amounts accumulate with += and would
        // otherwise keep growing on every refresh.
        boostersContainer.clearChildren();

        allBoosterMap.clear();
        regularBoosterMap.clear();

        for (IntMap.Entry<ItemSaveData> itemSaveData : podItems) {
            registerCustomBoosters(itemSaveData.value);
        }

        // Shown first as EPIC and then removed so the COMMON loop below does not list it again.
        if (regularBoosterMap.containsKey(ProfitBooster.class)) {
            BoosterDisplayInfo info = regularBoosterMap.get(ProfitBooster.class);
            addRow(info.key, info.boostAmount, PeacefulRarity.EPIC);

            regularBoosterMap.remove(ProfitBooster.class);

        }


        // Within the RARE and COMMON tiers, rows follow ObjectMap's hash order, not the order of
        // the items.
        Iterator<ObjectMap.Entry<Class<? extends AItemBooster>, BoosterDisplayInfo>> iterator = allBoosterMap.iterator();

        while (iterator.hasNext()) {
            ObjectMap.Entry<Class<? extends AItemBooster>, BoosterDisplayInfo> next = iterator.next();

            BoosterDisplayInfo value = next.value;
            addRow(value.key, value.boostAmount, PeacefulRarity.RARE);
        }


        iterator = regularBoosterMap.iterator();

        while (iterator.hasNext()) {
            ObjectMap.Entry<Class<? extends AItemBooster>, BoosterDisplayInfo> next = iterator.next();

            BoosterDisplayInfo value = next.value;
            addRow(value.key, value.boostAmount, PeacefulRarity.COMMON);
        }
    }

    /**
     * Per-class accumulator whose key is the first booster's description, used both as the row
     * label and as the row cache key.
     */
    private static class BoosterDisplayInfo {
        // Summed boost of one booster type, shown as a single row.
        CharSequence key;
        float boostAmount;


        /**
         * boostAmount starts at 0 and is summed by registerCustomBoosters.
         */
        BoosterDisplayInfo(CharSequence key) {
            this.key = key;
        }


    }
}
