/*
 * Tracks a quest to reach a mission character level, read as "n" from JSON. The text label
 * compares the saved level plus one with that target. The progress bar is measured in total
 * mission XP instead. It runs from the XP captured when the start was first resolved, through the
 * current XP, to the total needed for the target level. The start XP is kept in the manager's
 * runtime data so it survives reloads. Level-up and XP events only call reportProgressChange, so
 * readers recompute from the save.
 */
package com.dralevia.zombieoutpost.logic.livefight.quests.types;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.localization.Localization;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.MissionXpGainedEvent;
import com.dralevia.zombieoutpost.events.MissionsLevelUpEvent;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.livefight.quests.LFQuestGeneratedTemplate;
import com.dralevia.zombieoutpost.logic.livefight.quests.LFQuestGenerationContext;
import com.dralevia.zombieoutpost.logic.livefight.quests.LFQuestGenerationUtils;
import com.dralevia.zombieoutpost.logic.livefight.quests.LFQuestType;
import com.dralevia.zombieoutpost.logic.missions.FightBalanceFormulas;

public class LFCharacterLevelQuest implements ILFQuest {
    /**
     * Runtime-data key under which the bar's starting XP is persisted as a float string.
     */
    private static final String START_TOTAL_XP_RUNTIME_KEY = "start_total_xp";

    private BigNumber targetLevel;

    /**
     * These are reused holders. Each getter overwrites and returns the same instance, so a result
     * a caller keeps changes on the next call.
     */
    private final BigNumber progress = new BigNumber();
    private final BigNumber progressBarStart = new BigNumber();
    private final BigNumber progressBarCurrent = new BigNumber();
    private final BigNumber progressBarTarget = new BigNumber();

    /**
     * Makes resolveStartTotalXp do its persisted lookup at most once per instance; after that the
     * cached startTotalXp is returned.
     */
    private boolean startTotalXpResolved;
    private float startTotalXp;

    public BigNumber getTargetLevel() {
        return targetLevel;
    }

    public BigNumber getProgress() {
        return progress;
    }

    public boolean isStartTotalXpResolved() {
        return startTotalXpResolved;
    }

    public float getStartTotalXp() {
        return startTotalXp;
    }

    @Override
    public LFQuestType getType() {
        return LFQuestType.CHARACTER_LEVEL;
    }

    @Override
    public void read(Json json, JsonValue jsonData) {
        // A missing "n" means a target of level 1.
        this.targetLevel = BigNumber.make(jsonData.getInt("n", 1));
    }

    @Override
    public CharSequence getDescription() {
        Localization localization = API.get(Localization.class);
        return localization.format(I18NKeys.REACH_CHARACTER_LEVEL_N.getKey(), getTargetLevel().getFriendlyString());
    }

    @Override
    public BigNumber getCurrentProgress() {

        // Adding one turns the saved level value into the number compared with targetLevel; a
        // saved value of 4 gives progress 5.
        int playerLevelIndex = (int) API.get(SaveData.class).get().getMissionsData().getLevel();
        playerLevelIndex += 1;

        return progress.set(playerLevelIndex);
    }

    @Override
    public BigNumber getProgressBarStart() {
        return progressBarStart.set(resolveStartTotalXp());
    }

    @Override
    public BigNumber getProgressBarCurrent() {
        return progressBarCurrent.set(getCurrentTotalXp());
    }

    @Override
    public BigNumber getProgressBarTarget() {
        return progressBarTarget.set(resolveTargetTotalXp());
    }

    @Override
    public BigNumber getMaxProgress() {
        return targetLevel;
    }

    /**
     * Fixing the start at activation means XP gained afterwards shows on the bar. Otherwise the
     * first bar read would capture the start and miss earlier gains.
     */
    @Override
    public void onQuestActivated(boolean wasJustAssigned) {
        resolveStartTotalXp();
    }

    @EventHandler
    public void onLevelUp(MissionsLevelUpEvent event) {
        reportProgressChange();
    }

    @EventHandler
    public void onMissionXpGained(MissionXpGainedEvent event) {
        reportProgressChange();
    }

    @Override
    public LFQuestGeneratedTemplate generate(LFQuestGenerationContext context) {
        // The target is two above the context's mission level. The nanoTime suffix tells generated
        // ids apart, and the "n" fragment is what read parses back.
        int targetLevel = context.getMissionLevel() + 2;
        String id = "generated_" + getType().getId() + "_" + System.nanoTime();
        return LFQuestGenerationUtils.buildGeneratedTemplate(
                id,
                getType(),
                context.getGeneratedRewardCurrency(),
                context.getGeneratedRewardCount(),
                "\"n\":" + targetLevel
        );
    }

    @Override
    public void goToSource() {

    }

    private float resolveStartTotalXp() {
        if (startTotalXpResolved) {
            return startTotalXp;
        }

        // The flag is set before the lookup, so a bad stored value is not retried; the fallback
        // below replaces it.
        startTotalXpResolved = true;

        String stored = getPersistedRuntimeData(START_TOTAL_XP_RUNTIME_KEY);
        if (stored != null) {
            // An unparseable stored value is ignored, and execution falls through to capture and
            // overwrite it with the current XP.
            try {
                startTotalXp = Float.parseFloat(stored);
                return startTotalXp;
            } catch (Exception ignored) {
            }
        }

        // When nothing usable is stored, the current XP becomes the start and is persisted as a
        // string for later sessions.
        startTotalXp = getCurrentTotalXp();
        setPersistedRuntimeData(START_TOTAL_XP_RUNTIME_KEY, Float.toString(startTotalXp));
        return startTotalXp;
    }

    private float getCurrentTotalXp() {
        return API.get(SaveData.class).get().getMissionsData().getXp();
    }

    private float resolveTargetTotalXp() {
        // Clamping to at least 1 keeps the level passed to the formula from going negative. Target
        // 6 asks for the XP to reach 5, the saved level value that getCurrentProgress shows as 6.
        int effectiveTargetLevel = Math.max(1, targetLevel.toNativeInt());
        return FightBalanceFormulas.getTotalXpRequiredToReachLevel(effectiveTargetLevel - 1);
    }
}
