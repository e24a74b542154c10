/*
 * Counts tactical-gear notifications only while the tactical gears tutorial feature is active, and
 * otherwise reports zero. When the feature is active, counting is handed to the inherited limited
 * provider logic, and this class supplies the tactical cost from the game's cost configuration
 * through its getCost override.
 */
package com.dralevia.zombieoutpost.logic.notification.providers;

import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.CostConfigurationGameData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.engine.logic.tutorial.TutorialFeatureManager;
import com.dralevia.zombieoutpost.logic.tutorial.features.TacticalGearsFeature;

public class RWTacticalsNotificationProvider extends LimitedRwNotificationProvider {

    @Override
    public void updateNotificationCount() {
        // Reset before the feature check, so an early return leaves zero rather than the previous
        // count.
        notificationCount = 0;
        SaveData saveData = API.get(SaveData.class);
        if(API.get(TutorialFeatureManager.class).getFeature(TacticalGearsFeature.class).getState() != TutorialFeatureManager.FeatureState.ACTIVE){
            return;
        }
        // The parent's count only runs after the feature gate has passed.
        super.updateNotificationCount();
    }

    @Override
    protected Cost<ICurrency> getCost() {
        // Looks up the configured cost entry keyed by the TACTICAL type.
        CostConfigurationGameData costConfigData = API.get(GameData.class).getCostConfigData();
        CostConfigurationGameData.CostConfigType type = CostConfigurationGameData.CostConfigType.TACTICAL;
        return costConfigData.getConfigMap().get(type);
    }
}
