/*
 * Tracks a live-fight quest that sums the amounts carried by LootShovelUsedEvent up to a target
 * read from "n". Every such event adds its positive amount to persisted progress and reports the
 * change, with no type filter. generate() picks the target, scaling it up when auto-loot is
 * active.
 */
package com.dralevia.zombieoutpost.logic.livefight.quests.types;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.localization.Localization;
import com.dralevia.zombieoutpost.events.missions.loot.LootShovelUsedEvent;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.livefight.quests.LFQuestGeneratedTemplate;
import com.dralevia.zombieoutpost.logic.livefight.quests.LFQuestGenerationContext;
import com.dralevia.zombieoutpost.logic.livefight.quests.LFQuestGenerationUtils;
import com.dralevia.zombieoutpost.logic.livefight.quests.LFQuestType;
import com.dralevia.zombieoutpost.logic.tutorial.features.AutoLootFeature;

public class LFLootQuest implements ILFQuest {
    private static final int AUTO_LOOT_TARGET_MULTIPLIER = 100;

    private BigNumber amount;

    private final BigNumber tempAdd = new BigNumber();

    public BigNumber getAmount() { return amount; }
    public BigNumber getTempAdd() { return tempAdd; }

    @Override
    public LFQuestType getType() {
        return LFQuestType.LOOT;
    }

    @Override
    public void read(Json json, JsonValue jsonData) {
        amount = BigNumber.make(jsonData.getInt("n", 1));
    }

    @Override
    public BigNumber getMaxProgress() {
        return amount;
    }

    @Override
    public CharSequence getDescription() {
        Localization localization = API.get(Localization.class);

        return localization.format(I18NKeys.QUEST_LOOT_N_ITEM.getKey(), amount.getFriendlyString());
    }

    @EventHandler
    public void onLoot(LootShovelUsedEvent event) {
        // Progress is reported even when addLootProgress ignored the amount.
        addLootProgress(event.getAmount());

        reportProgressChange();
    }

    /**
     * Empty: this quest offers no shortcut to its source.
     */
    @Override
    public void goToSource() {

    }

    @Override
    public LFQuestGeneratedTemplate generate(LFQuestGenerationContext context) {
        // The base is 5 to 15 inclusive; with auto-loot active it is multiplied by 100, giving 500
        // to 1500.
        int base = MathUtils.random(5, 15);
        int multiplier = LFQuestGenerationUtils.isFeatureActive(AutoLootFeature.class) ? AUTO_LOOT_TARGET_MULTIPLIER : 1;
        // Multiplying in long and clamping keeps the value in int range; with these bounds the
        // maximum is 15 * 100 = 1500, so the clamp never triggers.
        long target = (long)base * multiplier;
        int safeTarget = (int)Math.min(Integer.MAX_VALUE, target);

        return LFQuestGenerationUtils.buildGeneratedTemplate(
            "generated_" + getType().getId() + "_" + System.nanoTime(),
            getType(),
            context.getGeneratedRewardCurrency(),
            context.getGeneratedRewardCount(),
            "\"n\":" + safeTarget
        );
    }

    private void addLootProgress(int amount) {
        // Negative amounts clamp to zero and are ignored, so only positive loot reaches tempAdd.
        int safeAmount = Math.max(0, amount);
        if (safeAmount <= 0) return;
        addToPersistedProgress(tempAdd.set(safeAmount));
    }
}
