/*
 * A timer button on the main layout that wraps the trading pass worker button during ASM mode. A
 * click opens the subscription offer when the pass is inactive, or the assign-manager dialog when
 * an ASM rush controller exists. The button registers itself for events when constructed. Expiry,
 * worker-state changes and trading pass purchases call reEvaluate, which restyles the inner button
 * and shows a countdown only while the worker is assigned. When navigation into the ASM state
 * completes, the button re-evaluates and adds itself to the layout list.
 */
package com.dralevia.zombieoutpost.ui.buttons.awesome;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.EventPriority;
import com.dralevia.zombieoutpost.data.game.Subscription;
import com.dralevia.zombieoutpost.data.subs.SubscriptionExpiredEvent;
import com.dralevia.zombieoutpost.data.subs.SubscriptionPurchasedEvent;
import com.dralevia.zombieoutpost.events.awesome.ASMTradingPassWorkerStateChangeEvent;
import com.dralevia.zombieoutpost.events.nav.NavigationCompletedEvent;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.game.gamelogic.SubscriptionSystem;
import com.dralevia.zombieoutpost.game.gamelogic.subs.TradingPassAsmController;
import com.dralevia.zombieoutpost.rush.asmrush.ASMRushController;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.buttons.MainLayoutButtonWithTimer;
import com.dralevia.zombieoutpost.ui.dialogs.lte.awesome.ASMAssignManagerDialog;
import com.dralevia.zombieoutpost.ui.dialogs.offers.SubscriptionCardDialog;

public class TradingPassASMButton extends MainLayoutButtonWithTimer<TradingPassASMWorkerButton> implements EventListener {

    public TradingPassASMButton() {
        super(new TradingPassASMWorkerButton(), 180, 186);

        getButtonWrapper().setOnClick(() -> {
            // Checks the subscription before the rush, so without the pass the offer is shown even
            // when a rush is running.
            if(!SubscriptionSystem.isActive(Subscription.TRADING_PASS)) {
                SubscriptionCardDialog.show(Subscription.TRADING_PASS);
            } else {
                ASMRushController asmRushController = ASMRushController.get();
                // With the pass active but no rush controller, the click does nothing.
                if(asmRushController != null) {
                    DialogManager.show(ASMAssignManagerDialog.class);
                }
            }
        });

        // Without this registration none of the @EventHandler methods below would be called.
        API.get(EventModule.class).registerEventListener(this);
    }

    @EventHandler
    public void onSubscriptionExpired(SubscriptionExpiredEvent event) {
        reEvaluate();
    }

    @EventHandler
    public void onWorkerStateChanged(ASMTradingPassWorkerStateChangeEvent event) {
        reEvaluate();
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onLevelStartedEvent(NavigationCompletedEvent event) {
        Navigation navigation = API.get(Navigation.class);
        // Navigation that ends in any state other than ASM is ignored.
        if(navigation.getState() != Navigation.NavigationState.ASM) return;

        addSelfToAsmLayout();

    }

    private void addSelfToAsmLayout() {
        // Re-evaluates before adding, so the button enters the list already styled and with the
        // right timer state.
        reEvaluate();


        getList().addButton(this, true);
    }


    @EventHandler
    public void onSubscriptionPurchased(SubscriptionPurchasedEvent event) {
        // Purchases outside ASM are ignored, and inside ASM only the trading pass triggers a
        // refresh; expiry and worker-state events refresh in any state.
        if(Navigation.currentState() != Navigation.NavigationState.ASM) {
            return;
        }

        Subscription subscription = event.getSubscription();
        if(subscription == Subscription.TRADING_PASS) {
            reEvaluate();
        }
    }

    public void reEvaluate() {
        // Restyles the inner worker button first; it reads the same controller state that decides
        // the timer below.
        getButtonWrapper().reEvaluate();

        TradingPassAsmController.WorkerState state = TradingPassAsmController.getWorkerState();
        // Only ASSIGNED shows the timer, counting down to the controller's current automation
        // expiry; every other state hides it.
        if(state == TradingPassAsmController.WorkerState.ASSIGNED) {
            enableTimer(true);
            setUntilTimestamp(TradingPassAsmController.getCurrentAutomationExpiryTimestamp());
        } else {
            enableTimer(false);
        }
    }
}
