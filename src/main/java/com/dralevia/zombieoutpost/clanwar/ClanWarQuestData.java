/*
 * Pooled description of one clan war quest, read from an XML element. Attributes give the id,
 * title, points, count and goto target, and an event child gives the event text. A value child
 * fills the nested value record, and each filter child becomes a ClanWarQuestFilterData. The
 * element itself is kept as raw data.
 */
package com.dralevia.zombieoutpost.clanwar;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.XmlReader;

public class ClanWarQuestData implements Pool.Poolable {
	private final ClanWarQuestValueData value = new ClanWarQuestValueData();
	private final Array<ClanWarQuestFilterData> filters = new Array<>();

	private String id;
	private String title;
	private int points;
	private int count;
	private String gotoTarget;
	private String event;
	private XmlReader.Element rawData;

	public void setCount (int count) {
		this.count = count;
	}

	public void setEvent (String event) {
		this.event = event;
	}

	public void setGotoTarget (String gotoTarget) {
		this.gotoTarget = gotoTarget;
	}

	public void setId (String id) {
		this.id = id;
	}

	public void setPoints (int points) {
		this.points = points;
	}

	public void setRawData (XmlReader.Element rawData) {
		this.rawData = rawData;
	}

	public void setTitle (String title) {
		this.title = title;
	}

	public String getId () {
		return id;
	}

	public String getTitle () {
		return title;
	}

	public int getPoints () {
		return points;
	}

	public int getCount () {
		return count;
	}

	public String getGotoTarget () {
		return gotoTarget;
	}

	public String getEvent () {
		return event;
	}

	public ClanWarQuestValueData getValue () {
		return value;
	}

	public Array<ClanWarQuestFilterData> getFilters () {
		return filters;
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
		id = element.getAttribute("id", null);
		title = element.getAttribute("title", null);
		points = element.getIntAttribute("points", 0);
		// The count defaults to 1 rather than 0, matching reset, so a quest with no count
		// attribute reads as 1.
		count = element.getIntAttribute("count", 1);
		gotoTarget = element.getAttribute("goto", null);

		XmlReader.Element eventElement = element.getChildByName("event");
		// A missing event child leaves the event null.
		event = eventElement == null ? null : eventElement.getText();

		// The value record is final and reused; when there is no value child, null is passed to
		// its load.
		value.load(element.getChildByName("value"));

		// Filters keep document order. getChildrenByName returns an empty array when there are
		// none, so the loop simply does nothing.
		Array<XmlReader.Element> filterElements = element.getChildrenByName("filter");
		for (int i = 0; i < filterElements.size; i++) {
			ClanWarQuestFilterData data = new ClanWarQuestFilterData();
			data.load(filterElements.get(i));
			filters.add(data);
		}
	}

	@Override
	public void reset () {
		id = null;
		title = null;
		points = 0;
		// Restores count to 1 to match the default used by load.
		count = 1;
		gotoTarget = null;
		event = null;
		value.reset();
		filters.clear();
		rawData = null;
	}
}
