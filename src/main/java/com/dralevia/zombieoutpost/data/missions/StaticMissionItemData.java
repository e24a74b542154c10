/*
 * Reads a fixed mission item definition from an XML element. The element supplies a buff slot, a
 * rarity and one stat with its value. Instantiation produces a StaticMissionItem that carries only
 * the name.
 */
package com.dralevia.zombieoutpost.data.missions;

import java.util.Locale;

import com.badlogic.gdx.utils.XmlReader;

import h7.ItemStat;
import h7.MissionItem;
import h7.StaticMissionItem;

import z7.Rarity;

public class StaticMissionItemData extends MissionItemData {


    private ItemStat stat;
    private float statValue;
    private ItemSlot buffSlot;
    private float buffValue;
    private Rarity rarity;

    public StaticMissionItemData(XmlReader.Element element) {
        super(element);

        // The buff attribute must be present and, once uppercased, must match an ItemSlot
        // constant. Otherwise the lookup throws.
        this.buffSlot = ItemSlot.valueOf(element.getAttribute("buff").toUpperCase(Locale.ROOT));

        this.rarity = Rarity.fromLevel(element.getIntAttribute("rarity", 0));
        // Buff strength grows by 2 per rarity tier from a base of 4. For example, tier 2 gives 8.
        this.buffValue = rarity.getTier() * 2 + 4;

        ItemStat[] values = ItemStat.values();
        // Only the first ItemStat in enum order whose lowercase name appears as an attribute is
        // used. If none appears, stat stays null and statValue stays 0.
        for (ItemStat value : values) {
            String valueName = value.name().toLowerCase(Locale.ROOT);
            if (element.hasAttribute(valueName)) {
                this.statValue = element.getFloatAttribute(valueName);
                if (value.isPercent()) {
                    // Percent stats are written as whole percentages in XML, so 15 is stored as
                    // 0.15.
                    statValue /= 100f;
                }
                stat = value;
                break;
            }
        }
    }

    public ItemSlot getBuffSlot() {
        return buffSlot;
    }

    public float getBuffValue() {
        return buffValue;
    }

    public Rarity getRarity() {
        return rarity;
    }

    public ItemStat getStat() {
        return stat;
    }

    public float getStatValue() {
        return statValue;
    }

    @Override
    public MissionItem instantiate() {
        MissionItem newItem = new StaticMissionItem();
        newItem.setName(getName());
        return newItem;
    }

    @Override
    protected String getIconPath(String iconName) {
        return "ui-mission-item-" + iconName;
    }
}
