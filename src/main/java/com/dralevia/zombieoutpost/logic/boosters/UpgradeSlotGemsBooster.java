/*
 * Perk booster for the gem reward of upgrade slots: it reads one multiplier from perk XML and,
 * when executed, boosts the upgrade reward gem multiplier by it.
 */
package com.dralevia.zombieoutpost.logic.boosters;

import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.logic.boosters.BoosterManager;
import com.dralevia.engine.logic.boosters.IBoosterOwner;
import com.dralevia.zombieoutpost.logic.GameParams;

public class UpgradeSlotGemsBooster extends PerkBooster {
	private float mul;
	@Override
	public void loadFromPerkXml(XmlReader.Element xml) {
		this.mul = xml.getFloatAttribute("mul");
	}

	@Override
	public void execute(BoosterManager.BoostReporter reporter, IBoosterOwner owner) {
		// This goes through the reporter's boost call rather than addValue, unlike the upgrade
		// price booster.
		reporter.boost(GameParams.UPGRADE_REWARD_GEM_MUL.get(), mul);
	}

	@Override
	public CharSequence getGeneratedDescription(IBoosterOwner booster) {
		return getDescription();
	}
}
