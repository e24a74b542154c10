/*
 * After the parent opens the pass, picks the unclaimed chest reward with the lowest level across
 * the free, premium and pro columns and scrolls the pass page to center it. A widget counts only
 * if its reward is a ChestPayload not yet claimed for that column's reward type. The scroll is
 * handed to postRunnable, so it runs on a later frame.
 */
package com.dralevia.zombieoutpost.logic.sourcetargetsystem.navigators;

import com.badlogic.gdx.Gdx;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.zombieoutpost.data.game.ZombiePassGameData;
import com.dralevia.zombieoutpost.logic.shop.ChestPayload;
import com.dralevia.zombieoutpost.logic.zombiepass.ZombiePassSystem;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.pages.ZombiePassPage;
import com.dralevia.zombieoutpost.ui.widgets.zombiepass.ZombiePassFreeColumn;
import com.dralevia.zombieoutpost.ui.widgets.zombiepass.ZombiePassPremiumColumn;
import com.dralevia.zombieoutpost.ui.widgets.zombiepass.ZombiePassProColumn;
import com.dralevia.zombieoutpost.ui.widgets.zombiepass.ZombiePassRewardWidget;

public class BattlePassChestsNavigator extends BattlePassNavigator {
    @Override
    public void navigate() {
        super.navigate();

        ZombiePassPage zombiePassPage = GameUI.createOrGetPage(ZombiePassPage.class);

        ZombiePassFreeColumn zombiePassFreeColumn = zombiePassPage.getZombiePassFreeColumn();
        ZombiePassProColumn zombiePassProColumn = zombiePassPage.getZombiePassProColumn();
        ZombiePassPremiumColumn zombiePassPremiumColumn = zombiePassPage.getZombiePassPremiumColumn();

        ZombiePassSystem zombiePassSystem = API.get(ZombiePassSystem.class);

        // Stays null if no column has an unclaimed chest, and that null is what the deferred
        // scroll receives.
        ZombiePassRewardWidget lowestAvailableChest = null;

        for (ZombiePassRewardWidget widget : zombiePassFreeColumn.getWidgets()) {
            ARewardPayload reward = widget.getReward();
            if(reward == null || !(reward instanceof ChestPayload)) continue;
            if(zombiePassSystem.isPassRewardClaimed(widget.getLevelIndex(), ZombiePassGameData.RewardType.FREE)) continue;
            // Because the test is >=, ties go to the later widget: two free chests at level 4
            // leave the second chosen, and a premium or pro chest at that same level then replaces
            // it.
            if (lowestAvailableChest == null || lowestAvailableChest.getLevelIndex() >= widget.getLevelIndex()) {
                lowestAvailableChest = widget;
            }
        }

        for (ZombiePassRewardWidget widget : zombiePassPremiumColumn.getWidgets()) {
            ARewardPayload reward = widget.getReward();
            if(reward == null || !(reward instanceof ChestPayload)) continue;
            if(zombiePassSystem.isPassRewardClaimed(widget.getLevelIndex(), ZombiePassGameData.RewardType.PREMIUM)) continue;
            if (lowestAvailableChest == null || lowestAvailableChest.getLevelIndex() >= widget.getLevelIndex()) {
                lowestAvailableChest = widget;
            }
        }

        // only the first unclaimed chest of the pro column is considered
        for (ZombiePassRewardWidget widget : zombiePassProColumn.getWidgets()) {
            ARewardPayload reward = widget.getReward();
            if(reward == null || !(reward instanceof ChestPayload)) continue;
            if(zombiePassSystem.isPassRewardClaimed(widget.getLevelIndex(), ZombiePassGameData.RewardType.PRO)) continue;
            if (lowestAvailableChest == null || lowestAvailableChest.getLevelIndex() >= widget.getLevelIndex()) {
                lowestAvailableChest = widget;
            }
            // Reached only after a widget passes both filters, so at most one pro chest is
            // compared, even when a later one would be lower.
            break;
        }

        // Copied to an effectively final local so the lambda can capture it.
        final ZombiePassRewardWidget finalLowestAvailableChest = lowestAvailableChest;

        Gdx.app.postRunnable(() -> {
            // The page is fetched again when the runnable runs instead of reusing the earlier
            // reference.
            GameUI.createOrGetPage(ZombiePassPage.class).getContentScrollPane().centerActorY(finalLowestAvailableChest);
        });
    }
}
