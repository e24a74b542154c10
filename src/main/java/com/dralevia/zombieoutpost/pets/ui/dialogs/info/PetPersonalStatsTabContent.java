/*
 * Builds a pet stats tab with a centered description, a base-stats frame holding one
 * MainStatsRowWidget, and a pooled list of pet-run stats. setData takes fighter stats and pets
 * save data either from an inspected player's fight data or from the local player's data. It then
 * generates the pet-run fight data map from them. The base widget receives the whole map, and the
 * list shows only the entries that are not main stats. The FighterStats object is freed once both
 * sections are filled, so neither section may keep a reference to it.
 */
package com.dralevia.zombieoutpost.pets.ui.dialogs.info;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectFloatMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.game.gamelogic.fights.PetRunSystem;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.fight.FighterStats;
import com.dralevia.zombieoutpost.logic.missions.FightBalanceFormulas;
import com.dralevia.zombieoutpost.logic.missions.MStat;
import com.dralevia.zombieoutpost.pets.data.Pet;
import com.dralevia.zombieoutpost.pets.data.PetsSaveData;
import com.dralevia.zombieoutpost.pets.logic.PetsManager;
import com.dralevia.zombieoutpost.ui.dialogs.info.MainStatsRowWidget;
import com.dralevia.zombieoutpost.ui.dialogs.playerinfo.PlayerInspectionContext;
import com.dralevia.zombieoutpost.ui.widgets.InfoListBlock;
import com.dralevia.zombieoutpost.ui.widgets.StatsRowWidget;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PetPersonalStatsTabContent extends Table {

    private final static Logger log = LoggerFactory.getLogger(PetPersonalStatsTabContent.class);

    private MainStatsRowWidget mainStatsWidget;
    private InfoListBlock<StatsRowWidget> petRunStatsBlock;

    public PetPersonalStatsTabContent() {
        // The description wraps and is centered so long translated text fits the tab width.
        ILabel description = Labels.make(GameFont.BOLD_24, Color.valueOf("#6b5c52"), I18NKeys.PET_STATS_DESC.getKey());
        description.setWrap(true);
        description.setAlignment(Align.center);

        Table baseStatsTable = constructBaseStatsSegment();
        Table petRunStatsTable = constructPetRunStatsSegment();

        // The default spaceTop puts 30 pixels between the three stacked cells; in a libGDX Table,
        // spacing is not applied at the table's outer edge.
        top().defaults().spaceTop(30f);
        add(description).growX();
        row();
        add(baseStatsTable).growX();
        row();
        add(petRunStatsTable).growX();
    }

    private Table constructBaseStatsSegment() {
        mainStatsWidget = new MainStatsRowWidget();

        // The base-stats widget sits alone in a single framed row, inset 36 pixels on the left and
        // aligned left.
        InfoListBlock<Table> mainStatsFramed = new InfoListBlock<>(I18NKeys.BASE_STATS.getKey(), Table::new, 100F);
        mainStatsFramed
                .addRow()
                .add(mainStatsWidget)
                .padLeft(36f)
                .growX()
                .left();

        Table mainStatsSegment = new Table();
        mainStatsSegment.add(mainStatsFramed).grow();
        return mainStatsSegment;
    }

    private Table constructPetRunStatsSegment() {
        petRunStatsBlock = new InfoListBlock<>(
                I18NKeys.PET_RUN_STATS.getKey(),
                () -> Pooling.WIDGET_POOL.obtain(StatsRowWidget.class),
                100F
        );

        Table petRunStatsSegment = new Table();
        petRunStatsSegment.add(petRunStatsBlock).grow();
        return petRunStatsSegment;
    }

    public void setData(Pet pet) {
        setData(pet, null);
    }

    public void setData(Pet pet, PlayerInspectionContext inspectionContext) {
        if (pet == null) {
            log.info("invalid pet: null");
            return;
        }
        if (pet.getData() == null) {
            log.info("invalid pet: {}", pet.getName());
            return;
        }

        // Both conditions are required; a context without fight data falls back to the local
        // player's stats and save data.
        final boolean hasInspection = inspectionContext != null && inspectionContext.hasFightData();

        FighterStats stats;
        if (!hasInspection) {
            stats = FightBalanceFormulas.obtainStatsFromFightData();
        } else {
            stats = FightBalanceFormulas.obtainStatsFromFightData(inspectionContext.getFightData());
        }

        final PetsSaveData petsSaveData;
        if (hasInspection) {
            petsSaveData = inspectionContext.getFightData().getPetsSaveData();
        } else {
            petsSaveData = PetsManager.getSaveData();
        }

        // Both sections get the same stats and save data, so the base and run stats always
        // describe one source.
        setBaseStats(pet, stats, petsSaveData);
        setPetRunData(pet, stats, petsSaveData);

        // Returns the stats through FightBalanceFormulas after both sections are filled; stats
        // must not be used after this line.
        FightBalanceFormulas.free(stats);
    }

    private void setBaseStats(Pet pet, FighterStats stats, PetsSaveData pData) {
        // The map is generated here and generated again in setPetRunData from the same three
        // inputs.
        ObjectFloatMap<MStat> generated = API.get(PetRunSystem.class)
                .getFightSystem()
                .generatePetRunFightData(pet, stats, pData);

        mainStatsWidget.setData(generated);
    }

    private void setPetRunData(Pet pet, FighterStats stats, PetsSaveData pData) {
        // clean up
        petRunStatsBlock.freeRows();

        // populate
        ObjectFloatMap<MStat> generated = API.get(PetRunSystem.class)
                .getFightSystem()
                .generatePetRunFightData(pet, stats, pData);

        // ObjectFloatMap iterates in hash order, so row order follows the map's internal layout,
        // not the order of the stats.
        for (ObjectFloatMap.Entry<MStat> entry : generated) {
            MStat stat = entry.key;
            float value = entry.value;

            // Main stats are skipped because the base-stats frame already shows them.
            if (stat.getStatType() == MStat.StatType.MAIN_STAT) {
                continue;
            }

            StatsRowWidget rowWidget = petRunStatsBlock.addRow();
            rowWidget.addStat(stat, value, true, false);
        }
    }
}
