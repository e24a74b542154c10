/*
 * Level-upgrade perk that hires one character. Perk XML supplies the character ID and whether it
 * is an extra worker. execute hands that ID to the booster reporter under one of two GameParams
 * lists.
 */
package com.dralevia.zombieoutpost.logic.boosters;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.api.API;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.logic.boosters.BoosterManager;
import com.dralevia.engine.logic.boosters.IBoosterOwner;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.GameParams;

public class AddCharacterBooster extends LevelUpgradeBooster {

	private String character;
	private boolean extraCharacter;

	public String getCharacter () {
		return character;
	}

	public boolean isExtraCharacter () {
		return extraCharacter;
	}

	@Override
	public void loadFromPerkXml (XmlReader.Element perkXmlElement) {
		super.loadFromPerkXml(perkXmlElement);

		// character has no default, so a missing attribute makes XmlReader throw.
		character = perkXmlElement.getAttribute("character");
		extraCharacter = perkXmlElement.getBooleanAttribute("extra", false);

	}

	@Override
	public CharSequence getGeneratedDescription (IBoosterOwner effectedBy) {
		Localization localization = API.get(Localization.class);
		return localization.getTranslatedKey(I18NKeys.HIRES_WORKER.getKey());
	}

	@Override
	public void execute(BoosterManager.BoostReporter reporter, IBoosterOwner effectedBy) {
		// The parent's execute runs first. The ID then goes to EXTRA_WORKERS when extra is true
		// and to CHARACTERS_LIST otherwise.
		super.execute(reporter, effectedBy);
		
		if (extraCharacter) {
			reporter.setToSet(GameParams.EXTRA_WORKERS.get(), character);
		} else {
			reporter.setToSet(GameParams.CHARACTERS_LIST.get(), character);
		}
	}
	
	@Override
	public Table createIconView () {
		
		// The avatar path uses the part of the ID that MiscUtils.getStringBeforeNumber returns.
		String str = MiscUtils.getStringBeforeNumber(character);
		// Any exception while building the avatar icon is printed and null is returned, so callers
		// must cope with a null view.
		try {
			Image icon = new Image(Resources.getDrawable("global/profile/avatars/ui-chmini-" + str), Scaling.fit);
			Table t = new Table();
			// Negative padding lets the avatar overflow its cell.
			t.add(icon).grow().pad(-40, -60, -10, -40);
			return t;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	@Override
	public Drawable getDrawable () {
		return Resources.getDrawable("ui-add-worker-payload");
	}
}
