/*
 * Deprecated timed perk that raises one mission stat by a percentage up to a cap, with a rarity,
 * all read from XML.
 */
package com.dralevia.zombieoutpost.data;

import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.zombieoutpost.data.rarity.PeacefulRarity;
import com.dralevia.zombieoutpost.logic.missions.MStat;

import java.util.Locale;

@Deprecated
public class MissionStatPerkData extends TimedPerkData {

    private MStat stat;

    private int increasePercent;
    private int maxIncreaseValue;

    private final PeacefulRarity rarity;
    public int getIncreasePercent() {
        return increasePercent;
    }

    public int getMaxIncreaseValue() {
        return maxIncreaseValue;
    }

    public MStat getStat() {
        return stat;
    }

    public PeacefulRarity  getRarity() {
        return rarity;
    }

    {
        // This instance initializer runs right after the superclass constructor returns and before
        // the rarity assignment, reading the inherited xml element. The stat attribute must equal
        // an MStat constant name exactly, because it is not upper-cased.
        this.stat = MStat.valueOf(xml.getAttribute("stat"));

        this.increasePercent = xml.getIntAttribute("increasePercent");
        this.maxIncreaseValue = xml.getIntAttribute("maxIncrease");
    }

    public MissionStatPerkData(XmlReader.Element dataNode, int level) {
        super(dataNode, level);
        // Rarity, unlike stat, is upper-cased with an English locale before the lookup.
        this.rarity = PeacefulRarity.valueOf(dataNode.getAttribute("rarity").toUpperCase(Locale.ENGLISH));;
    }

    @Override
    public CharSequence getDescription() {
        return null;
    }
}
