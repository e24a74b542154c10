/*
 * Holds a tree of miscellaneous game tuning values that read() fills from a JSON object. Required
 * sections (notifications, liveFight, drawTicketConversion and the nested pieces under them) throw
 * IllegalArgumentException naming the dotted path when absent. The optional sections roadmap and
 * shovelReward, and every top-level scalar, fall back to empty or default values instead. The
 * nested config objects are final and created once, so read() overwrites their fields in place,
 * and any reference obtained earlier from a getter shows the new values after a later read. The
 * convenience getters on the outer class simply reach through these nested objects.
 */
package com.dralevia.zombieoutpost.data.game;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.engine.data.shop.RewardPayload;

public class MiscConfigsData implements Json.Serializable {

    /**
     * These defaults serve as both the initial field values and the fallbacks in read() when a key
     * is absent, so changing one here affects both cases.
     */
    private static final float DEFAULT_SPECIAL_DROP_SKIP_COOLDOWN_SECONDS = 1.5f;
    private static final float DEFAULT_PVP_FIGHT_HOLD_TO_SLOW_DELAY_SECONDS = 0.15f;
    private static final float DEFAULT_PVP_FIGHT_HOLD_TO_SLOW_TARGET_TIME_SCALE = 0.25f;
    private static final float DEFAULT_PVP_FIGHT_HOLD_TO_SLOW_IN_DURATION_SECONDS = 0.1f;
    private static final float DEFAULT_PVP_FIGHT_HOLD_TO_SLOW_OUT_DURATION_SECONDS = 0.1f;
    private static final float DEFAULT_PVP_FIGHT_END_DELAY_SECONDS = 1.75f;
    private static final int DEFAULT_FIGHT_SHARE_WORLD_DAILY_LIMIT = 3;
    private static final float DEFAULT_DROP_REVEAL_PARALLELISM_BONUS_MULTIPLIER = 1.5f;
    /**
     * A single shared zero-length array, which RoadmapConfig reuses whenever it has no duration
     * overrides; emptiness is therefore checked by length, not by null.
     */
    private static final int[] EMPTY_INT_ARRAY = new int[0];
    /**
     * Nested sections are built once and never replaced; read() fills them in place.
     */
    private final NotificationsConfig notifications = new NotificationsConfig();
    private final LiveFightConfig liveFight = new LiveFightConfig();
    private final DrawTicketConversionConfig drawTicketConversion = new DrawTicketConversionConfig();
    private final RoadmapConfig roadmap = new RoadmapConfig();
    private boolean rewardedAdConfirmationDialogEnabled = true;
    private int fightShareWorldDailyLimit = DEFAULT_FIGHT_SHARE_WORLD_DAILY_LIMIT;
    private float pvpFightEndDelaySeconds = DEFAULT_PVP_FIGHT_END_DELAY_SECONDS;
    private float pvpFightHoldToSlowDelaySeconds = DEFAULT_PVP_FIGHT_HOLD_TO_SLOW_DELAY_SECONDS;
    private float pvpFightHoldToSlowTargetTimeScale = DEFAULT_PVP_FIGHT_HOLD_TO_SLOW_TARGET_TIME_SCALE;
    private float pvpFightHoldToSlowInDurationSeconds = DEFAULT_PVP_FIGHT_HOLD_TO_SLOW_IN_DURATION_SECONDS;
    private float pvpFightHoldToSlowOutDurationSeconds = DEFAULT_PVP_FIGHT_HOLD_TO_SLOW_OUT_DURATION_SECONDS;
    private float dropRevealParallelismBonusMultiplier = DEFAULT_DROP_REVEAL_PARALLELISM_BONUS_MULTIPLIER;
    private float specialDropSkipCooldownSeconds = DEFAULT_SPECIAL_DROP_SKIP_COOLDOWN_SECONDS;

    public NotificationsConfig getNotifications() {
        return notifications;
    }

    public LiveFightConfig getLiveFight() {
        return liveFight;
    }

    public DrawTicketConversionConfig getDrawTicketConversion() {
        return drawTicketConversion;
    }

    public RoadmapConfig getRoadmap() {
        return roadmap;
    }

    public boolean isRewardedAdConfirmationDialogEnabled() {
        return rewardedAdConfirmationDialogEnabled;
    }

    public int getFightShareWorldDailyLimit() {
        return fightShareWorldDailyLimit;
    }

    public float getPvpFightEndDelaySeconds() {
        return pvpFightEndDelaySeconds;
    }

    public float getPvpFightHoldToSlowDelaySeconds() {
        return pvpFightHoldToSlowDelaySeconds;
    }

    public float getPvpFightHoldToSlowTargetTimeScale() {
        return pvpFightHoldToSlowTargetTimeScale;
    }

    public float getPvpFightHoldToSlowInDurationSeconds() {
        return pvpFightHoldToSlowInDurationSeconds;
    }

    public float getPvpFightHoldToSlowOutDurationSeconds() {
        return pvpFightHoldToSlowOutDurationSeconds;
    }

    public float getDropRevealParallelismBonusMultiplier() {
        return dropRevealParallelismBonusMultiplier;
    }

    public float getSpecialDropSkipCooldownSeconds() {
        return specialDropSkipCooldownSeconds;
    }

    /**
     * Reaches through notifications.dailyReset; the value is 0 until read() has assigned it.
     */
    public long getDailyResetNotificationDelayAfterResetMillis() {
        return notifications.getDailyReset().getDelayAfterResetMillis();
    }

    /**
     * Returns the same LimitedTimedBoostConfig instance on every call, updated in place by each
     * read().
     */
    public LimitedTimedBoostConfig getLfRunningFightingSpeedBoost() {
        return liveFight.getBoosts().getRunningFightingSpeed();
    }

    public LimitedTimedBoostConfig getLfLootingSpeedBoost() {
        return liveFight.getBoosts().getLootingSpeed();
    }

    /**
     * Check isConfigured() on the result before using its counts or payload, because shovelReward
     * is optional.
     */
    public ShovelRewardBoostConfig getLfShovelRewardBoost() {
        return liveFight.getBoosts().getShovelReward();
    }

    public int getDrawTicketToHcRate() {
        return drawTicketConversion.getTicketToHcRate();
    }

    public int getPetDrawTopUpMaxMultiplier() {
        return drawTicketConversion.getPetTopUpMaxMultiplier();
    }

    public boolean isDrawTicketScreenTopUpConfirmationEnabled() {
        return drawTicketConversion.isScreenTopUpConfirmationEnabled();
    }

    /**
     * Returns 0 when no override applies, either because the array is empty or because the clamped
     * entry is not positive.
     */
    public int getRoadmapSupplyRunDurationSecondsOverride(int supplyRunIndex) {
        return roadmap.getSupplyRunDurationSecondsOverride(supplyRunIndex);
    }

    /**
     * Returns 1 when no multiplier overrides exist; negative entries come back as 0.
     */
    public float getRoadmapSupplyRunRewardMultiplierOverride(int supplyRunIndex) {
        return roadmap.getSupplyRunRewardMultiplierOverride(supplyRunIndex);
    }

    public boolean shouldShowRoadmapSupplyRunDurationSelector(int supplyRunIndex) {
        return roadmap.shouldShowSupplyRunDurationSelector(supplyRunIndex);
    }

    @Override
    public void write(Json json) {

    }

    @Override
    public void read(Json json, JsonValue jsonData) {
        // Required sections are read first, and a missing one throws and stops read(). Sections
        // already processed keep their new values, and everything after the throw keeps its
        // previous values.
        notifications.read(requireChild(jsonData, "notifications", "misc-configs"));
        liveFight.read(requireChild(jsonData, "liveFight", "misc-configs"));
        drawTicketConversion.read(requireChild(jsonData, "drawTicketConversion", "misc-configs"));
        // roadmap is optional; passing null here resets its overrides to empty arrays instead of
        // throwing.
        roadmap.read(jsonData == null ? null : jsonData.get("roadmap"));
        // Each scalar falls back to its default when jsonData is null or the key is absent, so
        // configs that omit these keys still load.
        rewardedAdConfirmationDialogEnabled = readBoolean(jsonData, "rewardedAdConfirmationDialogEnabled", true);
        fightShareWorldDailyLimit = readInt(jsonData, "fightShareWorldDailyLimit", DEFAULT_FIGHT_SHARE_WORLD_DAILY_LIMIT);
        pvpFightEndDelaySeconds = readFloat(jsonData, "pvpFightEndDelaySeconds", DEFAULT_PVP_FIGHT_END_DELAY_SECONDS);
        pvpFightHoldToSlowDelaySeconds = readFloat(jsonData, "pvpFightHoldToSlowDelaySeconds", DEFAULT_PVP_FIGHT_HOLD_TO_SLOW_DELAY_SECONDS);
        pvpFightHoldToSlowTargetTimeScale = readFloat(jsonData, "pvpFightHoldToSlowTargetTimeScale", DEFAULT_PVP_FIGHT_HOLD_TO_SLOW_TARGET_TIME_SCALE);
        pvpFightHoldToSlowInDurationSeconds = readFloat(jsonData, "pvpFightHoldToSlowInDurationSeconds", DEFAULT_PVP_FIGHT_HOLD_TO_SLOW_IN_DURATION_SECONDS);
        pvpFightHoldToSlowOutDurationSeconds = readFloat(jsonData, "pvpFightHoldToSlowOutDurationSeconds", DEFAULT_PVP_FIGHT_HOLD_TO_SLOW_OUT_DURATION_SECONDS);
        dropRevealParallelismBonusMultiplier = readFloat(jsonData, "dropRevealParallelismBonusMultiplier", DEFAULT_DROP_REVEAL_PARALLELISM_BONUS_MULTIPLIER);
        specialDropSkipCooldownSeconds = readFloat(jsonData, "specialDropSkipCooldownSeconds", DEFAULT_SPECIAL_DROP_SKIP_COOLDOWN_SECONDS);
    }

    /**
     * Returns the child or throws with the full path, e.g. key "boosts" under
     * "misc-configs.liveFight" reports "misc-configs.liveFight.boosts". A null jsonData is treated
     * exactly like a missing key.
     */
    private static JsonValue requireChild(JsonValue jsonData, String key, String parentName) {
        JsonValue value = jsonData == null ? null : jsonData.get(key);
        if (value == null) {
            throw new IllegalArgumentException("Missing misc config field: " + parentName + "." + key);
        }
        return value;
    }

    /**
     * The require* helpers throw through requireChild when the key is absent; otherwise they
     * convert with JsonValue's as* methods.
     */
    private static float requireFloat(JsonValue jsonData, String key, String parentName) {
        return requireChild(jsonData, key, parentName).asFloat();
    }

    private static int requireInt(JsonValue jsonData, String key, String parentName) {
        return requireChild(jsonData, key, parentName).asInt();
    }

    private static long requireLong(JsonValue jsonData, String key, String parentName) {
        return requireChild(jsonData, key, parentName).asLong();
    }

    /**
     * The read* helpers never throw on absence: a null parent or a missing key returns
     * defaultValue.
     */
    private static boolean readBoolean(JsonValue jsonData, String key, boolean defaultValue) {
        if (jsonData == null) {
            return defaultValue;
        }
        JsonValue value = jsonData.get(key);
        return value == null ? defaultValue : value.asBoolean();
    }

    private static int readInt(JsonValue jsonData, String key, int defaultValue) {
        if (jsonData == null) {
            return defaultValue;
        }
        JsonValue value = jsonData.get(key);
        return value == null ? defaultValue : value.asInt();
    }

    private static float readFloat(JsonValue jsonData, String key, float defaultValue) {
        if (jsonData == null) {
            return defaultValue;
        }
        JsonValue value = jsonData.get(key);
        return value == null ? defaultValue : value.asFloat();
    }

    /**
     * Contains only dailyReset, which is required whenever notifications is present.
     */
    public static class NotificationsConfig {
        private final DailyResetNotificationConfig dailyReset = new DailyResetNotificationConfig();

        public DailyResetNotificationConfig getDailyReset() {
            return dailyReset;
        }

        private void read(JsonValue jsonData) {
            dailyReset.read(requireChild(jsonData, "dailyReset", "misc-configs.notifications"));
        }
    }

    public static class DailyResetNotificationConfig {
        /**
         * 0 until read() runs; after a successful read it holds the configured delay.
         */
        private long delayAfterResetMillis;

        public long getDelayAfterResetMillis() {
            return delayAfterResetMillis;
        }

        private void read(JsonValue jsonData) {
            delayAfterResetMillis = requireLong(jsonData, "delayAfterResetMillis", "misc-configs.notifications.dailyReset");
        }
    }

    /**
     * Wraps the boosts section, which is required under liveFight.
     */
    public static class LiveFightConfig {
        private final LiveFightBoostsConfig boosts = new LiveFightBoostsConfig();

        public LiveFightBoostsConfig getBoosts() {
            return boosts;
        }

        private void read(JsonValue jsonData) {
            boosts.read(requireChild(jsonData, "boosts", "misc-configs.liveFight"));
        }
    }

    public static class LiveFightBoostsConfig {
        private final LimitedTimedBoostConfig runningFightingSpeed = new LimitedTimedBoostConfig();
        private final LimitedTimedBoostConfig lootingSpeed = new LimitedTimedBoostConfig();
        private final ShovelRewardBoostConfig shovelReward = new ShovelRewardBoostConfig();

        public LimitedTimedBoostConfig getRunningFightingSpeed() {
            return runningFightingSpeed;
        }

        public LimitedTimedBoostConfig getLootingSpeed() {
            return lootingSpeed;
        }

        public ShovelRewardBoostConfig getShovelReward() {
            return shovelReward;
        }

        private void read(JsonValue jsonData) {
            // The two speed boosts are required, and each gets its full dotted path as parentName
            // so errors name the exact section. shovelReward is optional and receives null when it
            // is absent.
            runningFightingSpeed.read(requireChild(jsonData, "runningFightingSpeed", "misc-configs.liveFight.boosts"), "misc-configs.liveFight.boosts.runningFightingSpeed");
            lootingSpeed.read(requireChild(jsonData, "lootingSpeed", "misc-configs.liveFight.boosts"), "misc-configs.liveFight.boosts.lootingSpeed");
            shovelReward.read(jsonData == null ? null : jsonData.get("shovelReward"));
        }
    }

    /**
     * Adds an activation limit and a cooldown on top of TimedBoostConfig. super.read runs first,
     * so a missing multiplier, minutesPerActivation or maxMinutes is reported before a missing
     * activationLimit.
     */
    public static class LimitedTimedBoostConfig extends TimedBoostConfig {
        private int activationLimit;
        private int cooldownSeconds;

        public int getActivationLimit() {
            return activationLimit;
        }

        public int getCooldownSeconds() {
            return cooldownSeconds;
        }

        @Override
        protected void read(JsonValue jsonData, String parentName) {
            super.read(jsonData, parentName);
            activationLimit = requireInt(jsonData, "activationLimit", parentName);
            cooldownSeconds = requireInt(jsonData, "cooldownSeconds", parentName);
        }
    }

    /**
     * An optional boost whose configured flag tells callers whether activationLimit,
     * cooldownSeconds and payload carry real values.
     */
    public static class ShovelRewardBoostConfig {
        private boolean configured;
        private int activationLimit;
        private int cooldownSeconds;
        private RewardPayload payload;

        public int getActivationLimit() {
            return activationLimit;
        }

        public int getCooldownSeconds() {
            return cooldownSeconds;
        }

        public RewardPayload getPayload() {
            return payload;
        }

        public boolean isConfigured() {
            return configured;
        }

        private void read(JsonValue jsonData) {
            // When the section is absent, every field is reset to zero or null, so a re-read
            // without it does not keep values from an earlier read.
            configured = jsonData != null;
            if (!configured) {
                activationLimit = 0;
                cooldownSeconds = 0;
                payload = null;
                return;
            }

            // Once the section exists, activationLimit, cooldownSeconds and payload are all
            // required.
            activationLimit = requireInt(jsonData, "activationLimit", "misc-configs.liveFight.boosts.shovelReward");
            cooldownSeconds = requireInt(jsonData, "cooldownSeconds", "misc-configs.liveFight.boosts.shovelReward");
            JsonValue payloadJson = requireChild(jsonData, "payload", "misc-configs.liveFight.boosts.shovelReward");
            // The payload is built by handing the raw payload JSON to the RewardPayload
            // constructor.
            payload = new RewardPayload(payloadJson);
        }
    }

    /**
     * Base boost fields, all required; parentName comes from the caller, so error messages carry
     * the path of the section being read.
     */
    public static class TimedBoostConfig {
        private float multiplier;
        private float minutesPerActivation;
        private float maxMinutes;

        public float getMultiplier() {
            return multiplier;
        }

        public float getMinutesPerActivation() {
            return minutesPerActivation;
        }

        public float getMaxMinutes() {
            return maxMinutes;
        }

        /**
         * Protected and overridable, so subclasses can read extra keys after calling super.read
         * with the same parentName.
         */
        protected void read(JsonValue jsonData, String parentName) {
            multiplier = requireFloat(jsonData, "multiplier", parentName);
            minutesPerActivation = requireFloat(jsonData, "minutesPerActivation", parentName);
            maxMinutes = requireFloat(jsonData, "maxMinutes", parentName);
        }
    }

    /**
     * Both ints are required; only the screen confirmation flag is optional.
     */
    public static class DrawTicketConversionConfig {
        private int ticketToHcRate;
        private int petTopUpMaxMultiplier;
        private boolean screenTopUpConfirmationEnabled;

        public int getTicketToHcRate() {
            return ticketToHcRate;
        }

        public int getPetTopUpMaxMultiplier() {
            return petTopUpMaxMultiplier;
        }

        public boolean isScreenTopUpConfirmationEnabled() {
            return screenTopUpConfirmationEnabled;
        }

        private void read(JsonValue jsonData) {
            ticketToHcRate = requireInt(jsonData, "ticketToHcRate", "misc-configs.drawTicketConversion");
            petTopUpMaxMultiplier = requireInt(jsonData, "petTopUpMaxMultiplier", "misc-configs.drawTicketConversion");
            // Optional and defaults to false, unlike the two required ints above.
            screenTopUpConfirmationEnabled = readBoolean(jsonData, "screenTopUpConfirmationEnabled", false);
        }
    }

    /**
     * Holds per-supply-run overrides looked up by run index. An index past the end of an array
     * uses its last element, and a negative index uses the first.
     */
    public static class RoadmapConfig {
        private static final int SECONDS_PER_MINUTE = 60;
        private static final float DEFAULT_REWARD_MULTIPLIER = 1f;
        /**
         * Both arrays are empty rather than null when unset, and every lookup checks length before
         * indexing.
         */
        private int[] supplyRunDurationMinutesOverrides = EMPTY_INT_ARRAY;
        private float[] supplyRunRewardMultiplierOverrides = new float[0];

        /**
         * Returns the stored array itself rather than a copy.
         */
        public int[] getSupplyRunDurationMinutesOverrides() {
            return supplyRunDurationMinutesOverrides;
        }

        public float[] getSupplyRunRewardMultiplierOverrides() {
            return supplyRunRewardMultiplierOverrides;
        }

        /**
         * A null section resets both arrays, so a re-read without roadmap clears earlier
         * overrides.
         */
        private void read(JsonValue jsonData) {
            if (jsonData == null) {
                supplyRunDurationMinutesOverrides = EMPTY_INT_ARRAY;
                supplyRunRewardMultiplierOverrides = new float[0];
                return;
            }

            JsonValue durationsJson = jsonData.get("supplyRunDurationMinutesOverrides");
            if (durationsJson == null) {
                supplyRunDurationMinutesOverrides = EMPTY_INT_ARRAY;
            } else {
                int[] durations = durationsJson.asIntArray();
                // A null or zero-length parse result maps to the shared empty array.
                supplyRunDurationMinutesOverrides = durations == null || durations.length == 0 ? EMPTY_INT_ARRAY : durations;
            }

            JsonValue multipliersJson = jsonData.get("supplyRunRewardMultiplierOverrides");
            if (multipliersJson == null) {
                supplyRunRewardMultiplierOverrides = new float[0];
                // Durations were already assigned above, so returning here leaves only the
                // multipliers at their empty default.
                return;
            }

            float[] multipliers = multipliersJson.asFloatArray();
            supplyRunRewardMultiplierOverrides = multipliers == null || multipliers.length == 0 ? new float[0] : multipliers;
        }

        /**
         * Converts the clamped entry from minutes to seconds, with 0 meaning "no override". For
         * example, overrides [30, 60] with index 5 clamp to index 1 and give 60 * 60 = 3600.
         */
        private int getSupplyRunDurationSecondsOverride(int supplyRunIndex) {
            if (supplyRunDurationMinutesOverrides.length == 0) {
                return 0;
            }

            // Clamping makes the last entry apply to every later run, and the first entry to any
            // negative index.
            int index = Math.max(0, Math.min(supplyRunIndex, supplyRunDurationMinutesOverrides.length - 1));
            int durationMinutes = supplyRunDurationMinutesOverrides[index];
            if (durationMinutes <= 0) {
                return 0;
            }

            // Multiplying in long keeps large minute values from overflowing int, and results at
            // or above Integer.MAX_VALUE are capped. For example, 40000000 minutes gives
            // 2400000000 seconds, which is capped to 2147483647.
            long durationSeconds = (long) durationMinutes * SECONDS_PER_MINUTE;
            return durationSeconds >= Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) durationSeconds;
        }

        /**
         * An empty array yields 1, meaning no scaling. Otherwise the clamped entry is returned,
         * with negatives raised to 0; e.g. [1.5, -2] with index 3 clamps to index 1, and -2
         * becomes 0.
         */
        private float getSupplyRunRewardMultiplierOverride(int supplyRunIndex) {
            if (supplyRunRewardMultiplierOverrides.length == 0) {
                return DEFAULT_REWARD_MULTIPLIER;
            }

            int index = Math.max(0, Math.min(supplyRunIndex, supplyRunRewardMultiplierOverrides.length - 1));
            return Math.max(0f, supplyRunRewardMultiplierOverrides[index]);
        }

        /**
         * True only for the last configured run or any later index, and only when that clamped
         * entry is a positive duration. With [30, 0], index 1 or higher reads 0 minutes and gives
         * false; index 0 is below the last slot and also gives false.
         */
        private boolean shouldShowSupplyRunDurationSelector(int supplyRunIndex) {
            return supplyRunDurationMinutesOverrides.length > 0
                    && supplyRunIndex >= supplyRunDurationMinutesOverrides.length - 1
                    && getSupplyRunDurationSecondsOverride(supplyRunIndex) > 0;
        }
    }
}
