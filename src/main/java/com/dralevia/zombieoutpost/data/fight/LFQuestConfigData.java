/*
 * Holds tuning values for live-fight quests and fills them from JSON, raising each number to a
 * lower bound as it goes. read first rebuilds the enabled quest type list, then reads the
 * top-level numbers and the reward currency. For each quest kind it then reads a nested object,
 * falling back to a flat top-level key and finally to the field's current value. Each nested
 * config's normalize runs after its setters, so every minimum is at least 1 and every maximum is
 * at least its minimum.
 */
package com.dralevia.zombieoutpost.data.fight;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.zombieoutpost.logic.livefight.quests.LFQuestType;

import lombok.Data;

@Data
public class LFQuestConfigData implements Json.Serializable {
    /**
     * Final and refilled in place by read, so any holder of this Array sees the new contents;
     * after read it is never empty.
     */
    private final Array<LFQuestType> enabledTypes = new Array<>();
    /**
     * Unlike the other numbers, read clamps this one to 0 rather than 1, so 0 is an accepted
     * value.
     */
    private int recentQuestTypeWindow = 3;
    private int relativeQuestBaseTarget = 5;
    private int relativeQuestTargetStep = 5;
    private int damageQuestBaseTarget = 5000;
    private int damageQuestTargetStep = 2500;
    private int drawQuestBaseTarget = 3;
    private int drawQuestTargetStep = 1;
    private int defaultRewardCount = 10;
    /**
     * read also restores this value when the JSON gives a blank string.
     */
    private String defaultRewardCurrency = "loot_shovel";

    private final DealDamageQuestConfig dealDamageQuest = new DealDamageQuestConfig();
    private final EnhanceItemQuestConfig enhanceItemQuest = new EnhanceItemQuestConfig();
    private final ShovelLevelQuestConfig shovelLevelQuest = new ShovelLevelQuestConfig();
    private final ClearLevelQuestConfig clearLevelQuest = new ClearLevelQuestConfig();
    private final DrawQuestConfig drawQuest = new DrawQuestConfig();
    private final DefeatEnemiesQuestConfig defeatEnemiesQuest = new DefeatEnemiesQuestConfig();

    @Override
    public void write(Json json) {
    }

    @Override
    public void read(Json json, JsonValue jsonData) {
        // Cleared first so that calling read again replaces the list rather than appending to it.
        enabledTypes.clear();
        JsonValue enabledNode = jsonData.get("enabledTypes");
        if (enabledNode != null && enabledNode.isArray()) {
            for (JsonValue node : enabledNode) {
                LFQuestType questType = LFQuestType.fromId(node.asString());
                // Ids that fromId maps to null are skipped, and identity contains drops repeats,
                // so a list naming one type twice keeps a single entry in first-seen order.
                if (questType != null && !enabledTypes.contains(questType, true)) {
                    enabledTypes.add(questType);
                }
            }
        }
        // A missing key, a non-array node or a list with no recognised ids all end here, enabling
        // every type.
        if (enabledTypes.isEmpty()) {
            enabledTypes.addAll(LFQuestType.values());
        }

        // getInt falls back to the field itself, so a missing key keeps its value from
        // construction or an earlier read; a value of -2 becomes 0 here, and 0 becomes 1 in the
        // lines below.
        recentQuestTypeWindow = Math.max(0, jsonData.getInt("recentQuestTypeWindow", recentQuestTypeWindow));
        relativeQuestBaseTarget = Math.max(1, jsonData.getInt("relativeQuestBaseTarget", relativeQuestBaseTarget));
        relativeQuestTargetStep = Math.max(1, jsonData.getInt("relativeQuestTargetStep", relativeQuestTargetStep));
        damageQuestBaseTarget = Math.max(1, jsonData.getInt("damageQuestBaseTarget", damageQuestBaseTarget));
        damageQuestTargetStep = Math.max(1, jsonData.getInt("damageQuestTargetStep", damageQuestTargetStep));
        drawQuestBaseTarget = Math.max(1, jsonData.getInt("drawQuestBaseTarget", drawQuestBaseTarget));
        drawQuestTargetStep = Math.max(1, jsonData.getInt("drawQuestTargetStep", drawQuestTargetStep));
        defaultRewardCount = Math.max(1, jsonData.getInt("defaultRewardCount", defaultRewardCount));
        // getString gives the default only when the key is absent; an explicit JSON null or a
        // whitespace-only string is caught by the check below.
        defaultRewardCurrency = jsonData.getString("defaultRewardCurrency", defaultRewardCurrency);
        if (defaultRewardCurrency == null || defaultRewardCurrency.trim().isEmpty()) {
            defaultRewardCurrency = "loot_shovel";
        }

        JsonValue dealDamageNode = jsonData.get("dealDamageQuest");
        // Precedence is the nested key first, then the flat key, then the current value; for
        // example, a nested targetDurationMinMinutes of 0 becomes 1.
        dealDamageQuest.setTargetDurationMinMinutes(Math.max(1, readInt(dealDamageNode, "targetDurationMinMinutes",
                jsonData.getInt("dealDamageQuestTargetDurationMinMinutes", dealDamageQuest.getTargetDurationMinMinutes()))));
        dealDamageQuest.setTargetDurationMaxMinutes(Math.max(1, readInt(dealDamageNode, "targetDurationMaxMinutes",
                jsonData.getInt("dealDamageQuestTargetDurationMaxMinutes", dealDamageQuest.getTargetDurationMaxMinutes()))));
        // Runs after both setters so the maximum is compared against the final minimum; a minimum
        // of 6 with a maximum of 4 gives a maximum of 6.
        dealDamageQuest.normalize();

        JsonValue enhanceNode = jsonData.get("enhanceItemQuest");
        enhanceItemQuest.setPetsTargetMin(Math.max(1, readInt(enhanceNode, "petsTargetMin",
                jsonData.getInt("enhancePetsTargetMin", enhanceItemQuest.getPetsTargetMin()))));
        enhanceItemQuest.setPetsTargetMax(Math.max(1, readInt(enhanceNode, "petsTargetMax",
                jsonData.getInt("enhancePetsTargetMax", enhanceItemQuest.getPetsTargetMax()))));
        enhanceItemQuest.normalize();

        JsonValue levelNode = jsonData.get("shovelLevelQuest");
        // A single bound with no maximum, so normalize only keeps it at 1 or more.
        shovelLevelQuest.setMaxGeneratedTargetLevel(Math.max(1, readInt(levelNode, "maxGeneratedTargetLevel",
                jsonData.getInt("shovelQuestMaxGeneratedLevel", shovelLevelQuest.getMaxGeneratedTargetLevel()))));
        shovelLevelQuest.normalize();

        JsonValue clearNode = jsonData.get("clearLevelQuest");
        clearLevelQuest.setEncountersToClearMin(Math.max(1, readInt(clearNode, "encountersToClearMin",
                jsonData.getInt("clearLevelQuestEncountersToClearMin", clearLevelQuest.getEncountersToClearMin()))));
        clearLevelQuest.setEncountersToClearMax(Math.max(1, readInt(clearNode, "encountersToClearMax",
                jsonData.getInt("clearLevelQuestEncountersToClearMax", clearLevelQuest.getEncountersToClearMax()))));
        clearLevelQuest.normalize();

        JsonValue drawNode = jsonData.get("drawQuest");
        // These nested keys are called targetMin and targetMax here and under defeatEnemiesQuest;
        // the two kinds are told apart only by the parent node and the flat-key prefix.
        drawQuest.setTargetMin(Math.max(1, readInt(drawNode, "targetMin",
                jsonData.getInt("drawQuestTargetMin", drawQuest.getTargetMin()))));
        drawQuest.setTargetMax(Math.max(1, readInt(drawNode, "targetMax",
                jsonData.getInt("drawQuestTargetMax", drawQuest.getTargetMax()))));
        drawQuest.normalize();

        JsonValue defeatNode = jsonData.get("defeatEnemiesQuest");
        defeatEnemiesQuest.setTargetMin(Math.max(1, readInt(defeatNode, "targetMin",
                jsonData.getInt("defeatEnemiesQuestTargetMin", defeatEnemiesQuest.getTargetMin()))));
        defeatEnemiesQuest.setTargetMax(Math.max(1, readInt(defeatNode, "targetMax",
                jsonData.getInt("defeatEnemiesQuestTargetMax", defeatEnemiesQuest.getTargetMax()))));
        defeatEnemiesQuest.normalize();
    }

    // Reads a key from a nested object node, falling back when the node is absent or not an object.
    private static int readInt(JsonValue node, String key, int fallback) {
        if (node == null || !node.isObject()) {
            return fallback;
        }
        // Inside a valid object, a missing key also returns the fallback, which is the flat key's
        // value or the current field value.
        return node.getInt(key, fallback);
    }

    /**
     * Duration range, in minutes, used by the deal-damage quest; both bounds are set by read and
     * then normalised.
     */
    @Data
    public static class DealDamageQuestConfig {
        private int targetDurationMinMinutes = 3;
        private int targetDurationMaxMinutes = 5;

        /**
         * Clamps the minimum first, so the maximum is never raised to a value below 1; for
         * example, 0 and 0 become 1 and 1.
         */
        public void normalize() {
            targetDurationMinMinutes = Math.max(1, targetDurationMinMinutes);
            targetDurationMaxMinutes = Math.max(targetDurationMinMinutes, targetDurationMaxMinutes);
        }
    }

    /**
     * Minimum and maximum pets target for the enhance-item quest, ordered by normalize.
     */
    @Data
    public static class EnhanceItemQuestConfig {
        private int petsTargetMin = 10;
        private int petsTargetMax = 40;

        public void normalize() {
            petsTargetMin = Math.max(1, petsTargetMin);
            petsTargetMax = Math.max(petsTargetMin, petsTargetMax);
        }
    }

    @Data
    public static class ShovelLevelQuestConfig {
        private int maxGeneratedTargetLevel = 7;

        public void normalize() {
            maxGeneratedTargetLevel = Math.max(1, maxGeneratedTargetLevel);
        }
    }

    /**
     * Encounter-count range for the clear-level quest, normalised in the same way as the other
     * ranges.
     */
    @Data
    public static class ClearLevelQuestConfig {
        private int encountersToClearMin = 1;
        private int encountersToClearMax = 3;

        public void normalize() {
            encountersToClearMin = Math.max(1, encountersToClearMin);
            encountersToClearMax = Math.max(encountersToClearMin, encountersToClearMax);
        }
    }

    /**
     * Target range for the draw quest; read can set it separately from drawQuestBaseTarget and
     * drawQuestTargetStep.
     */
    @Data
    public static class DrawQuestConfig {
        private int targetMin = 40;
        private int targetMax = 60;

        public void normalize() {
            targetMin = Math.max(1, targetMin);
            targetMax = Math.max(targetMin, targetMax);
        }
    }

    /**
     * Target range for the defeat-enemies quest, with defaults of 100 to 300.
     */
    @Data
    public static class DefeatEnemiesQuestConfig {
        private int targetMin = 100;
        private int targetMax = 300;

        /**
         * Same ordering as the other normalize methods: minimum to at least 1, then maximum to at
         * least the minimum.
         */
        public void normalize() {
            targetMin = Math.max(1, targetMin);
            targetMax = Math.max(targetMin, targetMax);
        }
    }
}
