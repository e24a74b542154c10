/*
 * Item booster limited to the item tags read from the comma-separated itemTags attribute.
 */
package com.dralevia.zombieoutpost.logic.boosters;

import com.badlogic.gdx.utils.XmlReader;

public abstract class ATagItemBooster extends AItemBooster {
	
	protected boolean global;
	protected String[] tags;
	
	public boolean isGlobal () {
		return global;
	}
	
	@Override
	public void loadFromPerkXml(XmlReader.Element perkXmlElement) {
		super.loadFromPerkXml(perkXmlElement);

		// Parse tags list
		tags = parseCsv(perkXmlElement, "itemTags");
		
		// Without itemTags the booster is global.
		if (tags == null) {
			global = true;
		}
	}
}
