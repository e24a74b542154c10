/*
 * Tracks a quest to get past a specific encounter, given as a location, level and encounter index
 * read from "loc", "lvl" and "enc". Progress is 0 or 1. It is recomputed from the live-fight save
 * on every read by comparing the save's position with the target. Level, encounter and location
 * change events only call reportProgressChange, so nothing is accumulated. Generated quests pick a
 * random encounter count from config, and the generation context converts it into a target
 * position.
 */
package com.dralevia.zombieoutpost.logic.livefight.quests.types;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.localization.Localization;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.livefight.LiveFightSystem;
import com.dralevia.zombieoutpost.logic.livefight.event.LiveFightEncounterChangedEvent;
import com.dralevia.zombieoutpost.logic.livefight.event.LiveFightLevelChangedEvent;
import com.dralevia.zombieoutpost.logic.livefight.event.LiveFightLocationChangedEvent;
import com.dralevia.zombieoutpost.logic.livefight.quests.LFQuestGeneratedTemplate;
import com.dralevia.zombieoutpost.logic.livefight.quests.LFQuestGenerationContext;
import com.dralevia.zombieoutpost.logic.livefight.quests.LFQuestGenerationUtils;
import com.dralevia.zombieoutpost.logic.livefight.quests.LFQuestType;

public class LFClearLevelQuest implements ILFQuest {
    /**
     * Target position; missing JSON fields default to 0.
     */
    private int locationIndex;
    private int levelIndex;
    private int encounterIndex;

    public int getLocationIndex() {
        return locationIndex;
    }

    public int getLevelIndex() {
        return levelIndex;
    }

    public int getEncounterIndex() {
        return encounterIndex;
    }

    @Override
    public LFQuestType getType() {
        return LFQuestType.CLEAR_LEVEL;
    }

    @Override
    public void read(Json json, JsonValue jsonData) {
        this.locationIndex = jsonData.getInt("loc", 0);
        this.levelIndex = jsonData.getInt("lvl", 0);
        this.encounterIndex = jsonData.getInt("enc", 0);
    }

    @Override
    public BigNumber getCurrentProgress() {
        // Compares the save with the target in the order location, level, encounter. A higher
        // earlier component completes the quest; a lower one leaves it at zero. For a target of
        // 2/1/3, a save at 3/0/0 gives 1 and 2/0/9 gives 0.
        int location = LiveFightSystem.getSave().getLocation();
        if (location < locationIndex) {
            return BigNumber.ZERO;
        }
        if (location > locationIndex) {
            return BigNumber.ONE;
        }

        int level = LiveFightSystem.getSave().getLevel();
        if (level < levelIndex) {
            return BigNumber.ZERO;
        }
        if (level > levelIndex) {
            return BigNumber.ONE;
        }

        // On the target location and level, the encounter must be past the target. Standing on
        // encounter 3 of a target 3 still reads 0, and encounter 4 reads 1.
        int encounter = LiveFightSystem.getSave().getEncounter();
        if (encounter > encounterIndex) {
            return BigNumber.ONE;
        }

        return BigNumber.ZERO;
    }

    @Override
    public CharSequence getDescription() {
        // The location title is a localization key, so it is translated before formatting. Level
        // and encounter are stored from zero and shown from one, so lvl 0 and enc 2 display as 1
        // and 3.
        String id = GameData.get().getLiveFightGameData().getLocationMeta(locationIndex).getTitle();
        Localization localization = API.get(Localization.class);

        CharSequence translatedKey = localization.getTranslatedKey(id);

        return localization.format(I18NKeys.CLEAR_LEVEL.getKey(), translatedKey, levelIndex + 1, encounterIndex + 1);
    }

    @Override
    public BigNumber getMaxProgress() {
        return BigNumber.ONE;
    }

    /**
     * Each position change only signals a recompute, because getCurrentProgress reads the save
     * directly.
     */
    @EventHandler
    public void onLevelPass(LiveFightLevelChangedEvent event) {
        reportProgressChange();
    }

    @EventHandler
    public void onEncounterPass(LiveFightEncounterChangedEvent event) {
        reportProgressChange();
    }

    @EventHandler
    public void onLocationChanged(LiveFightLocationChangedEvent event) {
        reportProgressChange();
    }

    @Override
    public LFQuestGeneratedTemplate generate(LFQuestGenerationContext context) {
        // The number of encounters to clear is drawn between the configured minimum and maximum.
        int totalEncounters = LFQuestGenerationUtils.randomInRange(
                context.getConfigData().getClearLevelQuest().getEncountersToClearMin(),
                context.getConfigData().getClearLevelQuest().getEncountersToClearMax()
        );
        // The count minus one goes to the context, so a count of 1 asks for offset 0. The returned
        // location, level and encounter become the loc, lvl and enc fields that read parses.
        LFQuestGenerationContext.EncounterProgressTarget target = context.resolveEncounterTarget(totalEncounters - 1);
        int targetLocationIndex = target.getLocationIndex();
        int targetLevelIndex = target.getLevelIndex();
        int targetEncounterIndex = target.getEncounterIndex();

        String id = "generated_" + getType().getId() + "_" + System.nanoTime();

        return LFQuestGenerationUtils.buildGeneratedTemplate(
                id,
                getType(),
                context.getGeneratedRewardCurrency(),
                context.getGeneratedRewardCount(),
                "\"loc\":" + targetLocationIndex,
                "\"lvl\":" + targetLevelIndex,
                "\"enc\":" + targetEncounterIndex
        );
    }

    @Override
    public void goToSource() {

    }
}
