/*
 * Extends the timed booster with a tag read from perk XML. When executed, it boosts the game
 * parameter named by the inherited key, for that tag, by the inherited multiplier.
 */
package com.dralevia.zombieoutpost.logic.boosters;

import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.logic.boosters.BoosterManager;
import com.dralevia.engine.logic.boosters.IBoosterOwner;
import com.dralevia.zombieoutpost.logic.GameParams;

public class TimedTagBooster extends BasicTimedBooster {
	protected String tag;

	@Override
	public void loadFromPerkXml(XmlReader.Element xml) {
		super.loadFromPerkXml(xml);

		// getAttribute has no default here, so it throws if the perk XML has no tag attribute.
		tag = xml.getAttribute("tag");
	}

	@Override
	public void execute(BoosterManager.BoostReporter reporter, IBoosterOwner owner) {
		GameParams gameParam = GameParams.valueOf(key);
		reporter.boost(gameParam.get(tag), mul);
	}

	@Override
	public CharSequence getGeneratedDescription(IBoosterOwner booster) {
		return getDescription();
	}
}
