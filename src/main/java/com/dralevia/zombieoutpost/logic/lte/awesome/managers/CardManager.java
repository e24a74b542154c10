/*
 * Grants a fixed number of manager cards on claim by wrapping a card payload in a reward and
 * handing it to the transaction manager.
 */
package com.dralevia.zombieoutpost.logic.lte.awesome.managers;

import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.zombieoutpost.game.gamelogic.TransactionManager;
import com.dralevia.zombieoutpost.logic.lte.awesome.data.CardManagerData;
import com.dralevia.zombieoutpost.logic.shop.ManagerCardPayload;

public class CardManager extends TimeManager<CardManagerData> {
    @Override
    public void claim(int i) {
        RewardPayload rewardPayload = new RewardPayload();
        ManagerCardPayload payload = new ManagerCardPayload();
        // Min and max are both the claimed count and probability is 100, so the reward is exactly
        // that many cards; the exact cards come from this manager's data.
        payload.setMinCount(i);
        payload.setMaxCount(i);
        payload.setProbability(100);
        payload.setExactCard(data.getExactCards());
        payload.setSourceActor(getSourceActor());
        rewardPayload.getRewards().add(payload);


        TransactionManager transactionManager = API.get(TransactionManager.class);
        transactionManager.grantReward(rewardPayload, new Runnable() {
            @Override
            public void run() {
            }
        });

    }

}
