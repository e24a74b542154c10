/*
 * Shared helpers for quest generators. They hand-build quest JSON with a fixed reward block, scale
 * and randomize target numbers, round targets to readable values and check whether a tutorial
 * feature is active. The JSON writer escapes only backslashes and double quotes, and copies extra
 * fields into the output unchanged.
 */
package com.dralevia.zombieoutpost.logic.livefight.quests;

import com.badlogic.gdx.math.MathUtils;
import com.dralevia.engine.api.API;
import com.dralevia.engine.logic.tutorial.AbstractFeature;
import com.dralevia.engine.logic.tutorial.TutorialFeatureManager;
import com.dralevia.engine.utils.MathCompatUtils;

public class LFQuestGenerationUtils {

    private LFQuestGenerationUtils() {
    }

    /**
     * Example: ("q1", LOOT, "hc", 0) gives
     * {"id":"q1","type":"loot","r":{"id":"currency","type":"hc","count":1}}; the count is raised
     * to at least 1.
     */
    public static LFQuestGeneratedTemplate buildGeneratedTemplate(final String id,
                                                                  final LFQuestType type,
                                                                  final String rewardType,
                                                                  final int rewardCount,
                                                                  final String... extraFields) {
        final StringBuilder builder = new StringBuilder(256);
        builder.append('{');
        appendJsonStringField(builder, "id", id);
        builder.append(',');
        appendJsonStringField(builder, "type", type.getId());

        // Extra fields must already be complete key:value JSON fragments, because they are
        // appended unescaped; null or blank entries are skipped.
        if (extraFields != null) {
            for (String extraField : extraFields) {
                if (extraField == null || extraField.trim().isEmpty()) continue;
                builder.append(',');
                builder.append(extraField);
            }
        }

        builder.append(",\"r\":{");
        appendJsonStringField(builder, "id", "currency");
        builder.append(',');
        appendJsonStringField(builder, "type", rewardType);
        builder.append(",\"count\":").append(Math.max(1, rewardCount));
        builder.append("}}");

        return new LFQuestGeneratedTemplate(id, builder.toString());
    }

    /**
     * Base and per-step values are raised to at least 1 and steps to at least 0, so (10, 5, 3)
     * gives 25 and (0, 0, -2) gives 1.
     */
    public static int scaledTarget(final int base, final int perStep, final int steps) {
        final int safeBase = Math.max(1, base);
        final int safePerStep = Math.max(1, perStep);
        return safeBase + Math.max(0, steps) * safePerStep;
    }

    /**
     * Orders the bounds first so either argument order works; both ends are inclusive.
     */
    public static int randomInRange(final int first, final int second) {
        return MathUtils.random(Math.min(first, second), Math.max(first, second));
    }

    /**
     * Non-finite input gives 1; otherwise the value is clamped to at least 1 and saturated at
     * Integer.MAX_VALUE before the int overload rounds it.
     */
    public static int roundToNiceNumber(final double value) {
        if (!MathCompatUtils.isFinite(value)) return 1;
        final double clamped = Math.max(1D, value);
        return roundToNiceNumber(clamped >= Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) Math.round(clamped));
    }

    /**
     * Below 100 the value rounds to a multiple of 5, so 87 gives 85. Above that the step is 10
     * raised to (digit count − 2), so 1234 uses a step of 100 and gives 1200.
     */
    public static int roundToNiceNumber(final int value) {
        final int safeValue = Math.max(1, value);
        if (safeValue < 100) {
            return roundToStep(safeValue, 5);
        }

        final int magnitude = (int) Math.pow(10D, Math.max(0, (int) Math.floor(Math.log10(safeValue)) - 1));
        return Math.max(magnitude, roundToStep(safeValue, magnitude));
    }

    /**
     * Rounds to the nearest multiple using float division, but never returns less than one step,
     * so 2 with a step of 5 gives 5.
     */
    private static int roundToStep(final int value, final int step) {
        final int safeStep = Math.max(1, step);
        return Math.max(safeStep, Math.round((float) value / (float) safeStep) * safeStep);
    }

    /**
     * Returns {@code true} if the tutorial feature manager reports the given feature as ACTIVE.
     */
    public static boolean isFeatureActive(final Class<? extends AbstractFeature> featureClass) {
        // Any exception during the lookup counts as not active rather than reaching the caller.
        try {
            final TutorialFeatureManager tutorialFeatureManager = API.get(TutorialFeatureManager.class);
            if (tutorialFeatureManager == null) return false;
            final AbstractFeature feature = tutorialFeatureManager.getFeature(featureClass);
            return feature != null && feature.getState() == TutorialFeatureManager.FeatureState.ACTIVE;
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Writes "key":"value" with only the value escaped, so keys must be plain literals.
     */
    private static void appendJsonStringField(final StringBuilder builder, final String key, final String value) {
        builder.append('"').append(key).append('"').append(':').append('"').append(escapeJson(value)).append('"');
    }

    /**
     * A null value becomes an empty string. Backslashes are escaped before quotes so the
     * backslashes added for quotes are not doubled.
     */
    private static String escapeJson(final String raw) {
        if (raw == null) return "";
        return raw
                .replace("\\", "\\\\")
                .replace("\"", "\\\"");
    }
}
