/*
 * Base for ability boosters that are set up from one string parameter; here, description
 * generation returns null and the AbilityData and perk-XML loaders are left empty.
 */
package com.dralevia.zombieoutpost.logic.boosters;

import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.logic.boosters.IBoosterOwner;
import com.dralevia.zombieoutpost.data.AbilityData;

public abstract class AbilityBooster extends PerkBooster {

	@Override
	public String getGeneratedDescription(IBoosterOwner boosterOwner) {
		return null;
	}

	public void setFrom(AbilityData data) {

	}

	/**
	 * Each subclass decides how to read the string; AdvertiseItemBooster takes it as the item
	 * name.
	 */
	public abstract void setParam(String string);


	@Override
	public void loadFromPerkXml(XmlReader.Element element) {

	}
}
