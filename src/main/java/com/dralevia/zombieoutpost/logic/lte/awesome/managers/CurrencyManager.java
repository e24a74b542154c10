/*
 * Grants upgrade currency on claim through the transaction manager. Once the grant completes, it
 * plays a currency fly-out from the source actor toward the UC destination.
 */
package com.dralevia.zombieoutpost.logic.lte.awesome.managers;

import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.zombieoutpost.game.gamelogic.TransactionManager;
import com.dralevia.zombieoutpost.logic.lte.awesome.data.CurrencyManagerData;
import com.dralevia.zombieoutpost.logic.shop.UpgradeCurrencyPayload;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.entities.FlyOutCurrency;

public class CurrencyManager extends TimeManager<CurrencyManagerData> {
    @Override
    public void claim(int count) {
        RewardPayload rewardPayload = new RewardPayload();
        UpgradeCurrencyPayload payload = new UpgradeCurrencyPayload();
        payload.setCount(count);
        // The origin type and origin mark the reward as coming from a manager claim.
        payload.setOriginType("reward");
        payload.setOrigin("manager_claim");
        rewardPayload.getRewards().add(payload);

        TransactionManager transactionManager = API.get(TransactionManager.class);
        transactionManager.grantReward(rewardPayload, new Runnable() {
            @Override
            public void run() {
                // Runs inside the grant's completion callback, so the animation plays only after
                // the reward is granted; the claimed count is reused as the fly-out amount.
                FlyOutCurrency.execute(Currency.UC.getDrawable(), getSourceActor(), GameUI.getCurrencyFlyoutDestination(Currency.UC), count, 120f);
            }
        });
    }
}
