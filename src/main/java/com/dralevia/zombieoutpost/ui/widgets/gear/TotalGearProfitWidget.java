/*
 * Shows the peaceful gear bonus as a percentage: the value comes from PeacefulGearManager and is
 * formatted as a plus-signed percent.
 */
package com.dralevia.zombieoutpost.ui.widgets.gear;

import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.logic.gear.PeacefulGearManager;

public class TotalGearProfitWidget extends ATotalProfitWidget {
    @Override
    public BigNumber calculateCurrentValue(BigNumber cost) {
        return API.get(PeacefulGearManager.class).calculateCurrentValue(cost);
    }

    @Override
    public String formatValue(BigNumber bigNumber) {
        // The shared builder is reset first so text from earlier calls does not leak into this
        // one.
        StringBuilder builder = MiscUtils.builder;
        builder.setLength(0);
        return builder.append("+").append(bigNumber.getFriendlyString(3, true, true)).append("%")
            .toString();
    }

    /**
     * Passes the location's cost multiplier as a percent, e.g. 1.25 becomes 25, and returns the
     * cost it was given.
     */
    public BigNumber update(BigNumber cost) {
        float combatPower = (API.get(GameData.class).getCurrentLocation().getFakeCostMul() - 1f) * 100f;
        calculateCurrentValue(cost);
        super.update(cost, combatPower);
        return cost;
    }
}
