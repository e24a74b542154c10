/*
 * After a paid rewarded ad, from level 3 onward, may show one offer per session, chosen two
 * seconds later between the ad-ticket path and the ad ticket pass subscription card. A series of
 * early returns filters out free ads, players who already hold ad tickets, spinner and arena-win
 * placements, and sessions where an offer was already shown.
 */
package com.dralevia.zombieoutpost.logic;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Timer;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.AdRewardGrantedEvent;
import com.dralevia.engine.logic.tutorial.TutorialFeatureManager;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.Subscription;
import com.dralevia.zombieoutpost.game.gamelogic.SubscriptionSystem;
import com.dralevia.zombieoutpost.logic.tutorial.features.SubscriptionsFeature;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.dialogs.OfflineEarningsDialog;
import com.dralevia.zombieoutpost.ui.dialogs.offers.SubscriptionCardDialog;

public class SuggestionsManager implements EventListener {
    /**
     * Counts offers shown by this instance; it is in memory only, so the limit resets with each
     * new manager.
     */
    private int adTicketOfferShownAmount;

    private boolean offlineEarningDialogRewarded;
    private int missionItemOfferShownAmount;

    public SuggestionsManager() {
        API.get(EventModule.class).registerEventListener(this);
    }

    @EventHandler
    public void onRewardedAdCompleted(AdRewardGrantedEvent event) {
        // Free ad rewards never lead to an offer.
        if (event.isFree()) {
            return;
        }

        if (API.get(SaveData.class).get().globalLevel < 3) {
            return;
        }

        // Records that the ad came from the offline earnings doubling placement, before the offer
        // filters below can return.
        if (event.getPlacement().equals(DialogManager.get(OfflineEarningsDialog.class).getDoubleOfflineSku()))
            offlineEarningDialogRewarded = true;

        // Show at most one ad ticket offer
        if (adTicketOfferShownAmount > 0) {
            // The counter is checked here but only increases when the scheduled task runs two
            // seconds later.
            return;
        }

        // If we already have at least one ad ticket
        if (API.get(SaveData.class).get().adTickets > 0) {
            return;
        }

        // No offer after spinner ads
        if (event.getPlacement().equals("com.dralevia.zombieoutpost.rw_spinner")) {
            return;
        }

        // If ad is from the final arena completed dialog
        if (event.getPlacement().equals("rw_win_arena")) {
            return;
        }


        // The choice is made when the task runs, so subscription and tutorial state are read as
        // they stand after the delay.
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                // Check if ad ticket pass is active
                boolean isActive = SubscriptionSystem.isActive(Subscription.AD_TICKET_PASS);

                // Check if the subscriptions feature is active
                TutorialFeatureManager tutorialFeatureManager = API.get(TutorialFeatureManager.class);
                TutorialFeatureManager.FeatureState activationState = tutorialFeatureManager.getFeature(SubscriptionsFeature.class).getState();

                // Otherwise show the subscription offer 80% of the time
                if (MathUtils.randomBoolean(0.2f) || isActive || activationState != TutorialFeatureManager.FeatureState.ACTIVE) {
                    showAdTicket("main_game");
                } else {
                    showSubscription("main_game");
                }

                adTicketOfferShownAmount++;
            }
        }, 2f);
    }


    private void showSubscription(String placement) {
        SubscriptionCardDialog.show(Subscription.AD_TICKET_PASS);
    }

    private void showAdTicket(String placement) {
    }
}
