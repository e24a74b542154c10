/*
 * Pooled filter condition for a quest, holding the field, value and compare attributes of a filter
 * element as raw strings; nothing here interprets or checks them.
 */
package com.dralevia.zombieoutpost.clanwar;

import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.XmlReader;

public class ClanWarQuestFilterData implements Pool.Poolable {
	private String field;
	private String value;
	private String compare;
	private XmlReader.Element rawData;

	public void setCompare (String compare) {
		this.compare = compare;
	}

	public void setField (String field) {
		this.field = field;
	}

	public void setRawData (XmlReader.Element rawData) {
		this.rawData = rawData;
	}

	public void setValue (String value) {
		this.value = value;
	}

	public String getField () {
		return field;
	}

	public String getValue () {
		return value;
	}

	public String getCompare () {
		return compare;
	}

	public XmlReader.Element getRawData () {
		return rawData;
	}

	/**
	 * Any missing attribute stays null. A null element leaves all four fields null, because reset
	 * runs first.
	 */
	public void load (XmlReader.Element element) {
		reset();
		if (element == null) {
			return;
		}

		// The element is kept as raw data so callers can still read attributes beyond these three.
		rawData = element;
		field = element.getAttribute("field", null);
		value = element.getAttribute("value", null);
		compare = element.getAttribute("compare", null);
	}

	@Override
	public void reset () {
		field = null;
		value = null;
		compare = null;
		rawData = null;
	}
}
