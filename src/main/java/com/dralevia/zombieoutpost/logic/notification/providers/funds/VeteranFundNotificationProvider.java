/*
 * Applies the base fund reward counting to VETERAN_FUND, which is the only thing this subclass
 * decides.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.funds;

import com.dralevia.zombieoutpost.logic.funds.FundsManager;

public class VeteranFundNotificationProvider extends AFundNotificationProvider {
    @Override
    public FundsManager.FundType getFundType () {
        return FundsManager.FundType.VETERAN_FUND;
    }
}
