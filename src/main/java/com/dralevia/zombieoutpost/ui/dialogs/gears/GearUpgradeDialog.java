/*
 * Runs the dialog that upgrades one gear item by merging other copies and items into it.
 * setItemToUpgrade clears the shared UpgradeGearData, fills the header segment and title, then
 * rebuilds the candidate list from TradeGearManager. Clicks on list entries, and the select-all
 * and select-junk buttons, add or remove per-item counts in the selected-items map. A weight cap
 * limits these counts: the item's current weight plus the added weight may not pass the weight the
 * balance data gives for its rarity at max level. The upgrade button hands the data to
 * TradeGearManager.upgradeItem and restarts the dialog on the returned item, and hiding may reopen
 * the equip dialog for that item.
 */
package com.dralevia.zombieoutpost.ui.dialogs.gears;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.audio.AudioManager;
import com.dralevia.zombieoutpost.data.ItemSaveData;
import com.dralevia.zombieoutpost.data.PeacefulGearItemData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.gears.actiondata.UpgradeGearData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.PeacefulGearBalance;
import com.dralevia.zombieoutpost.logic.gear.TradeGearManager;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.TextOffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;
import com.dralevia.zombieoutpost.ui.widgets.containers.TradeGearUpgradeSegment;
import com.dralevia.zombieoutpost.ui.widgets.containers.gear.inventory.AItemDataInventoryContainer;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.Selectable;
import com.dralevia.zombieoutpost.ui.widgets.gear.APeacefulGearScrollableList;

public class GearUpgradeDialog extends ADialog {

    private TradeGearUpgradeSegment gearInfoSegment;
    private GearUpgradeItemList itemList;
    private TextOffsetButton selectJunkButton;

    /**
     * Holds the only selection state: the item being upgraded and a map from each candidate item
     * to how many of its copies are selected. Both the dialog and the inner list read this map.
     */
    private final UpgradeGearData upgradeGearData = new UpgradeGearData();

    public GearUpgradeDialog() {
        super();

        wrapTitle(1000);
        initDialogBorder(Squircle.SQUIRCLE_50_BORDER.getDrawable(Color.valueOf("c2b8b0")));
    }

    @Override
    protected void constructContent(Table content) {

        gearInfoSegment = new TradeGearUpgradeSegment();
        // The header segment's upgrade button drives the actual merge through onUpgradeClicked.
        gearInfoSegment.setUpgradeRunnable(this::onUpgradeClicked);

        ILabel selectItemsToMergeLabel = Labels.make(GameFont.BOLD_40, Color.valueOf("#48403d"), I18NKeys.SELECT_ITEMS_TO_MERGE.getKey());

        TextOffsetButton selectAllButton = new TextOffsetButton(OffsetButton.Style.WHITE_GRAY_35_30, GameFont.BOLD_36, I18NKeys.SELECT_ALL.getKey());
        selectAllButton.getLabel().setWrap(true);
        selectAllButton.getLabel().setColor(Color.valueOf("#65605d"));
        selectAllButton.getLabel().setAlignment(Align.center);
        selectAllButton.getLabelCell().width(450);
        selectAllButton.setOnClick(this::selectAll);

        selectJunkButton = new TextOffsetButton(OffsetButton.Style.WHITE_GRAY_35_30, GameFont.BOLD_36, I18NKeys.SELECT_ALL_JUNK.getKey());
        selectJunkButton.getLabel().setWrap(true);
        selectJunkButton.getLabel().setColor(Color.valueOf("#65605d"));
        selectJunkButton.getLabel().setAlignment(Align.center);
        selectJunkButton.getLabelCell().width(450);
        selectJunkButton.setOnClick(this::selectJunk);


        Table selectAllTable = new Table();
        selectAllTable.defaults().expandX().space(50f);
        selectAllTable.add(selectAllButton);
        selectAllTable.add(selectJunkButton);


        itemList = new GearUpgradeItemList();
        content.pad(10, 10, 50, 10);
        content.add(gearInfoSegment).growX().padLeft(25).padRight(25);
        content.row();
        content.add(selectItemsToMergeLabel).expandX().spaceTop(50);
        content.row();
        content.add(itemList).height(980).grow();
        content.row();
        content.add(selectAllTable).size(530, 200).spaceTop(25);
    }


    /**
     * Queries TradeGearManager again on every call, so the list reflects the latest inventory
     * after an upgrade. It comes back unsorted, and each caller sorts it itself.
     */
    private Array<ItemSaveData> getItemList(ItemSaveData regularItem) {
        TradeGearManager tradeGearManager = API.get(TradeGearManager.class);
        return tradeGearManager.collectUpgradeableItemsForRegularItem(regularItem);
    }

    public void loadItems() {
        Array<ItemSaveData> regularItem = getItemList(upgradeGearData.getItemToUpgrade());
        regularItem.sort(TradeGearManager.REVERSE_RARITY_NAME_LEVEL_SORTER);
        itemList.load(regularItem);
    }

    /**
     * Toggles one list entry. Clicking a selected entry removes every selected copy of that item
     * at once. Clicking an unselected one first checks the weight cap and shakes the level label
     * instead when the cap is reached. rawCount is the number of still-unselected copies, less one
     * when the entry is the item being upgraded, because that copy is the merge target. Example:
     * count 5, 2 selected, entry is the target, so rawCount = 5 - 2 - 1 = 2.
     */
    private void onWidgetClicked(Selectable selectable, ItemSaveData itemSaveData) {
        if (selectable.isSelected()) {
            deselect(itemSaveData);
            playRemoveSound();
            updateView();
        } else {
            if (reachedMax()) {
                MiscUtils.boinkActor(gearInfoSegment.getProgressBar().getLevelLabelWrapper());
                return;
            }
            // Identity comparison: only the exact instance being upgraded counts, not an equal
            // item.
            boolean isSummonedInThisSession = itemSaveData == upgradeGearData.getItemToUpgrade();
            int maxPossible = getMaxPossibleSelectionCount(itemSaveData);

            int alreadySelected = upgradeGearData.getSelectedItems().get(itemSaveData, 0);
            int rawCount = itemSaveData.getCount() - alreadySelected - (isSummonedInThisSession ? 1 : 0);

            if (itemSaveData.isLocked()) {
                // Locked items go through a confirmation dialog. Its callback re-enters this
                // method and then rebuilds the list.
                TradeGearLockedDialog.SHOW(itemSaveData, rawCount, () -> {
                    onWidgetClicked(selectable, itemSaveData);
                    updateLayers();
                });
                return;
            }

            // Stacks with more than one free copy open an amount picker, seeded and bounded by the
            // weight-capped maximum. An amount of zero selects nothing.
            if (rawCount > 1) {
                GearStackSelectDialog.SHOW(itemSaveData, maxPossible, maxPossible, rawCount, (amount) -> {
                    if (amount > 0) {
                        select(itemSaveData, amount);
                        playAddSound();
                        updateView();
                    }
                });
            } else {
                select(itemSaveData, 1);
                playAddSound();

                updateView();
            }
        }
    }

    /**
     * Does nothing at max level or with an empty selection. Otherwise it merges the selection.
     * setItemToUpgrade then resets the selection and reloads the list around the returned item.
     */
    private void onUpgradeClicked() {
        ObjectIntMap<ItemSaveData> selectedItems = upgradeGearData.getSelectedItems();
        ItemSaveData itemToUpgrade = upgradeGearData.getItemToUpgrade();
        if (itemToUpgrade.getLevel() >= itemToUpgrade.getMaxLevel()) return;
        if (selectedItems.size > 0) {
            TradeGearManager tradeGearManager = API.get(TradeGearManager.class);
            ItemSaveData item = tradeGearManager.upgradeItem(upgradeGearData);
            AudioManager.controller().postGlobalEvent(4208324475L);
            setItemToUpgrade(item);
        }
    }

    /**
     * Adds to any count already selected for the item rather than replacing it.
     */
    private void select(ItemSaveData itemSaveData, int amount) {
        ObjectIntMap<ItemSaveData> selectedItems = upgradeGearData.getSelectedItems();
        int value = selectedItems.get(itemSaveData, 0);
        selectedItems.put(itemSaveData, value + amount);
    }

    /**
     * Drops the whole entry for the item, not a single unit.
     */
    private void deselect(ItemSaveData itemSaveData) {
        ObjectIntMap<ItemSaveData> selectedItems = upgradeGearData.getSelectedItems();
        selectedItems.remove(itemSaveData, 0);
    }

    private void playAddSound() {
        AudioManager.controller().postGlobalEvent(578417247L);
    }

    private void playRemoveSound() {
        AudioManager.controller().postGlobalEvent(3416617393L);
    }

    /**
     * The list is rebuilt first so that selected and unselected slots match the map. Then the
     * header gets the total count and added weight, and finally the junk hint is re-evaluated.
     */
    private void updateView() {
        updateLayers();
        gearInfoSegment.update(upgradeGearData.getItemToUpgrade(), upgradeGearData.getTotalSelectedAmount(), calculateAddedWeight());

        reEvaluateSelectJunkButton();
    }

    private void updateLayers() {
        Array<ItemSaveData> regularItem = getItemList(upgradeGearData.getItemToUpgrade());
        regularItem.sort(TradeGearManager.REVERSE_RARITY_NAME_LEVEL_SORTER);
        itemList.load(regularItem);
    }

    /**
     * Returns true once the current weight plus the selected weight reaches the max-level weight.
     * Example: max 100, current 60, added 40 gives 100 ≥ 100, so it returns true. It returns false
     * when no item is set.
     */
    protected boolean reachedMax() {
        ItemSaveData itemToUpgrade = upgradeGearData.getItemToUpgrade();
        if (itemToUpgrade == null) return false;
        PeacefulGearBalance pcb = GameData.get().getPcb();
        float maxWeight = pcb.getItemWeight(itemToUpgrade.getRarity(), itemToUpgrade.getMaxLevel());
        float newWeight = calculateNewWeight();
        return newWeight >= maxWeight;
    }

    /**
     * Assumes an item to upgrade is set, and reads its weight directly.
     */
    private float calculateNewWeight() {
        return upgradeGearData.getItemToUpgrade().getWeight() + calculateAddedWeight();
    }

    private float calculateAddedWeight() {
        return upgradeGearData.calculateAddedWeight();
    }

    /**
     * Tokens and blueprints are ignored. The dialog instance comes from DialogManager and is
     * configured before it is shown.
     */
    public static void show(ItemSaveData item) {
        if (item.isToken() || item.isBlueprint()) return;

        GearUpgradeDialog upgradeDialog = DialogManager.get(GearUpgradeDialog.class);
        upgradeDialog.setItemToUpgrade(item);

        DialogManager.show(GearUpgradeDialog.class);
    }

    /**
     * The item is read before super.hide(). When it qualifies, the equip dialog is reopened on
     * that item.
     */
    @Override
    public void hide() {
        ItemSaveData itemToUpgrade = upgradeGearData.getItemToUpgrade();

        super.hide();

        if (itemToUpgrade == null) return;

        boolean needsReturn = shouldReopenTradeGearDialog(itemToUpgrade);
        if (!needsReturn) return;

        TradeGearEquipDialog dialog = DialogManager.get(TradeGearEquipDialog.class);
        dialog.setData(itemToUpgrade);

        DialogManager.show(TradeGearEquipDialog.class);
    }

    /**
     * The equip dialog is reopened for a best-equip suggestion, or for a priority upgrade
     * suggestion that is still below max level.
     */
    private boolean shouldReopenTradeGearDialog(ItemSaveData itemToUpgrade) {
        TradeGearManager tradeGearManager = API.get(TradeGearManager.class);

        if (tradeGearManager.isBestEquipSuggestion(itemToUpgrade)) return true;
        return tradeGearManager.isPriorityUpgradeSuggestion(itemToUpgrade) && itemToUpgrade.getLevel() < itemToUpgrade.getMaxLevel();
    }

    /**
     * reset() discards any selection left from a previous item. The title comes from the item
     * definition looked up by identifier. updateView rebuilds the list again after loadItems.
     */
    private void setItemToUpgrade(ItemSaveData item) {
        upgradeGearData.reset();
        upgradeGearData.setItemToUpgrade(item);

        gearInfoSegment.setData(item);


        GameData gameData = GameData.get();
        ItemSaveData updatedItem = item;

        PeacefulGearItemData peacefulGearItemData = gameData.getItemMap().get(updatedItem.getIdentifier());

        Localization localization = API.get(Localization.class);
        CharSequence translatedTitle = localization.getTranslatedKey(peacefulGearItemData.getTitle());
        titleLabel.format(translatedTitle);

        loadItems();
        updateView();
    }

    /**
     * The junk button shows its notification only while nothing is selected and at least one junk
     * candidate could still be added.
     */
    private void reEvaluateSelectJunkButton() {
        selectJunkButton.hideNotification();
        int totalSelectedAmount = upgradeGearData.getTotalSelectedAmount();
        if (totalSelectedAmount > 0) return;

        if (hasSelectableJunkToSelect()) {
            selectJunkButton.showNotification();
        }
    }

    /**
     * Junk here means a candidate that is not a blueprint, token, locked item or blueprint
     * component and still has a positive weight-capped count. The selection does not change inside
     * the loop, so a reached cap makes the method return false at the first qualifying item.
     */
    private boolean hasSelectableJunkToSelect() {
        ItemSaveData itemToUpgrade = upgradeGearData.getItemToUpgrade();
        if (itemToUpgrade == null) return false;

        Array<ItemSaveData> allItemsForDismantle = getItemList(itemToUpgrade);
        if (allItemsForDismantle.isEmpty()) return false;

        TradeGearManager tradeGearManager = API.get(TradeGearManager.class);

        for (ItemSaveData itemSaveData : allItemsForDismantle) {
            if (itemSaveData.isBlueprint()) continue;
            if (itemSaveData.isToken()) continue;
            if (itemSaveData.isLocked()) continue;
            if (TradeGearManager.isBlueprintComponent(itemSaveData)) continue;
            if (reachedMax()) return false;

            int maxPossibleSelectionCount = getMaxPossibleSelectionCount(itemSaveData);
            if (maxPossibleSelectionCount > 0) return true;
        }

        return false;
    }

    @Override
    protected String getDialogTitle() {
        return I18NKeys.UPGRADE_X.getKey();
    }

    /**
     * Clears the selection, then walks candidates in reverse rarity/name/level order and selects
     * as many copies of each as the cap allows. Each pick raises the added weight, so later items
     * get smaller counts, and the walk stops once the cap is reached. Tokens and locked items are
     * skipped, but blueprints are not.
     */
    private void selectAll() {
        unselectAll();
        Array<ItemSaveData> allItemsForDismantle = getItemList(upgradeGearData.getItemToUpgrade());
        allItemsForDismantle.sort(TradeGearManager.REVERSE_RARITY_NAME_LEVEL_SORTER);

        boolean needsPlaySound = false;
        for (ItemSaveData itemSaveData : allItemsForDismantle) {
            if (itemSaveData.isToken()) continue;
            if (itemSaveData.isLocked()) continue;
            if (reachedMax()) break;
            needsPlaySound = true;
            select(itemSaveData, getMaxPossibleSelectionCount(itemSaveData));
        }

        if (needsPlaySound) {
            playAddSound();
        }
        updateView();
    }

    /**
     * Works like selectAll, but also skips blueprints and blueprint components. The cap check runs
     * before the blueprint-component check.
     */
    private void selectJunk() {
        unselectAll();
        Array<ItemSaveData> allItemsForDismantle = getItemList(upgradeGearData.getItemToUpgrade());
        allItemsForDismantle.sort(TradeGearManager.REVERSE_RARITY_NAME_LEVEL_SORTER);

        boolean needsPlaySound = false;
        TradeGearManager tradeGearManager = API.get(TradeGearManager.class);
        for (ItemSaveData itemSaveData : allItemsForDismantle) {
            if (itemSaveData.isBlueprint()) continue;
            if (itemSaveData.isToken()) continue;
            if (itemSaveData.isLocked()) continue;
            if (reachedMax()) break;
            if (TradeGearManager.isBlueprintComponent(itemSaveData)) continue;

            needsPlaySound = true;
            select(itemSaveData, getMaxPossibleSelectionCount(itemSaveData));
        }

        if (needsPlaySound) {
            playAddSound();
        }
        updateView();
    }

    /**
     * Plays the remove sound on every call, including from the bulk selectors.
     */
    private void unselectAll() {
        upgradeGearData.getSelectedItems().clear();
        playRemoveSound();
    }

    /**
     * Lists merge candidates. An item with a partial selection appears as two slots, the selected
     * copies and the rest.
     */
    private class GearUpgradeItemList extends APeacefulGearScrollableList {

        public GearUpgradeItemList() {
            super(230, 25);
        }

        @Override
        protected SlotContainer addItem(ItemSaveData itemSaveData) {
            SlotContainer slotContainer = super.addItem(itemSaveData);

            AItemDataInventoryContainer currentItemContainer = slotContainer.getCurrentItemContainer();
            // Each slot hands back its own container, so the click handler can check whether that
            // particular slot is selected.
            currentItemContainer.setOnClick(() -> GearUpgradeDialog.this.onWidgetClicked(currentItemContainer, itemSaveData));

            return slotContainer;
        }

        /**
         * Example for a selected item: count 5, 2 selected, item is the target, so the first slot
         * shows 2 and is marked selected, and the second shows 5 - 2 - 1 = 2. When nothing
         * remains, the second slot is omitted.
         */
        @Override
        protected void addItems(Array<ItemSaveData> itemList) {
            ObjectIntMap<ItemSaveData> selectedItems = GearUpgradeDialog.this.upgradeGearData.getSelectedItems();

            for (ItemSaveData itemSaveData : itemList) {
                if (selectedItems.containsKey(itemSaveData)) {
                    ItemSaveData itemToUpgrade = GearUpgradeDialog.this.upgradeGearData.getItemToUpgrade();
                    int summonedInThisSession = itemSaveData == itemToUpgrade ? 1 : 0;
                    int selectedAmount = selectedItems.get(itemSaveData, 0);
                    int otherAmount = itemSaveData.getCount() - selectedAmount - summonedInThisSession;
                    SlotContainer slotContainer1 = addItem(itemSaveData);
                    slotContainer1.getCurrentItemContainer().setAmount(selectedAmount);
                    slotContainer1.getCurrentItemContainer().setSelected();

                    if (otherAmount == 0) continue;
                    SlotContainer slotContainer2 = addItem(itemSaveData);
                    slotContainer2.getCurrentItemContainer().setAmount(otherAmount);
                } else {
                    addItem(itemSaveData);
                }
            }
        }
    }

    /**
     * Gives the weight room left (max-level weight minus new weight) divided by this item's
     * weight, rounded up, so the last copy may go past the cap. This is capped by the unselected
     * copies, less one for the target itself. Example: max 100, new 70, weight 8 gives ceil(3.75)
     * = 4; with count 6 and 1 selected, min(4, 5) = 4. No room left gives 0.
     */
    private int getMaxPossibleSelectionCount(ItemSaveData itemSaveData) {
        float newWeight = calculateNewWeight();
        PeacefulGearBalance pcb = GameData.get().getPcb();
        ItemSaveData itemToUpgrade = upgradeGearData.getItemToUpgrade();
        float maxWeight = pcb.getItemWeight(itemToUpgrade.getRarity(), itemToUpgrade.getMaxLevel());
        float diff = maxWeight - newWeight;
        if (diff < 0) return 0;

        int fullDiff = MathUtils.ceil(diff / itemSaveData.getWeight());
        int selectedAmount = upgradeGearData.getSelectedItems().get(itemSaveData, 0);
        int remainingCount = itemSaveData.getCount() - selectedAmount;

        boolean isSummonedInThisSession = itemSaveData == itemToUpgrade;
        return Math.min(fullDiff, isSummonedInThisSession ? remainingCount - 1 : remainingCount);
    }

}
