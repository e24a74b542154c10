/*
 * Extends PerkData with a title, parameter name, icon and maximum level read from the same
 * element. It declares its own description field, which hides PerkData's, and getDescription
 * returns that String, empty rather than null when the element has no text.
 */
package com.dralevia.zombieoutpost.data;

import com.badlogic.gdx.utils.XmlReader;

public class PermanentPerkData extends PerkData {

	public String title = "";

	public String description = "";

	public String paramName = "";

	int maxLevel;

	private String icon;

	public int getMaxLevel() {
		return this.maxLevel;
	}

	public PermanentPerkData(XmlReader.Element element, int index) {
		super(element, index);
		// Stored one below the attribute: maxLevel="5" gives 4, and a missing attribute gives 0.
		this.maxLevel = element.getIntAttribute("maxLevel", 1) - 1;
		// Title and icon are required; libGDX getAttribute throws when either is absent.
		this.title = element.getAttribute("title");
		this.paramName = element.getAttribute("paramName", "");
		this.description = element.getText();
		this.icon = element.getAttribute("icon");
		if (this.description == null) {
			this.description = "";
		}
	}

	public String getTitle() {
		return this.title;
	}

	@Override
	public String getDescription() {
		return this.description;
	}

	public String getParamName() {
		return this.paramName;
	}

	public String getIcon() {
		return this.icon;
	}
}
