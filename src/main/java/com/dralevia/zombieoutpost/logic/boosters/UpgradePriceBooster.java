/*
 * Perk booster that lowers upgrade cost: it reads one multiplier from perk XML and, when executed,
 * adds it to the untagged upgrade cost decrease parameter.
 */
package com.dralevia.zombieoutpost.logic.boosters;

import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.logic.boosters.BoosterManager;
import com.dralevia.engine.logic.boosters.IBoosterOwner;
import com.dralevia.zombieoutpost.logic.GameParams;

public class UpgradePriceBooster extends PerkBooster {
	private float mul;
	@Override
	public void loadFromPerkXml(XmlReader.Element xml) {
		// Only mul is read. getFloatAttribute has no default here, so it throws when the attribute
		// is absent.
		this.mul = xml.getFloatAttribute("mul");
	}

	@Override
	public void execute(BoosterManager.BoostReporter reporter, IBoosterOwner owner) {
		reporter.addValue(GameParams.UPGRADE_COST_DECREASE.get(), mul);
	}

	@Override
	public CharSequence getGeneratedDescription(IBoosterOwner booster) {
		return getDescription();
	}
}
