/*
 * Tracks a live-fight quest that counts enhancements of one DrawEnhanceItemType up to a target
 * parsed from JSON. read() sets the type and target from "itemType" and "n", the fields generate()
 * writes for a new quest with a target drawn between 2 and 6. Each enhanced-event handler drops
 * events for other types and otherwise adds exactly one to persisted progress before calling
 * reportProgressChange. goToSource calls MiscUtils.boinkActor on the looting page's tacticals or
 * pets button and does nothing for books or herbs.
 */
package com.dralevia.zombieoutpost.logic.livefight.quests.types;

import static com.dralevia.zombieoutpost.logic.livefight.quests.DrawEnhanceItemType.BOOKS;
import static com.dralevia.zombieoutpost.logic.livefight.quests.DrawEnhanceItemType.HERBS;
import static com.dralevia.zombieoutpost.logic.livefight.quests.DrawEnhanceItemType.PETS;
import static com.dralevia.zombieoutpost.logic.livefight.quests.DrawEnhanceItemType.TACTICALS;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.fight.LFQuestsData;
import com.dralevia.zombieoutpost.events.missions.TacticalEnhancedEvent;
import com.dralevia.zombieoutpost.events.missions.books.BookEnhancedEvent;
import com.dralevia.zombieoutpost.events.missions.pets.PetEnhancedEvent;
import com.dralevia.zombieoutpost.events.trade.herbs.HerbEnhancedEvent;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.livefight.quests.DrawEnhanceItemType;
import com.dralevia.zombieoutpost.logic.livefight.quests.LFQuestGeneratedTemplate;
import com.dralevia.zombieoutpost.logic.livefight.quests.LFQuestGenerationContext;
import com.dralevia.zombieoutpost.logic.livefight.quests.LFQuestGenerationUtils;
import com.dralevia.zombieoutpost.logic.livefight.quests.LFQuestType;
import com.dralevia.zombieoutpost.logic.tutorial.features.BooksFeature;
import com.dralevia.zombieoutpost.logic.tutorial.features.HerbsFeature;
import com.dralevia.zombieoutpost.logic.tutorial.features.PetsFeature;
import com.dralevia.zombieoutpost.logic.tutorial.features.TacticalGearsFeature;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.pages.missions.LootingPage;

import java.util.Locale;

public class LFEnhanceItemQuest implements ILFQuest {
    private DrawEnhanceItemType itemType;
    /**
     * Final and set in place by read(), so getAmount and getMaxProgress hand out the same object
     * across reads, and a caller holding it sees later changes.
     */
    private final BigNumber amount = new BigNumber();

    public DrawEnhanceItemType getItemType() { return itemType; }
    public BigNumber getAmount() { return amount; }

    @Override
    public LFQuestType getType() {
        return LFQuestType.ENHANCE_ITEM;
    }

    @Override
    public void read(Json json, JsonValue jsonData) {
        // Uppercasing with Locale.US maps "herbs" to HERBS; an unknown name makes valueOf throw,
        // and a missing "n" leaves a target of 1.
        itemType = DrawEnhanceItemType.valueOf(jsonData.getString("itemType").toUpperCase(Locale.US));
        amount.set(jsonData.getInt("n", 1));
    }

    @Override
    public BigNumber getMaxProgress() {
        return amount;
    }

    @Override
    public CharSequence getDescription() {
        Localization localization = API.get(Localization.class);
        // All four types share the ENHANCE_N_ITEMS template with the count and translated item
        // name; a null itemType makes this switch throw NullPointerException, and any other
        // constant returns null.
        switch (itemType) {
            case PETS: {
                final CharSequence translatedKey = localization.getTranslatedKey(I18NKeys.PETS.getKey());
                return localization.format(I18NKeys.ENHANCE_N_ITEMS.getKey(), amount.getFriendlyString(), translatedKey);
            }
            case BOOKS: {
                final CharSequence translatedKey = localization.getTranslatedKey(I18NKeys.BOOKS.getKey());
                return localization.format(I18NKeys.ENHANCE_N_ITEMS.getKey(), amount.getFriendlyString(), translatedKey);
            }
            case HERBS: {
                final CharSequence translatedKey = localization.getTranslatedKey(I18NKeys.HERBS.getKey());
                return localization.format(I18NKeys.ENHANCE_N_ITEMS.getKey(), amount.getFriendlyString(), translatedKey);
            }
            case TACTICALS: {
                final CharSequence translatedKey = localization.getTranslatedKey(I18NKeys.TACTICALS.getKey());
                return localization.format(I18NKeys.ENHANCE_N_ITEMS.getKey(), amount.getFriendlyString(), translatedKey);
            }
        }


        return null;
    }

    @Override
    public void goToSource() {goToSource(null);}

    @Override
    public void goToSource(LFQuestsData.LFQuestModel questModel) {
        // A non-null model is honoured only if its logic is this very instance; goToSource()
        // passes null and always proceeds.
        if(questModel != null && questModel.getLogic() != this) return;
        if(itemType == TACTICALS) {
            boinkTacticalsButton();
        } else if(itemType == PETS) {
            boinkPetsButton();
        }
    }

    @EventHandler
    public void onTac(TacticalEnhancedEvent e) {
        if(itemType != TACTICALS) return;

        // Each event counts as one enhancement whatever it carries, so a target of 4 needs four
        // events of the matching type.
        addToPersistedProgress(BigNumber.ONE);

        reportProgressChange();
    }

    @EventHandler
    public void onPet(PetEnhancedEvent e) {
        if(itemType != PETS) return;

        addToPersistedProgress(BigNumber.ONE);

        reportProgressChange();
    }

    @EventHandler
    public void onHerb(HerbEnhancedEvent e) {
        if(itemType != HERBS) return;

        addToPersistedProgress(BigNumber.ONE);

        reportProgressChange();
    }

    @EventHandler
    public void onBook(BookEnhancedEvent e) {
        if(itemType != BOOKS) return;

        addToPersistedProgress(BigNumber.ONE);

        reportProgressChange();
    }

    @Override
    public LFQuestGeneratedTemplate generate(LFQuestGenerationContext context) {
        Array<DrawEnhanceItemType> options = new Array<>();
        if (LFQuestGenerationUtils.isFeatureActive(TacticalGearsFeature.class)) {
            options.add(TACTICALS);
        }
        if (LFQuestGenerationUtils.isFeatureActive(PetsFeature.class)) {
            options.add(PETS);
        }
        if (LFQuestGenerationUtils.isFeatureActive(BooksFeature.class)) {
            options.add(BOOKS);
        }
        if (LFQuestGenerationUtils.isFeatureActive(HerbsFeature.class)) {
            options.add(HERBS);
        }
        // No eligible feature means no quest of this type, reported as null.
        if (options.isEmpty()) {
            return null;
        }

        // Shuffling then taking first() is a random pick among the active types, which are
        // gathered in the order tactical, pets, books, herbs.
        options.shuffle();
        DrawEnhanceItemType itemType = options.first();
        // Unlike the draw quest's configured range, the bounds here are fixed at 2 and 6.
        int target = LFQuestGenerationUtils.randomInRange(2, 6);

        // Fragments such as "itemType":"tacticals" and "n":3 are exactly what read() parses back;
        // the nanoTime suffix keeps ids from different calls apart.
        return LFQuestGenerationUtils.buildGeneratedTemplate(
            "generated_" + getType().getId() + "_" + System.nanoTime(),
            getType(),
            context.getGeneratedRewardCurrency(),
            context.getGeneratedRewardCount(),
            "\"itemType\":\"" + itemType.name().toLowerCase(Locale.US) + "\"",
            "\"n\":" + target
        );
    }

    private void boinkTacticalsButton() {
        // Skips the call when the looting page or its feature buttons are unavailable.
        LootingPage page = PageManager.get(LootingPage.class);
        if (page != null && page.getFeatureButtons() != null) {
            MiscUtils.boinkActor(page.getFeatureButtons().getTacticalsButton(), .3f, 0, false);
        }
    }

    private void boinkPetsButton() {
        LootingPage page = PageManager.get(LootingPage.class);
        if (page != null && page.getFeatureButtons() != null) {
            MiscUtils.boinkActor(page.getFeatureButtons().getPetsButton(), .3f, 0, false);
        }
    }
}
