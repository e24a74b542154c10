/*
 * Opens the looting page from the home world, then opens the flagship drop-rate popup by
 * simulating a click on its widget. The click is deferred by a libGDX Timer task of 0.1 seconds so
 * the page has been shown before its widget is fetched. A null widget is logged and the popup is
 * skipped. This navigator is tied to the LOOTING unlock feature.
 */
package com.dralevia.zombieoutpost.logic.sourcetargetsystem.navigators;

import com.badlogic.gdx.utils.Timer;
import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.game.GameLogic;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.logic.shop.UnlockFeaturePayload;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.ANavigator;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.pages.missions.LootingPage;
import com.dralevia.zombieoutpost.ui.widgets.missions.FlagshipDropRateIncreaseWidget;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LootingDropRateIncreasedNavigator extends ANavigator {

    private static final Logger log = LoggerFactory.getLogger(LootingDropRateIncreasedNavigator.class);

    @Override
    public void navigate() {
        if(API.get(Navigation.class).getState() == Navigation.NavigationState.HOME) {
            afterNavigate();
        } else {
            GameLogic.travelToHomeWorld(() -> afterNavigate());
        }
    }

    private void afterNavigate() {
        PageManager.show(LootingPage.class);

        // The page is fetched again inside the task rather than captured, so the lookup reflects
        // the page's state after the delay.
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                FlagshipDropRateIncreaseWidget widget = PageManager.get(LootingPage.class).getFlagshipDropRateWidget();

                if(widget == null) {
                    log.error("Failed to open flagship drop rate popup because the widget was null");
                    return;
                }

               widget.onClick();
            }
        }, 0.1f);
    }

    @Override
    public UnlockFeaturePayload.Feature getAttachedFeature() {
        return UnlockFeaturePayload.Feature.LOOTING;
    }
}
