/*
 * Fund content bound to SHOVEL_FUND; all its behaviour comes from DefaultFundContent.
 */
package com.dralevia.zombieoutpost.ui.widgets.funds.contents;

import com.dralevia.zombieoutpost.logic.funds.FundsManager;

public class ShovelFundContent extends DefaultFundContent {

    public ShovelFundContent() {
        super(FundsManager.FundType.SHOVEL_FUND);
    }
}
