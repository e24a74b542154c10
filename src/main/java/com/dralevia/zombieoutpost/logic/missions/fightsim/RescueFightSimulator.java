/*
 * After the normal fight, stores each fighter's current HP under its name in the result, covering
 * both sides because it walks the full fighter list.
 */
package com.dralevia.zombieoutpost.logic.missions.fightsim;

import com.dralevia.zombieoutpost.logic.missions.MFighter;
import com.dralevia.zombieoutpost.logic.shim.fightsim.FightSimInput;
import com.dralevia.zombieoutpost.logic.shim.fightsim.RescueFightResult;

public class RescueFightSimulator extends AFightSimulator<RescueFightResult> {

	@Override
	protected RescueFightResult obtainResultInstance() {
		return new RescueFightResult();
	}

	@Override
	protected void postFight(FightSimInput input, RescueFightResult result) {
		super.postFight(input, result);
		for(MFighter f: input.getFighters()) {
			result.setFighterRemainingHp(f.getName(), f.getCurrHP());
		}
	}
}
