/*
 * Supplies the HARBOR_PASS fund type to AFundNotificationProvider and registers the Harbor Pass
 * quest provider as a dependency through NotificationsManager.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.funds.harborpass;

import com.dralevia.zombieoutpost.logic.funds.FundsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.funds.AFundNotificationProvider;

public class HarborPassNotificationProvider extends AFundNotificationProvider {

	public HarborPassNotificationProvider() {
		// The dependency is added in the constructor, so it is in place as soon as this provider
		// is created.
		NotificationsManager.addDependency(this, HarborPassQuestsNotificationProvider.class);
	}

	@Override
	public FundsManager.FundType getFundType() {
		return FundsManager.FundType.HARBOR_PASS;
	}

}
