package com.dralevia.zombieoutpost.logic.livefight.quests;

import com.badlogic.gdx.utils.Array;
import com.dralevia.zombieoutpost.data.fight.LFQuestConfigData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.logic.livefight.LiveFightSaveData;
import com.dralevia.zombieoutpost.logic.livefight.quests.types.ILFQuest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Master dispatcher for runtime LF quest generation.
 *
 * <p>On each call to {@link #generate()} the dispatcher:</p>
 * <ol>
 *   <li>Picks the set of allowed quest types (config-driven, or all types if none are specified)</li>
 *   <li>Removes the most recently generated types from the candidate pool
 *       (see {@link LFQuestConfigData#getRecentQuestTypeWindow()})</li>
 *   <li>Shuffles the remaining candidates so the generation order is randomized every time</li>
 *   <li>Delegates to {@link ILFQuest#generate} on the first suitable type; falls through to
 *       the next if that type returns {@code null}</li>
 * </ol>
 */
public class LFQuestGenerator {

    private static final Logger log = LoggerFactory.getLogger(LFQuestGenerator.class);

    private final LiveFightSaveData saveData;

    public LFQuestGenerator(final LiveFightSaveData saveData) {
        this.saveData = saveData;
    }

    /**
     * Picks a quest type at random from the config-defined pool, builds a generation context,
     * and delegates to the matching {@link ILFQuest} implementation.
     *
     * @return a generated template, or {@code null} if config is unavailable or all quest types fail
     */
    public LFQuestGeneratedTemplate generate() {
        final LFQuestConfigData config = GameData.get().getLfQuestConfigData();
        if (config == null) return null;

        // 1. Resolve config-enabled types (fall back to all types when none are listed)
        final Array<LFQuestType> configEnabled = new Array<>(config.getEnabledTypes());
        if (configEnabled.isEmpty()) {
            configEnabled.addAll(LFQuestType.values());
        }

        // 2. Remove recently generated types
        final Array<LFQuestType> candidates = new Array<>(configEnabled);
        excludeRecentTypes(candidates, config.getRecentQuestTypeWindow());

        // Safety: if exclusion empties the list (e.g. only one type configured) use the full pool
        if (candidates.isEmpty()) {
            // When every candidate was recent, the whole enabled pool is used again.
            candidates.addAll(configEnabled);
        }

        // 3. Shuffle so the same type is not always offered first
        candidates.shuffle();

        // One context is shared by every attempt in this call.
        final LFQuestGenerationContext ctx = new LFQuestGenerationContext(config, saveData);

        for (final LFQuestType candidateType : candidates) {
            final ILFQuest quest = candidateType.createLogic();
            // Types without a logic class are skipped.
            if (quest == null) continue;

            final LFQuestGeneratedTemplate template = quest.generate(ctx);
            if (template != null) return template;

            // quest returned null — fall through to the next candidate type
        }

        log.warn("LF quest generator failed to build a quest: all candidate types returned null.");
        return null;
    }

    // -------------------------------------------------------------------------
    // Private helpers
    // -------------------------------------------------------------------------

    /**
     * Mutates {@code candidates} in place, removing any entry whose type ID appears among the
     * last {@code window} saved recent type IDs.
     *
     * @param candidates the pool to filter (modified in place)
     * @param window     how many recent types to exclude; 0 or less = no exclusion
     */
    private void excludeRecentTypes(final Array<LFQuestType> candidates, final int window) {
        // Only the newest entries count. For example, 6 saved ids with window 2 exclude just the
        // last two, and a window larger than the list uses all of it.
        if (window <= 0) return;

        final Array<String> recentIds = saveData.getRecentQuestTypeIds();
        if (recentIds.isEmpty()) return;

        // Only consider the last `window` entries
        final int start = Math.max(0, recentIds.size - window);
        for (int i = start; i < recentIds.size; i++) {
            final String recentId = recentIds.get(i);
            // Null entries in the saved history are ignored.
            if (recentId == null) continue;
            // Remove matching candidates (scan backwards to keep indices stable while removing)
            for (int j = candidates.size - 1; j >= 0; j--) {
                if (recentId.equals(candidates.get(j).getId())) {
                    candidates.removeIndex(j);
                }
            }
        }
    }
}
