/*
 * Runs the picker in which the player chooses items of each rarity to spend on upgrading one
 * exotic gear item. SHOW resets the single ExoticGearUpgradeData, stores the item being upgraded
 * and fills the widgets through setData; that data object is the shared state every handler reads
 * and changes. Clicking an item in the scrollable list goes through onWidgetClicked, which may
 * open a locked, level-warning or amount dialog before initSelection animates a copy to its rarity
 * slot and addToSelection records it. The rarity slots at the top filter the list, undo their
 * rarity's picks and show progress. The level-up button works only once every rarity has its
 * needed amount, and then passes the data to the upgrade screen and TradeGearManager.
 */
package com.dralevia.zombieoutpost.ui.dialogs.gears;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Pools;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.ItemSaveData;
import com.dralevia.zombieoutpost.data.PeacefulGearItemData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.gears.actiondata.ExoticGearUpgradeData;
import com.dralevia.zombieoutpost.data.rarity.PeacefulRarity;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.PeacefulGearBalance;
import com.dralevia.zombieoutpost.logic.PeacefulGearBalance.GearUpgradeAmounts;
import com.dralevia.zombieoutpost.logic.gear.TradeGearManager;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.TextOffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;
import com.dralevia.zombieoutpost.ui.screens.ExoticGearUpgradeScreen;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;
import com.dralevia.zombieoutpost.ui.widgets.containers.TradeGearContainer;
import com.dralevia.zombieoutpost.ui.widgets.containers.gear.GearUpgradeInfoWidget;
import com.dralevia.zombieoutpost.ui.widgets.containers.gear.UpgradeSelectGearContainer;
import com.dralevia.zombieoutpost.ui.widgets.containers.gear.inventory.AItemDataInventoryContainer;
import com.dralevia.zombieoutpost.ui.widgets.containers.gear.inventory.TokenInventoryContainer;
import com.dralevia.zombieoutpost.ui.widgets.containers.gear.inventory.TradeGearInventoryContainer;
import com.dralevia.zombieoutpost.ui.widgets.gear.APeacefulGearScrollableList;

import java.util.Comparator;

@Deprecated
public class ExoticGearUpgradeDialog extends ADialog {

    /**
     * Orders auto-fill candidates with tokens ahead of gear, then by ascending level, so the
     * cheapest items are used first; for example a level 0 token, a level 0 gear and a level 2
     * gear sort in that order.
     */
    private static final Comparator<ItemSaveData> autoFillComparator = (one, two) -> {
        int cmp = Boolean.compare(two.isToken(), one.isToken());
        if (cmp != 0) return cmp;

        return Float.compare(one.getLevel(), two.getLevel());
    };

    /**
     * Null means the list shows items of every rarity; otherwise the matching rarity slot is drawn
     * in its in-use view.
     */
    private PeacefulRarity currentRarityFilter;
    private TradeGearContainer gearContainer;
    private UpgradeItemList itemList;
    private GearUpgradeInfoWidget upgradeInfoWidget;
    private WidgetsContainer<UpgradeSelectGearContainer> selectedWidgets;
    private TextOffsetButton levelUpButton;
    /**
     * Maps each rarity to the same slot container that sits in selectedWidgets;
     * loadSelectionWidgets rebuilds both together.
     */
    private final ObjectMap<PeacefulRarity, UpgradeSelectGearContainer> raritySelectMap = new ObjectMap<>();
    /**
     * One instance serves every opening of the dialog: SHOW resets it, and the level-up click
     * hands this same object to the screen and the manager.
     */
    private final ExoticGearUpgradeData currentUpgradeData = new ExoticGearUpgradeData();
    /**
     * Set only when the player ticks the always-ignore option in the level warning; SHOW does not
     * reset it.
     */
    private boolean levelWarningsIgnored = false;

    public ExoticGearUpgradeDialog() {
        initDialogBorder();
    }

    @Override
    protected void constructContent(Table contentTable) {
        Table upgradeSegment = constructUpgradeSegment();

        contentTable.pad(0, 15, 35, 15);

        // The stack being upgraded has one copy reserved as the upgrade target, so its slot shows
        // one less; a stack of 3 is shown as 2.
        itemList = new UpgradeItemList() {
            @Override
            protected SlotContainer addItem(ItemSaveData item) {
                SlotContainer container = super.addItem(item);
                //decrease count when this item is currently upgraded one
                if (currentUpgradeData.getUpgradingItem() == item) {
                    container.getCurrentItemContainer().setAmount(item.getCount() - 1);
                }
                return container;
            }
        };

        contentTable.add(upgradeSegment);
        contentTable.row();
        contentTable.add(itemList).spaceTop(80).growX().height(1100);
    }

    private Table constructUpgradeSegment() {
        Table segmentTable = new Table();
        segmentTable.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#bebab7")));

        Table gearSegment = constructGearSegment();
        Table slotSegment = constructSelectedItemsSegment();
        Table buttons = constructButtonsSegment();

        ILabel label = Labels.make(GameFont.BOLD_28, Color.valueOf("#48403d"), I18NKeys.FILL_SLOTS_INFO.getKey());
        label.setAlignment(Align.center);
        label.setWrap(true);


        segmentTable.pad(28, 30, 20, 30).top();

        segmentTable.add(gearSegment).grow();
        segmentTable.row();
        segmentTable.add(label).width(700).spaceTop(60);
        segmentTable.row();
        segmentTable.add(slotSegment).spaceTop(36).grow();
        segmentTable.row();
        segmentTable.add(buttons).spaceTop(80).growX();

        return segmentTable;
    }

    private Table constructGearSegment() {
        Table table = new Table();

        gearContainer = new TradeGearContainer();
        upgradeInfoWidget = new GearUpgradeInfoWidget();
        table.add(gearContainer).size(260);
        table.add(upgradeInfoWidget).grow().spaceLeft(22);

        return table;
    }

    private Table constructSelectedItemsSegment() {
        Table table = new Table();

        selectedWidgets = WidgetsContainer.makeHorizontal();
        selectedWidgets.defaults().size(200).space(34);

        table.add(selectedWidgets).grow();

        return table;
    }

    private Table constructButtonsSegment() {
        Table table = new Table();

        levelUpButton = new TextOffsetButton(OffsetButton.Style.GREEN_PASTEL_35_30, GameFont.BOLD_24, I18NKeys.LEVELUP.getKey());
        levelUpButton.setOffset(20);
        levelUpButton.setEnabledLabelColor(Color.valueOf("#5e8b4a"));
        levelUpButton.getLabelCell().pad(0);
        // The click does nothing until every rarity is filled; the dialog hides before the upgrade
        // screen opens and receives the same data object the manager then processes.
        levelUpButton.setOnClick(() -> {
            if (!readyToUpgrade()) return;
            hide();

            ExoticGearUpgradeScreen.show(currentUpgradeData);
            API.get(TradeGearManager.class).upgradeExoticItem(currentUpgradeData);
        });

        TextOffsetButton autofill = new TextOffsetButton(OffsetButton.Style.BLUE_PASTEL_35_30, GameFont.BOLD_24, I18NKeys.AUTOFILL.getKey());
        autofill.getLabelCell().pad(0);
        autofill.setOffset(20);
        autofill.getLabel().setColor(Color.valueOf("#2973ad"));
        autofill.setOnClick(this::autoFill);

        table.padLeft(10).padRight(10).defaults().expand().height(128);

        table.add(levelUpButton).left().minWidth(530);
        table.add(autofill).right().minWidth(284);

        return table;
    }

    /**
     * Fills, for each rarity index i in the needed amounts (mapped through
     * PeacefulRarity.fromNumber), any rarity still short of its need, then refreshes the list pins
     * once at the end. It does nothing when the selection is already complete.
     */
    private void autoFill() {
        if (readyToUpgrade()) return;

        GearUpgradeAmounts upgradeAmounts = getUpgradeAmounts();
        final IntArray amounts = upgradeAmounts.getAmounts();
        for (int i = 0; i < amounts.size; i++) {
            PeacefulRarity rarity = PeacefulRarity.fromNumber(i);
            int neededAmountForRarity = amounts.get(i);

            int currentSelectedAmount = currentUpgradeData.getSelectedAmountForRarity(rarity);
            if (currentSelectedAmount < neededAmountForRarity) {
                autoFillRarity(rarity);
            }
        }

        updateLayers();
    }

    private Array<ItemSaveData> getItemList() {
        return getItemList(null);
    }

    /**
     * A null rarity requests the unfiltered list, which loadAllItems uses; without an upgrading
     * item there is nothing to collect and null is returned.
     */
    private Array<ItemSaveData> getItemList(PeacefulRarity rarity) {
        if (currentUpgradeData.getUpgradingItem() == null) return null;

        return API.get(TradeGearManager.class).collectUpgradeableItemsForExotic(currentUpgradeData.getUpgradingItem(), rarity);
    }

    /**
     * Walks the sorted candidates, skipping locked items and any item already holding a selection,
     * and adds from each stack at most what the rarity still needs. With a need of 5, a first
     * stack of 3 adds 3, and a next stack of 4 adds min(5 - 3, 4) = 2, which reaches 5 and
     * returns.
     */
    private void autoFillRarity(PeacefulRarity rarity) {
        Array<ItemSaveData> list = getItemList(rarity);
        list.sort(autoFillComparator);

        int neededAmountForRarity = getUpgradeAmounts().getNeededAmountForRarity(rarity);

        for (int i = 0; i < list.size; i++) {
            ItemSaveData item = list.get(i);

            if (item.isLocked()) continue; //skip locked items

            boolean isUsed = currentUpgradeData.getItemSelectionAmount(item) > 0;
            if (isUsed) continue;

            int existing = currentUpgradeData.getSelectedAmountForRarity(rarity);
            // The stack being upgraded keeps one copy out of the selection.
            int available = item == currentUpgradeData.getUpgradingItem() ? item.getCount() - 1 : item.getCount();
            addToSelection(item, Math.min(neededAmountForRarity - existing, available));

            int amountAfterLastAdd = currentUpgradeData.getSelectedAmountForRarity(rarity);
            if (amountAfterLastAdd >= neededAmountForRarity) {
                return;
            }
        }
    }

    /**
     * Needs the upgrading item to be set already, as SHOW does. The button state comes from the
     * freshly reset selection, so it starts enabled only when no rarity needs any item.
     */
    private void setData() {
        ItemSaveData item = currentUpgradeData.getUpgradingItem();
        gearContainer.setData(item);
        upgradeInfoWidget.setFromItem(item);
        PeacefulGearItemData itemData = item.getPeacefulGearItemData();
        titleLabel.format(API.get(Localization.class).getTranslatedKey(itemData.getTitle()));
        levelUpButton.setVisuallyEnabled(readyToUpgrade());

        // The list is loaded before the rarity slots are rebuilt, so the filter reset inside
        // loadAllItems only touches the slots left over from the previous opening.
        loadAllItems();
        loadSelectionWidgets(item);
    }

    /**
     * Clears the rarity filter and shows every upgradeable item, sorted by rarity, name and level;
     * onLoadFinished then binds the clicks for the new slots.
     */
    private void loadAllItems() {
        changeRarityFilter(null);

        Array<ItemSaveData> list = getItemList();
        list.sort(TradeGearManager.RARITY_NAME_LEVEL_SORTER);
        itemList.load(list);

        onLoadFinished();
    }

    /**
     * Checks run in order: an item that already has a selection is ignored, a full rarity bounces
     * its slot, a locked item opens the locked dialog, and an item of level 1 or more opens the
     * level warning unless warnings are ignored. Only then is the item selected.
     */
    private void onWidgetClicked(ItemSaveData item) {
        if (currentUpgradeData.getItemSelectionAmount(item) > 0)
            return; // that one is already selected somewhere

        PeacefulRarity rarity = item.getRarity();
        int selectedAmountForRarity = currentUpgradeData.getSelectedAmountForRarity(rarity);

        GearUpgradeAmounts upgradeAmounts = getUpgradeAmounts();

        int neededAmountForRarity = upgradeAmounts.getNeededAmountForRarity(rarity);
        // With 3 needed and 3 already selected, the rarity slot is bounced and nothing is added.
        if (selectedAmountForRarity >= neededAmountForRarity) {
            // ignore if full
            MiscUtils.boinkActor(raritySelectMap.get(rarity), 0.2f, 0f, false);
            return;
        }

        ItemSaveData upgradingItem = currentUpgradeData.getUpgradingItem();
        boolean isHandled = item == upgradingItem;

        if (item.isLocked()) {
            int itemAmount = upgradingItem.getCount();

            // show special dialog for locked gears
            TradeGearLockedDialog.SHOW(item, isHandled ? itemAmount - 1 : itemAmount, () -> {
                updateLayers();
                onWidgetClicked(item);
            });
            return;
        }

        if (!levelWarningsIgnored) {
            if (item.getLevel() >= 1) {
                ExoticGearLevelWarningDialog.SHOW(alwaysIgnore -> {
                    if (alwaysIgnore) levelWarningsIgnored = true;

                    // Selection continues after the warning is confirmed, whether or not the
                    // always-ignore option was ticked.
                    initSelection(item);
                });
                return;
            }
        }

        initSelection(item);
    }

    /**
     * Stacks of more than one copy open the amount dialog only when more than one copy is still
     * needed; otherwise a single copy is animated in, and only if the item has no selection yet.
     */
    private void initSelection(ItemSaveData item) {
        final PeacefulRarity rarity = item.getRarity();
        final GearUpgradeAmounts upgradeAmounts = getUpgradeAmounts();

        int alreadySelected = currentUpgradeData.getSelectedAmountForRarity(rarity);
        int amountLeft = upgradeAmounts.getNeededAmountForRarity(rarity) - alreadySelected;

        if (item.getCount() > 1 && amountLeft > 1) {
            // open amount select dialog
            boolean isInUse = currentUpgradeData.getUpgradingItem() == item;
            int itemAmount = item.getCount();
            // The stack being upgraded can give at most its count minus one. With 4 needed and 1
            // selected, amountLeft is 3; for the upgrading stack of 5, maxSelectAmount is 4 and
            // minCap is min(3, 4) = 3.
            int maxSelectAmount = isInUse ? itemAmount - 1 : itemAmount;

            int minCap = Math.min(amountLeft, maxSelectAmount);
            GearStackSelectDialog.SHOW(item, minCap, minCap, maxSelectAmount,selectedAmount -> {
                // Choosing zero in the amount dialog leaves the selection unchanged.
                if (selectedAmount == 0) return;
                // start animation before adding
                startAddingAnimation(item, () -> addToSelection(item, selectedAmount));
            });
        } else {
            boolean isNeeded = currentUpgradeData.getItemSelectionAmount(item) <= 0;
            if (isNeeded) {
                startAddingAnimation(item, () -> addToSelection(item, 1));
            }
        }
    }

    /**
     * Frees the previous slot containers back to their pool and builds one per rarity from the
     * needed amounts for the item's truncated level. Running from the highest index down places
     * the highest rarity number first in the horizontal row; each container's undo and click
     * handlers capture its own rarity.
     */
    private void loadSelectionWidgets(ItemSaveData upgradingItem) {
        raritySelectMap.clear();
        selectedWidgets.freeChildren();

        GameData gameData = GameData.get();
        PeacefulGearBalance pcb = gameData.getPcb();
        int level = (int)upgradingItem.getLevel();
        GearUpgradeAmounts amounts = pcb.getExoticUpgradeAmounts(level);

        IntArray integers = amounts.getAmounts();

        // populate in reverse rarity order
        for (int i = integers.size - 1; i >= 0; i--) {
            UpgradeSelectGearContainer container = Pools.obtain(UpgradeSelectGearContainer.class);
            PeacefulRarity peacefulRarity = PeacefulRarity.fromNumber(i);
            container.setup(peacefulRarity, integers.get(i));

            container.setUndoRunnable(() -> {
                undoSelectionForRarity(peacefulRarity);
            });

            selectedWidgets.add(container);

            raritySelectMap.put(peacefulRarity, container);

            container.setOnClick(() -> {
                onRarityWidgetClick(peacefulRarity);
            });
        }
    }

    /**
     * Removes every pick of this rarity, resets its slot to empty with the needed amount and
     * updates the button. The list then switches to this rarity so the player can pick again,
     * unless that filter is already active, because clicking the active rarity would toggle back
     * to all items.
     */
    private void undoSelectionForRarity(PeacefulRarity rarity) {
        currentUpgradeData.clearEntriesForRarity(rarity);

        GearUpgradeAmounts upgradeAmounts = getUpgradeAmounts();
        int neededAmount = upgradeAmounts.getNeededAmountForRarity(rarity);
        raritySelectMap.get(rarity).setup(rarity, neededAmount);

        updateLayers();
        levelUpButton.setVisuallyEnabled(readyToUpgrade());

        if (currentRarityFilter != rarity) {
            onRarityWidgetClick(rarity);
        }
    }

    /**
     * Looks the needed amounts up fresh on each call from the game balance, keyed by the upgrading
     * item's level truncated to an int.
     */
    private PeacefulGearBalance.GearUpgradeAmounts getUpgradeAmounts() {
        ItemSaveData item = currentUpgradeData.getUpgradingItem();

        GameData gameData = GameData.get();
        PeacefulGearBalance pcb = gameData.getPcb();
        return pcb.getExoticUpgradeAmounts((int) item.getLevel());
    }

    /**
     * Clicking the rarity that is already the filter toggles the list back to all items; any other
     * rarity replaces the filter and loads only that rarity.
     */
    private void onRarityWidgetClick(PeacefulRarity peacefulRarity) {
        if (peacefulRarity == currentRarityFilter) {
            loadAllItems();
            return;
        }

        changeRarityFilter(peacefulRarity);

        Array<ItemSaveData> item = getItemList(peacefulRarity);
        item.sort(TradeGearManager.RARITY_NAME_LEVEL_SORTER);

        itemList.load(item);

        onLoadFinished();
    }

    /**
     * All slots drop their in-use view first, so at most the filtered rarity's slot shows it.
     */
    private void changeRarityFilter(PeacefulRarity rarity) {
        currentRarityFilter = rarity;

        for (UpgradeSelectGearContainer cnt : raritySelectMap.values()) {
            cnt.setInUseView(false);
        }

        if (currentRarityFilter != null) {
            // turn on the one we care about;
            raritySelectMap.get(currentRarityFilter).setInUseView(true);
        }
    }

    /**
     * The scroll and bounce are posted with Gdx.app.postRunnable so they run after the current
     * frame's work on the freshly loaded list. The click of every slot in the current load is then
     * rebound to this dialog's handler.
     */
    private void onLoadFinished() {
        // scroll
        Gdx.app.postRunnable(() -> {
            itemList.scrollUp();
            MiscUtils.boinkActor(itemList, 0.1f, 0, false);
        });

        for (ObjectMap.Entry<ItemSaveData, APeacefulGearScrollableList.SlotContainer> entry : itemList.slotsMap) {
            ItemSaveData item = entry.key;
            AItemDataInventoryContainer itemContainer = entry.value.getCurrentItemContainer();
            itemContainer.setOnClick(() -> onWidgetClicked(item));
        }
        updateLayers();
    }

    /**
     * Walks every loaded slot and pins the trade-gear slots whose item is locked, unpinning the
     * rest; token slots are left as they are.
     */
    private void updateLayers() {
        ObjectIntMap<ItemSaveData> selections = currentUpgradeData.getSelections();
        for (ObjectMap.Entry<ItemSaveData, APeacefulGearScrollableList.SlotContainer> entry : itemList.slotsMap) {
            ItemSaveData item = entry.key;
            AItemDataInventoryContainer itemContainer = entry.value.getCurrentItemContainer();

            currentUpgradeData.getUpgradingItem();
            item.getCount();
            selections.get(item, 0);

            if (itemContainer instanceof TradeGearInventoryContainer) {
                TradeGearInventoryContainer castContainer = (TradeGearInventoryContainer)itemContainer;

                if (item.isLocked()) {
                    castContainer.setPinned();
                } else {
                    castContainer.setUnpinned();
                }
            }

        }
    }


    /**
     * Does nothing once the rarity already holds its needed amount. Otherwise it records the
     * amount for the item, updates the slot's counter and icons, and refreshes the button,
     * bouncing it when this addition completes the upgrade.
     */
    private void addToSelection(ItemSaveData item, int amount) {
        PeacefulRarity rarity = item.getRarity();
        GearUpgradeAmounts upgradeAmounts = getUpgradeAmounts();
        int neededAmountForRarity = upgradeAmounts.getNeededAmountForRarity(rarity);

        int selectedAmount = currentUpgradeData.getSelectedAmountForRarity(rarity);
        int space = neededAmountForRarity;
        if (selectedAmount >= space) return;

        amount = Math.min(neededAmountForRarity, amount);
        currentUpgradeData.putSelection(item, Math.min(neededAmountForRarity, amount));

        UpgradeSelectGearContainer widget = raritySelectMap.get(rarity);
        widget.setAmount(currentUpgradeData.getSelectedAmountForRarity(rarity), neededAmountForRarity);
        widget.addItem(item);

        boolean readyToUpgrade = readyToUpgrade();
        levelUpButton.setVisuallyEnabled(readyToUpgrade);

        if (readyToUpgrade) MiscUtils.boinkActor(levelUpButton);

        updateLayers();
    }

    /**
     * Takes a pooled widget of the same kind as the list shows for this item, token or gear,
     * filled with the item's data and full count.
     */
    private AItemDataInventoryContainer obtainWidgetCopy(ItemSaveData data) {

        if (data.isToken()) {
            TokenInventoryContainer obtain = Pooling.WIDGET_POOL.obtain(TokenInventoryContainer.class);
            obtain.setData(data);
            obtain.setAmount(data.getCount());
            return obtain;
        } else {
            TradeGearInventoryContainer obtain = Pooling.WIDGET_POOL.obtain(TradeGearInventoryContainer.class);
            obtain.setData(data);
            obtain.setAmount(data.getCount());
            return obtain;
        }
    }

    /**
     * Flies a pooled copy from the item's list slot to its rarity slot over 0.2 seconds while
     * stage input is off, so no second click can start during the flight. The callback runs on
     * arrival, and then input is restored and the copy goes back to the widget pool.
     */
    private void startAddingAnimation(ItemSaveData data, Runnable callback) {
        // Animate a fake of this widget to the selection slot of its rarity
        AItemDataInventoryContainer emulator = obtainWidgetCopy(data);
        // The copy stays invisible until it has been placed over the list slot.
        emulator.getColor().a = 0f;
        emulator.setSize(232, 232);

        PeacefulRarity rarity = data.getRarity();

        Vector2 vector2 = Pools.obtain(Vector2.class);
        vector2.setZero();
        UpgradeSelectGearContainer container = raritySelectMap.get(rarity);
        container.localToStageCoordinates(vector2);

        AItemDataInventoryContainer widget = itemList.getWidget(data);

        if (widget == null) return;

        Vector2 v2 = Pools.obtain(Vector2.class);
        v2.setZero();
        widget.localToStageCoordinates(v2);

        addActor(emulator);

        emulator.setPosition(v2.x, v2.y);
        emulator.getColor().a = 1f;

        GameUI.get().setStageInputEnabled(false);

        final float time = 0.2f;
        emulator.addAction(Actions.sequence(
                Actions.moveTo(vector2.x, vector2.y, time, Interpolation.smooth),
                Actions.run(callback),
                Actions.run(() -> {
                    GameUI.get().setStageInputEnabled(true);
                    emulator.remove();
                    emulator.setEmpty();
                    Pooling.WIDGET_POOL.free(emulator);
                })
        ));


        // The vectors can go back to the pool at once because moveTo has already taken their x and
        // y values.
        Pools.free(vector2);
        Pools.free(v2);
    }

    /**
     * True only when every rarity's selected amount reaches its need; if the balance lists no
     * amounts, the loop does not run and the result is true.
     */
    private boolean readyToUpgrade() {
        boolean result = true;
        ItemSaveData item = currentUpgradeData.getUpgradingItem();
        int level = (int)item.getLevel();
        IntArray amounts = GameData.get().getPcb().getExoticUpgradeAmounts(level).getAmounts();

        for (int i = 0; i < amounts.size; i++) {
            PeacefulRarity rarity = PeacefulRarity.fromNumber(i);
            int neededAmount = amounts.get(i);

            int currentSelectedAmount = currentUpgradeData.getSelectedAmountForRarity(rarity);
            if (currentSelectedAmount < neededAmount) return false;
        }

        return result;
    }

    public static void SHOW(ItemSaveData data) {
        // Tokens and blueprints never open this dialog.
        if (data.isToken()) {
            return;
        }

        if (data.isBlueprint()) {
            return;
        }

        ExoticGearUpgradeDialog dialog = DialogManager.get(ExoticGearUpgradeDialog.class);

        ExoticGearUpgradeData upgradeData = dialog.currentUpgradeData;

        // The shared data must be reset and given the upgrading item before setData, which reads
        // that item and builds the widgets from it.
        upgradeData.reset();
        upgradeData.setUpgradingItem(data);

        dialog.setData();

        DialogManager.show(ExoticGearUpgradeDialog.class);
    }

    @Override
    protected String getDialogTitle() {
        return I18NKeys.UPGRADE_X.getKey();
    }


    /**
     * A gear list that also remembers the slot container created for each item, so the dialog can
     * reach the widgets of the current load; cleanUp clears that map together with the list.
     */
    private static class UpgradeItemList extends APeacefulGearScrollableList{

        private static final int NON_EMPTY_PREF_ROWS = 4;
        private static final int EMPTY_PREF_ROWS = 2;
        private final ObjectMap<ItemSaveData, APeacefulGearScrollableList.SlotContainer> slotsMap = new ObjectMap<>();

        public UpgradeItemList() {
            super(232, 30);
        }

        @Override
        protected void cleanUp() {
            super.cleanUp();
            slotsMap.clear();
        }

        @Override
        protected void addBlankWidgets() {
            // When the token section is empty, NON_EMPTY_PREF_ROWS (4) blank gear rows are added;
            // otherwise EMPTY_PREF_ROWS (2) gear rows plus one blank token row are added.
            boolean tokensEmpty = tokenSlots.getChildren().isEmpty();

            int prefRows = tokensEmpty ? NON_EMPTY_PREF_ROWS : EMPTY_PREF_ROWS;

            addEmptySlots(gearSlots, prefRows);
            if (!tokensEmpty) {
                addEmptySlots(tokenSlots, 1);
            }
        }

        @Override
        protected SlotContainer addItem(ItemSaveData item) {
            SlotContainer container = super.addItem(item);
            slotsMap.put(item, container);

            return container;
        }

        /**
         * Returns the container of the slot made for this item in the current load.
         */
        public AItemDataInventoryContainer getWidget(ItemSaveData data) {
            return slotsMap.get(data).getCurrentItemContainer();
        }
    }
}
