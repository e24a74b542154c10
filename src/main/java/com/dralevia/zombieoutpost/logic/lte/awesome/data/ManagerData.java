/*
 * Holds the base configuration of a manager, read from one XML element: name, weight, rarity,
 * default flag, and card and currency cost tables per level. Subclasses add their multiplier lists
 * and supply getMulByLevel, the value icon and the description text. The text helpers here choose
 * between a multiplier and a count through getValueForLevel. The type must be set before use,
 * since getMulValueText reads it.
 */
package com.dralevia.zombieoutpost.logic.lte.awesome.data;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.CharArray;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.rarity.PeacefulRarity;
import com.dralevia.zombieoutpost.logic.lte.awesome.ASMUtils;

import java.util.Locale;

public abstract class ManagerData {

    private String name;
    private float weight;
    private ManagerType type;
    private PeacefulRarity rarity;
    private boolean giveByDefault;
    protected String title, description, shortDescription;
    /**
     * Per-level cost tables; the length of cardToLevel is the maximum level that
     * getMaxPossibleLevel reports.
     */
    protected int[] cardToLevel;
    protected int[] currToLevel;

    public int[] getCardToLevel () {
        return cardToLevel;
    }

    public int[] getCurrToLevel () {
        return currToLevel;
    }

    public String getName () {
        return name;
    }

    public float getWeight () {
        return weight;
    }

    public ManagerType getType () {
        return type;
    }

    public void setType (ManagerType type) {
        this.type = type;
    }

    public PeacefulRarity getRarity () {
        return rarity;
    }

    public void setRarity (PeacefulRarity rarity) {
        this.rarity = rarity;
    }

    public boolean isGiveByDefault () {
        return giveByDefault;
    }

    public String getTitle () {
        return title;
    }

    public void setTitle (String title) {
        this.title = title;
    }

    public String getDescription () {
        return description;
    }

    public void setDescription (String description) {
        this.description = description;
    }

    public String getShortDescription () {
        return shortDescription;
    }

    public void setShortDescription (String shortDescription) {
        this.shortDescription = shortDescription;
    }

    /**
     * name and weight are read with no defaults, so both are required. rarity defaults to COMMON
     * and is uppercased with Locale.US, so the enum lookup does not depend on the device locale.
     */
    public void readXML (XmlReader.Element element) {
        this.name = element.getAttribute("name");
        this.weight = element.getFloatAttribute("weight");
        rarity = PeacefulRarity.valueOf(element.getAttribute("rarity", "COMMON").toUpperCase(Locale.US));
        cardToLevel = ASMUtils.stringToInt(element.getChildByName("cardToLevel").getText());
        currToLevel = ASMUtils.stringToInt(element.getChildByName("currToLevel").getText());
        giveByDefault = element.getBooleanAttribute("default", false);
    }

    public abstract BigNumber getMulByLevel (int level, BigNumber mul);

    public abstract Drawable getValueIcon ();

    public abstract void setValueDescriptionKey (ILabel label);

    /**
     * The manager name builds both the icon name and, under the asm/ folder, its drawable path;
     * for a name n the icon is ui-asm-manager-n.
     */
    public String getIcon () {
        return "ui-asm-manager-" + this.name;
    }

    public String getPrefabPath () {
        return "asm-" + this.name;
    }

    public Drawable getIconDrawable () {
        return Resources.getDrawable("asm/" + getIcon());
    }

    public int getMaxPossibleLevel () {
        return cardToLevel.length;
    }

    public CharSequence getMulValueText (int level) {
        return getMulValueText(level, false);
    }

    /**
     * For a station with ignoreWorker set, the station's speed multiplier is shown instead of its
     * profit multiplier. The result is the shared MiscUtils.builder, which each call here clears
     * first, so callers must use it before the next call that writes to it.
     */
    public CharSequence getMulValueText (int level, boolean ignoreWorker) {
        BigNumber mul = BigNumber.pool();
        CharArray num = MiscUtils.builder;
        num.setLength(0);
        if (type.equals(ManagerType.STATION) && ignoreWorker) {
            StationManagerData data = (StationManagerData) this;
            data.getStationSpeedMulByLevel(level, mul);
        } else {
            getMulByLevel(level, mul);
        }
        CharSequence friendlyString = mul.getFriendlyString();
        // Text shorter than three characters is rendered again through the three-argument
        // getFriendlyString overload.
        if (friendlyString.length() < 3) {
            num.append(mul.getFriendlyString(3, true, true));
        } else {
            num.append(friendlyString);
        }
        mul.free();
        return num;
    }

    public CharSequence getValueTextWithX (int level) {
        BigNumber mul = BigNumber.pool();
        CharArray num = MiscUtils.builder;
        num.setLength(0);
        num.append("x");
        getValueForLevel(level, mul);
        num.append(mul.getFriendlyString());
        mul.free();
        return num;
    }

    public CharSequence getTypeName () {
        return "";
    }

    /**
     * Time-based managers report their integer count as a float value, and all others report their
     * level multiplier; either way the result is written into the caller's mul.
     */
    public void getValueForLevel (int level, BigNumber mul) {
        if (this instanceof TimeManagerData) {
            TimeManagerData timeManagerData = (TimeManagerData) this;
            mul.set((float) timeManagerData.getCountByLevel(level));
        } else {
            getMulByLevel(level, mul);
        }
    }
}
