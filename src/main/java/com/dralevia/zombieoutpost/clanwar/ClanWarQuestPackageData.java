package com.dralevia.zombieoutpost.clanwar;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.XmlReader;

public class ClanWarQuestPackageData implements Pool.Poolable {

    private String id;
    private String rawData;
    private final Array<ClanWarQuestDayData> days = new Array<>();

    /**
     * Sets the quest package id.
     */
    public void setId(final String id) {
        this.id = id;
    }

    /**
     * Sets the original serialized quest package payload.
     */
    public void setRawData(final String rawData) {
        this.rawData = rawData;
    }

    /**
     * Returns the quest package id.
     */
    public String getId() {
        return this.id;
    }

    /**
     * Returns all parsed quest days from the package payload.
     */
    public Array<ClanWarQuestDayData> getDays() {
        return this.days;
    }

    /**
     * Returns the original serialized quest package payload.
     */
    public String getRawData() {
        return this.rawData;
    }

    /**
     * Parses quest package metadata and days from XML raw data.
     */
    public void load(final String rawData) {
        // Resetting first means blank input leaves no stale id, days or raw payload from a
        // previous load.
        this.reset();
        // Whitespace-only input counts as empty, and the package stays with no id and no days.
        if (rawData == null || rawData.trim().isEmpty()) return;

        this.rawData = rawData;
        final XmlReader xmlReader = new XmlReader();
        final XmlReader.Element packageElement = xmlReader.parse(rawData);
        // A missing id attribute leaves the id null.
        this.id = packageElement.getAttribute("id", null);

        final XmlReader.Element daysElement = packageElement.getChildByName("days");
        // Without a days element the package loads with an empty day list.
        if (daysElement == null) return;

        final Array<XmlReader.Element> dayElements = daysElement.getChildrenByName("day");
        for (int i = 0; i < dayElements.size; i++) {
            // Days are added in document order. The list is not sorted by day index.
            final ClanWarQuestDayData dayData = new ClanWarQuestDayData();
            dayData.load(dayElements.get(i));
            this.days.add(dayData);
        }
    }

    /**
     * Clears package metadata and parsed days for pooling reuse.
     */
    @Override
    public void reset() {
        this.id = null;
        // Clears in place, because getDays hands out this same array instance.
        this.days.clear();
        this.rawData = null;
    }
}
