/*
 * Tracks a quest to deal a total amount of live-fight damage, read as "n" from JSON. Each damage
 * event adds the hit's damage to the manager's persisted progress and then signals a change.
 * Current progress comes from the interface default, which reads that persisted total. When
 * generated, the target is scaled to the player's estimated DPS over a random duration, so it
 * takes roughly that long to finish.
 */
package com.dralevia.zombieoutpost.logic.livefight.quests.types;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.localization.Localization;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.livefight.event.LiveFightDamageDoneEvent;
import com.dralevia.zombieoutpost.logic.livefight.quests.LFQuestGeneratedTemplate;
import com.dralevia.zombieoutpost.logic.livefight.quests.LFQuestGenerationContext;
import com.dralevia.zombieoutpost.logic.livefight.quests.LFQuestGenerationUtils;
import com.dralevia.zombieoutpost.logic.livefight.quests.LFQuestType;

public class LFDealDamageQuest implements ILFQuest {
    /**
     * A missing "n" makes this zero.
     */
    private BigNumber targetDamage;
    /**
     * A reused scratch number, so each damage event wraps its value without allocating.
     */
    private final BigNumber tempAdd = new BigNumber();

    public BigNumber getTargetDamage() {
        return targetDamage;
    }

    @Override
    public LFQuestType getType() {
        return LFQuestType.DEAL_DAMAGE;
    }

    @Override
    public void read(Json json, JsonValue jsonData) {
        this.targetDamage = BigNumber.make(jsonData.getInt("n", 0));
    }

    @Override
    public BigNumber getMaxProgress() {
        return targetDamage;
    }

    @Override
    public CharSequence getDescription() {
        Localization localization = API.get(Localization.class);
        return localization.format(I18NKeys.DEAL_N_TOTAL_DMG.getKey(), targetDamage.getFriendlyString());
    }

    public BigNumber getTempAdd() {
        return tempAdd;
    }

    @EventHandler
    public void onDamageDone(LiveFightDamageDoneEvent event) {
        // The damage is copied into the scratch number and added to the persisted total before
        // listeners are told to recompute.
        addToPersistedProgress(tempAdd.set(event.getDamage()));
        reportProgressChange();
    }

    @Override
    public LFQuestGeneratedTemplate generate(LFQuestGenerationContext context) {
        // The duration is drawn in seconds, between the configured minute bounds multiplied by 60.
        float targetSeconds = MathUtils.random(
                context.getConfigData().getDealDamageQuest().getTargetDurationMinMinutes() * 60f,
                context.getConfigData().getDealDamageQuest().getTargetDurationMaxMinutes() * 60f
        );
        // Estimated DPS times the duration, with a floor of 1, then rounded to an int that read
        // can parse with getInt. For example, DPS 50 over 120 seconds gives 6000 before rounding.
        double targetDamage = Math.max(1d, context.estimatePlayerDps() * targetSeconds);
        int shownDamage = LFQuestGenerationUtils.roundToNiceNumber(targetDamage);
        String id = "generated_" + getType().getId() + "_" + System.nanoTime();

        return LFQuestGenerationUtils.buildGeneratedTemplate(
                id,
                getType(),
                context.getGeneratedRewardCurrency(),
                context.getGeneratedRewardCount(),
                "\"n\":" + shownDamage
        );
    }

    @Override
    public void goToSource() {

    }
}
