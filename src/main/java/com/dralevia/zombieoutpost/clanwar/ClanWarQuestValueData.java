/*
 * Holds a quest value read from an XML element: the "type" attribute, the element's text, and the
 * element itself. load always starts with reset, so a null element leaves the defaults of type
 * "static" and value "1". A pooled instance that is loaded again keeps nothing from its earlier
 * use.
 */
package com.dralevia.zombieoutpost.clanwar;

import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.XmlReader;

public class ClanWarQuestValueData implements Pool.Poolable {
    private String type;
    private String value;
    private XmlReader.Element rawData;

    public void setRawData(XmlReader.Element rawData) {
        this.rawData = rawData;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public XmlReader.Element getRawData() {
        return rawData;
    }

    public void load(XmlReader.Element data) {
        reset();
        if (data == null) {
            type = "static";
            value = "1";
            return;
        }
        rawData = data;
        // If the "type" attribute is missing, the type falls back to "static", the same as the
        // reset default. The value takes the element text with no default applied.
        type = data.getAttribute("type", "static");
        value = data.getText();
    }

    @Override
    public void reset() {
        type = "static";
        value = "1";
        rawData = null;
    }
}
