/*
 * Supplies the SHOVEL_FUND type to AFundNotificationProvider; no counting is overridden here, so
 * the inherited behaviour applies.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.funds.harborpass;

import com.dralevia.zombieoutpost.logic.funds.FundsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.funds.AFundNotificationProvider;

public class ShovelFundNotificationProvider extends AFundNotificationProvider {
	@Override
	public FundsManager.FundType getFundType() {
		return FundsManager.FundType.SHOVEL_FUND;
	}
}
