/*
 * Fund content bound to VETERAN_FUND; DefaultFundContent supplies everything else it does.
 */
package com.dralevia.zombieoutpost.ui.widgets.funds.contents;

import com.dralevia.zombieoutpost.logic.funds.FundsManager;

public class VeteranFundContent extends DefaultFundContent {

    public VeteranFundContent() {
        super(FundsManager.FundType.VETERAN_FUND);
    }
}
