/*
 * Deprecated base for boosters tied to a gear item. loadFromPerkXml takes a description key and a
 * start value from perk XML. The title and icon come from the PeacefulGearItemData passed to its
 * setter. The number it shows needs an ItemSaveData owner: ProfitBooster subclasses show the
 * item's global profit boost, and all others show the start value.
 */
package com.dralevia.zombieoutpost.logic.boosters;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.api.API;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.logic.boosters.IBoosterOwner;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.ItemSaveData;
import com.dralevia.zombieoutpost.data.PeacefulGearItemData;

@Deprecated
public abstract class AItemBooster extends PerkBooster {
	
	protected PeacefulGearItemData peacefulGearItemData;
	private float startValue;
	
	public PeacefulGearItemData getPeacefulGearItemData () {
		return peacefulGearItemData;
	}
	
	public void setPeacefulGearItemData(PeacefulGearItemData peacefulGearItemData) {
		this.peacefulGearItemData = peacefulGearItemData;
	}
	
	public float getStartValue () {
		return startValue;
	}
	
	@Override
	public void loadFromPerkXml(XmlReader.Element perkXmlElement) {
		
		// The element's text becomes the localization key. The start attribute has no default, so
		// XmlReader throws if it is missing.
		setDescription(perkXmlElement.getText());
		startValue = perkXmlElement.getFloatAttribute("start");
		setPriorityOverride(-1);
	}
	
	@Override
	public String getGeneratedDescription (IBoosterOwner boosterOwner) {
		String descriptionKey = API.get(Localization.class).getTranslatedKey(getDescription()).toString();
		
		// If no boosterOwner then no numbers just return
		if (boosterOwner == null) return descriptionKey;
		
		// For example, a start value of 5 yields "+", then 5 as MiscUtils.simplifyFloat renders
		// it, then "% " and the translated text.
		return "+"+ MiscUtils.simplifyFloat(valueFromInjectedLiveBoosterLevel(boosterOwner)) + "% " + descriptionKey;
	}
	
	public float valueFromInjectedLiveBoosterLevel (IBoosterOwner boosterOwner) {
		// We need to ensure this booster is giving values from item level.
		if (!(boosterOwner instanceof ItemSaveData)) {
			throw new GdxRuntimeException("Owner needs to be item save data");
		}
		
		ItemSaveData itemSaveData = (ItemSaveData) boosterOwner;
		
		// Profit boosters show the item's global profit boost, all others their start value
		float factor = 0;
		if (this instanceof ProfitBooster){
			factor = itemSaveData.getGlobalProfitBoost();
		}else {
			factor = startValue;
		}
		
		return factor;
	}
	
	@Override
	public Table createIconView () {
		// peacefulGearItemData must be set before the icon or the title is built.
		return initBasicIconView(peacefulGearItemData.getDrawable());
	}
	
	@Override
	public CharSequence getGeneratedTitle () {
		return peacefulGearItemData.getTitle();
	}
	
	/**
	 * Returns null when the attribute is absent. Otherwise it returns the trimmed value split on
	 * commas, with each entry left untrimmed, so "a, b" gives "a" and " b".
	 */
	protected String[] parseCsv (XmlReader.Element perkXmlElement, String arg) {
		if (perkXmlElement.hasAttribute(arg)) {
			String tagsString = perkXmlElement.getAttribute(arg, null);
			if (tagsString == null) return null;
			
			return tagsString.trim().split(",");
		}
		return null;
	}
	
	@Override
	public int getPriority () {
		return -1;
	}
	
}
