/*
 * Builds a generic inventory page that shows one container per entry of an item map, a loadout
 * segment above it and a bottom panel with equip, enhance/convert and get-more buttons. Subclasses
 * supply the behaviors and two suppliers, and the constructor wires them into widgets during
 * initialize(). Each time the page finishes showing, updateData() refreshes every container from
 * the inventory behavior, re-sorts the grid, refreshes the segment and swaps the enhance/convert
 * button. Equipping with a full set goes through a highlight-driven swap mode that the segment,
 * the highlight system and the item's click handler share until any exit path restores them. Item
 * "boink" animations are queued and played together once per posted runnable, staggered in grid
 * order.
 */
package com.dralevia.zombieoutpost.ui.pages.missions;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.engine.utils.Supplier;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.inventory.ConvertBehavior;
import com.dralevia.zombieoutpost.logic.inventory.EnhanceBehavior;
import com.dralevia.zombieoutpost.logic.inventory.EquipBehavior;
import com.dralevia.zombieoutpost.logic.inventory.GetMoreBehavior;
import com.dralevia.zombieoutpost.logic.inventory.InventoryBehavior;
import com.dralevia.zombieoutpost.logic.missions.managers.sorter.UniversalSorters;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.HighlightSystem;
import com.dralevia.zombieoutpost.ui.IAnimatable;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.ToastSystem;
import com.dralevia.zombieoutpost.ui.buttons.JuicyTextButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.main.APage;
import com.dralevia.zombieoutpost.ui.main.panels.bottom.ExtendedHierarchicBottomPanel;
import com.dralevia.zombieoutpost.ui.widgets.ZombieHeadMovingBackground;
import com.dralevia.zombieoutpost.ui.widgets.universal.inventory.UniversalInventory;
import com.dralevia.zombieoutpost.ui.widgets.universal.inventory.UniversalSortButton;
import com.dralevia.zombieoutpost.ui.widgets.universal.inventory.current.loadout.segment.UniversalCurrentLoadoutSegment;
import com.dralevia.zombieoutpost.ui.widgets.universal.inventory.item.container.AInventoryItemContainer;
import lombok.Getter;

import java.util.Iterator;

public abstract class AInventoryPage<Item, ItemData, ItemContainer extends AInventoryItemContainer<Item, ItemData, ?>> extends APage implements IAnimatable {

    protected static final int DEFAULT_ITEM_CONTAINER_WIDTH = 265;
    protected static final int DEFAULT_ITEM_CONTAINER_HEIGHT = 272;

    private final InventoryBehavior<Item, ItemData> inventoryBehavior;
    private final EquipBehavior<Item> equipBehavior;
    private final EnhanceBehavior enhanceBehavior;
    private final ConvertBehavior convertBehavior;
    private final GetMoreBehavior getMoreBehavior;
    private final Supplier<ItemContainer> itemContainerSupplier;
    /**
     * Containers waiting for a boink animation; membership is by identity, so a container is
     * queued at most once per dispatch.
     */
    private final Array<ItemContainer> enhancedBoinkQueue = new Array<>();
    /**
     * True from the moment a dispatch is posted until it starts running, so a burst of queue calls
     * posts only one runnable.
     */
    private boolean enhancedBoinkDispatchScheduled;
    private final Supplier<UniversalCurrentLoadoutSegment<String, Item, ? extends Table>> loadoutSegmentSupplier;
    protected InventoryHierarchicBottomPanel bottomPanel;
    @Getter
    private UniversalInventory<ItemContainer> inventory;
    private UniversalCurrentLoadoutSegment<String, Item, ? extends Table> setSegment;
    private UniversalSortButton sortButton;

    public AInventoryPage(
            InventoryBehavior<Item, ItemData> inventoryBehavior,
            EquipBehavior<Item> equipBehavior,
            EnhanceBehavior enhanceBehavior,
            ConvertBehavior convertBehavior,
            GetMoreBehavior getMoreBehavior,
            Supplier<ItemContainer> itemContainerSupplier,
            Supplier<UniversalCurrentLoadoutSegment<String, Item, ? extends Table>> loadoutSegmentSupplier) {
        super(false);

        this.inventoryBehavior = inventoryBehavior;
        this.equipBehavior = equipBehavior;
        this.enhanceBehavior = enhanceBehavior;
        this.convertBehavior = convertBehavior;
        this.getMoreBehavior = getMoreBehavior;
        this.itemContainerSupplier = itemContainerSupplier;
        this.loadoutSegmentSupplier = loadoutSegmentSupplier;

        // Runs before the listener below is registered, so the inventory, segment, sort button and
        // bottom panel exist before updateData() can be called.
        initialize();

        ZombieHeadMovingBackground background = new ZombieHeadMovingBackground();
        addActor(background);
        // Pushed to the back so the moving background sits behind the content added during
        // initialize().
        background.toBack();

        // Runs on every completed show, so owned and locked states, sort order and the
        // enhance/convert button always reflect current inventory data.
        addOnShowComplete(() -> {
            updateData();
            animate(.1f);
        });
    }

    @Override
    public InventoryHierarchicBottomPanel getBottomPanel() {
        return bottomPanel;
    }

    @Override
    protected void initialize() {
        // A half-transparent black gradient, 300 tall, pinned to the bottom of the inventory to
        // darken the lower edge of the scrolling grid.
        Image toDarkenInventory = new Image(Resources.getDrawable("ui-bg-gradient-bottom", Color.valueOf("0000007F")));
        Table bg = new Table();
        bg.setFillParent(true);
        bg.add(toDarkenInventory).growX().height(300).expand().bottom();

        inventory = new UniversalInventory<>(5);
        inventory.setBackground(Squircle.SQUIRCLE_50_TOP.getDrawable(Color.valueOf("#1212124D")));
        inventory.pad(30f, 13f, 0f, 13f);
        // The 200 bottom padding lets the last rows scroll clear of the bottom panel buttons.
        inventory.getContainer().padTop(10f).padBottom(200f).defaults().space(16f);

        inventory.addActor(bg);

        populateInventory();

        // Must be assigned before constructContent runs, because that method adds setSegment and
        // inventory to the content table.
        setSegment = loadoutSegmentSupplier.get();

        sortButton = new UniversalSortButton(inventory);
        sortButton.addSorter(UniversalSorters.RARITY_DESCENDING_SORTER);
        sortButton.addSorter(UniversalSorters.RARITY_ASCENDING_SORTER);

        super.initialize();
    }

    /**
     * Creates one container for every entry of the behavior's item map, owned or not; updateData()
     * later decides whether each one shows data or a locked state.
     */
    private void populateInventory() {
        Iterator<ObjectMap.Entry<String, ItemData>> iterator = inventoryBehavior.getItemMap().iterator();
        while (iterator.hasNext()) {
            ObjectMap.Entry<String, ItemData> next = iterator.next();
            ItemContainer itemContainer = itemContainerSupplier.get();
            itemContainer.setGameData(next.value);
            inventory.addItem(itemContainer);
        }
    }

    @Override
    protected void constructContent(Table contentTable) {
        contentTable.add(setSegment).growX().padLeft(10f).padRight(10f).padTop(120f);
        contentTable.row();
        contentTable.add(inventory).grow().padLeft(17f).padRight(17f).spaceTop(60f);
    }

    /**
     * Each container is stripped of extra components first so nothing left over from an earlier
     * refresh survives; owned keys get fresh data and all others are locked. Sorting happens after
     * the data is set, so the current sorter compares up-to-date values, and the bottom panel must
     * already exist since its button is refreshed last.
     */
    public void updateData() {
        Iterator<ObjectMap.Entry<String, ItemContainer>> iterator = inventory.getItems().iterator();
        while (iterator.hasNext()) {
            ObjectMap.Entry<String, ItemContainer> next = iterator.next();
            String key = next.key;
            AInventoryItemContainer<Item, ItemData, ?> value = next.value;
            value.removeAdditionalComponents();
            if (inventoryBehavior.hasItem(key)) {
                value.setData(inventoryBehavior.getItem(key));
            } else {
                value.setLocked();
            }
        }
        inventory.sort(sortButton.getCurrentSorter());
        setSegment.updateData();

        bottomPanel.updateEnhanceAllButton();
    }

    /**
     * With a free slot the item is equipped at once. Otherwise the item and every set slot are
     * highlighted and the segment enters swap mode: picking a slot unequips that slot's item and
     * equips this one, while clicking the item again or the dark layer cancels.
     */
    public void startEquipProcess(Item itemD) {
        if (equipBehavior.hasEmptySlotInCurrentSet()) {
            equipBehavior.equip(itemD);
        } else {

            // The item's name must match a key of the inventory's item map, since the container is
            // looked up by it.
            AInventoryItemContainer<Item, ItemData, ?> itemContainer = getContainer(inventoryBehavior.getItemName(itemD));

            // Kept so the container's normal click can be put back once swap mode ends.
            final Runnable onClickRunnable = itemContainer.getOnClick();

            final HighlightSystem instance = GameUI.getUIHighlightSystem();

            final Runnable disableSetSlotSwap = setSegment::disableSwappableState;
            final Runnable revertItemContainerClick = () -> itemContainer.setOnClick(onClickRunnable);

            // Shared exit step for every path out of swap mode: turns off the segment's swap state
            // and restores the container's original click.
            final Runnable allExit = () -> {
                disableSetSlotSwap.run();
                revertItemContainerClick.run();
            };

            // Covers the highlight being turned off by some other route, so swap mode and the
            // click override are undone there too.
            instance.setAfterDisableRunnable(allExit);

            instance.setOnBlackLayerClicked(() -> {
                allExit.run();
                instance.disableHighlight();
            });

            // While highlighted, clicking the same item acts as cancel instead of its usual
            // action.
            itemContainer.setOnClick(() -> {
                allExit.run();
                instance.disableHighlight();
            });

            instance.highlight(itemContainer);

            Array<? extends Table> slots = setSegment.getSlots();
            for (Table slot : slots) {
                instance.highlight(slot);
            }

            setSegment.setSwappableState((itemDToSwap) -> {
                allExit.run();
                instance.disableHighlight();
                // The slot's current item is unequipped before the new one is equipped, so the new
                // item has a free slot to go into.
                equipBehavior.unequip(itemDToSwap);
                equipBehavior.equip(itemD);
            });

        }
    }

    private AInventoryItemContainer<Item, ItemData, ?> getContainer(String name) {
        return inventory.getItems().get(name);
    }

    @Override
    protected void initTopPanel() {
        super.initTopPanel();
        // Replaces whatever the superclass set with the shared player info top panel from the base
        // layout.
        topPanel = GameUI.get().getBaseUILayout().getPlayerInfoTopPanel();
    }

    @Override
    protected void initBottomPanel() {
        bottomPanel = new InventoryHierarchicBottomPanel(equipBehavior, enhanceBehavior, convertBehavior, getMoreBehavior);
        // This class declares its own bottomPanel field, which hides APage's, so both fields are
        // set: the typed one for this page and the inherited one for the superclass.
        super.bottomPanel = bottomPanel;
    }

    @Override
    public void setOnBack(Runnable onBack) {
        super.setOnBack(onBack);
        // The bottom panel must already be built, because the same callback is forwarded to it.
        bottomPanel.setOnBack(onBack);
    }

    @Override
    protected void initCurrencyArray() {
        // HC is the only currency shown in this page's top panel.
        topPanelCurrencyArray.add(Currency.HC);
    }

    /**
     * Bottom bar whose first row holds quick equip and one shared slot for either convert-all or
     * enhance-all, with get-more spanning both columns below.
     */
    public class InventoryHierarchicBottomPanel extends ExtendedHierarchicBottomPanel {
        @Getter
        private final JuicyTextButton quickEquipButton;
        @Getter
        private final JuicyTextButton enhanceAllButton;
        @Getter
        private final JuicyTextButton convertAllButton;
        @Getter
        private final JuicyTextButton getMoreButton;
        private final Container<JuicyTextButton> enhanceConvertButtonContainer;

        public InventoryHierarchicBottomPanel(EquipBehavior<Item> equipBehavior, EnhanceBehavior enhanceBehavior, ConvertBehavior convertBehavior, GetMoreBehavior getMoreBehavior) {
            this.quickEquipButton = createQuickEquipButton(equipBehavior);
            this.enhanceAllButton = createEnhanceAllButton(enhanceBehavior);
            this.convertAllButton = createConvertAllButton(convertBehavior);
            this.getMoreButton = createGetMoreButton(getMoreBehavior);

            enhanceConvertButtonContainer = new Container<>();
            enhanceConvertButtonContainer.fill();

            Table table = new Table();
            table.setFillParent(true);
            table.padBottom(108).bottom();

            table.defaults().size(500, 200f);
            table.add(quickEquipButton);
            table.add(enhanceConvertButtonContainer).spaceLeft(136f);

            table.row();
            table.add(getMoreButton).colspan(2).spaceTop(23f);

            addActor(table);

            // Falls back to closing the page through PageManager when the page has no back handler
            // yet.
            this.setOnBack(AInventoryPage.this.onBack == null ? PageManager::close : AInventoryPage.this.onBack);
        }

        private JuicyTextButton createQuickEquipButton(EquipBehavior<Item> equipBehavior) {
            JuicyTextButton quickEquipButton = new JuicyTextButton(OffsetButton.Style.YELLOW_JUICY_50_20, GameFont.STROKED_32, I18NKeys.QUICK_EQUIP.getKey());
            quickEquipButton.setOnClick(() -> {
                // A locked loadout only shows a toast and leaves the equipment unchanged.
                if (equipBehavior.isCurrentLoadoutLocked()) {
                    ToastSystem.getInstance().showToast(quickEquipButton, I18NKeys.LOADOUT_IS_LOCKED.getKey(), GameFont.BOLD_28);
                    return;
                }
                equipBehavior.quickEquip();
                // The click can land before the segment is assigned, so the animation is skipped
                // when it is still null.
                if (setSegment != null) {
                    setSegment.animate(0.05f);
                }
            });
            return quickEquipButton;
        }

        private JuicyTextButton createEnhanceAllButton(EnhanceBehavior enhanceBehavior) {
            JuicyTextButton enhanceAllButton = new JuicyTextButton(OffsetButton.Style.GREEN_JUICY_50_20, GameFont.STROKED_32, I18NKeys.ENHANCE_ALL.getKey());
            enhanceAllButton.setOnClick(enhanceBehavior::enhanceAll);
            return enhanceAllButton;
        }

        private JuicyTextButton createConvertAllButton(ConvertBehavior convertBehavior) {
            JuicyTextButton convertAllButton = new JuicyTextButton(OffsetButton.Style.YELLOW_JUICY_50_20, GameFont.STROKED_32, I18NKeys.CONVERT_ALL.getKey());
            convertAllButton.setOnClick(convertBehavior::convertAll);
            return convertAllButton;
        }

        private JuicyTextButton createGetMoreButton(GetMoreBehavior getMoreBehavior) {
            JuicyTextButton getMoreButton = new JuicyTextButton(OffsetButton.Style.BLUE_JUICY_50_20, GameFont.STROKED_32, I18NKeys.GET_MORE.getKey());
            getMoreButton.setOnClick(getMoreBehavior::onGetMoreClicked);
            return getMoreButton;
        }

        /**
         * Convert takes priority: when anything can be converted, the slot shows convert-all and
         * enhance-all is not shown at all. Otherwise enhance-all is shown and only looks enabled
         * if at least one item can be enhanced. Clearing the slot first makes sure the old button
         * is removed before the new choice is placed.
         */
        public void updateEnhanceAllButton() {
            enhanceConvertButtonContainer.setActor(null);
            if (convertBehavior.canConvertAny()) {
                enhanceConvertButtonContainer.setActor(convertAllButton);
                return;
            }
            enhanceAllButton.setVisuallyEnabled(enhanceBehavior.canEnhanceAny());
            enhanceConvertButtonContainer.setActor(enhanceAllButton);
        }
    }

    /**
     * Only the loadout segment animates; the grid itself is left as is.
     */
    @Override
    public void animate(float duration) {
        setSegment.animate(duration);
    }

    /**
     * Null and already-queued containers are ignored; the first new entry after a dispatch posts a
     * single dispatch to run later on the render thread.
     */
    protected void queueInventoryBoink(ItemContainer itemContainer) {
        if (itemContainer == null) {
            return;
        }
        if (this.enhancedBoinkQueue.contains(itemContainer, true)) {
            return;
        }
        this.enhancedBoinkQueue.add(itemContainer);
        if (this.enhancedBoinkDispatchScheduled) {
            return;
        }
        this.enhancedBoinkDispatchScheduled = true;
        Gdx.app.postRunnable(this::dispatchPendingInventoryBoinks);
    }

    private void dispatchPendingInventoryBoinks() {
        // Cleared first so a queue call made after this point schedules a new dispatch.
        this.enhancedBoinkDispatchScheduled = false;
        if (this.enhancedBoinkQueue.size == 0) {
            return;
        }
        float delayIncrement = 0.1F;
        float currentDelay = 0.0F;

        // Walks the grid in display order, not queue order, so the staggered boinks ripple across
        // the grid as laid out. With three queued items they start at delays 0, 0.1 and 0.2
        // seconds, each lasting 0.3 seconds.
        Iterator<? extends com.badlogic.gdx.scenes.scene2d.Actor> it = inventory.getContainer().getWidgets().iterator();
        while (it.hasNext()) {
            // The cast relies on every widget in the inventory's container being an item
            // container.
            ItemContainer itemWidget = (ItemContainer) it.next();
            if (!this.enhancedBoinkQueue.contains(itemWidget, true)) continue;
            MiscUtils.boinkActor(itemWidget, 0.3F, currentDelay, false);
            currentDelay += delayIncrement;
        }
        this.enhancedBoinkQueue.clear();
    }
}
