/*
 * Parses one military gear skin definition from XML into identity fields, slot and tier, optional
 * effect and projectile settings, and a per-stat float map. The source element is kept for callers
 * that need raw attributes. Optional effects stay null when their attribute is absent, and the
 * has* methods test exactly that. Instances sort by tier, highest first.
 */
package com.dralevia.zombieoutpost.data;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.ObjectFloatMap;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.missions.MilitarySlot;
import com.dralevia.zombieoutpost.logic.missions.MStat;
import com.dralevia.zombieoutpost.ui.pages.missions.MilitaryGearSkinTier;

import java.util.Locale;

public class MilitaryGearSkinData implements Comparable<MilitaryGearSkinData>{

    private final ObjectFloatMap<MStat> statsMap = new ObjectFloatMap();
    private final String title;
    protected XmlReader.Element xmlData;
    private final String iconPath;
    protected final String name;
    private final MilitaryGearSkinTier tier;
    private final MilitarySlot militarySlot;
    private String projectileId;
    private String meleeAnim;
    private String frontEffect;
    private String backEffect;
    private String fightEffect;
    private boolean forbidDrop;

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getIconPath() {
        return iconPath;
    }

    public MilitarySlot getMilitarySlot () {
        return militarySlot;
    }

    public MilitaryGearSkinTier getTier () {
        return tier;
    }

    public XmlReader.Element getXmlData() {
        return xmlData;
    }

    public String getFrontEffect() {
        return frontEffect;
    }

    public String getMeleeAnim() {
        return meleeAnim;
    }

    public String getBackEffect() {
        return backEffect;
    }

    public String getFightEffect() {
        return fightEffect;
    }

    public boolean isForbidDrop() {
        return forbidDrop;
    }

    public String getProjectileId() {
        return projectileId;
    }

    public MilitaryGearSkinData(XmlReader.Element dataNode) {
        this.xmlData = dataNode;
        this.name = dataNode.getAttribute("name");
        this.title = dataNode.getAttribute("title");
        this.iconPath = dataNode.getAttribute("icon");
        // The tier attribute is upper-cased and prefixed with "TIER_", so tier="2" resolves to
        // TIER_2. A value with no matching constant makes valueOf throw.
        this.tier = MilitaryGearSkinTier.valueOf("TIER_" + dataNode.getAttribute("tier").toUpperCase(Locale.ENGLISH));
        this.militarySlot = MilitarySlot.valueOf(dataNode.getAttribute("slot").toUpperCase(Locale.ENGLISH));

        // Stays null when the skin has no projectile.
        this.projectileId = dataNode.getAttribute("projectileId", null);

        // Melee animation paths live under "real-time/"; skins without the attribute use the blunt
        // animation.
        if(dataNode.hasAttribute("meleeAnim")) {
            this.meleeAnim = "real-time/" + dataNode.getAttribute("meleeAnim");
        }else {
            this.meleeAnim = "real-time/blunt";
        }

        XmlReader.Element statsXml = dataNode.getChildByName("stats");
        if(statsXml != null) {
            for(int i = 0; i < statsXml.getChildCount(); i++) {
                XmlReader.Element statNode = statsXml.getChild(i);
                String statKey = statNode.getName();

                // Each child tag is compared with every MStat's lower-cased name, so tags must be
                // lowercase. Unmatched tags are skipped silently, while non-numeric text throws
                // NumberFormatException.
                for (MStat mStat : MStat.cache) {
                    if(mStat.name().toLowerCase(Locale.ENGLISH).equals(statKey)) {
                        this.statsMap.put(mStat, Float.parseFloat(statNode.getText()));
                    }
                }
            }
        }

        if(dataNode.hasAttribute("frontEffect")) {
            this.frontEffect = dataNode.getAttribute("frontEffect");
        }

        if(dataNode.hasAttribute("backEffect")) {
            this.backEffect = dataNode.getAttribute("backEffect");
        }

        if(dataNode.hasAttribute("fightEffect")) {
            this.fightEffect = dataNode.getAttribute("fightEffect");
        }

        if(dataNode.hasAttribute("forbidDrop")) {
            this.forbidDrop = Boolean.parseBoolean(dataNode.getAttribute("forbidDrop"));
        }

        // This read sets the stored flag: true only when forbidDrop parses as true, and false when
        // the attribute is absent.
        this.forbidDrop = dataNode.getBooleanAttribute("forbidDrop", false);
    }

    public ObjectFloatMap<MStat> getStatsMap() {
        return statsMap;
    }

    public Drawable getIcon() {
        return Resources.getDrawable(iconPath);
    }

    public boolean hasFrontEffect() {
        return frontEffect != null;
    }

    public boolean hasBackEffect() {
        return backEffect != null;
    }

    public boolean hasFightEffect() {
        return fightEffect != null;
    }

    @Override
    public int compareTo(MilitaryGearSkinData groupData) {
        // The arguments are swapped to sort in descending order. A skin with tier ordinal 3
        // compared to one with ordinal 1 gives Integer.compare(1, 3) = -1, so it is placed first.
        return Integer.compare(groupData.tier.ordinal(), this.tier.ordinal());
    }
}
