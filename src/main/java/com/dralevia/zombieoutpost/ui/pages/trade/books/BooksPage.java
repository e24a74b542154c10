/*
 * Builds the books inventory page by giving the generic inventory page one behavior object for
 * each concern: item lookup, equipping, enhancing, converting and getting more books. Each
 * behavior forwards to BooksManager or the books game data, so the page itself holds no book
 * state. Once built, the page listens for book events and keeps its item containers in step:
 * single-book changes refresh only that book's container, while added books and loadout switches
 * rebuild the inventory with updateData. Bottom-panel buttons are tied to notification providers
 * at construction.
 */
package com.dralevia.zombieoutpost.ui.pages.trade.books;

import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.data.books.Book;
import com.dralevia.zombieoutpost.data.books.BookItemData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.missions.books.BookAddedEvent;
import com.dralevia.zombieoutpost.events.missions.books.BookConvertedEvent;
import com.dralevia.zombieoutpost.events.missions.books.BookEnhancedEvent;
import com.dralevia.zombieoutpost.events.missions.books.BookEquippedEvent;
import com.dralevia.zombieoutpost.events.missions.books.BookUnequippedEvent;
import com.dralevia.zombieoutpost.events.missions.books.BooksLoadoutChangedEvent;
import com.dralevia.zombieoutpost.logic.inventory.ConvertBehavior;
import com.dralevia.zombieoutpost.logic.inventory.EnhanceBehavior;
import com.dralevia.zombieoutpost.logic.inventory.EquipBehavior;
import com.dralevia.zombieoutpost.logic.inventory.GetMoreBehavior;
import com.dralevia.zombieoutpost.logic.inventory.InventoryBehavior;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.missions.managers.BooksManager;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.books.BooksConvertNotifProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.books.BooksEnhanceNotifProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.books.BooksGetMoreNotifProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.books.BooksQuickEquipNotifProvider;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.dialogs.missions.books.BookDrawDialog;
import com.dralevia.zombieoutpost.ui.pages.IProfitModeGameplayPage;
import com.dralevia.zombieoutpost.ui.pages.missions.AInventoryPage;
import com.dralevia.zombieoutpost.ui.widgets.universal.inventory.current.loadout.segment.BookCurrentLoadoutSegment;
import com.dralevia.zombieoutpost.ui.widgets.universal.inventory.item.container.BooksInventoryItemContainer;

public class BooksPage extends AInventoryPage<Book, BookItemData, BooksInventoryItemContainer>
        implements EventListener, IProfitModeGameplayPage {

    public BooksPage() {
        // The supplier makes a new item container on each call, and BookCurrentLoadoutSegment::new
        // is passed to the parent as the factory for the current-loadout segment.
        super(new BooksInventoryBehavior(), new BooksEquipBehavior(), new BooksEnhanceBehavior(), new BooksConvertBehavior(), new BooksGetMoreBehavior(), () -> new BooksInventoryItemContainer(265, 272), BookCurrentLoadoutSegment::new);

        // Each notification provider is bound to the bottom-panel button it drives, so the four
        // actions (quick equip, get more, enhance all, convert all) each get their own
        // notification source.
        NotificationsManager.registerButton(BooksQuickEquipNotifProvider.class, bottomPanel.getQuickEquipButton());
        NotificationsManager.registerButton(BooksGetMoreNotifProvider.class, bottomPanel.getGetMoreButton());
        NotificationsManager.registerButton(BooksEnhanceNotifProvider.class, bottomPanel.getEnhanceAllButton());
        NotificationsManager.registerButton(BooksConvertNotifProvider.class, bottomPanel.getConvertAllButton());

        // Registering here lets the @EventHandler methods below receive book events from the
        // moment the page is built.
        API.get(EventModule.class).registerEventListener(this);
    }

    @EventHandler
    public void onItemEnhanced(BookEnhancedEvent event) {
        // The returned container is the one just refreshed, so the boink is queued on exactly the
        // enhanced book.
        BooksInventoryItemContainer inventoryItemContainer = handleSingleItemUpgrade(event.getItem());
        queueInventoryBoink(inventoryItemContainer);
        // Refreshing the enhance-all button after a single enhance keeps its state in line with
        // the changed book.
        bottomPanel.updateEnhanceAllButton();
    }

    @EventHandler
    public void onItemAdded(BookAddedEvent event) {
        // this makes sure that we always have every item and dont miss out on any newly added books
        updateData();
    }

    @EventHandler
    public void onItemEquipped(BookEquippedEvent event) {
        handleSingleItemUpgrade(event.getItem());
    }

    @EventHandler
    public void onItemUnequipped(BookUnequippedEvent event) {
        handleSingleItemUpgrade(event.getItem());
    }

    @EventHandler
    public void onLoadoutChangedEvent(BooksLoadoutChangedEvent event) {
        // rebuilds the whole inventory for the new loadout
        updateData();
    }

    @EventHandler
    public void onItemConvertedEvent(BookConvertedEvent event) {
        handleSingleItemUpgrade(event.getItem());
    }

    /**
     * Finds the container stored under the book's name and pushes the new Book into it. A
     * container must already exist for that name: newly added books reach the page through
     * updateData, not through this method.
     */
    private BooksInventoryItemContainer handleSingleItemUpgrade(Book item) {
        String itemName = item.getName();
        ObjectMap<String, BooksInventoryItemContainer> items = getInventory().getItems();
        BooksInventoryItemContainer container = items.get(itemName);
        container.setData(item);
        return container;
    }

    @Override
    protected void initCurrencyArray() {
        // The top panel shows the HC currency first, then library tickets, in the order they are
        // added.
        topPanelCurrencyArray.add(Currency.HC);
        topPanelCurrencyArray.add(CustomCurrency.LIBRARY_TICKET);
    }

    /**
     * Splits lookups in two: owned books and their state come from BooksManager, while static
     * definitions come from the books game data.
     */
    public static class BooksInventoryBehavior implements InventoryBehavior<Book, BookItemData> {
        @Override
        public boolean hasItem(String itemName) {
            return BooksManager.hasItem(itemName);
        }

        @Override
        public Book getItem(String itemName) {
            return BooksManager.getItem(itemName);
        }

        @Override
        public BookItemData getItemData(String item) {
            // Reads the same map that getItemMap returns, keyed by item name.
            return GameData.get().getBooksGameData().getItemMap().get(item);
        }

        @Override
        public String getItemName(Book item) {
            return item.getName();
        }

        @Override
        public ObjectMap<String, BookItemData> getItemMap() {
            return GameData.get().getBooksGameData().getItemMap();
        }
    }

    public static class BooksEquipBehavior implements EquipBehavior<Book> {
        @Override
        public void equip(Book item) {
            BooksManager.equip(item);
        }

        @Override
        public void unequip(String itemName) {
            // The page passes only a name, so the Book is resolved from BooksManager before
            // unequipping.
            BooksManager.unequip(BooksManager.getItem(itemName));
        }

        @Override
        public void quickEquip() {
            BooksManager.quickEquip();
        }

        @Override
        public boolean hasEmptySlotInCurrentSet() {
            return BooksManager.hasEmptySlotInCurrentLoadout();
        }

        @Override
        public boolean isCurrentLoadoutLocked() {
            // The lock flag is read from the current loadout in the save data.
            return BooksManager.getSaveData().getCurrentLoadout().isLocked();
        }
    }

    public static class BooksEnhanceBehavior implements EnhanceBehavior {
        @Override
        public void enhanceAll() {
            // Enhancing all goes through the BooksManager instance from API, while the
            // availability check below uses a static method.
            BooksManager manager = API.get(BooksManager.class);
            manager.enhanceAll();
        }

        @Override
        public boolean canEnhanceAny() {
            return BooksManager.canEnhanceAny();
        }
    }

    public static class BooksConvertBehavior implements ConvertBehavior {
        @Override
        public void convertAll() {
            // Same split as enhancing: the instance from API performs the conversion and a static
            // method answers the check.
            BooksManager manager = API.get(BooksManager.class);
            manager.convertAll();
        }

        @Override
        public boolean canConvertAny() {
            return BooksManager.canConvertAny();
        }
    }

    public static class BooksGetMoreBehavior implements GetMoreBehavior {
        @Override
        public void onGetMoreClicked() {
            // Getting more books opens the draw dialog; no book is added here.
            DialogManager.show(BookDrawDialog.class);
        }
    }
}
