/*
 * Defines the contract for a live-fight quest. An implementation reads its target from JSON, gives
 * a description and reports progress for both a text label and a progress bar. By default,
 * progress and runtime key-value data go through static LFQuestManager calls. A quest that
 * overrides nothing therefore shows the manager's persisted progress against getMaxProgress, on
 * both the label and a bar that starts at zero. Each quest is also an EventListener, so its
 * handlers can react to game events.
 */
package com.dralevia.zombieoutpost.logic.livefight.quests.types;

import com.badlogic.gdx.utils.Json;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.events.EventListener;
import com.dralevia.zombieoutpost.data.fight.LFQuestsData;
import com.dralevia.zombieoutpost.logic.livefight.quests.LFQuestGeneratedTemplate;
import com.dralevia.zombieoutpost.logic.livefight.quests.LFQuestGenerationContext;
import com.dralevia.zombieoutpost.logic.livefight.quests.LFQuestManager;
import com.dralevia.zombieoutpost.logic.livefight.quests.LFQuestType;

public interface ILFQuest extends Json.Serializable, EventListener {
    CharSequence getDescription();

    BigNumber getMaxProgress();

    LFQuestType getType();

    void goToSource();

    /**
     * Writing does nothing by default, so only read fills a quest in, from the JSON fields its
     * generate builds.
     */
    @Override
    default void write(Json json) {
    
    }

    /**
     * Null means the type offers no generated variant. Types that override this emit the same JSON
     * fields their read parses.
     */
    default LFQuestGeneratedTemplate generate(LFQuestGenerationContext context) {
        return null;
    }

    default BigNumber getCurrentProgress() {
        return LFQuestManager.getPersistedQuestProgress();
    }

    /**
     * The label and the bar are separate so a type can show one scale in text and another on the
     * bar, such as a level count beside an XP bar.
     */
    default BigNumber getProgressLabelCurrent() {
        return getCurrentProgress();
    }

    default BigNumber getProgressLabelTarget() {
        return getMaxProgress();
    }

    default BigNumber getProgressBarStart() {
        return BigNumber.ZERO;
    }

    default BigNumber getProgressBarCurrent() {
        return getCurrentProgress();
    }

    default BigNumber getProgressBarTarget() {
        return getMaxProgress();
    }

    default void onQuestActivated(boolean wasJustAssigned) {
    }

    /**
     * Runtime data is stored as strings under string keys, so the caller encodes values and parses
     * them back.
     */
    default String getPersistedRuntimeData(String key) {
        return LFQuestManager.getPersistedRuntimeData(key);
    }

    default void setPersistedRuntimeData(String key, String value) {
        LFQuestManager.setPersistedRuntimeData(key, value);
    }

    default void addToPersistedProgress(BigNumber value) {
        LFQuestManager.addToPersistedProgress(value);
    }

    default void reportProgressChange() {
        LFQuestManager.reportProgressChange();
    }

    /**
     * The model argument is ignored; this falls back to the no-argument goToSource.
     */
    default void goToSource(LFQuestsData.LFQuestModel quest) {
        goToSource();
    }
}
