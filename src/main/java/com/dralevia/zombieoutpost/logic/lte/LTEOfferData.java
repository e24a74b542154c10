/*
 * Holds an offer's id and icon, read once from the offer XML element's attributes.
 */
package com.dralevia.zombieoutpost.logic.lte;

import com.badlogic.gdx.utils.XmlReader;

public class LTEOfferData {

	private final String id;
	private final String icon;

	public String getId () {
		return id;
	}

	public String getIcon () {
		return icon;
	}
	public LTEOfferData (XmlReader.Element offerXml) {
		// Both attributes must be present, because libGDX getAttribute without a default throws
		// when an attribute is missing.
		this.id = offerXml.getAttribute("id");
		this.icon = offerXml.getAttribute("icon");
	}
}
