/*
 * Defines a skin set from XML: display text, member skins resolved by name from GameData, optional
 * active and passive stat bonuses, and a power boost percent. The constructor looks the member
 * skins up immediately, so they must already be in GameData's skin map. The unlock count asks
 * SkinManager about each member. The icon is loaded lazily and cached, and groups sort by
 * ascending power boost.
 */
package com.dralevia.zombieoutpost.data;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectFloatMap;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.api.API;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.logic.loot.SkinManager;
import com.dralevia.zombieoutpost.logic.missions.MStat;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MilitaryGearSkinGroupData implements Comparable<MilitaryGearSkinGroupData>{

    private static final Logger log = LoggerFactory.getLogger(MilitaryGearSkinGroupData.class);
    protected String name;
    private final String title;
    private final String description;
    private final Array<MilitaryGearSkinData> skins = new Array<>();
    private final ObjectFloatMap<MStat> passiveStats = new ObjectFloatMap<>();
    private final ObjectFloatMap<MStat> activeStats = new ObjectFloatMap<>();
    private final float powerBoostPercent;
    private Drawable icon;
    private final String iconPath;

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public MilitaryGearSkinGroupData(XmlReader.Element element) {
        this.name = element.getAttribute("name");
        this.title = element.getAttribute("title");
        this.description = element.getAttribute("description");
        // The icon path is derived from the group name rather than read from XML.
        this.iconPath = "global/skin-groups/ui-skin-group-" + name;
        // Defaults to 0 when the value is absent.
        this.powerBoostPercent = element.getFloat("powerBoostPercent", 0f);

        // A "skins" child must be present. Each child's text names a skin; ObjectMap.get returns
        // null for a name not in the map, and that null is added as is.
        XmlReader.Element skinsElement = element.getChildByName("skins");
        int skinsCount = skinsElement.getChildCount();
        for (int i = 0; i < skinsCount; i++) {
            XmlReader.Element skinChild = skinsElement.getChild(i);
            String skinName = skinChild.getText();
            skins.add(API.get(GameData.class).getMilitaryGearSkinsMap().get(skinName));
        }

        XmlReader.Element activeStatsElement = element.getChildByName("activeStats");

        if (activeStatsElement != null) {
            parseStats(activeStatsElement, activeStats);
        }

        XmlReader.Element passiveStatsElement = element.getChildByName("passiveStats");
        if (passiveStatsElement != null) {
            parseStats(passiveStatsElement, passiveStats);
        }

    }

    public Array<MilitaryGearSkinData> getSkins() {
        return skins;
    }

    public ObjectFloatMap<MStat> getPassiveStats() {
        return passiveStats;
    }

    public ObjectFloatMap<MStat> getActiveStats() {
        return activeStats;
    }

    public float getPowerBoostPercent() {
        return powerBoostPercent;
    }

    private void parseStats(XmlReader.Element statsElement, ObjectFloatMap<MStat> map) {
        // Clears first so the map holds only this element's stats.
        map.clear();
        if (statsElement == null) {
            return;
        }

        Array<XmlReader.Element> childElements = statsElement.getChildren();
        for (int i = 0; i < childElements.size; i++) {
            XmlReader.Element childElement = childElements.get(i);
            String statName = childElement.getName();
            try {
                // Tag names are upper-cased with Locale.US to match enum constants, so case in XML
                // does not matter. An unknown name or non-numeric text is logged and that one stat
                // is skipped, while the others still parse.
                MStat mStat = MStat.valueOf(statName.toUpperCase(Locale.US));
                map.put(mStat, Float.parseFloat(childElement.getText()));
            }catch (Exception e){
                log.error("Failed to parse stat name: {}", statName);
            }
        }
    }

    public Drawable getIcon() {
        // Loaded on first request and reused afterwards.
        if(this.icon == null) {
            this.icon = Resources.getDrawable(this.iconPath);
        }
        return this.icon;
    }

    public int getUnlockedCount() {
        int count = 0;
        for (MilitaryGearSkinData skin : skins) {
            if (SkinManager.isMilitaryGearSkinUnlocked(skin.getName())) {
                count++;
            }
        }
        return count;
    }

    @Override
    public int compareTo(MilitaryGearSkinGroupData groupData) {
        // Sorts ascending: a group with a 0 boost comes before one with 10.
        return Float.compare(this.powerBoostPercent,  groupData.powerBoostPercent);
    }
}
