/*
 * Builds a pet info tab as a vertical stack of three sections: an owned-effect frame, a pooled
 * list of equipped boosts, and a synergy block shown only when the pet has an associated synergy.
 * The constructor builds every widget once, and setData then refills them for a given pet, either
 * for the local player or against an inspected player's fight data. The inspection context is
 * stored in a field first, so the owned-effect and synergy refills both read the same context. A
 * null pet, or a pet whose data is null, is logged and the sections keep whatever they showed
 * before.
 */
package com.dralevia.zombieoutpost.pets.ui.dialogs.info;

import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.data.rarity.DrawRarity;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.fightboost.action.IMissionBooster;
import com.dralevia.zombieoutpost.pets.data.Pet;
import com.dralevia.zombieoutpost.pets.data.PetsSaveData;
import com.dralevia.zombieoutpost.pets.logic.PetsManager;
import com.dralevia.zombieoutpost.ui.dialogs.info.OwnedEffectRow;
import com.dralevia.zombieoutpost.ui.dialogs.playerinfo.PlayerInspectionContext;
import com.dralevia.zombieoutpost.ui.widgets.BoosterDescriptionRowWidget;
import com.dralevia.zombieoutpost.ui.widgets.InfoListBlock;
import com.dralevia.zombieoutpost.ui.widgets.pets.PetSynergyBlock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PetMainInfoTabContent extends Table {

    private final static Logger log = LoggerFactory.getLogger(PetMainInfoTabContent.class);

    private OwnedEffectRow ownedEffectRow;
    /**
     * Rows of this block come from the widget pool and are released with freeRows before each
     * refill.
     */
    private InfoListBlock<BoosterDescriptionRowWidget> equippedEffectBlock;

    private final PetSynergyBlock synergyBlock;

    /**
     * Holds either the single synergyBlock or no actor, so the synergy section can be hidden and
     * shown again without rebuilding the block.
     */
    private final Container<PetSynergyBlock> synergyBlockContainer;

    private PlayerInspectionContext inspectionContext;

    public PetMainInfoTabContent() {
        Table ownedEffectTable = constructOwnedEffectSegment();
        Table equippedEffectTable = constructEquippedEffectSegment();

        synergyBlock = new PetSynergyBlock();

        synergyBlockContainer = new Container<>();
        // fill() stretches the synergy block to the full size of its container cell.
        synergyBlockContainer.fill();

        {
            // Keeps the sections pinned to the top when the tab is taller than its content.
            top();

            add(ownedEffectTable).growX();
            row();
            add(equippedEffectTable).growX().spaceTop(30f);
            row();
            add(synergyBlockContainer).growX().spaceTop(30f);
        }
    }

    private Table constructOwnedEffectSegment() {
        ownedEffectRow = new OwnedEffectRow();

        InfoListBlock<Table> ownedFramed = new InfoListBlock<>(I18NKeys.OWNED_EFFECT.getKey(), Table::new, 100F);
        // The owned-effect row is inset 36 pixels on both sides inside the framed block.
        ownedFramed.addRow().add(ownedEffectRow).padLeft(36f).padRight(36f).growX();

        Table ownedEffectSegment = new Table();
        ownedEffectSegment.add(ownedFramed).grow();

        return ownedEffectSegment;
    }

    private Table constructEquippedEffectSegment() {
        equippedEffectBlock = new InfoListBlock<>(
                I18NKeys.EQUIPPED_BOOSTS.getKey(),
                () -> Pooling.WIDGET_POOL.obtain(BoosterDescriptionRowWidget.class),
                100F
        );

        Table equippedEffectSegment = new Table();
        equippedEffectSegment.add(equippedEffectBlock).grow();

        return equippedEffectSegment;
    }

    public void setData(Pet pet) {
        setData(pet, null);
    }

    /**
     * A null inspectionContext, or one without fight data, means the pet is shown against the
     * local player's own data.
     */
    public void setData(Pet pet, PlayerInspectionContext inspectionContext) {
        // Stored before validation, so even a rejected pet replaces the context that later refills
        // will use.
        this.inspectionContext = inspectionContext;

        if (pet == null) {
            log.info("invalid pet: null");
            return;
        }
        if (pet.getData() == null) {
            log.info("invalid pet: {}", pet.getName());
            return;
        }

        setOwnedEffectData(pet);
        setEquippedEffectData(pet);
        setSynergyData(pet);
    }

    /**
     * Chooses one of three owned-effect displays. If the pet is not owned, it shows the range from
     * level 0 to max. At max level it shows only the current bonus. Otherwise it shows the current
     * and next level, for example level 3 of 10 shows the bonus at 3 and at 4.
     */
    private void setOwnedEffectData(Pet pet) {
        final PetsSaveData saveData;
        // When inspecting, ownership is checked against the inspected player's pets save data;
        // otherwise the one-argument hasItem overload is used.
        if (inspectionContext != null && inspectionContext.hasFightData()) {
            saveData = inspectionContext.getFightData().getPetsSaveData();
        } else {
            saveData = null;
        }

        final boolean hasImpl;
        if (saveData == null) {
            hasImpl = PetsManager.hasItem(pet.getName());
        } else {
            hasImpl = PetsManager.hasItem(pet.getName(), saveData);
        }
        final int maxLvl = PetsManager.getMaxLevel();
        // An unowned pet is treated as level 0, whatever level the Pet object carries.
        final int level = hasImpl ? pet.getLevel() : 0;

        if (!hasImpl) {
            final DrawRarity rarity = pet.getRarity();
            final float prevMult = PetsManager.getOwnedStatBonus(rarity, 0);
            final float curMult = PetsManager.getOwnedStatBonus(rarity, PetsManager.getMaxLevel());
            ownedEffectRow.setDataCurrentAndMax(prevMult, curMult);
            return;
        }

        // Uses >= so any level at or above the maximum shows only the current bonus and never asks
        // for level + 1.
        if (level >= maxLvl) {
            final float curMult = PetsManager.getOwnedStatBonus(pet);
            ownedEffectRow.setDataCurrentOnly(curMult);
            return;
        }

        final DrawRarity rarity = pet.getRarity();
        final float prevMult = PetsManager.getOwnedStatBonus(rarity, level);
        final float nextMult = PetsManager.getOwnedStatBonus(rarity, level + 1);
        ownedEffectRow.setData(prevMult, nextMult);
    }

    private void setEquippedEffectData(Pet pet) {
        // Frees the previous pet's rows first; without this, rows would pile up across calls.
        equippedEffectBlock.freeRows();
        int curLvl = pet.getLevel();
        int maxLvl = PetsManager.getMaxLevel();

        // Adds one row per mission passive boost, each given the pet's current level and the
        // global max level.
        for (IMissionBooster booster : pet.getData().getMissionPassiveBoosts()) {
            equippedEffectBlock
                    .addRow()
                    .setData(booster, curLvl, maxLvl);
        }
    }

    private void setSynergyData(Pet pet) {
        // Cleared first so a pet without a synergy never shows the previous pet's block.
        synergyBlockContainer.setActor(null);

        if (PetsManager.getAssociatedSynergy(pet.getName()) == null) {
            return;
        }

        // The same synergyBlock instance is reattached and refilled for every pet that has a
        // synergy.
        synergyBlockContainer.setActor(synergyBlock);

        synergyBlock.setData(pet, inspectionContext);
    }
}
