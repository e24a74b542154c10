/*
 * Shows or hides extra controls in the looting page's top-panel currency container depending on
 * live-fight encounter progress. These controls are the glossary widget and the plus buttons on
 * the HC and BRAVE_COIN currency widgets. Each time the looting page opens, the page-opened
 * handler re-checks progress and calls activate once the global encounter index has reached the
 * threshold, or lock when it has not, so this handler can move the feature in either direction.
 * The three live-fight change handlers only ever activate. onLock and onActivate change the same
 * three controls in opposite directions.
 */
package com.dralevia.zombieoutpost.logic.tutorial.features;

import com.dralevia.engine.data.Currency;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.logic.tutorial.AbstractFeature;
import com.dralevia.engine.logic.tutorial.TutorialFeatureManager;
import com.dralevia.zombieoutpost.events.PageOpenedEvent;
import com.dralevia.zombieoutpost.logic.livefight.LiveFightSystem;
import com.dralevia.zombieoutpost.logic.livefight.event.LiveFightEncounterChangedEvent;
import com.dralevia.zombieoutpost.logic.livefight.event.LiveFightLevelChangedEvent;
import com.dralevia.zombieoutpost.logic.livefight.event.LiveFightLocationChangedEvent;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.pages.missions.LootingPage;

public class LootingTopPanelUniversalCurrenciesWidgetFeature extends AbstractFeature {

    /**
     * Inclusive threshold: global encounter index 14 or more counts as reached, and 13 does not.
     */
    public static final int UNLOCK_GLOBAL_ENCOUNTER_INDEX = 14;

    @Override
    protected void initState() {
        if(hasRequiredEncounterProgress()) {
            setState(TutorialFeatureManager.FeatureState.ACTIVE);
        } else {
            setState(TutorialFeatureManager.FeatureState.LOCKED);
        }
        setState(TutorialFeatureManager.FeatureState.LOCKED);
    }

    @EventHandler
    public void onPageOpened(PageOpenedEvent event) {
        // Only looting page opens matter, and events for other pages pass through untouched.
        // Because the check runs on every open, the panel follows current progress. For example,
        // at index 13 the glossary is hidden and both plus buttons are disabled, and at 14 all
        // three are shown or enabled.
        if(event.getAClass() == LootingPage.class) {
            if(hasRequiredEncounterProgress()) {
                activate();
            } else {
                lock();
            }
        }
    }

    /**
     * Used by both the page-opened handler and the live-fight handlers, so one comparison decides
     * every transition.
     */
    private boolean hasRequiredEncounterProgress() {
        return LiveFightSystem.getGlobalEncounterIndex() >= UNLOCK_GLOBAL_ENCOUNTER_INDEX;
    }

    @Override
    protected void onLock() {
        // Each line fetches the page again from PageManager. The three changes mirror onActivate,
        // so a control added here needs the opposite change there.
        PageManager.get(LootingPage.class).getTopPanel().getCurrenciesContainer().getGlossaryWidget().setVisible(false);
        PageManager.get(LootingPage.class).getTopPanel().getCurrenciesContainer().getCurrencyWidget(Currency.HC).disablePlus();
        PageManager.get(LootingPage.class).getTopPanel().getCurrenciesContainer().getCurrencyWidget(CustomCurrency.BRAVE_COIN).disablePlus();
    }

    @Override
    protected void onUnlock() {
        // nothing to do
    }

    @Override
    protected void onActivate() {
        // Reverses exactly the three changes made in onLock: the glossary becomes visible and the
        // HC and BRAVE_COIN plus buttons are enabled.
        PageManager.get(LootingPage.class).getTopPanel().getCurrenciesContainer().getGlossaryWidget().setVisible(true);
        PageManager.get(LootingPage.class).getTopPanel().getCurrenciesContainer().getCurrencyWidget(Currency.HC).enablePlus();
        PageManager.get(LootingPage.class).getTopPanel().getCurrenciesContainer().getCurrencyWidget(CustomCurrency.BRAVE_COIN).enablePlus();
    }

    /**
     * Any of these live-fight changes can carry the index past the threshold. They never lock, so
     * only the page-opened handler can move the feature back.
     */
    @EventHandler
    public void onLiveFightEncounterChangedEvent(LiveFightEncounterChangedEvent event) {
        if(hasRequiredEncounterProgress()) {
            activate();
        }
    }

    @EventHandler
    public void onLiveFightLevelChangedEvent(LiveFightLevelChangedEvent event) {
        if(hasRequiredEncounterProgress()) {
            activate();
        }
    }

    @EventHandler
    public void onLiveFightLocationChangedEvent(LiveFightLocationChangedEvent event) {
        if(hasRequiredEncounterProgress()) {
            activate();
        }
    }

    @Override
    protected String getName() {
        return "loot_page_top_panel_currencies_feature";
    }

    @Override
    public String getUnlockDescription() {
        return "";
    }
}
