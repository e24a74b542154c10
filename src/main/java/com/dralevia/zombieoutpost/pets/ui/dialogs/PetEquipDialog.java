/*
 * Adds action buttons under the pet info dialog, chosen from the shown pet's ownership and equip
 * state. Owned pets with save data get Remove or Equip, plus Enhance. Any other pet gets only
 * Obtain. The dialog listens for pet enhance and unequip events and refreshes itself. Equip and
 * Remove close every dialog and hand control to the pets page.
 */
package com.dralevia.zombieoutpost.pets.ui.dialogs;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.zombieoutpost.events.missions.pets.PetEnhancedEvent;
import com.dralevia.zombieoutpost.events.missions.pets.PetUnequippedEvent;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.pets.data.Pet;
import com.dralevia.zombieoutpost.pets.logic.PetsManager;
import com.dralevia.zombieoutpost.pets.ui.dialogs.info.PetInfoDialog;
import com.dralevia.zombieoutpost.pets.ui.pages.main.PetsPage;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.buttons.JuicyTextButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.missions.pets.PetDrawDialog;

public class PetEquipDialog extends PetInfoDialog implements EventListener {

    /**
     * Stays null until constructContent runs. rebuildButtons checks for this and skips the
     * rebuild, so data updates that arrive before construction do nothing here.
     */
    private Table buttonsSegment;

    /**
     * All four buttons are built once and reused. rebuildButtons only decides which of them are
     * attached to the segment.
     */
    private JuicyTextButton equipButton;
    private JuicyTextButton removeButton;
    private JuicyTextButton enhanceButton;
    private JuicyTextButton obtainButton;

    public PetEquipDialog() {
        // Registers this instance for its @EventHandler methods, so enhance and unequip events
        // refresh the dialog while it exists.
        EventModule eventModule = API.get(EventModule.class);
        eventModule.registerEventListener(this);
    }

    @Override
    protected void constructContent(Table table) {
        super.constructContent(table);

        buttonsSegment = constructButtonsSegment();

        table.row();
        // The button area goes in its own row below the inherited content: 45 px below it and 275
        // px tall.
        table.add(buttonsSegment).growX().spaceTop(45f).height(275f);
    }

    private Table constructButtonsSegment() {

        equipButton = new JuicyTextButton(OffsetButton.Style.YELLOW_JUICY_50_20,
                GameFont.STROKED_28, I18NKeys.EQUIP.getKey());
        equipButton.setOnClick(() -> {
            if (model == null || model.saveData == null) {
                return;
            }

            Pet pet = model.saveData;

            // Already-equipped and unowned pets are ignored, so a button left over from an earlier
            // state does nothing.
            if (PetsManager.isEquipped(pet.getName())) {
                return;
            }

            if (!PetsManager.hasItem(pet.getName())) {
                return;
            }

            // Every dialog closes before the pets page takes over. The page is opened only if
            // needed, then fetched, so startEquipProcess runs on the instance that is shown.
            DialogManager.closeAll();

            if (!PageManager.isOpen(PetsPage.class)) {
                PageManager.show(PetsPage.class);
            }

            PetsPage petsPage = PageManager.get(PetsPage.class);
            petsPage.startEquipProcess(pet);
        });

        removeButton = new JuicyTextButton(OffsetButton.Style.RED_JUICY_50_20,
                GameFont.STROKED_28, I18NKeys.REMOVE.getKey());
        removeButton.setOnClick(() -> {
            if (model == null || model.saveData == null) {
                return;
            }

            Pet pet = model.saveData;

            if (!PetsManager.isEquipped(pet.getName())) {
                return;
            }

            if (!PetsManager.hasItem(pet.getName())) {
                return;
            }

            // The pet is unequipped before the dialogs close. After that the pets page is only
            // ensured open; no further page call is made, unlike equip.
            PetsManager.unequip(pet);

            DialogManager.closeAll();

            if (!PageManager.isOpen(PetsPage.class)) {
                PageManager.show(PetsPage.class);
            }
        });

        enhanceButton = new JuicyTextButton(OffsetButton.Style.GREEN_JUICY_50_20,
                GameFont.STROKED_28, I18NKeys.ENHANCE.getKey());
        enhanceButton.setOnClick(() -> {
            if (model == null || model.saveData == null) {
                return;
            }

            Pet pet = model.saveData;

            // The check is repeated here because Enhance is only greyed out by setVisuallyEnabled
            // and still receives clicks.
            if (PetsManager.canEnhance(pet)) {
                PetsManager.enhanceTillEnd(pet);
            }
        });

        obtainButton = new JuicyTextButton(OffsetButton.Style.BLUE_JUICY_50_20,
                GameFont.STROKED_28, I18NKeys.OBTAIN.getKey());
        obtainButton.setOnClick(() -> {
            // Needs no model, so Obtain works for unowned pets shown through setGameData.
            DialogManager.show(PetDrawDialog.class);
        });

        Table buttonsSegment = new Table();
        buttonsSegment.top().padTop(24f);
        // These defaults apply to each button added later by rebuildButtons: 184 px between
        // buttons, at least 360 px wide and 198 px tall.
        buttonsSegment.defaults().space(184f).minWidth(360f).height(198f);
        buttonsSegment.setBackground(Squircle.SQUIRCLE_90_BOTTOM.getDrawable(Color.valueOf("#c9b9ad")));

        return buttonsSegment;
    }

    @Override
    public void setEmpty() {
        // super.setEmpty clears the model, so the rebuild below finds no game data and leaves the
        // segment with no buttons.
        super.setEmpty();
        rebuildButtons();
    }

    @Override
    public void updateData() {
        super.updateData();
        // The parent redraws the view first, then the buttons are picked from the same model.
        rebuildButtons();
    }

    private void rebuildButtons() {
        if (buttonsSegment == null) {
            return;
        }
        // Children are cleared before any early return, so missing data shows no buttons rather
        // than stale ones.
        buttonsSegment.clearChildren();

        if (model == null || model.gameData == null) {
            return;
        }

        // Both the manager's ownership check and the save data must be present. Example: opened
        // through setGameData, saveData is null, so only Obtain is shown.
        if (PetsManager.hasItem(model.gameData.getName()) &&  model.isObtained()) {
            Pet pet = model.saveData;

            if (pet == null) {
                return;
            }

            if (PetsManager.isEquipped(pet.getName())) {
                buttonsSegment.add(removeButton);
            } else {
                buttonsSegment.add(equipButton);
            }

            enhanceButton.setVisuallyEnabled(PetsManager.canEnhance(pet));
            buttonsSegment.add(enhanceButton);
        } else {
            buttonsSegment.add(obtainButton);
        }
    }

    /**
     * An enhance can change level, quantity and cost, so the whole view and the buttons are
     * redrawn. This happens for any pet's event, not only the one shown.
     */
    @EventHandler
    public void onPetEnhanced(PetEnhancedEvent event) {
        updateData();
    }

    @EventHandler
    public void onPetUnequipped(PetUnequippedEvent event) {
        // Unequipping only changes equip state, so only the buttons are rebuilt, swapping Remove
        // for Equip.
        rebuildButtons();
    }
}
