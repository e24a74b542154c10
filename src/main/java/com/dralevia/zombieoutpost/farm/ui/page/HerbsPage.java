/*
 * Specialises the generic inventory page for herbs by handing AInventoryPage five herb behaviors,
 * a factory for item cells and the loadout segment constructor. Each behavior is a thin bridge to
 * FarmManager and its loadout, enhancement and max-level convertor managers. The page, its loadout
 * segment and its loadout dialog each register with the event module and react to herb events.
 * Events about one herb refresh the cell found by that herb's name, while additions and loadout
 * changes rebuild all data. HerbSlotContainer swaps empty, filled and locked views in one
 * Container, and its click either opens HerbInfoDialog or performs a swap, depending on the state
 * last set.
 */
package com.dralevia.zombieoutpost.farm.ui.page;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.missions.save.ItemLoadoutSaveData;
import com.dralevia.zombieoutpost.events.trade.herbs.HerbAddedEvent;
import com.dralevia.zombieoutpost.events.trade.herbs.HerbConvertedEvent;
import com.dralevia.zombieoutpost.events.trade.herbs.HerbEnhancedEvent;
import com.dralevia.zombieoutpost.events.trade.herbs.HerbEquippedEvent;
import com.dralevia.zombieoutpost.events.trade.herbs.HerbUnequippedEvent;
import com.dralevia.zombieoutpost.events.trade.herbs.HerbsLoadoutChangedEvent;
import com.dralevia.zombieoutpost.events.trade.herbs.HerbsLoadoutTitleChangedEvent;
import com.dralevia.zombieoutpost.farm.data.Herb;
import com.dralevia.zombieoutpost.farm.data.HerbItemData;
import com.dralevia.zombieoutpost.farm.logic.FarmManager;
import com.dralevia.zombieoutpost.farm.ui.dialog.HerbInfoDialog;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.inventory.ConvertBehavior;
import com.dralevia.zombieoutpost.logic.inventory.EnhanceBehavior;
import com.dralevia.zombieoutpost.logic.inventory.EquipBehavior;
import com.dralevia.zombieoutpost.logic.inventory.GetMoreBehavior;
import com.dralevia.zombieoutpost.logic.inventory.InventoryBehavior;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.missions.managers.loadout.UniversalLoadoutWidgetController;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.IAnimatable;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.dialogs.loadout.UniversalLoadoutChangeDialog;
import com.dralevia.zombieoutpost.ui.pages.missions.AInventoryPage;
import com.dralevia.zombieoutpost.ui.pages.missions.RarityStyle;
import com.dralevia.zombieoutpost.ui.widgets.containers.HerbContainer;
import com.dralevia.zombieoutpost.ui.widgets.containers.components.InvSwapHighlightComponent;
import com.dralevia.zombieoutpost.ui.widgets.containers.components.LevelBadgeComponent;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.IDataContainer;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.IInvSwappable;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.ScaleProvider;
import com.dralevia.zombieoutpost.ui.widgets.loadout.HerbLoadoutWidgetController;
import com.dralevia.zombieoutpost.ui.widgets.universal.inventory.SlotLockedComponent;
import com.dralevia.zombieoutpost.ui.widgets.universal.inventory.current.loadout.segment.UniversalCurrentLoadoutSegment;
import com.dralevia.zombieoutpost.ui.widgets.universal.inventory.item.container.AInventoryItemContainer;

/**
 * Herb inventory page, bound to herbs the way the books page is bound to books: the generic
 * inventory page with herb behaviors, herb containers and the current herb loadout on top.
 */
public class HerbsPage extends AInventoryPage<Herb, HerbItemData, HerbsPage.HerbsInventoryItemContainer>
        implements EventListener {

    public HerbsPage() {
        // The superclass builds the inventory and the top segment from these; the supplier creates
        // each item cell at the default cell size, and the segment comes from
        // HerbCurrentLoadoutSegment's no-argument constructor.
        super(new HerbsInventoryBehavior(), new HerbsEquipBehavior(), new HerbsEnhanceBehavior(), new HerbsConvertBehavior(),
                new HerbsGetMoreBehavior(), () -> new HerbsInventoryItemContainer(DEFAULT_ITEM_CONTAINER_WIDTH, DEFAULT_ITEM_CONTAINER_HEIGHT),
                HerbCurrentLoadoutSegment::new);

        API.get(EventModule.class).registerEventListener(this);
    }

    @EventHandler
    public void onItemEnhanced(HerbEnhancedEvent event) {
        // The refreshed cell is returned so it can be queued for a bounce, and the enhance-all
        // button is updated because one enhancement can change whether anything else can still be
        // enhanced.
        queueInventoryBoink(handleSingleItemUpgrade(event.getItem()));
        bottomPanel.updateEnhanceAllButton();
    }

    @EventHandler
    public void onItemAdded(HerbAddedEvent event) {
        // A newly added herb may have no cell under its name yet, so the whole data set is rebuilt
        // instead of going through handleSingleItemUpgrade.
        updateData();
    }

    @EventHandler
    public void onItemEquipped(HerbEquippedEvent event) {
        // Equip, unequip and convert change only one herb, so just that cell is redrawn; the
        // loadout segment refreshes itself from its own handlers.
        handleSingleItemUpgrade(event.getItem());
    }

    @EventHandler
    public void onItemUnequipped(HerbUnequippedEvent event) {
        handleSingleItemUpgrade(event.getItem());
    }

    @EventHandler
    public void onLoadoutChangedEvent(HerbsLoadoutChangedEvent event) {
        updateData();
    }

    @EventHandler
    public void onItemConvertedEvent(HerbConvertedEvent event) {
        handleSingleItemUpgrade(event.getItem());
    }

    private HerbsInventoryItemContainer handleSingleItemUpgrade(Herb item) {
        // Precondition: the herb must already have a cell keyed by its name, because the lookup
        // result is used without a null check.
        HerbsInventoryItemContainer container = getInventory().getItems().get(item.getName());
        container.setData(item);
        return container;
    }

    @Override
    protected void initCurrencyArray() {
        topPanelCurrencyArray.add(Currency.HC);
        // Hard currency and the custom seed currency are the balances this page lists in its top
        // panel.
        topPanelCurrencyArray.add(CustomCurrency.SEED);
    }

    public static class HerbsInventoryBehavior implements InventoryBehavior<Herb, HerbItemData> {
        @Override
        public boolean hasItem(String itemName) {
            return FarmManager.hasItem(itemName);
        }

        @Override
        public Herb getItem(String itemName) {
            return FarmManager.getItem(itemName);
        }

        @Override
        public HerbItemData getItemData(String item) {
            return FarmManager.getItemData(item);
        }

        @Override
        public String getItemName(Herb item) {
            return item.getName();
        }

        @Override
        public ObjectMap<String, HerbItemData> getItemMap() {
            // The config's map holds every herb definition keyed by name, owned or not.
            return FarmManager.getConfig().getItemMap();
        }
    }

    public static class HerbsEquipBehavior implements EquipBehavior<Herb> {
        @Override
        public void equip(Herb item) {
            FarmManager.get().getLoadoutManager().equip(item);
        }

        @Override
        public void unequip(String itemName) {
            // The interface passes only a name, so the owned herb is fetched from FarmManager
            // before unequipping.
            FarmManager.get().getLoadoutManager().unequip(FarmManager.getItem(itemName));
        }

        @Override
        public void quickEquip() {
            FarmManager.get().getLoadoutManager().quickEquip();
        }

        @Override
        public boolean hasEmptySlotInCurrentSet() {
            // -1 is the no-empty-slot result, so any other index means the current loadout has a
            // free slot.
            return FarmManager.get().getLoadoutManager().getEmptySlotIndexInCurrentLoadout() != -1;
        }

        @Override
        public boolean isCurrentLoadoutLocked() {
            // Reads the same lock flag on the current loadout that the segment's lock button
            // flips.
            return FarmManager.getSaveData().getCurrentLoadout().isLocked();
        }
    }

    public static class HerbsEnhanceBehavior implements EnhanceBehavior {
        @Override
        public void enhanceAll() {
            FarmManager.get().getEnhancementManager().enhanceAll();
        }

        @Override
        public boolean canEnhanceAny() {
            return FarmManager.get().getEnhancementManager().canEnhanceAny();
        }
    }

    public static class HerbsConvertBehavior implements ConvertBehavior {
        @Override
        public void convertAll() {
            FarmManager.get().getMaxLvlConvertor().convertAll();
        }

        @Override
        public boolean canConvertAny() {
            return FarmManager.get().getMaxLvlConvertor().canConvertAny();
        }
    }

    /**
     * Herbs come from the farm, so getting more means going there.
     */
    public static class HerbsGetMoreBehavior implements GetMoreBehavior {
        @Override
        public void onGetMoreClicked() {
            // All pages close first; if the player is already on the farm, that is the whole
            // action.
            PageManager.closeAll();
            if (Navigation.currentState() != Navigation.NavigationState.FARM) {
                // The completion callback is empty, so nothing extra runs once the trip finishes.
                FarmManager.travelToFarm(true, () -> {
                });
            }
        }
    }

    /**
     * Inventory cell for herbs: Herb is the item data and HerbItemData the game data.
     */
    public static class HerbsInventoryItemContainer extends AInventoryItemContainer<Herb, HerbItemData, HerbContainer> {

        public HerbsInventoryItemContainer(int width, int height) {
            super(width, height);
        }

        @Override
        protected HerbContainer constructContainer() {
            return new HerbContainer();
        }

        @Override
        protected void showInfoDialogForData(final Herb herb) {
            // The dialog is filled before it is shown, so it opens with this herb's data.
            DialogManager.get(HerbInfoDialog.class).setData(herb);
            DialogManager.show(HerbInfoDialog.class);
        }

        @Override
        protected void showInfoDialogForGameData(final HerbItemData data) {
            DialogManager.get(HerbInfoDialog.class).setGameData(data);
            DialogManager.show(HerbInfoDialog.class);
        }

        @Override
        protected Herb getData() {
            // The shown Herb is read back from the inner HerbContainer; this cell keeps no
            // separate copy.
            return this.container.getData();
        }

        @Override
        protected ScaleProvider getScaleProvider() {
            return this.container.getScaleProvider();
        }

        @Override
        public void setGameData(HerbItemData gameData) {
            // Both the base cell and the inner container receive the definition, because the
            // rarity and id getters below read it from the container.
            super.setGameData(gameData);
            this.container.setGameData(gameData);
        }

        @Override
        protected boolean isMaxed() {
            // Maxed state, enhancement cost and convert amount all come from the farm managers for
            // the herb currently in the container.
            return FarmManager.get().getEnhancementManager().isItemMaxed(getData());
        }

        @Override
        protected int getCurrentCount() {
            return getData().getQuantity();
        }

        @Override
        protected int getEnhancementCost() {
            return FarmManager.get().getEnhancementManager().getEnhanceCost(getData());
        }

        @Override
        protected int getConvertCost() {
            // The convert amount comes from the convertor and is the same for every herb, not
            // looked up per herb.
            return FarmManager.get().getMaxLvlConvertor().getConvertAmount();
        }

        @Override
        protected boolean isEquipped() {
            return FarmManager.isEquipped(getData());
        }

        @Override
        protected RarityStyle getRarityStyle() {
            // These getters read the definition from the container, so setGameData must have run
            // before they are used.
            return this.container.getGameData().getRarity().getStyle();
        }

        @Override
        public int getLevel() {
            return getData().getLevel();
        }

        @Override
        public int getRarityOrdinal() {
            return this.container.getGameData().getRarity().ordinal();
        }

        @Override
        public String getId() {
            // The id is the definition's name, the same name that keys herbs throughout this page.
            return this.container.getGameData().getName();
        }
    }

    /**
     * The current herb loadout with the overall owned bonus, like the books bookshelf.
     */
    public static class HerbCurrentLoadoutSegment extends UniversalCurrentLoadoutSegment<String, Herb, HerbSlotContainer>
            implements EventListener {

        private ILabel overallOwnedBonusLabel;

        public HerbCurrentLoadoutSegment() {
            super();
            // The title layer is raised last, so it ends above the shadow and border raised just
            // before it.
            bringShadowToFront();
            bringBorderFront();
            titleLayer.toFront();

            titleLabel.setText(I18NKeys.HERBS.getKey());

            setOnLoadoutChange(() -> {
                DialogManager.show(HerbLoadoutChangeDialog.class);
                // The dialog is shown, then filled with all saved herb loadouts in the same click.
                DialogManager.get(HerbLoadoutChangeDialog.class).setData(FarmManager.getSaveData().getLoadouts());
            });

            setOnLockButtonClick(() -> {
                ItemLoadoutSaveData<String> loadout = FarmManager.getSaveData().getCurrentLoadout();
                // Flips the stored flag, saves immediately so the change persists, then redraws
                // the button from the new value.
                boolean locked = !loadout.isLocked();
                loadout.setLocked(locked);
                API.get(SaveData.class).save();
                updateLockButton(locked);
            });

            API.get(EventModule.class).registerEventListener(this);
        }

        @Override
        public void updateData() {
            // overallOwnedBonusLabel is created in initInfoContent, so that must have run before
            // any updateData; all loadouts are then rebound to the slots.
            overallOwnedBonusLabel.format(MiscUtils.formatPercent(FarmManager.getOverallOwnedBonus(), true, true));
            super.setData(FarmManager.getSaveData().getLoadouts());
        }

        @EventHandler
        public void onUnequipped(HerbUnequippedEvent event) {
            // Every herb and loadout event below re-reads all loadouts from save data, so the
            // segment holds no slot state between updates.
            updateData();
        }

        @EventHandler
        public void onEquipped(HerbEquippedEvent event) {
            updateData();
        }

        @EventHandler
        public void onEnhanced(HerbEnhancedEvent event) {
            updateData();
        }

        @EventHandler
        public void onAdded(HerbAddedEvent event) {
            updateData();
        }

        @EventHandler
        public void onLoadoutChanged(HerbsLoadoutChangedEvent event) {
            updateData();
        }

        @EventHandler
        public void onLoadoutTitleChanged(HerbsLoadoutTitleChangedEvent event) {
            updateData();
        }

        @Override
        protected void initInfoContent(Table content) {
            // The base info content is built first; the description and bonus label are then added
            // side by side in one row of the same table.
            super.initInfoContent(content);
            ILabel descLabel = Labels.make(GameFont.STROKED_22, ColorLibrary.WHITE.getColor(), I18NKeys.OVERALL_OWNED_BOOST.getKey());
            overallOwnedBonusLabel = Labels.make(GameFont.STROKED_24, Color.valueOf("#8ceb2f"), I18NKeys.GLOBAL_PROFIT_PERCENT.getKey());
            content.pad(22f, 40f, 30f, 40f);
            content.add(descLabel);
            content.add(overallOwnedBonusLabel);
        }

        @Override
        protected Array<HerbSlotContainer> constructSlotContainers() {
            Array<HerbSlotContainer> slots = new Array<>();
            // At least one slot is always built: a max equip of 3 gives three slots, while 0 or a
            // negative value still gives one.
            for (int i = 0; i < Math.max(1, FarmManager.getConfig().getMaxEquip()); i++) {
                slots.add(new HerbSlotContainer());
            }
            return slots;
        }

        @Override
        protected Herb resolveSlotData(String itemId, int slotIndex) {
            // A null id marks an empty position in the saved loadout, which bindDataToSlot shows
            // as empty.
            if (itemId == null) return null;
            return FarmManager.getItem(itemId);
        }

        @Override
        protected void bindDataToSlot(HerbSlotContainer slot, String itemId, Herb data, int slotIndex) {
            // The lock check comes first, so a locked slot shows lock progress even if the loadout
            // holds a herb id for it.
            if (FarmManager.get().getLoadoutManager().isSlotLocked(slotIndex)) {
                // Progress compares the total carts claimed against the number of claims this slot
                // index needs.
                slot.setLocked(FarmManager.getSaveData().getCartClaimedAmount(), FarmManager.getClaimsRequiredToUnlockSlot(slotIndex));
            } else if (data == null) {
                slot.setEmpty();
            } else {
                slot.setData(data);
            }
        }
    }

    /**
     * One herb loadout slot: empty, holding a herb, or locked until enough herbs are claimed.
     */
    public static class HerbSlotContainer extends PressableTable implements IDataContainer<Herb>, IInvSwappable<String>, IAnimatable {

        private boolean isLocked;
        private Herb herb;
        private final HerbContainer itemContainer = new HerbContainer();
        private final LevelBadgeComponent levelBadgeComponent = new LevelBadgeComponent();
        private final SlotLockedComponent lockedView = new SlotLockedComponent();
        private final Table emptyView;
        private final InvSwapHighlightComponent swappableView;
        private final Container<Actor> container = new Container<>();

        public HerbSlotContainer() {
            // A pressed scale of 1 keeps the inner herb view at full size while the slot is
            // pressed.
            itemContainer.setPressedScale(1.0f);
            // The badge starts at level 0 with the common style until setData supplies the herb's
            // own values.
            levelBadgeComponent.setData(itemContainer.getScaleProvider(), 0, RarityStyle.COMMON);
            itemContainer.addActor(levelBadgeComponent);

            Image emptyIcon = new Image(Resources.getDrawable("ui-gear-plus-icon"), Scaling.fit);
            emptyView = new Table();
            emptyView.setBackground(Resources.getDrawable("ui-rarity-background-white-layer", Color.valueOf("#00000033")));
            emptyView.add(emptyIcon).padTop(-11);

            swappableView = new InvSwapHighlightComponent.Builder(itemContainer.getScaleProvider()).build();

            container.fill();
            add(container).grow();
            // setEmpty also installs the default click, through disableSwappableState, so a new
            // slot opens HerbInfoDialog once it holds a herb.
            setEmpty();
        }

        @Override
        public void setData(Herb data) {
            // Resetting to empty first drops any lock or swap highlight, so a null herb leaves the
            // empty view.
            setEmpty();
            if (data == null) return;
            herb = data;
            itemContainer.setData(data);
            container.setActor(itemContainer);
            // The badge is refreshed with this herb's level and rarity style each time data is
            // set.
            levelBadgeComponent.setData(itemContainer.getScaleProvider(), data.getLevel(), data.getRarity().getStyle());
        }

        @Override
        public void setEmpty() {
            isLocked = false;
            herb = null;
            disableSwappableState();
            itemContainer.setEmpty();
            container.setActor(emptyView);
        }

        public void setLocked(int claimed, int claimedRequired) {
            // Clearing herb makes clicks and animate ignore a locked slot.
            isLocked = true;
            herb = null;
            disableSwappableState();
            itemContainer.setEmpty();
            lockedView.setProgress(claimed, claimedRequired);
            container.setActor(lockedView);
        }

        @Override
        public void setSwappableState(IInvSwappable.OnSwapRunnable<String> runnable) {
            // The highlight is placed behind the slot's other children, and the click is replaced
            // by a swap using the held herb's name; an empty slot ignores the click.
            addActor(swappableView);
            swappableView.toBack();
            setOnClick(() -> {
                if (runnable == null || herb == null) return;
                runnable.swap(herb.getName());
            });
        }

        @Override
        public void disableSwappableState() {
            // Removes the highlight and restores the default click, replacing any swap action set
            // earlier.
            swappableView.remove();
            setOnClick(() -> {
                if (herb == null) return;
                DialogManager.get(HerbInfoDialog.class).setData(herb);
                DialogManager.show(HerbInfoDialog.class);
            });
        }

        @Override
        public boolean canBeSwappable() {
            // Only locked slots refuse swapping; empty slots report true, although their swap
            // click does nothing because no herb is held.
            return !isLocked;
        }

        @Override
        public void animate(float delay) {
            // Empty and locked slots are not bounced.
            if (herb == null) return;
            MiscUtils.boinkActor(this, 0.3f, delay, false);
        }
    }

    /**
     * Herb loadout dialog; its rows come from HerbLoadoutWidgetController.
     */
    public static class HerbLoadoutChangeDialog extends UniversalLoadoutChangeDialog implements EventListener {

        public HerbLoadoutChangeDialog() {
            API.get(EventModule.class).registerEventListener(this);
        }

        @Override
        protected UniversalLoadoutWidgetController createController() {
            return new HerbLoadoutWidgetController();
        }

        @EventHandler
        public void onLoadoutChanged(HerbsLoadoutChangedEvent event) {
            // A loadout switch refreshes the sets and closes the dialog, while a title change only
            // refreshes them so the dialog stays open.
            updateSets();
            hide();
        }

        @EventHandler
        public void onLoadoutTitleChanged(HerbsLoadoutTitleChangedEvent event) {
            updateSets();
        }
    }
}
