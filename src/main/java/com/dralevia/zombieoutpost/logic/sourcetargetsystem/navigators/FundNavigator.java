package com.dralevia.zombieoutpost.logic.sourcetargetsystem.navigators;

import com.badlogic.gdx.Gdx;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.logic.tutorial.AbstractFeature;
import com.dralevia.engine.logic.tutorial.TutorialFeatureManager;
import com.dralevia.zombieoutpost.data.game.URSData;
import com.dralevia.zombieoutpost.data.game.funds.FundsGameData;
import com.dralevia.zombieoutpost.game.GameLogic;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.logic.funds.FundsManager;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.ANavigator;
import com.dralevia.zombieoutpost.logic.tutorial.features.FundsFeature;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.pages.FundsPage;
import com.dralevia.zombieoutpost.ui.widgets.funds.contents.AFundContent;

public class FundNavigator extends ANavigator<URSData.FundTargetDataInstance> {

    @Override
    public void navigate() {
        Navigation navigation = API.get(Navigation.class);
        if (navigation.getState() == Navigation.NavigationState.HOME) {
            afterNavigate();
        } else {
            GameLogic.travelToHomeWorld(this::afterNavigate);
        }
    }

    private void afterNavigate() {
        // There is no null check here, so targetDataInstance must be set before navigate() runs.
        FundsManager.FundType fundType = targetDataInstance.getFundType();
        if (!FundsManager.isFundUnlocked(fundType)) {
            // The fund holding the reward is locked, nothing to show
            return;
        }
        // The page is shown before the locked check can matter, so a locked fund leaves the player
        // home with no page open.
        FundsPage fundsPage = PageManager.show(FundsPage.class);
        String rewardName = targetDataInstance.getRewardName();

        // Open the funds tab of specific type
        fundsPage.setFundTab(fundType);

        // Default scroll location
        int index = FundsManager.getCurrentLevel(fundType);

        // Content to scroll to the reward
        AFundContent content = fundType.getController().getContent();

        // Let's check its content to see which level has the reward name
        level:
        for (int i = 0, size = FundsManager.getMaxLevel(fundType); i <= size; i++) {
            for (FundsGameData.RewardColumn column : FundsGameData.RewardColumn.values) {
                for (ARewardPayload aRewardPayload : FundsManager.getReward(fundType, column, i).getRewards()) {
                    // The payload name must match exactly, including case.
                    if (aRewardPayload.getPayloadName().equals(rewardName)) {
                        // Found the reward
                        index = i;
                        break level;
                    }
                }
            }
        }

        // Copied into an effectively final local so the lambda can capture it.
        int finalIndex = index;
        // We know the level with the reward names, lets scroll to it
        Gdx.app.postRunnable(() -> {
            // Scroll to the row we found it in
            content.scroll(finalIndex);
        });
    }

    @Override
    public AbstractFeature getAttachedFeature() {
        return API.get(TutorialFeatureManager.class).getFeature(FundsFeature.class);
    }
}
