/*
 * Wraps one perk XML element and its index. It reads the name, optional title and icon overrides,
 * an upgradeBase that defaults to 10, and the element text as the description.
 * generateBoosterInstance builds a new PerkBooster from the same XML on each call and copies the
 * overrides and description onto it, so the returned boosters share no state with this object.
 */
package com.dralevia.zombieoutpost.data;

import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.zombieoutpost.logic.boosters.PerkBooster;

public class PerkData {
	protected final XmlReader.Element xml;
	public String name;
	public String titleOverride;
	public String iconOverride;
	private final int upgradeBase;
	protected final CharSequence description;

	private final int index;


	public XmlReader.Element getXml() {
		return xml;
	}

	public int getIndex() {
		return index;
	}

	public String getName() {
		return this.name;
	}

	public String getTitleOverride() {
		return this.titleOverride;
	}

	public String getIconOverride() {
		return this.iconOverride;
	}

	public CharSequence getDescription() {
		return this.description;
	}

	public int getUpgradeBase() {
		return this.upgradeBase;
	}

	public PerkData(XmlReader.Element xml, int index) {
		this.index = index;
		this.xml = xml;
		this.name = xml.getAttribute("name");
		this.titleOverride = xml.getAttribute("title", (String)null);
		this.iconOverride = xml.getAttribute("icon", (String)null);
		this.upgradeBase = xml.getIntAttribute("upgradeBase", 10);
		this.description = xml.getText();
	}

	public PerkBooster generateBoosterInstance() {
		PerkBooster booster = PerkBooster.generate(this.xml);
		booster.setTitleOverride(this.titleOverride);
		booster.setIconOverride(this.iconOverride);
		booster.setDescription(this.description);
		return booster;
	}
}
