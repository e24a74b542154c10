/*
 * Shows one peaceful gear item as a rarity label, item container, max-profit widget, stats panel
 * and a row holding upgrade and equip buttons. The widgets are built once in constructContent, and
 * each setData call refills them. Passing a PeacefulGearItemData alone removes the button row.
 * Passing an ItemSaveData stores the item, fills the widgets and restores the buttons through
 * updateButtons. Both button handlers read the stored item, which hide() sets to null, so a click
 * after hiding does nothing.
 */
package com.dralevia.zombieoutpost.ui.dialogs.gears;

import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Rarity;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.zombieoutpost.data.ItemSaveData;
import com.dralevia.zombieoutpost.data.PeacefulGearItemData;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.gear.PeacefulGearManager;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.buttons.EasyIconButton;
import com.dralevia.zombieoutpost.ui.buttons.EasyOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.EasyTextButton;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;
import com.dralevia.zombieoutpost.ui.pages.missions.MRarity;
import com.dralevia.zombieoutpost.ui.widgets.gear.PeacefulGearMaxProfitWidget;
import com.dralevia.zombieoutpost.ui.widgets.gear.StatsInfoWidget;
import com.dralevia.zombieoutpost.ui.widgets.missions.itemcontainers.PeacefulGearContainer;

public class PeacefulGearInfoDialog extends ADialog {

    private PeacefulGearContainer container;
    private StatsInfoWidget statsInfoWidget;
    private Table buttonsSegment;
    private EasyIconButton upgradeButton;
    private EasyTextButton equipButton;

    /**
     * Cell in the button row that holds the upgrade button; updateButtons puts the button back
     * into it on every item.
     */
    private Cell<?> buttonCell;

    private PeacefulGearMaxProfitWidget maxProfitWidget;

    /**
     * Cell holding the whole button row; setData clears it, and only the ItemSaveData path refills
     * it.
     */
    private Cell<?> buttonsSegmentCell;
    /**
     * Null while the dialog shows only a definition or after hide(); both click handlers return
     * early on null.
     */
    private ItemSaveData itemSaveData;

    public EasyTextButton getEquipButton() {
        return equipButton;
    }

    public PeacefulGearInfoDialog() {
        initDialogBorder();
    }

    private ILabel rarityLabel;

    @Override
    protected void constructContent(Table table) {
        rarityLabel = Labels.make(GameFont.STROKED_28);
        container = new PeacefulGearContainer();
        maxProfitWidget = new PeacefulGearMaxProfitWidget();


        statsInfoWidget = new StatsInfoWidget();

        buttonsSegment = constructButtonsSegment();

        // No padding on top and 80 on the other sides; rows are spaced 34 apart, except the
        // container row, which asks for 20 above it.
        table.pad(0, 80, 80, 80).defaults().space(34f);
        table.add(rarityLabel);
        table.row();
        table.add(container).size(300).spaceTop(20f);
        table.row();
        table.add(maxProfitWidget).growX();
        table.row();
        table.add(statsInfoWidget).width(1000);
        table.row();
        buttonsSegmentCell = table.add(buttonsSegment).growX();
    }

    private Table constructButtonsSegment() {
        upgradeButton = new EasyIconButton(EasyOffsetButton.Style.GREEN_PASTEL_35_25_8_30, "ui/icons/ui-gear-upgrade-arrow-icon");
        upgradeButton.setOnClick(() -> {
            // hide() clears the field, so keep the item first
            final ItemSaveData itemToUpgrade = itemSaveData;
            if (itemToUpgrade == null) return;
            hide();
            GameUI.getDialog(GearUpgradeDialog.class).setItemToUpgrade(itemToUpgrade);
            GameUI.showDialog(GearUpgradeDialog.class);
        });


        equipButton = new EasyTextButton(EasyOffsetButton.Style.BLUE_PASTEL_35_25_8_30, GameFont.BOLD_40, I18NKeys.EQUIP.getKey());

        // Compares by reference against every equipped entry; if this exact instance is already
        // equipped, the click only closes the dialog.
        equipButton.setOnClick(() -> {
            if (itemSaveData == null) return;

            IntMap<ItemSaveData> equippedPeacefulGear = API.<SaveData>get(SaveData.class).get().getEquippedPeacefulGear();

            for (IntMap.Entry<ItemSaveData> entry : equippedPeacefulGear) {
                if (entry.value == itemSaveData) {
                    hide();
                    return;
                }
            }

            // Equips before hide(), because hide() clears the field being passed.
            API.<PeacefulGearManager>get(PeacefulGearManager.class).equipItem(itemSaveData);
            hide();
        });


        equipButton.addNotificationWidget();

        Table buttonsSegment = new Table();

        // Both cells expand horizontally, so the upgrade button sits at the left edge and the
        // equip button at the right.
        buttonsSegment.defaults().expandX().height(180);

        buttonCell = buttonsSegment.add(upgradeButton).width(360).left();

        buttonsSegment.add(equipButton).minWidth(470).right();

        return buttonsSegment;
    }

    public void setData(PeacefulGearItemData source) {
        container.setData(source);
        statsInfoWidget.setData(source);
        setTitle(source.getTitle());
        setRarity(source.getRarity());
        // Clears the button row: a bare definition has no saved item to upgrade or equip.
        buttonsSegmentCell.clearActor();
        maxProfitWidget.setData(source);
    }

    public void setData(ItemSaveData itemSaveData) {
        this.itemSaveData = itemSaveData;

        // Runs the definition path first and then repeats its steps. The item-specific stats,
        // max-profit and container calls run last, so they set the final state.
        setData(itemSaveData.getPeacefulGearItemData());
        PeacefulGearItemData source = itemSaveData.getPeacefulGearItemData();
        container.setData(source);
        statsInfoWidget.setData(itemSaveData);
        setTitle(source.getTitle());
        setRarity(source.getRarity());
        buttonsSegmentCell.clearActor();
        maxProfitWidget.setData(source);

        updateButtons();

        maxProfitWidget.setData(itemSaveData);

        container.setData(itemSaveData);
    }

    private void updateButtons() {
        buttonsSegmentCell.setActor(buttonsSegment);

        // If the manager returns an empty array for this item, the upgrade button is disabled;
        // otherwise it is enabled.
        Array<ItemSaveData> all = API.<PeacefulGearManager>get(PeacefulGearManager.class).getAll(itemSaveData);
        buttonCell.setActor(upgradeButton);
        if (all.size == 0) {
            upgradeButton.disable();
        } else {
            upgradeButton.enable();
        }

        // Enabled before the check so that a disabled state left from a previously shown item does
        // not carry over. Here equality is checked with equals(), while the click handler uses a
        // reference check.
        equipButton.enable();

        IntMap<ItemSaveData> equippedPeacefulGear = API.<SaveData>get(SaveData.class).get().getEquippedPeacefulGear();

        for (IntMap.Entry<ItemSaveData> entry : equippedPeacefulGear) {
            if (entry.value.equals(itemSaveData)) {
                equipButton.disable();
            }
        }
    }

    /**
     * Colours and titles the label from the rarity.
     */
    private void setRarity(Rarity rarity) {
        rarityLabel.setColor(ColorLibrary.RarityColor.getItemTextColor(rarity));
        rarityLabel.setText(MRarity.getTitle(rarity));
    }

    /**
     * The field is cleared after the dialog closes, so later clicks and the upgrade handler see
     * null unless it was saved beforehand.
     */
    @Override
    public void hide() {
        super.hide();
        itemSaveData = null;
    }
}
