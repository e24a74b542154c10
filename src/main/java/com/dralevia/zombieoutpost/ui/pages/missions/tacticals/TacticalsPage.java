/*
 * Shows the player's tactical items as an inventory page by plugging five tactical-specific
 * behavior adapters into the generic AInventoryPage. The adapters route ownership checks, equip,
 * enhance, convert and "get more" actions to TacticalsManager, GameData's tactical item map and
 * the draw dialog. The page also listens for tactical events and keeps its item containers in
 * sync. Enhance, equip, unequip and convert events re-bind the one container matching the item's
 * name. Add and loadout-change events call updateData instead.
 */
package com.dralevia.zombieoutpost.ui.pages.missions.tacticals;

import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.missions.TacticalItemData;
import com.dralevia.zombieoutpost.events.missions.TacticalAddedEvent;
import com.dralevia.zombieoutpost.events.missions.TacticalEnhancedEvent;
import com.dralevia.zombieoutpost.events.missions.tacticals.TacticalConvertedEvent;
import com.dralevia.zombieoutpost.events.missions.tacticals.TacticalEquippedEvent;
import com.dralevia.zombieoutpost.events.missions.tacticals.TacticalLoadoutChangedEvent;
import com.dralevia.zombieoutpost.events.missions.tacticals.TacticalUnequippedEvent;
import com.dralevia.zombieoutpost.logic.inventory.ConvertBehavior;
import com.dralevia.zombieoutpost.logic.inventory.EnhanceBehavior;
import com.dralevia.zombieoutpost.logic.inventory.EquipBehavior;
import com.dralevia.zombieoutpost.logic.inventory.GetMoreBehavior;
import com.dralevia.zombieoutpost.logic.inventory.InventoryBehavior;
import com.dralevia.zombieoutpost.logic.missions.TacticalItem;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.missions.managers.TacticalsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.looting.tacticals.TacticalsConvertNotifProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.looting.tacticals.TacticalsEnhanceNotifProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.looting.tacticals.TacticalsGetMoreNotifProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.looting.tacticals.TacticalsQuickEquipNotifProvider;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.dialogs.missions.tactical.TacticalDrawDialog;
import com.dralevia.zombieoutpost.ui.pages.missions.AInventoryPage;
import com.dralevia.zombieoutpost.ui.pages.missions.IFightPage;
import com.dralevia.zombieoutpost.ui.widgets.universal.inventory.current.loadout.segment.TacticalCurrentLoadoutSegment;
import com.dralevia.zombieoutpost.ui.widgets.universal.inventory.item.container.TacticalInventoryItemContainer;

public class TacticalsPage extends AInventoryPage<TacticalItem, TacticalItemData, TacticalInventoryItemContainer> implements EventListener, IFightPage {

    /**
     * Each item container is built by the supplied factory at a fixed 265 by 272 size, and the
     * loadout segment is created through its constructor reference.
     */
    public TacticalsPage() {
        super(new TacticalInventoryBehavior(),
            new TacticalEquipBehavior(),
            new TacticalEnhanceBehavior(),
            new TacticalConvertBehavior(),
            new TacticalGetMoreBehavior(),
            () -> new TacticalInventoryItemContainer(265, 272),
            TacticalCurrentLoadoutSegment::new);

        // This runs after super(...) because bottomPanel is an inherited field. Tying each
        // bottom-panel button to its tactical notification provider lets the NotificationsManager
        // mark that button.
        NotificationsManager.registerButton(TacticalsQuickEquipNotifProvider.class, bottomPanel.getQuickEquipButton());
        NotificationsManager.registerButton(TacticalsGetMoreNotifProvider.class, bottomPanel.getGetMoreButton());
        NotificationsManager.registerButton(TacticalsEnhanceNotifProvider.class, bottomPanel.getEnhanceAllButton());
        NotificationsManager.registerButton(TacticalsConvertNotifProvider.class, bottomPanel.getConvertAllButton());

        // The page registers itself only once all its state is built, so @EventHandler methods
        // never run against a half-initialized page.
        API.get(EventModule.class).registerEventListener(this);
    }

    @Override
    protected void initCurrencyArray() {
        // The tactical voucher is appended after whatever the base class puts into the top-panel
        // currency list, so it sits after the shared currencies.
        super.initCurrencyArray();
        topPanelCurrencyArray.add(CustomCurrency.TACTICAL_VOUCHER);
    }

    @EventHandler
    public void onItemEnhanced(TacticalEnhancedEvent event) {
        // The re-bound container is handed to queueInventoryBoink, so only the enhanced item is
        // animated. The enhance-all button is then refreshed, since one enhancement can change
        // what remains enhanceable.
        queueInventoryBoink(handleSingleItemUpgrade(event.getItem()));
        bottomPanel.updateEnhanceAllButton();
    }

    @EventHandler
    public void onItemAdded(TacticalAddedEvent event) {
        // Adding an item calls the page-wide updateData rather than re-binding a single container
        // by name.
        updateData();
    }

    @EventHandler
    public void onItemEquipped(TacticalEquippedEvent event) {
        // Equip, unequip and convert events only re-bind the affected item's existing container,
        // with no page-wide refresh.
        handleSingleItemUpgrade(event.getItem());
    }

    @EventHandler
    public void onItemUnequipped(TacticalUnequippedEvent event) {
        handleSingleItemUpgrade(event.getItem());
    }

    @EventHandler
    public void onLoadoutChangedEvent(TacticalLoadoutChangedEvent event) {
        updateData();
    }

    @EventHandler
    public void onItemConvertedEvent(TacticalConvertedEvent event) {
        handleSingleItemUpgrade(event.getItem());
    }


    /**
     * The container is found by item name in the inventory's name-keyed map, and the fresh
     * TacticalItem is pushed into it. The container is returned so the enhance handler can queue
     * its animation. The other handlers ignore it.
     */
    private TacticalInventoryItemContainer handleSingleItemUpgrade(TacticalItem item) {
        final String name = item.getName();
        TacticalInventoryItemContainer itemContainer = getInventory().getItems().get(name);
        itemContainer.setData(item);
        return itemContainer;
    }

    /**
     * Ownership and live item state come from TacticalsManager. Static item definitions come from
     * GameData's tactical item map, so getItemData(name) equals getItemMap().get(name).
     */
    public static class TacticalInventoryBehavior implements InventoryBehavior<TacticalItem, TacticalItemData> {

        @Override
        public boolean hasItem(String name) {
            return TacticalsManager.hasItem(name);
        }

        @Override
        public TacticalItem getItem(String name) {
            return TacticalsManager.getItem(name);
        }

        @Override
        public TacticalItemData getItemData(String name) {
            return GameData.get().getTacticalGameData().getItemMap().get(name);
        }

        @Override
        public String getItemName(TacticalItem item) {
            return item.getName();
        }

        @Override
        public ObjectMap<String, TacticalItemData> getItemMap() {
            return GameData.get().getTacticalGameData().getItemMap();
        }
    }

    /**
     * Every call is a thin pass-through to TacticalsManager's static methods. The page holds no
     * equip state of its own.
     */
    public static class TacticalEquipBehavior implements EquipBehavior<TacticalItem> {

        @Override
        public void equip(TacticalItem item) {
            TacticalsManager.equip(item);
        }

        @Override
        public void unequip(String itemName) {
            TacticalsManager.unequip(itemName);
        }

        @Override
        public void quickEquip() {
            TacticalsManager.quickEquip();
        }

        @Override
        public boolean hasEmptySlotInCurrentSet() {
            return TacticalsManager.hasEmptySlotInCurrentLoadout();
        }

        @Override
        public boolean isCurrentLoadoutLocked() {
            // The lock flag is read from the loadout currently selected in the manager's save
            // data.
            return TacticalsManager.getSaveData().getCurrentLoadout().isLocked();
        }
    }

    /**
     * enhanceAll goes through the TacticalsManager instance registered in API, while canEnhanceAny
     * uses the static method.
     */
    public static class TacticalEnhanceBehavior implements EnhanceBehavior {

        @Override
        public void enhanceAll() {
            API.get(TacticalsManager.class).enhanceAll();
        }

        @Override
        public boolean canEnhanceAny() {
            return TacticalsManager.canEnhanceAny();
        }
    }

    /**
     * Both methods fetch the TacticalsManager instance from API on each call instead of caching
     * it.
     */
    public static class TacticalConvertBehavior implements ConvertBehavior {

        @Override
        public void convertAll() {
            TacticalsManager manager = API.get(TacticalsManager.class);
            manager.convertAll();
        }

        @Override
        public boolean canConvertAny() {
            TacticalsManager manager = API.get(TacticalsManager.class);
            return manager.canConvertAny();
        }
    }

    /**
     * "Get more" opens the tactical draw dialog through DialogManager.
     */
    public static class TacticalGetMoreBehavior implements GetMoreBehavior {

        @Override
        public void onGetMoreClicked() {
            DialogManager.show(TacticalDrawDialog.class);
        }
    }
}
