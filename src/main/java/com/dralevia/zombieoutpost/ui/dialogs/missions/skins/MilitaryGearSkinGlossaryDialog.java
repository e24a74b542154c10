/*
 * Shows one military gear slot's skin collection: a header with the slot's title and icon, a
 * found-count label, an overall owned-bonus label, and a scrollable grid of skin cards. The
 * widgets are built once in constructContent and kept in fields. setData stores the slot and
 * refreshes every label and the grid from SkinManager, so it only works once content has been
 * built. The grid lists unlocked skins first, each marked equipped or unequipped, then locked
 * skins, which are always unequipped. With a null slot, the indicator and inventory updates log an
 * error and return, but the found and boost labels still query SkinManager with null.
 */
package com.dralevia.zombieoutpost.ui.dialogs.missions.skins;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.MilitaryGearSkinData;
import com.dralevia.zombieoutpost.data.missions.MilitarySlot;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.loot.SkinManager;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.dialogs.AUniversalDialog;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;
import com.dralevia.zombieoutpost.ui.widgets.containers.SkinInventoryItemContainer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MilitaryGearSkinGlossaryDialog extends AUniversalDialog {

    private static final Logger log = LoggerFactory.getLogger(MilitaryGearSkinGlossaryDialog.class);

    /**
     * Assigned in constructInventorySegment; the show callback reads it only when it runs, so it
     * may be registered before the pane exists.
     */
    private CustomScrollPane inventoryScrollPane;

    private ILabel slotIndicatorLabel;
    private ILabel foundItemsLabel;
    private ILabel overallOwnedBoostLabel;

    private Image slotIndicatorIcon;

    private WidgetsContainer<SkinInventoryItemContainer> inventoryItemsContainer;

    /**
     * Slot last passed to setData; every update method reads it instead of taking a parameter.
     */
    private MilitarySlot slot;

    public MilitaryGearSkinGlossaryDialog() {
        // Scrolls the grid back to the top once showing completes, so reopening for another slot
        // does not keep the previous offset.
        addOnShowComplete(() -> inventoryScrollPane.setScrollY(0));
    }

    @Override
    protected void constructContent(Table content) {
        Table slotIndicatorSegment = constructSlotIndicatorSegment();
        Table centralSegment = constructInventorySegment();

        content.pad(45, 52, 60, 52);
        content.add(slotIndicatorSegment);
        content.row();
        // The fixed 1412 height holds the 50 px found bar plus the inventory holder, whose scroll
        // pane alone takes 1200 px plus 31 and 30 px of top padding.
        content.add(centralSegment).width(1160).height(1412).spaceTop(30);
    }

    private Table constructSlotIndicatorSegment() {
        slotIndicatorLabel = Labels.make(GameFont.BOLD_32, Color.valueOf("#2d1d1a"));

        slotIndicatorIcon = new Image();
        slotIndicatorIcon.setScaling(Scaling.fit);

        Table slotIndicatorIconHolder = new Table();
        slotIndicatorIconHolder.setBackground(Squircle.SQUIRCLE_30.getDrawable(Color.valueOf("#e7d6cc")));
        slotIndicatorIconHolder.add(slotIndicatorIcon).grow().pad(15);

        Table segment = new Table();
        segment.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#dccbc1")));
        segment.defaults().space(34);
        segment.pad(9, 46, 9, 10);
        segment.add(slotIndicatorLabel);
        segment.add(slotIndicatorIconHolder).size(88, 86);

        return segment;
    }

    private Table constructInventorySegment() {
        // The FOUND_N_N text is filled later by format(unlocked, total) in updateFoundLabel.
        foundItemsLabel = Labels.make(GameFont.BOLD_24, ColorLibrary.WHITE.getColor(), I18NKeys.FOUND_N_N.getKey());
        foundItemsLabel.setAlignment(Align.left);

        Table foundItemsHolder = new Table();
        foundItemsHolder.setBackground(Squircle.SQUIRCLE_35_TOP.getDrawable(Color.valueOf("#6b5c52")));
        foundItemsHolder.add(foundItemsLabel).growX().padLeft(55);

        ILabel overallOwnedBoostTextLabel = Labels.make(GameFont.STROKED_24, ColorLibrary.WHITE.getColor(), I18NKeys.OVERALL_OWNED_BOOST.getKey());
        overallOwnedBoostTextLabel.setEllipsis(true);

        // Filled later by updateOverallBoostLabel with a formatted percent.
        overallOwnedBoostLabel = Labels.make(GameFont.STROKED_24, Color.valueOf("#8ceb2f"), I18NKeys.BASE_STAT_BONUS_N.getKey());

        Table overallOwnedBoostHolder = new Table();
        overallOwnedBoostHolder.setBackground(Resources.getDrawable("ui-white-pixel", Color.valueOf("#e7d6cc")));
        overallOwnedBoostHolder.pad(13, 34, 12, 0);
        overallOwnedBoostHolder.left().defaults().space(3);
        overallOwnedBoostHolder.add(overallOwnedBoostTextLabel).padBottom(10);
        overallOwnedBoostHolder.add(overallOwnedBoostLabel).padBottom(10);

        inventoryItemsContainer = new WidgetsContainer<>(5);
        // Each skin card gets a fixed 207 by 213 cell, with larger vertical than horizontal
        // spacing.
        inventoryItemsContainer.defaults().size(207, 213).space(52, 22, 44, 22);
        inventoryItemsContainer.pad(41, 19, 0, 19);

        inventoryScrollPane = WidgetLibrary.SCROLL_PANE(inventoryItemsContainer);

        Table inventoryHolder = new Table();
        inventoryHolder.setBackground(Squircle.SQUIRCLE_35_BTM.getDrawable(Color.valueOf("#dccbc1")));
        inventoryHolder.padTop(31).defaults().growX();
        inventoryHolder.add(overallOwnedBoostHolder);
        inventoryHolder.row();
        inventoryHolder.add(inventoryScrollPane).growX().height(1200).padTop(30);

        Table segment = new Table();
        segment.defaults().growX();
        segment.add(foundItemsHolder).height(50);
        segment.row();
        segment.add(inventoryHolder).growY();

        return segment;
    }

    @Override
    protected String getDialogTitle() {
        return I18NKeys.SKIN_GLOSSARY.getKey();
    }

    public void setData(MilitarySlot slot) {
        // The slot is stored first because each update below reads the field rather than an
        // argument.
        this.slot = slot;
        updateFoundLabel();
        updateSlotIndicator();
        updateOverallBoostLabel();
        updateInventory();
    }

    private void updateSlotIndicator() {
        if (slot == null) {
            log.error("You need to specify a current slot for a glossary dialog!");
            return;
        }

        slotIndicatorLabel.setText(slot.getTitle());
        slotIndicatorIcon.setDrawable(slot.getIcon(Color.valueOf("#6b5c52")));

    }

    private void updateFoundLabel() {
        // Both counts come from separate SkinManager lists, so 3 unlocked of 10 skins formats the
        // label as 3 and 10.
        int unlocked = SkinManager.getUnlockedMilitaryGearSkinsForSlot(slot).size;
        int total = SkinManager.getMilitaryGearSkinsForSlot(slot).size;

        foundItemsLabel.format(unlocked, total);
    }

    private void updateOverallBoostLabel() {
        overallOwnedBoostLabel.format(MiscUtils.formatPercent(SkinManager.getOverallOwnedBonus(slot), true, true));
    }

    private void updateInventory() {
        if (slot == null) {
            log.error("You need to specify a current slot for a glossary dialog!");
            return;
        }

        // Clears the previous slot's cards first; without this, each setData call would append to
        // the old grid.
        inventoryItemsContainer.freeChildren();

        Array<MilitaryGearSkinData> unlockedSkins = SkinManager.getUnlockedMilitaryGearSkinsForSlot(slot);

        for (MilitaryGearSkinData skinData : unlockedSkins) {
            // Cards come from a shared widget pool, so setEmpty runs before setData to reset
            // whatever a reused card last showed.
            SkinInventoryItemContainer inventoryItemContainer = Pooling.WIDGET_POOL.obtain(SkinInventoryItemContainer.class);

            inventoryItemContainer.setEmpty();
            inventoryItemContainer.setData(skinData);
            // Only unlocked skins are checked for equipped state; the locked loop below sets
            // unequipped unconditionally.
            if (SkinManager.isEquippedForSlot(slot, skinData)) {
                inventoryItemContainer.setEquipped();
            } else {
                inventoryItemContainer.setUnequipped();
            }
            inventoryItemContainer.setUnlocked();
            inventoryItemsContainer.add(inventoryItemContainer);
        }

        // Locked skins follow all unlocked ones, so owned items always sit at the top of the grid.
        Array<MilitaryGearSkinData> lockedSkins = SkinManager.getLockedSkinsForSlot(slot);

        for (MilitaryGearSkinData skinData : lockedSkins) {
            SkinInventoryItemContainer inventoryItemContainer = Pooling.WIDGET_POOL.obtain(SkinInventoryItemContainer.class);

            inventoryItemContainer.setEmpty();
            inventoryItemContainer.setData(skinData);
            inventoryItemContainer.setUnequipped();
            inventoryItemContainer.setLocked();

            inventoryItemsContainer.add(inventoryItemContainer);
        }

    }
}
