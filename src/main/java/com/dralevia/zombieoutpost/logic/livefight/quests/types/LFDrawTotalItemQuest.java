/*
 * Tracks a live-fight quest that counts draws of one DrawEnhanceItemType up to a target. read()
 * takes the type and target from "itemType" and "n", and generate() writes those same two fields,
 * lowercasing the type name that read() uppercases back. Each draw-finished handler drops events
 * for other types, feeds the event's count through addDrawProgress into persisted progress, then
 * calls reportProgressChange. goToSource highlights a looting-page button for tacticals or pets
 * only.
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
import com.dralevia.zombieoutpost.data.fight.LFQuestsData;
import com.dralevia.zombieoutpost.events.missions.TacticalDrawFinishedEvent;
import com.dralevia.zombieoutpost.events.missions.books.BookDrawFinishedEvent;
import com.dralevia.zombieoutpost.events.missions.pets.PetDrawFinishedEvent;
import com.dralevia.zombieoutpost.events.trade.herbs.HerbDrawFinishedEvent;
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
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.pages.missions.LootingPage;

import java.util.Locale;

public class LFDrawTotalItemQuest implements ILFQuest {
    /**
     * Set only by read(); until then it is null, so getDescription's switch would throw
     * NullPointerException while every handler simply returns.
     */
    private DrawEnhanceItemType itemType;
    private BigNumber amount;

    /**
     * One scratch instance, overwritten by addDrawProgress on each positive draw, so it holds the
     * last count added, not a running total.
     */
    private final BigNumber tempAdd = new BigNumber();

    public DrawEnhanceItemType getItemType() { return itemType; }
    public BigNumber getAmount() { return amount; }
    public BigNumber getTempAdd() { return tempAdd; }

    @Override
    public LFQuestType getType() {
        return LFQuestType.ITEM_TOTAL_DRAWS;
    }

    @Override
    public void read(Json json, JsonValue jsonData) {
        // Uppercasing with Locale.US maps "pets" to PETS on any device locale; a name matching no
        // constant makes valueOf throw IllegalArgumentException.
        itemType = DrawEnhanceItemType.valueOf(jsonData.getString("itemType").toUpperCase(Locale.US));
        // A missing "n" gives a target of 1; each read replaces amount with a new BigNumber, so
        // earlier getMaxProgress results are not updated.
        amount = BigNumber.make(jsonData.getInt("n", 1));
    }

    @Override
    public BigNumber getMaxProgress() {
        return amount;
    }

    @Override
    public CharSequence getDescription() {
        Localization localization = API.get(Localization.class);
        // Pets, books and herbs share one template filled with the count and translated item name;
        // tacticals use their own template taking only the count, and any other constant falls
        // through to null.
        switch (itemType) {
            case PETS: {
                final CharSequence translatedKey = localization.getTranslatedKey(I18NKeys.PETS.getKey());
                return localization.format(I18NKeys.DRAW_N_ITEMS_IN_TOTAL.getKey(), amount.getFriendlyString(), translatedKey);
            }
            case BOOKS: {
                final CharSequence translatedKey = localization.getTranslatedKey(I18NKeys.BOOKS.getKey());
                return localization.format(I18NKeys.DRAW_N_ITEMS_IN_TOTAL.getKey(), amount.getFriendlyString(), translatedKey);
            }
            case HERBS: {
                final CharSequence translatedKey = localization.getTranslatedKey(I18NKeys.HERBS.getKey());
                return localization.format(I18NKeys.DRAW_N_ITEMS_IN_TOTAL.getKey(), amount.getFriendlyString(), translatedKey);
            }
            case TACTICALS:
                return localization.format(I18NKeys.QUEST_DRAW_N_TACTICAL.getKey(), amount.getFriendlyString());
        }
        return null;
    }

    @Override
    public void goToSource() {goToSource(null);}

    @Override
    public void goToSource(LFQuestsData.LFQuestModel questModel) {
        // With a model, act only when its logic is this exact instance; the no-argument overload
        // passes null and skips the check. Books and herbs have no button here.
        if(questModel != null && questModel.getLogic() != this) return;
        if(itemType == TACTICALS) {
            boinkTacticalsButton();
        } else if(itemType == PETS) {
            boinkPetsButton();
        }
    }

    @EventHandler
    public void onTac(TacticalDrawFinishedEvent e) {
        // Of the four handlers, only the one matching itemType ever adds progress.
        if(itemType != TACTICALS) return;

        addDrawProgress(e.getCount());

        // Called even when addDrawProgress added nothing because the count was zero or negative.
        reportProgressChange();
    }

    @EventHandler
    public void onPet(PetDrawFinishedEvent e) {
        if(itemType != PETS) return;

        addDrawProgress(e.getCount());

        reportProgressChange();
    }

    @EventHandler
    public void onBook(BookDrawFinishedEvent e) {
        if(itemType != BOOKS) return;

        addDrawProgress(e.getCount());

        reportProgressChange();
    }

    @EventHandler
    public void onHerb(HerbDrawFinishedEvent e) {
        if(itemType != HERBS) return;

        addDrawProgress(e.getCount());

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
        // With no draw feature active, no quest of this kind can be offered, signalled by null.
        if (options.isEmpty()) {
            return null;
        }

        // Shuffling and taking the first element picks one active type at random; with only pets
        // active, options is [PETS] and the quest is always about pets.
        options.shuffle();
        DrawEnhanceItemType itemType = options.first();
        int target = LFQuestGenerationUtils.randomInRange(
            context.getConfigData().getDrawQuest().getTargetMin(),
            context.getConfigData().getDrawQuest().getTargetMax()
        );

        // The id adds System.nanoTime() to the type id to tell repeated generations apart;
        // fragments such as "itemType":"books" and "n":12 are exactly what read() parses.
        return LFQuestGenerationUtils.buildGeneratedTemplate(
            "generated_" + getType().getId() + "_" + System.nanoTime(),
            getType(),
            context.getGeneratedRewardCurrency(),
            context.getGeneratedRewardCount(),
            "\"itemType\":\"" + itemType.name().toLowerCase(Locale.US) + "\"",
            "\"n\":" + target
        );
    }

    private void addDrawProgress(int count) {
        // Negative counts clamp to zero and zero is skipped, so -3 adds nothing while 4 sets
        // tempAdd to 4 and adds it.
        int safeCount = Math.max(0, count);
        if (safeCount <= 0) {
            return;
        }
        addToPersistedProgress(tempAdd.set(safeCount));
    }

    private void boinkTacticalsButton() {
        // Returns without highlighting when the looting page or its feature buttons are
        // unavailable.
        LootingPage page = PageManager.get(LootingPage.class);
        if (page != null && page.getFeatureButtons() != null) {
            GameUI.getUIHighlightSystem().showFinger(page.getFeatureButtons().getTacticalsButton());
        }
    }

    private void boinkPetsButton() {
        LootingPage page = PageManager.get(LootingPage.class);
        if (page != null && page.getFeatureButtons() != null) {
            GameUI.getUIHighlightSystem().showFinger(page.getFeatureButtons().getPetsButton());
        }
    }
}
