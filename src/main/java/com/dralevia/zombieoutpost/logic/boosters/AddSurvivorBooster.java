/*
 * Level-upgrade perk that adds survivors. A count from perk XML, or from setCount, is added to
 * SURVIVOR_COUNT and formatted into the description.
 */
package com.dralevia.zombieoutpost.logic.boosters;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.api.API;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.logic.boosters.BoosterManager;
import com.dralevia.engine.logic.boosters.IBoosterOwner;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.GameParams;

public class AddSurvivorBooster extends LevelUpgradeBooster {

	private int count;

	public void setCount (int count) {
		this.count = count;
	}

	@Override
	public void loadFromPerkXml (XmlReader.Element perkXmlElement) {
		super.loadFromPerkXml(perkXmlElement);

		// count defaults to 1 when the attribute is absent.
		count = perkXmlElement.getIntAttribute("count", 1);
	}

	@Override
	public CharSequence getGeneratedDescription (IBoosterOwner effectedBy) {

		Localization localization = API.get(Localization.class);

		return localization.format(I18NKeys.ADDS_N_MORE_SURVIVORS.getKey(), count);
	}

	@Override
	public void execute (BoosterManager.BoostReporter reporter, IBoosterOwner effectedBy) {
		super.execute(reporter, effectedBy);

		// Uses addValue rather than boost, so the count is added to the parameter instead of
		// multiplying it.
		reporter.addValue(GameParams.SURVIVOR_COUNT.get(), count);
	}

	@Override
	public Table createIconView () {
		
		String survivorIcon = null;
		
		GameData gameData = GameData.get();
		
		// The icon follows the current level's survivor icon in GameData, so it changes with the
		// level.
		survivorIcon = gameData.getCurrentLevelData().getSurvivorIcon();
		
		
		// Concatenating with "" turns a null icon name into the string "null".
		Image icon = new Image(Resources.getDrawable(survivorIcon + ""), Scaling.fit);
		Table t = new Table();
		t.add(icon).grow().padRight(10).padLeft(-20);
		return t;
	}

}
