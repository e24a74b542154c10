/*
 * Supplies quest generators with the inputs they scale against: the quest config, the live-fight
 * save position, mission and shovel levels from the save, a random reward currency and an
 * estimated player DPS. DPS comes from damage per hit times hits per second. Each of those two
 * inputs is read from the fighter in the running fight when one can be found, and otherwise from
 * the saved fight data and config. Encounter targets are found by converting the saved location,
 * level and encounter to one global index, moving forward and converting back.
 */
package com.dralevia.zombieoutpost.logic.livefight.quests;

import com.badlogic.gdx.math.MathUtils;
import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.arena.IFightData;
import com.dralevia.zombieoutpost.data.fight.LFQuestConfigData;
import com.dralevia.zombieoutpost.logic.fight.FighterStats;
import com.dralevia.zombieoutpost.logic.livefight.LiveFightController;
import com.dralevia.zombieoutpost.logic.livefight.LiveFightSaveData;
import com.dralevia.zombieoutpost.logic.livefight.LiveFightSystem;
import com.dralevia.zombieoutpost.logic.livefight.LiveFighter;
import com.dralevia.zombieoutpost.logic.missions.FightBalanceFormulas;
import com.dralevia.zombieoutpost.logic.missions.MStat;

public class LFQuestGenerationContext {

    /**
     * Currency ids written into the generated reward; they must match the ids the reward side
     * expects.
     */
    private static final String SHOVEL_REWARD_CURRENCY = "loot_shovel";
    private static final String PET_REWARD_CURRENCY = "pet_voucher";
    private static final String HC_REWARD_CURRENCY = "hc";
    private static final String TACTICAL_REWARD_CURRENCY = "tactical_voucher";
    private static final float HC_REWARD_CHANCE = 0.5f;
    private static final int GENERATED_REWARD_COUNT = 5;

    private final LFQuestConfigData configData;
    private final LiveFightSaveData liveFightSaveData;

    public LFQuestGenerationContext(final LFQuestConfigData configData, final LiveFightSaveData liveFightSaveData) {
        this.configData = configData;
        this.liveFightSaveData = liveFightSaveData;
    }

    public LFQuestConfigData getConfigData() {
        return configData;
    }

    public LiveFightSaveData getLiveFightSaveData() {
        return liveFightSaveData;
    }

    public String getGeneratedRewardCurrency() {
        // Half the time the reward is hc; otherwise one of three currencies is picked evenly, so
        // each of those ends up with about a one-in-six chance.
        if (MathUtils.randomBoolean(HC_REWARD_CHANCE)) {
            return HC_REWARD_CURRENCY;
        }

        // MathUtils.random(2) returns 0, 1 or 2 inclusive, so all three cases are reachable.
        switch (MathUtils.random(2)) {
            case 0:
                return TACTICAL_REWARD_CURRENCY;
            case 1:
                return PET_REWARD_CURRENCY;
            case 2:
            default:
                return SHOVEL_REWARD_CURRENCY;
        }
    }

    /**
     * The stored level is cast to int and clamped so callers never see a negative level.
     */
    public int getMissionLevel() {
        return Math.max(0, (int) API.get(SaveData.class).get().getMissionsData().getLevel());
    }

    public int getShovelLevel() {
        return API.get(SaveData.class).get().getMissionsData().getShovelLevel();
    }

    /**
     * Adds one to the stored shovel level for display, so a stored 0 shows as 1.
     */
    public int getDisplayedShovelLevel() {
        return getShovelLevel() + 1;
    }

    /**
     * Example: ATK 20 and a 0.5 s attack interval give 20 × 2 = 40; the result is never below 1,
     * so callers can safely divide by it.
     */
    public float estimatePlayerDps() {
        final float dps = estimatePlayerDamagePerHit() * estimatePlayerHitsPerSecond();
        return Math.max(1f, dps);
    }

    /**
     * Immutable location, level and encounter triple returned by resolveEncounterTarget.
     */
    public static class EncounterProgressTarget {
        private final int locationIndex;
        private final int levelIndex;
        private final int encounterIndex;

        public EncounterProgressTarget(final int locationIndex, final int levelIndex, final int encounterIndex) {
            this.locationIndex = locationIndex;
            this.levelIndex = levelIndex;
            this.encounterIndex = encounterIndex;
        }

        public int getLocationIndex() {
            return locationIndex;
        }

        public int getLevelIndex() {
            return levelIndex;
        }

        public int getEncounterIndex() {
            return encounterIndex;
        }
    }

    /**
     * A negative offset is treated as 0, which returns the current encounter; negative saved
     * indices are also clamped to 0 before conversion.
     */
    public EncounterProgressTarget resolveEncounterTarget(final int encountersAheadOrCurrent) {
        final int currentLocation = Math.max(0, liveFightSaveData.getLocation());
        final int currentLevel = Math.max(0, liveFightSaveData.getLevel());
        final int currentEncounter = Math.max(0, liveFightSaveData.getEncounter());
        final int offset = Math.max(0, encountersAheadOrCurrent);

        final int currentGlobalIndex = LiveFightSystem.toGlobalEncounterIndex(currentLocation, currentLevel, currentEncounter);
        // Saturates at Integer.MAX_VALUE instead of letting the addition wrap to a negative index.
        final int targetGlobalIndex = offset <= Integer.MAX_VALUE - currentGlobalIndex
                ? currentGlobalIndex + offset
                : Integer.MAX_VALUE;
        final LiveFightSystem.EncounterAddress targetAddress = LiveFightSystem.toEncounterAddress(targetGlobalIndex);
        return new EncounterProgressTarget(
                targetAddress.getLocationIndex(),
                targetAddress.getLevelIndex(),
                targetAddress.getEncounterIndex()
        );
    }

    /**
     * Prefers the ATK stat of the fighter in the current fight when it is positive, and otherwise
     * computes ATK from the saved fight data; the result is at least 1.
     */
    private float estimatePlayerDamagePerHit() {
        final LiveFighter activePlayerFighter = findActivePlayerFighter();
        if (activePlayerFighter != null) {
            final float statAtkDamage = Math.max(0f, activePlayerFighter.getStat(MStat.ATK));
            if (statAtkDamage > 0f) {
                return statAtkDamage;
            }
        }
        final IFightData fightData = API.get(SaveData.class).get().generateFightData();
        // Config default stats are merged into the generated fight data before stats are derived,
        // so the fallback ATK includes them.
        fightData.getDefaultStats().putAll(LiveFightSystem.getConfig().getDefaultStats());
        final FighterStats stats = FightBalanceFormulas.obtainStatsFromFightData(fightData);
        final float atkDamage = Math.max(0f, stats.getValue(MStat.ATK));
        // The ATK value is copied into a local before the stats object is freed, so nothing reads
        // stats after this call.
        FightBalanceFormulas.free(stats);
        return Math.max(1f, atkDamage);
    }

    /**
     * Example: an interval of 0.25 s gives 4 hits per second; the 0.05 s floor in the interval
     * caps this at 20.
     */
    private float estimatePlayerHitsPerSecond() {
        final float attackIntervalSeconds = estimatePlayerAttackIntervalSeconds();
        if (attackIntervalSeconds <= 0f) {
            return 1f;
        }
        return 1f / attackIntervalSeconds;
    }

    /**
     * Reads INTENSITY from the live fighter as seconds between attacks, then falls back to the
     * configured player intensity, then to 1 s; positive values are floored at 0.05 s.
     */
    private float estimatePlayerAttackIntervalSeconds() {
        final LiveFighter activePlayerFighter = findActivePlayerFighter();
        if (activePlayerFighter != null) {
            final float fighterIntensitySeconds = activePlayerFighter.getStat(MStat.INTENSITY);
            if (fighterIntensitySeconds > 0f) {
                return Math.max(0.05f, fighterIntensitySeconds);
            }
        }
        final float configuredIntensitySeconds = LiveFightSystem.getConfig().getPlayerIntensity();
        if (configuredIntensitySeconds > 0f) {
            return Math.max(0.05f, configuredIntensitySeconds);
        }
        return 1f;
    }

    /**
     * Any exception from the API lookup, or a null at any step of the chain, gives null, so the
     * estimates fall back to saved data when no fight is running.
     */
    private LiveFighter findActivePlayerFighter() {
        final LiveFightSystem liveFightSystem;
        try {
            liveFightSystem = API.get(LiveFightSystem.class);
        } catch (Exception e) {
            return null;
        }
        if (liveFightSystem == null || liveFightSystem.getStateMachine() == null) {
            return null;
        }

        final LiveFightController controller = liveFightSystem.getStateMachine().getFightController();
        if (controller == null) {
            return null;
        }
        return controller.getPlayerFighter();
    }

    /**
     * Fixed reward amount of 5 for generated quests.
     */
    public int getGeneratedRewardCount() {
        return GENERATED_REWARD_COUNT;
    }
}
