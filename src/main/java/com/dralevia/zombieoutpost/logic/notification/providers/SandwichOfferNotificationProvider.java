/*
 * Counts sandwich-offer chain steps that the player has reached but not yet claimed, and shows
 * them with at least red priority.
 */
package com.dralevia.zombieoutpost.logic.notification.providers;

import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.data.SandwichOfferData;
import com.dralevia.zombieoutpost.data.SandwichOfferGameData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;

public class SandwichOfferNotificationProvider extends ANotificationProvider {

    public SandwichOfferNotificationProvider() {
        minPriority = Priority.RED;
    }

    @Override
    public void updateNotificationCount() {
        notificationCount = 0;

        SandwichOfferData sandwichOfferData = API.get(SaveData.class).get().getSandwichOfferData();
        SandwichOfferGameData sandwichOfferGameData = GameData.get().getSandwichOfferGameData();

        // Caps the reached steps at the defined step count. For example, cursor 5 with 3 steps
        // checks indices 0 to 2.
        int maxVisibleStepCursor = Math.min(sandwichOfferData.getChainCursor(), sandwichOfferGameData.getStepsCount());

        Array<Integer> claimedSteps = sandwichOfferData.getClaimedSteps();

        for (int i = 0; i < maxVisibleStepCursor; i++) {
            // Claimed step indices add nothing, so each unclaimed reached step adds one.
            if (claimedSteps.contains(i, true)) continue;
            notificationCount++;
        }
    }

}
