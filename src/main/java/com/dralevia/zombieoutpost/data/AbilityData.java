/*
 * Reads an ability's name, perk name, description, icon path and cooldown from an XML element, and
 * looks up its timed perk through the game data straight away. The perk later produces a booster
 * that is linked back to this ability. A loadable ability opens an item selection dialog and
 * passes the choice to the caller's listener. The icon drawable is fetched on first request and
 * then cached.
 */
package com.dralevia.zombieoutpost.data;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.logic.boosters.AbilityBooster;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.dialogs.ASelectorDialog;
import com.dralevia.zombieoutpost.ui.dialogs.InventoryItemSelectDialog;
import com.dralevia.zombieoutpost.ui.dialogs.LevelItemSelectDialog;

public class AbilityData {
	private Drawable icon;
	protected String name;

	private final String perkName;
	private String loadFrom;
	private final String description;
	private String iconPath;
	private final TimedPerkData timedPerk;
	private float coolDown;

	public String getName () {
		return name;
	}

	public String getDescription () {
		return description;
	}

	public String getPerkName () {
		return perkName;
	}

	public TimedPerkData getTimedPerk () {
		return timedPerk;
	}

	public float getCoolDown () {
		return coolDown;
	}

	public String getLoadFrom () {
		return loadFrom;
	}

	public AbilityData(XmlReader.Element xml) {
		name = xml.getAttribute("name");
		perkName = xml.getAttribute("timedPerk");
		loadFrom = xml.getAttribute("loadFrom", null);
		description = xml.getText();
		// For example, an icon attribute of fire.png gives ui/icons/fire.png.
		iconPath = "ui/" + "icons/" + xml.getAttribute("icon");

		// The perk is looked up while the ability is being built, so the game data has to be
		// reachable before abilities are parsed.
		timedPerk = GameData.get().getTimedPerk(perkName);

		// The cooldown is zero when the attribute is absent.
		coolDown = xml.getFloatAttribute("cooldown", 0f);
	}

	public AbilityBooster generatePerk() {
		// The cast requires the perk's booster instance to be an AbilityBooster.
		AbilityBooster instance = (AbilityBooster) timedPerk.generateBoosterInstance();
		instance.setFrom(this);
		return instance;
	}

	public boolean isLoadable () {
		return loadFrom != null;
	}

	public void loadAction (ASelectorDialog.SelectionListener listener) {
		//do something connected to the target load
		if (loadFrom != null) {
			// Any loadFrom value other than these two opens no dialog.
			if (loadFrom.equals("level-item")) {
				LevelItemSelectDialog dialog = GameUI.getDialog(LevelItemSelectDialog.class);
				dialog.setFilter(LevelItemSelectDialog.Filter.unlocked);
				GameUI.showDialog(LevelItemSelectDialog.class).onChoose(listener);
			} else if (loadFrom.equals("inventory-item")) {
				GameUI.showDialog(InventoryItemSelectDialog.class).onChoose(listener);
			}
		}
	}

	public Drawable getIcon () {
		if (icon == null) {
			// The drawable is loaded on the first call, and later calls reuse the cached one.
			icon = Resources.getDrawable(iconPath);
		}

		return icon;
	}
}
