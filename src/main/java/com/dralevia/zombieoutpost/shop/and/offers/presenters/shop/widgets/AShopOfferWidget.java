/*
 * Grants a shop widget's restorable rewards again. It builds a fresh payload marked as a restore
 * with the original origin, copies in only those rewards of the widget's payload that report
 * themselves restorable, and hands the result to the transaction manager.
 */
package com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.widgets;

import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.logic.ATransactionManager;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.ANewShopWidget;

public abstract class AShopOfferWidget<P extends AShopWidgetOfferPresenterData> extends ANewShopWidget<P> {

    public void startRestore() {
        RewardPayload rewardPayload = new RewardPayload();
        rewardPayload.setOrigin(payload.getOrigin());
        rewardPayload.setOriginType("restore");
        rewardPayload.setRestore(true);
        // If no reward is restorable, the payload is still granted with an empty reward list.
        for (ARewardPayload aRewardPayload : payload.getRewards()) {
            if (aRewardPayload.isRestorable()) {
                rewardPayload.getRewards().add(aRewardPayload);
            }
        }
        API.get(ATransactionManager.class).grantReward(rewardPayload, new Runnable() {
            @Override
            public void run() {

            }
        });
    }
}
