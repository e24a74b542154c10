/*
 * Fund content bound to ZOMBIE_HUNT_FUND; DefaultFundContent supplies everything else it does.
 */
package com.dralevia.zombieoutpost.ui.widgets.funds.contents;

import com.dralevia.zombieoutpost.logic.funds.FundsManager;

public class ZombieHuntFundContent extends DefaultFundContent {

    public ZombieHuntFundContent() {
        super(FundsManager.FundType.ZOMBIE_HUNT_FUND);
    }
}
