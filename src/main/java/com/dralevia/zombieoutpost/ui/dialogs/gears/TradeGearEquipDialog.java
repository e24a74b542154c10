/*
 * Extends the gear info dialog with actions on an owned item: break down, lock toggle, upgrade,
 * and equip or unequip. The parent's constructContent calls the overridden
 * constructContainerSegment to put the break-down and lock buttons beside the item view, and this
 * class then appends a bottom row of upgrade and equip slots. setData stores the item in the
 * itemSaveData field that each click handler reads. It also picks which button each slot shows
 * from the item's level and equipped state. After equip or unequip the dialog reloads itself with
 * the resulting save entry, or hides when there is none.
 */
package com.dralevia.zombieoutpost.ui.dialogs.gears;

import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.api.API;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.ItemSaveData;
import com.dralevia.zombieoutpost.data.PeacefulGearItemData;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.gears.PeacefulGearSlot;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.gear.TradeGearManager;
import com.dralevia.zombieoutpost.ui.ToastSystem;
import com.dralevia.zombieoutpost.ui.buttons.IconOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.JuicyIconButton;
import com.dralevia.zombieoutpost.ui.buttons.JuicyTextButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;

public class TradeGearEquipDialog extends TradeGearInfoDialog {
    private IconOffsetButton breakDownButton;
    private IconOffsetButton lockButton;
    private JuicyIconButton upgradeButton;
    private JuicyTextButton equipButton;
    private JuicyTextButton unequipButton;
    private JuicyTextButton maxedButton;
    /**
     * Holds either upgradeButton or maxedButton, swapped by setData; equipButtonContainer likewise
     * holds equipButton or unequipButton.
     */
    private Container<Table> upgradeButtonContainer;
    private Container<JuicyTextButton> equipButtonContainer;

    /**
     * Item last passed to setData; it is null until then, which is why every handler returns early
     * on null.
     */
    private ItemSaveData itemSaveData;

    public JuicyTextButton getEquipButton() {
        return equipButton;
    }

    @Override
    protected void constructContent(Table content) {
        super.constructContent(content);

        Table buttons = constructButtonsSegment();

        content.row();
        content.add(buttons).growX();
    }

    @Override
    protected void constructContainerSegment(Table container) {
        breakDownButton = new IconOffsetButton(OffsetButton.Style.YELLOW_JUICY_30_6, "ui-gear-deconstruct");
        breakDownButton.getIconCell().pad(8f);
        float offset = 10f;
        breakDownButton.setOffset(offset);
        breakDownButton.setOnClick(() -> {
            if (itemSaveData == null) {
                return;
            }

            TradeGearManager tradeGearManager = API.get(TradeGearManager.class);

            // The break-down dialog opens unless the rarity is breakable and the level is below 1;
            // for example, a breakable rarity at level 0 gets the toast. setData greys the button
            // out in exactly that case.
            if (!tradeGearManager.canBreakDownRarity(itemSaveData.getRarity()) || itemSaveData.getLevel() >= 1f) {
                // Hides this dialog before opening the break-down dialog.
                hide();
                GearBreakDownDialog.SHOW(itemSaveData);
            } else {
                // show toast saying not allowed
                ToastSystem toastSystem = ToastSystem.getInstance();
                toastSystem.showToast(breakDownButton, I18NKeys.CANT_DOWNGRADE_INFO.getKey(), GameFont.BOLD_24);
            }
        });

        lockButton = new IconOffsetButton(OffsetButton.Style.BLUE_JUICY_30_6, "ui-gear-locked");
        lockButton.getIconCell().pad(8f);
        lockButton.setOffset(offset);
        lockButton.setOnClick(() -> {
            if (itemSaveData == null) {
                return;
            }

            TradeGearManager gearManager = API.get(TradeGearManager.class);
            // Flips the lock, then redraws the item view and the lock icon from the updated save
            // entry.
            gearManager.setItemLocked(itemSaveData, !itemSaveData.isLocked());

            this.container.setData(itemSaveData);

            updateLockButton(itemSaveData);
        });

        Table buttons = new Table();
        // Both side buttons share a 117x126 size; expandY together with top and bottom alignment
        // pushes one button to each end of the column.
        buttons.defaults()
                .size(117f, 126f)
                .expandY();

        buttons.add(breakDownButton).top();
        buttons.row();
        buttons.add(lockButton).bottom();

        container.padLeft(138f);
        container.add(this.container).size(300);
        // growY stretches the button column to the row height set by the 300-unit item view.
        container.add(buttons).padTop(5).padBottom(5).spaceLeft(24f).growY();
    }

    private Table constructButtonsSegment() {
        upgradeButton = new JuicyIconButton(OffsetButton.Style.GREEN_JUICY_50_20, "ui-gear-upgrade-arrow-icon");
        // A null item just closes the dialog, and a maxed item ignores the click (setData normally
        // shows maxedButton then); the upgrade dialog is shown before this one hides.
        upgradeButton.setOnClick(() -> {
            if (itemSaveData == null) {
                hide();
                return;
            } else if (itemSaveData.getLevel() >= itemSaveData.getMaxLevel()) {
                return;
            }
            GearUpgradeDialog.show(itemSaveData);

            hide();
        });

        maxedButton = new JuicyTextButton(OffsetButton.Style.BLUE_JUICY_50_20, GameFont.STROKED_40, I18NKeys.MAXED.getKey());
        // Display-only: it gets no click handler and is drawn disabled.
        maxedButton.setVisuallyEnabled(false);

        equipButton = new JuicyTextButton(OffsetButton.Style.GREEN_JUICY_50_20, GameFont.STROKED_40, I18NKeys.EQUIP.getKey());
        // The notification badge is shown by setData when this item is the best equip suggestion.
        equipButton.addNotificationWidget();
        equipButton.setOnClick(() -> {
            if (itemSaveData == null) {
                return;
            }

            TradeGearManager gearManager = API.get(TradeGearManager.class);
            PeacefulGearSlot slot = itemSaveData.getSlot();
            // An item without a slot cannot be equipped, so the dialog just closes.
            if (slot == null) {
                hide();
                return;
            }

            ItemSaveData currentItemSaveData = itemSaveData;

            gearManager.equipItem(currentItemSaveData);

            // Reads the entry now stored in the slot from player data, so the dialog is refreshed
            // with what equipItem actually placed there.
            ItemSaveData equipped = getCurrentlyEquippedItemInSlot(slot);

            if (equipped == null) {
                hide();
                return;
            }

            // Suggest the upgrade if it is priority
            if (gearManager.isPriorityUpgradeSuggestion(equipped) && equipped.getLevel() < equipped.getMaxLevel()) {
                setData(equipped);
            } else {
                hide();
            }
        });

        unequipButton = new JuicyTextButton(OffsetButton.Style.WHITE_GRAY_35_30, GameFont.STROKED_40, I18NKeys.UNEQUIP.getKey());

        unequipButton.setOnClick(() -> {
            if (itemSaveData == null) {
                return;
            }

            TradeGearManager tradeGearManager = API.get(TradeGearManager.class);

            if (!TradeGearManager.isEquipped(itemSaveData)) {
                return;
            }

            // Identifier and level are captured before unequipping so the same item can be looked
            // up in the inventory afterwards.
            String itemID = itemSaveData.getIdentifier();
            float prevLevel = itemSaveData.getLevel();

            tradeGearManager.unequipItem(itemSaveData);

            ItemSaveData itemInInventory = getInventoryItem(itemID, prevLevel);

            // No inventory entry matched the identifier and level, so there is nothing to show.
            if (itemInInventory == null) {
                hide();

                return;
            }

            setData(itemInInventory);
        });

        upgradeButtonContainer = new Container<>();
        upgradeButtonContainer.setActor(upgradeButton);
        // fill makes whichever button is swapped in take the container's whole cell.
        upgradeButtonContainer.fill();
        equipButtonContainer = new Container<>();
        equipButtonContainer.setActor(equipButton);
        equipButtonContainer.fill();


        Table buttons = new Table();
        buttons.defaults()
                .expandX()
                .height(180f);

        // Upgrade slot is fixed at 360 wide on the left, and the equip slot is at least 470 wide
        // on the right; both are 180 high.
        buttons.add(upgradeButtonContainer).width(360f).left();
        buttons.add(equipButtonContainer).minWidth(470f).right();

        return buttons;
    }

    @Override
    public void setData(ItemSaveData itemSaveData) {
        this.itemSaveData = itemSaveData;

        TradeGearManager tradeGearManager = API.get(TradeGearManager.class);

        PeacefulGearItemData peacefulGearItemData = itemSaveData.getPeacefulGearItemData();
        container.setData(itemSaveData);
        statsInfoWidget.setData(itemSaveData);
        maxProfitWidget.setData(itemSaveData);
        setTitle(peacefulGearItemData.getTitle());
        setRarity(peacefulGearItemData.getRarity());
        updateLockButton(itemSaveData);

        boolean canBreakDownRarity = tradeGearManager.canBreakDownRarity(itemSaveData.getRarity());

        breakDownButton.setVisible(canBreakDownRarity);
        // The button is visible only for breakable rarities; it also needs level of at least 1 to
        // look enabled, which mirrors the toast case in its click handler.
        breakDownButton.setVisuallyEnabled(canBreakDownRarity && itemSaveData.getLevel() >= 1f);

        boolean isEquipped = TradeGearManager.isEquipped(itemSaveData);

        equipButtonContainer.setActor(isEquipped ? unequipButton : equipButton);
        // Resets the enabled state and notifications left from a previous item before the checks
        // below.
        equipButton.setVisuallyEnabled(true);
        equipButton.hideNotification();
        unequipButton.hideNotification();

        // For example, level 5 with max level 5 shows maxedButton; level 4 shows upgradeButton.
        Table upgradeActor = itemSaveData.getLevel() >= itemSaveData.getMaxLevel() ? maxedButton : upgradeButton;
        upgradeButtonContainer.setActor(upgradeActor);
        upgradeButton.setVisuallyEnabled(itemSaveData.getLevel() < itemSaveData.getMaxLevel());
        upgradeButton.hideNotification();
        // At most one badge is shown: the best-equip suggestion wins over the upgrade suggestion.
        if (tradeGearManager.isBestEquipSuggestion(itemSaveData)) {
            equipButton.showNotification();
        } else if (tradeGearManager.isPriorityUpgradeSuggestion(itemSaveData) && itemSaveData.getLevel() < itemSaveData.getMaxLevel()) {
            upgradeButton.showNotification();
        }
    }

    private ItemSaveData getCurrentlyEquippedItemInSlot(PeacefulGearSlot slot) {
        if (slot == null) {
            return null;
        }
        PlayerData playerData = API.get(SaveData.class).get();

        // Equipped gear is indexed by the slot enum's ordinal.
        return playerData.getEquippedPeacefulGear().get(slot.ordinal());
    }

    private ItemSaveData getInventoryItem(String identifier, float level) {
        if (identifier == null) {
            return null;
        }
        SaveData saveData = API.get(SaveData.class);

        // Finds the inventory entry matching both identifier and level.
        return saveData.get().getPeacefulGearSaveData().search(identifier, level);
    }

    private void updateLockButton(ItemSaveData itemSaveData) {
        Image icon = lockButton.getIcon();

        // The icon shows the opposite state: a locked item shows the unlocked icon, i.e. the state
        // a click would switch to.
        if (itemSaveData.isLocked()) {
            icon.setDrawable(Resources.getDrawable("ui-gear-unlocked"));
        } else {
            icon.setDrawable(Resources.getDrawable("ui-gear-locked"));
        }

    }
}
