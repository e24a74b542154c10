/*
 * Timed perk that applies a fixed amount from perk XML to one GameParams key, either adding it or
 * multiplying by it.
 */
package com.dralevia.zombieoutpost.logic.boosters;

import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.logic.boosters.BoosterManager;
import com.dralevia.engine.logic.boosters.IBoosterOwner;
import com.dralevia.zombieoutpost.logic.GameParams;

public class BasicTimedBooster extends PerkBooster {


	protected String key;
	protected float mul;
	private boolean isAdditive;

	@Override
	public void loadFromPerkXml (XmlReader.Element perkXmlElement) {

		key = perkXmlElement.getAttribute("key");
		mul = perkXmlElement.getFloatAttribute("mul");
		// key and mul are required, and additive defaults to false.
		isAdditive = perkXmlElement.getBoolean("additive", false);
	}

	@Override
	public void execute (BoosterManager.BoostReporter reporter, IBoosterOwner effectedBy) {

		// The key is resolved on every execute, so an unknown name throws there rather than at
		// load time.
		GameParams param = GameParams.valueOf(key);

		if (isAdditive) {
			reporter.addValue(param.get(), mul);
		} else {
			reporter.boost(param.get(), mul);
		}
	}

	@Override
	public CharSequence getGeneratedDescription (IBoosterOwner effectedBy) {
		return getDescription();
	}

}
