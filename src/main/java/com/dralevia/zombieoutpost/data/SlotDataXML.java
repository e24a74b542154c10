/*
 * Holds the layout and behaviour settings of one slot. They are read once from an XML element
 * whose text is the slot name and whose attributes carry the options, each with a default when
 * absent. The constructor sets everything, and the getters only read it afterwards.
 */
package com.dralevia.zombieoutpost.data;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectSet;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.utils.MiscUtils;

public class SlotDataXML {

    public String name;
    private boolean selfService = false;

    private Rectangle boundBox;
    private boolean customerHide;

    private String workAnimation;
    private float progressOffset;
    private boolean hideBubble;
    private boolean isASM;

    private ObjectSet<String> tags;
    private int align;

    private final String title;
    private String icon;
    private float duration;

    public String getTitle () {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    public SlotDataXML (XmlReader.Element element) {

        name = element.getText();
        // The title falls back to the element text when there is no title attribute.
        title = element.getAttribute("title", name);
        icon = element.getAttribute("icon");

        // When boundBox is missing, the default string is parsed the same way a given one would
        // be.
        String boundBoxString = element.getAttribute("boundBox", "0, 0, 1.3, 1.3");

        boundBox = MiscUtils.readRectFromString(boundBoxString);
        selfService = element.getBooleanAttribute("selfService", false);
        customerHide = element.getBooleanAttribute("customerHide", false);
        workAnimation = element.getAttribute("workAnimation", null);
        progressOffset = element.getFloatAttribute("progressOffset", 0.0f);
        // getBoolean and getFloat accept the value either as an attribute or as a child element of
        // that name, unlike the attribute-only calls above. duration is -1 when absent.
        hideBubble = element.getBoolean("hideBubble", false);
        isASM = element.getBoolean("isASM", false);
        duration = element.getFloat("duration", -1f);

        tags = new ObjectSet<>();

        // Tags are trimmed, so "a, b" gives {a, b}. With no tags attribute, the empty string still
        // splits into one entry, leaving a set that holds the empty string.
        String tagsString = element.getAttribute("tags", "");
        String[] splitTags = tagsString.split(",");
        for (String tag : splitTags) {
            String trim = tag.trim();
            tags.add(trim);
        }

        // Left is the default. Only the exact value right changes it, so any other align value,
        // including Right, stays left.
        align = Align.left;

        if(element.hasAttribute("align")) {
            String alignString = element.getAttribute("align", "");

            if(alignString.equals("right")) {
                align = Align.right;
            }
        }
    }

    public boolean isSelfService() {
        return selfService;
    }

    public ObjectSet<String> getTags() {
        return tags;
    }

    public Rectangle getBoundBox() {
        return boundBox;
    }

    public boolean isCustomerHide() {
        return customerHide;
    }

    public String getWorkAnimation() {
        return workAnimation;
    }

    public float getProgressOffset() {
        return progressOffset;
    }

    public boolean isHideBubble() {
        return hideBubble;
    }

    public int getAlign() {
        return align;
    }

    public boolean isASM() {
        return isASM;
    }

    public float getDuration() {
        return duration;
    }
}
