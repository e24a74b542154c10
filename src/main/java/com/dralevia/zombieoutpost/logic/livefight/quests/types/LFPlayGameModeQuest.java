/*
 * Defines a quest that asks the player to play one mission mode a set number of times. `read`
 * takes the mode and count from JSON, and the count is also the maximum progress. Progress is not
 * read from game state: each `MissionCurrencyChangedEvent` that spends the mode's own currency
 * adds one to the persisted progress and reports the change. `generate` picks a random mode whose
 * feature is active and emits a template with a count of one.
 */
package com.dralevia.zombieoutpost.logic.livefight.quests.types;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.localization.Localization;
import com.dralevia.zombieoutpost.events.missions.MissionCurrencyChangedEvent;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.fight.MissionMode;
import com.dralevia.zombieoutpost.logic.livefight.quests.LFQuestGeneratedTemplate;
import com.dralevia.zombieoutpost.logic.livefight.quests.LFQuestGenerationContext;
import com.dralevia.zombieoutpost.logic.livefight.quests.LFQuestGenerationUtils;
import com.dralevia.zombieoutpost.logic.livefight.quests.LFQuestType;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.tutorial.features.EndlessGraveyardFeature;
import com.dralevia.zombieoutpost.logic.tutorial.features.LibraryRunFeature;
import com.dralevia.zombieoutpost.logic.tutorial.features.PetRunFeature;
import com.dralevia.zombieoutpost.logic.tutorial.features.ZombieHuntFeature;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.buttons.NavigationBottomPanelButton;

import java.util.Locale;

public class LFPlayGameModeQuest implements ILFQuest {

    private MissionMode mode;
    private BigNumber amount;

    /**
     * Scratch value that each event fills in place, so handling an event allocates no new
     * `BigNumber`.
     */
    private final BigNumber eventAmountTmp = BigNumber.make(0);

    public MissionMode getMode() {
        return mode;
    }

    public BigNumber getAmount() {
        return amount;
    }

    public BigNumber getEventAmountTmp() {
        return eventAmountTmp;
    }

    @Override
    public LFQuestType getType() {
        return LFQuestType.PLAY_GAME_MODE;
    }

    @Override
    public void read(Json json, JsonValue jsonData) {
        // Upper-casing with `Locale.US` maps the lowercase names written by `generate` back to
        // enum constants, e.g. "pet_run" becomes `PET_RUN`.
        mode = MissionMode.valueOf(jsonData.getString("mode").toUpperCase(Locale.US));
        // The count falls back to 1 when "n" is absent.
        amount = BigNumber.make(jsonData.getInt("n", 1));
    }

    @Override
    public CharSequence getDescription() {
        Localization localization = API.get(Localization.class);

        // All four modes share the `PLAY_MODE_N_TIMES` pattern and differ only in the translated
        // mode name; any other mode falls through to return null.
        switch (mode) {
            case ENDLESS_GRAVEYARD: {
                CharSequence modeName = localization.getTranslatedKey(I18NKeys.ENDLESS_GRAVEYARD.getKey());
                return localization.format(I18NKeys.PLAY_MODE_N_TIMES.getKey(), modeName, amount.getFriendlyString());
            }
            case ZOMBIE_HUNT: {
                CharSequence modeName = localization.getTranslatedKey(I18NKeys.ZOMBIE_HUNT.getKey());
                return localization.format(I18NKeys.PLAY_MODE_N_TIMES.getKey(), modeName, amount.getFriendlyString());
            }
            case LIBRARY_RUN: {
                CharSequence modeName = localization.getTranslatedKey(I18NKeys.LIBRARY_RUN.getKey());
                return localization.format(I18NKeys.PLAY_MODE_N_TIMES.getKey(), modeName, amount.getFriendlyString());
            }
            case PET_RUN: {
                CharSequence modeName = localization.getTranslatedKey(I18NKeys.PET_RUN.getKey());
                return localization.format(I18NKeys.PLAY_MODE_N_TIMES.getKey(), modeName, amount.getFriendlyString());
            }
        }
        return null;
    }

    @Override
    public void goToSource() {
        // Closes every open page before pointing the highlight finger at the missions button in
        // the bottom panel.
        PageManager.closeAll();

        NavigationBottomPanelButton missionsButton = GameUI.get().getBaseUILayout().getBottomPanel().getMissionsButton();
        GameUI.getUIHighlightSystem().showFinger(missionsButton);
    }

    @Override
    public BigNumber getMaxProgress() {
        return amount;
    }

    @EventHandler
    public void onCustomCurrencyChanged(MissionCurrencyChangedEvent event) {
        // Modes with no mapped currency return null here, and their events are ignored.
        CustomCurrency currencyType = getModeCurrency();
        if (currencyType == null) return;

        if (event.getCurrencyType() != currencyType) {
            return;
        }

        // a spent mode currency means the mode was played
        event.getAmount(eventAmountTmp);
        // Only a negative change counts as a play; a zero or positive change (earning currency) is
        // skipped.
        if (eventAmountTmp.compareTo(BigNumber.ZERO) >= 0) return;

        // Each qualifying event adds exactly one, whatever the amount spent, so spending 3 keys in
        // one event still counts as one play.
        this.addToPersistedProgress(BigNumber.ONE);
        reportProgressChange();
    }

    /**
     * Maps each mode to the currency whose spending `onCustomCurrencyChanged` treats as playing
     * that mode.
     */
    private CustomCurrency getModeCurrency() {
        switch (mode) {
            case ENDLESS_GRAVEYARD: {
                return CustomCurrency.GRAVEYARD_KEY;
            }
            case ZOMBIE_HUNT: {
                return CustomCurrency.ZOMBIE_HUNT_VOUCHER;
            }
            case LIBRARY_RUN: {
                return CustomCurrency.LIBRARY_KEY;
            }
            case PET_RUN: {
                return CustomCurrency.BARN_KEY;
            }
        }

        return null;
    }

    @Override
    public LFQuestGeneratedTemplate generate(LFQuestGenerationContext context) {
        // The candidate modes are only those whose tutorial feature is active; with none active no
        // quest is generated and null is returned.
        Array<MissionMode> unlockedModes = new Array<>();
        if (LFQuestGenerationUtils.isFeatureActive(EndlessGraveyardFeature.class)) {
            unlockedModes.add(MissionMode.ENDLESS_GRAVEYARD);
        }
        if (LFQuestGenerationUtils.isFeatureActive(PetRunFeature.class)) {
            unlockedModes.add(MissionMode.PET_RUN);
        }
        if (LFQuestGenerationUtils.isFeatureActive(LibraryRunFeature.class)) {
            unlockedModes.add(MissionMode.LIBRARY_RUN);
        }
        if (LFQuestGenerationUtils.isFeatureActive(ZombieHuntFeature.class)) {
            unlockedModes.add(MissionMode.ZOMBIE_HUNT);
        }
        if (unlockedModes.isEmpty()) {
            return null;
        }
        // Shuffling and then taking the first element picks one unlocked mode at random.
        unlockedModes.shuffle();
        String[] fields = new String[2];
        // Fields are raw JSON fragments, e.g. `"mode":"zombie_hunt"`, with the name lowercased for
        // `read` to upper-case again; the count is fixed at 1.
        fields[0] = "\"mode\":\"" + unlockedModes.first().name().toLowerCase(Locale.US) + "\"";
        fields[1] = "\"n\":1";
        // Appending `System.nanoTime()` to the type id makes each generated template id distinct.
        return LFQuestGenerationUtils.buildGeneratedTemplate(
                "generated_" + getType().getId() + "_" + System.nanoTime(),
                getType(),
                context.getGeneratedRewardCurrency(),
                context.getGeneratedRewardCount(),
                fields
        );
    }
}
