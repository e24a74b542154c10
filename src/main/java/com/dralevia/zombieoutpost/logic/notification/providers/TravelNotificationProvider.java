/*
 * Drives the travel button on the trade layout and its notification count from level completion
 * and navigation state. Handlers for navigation completion, level-up and soft-currency (SC)
 * changes pass this class to NotificationsManager. updateNotificationCount both computes the count
 * and switches the button between travel and normal state, so the button and the badge stay in
 * step.
 */
package com.dralevia.zombieoutpost.logic.notification.providers;

import com.badlogic.gdx.Gdx;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.CurrencyUpdated;
import com.dralevia.zombieoutpost.events.nav.NavigationCompletedEvent;
import com.dralevia.zombieoutpost.events.nav.PostLevelUpEvent;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.logic.TradeLevelManager;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.buttons.TravelButton;
import com.dralevia.zombieoutpost.ui.main.layouts.TradeUILayout;

public class TravelNotificationProvider extends ANotificationProvider implements EventListener {


    public TravelNotificationProvider() {
        API.get(EventModule.class).registerEventListener(this);
        this.minPriority = INotificationProvider.Priority.RED;
    }

    @EventHandler
    public void onLevelStarted(NavigationCompletedEvent event) {
        // Only a navigation that lands on the trade screen forces a refresh; other states wait for
        // a currency or level-up trigger.
        if(event.getState() == Navigation.NavigationState.TRADE) {
            forceRefreshTravelButtonState();
        }
    }

    @EventHandler
    public void onCurrencyUpdated(CurrencyUpdated currencyUpdated) {
        if(currencyUpdated.getCurrency() == Currency.SC) {
            NotificationsManager.updateNotificationState(TravelNotificationProvider.class);
        }
    }

    @EventHandler
    public void onPostLevelUp(PostLevelUpEvent event) {
        forceRefreshTravelButtonState();
    }



    @Override
    public void updateNotificationCount() {

        // Reset first, so the early return below leaves the count at 0 and the button untouched.
        this.notificationCount = 0;

        TradeUILayout tradeUILayout = GameUI.get().getTradeUILayout();
        if (tradeUILayout == null)  return;

        TravelButton travelBtn = tradeUILayout.getTravelBtn();

        Navigation.NavigationState state = API.get(Navigation.class).getState();
        // Both conditions are needed: a completable level while another screen is shown gives
        // count 0 and the normal button state.
        if(TradeLevelManager.canCompleteCurrentLevel() && state == Navigation.NavigationState.TRADE) {
            travelBtn.setAllowHighlight(true);
            travelBtn.setTravelState();
            notificationCount = 1;
        } else {
            travelBtn.setNormalState();
        }
    }

    /**
     * Runs a forced update at once and again through Gdx.app.postRunnable, which libGDX runs on
     * the render thread before the next frame, so the second pass sees state changed later in the
     * same frame.
     */
    private void forceRefreshTravelButtonState() {
        NotificationsManager.forceUpdateNotificationState(TravelNotificationProvider.class);
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                NotificationsManager.forceUpdateNotificationState(TravelNotificationProvider.class);
            }
        });
    }
}
