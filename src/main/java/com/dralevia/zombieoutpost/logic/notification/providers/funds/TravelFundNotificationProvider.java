/*
 * Binds the inherited claimable-reward count to TRAVEL_FUND, and all counting happens in
 * AFundNotificationProvider.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.funds;

import com.dralevia.zombieoutpost.logic.funds.FundsManager;

public class TravelFundNotificationProvider extends AFundNotificationProvider {
    @Override
    public FundsManager.FundType getFundType () {
        return FundsManager.FundType.TRAVEL_FUND;
    }
}
