/*
 * Builds the peaceful gear inventory panel: a row of slot tabs, then the selected slot's item
 * list, then that slot's blueprint list. Each slot gets one tab, one inventory list and one
 * blueprint widget, held in three maps that are built once at construction. The shown slot is not
 * stored in a field; it is read from whichever inventory list currently has a parent. Item data
 * loads lazily: slots changed while hidden are queued in pendingUpdateTabs and reloaded from the
 * TradeGearManager only when they are selected.
 */
package com.dralevia.zombieoutpost.ui.widgets.gear;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.ItemSaveData;
import com.dralevia.zombieoutpost.data.gears.PeacefulGearSlot;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.gear.TradeGearManager;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;
import com.dralevia.zombieoutpost.ui.widgets.containers.gear.BlueprintListWidget;

public class PeacefulGearTabLists extends Table {

    /**
     * Keyed by every slot in PeacefulGearSlot.CACHED. The list whose parent is set marks the shown
     * tab.
     */
    private final ObjectMap<PeacefulGearSlot, TradeGearPageInventory> tabContentMap = new ObjectMap<>();
    private final ObjectMap<PeacefulGearSlot, GearSlotTab> slotTabMap = new ObjectMap<>();
    private final ObjectMap<PeacefulGearSlot, BlueprintListWidget> tabBlueprintMap = new ObjectMap<>();
    /**
     * Starts out holding every slot, so each list is loaded on its first selection.
     */
    private final ObjectSet<PeacefulGearSlot> pendingUpdateTabs = new ObjectSet<>(); // tabs that had modifications when they were not visible
    private Table itemListContainer;
    private Table blueprintListContainer;
    public ObjectMap<PeacefulGearSlot, TradeGearPageInventory> getTabContentMap(){
        return tabContentMap;
    }

    public PeacefulGearTabLists() {
        // assemble must run first because selectTab writes into the containers it creates. Every
        // slot starts pending, so selecting HEAD loads its items straight away.
        assemble();
        selectTab(PeacefulGearSlot.HEAD);
    }

    private void assemble() {
        Table tabsSegment = constructTabsSegment();
        Table itemsSegment = constructListContainer();
        Table blueprintSegment = constructBlueprintsSegment();

        top();
        add(tabsSegment).growX();
        row();
        add(itemsSegment).grow();
        row();

        // The blueprint area has a fixed height of 350, and the list container takes 280 of it
        // below the title.
        add(blueprintSegment).spaceTop(25).padLeft(20).padRight(20).height(350);
    }

    private Table constructBlueprintsSegment() {
        Table res = new Table();
        res.setBackground(Resources.getDrawable("ui-white-pixel", ColorLibrary.WHITE.getColor()));

        ILabel title = Labels.make(GameFont.BOLD_32, Color.valueOf("#453735"), I18NKeys.BLUEPRINTS.getKey());
        title.setAlignment(Align.center);

        for (PeacefulGearSlot slot : PeacefulGearSlot.CACHED) {
          // Blueprint widgets are created for all slots up front, and selectTab swaps them into
          // blueprintListContainer.
          tabBlueprintMap.put(slot, new BlueprintListWidget(slot));
        }

        blueprintListContainer = new Table();
        blueprintListContainer.top();
        res.add(title).growX();
        res.row();
        res.add(blueprintListContainer).grow().height(280);
        return res;
    }

    private Table constructTabsSegment() {
        Table tabsTable = new Table();

        tabsTable.padLeft(42.0f).padRight(42.0f).defaults().spaceLeft(34.0f).expandX();

        for (PeacefulGearSlot slot : PeacefulGearSlot.CACHED) {
            GearSlotTab tab = new GearSlotTab(slot);
            slotTabMap.put(slot, tab);

            TradeGearPageInventory list = new TradeGearPageInventory(slot);
            tabContentMap.put(slot, list);

            pendingUpdateTabs.add(slot);

            // The lambda captures this iteration's slot, so each tab selects its own slot.
            tab.setOnClick(() -> {
                selectTab(slot);
            });

            tabsTable.add(tab);
        }

        return tabsTable;
    }

    private Table constructListContainer() {
        Table res = new Table();
        res.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("d0c3bb")));

        itemListContainer = new Table();
        res.add(itemListContainer).padBottom(25).padTop(25).grow();

        return res;
    }

    public WidgetsContainer<APeacefulGearScrollableList.SlotContainer> getCurrentShownWidgetsContainer() {
        PeacefulGearSlot currentShownTab = getCurrentShownTab();
        // Returns null when no inventory list is attached to the container.
        if (currentShownTab == null) return null;

        return tabContentMap.get(currentShownTab).gearSlots;
    }

    /**
     * Finds the row in the shown list whose save data is the very object the manager suggests for
     * this slot. The comparison is by reference, not equals. Returns null if any step along the
     * way comes up empty.
     */
    public APeacefulGearScrollableList.SlotContainer getNotificationSuggestionWidgetForCurrentTab() {
        PeacefulGearSlot currentShownTab = getCurrentShownTab();
        if (currentShownTab == null) return null;

        TradeGearManager tradeGearManager = API.get(TradeGearManager.class);
        ItemSaveData notificationSuggestion = tradeGearManager.getNotificationSuggestionForSlot(currentShownTab);
        if (notificationSuggestion == null) return null;

        WidgetsContainer<APeacefulGearScrollableList.SlotContainer> currentShownWidgetsContainer = getCurrentShownWidgetsContainer();
        if (currentShownWidgetsContainer == null) return null;


        Array<APeacefulGearScrollableList.SlotContainer> widgets = currentShownWidgetsContainer.getWidgets();
        for (APeacefulGearScrollableList.SlotContainer widget : widgets) {
            if (widget.getItemSaveData() == notificationSuggestion) {
                return widget;
            }
        }
        return null;
    }

    public void selectTab(PeacefulGearSlot slot) {
        // Reselecting the slot already shown does nothing, so it neither reloads nor scrolls.
        if (getCurrentShownTab() == slot) return;

        // resolve content and blueprints
        TradeGearPageInventory content = tabContentMap.get(slot);
        BlueprintListWidget blueprint = tabBlueprintMap.get(slot);

        // set up tabs
        for (GearSlotTab tab : slotTabMap.values()) {
            tab.setSelected(tab.getSlot() == slot);
        }

        // remove returns true only when the slot was pending, so only queued slots reload, and the
        // flag is cleared in the same step.
        if (pendingUpdateTabs.remove(slot)) {
            updateTabContents(slot);
        }

        // Scrolling is posted to run later through postRunnable, after the list has been added to
        // the container below.
        Gdx.app.postRunnable(() -> {
            content.scrollUp();
        });

        // clearChildren detaches the previous list, and that is what makes getCurrentShownTab
        // report the new slot.
        itemListContainer.clearChildren();
        itemListContainer.add(content).grow();
        blueprintListContainer.clearChildren();
        blueprintListContainer.add(blueprint).grow();

        blueprint.onShow();
    }

    /**
     * Reloads one slot: gets the owned items for the slot, sorts them, loads them into the list,
     * then asks the blueprint widget to reevaluate.
     */
    private void updateTabContents(PeacefulGearSlot slot) {
        TradeGearPageInventory content = tabContentMap.get(slot);

        TradeGearManager tgm = API.get(TradeGearManager.class);
        Array<ItemSaveData> itemsForSlot = tgm.getOwnedInventoryItemsForSlot(slot);
        // Array.sort works in place, so the list receives the items in rarity, name and level
        // order.
        itemsForSlot.sort(TradeGearManager.RARITY_NAME_LEVEL_SORTER);
        content.load(itemsForSlot);
        BlueprintListWidget blueprintListWidget = tabBlueprintMap.get(slot);
        blueprintListWidget.reevaluate();
    }

    /**
     * A visible slot refreshes at once; a hidden one is only queued, so its rebuild waits until it
     * is selected.
     */
    public void onSlotItemsUpdated(PeacefulGearSlot slot) {
        if (getCurrentShownTab() == slot) {
            updateTabContents(slot);
        } else {
            updateSlotOnNextShow(slot);
        }
    }

    public void updateSlotOnNextShow(PeacefulGearSlot slot) {
        pendingUpdateTabs.add(slot);
    }

    /**
     * Works from attachment rather than a field: the first inventory list with a parent wins, and
     * selectTab leaves at most one attached.
     */
    private PeacefulGearSlot getCurrentShownTab() {
        for (ObjectMap.Entry<PeacefulGearSlot, TradeGearPageInventory> entry : tabContentMap) {
            PeacefulGearSlot slotKey = entry.key;
            TradeGearPageInventory content = entry.value;

            if (content.hasParent()) {
                return slotKey;
            }
        }

        return null;
    }

    public void onShow() {
        // If the preferred slot is already shown, selectTab returns early without checking the
        // queue. That is why the pending check is repeated here for the shown slot.
        selectTab(getPreferredSlotToShow());
        PeacefulGearSlot currentShownTab = getCurrentShownTab();
        if (pendingUpdateTabs.remove(currentShownTab)) {
            updateTabContents(currentShownTab);
        }
    }

    /**
     * Picks the first slot in CACHED order that owns at least one item, or else the first slot.
     * With nothing in the first slot and items in the second, the second is chosen.
     */
    public PeacefulGearSlot getPreferredSlotToShow() {
        PeacefulGearSlot[] slots = PeacefulGearSlot.CACHED;
        for (PeacefulGearSlot slot : slots) {
            Array<ItemSaveData> items = API.get(TradeGearManager.class).getOwnedInventoryItemsForSlot(slot);
            if (items.size <= 0) continue;

            return slot;
        }

        return slots[0];
    }

}
