/*
 * Level-upgrade perk that speeds up walking. The mul attribute becomes value, which execute
 * applies as a boost to STAFF_WALK_SPEED_MUL.
 */
package com.dralevia.zombieoutpost.logic.boosters;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.api.API;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.logic.boosters.BoosterManager;
import com.dralevia.engine.logic.boosters.IBoosterOwner;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.GameParams;

public class CharacterSpeedBooster extends LevelUpgradeBooster {

	@Override
	public void loadFromPerkXml (XmlReader.Element perkXmlElement) {

		super.loadFromPerkXml(perkXmlElement);

		// Assigned after the parent loads, so the required mul attribute replaces any value the
		// parent set.
		value = perkXmlElement.getFloatAttribute("mul");
	}

	@Override
	public CharSequence getGeneratedDescription (IBoosterOwner effectedBy) {
		// The description is a fixed translated string and does not show the multiplier.
		Localization localization = API.get(Localization.class);
		return localization.getTranslatedKey(I18NKeys.WORKERS_WALK_FASTER.getKey());
	}

	@Override
	public void execute (BoosterManager.BoostReporter reporter, IBoosterOwner effectedBy) {
		super.execute(reporter, effectedBy);

		reporter.boost(GameParams.STAFF_WALK_SPEED_MUL.get(), getValue());
	}
	
	@Override
	public Table createIconView () {
		return initBasicIconView(Resources.getDrawable("ui-walk-faster"));
	}
}
