/*
 * Builds a schedule of named tracks from an XML element. Each "track" child becomes an LTETrack
 * holding its date and hour attributes, an optional level filter and the text of its "lte"
 * children. The tracks are kept by name in document order.
 */
package com.dralevia.engine.logic.data;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.OrderedMap;
import com.badlogic.gdx.utils.XmlReader;

import lombok.Data;
import lombok.Getter;

public class LTEScheduleData {

    @Getter
    private OrderedMap<String, LTETrack> tracks = new OrderedMap<>();

    public LTEScheduleData(XmlReader.Element data) {
        Array<XmlReader.Element> trackElements = data.getChildrenByName("track");
        for (XmlReader.Element trackElement : trackElements) {
            // A repeated track name overwrites the earlier track in the map.
            LTETrack ltePack = new LTETrack(trackElement);
            tracks.put(ltePack.getName(), ltePack);
        }
    }

    @Data
    public class LTETrack {
        private String name;
        private int month;
        private int day;
        private float hour;
        private int level;
        private boolean override;
        private boolean hasLevelFilter = false;
        private Array<String> names = new Array<>();

        public LTETrack(XmlReader.Element data) {
            // In libGDX, getAttribute without a default throws when name is missing; the other
            // attributes fall back to 0 or false.
            name = data.getAttribute("name");
            day = data.getIntAttribute("day", 0);
            hour = data.getFloatAttribute("hour", 0);
            month = data.getIntAttribute("month", 0);
            override = data.getBooleanAttribute("override", false);

            // level is read only when the attribute exists, so hasLevelFilter tells callers
            // whether level (0 by default) is meaningful.
            if (data.hasAttribute("level")) {
                hasLevelFilter = true;
                level = data.getIntAttribute("level", 0);
            }

            Array<XmlReader.Element> lteContent = data.getChildrenByName("lte");
            for (XmlReader.Element element : lteContent) {
                String lteName = element.getText();
                names.add(lteName);
            }
        }
    }
}
