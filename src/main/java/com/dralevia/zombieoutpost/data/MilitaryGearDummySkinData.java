/*
 * Describes a placeholder military gear skin read from XML: its name, slot, rarity and an icon
 * path derived from the name. Slot and rarity are upper-cased with an English locale before the
 * enum lookup. This makes XML values match constant names regardless of their case and of the
 * device locale.
 */
package com.dralevia.zombieoutpost.data;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.missions.MilitarySlot;
import com.dralevia.zombieoutpost.data.rarity.MilitaryRarity;

import java.util.Locale;

public class MilitaryGearDummySkinData {
    protected final String name;
    private final MilitarySlot militarySlot;
    private final String iconPath;
    private final MilitaryRarity rarity;

    public String getName() {
        return name;
    }

    public String getIconPath() {
        return iconPath;
    }

    public MilitarySlot getMilitarySlot () {
        return militarySlot;
    }

    public MilitaryRarity getRarity () {
        return rarity;
    }

    public MilitaryGearDummySkinData(XmlReader.Element dataNode) {
        this.name = dataNode.getAttribute("name");
        this.militarySlot = MilitarySlot.valueOf(dataNode.getAttribute("slot").toUpperCase(Locale.ENGLISH));

        // The icon key comes from the name: name "x" gives "ui-mission-item-x".
        this.iconPath = "ui-mission-item-" + name;
        this.rarity = MilitaryRarity.valueOf(dataNode.getAttribute("rarity").toUpperCase(Locale.ENGLISH));
    }

    /**
     * Looks the drawable up on every call; nothing is cached.
     */
    public Drawable getIcon() {
        return Resources.getDrawable(this.iconPath);
    }
}
