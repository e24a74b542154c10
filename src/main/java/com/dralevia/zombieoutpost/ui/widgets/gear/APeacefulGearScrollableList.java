/*
 * Lays out a scrolling list of item slots in two grids: one for gear and blueprints, and a token
 * grid under a header that is shown only while the grid has slots. load frees the pooled slots and
 * sorts each saved item into a grid by kind. It then pads the grids with empty slots and finally
 * decides whether the token section is shown. That order matters, because both the padding and the
 * visibility check count each grid's children. Slots are borrowed from the shared widget pool.
 * Each filled slot also borrows an inventory view of the item's kind from the same pool and
 * returns it when emptied.
 */
package com.dralevia.zombieoutpost.ui.widgets.gear;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.zombieoutpost.data.ItemSaveData;
import com.dralevia.zombieoutpost.data.PeacefulGearItemData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;
import com.dralevia.zombieoutpost.ui.widgets.containers.components.NotificationComponent;
import com.dralevia.zombieoutpost.ui.widgets.containers.gear.inventory.AItemDataInventoryContainer;
import com.dralevia.zombieoutpost.ui.widgets.containers.gear.inventory.BlueprintInventoryContainer;
import com.dralevia.zombieoutpost.ui.widgets.containers.gear.inventory.TokenInventoryContainer;
import com.dralevia.zombieoutpost.ui.widgets.containers.gear.inventory.TradeGearInventoryContainer;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.IDataContainer;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.NotificationContainer;

public abstract class APeacefulGearScrollableList extends Table {

    public CustomScrollPane getScrollPane() {
        return scrollPane;
    }

    /**
     * Both grids use the same widgetPerRow column count; gear and blueprint slots share gearSlots,
     * and tokens go to tokenSlots.
     */
    protected final WidgetsContainer<SlotContainer> gearSlots;
    protected final WidgetsContainer<SlotContainer> tokenSlots;

    private final Table tokenSegment;

    /**
     * Holds tokenSegment only while tokenSlots has children; otherwise it holds no actor, and the
     * header and token grid are not shown.
     */
    private final Container<Table> tokenSegmentContainer; // that thing will show us if we have any tokens not

    private final CustomScrollPane scrollPane;

    public APeacefulGearScrollableList(int widgetPerRow, int spaceBetween) {
        gearSlots = new WidgetsContainer<>(widgetPerRow, 5, spaceBetween);
        // Registers resetWidget with the grid, so the grid can empty a slot and hand its inner
        // view back to the pool.
        gearSlots.setWidgetReset(this::resetWidget);
        gearSlots.pad(34, 27, 34, 27);
        gearSlots.center();
        gearSlots.top();

        tokenSlots = new WidgetsContainer<>(widgetPerRow, 5, spaceBetween);
        tokenSlots.setWidgetReset(this::resetWidget);
        tokenSlots.pad(34, 27, 34, 27);
        tokenSlots.center();
        tokenSlots.top();

        // make header

        ILabel headerLabel = Labels.make(GameFont.BOLD_28, Color.valueOf("#4a403e"), I18NKeys.UPGRADE_MATERIALS.getKey());
        headerLabel.setAlignment(Align.center);
        tokenSegment = new Table();

        tokenSegment.add(headerLabel).growX();
        tokenSegment.row();
        tokenSegment.add(tokenSlots).grow();


        tokenSegmentContainer = new Container<>();
        tokenSegmentContainer.fill();

        Table contentTable = new Table();
        contentTable.top();
        contentTable.add(gearSlots).grow();
        contentTable.row();
        contentTable.add(tokenSegmentContainer).grow();

        // Gear and token grids live in one content table, so they scroll together as one list.
        scrollPane = WidgetLibrary.SCROLL_PANE(contentTable);

        add(scrollPane).grow();
    }

    public void scrollUp() {
        // In a scene2d ScrollPane, scroll Y of 0 is the top of the content.
        scrollPane.setScrollY(0f);
    }

    protected void cleanUp() {
        gearSlots.freeChildren();
        tokenSlots.freeChildren();
    }

    protected void resetWidget(SlotContainer widget) {
        widget.setEmpty();
    }

    public void load(Array<ItemSaveData> gearItems) {
        // Frees the slots from any earlier load before adding new ones, so repeated loads do not
        // stack up slots.
        cleanUp();

        addItems(gearItems);
        addBlankWidgets();

        // Runs after addBlankWidgets, so it sees the final token slot count.
        validateTokenSegment();
    }

    protected void addItems(Array<ItemSaveData> gearItems) {
        for(ItemSaveData itemSaveData: gearItems) {
            addItem(itemSaveData);
        }
    }

    protected void validateTokenSegment() {
        // With no tokens the token grid gets no filler, because addBlankWidgets pads it only when
        // it already has slots, so it stays empty and the section is hidden.
        if(tokenSlots.getChildren().isEmpty()) {
            tokenSegmentContainer.setActor(null);
        }else{
            tokenSegmentContainer.setActor(tokenSegment);
        }
    }

    /**
     *
     * @param itemSaveData
     * @return the slot the item was added to
     */
    protected SlotContainer addItem(ItemSaveData itemSaveData) {
        // The token test reads the item data, and the blueprint test reads the save data. When
        // both are true, the token branch wins.
        PeacefulGearItemData itemData = itemSaveData.getPeacefulGearItemData();

        SlotContainer slotContainer = Pooling.WIDGET_POOL.obtain(SlotContainer.class);
        slotContainer.setData(itemSaveData);

        // Each branch calls an overridable add method, so subclasses can route tokens, blueprints
        // or gear to other places; by default blueprints join the gear grid.
        if(itemData.isToken()) {
            addTokenSlot(slotContainer);
        } else if(itemSaveData.isBlueprint()) {
            addBlueprintSlot(slotContainer);
        } else {
            addGearSlot(slotContainer);
        }

        // The returned slot lets callers or subclasses attach click handlers or notifications to
        // the item just added.
        return slotContainer;
    }

    /**
     * The gear grid is always filled to at least three full rows. The token grid is only rounded
     * up to a full row, and only when it already holds a slot.
     */
    protected void addBlankWidgets() {
        addEmptySlots(gearSlots, 3);
        if(tokenSlots.getChildren().notEmpty()) {
            addEmptySlots(tokenSlots, 1);
        }
    }

    protected void addGearSlot(SlotContainer slotContainer) {
        gearSlots.add(slotContainer);
    }

    protected void addTokenSlot(SlotContainer slotContainer) {
        tokenSlots.add(slotContainer);
    }

    protected void addBlueprintSlot(SlotContainer slotContainer) {
        gearSlots.add(slotContainer);
    }

    /**
     * The parameter is whichever grid is passed in, not only the token grid. widgetPerRow must be
     * positive for the division. Example with 4 per row and 6 slots: neededRows = (6 + 3) / 4 = 2.
     * For the gear grid with maxRows 3, gridRows = max(2, 3) = 3, so 12 - 6 = 6 empty slots are
     * added. For the token grid with maxRows 1, gridRows = 2, so 2 are added.
     */
    protected void addEmptySlots(WidgetsContainer<SlotContainer> tokenSlots, int maxRows) {
        int widgetPerRow = tokenSlots.getWidgetPerRow();
        int currentLength = tokenSlots.getChildren().size;

        int neededRows = (currentLength + widgetPerRow - 1)/widgetPerRow;
        int gridRows = Math.max(neededRows, maxRows);
        int finalCount = gridRows * widgetPerRow;

        for(int i = currentLength; i < finalCount; i++) {
            SlotContainer slotContainer = Pooling.WIDGET_POOL.obtain(SlotContainer.class);
            slotContainer.setEmpty();
            tokenSlots.add(slotContainer);
        }

    }


    /**
     * A pooled grid cell that shows either a grey empty view or one pooled inventory view chosen
     * by the item's kind, plus an optional notification badge. It owns both borrowed widgets and
     * hands them back to the pool in setEmpty.
     */
    public static class SlotContainer extends PressableTable implements IDataContainer<ItemSaveData>, NotificationContainer {
        private AItemDataInventoryContainer currentItemContainer;
        private NotificationComponent currentNotificationComponent;

        private ItemSaveData itemSaveData;
        private final Table emptyView;

        private final Container<Table> slotContainer;

        static {
            // Registers the no-argument constructor as the pool's factory for SlotContainer when
            // the class is first initialized.
            Pooling.WIDGET_POOL.addPool(SlotContainer::new, SlotContainer.class, 200);
        }

        public AItemDataInventoryContainer getCurrentItemContainer() {
            return currentItemContainer;
        }

        public SlotContainer() {
            // empty constructor for pooling
            setPressedScale(1f);

            // setup empty slot
            emptyView = new Table();
            emptyView.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#a19891")));
            // Swapping the actor in this fill container switches between the empty view and the
            // item view without rebuilding the slot's own layout.
            slotContainer = new Container<>();
            slotContainer.fill();

            add(slotContainer).grow();
        }

        @Override
        public void setData(ItemSaveData itemSaveData) {
            // Clears the slot first, so a reused slot frees its previous view and badge; a null
            // item leaves the slot showing the empty view.
            setEmpty();
            if(itemSaveData==null) return;
            this.itemSaveData = itemSaveData;
            // Same token-before-blueprint order as addItem, but here both checks read the save
            // data.
            if(itemSaveData.isToken()) {
                // token stuff
                currentItemContainer = Pooling.WIDGET_POOL.obtain(TokenInventoryContainer.class);
            } else if (itemSaveData.isBlueprint()) {
                currentItemContainer = Pooling.WIDGET_POOL.obtain(BlueprintInventoryContainer.class);
            } else {
                currentItemContainer = Pooling.WIDGET_POOL.obtain(TradeGearInventoryContainer.class);
            }

            currentItemContainer.setData(itemSaveData);

            slotContainer.setActor(currentItemContainer);
        }

        @Override
        public void showNotification() {
            // The badge is obtained once and reused until it is removed. It is attached to the
            // current item view, so it needs a prior setData with a non-null item.
            if(currentNotificationComponent == null) {
                currentNotificationComponent = Pooling.WIDGET_POOL.obtain(NotificationComponent.class);
                currentNotificationComponent.alignNotificationTopRight(70, 70);
            }

            currentItemContainer.addActor(currentNotificationComponent);
        }

        @Override
        public void hideNotification() {
            removeNotificationComponent();
        }

        public ItemSaveData getItemSaveData() {
            return itemSaveData;
        }

        /**
         * Resets everything a pooled slot could carry over (item, badge, inner view and click
         * handler), so a slot taken from the pool starts blank.
         */
        @Override
        public void setEmpty() {
            itemSaveData = null;
            removeAdditionalComponents();

            slotContainer.setActor(emptyView);

            if(currentItemContainer != null) {
                Pooling.WIDGET_POOL.free(currentItemContainer);
                currentItemContainer = null;
            }

            setOnClick(null);
        }

        private void removeAdditionalComponents() {
            // purpose is to remove notification
            removeNotificationComponent();
        }

        private void removeNotificationComponent() {
            if(currentNotificationComponent == null) return;
            Pooling.WIDGET_POOL.free(currentNotificationComponent);
            currentNotificationComponent.remove();
            currentNotificationComponent = null;
        }
    }
}
