/*
 * Level-upgrade perk that hires several characters at once. The character attribute is a comma
 * list, and execute reports every ID to one GameParams list chosen by the extra flag.
 */
package com.dralevia.zombieoutpost.logic.boosters;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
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

public class AddMultiCharactersBooster extends LevelUpgradeBooster {
	
	private Array<String> characters;
	private boolean extraWorker = false;
	
	public Array<String> getCharacters() {
		return characters;
	}
	
	public boolean isExtraWorker () {
		return extraWorker;
	}
	
	@Override
	public void loadFromPerkXml (XmlReader.Element perkXmlElement) {
		super.loadFromPerkXml(perkXmlElement);
		
		// The attribute is required. For example, "x, y" is split and trimmed into x and y. A
		// value with no comma gives a one-entry list, so characters is never empty after loading.
		String charactersAll = perkXmlElement.getAttribute("character");
		characters = new Array<>();
		for (String str: charactersAll.split(",")) {
			characters.add(str.trim());
		}
		extraWorker = perkXmlElement.getBooleanAttribute("extra", false);
	}
	
	@Override
	public CharSequence getGeneratedDescription (IBoosterOwner effectedBy) {
		Localization localization = API.get(Localization.class);
		return localization.getTranslatedKey(I18NKeys.HIRES_WORKERS.getKey());
	}
	
	@Override
	public void execute (BoosterManager.BoostReporter reporter, IBoosterOwner effectedBy) {
		super.execute(reporter, effectedBy);
		
		for (String characterID : characters) {

			// One flag decides the target list for every ID in this booster.
			if (extraWorker) {
				reporter.setToSet(GameParams.EXTRA_WORKERS.get(), characterID);
			} else {
				reporter.setToSet(GameParams.CHARACTERS_LIST.get(), characterID);
			}

		}
	}
	
	@Override
	public Table createIconView () {
		// Only the first character's avatar is shown. characters must already be loaded, since it
		// is null before loadFromPerkXml.
		String str = MiscUtils.getStringBeforeNumber(characters.first());
		try {
			Image icon = new Image(Resources.getDrawable("global/profile/avatars/ui-chmini-"+str), Scaling.fit);
			icon.setOrigin(Align.center);
			// Scaling about the centre origin enlarges the avatar by a quarter without moving its
			// middle.
			icon.setScale(1.25f);
			Table table = new Table();
			table.add(icon).padTop(10).padRight(10).grow().padLeft(-20);
			return table;
		} catch (Exception e) {
			// Failures are printed and null is returned.
			e.printStackTrace();
		}
		return null;
	}
	
	@Override
	public Drawable getDrawable () {
		return Resources.getDrawable("ui-add-worker-payload");
	}
}
