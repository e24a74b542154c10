/*
 * Abstract base for permanent, level-driven perks. Subclasses set their value from a level and
 * format it, while the icon name comes from perk XML and the description is empty.
 */
package com.dralevia.zombieoutpost.logic.boosters;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.CharArray;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.logic.boosters.IBoosterOwner;

import java.util.Formatter;

public abstract class APermanentPerkBooster extends PerkBooster {
	
	
	/**
	 * Static, so one buffer and its Formatter are shared by every instance. Callers clear sb
	 * before writing to it.
	 */
	protected static CharArray sb = new CharArray();
	protected static Formatter formatter = new Formatter(sb);
	
	private String iconName;
	
	@Override
	public void loadFromPerkXml (XmlReader.Element perkXmlElement) {
		iconName = perkXmlElement.getAttribute("icon", "ui-pixel-white");
	}
	
	@Override
	public String getGeneratedDescription (IBoosterOwner effectedBy) {
		return "";
	}
	
	@Override
	public Table createIconView () {
		return initBasicIconView("" + iconName);
	}
	
	public abstract String getValueStringForLevel (int level);
	
	public abstract void setValueFromLevel (int level);
}
