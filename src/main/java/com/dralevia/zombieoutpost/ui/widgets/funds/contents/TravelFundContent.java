/*
 * Fund content bound to TRAVEL_FUND; all its behaviour comes from DefaultFundContent.
 */
package com.dralevia.zombieoutpost.ui.widgets.funds.contents;

import com.dralevia.zombieoutpost.logic.funds.FundsManager;

public class TravelFundContent extends DefaultFundContent {

    public TravelFundContent() {
        super(FundsManager.FundType.TRAVEL_FUND);
    }
}
