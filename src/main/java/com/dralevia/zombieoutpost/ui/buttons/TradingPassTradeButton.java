/*
 * A main-layout button with a timer that wraps a TradingPassTradeWorkerButton. It opens the
 * TradingPassWorkerDialog only while the trading pass subscription is active. The constructor
 * registers it for events. Navigation to the trade state, expiry of the trading pass and
 * worker-mode changes each call reEvaluate, which asks the wrapped worker button to refresh its
 * mode view.
 */
package com.dralevia.zombieoutpost.ui.buttons;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.data.game.Subscription;
import com.dralevia.zombieoutpost.data.subs.SubscriptionExpiredEvent;
import com.dralevia.zombieoutpost.data.subs.SubscriptionPurchasedEvent;
import com.dralevia.zombieoutpost.events.TradeTradingPassWorkerModeChangedEvent;
import com.dralevia.zombieoutpost.events.nav.NavigationCompletedEvent;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.game.gamelogic.SubscriptionSystem;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.dialogs.TradingPassWorkerDialog;

public class TradingPassTradeButton extends MainLayoutButtonWithTimer<TradingPassTradeWorkerButton> implements EventListener {
    public TradingPassTradeButton() {
        super(new TradingPassTradeWorkerButton());

        API.get(EventModule.class).registerEventListener(this);

        getButtonWrapper().setOnClick(() -> {
            // Clicks do nothing while the trading pass is inactive.
            if (!SubscriptionSystem.isActive(Subscription.TRADING_PASS)) {
                return;
            }

            DialogManager.show(TradingPassWorkerDialog.class);
        });
    }

    @EventHandler
    public void onNavComplete(NavigationCompletedEvent event) {
        // Only navigation that ends in the TRADE state refreshes the view.
        if (event.getState() == Navigation.NavigationState.TRADE) {
            reEvaluate();
        }
    }

    @EventHandler
    public void onSubscriptionExpired(SubscriptionExpiredEvent event) {
        // Expiry of other subscriptions is ignored.
        if(event.getSubscription() == Subscription.TRADING_PASS) {
            reEvaluate();
        }
    }

    public void onSubscriptionPurchased(SubscriptionPurchasedEvent event) {
        if(event.getSubscription() == Subscription.TRADING_PASS) {
            this.reEvaluate();
        }
    }

    @EventHandler
    public void onModeChanged(TradeTradingPassWorkerModeChangedEvent event) {
        this.reEvaluate();
    }

    public void reEvaluate() {
        // All refresh paths end here, so mode display logic lives in the wrapped worker button.
        this.getButtonWrapper().updateModeView();
    }
}
