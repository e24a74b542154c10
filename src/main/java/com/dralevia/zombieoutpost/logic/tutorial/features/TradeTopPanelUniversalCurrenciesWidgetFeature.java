/*
 * Gates the currency glossary on the trade screen's top panel by the player's global level. A save
 * at level 1 or higher starts ACTIVE, with the glossary enabled; otherwise it starts LOCKED, with
 * the glossary disabled. After that, activation happens only on a navigation to HOME while the
 * level is exactly GLOBAL_LEVEL.
 */
package com.dralevia.zombieoutpost.logic.tutorial.features;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.logic.tutorial.AbstractFeature;
import com.dralevia.engine.logic.tutorial.TutorialFeatureManager;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.nav.NavigationCompletedEvent;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.ui.GameUI;

public class TradeTopPanelUniversalCurrenciesWidgetFeature extends AbstractFeature {
    public static final int GLOBAL_LEVEL = 1;

    @Override
    protected String getName() {
        return "trade_top_panel_currencies_feature";
    }

    @Override
    public String getUnlockDescription() {
        // An empty string means there is no unlock text to show for this feature.
        return "";
    }

    @Override
    protected void initState() {
        PlayerData playerData = API.get(SaveData.class).get();
        if (playerData.globalLevel >= GLOBAL_LEVEL) {
            setState(TutorialFeatureManager.FeatureState.ACTIVE);
        } else {
            setState(TutorialFeatureManager.FeatureState.LOCKED);
        }
    }

    @Override
    protected void onLock() {
        GameUI.get().getTradeUILayout().getMainTopPanel().getCurrenciesContainer().disableGlossary();
    }

    @Override
    protected void onActivate() {
        GameUI.get().getTradeUILayout().getMainTopPanel().getCurrenciesContainer().enableGlossary(false);
    }

    @EventHandler
    public void onNavigationComplete(NavigationCompletedEvent event) {
        PlayerData playerData = API.get(SaveData.class).get();

        // The check is equality, not >=. A player reaching home at level 1 activates here, while
        // higher levels rely on initState having already chosen ACTIVE.
        if(playerData.globalLevel == GLOBAL_LEVEL) {
            if(event.getState() == Navigation.NavigationState.HOME) {
                activate();
            }
        }
    }

    @Override
    protected void onUnlock() {

    }
}
