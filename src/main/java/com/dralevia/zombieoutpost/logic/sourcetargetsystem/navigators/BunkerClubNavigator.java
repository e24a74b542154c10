/*
 * Takes the player to the home world and opens the subscription claim dialog when the monthly
 * subscription is active. Navigation is offered only from global level 3 upward. The subscription
 * is checked after travel, so a player without an active subscription is still taken home but sees
 * no dialog.
 */
package com.dralevia.zombieoutpost.logic.sourcetargetsystem.navigators;

import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.game.GameLogic;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.logic.SubscriptionManager;
import com.dralevia.engine.logic.tutorial.AbstractFeature;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.ANavigator;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.dialogs.shop.bunkerclub.BunkerClubClaimDialog;

public class BunkerClubNavigator extends ANavigator {
    @Override
    public void navigate() {
        if(API.get(Navigation.class).getState() != Navigation.NavigationState.HOME) {
            GameLogic.travelToHomeWorld(() -> afterNavigate());
        } else {
            afterNavigate();
        }
    }

    private void afterNavigate() {
        SubscriptionManager subscriptionManager = API.get(SubscriptionManager.class);

        SubscriptionManager.SubscriptionStatus monthlySubStatus = subscriptionManager.getSubscriptionStatus("com.dralevia.zombieoutpost.bunkersociety");
        // Any status other than ACTIVE leaves the player at home with no dialog shown.
        if (monthlySubStatus == SubscriptionManager.SubscriptionStatus.ACTIVE) {
            DialogManager.show(BunkerClubClaimDialog.class);
        }
    }

    @Override
    public boolean canNavigate() {
        PlayerData playerData = API.get(SaveData.class).get();
        int globalLevel = playerData.globalLevel;

        // Levels below 3 block navigation; level 3 and above allow it.
        if (globalLevel < 3) {
            return false;
        }
        return true;
    }

    @Override
    public AbstractFeature getAttachedFeature() {
        // Null: no tutorial feature is attached to this navigator.
        return null;
    }
}
