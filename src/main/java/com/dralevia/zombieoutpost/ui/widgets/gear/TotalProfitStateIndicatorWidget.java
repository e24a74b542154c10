/*
 * Shows the current total profit multiplier as "x" followed by a friendly number, computed by
 * BoosterManager from the PROFIT_MUL game parameter. update pairs that value with the required
 * profit percent of the current location's level and hands both to the parent's update.
 */
package com.dralevia.zombieoutpost.ui.widgets.gear;

import com.badlogic.gdx.utils.CharArray;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.logic.boosters.BoosterManager;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.LocationData;
import com.dralevia.zombieoutpost.logic.GameParams;
import com.dralevia.zombieoutpost.logic.TradeLevelManager;

public class TotalProfitStateIndicatorWidget extends ATotalProfitWidget{

	@Override
	public String formatValue(BigNumber valueBN) {
		// Reuses a shared buffer, so it is cleared first; toString returns a new String, leaving
		// the buffer free for the next caller.
		CharArray builder = MiscUtils.builder;
		builder.setLength(0);
		builder.append("x").append(valueBN.getFriendlyString(3, true, true));
		return builder.toString();
	}

	public void update() {
		LocationData currentLocation = TradeLevelManager.getCurrentLocation();
		int currentLevelIndex = TradeLevelManager.getCurrentLevelIndex();

		// Falls back to 1 when there is no current location.
		float minimumTotalProfitPercent = 1;
		if(currentLocation != null){
			minimumTotalProfitPercent = currentLocation.getRequiredProfitPercent(currentLevelIndex);

		}

		// Taken from the BigNumber pool and freed right after super.update, so it is valid only
		// during that call.
		BigNumber currentValueBN = calculateCurrentValue(BigNumber.pool());

		super.update(currentValueBN, minimumTotalProfitPercent);

		currentValueBN.free();
	}

	@Override
	public BigNumber calculateCurrentValue(BigNumber targetBN) {
		BoosterManager boosterManager = API.get(BoosterManager.class);

		return boosterManager.getMulBNValue(GameParams.PROFIT_MUL.get(), targetBN);
	}

}
