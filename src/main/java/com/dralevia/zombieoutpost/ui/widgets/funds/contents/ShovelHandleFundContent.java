/*
 * Fund content bound to SHOVEL_HANDLE_FUND; DefaultFundContent supplies everything else it does.
 */
package com.dralevia.zombieoutpost.ui.widgets.funds.contents;

import com.dralevia.zombieoutpost.logic.funds.FundsManager;

public class ShovelHandleFundContent extends DefaultFundContent {

    public ShovelHandleFundContent() {
        super(FundsManager.FundType.SHOVEL_HANDLE_FUND);
    }
}
