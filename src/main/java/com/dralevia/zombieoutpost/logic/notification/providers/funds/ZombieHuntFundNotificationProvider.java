/*
 * Selects ZOMBIE_HUNT_FUND for the base class, which counts that fund's claimable rewards in
 * purchased columns.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.funds;

import com.dralevia.zombieoutpost.logic.funds.FundsManager;

public class ZombieHuntFundNotificationProvider extends AFundNotificationProvider {
    @Override
    public FundsManager.FundType getFundType () {
        return FundsManager.FundType.ZOMBIE_HUNT_FUND;
    }
}
