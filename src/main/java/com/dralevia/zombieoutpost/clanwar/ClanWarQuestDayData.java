/*
 * Pooled day entry of the clan war quest schedule read from XML: the index attribute (default 0),
 * one ClanWarQuestData per quest child in document order, and the raw element.
 */
package com.dralevia.zombieoutpost.clanwar;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.XmlReader;

public class ClanWarQuestDayData implements Pool.Poolable {
	private final Array<ClanWarQuestData> quests = new Array<>();

	private int index;
	private XmlReader.Element rawData;

	public void setIndex (int index) {
		this.index = index;
	}

	public void setRawData (XmlReader.Element rawData) {
		this.rawData = rawData;
	}

	public int getIndex () {
		return index;
	}

	public Array<ClanWarQuestData> getQuests () {
		return quests;
	}

	public XmlReader.Element getRawData () {
		return rawData;
	}

	public void load (XmlReader.Element element) {
		reset();
		if (element == null) {
			return;
		}

		rawData = element;
		index = element.getIntAttribute("index", 0);
		Array<XmlReader.Element> questElements = element.getChildrenByName("quest");
		for (int i = 0; i < questElements.size; i++) {
			// Each quest is a new instance rather than a pooled one; reset clears the list without
			// resetting the dropped quests.
			ClanWarQuestData data = new ClanWarQuestData();
			data.load(questElements.get(i));
			quests.add(data);
		}
	}

	@Override
	public void reset () {
		index = 0;
		quests.clear();
		rawData = null;
	}
}
