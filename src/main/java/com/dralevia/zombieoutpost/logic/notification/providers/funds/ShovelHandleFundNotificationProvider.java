/*
 * Fund provider for SHOVEL_HANDLE_FUND, with reward counting and feature gating inherited from
 * AFundNotificationProvider.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.funds;

import com.dralevia.zombieoutpost.logic.funds.FundsManager;

public class ShovelHandleFundNotificationProvider extends AFundNotificationProvider {
    @Override
    public FundsManager.FundType getFundType() {
        return FundsManager.FundType.SHOVEL_HANDLE_FUND;
    }
}
