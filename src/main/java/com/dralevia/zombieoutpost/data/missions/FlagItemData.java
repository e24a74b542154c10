/*
 * Builds a flag-slot mission item definition from an XML element, keeping an optional base stat
 * and a required description. It lazily loads a flag drawable whose path differs from the icon
 * path only by lacking the "-icon" suffix, for example name "x" gives "ui-mission-flag-x" versus
 * "ui-mission-flag-x-icon".
 */
package com.dralevia.zombieoutpost.data.missions;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.logic.missions.MFlagItem;
import com.dralevia.zombieoutpost.logic.missions.MStat;

public class FlagItemData extends MissionItemData<MFlagItem> {


    private MStat baseStat;
    private String description;

    private Drawable flagDrawable;

    public FlagItemData(XmlReader.Element in) {
        super(in);

        // Without a stat attribute baseStat stays null, so getBaseStat callers must handle no
        // stat.
        if (in.hasAttribute("stat")) {
            this.baseStat = MStat.valueOf(in.getAttribute("stat"));
        }
        description = in.getAttribute("description");
    }



    @Override
    public MFlagItem instantiate() {
        // Only the name is copied onto the new item; stat and description stay on this definition.
        MFlagItem instance = new MFlagItem();
        instance.setName(this.getName());
        return instance;
    }

    @Override
    protected String getIconPath(String iconName) {
        return "ui/mission-items/flags/ui-mission-flag-"+iconName+"-icon";
    }
    protected String getFlagPath(String name) {
        return "ui/mission-items/flags/ui-mission-flag-"+name;
    }

    public Drawable getFlagIcon() {
        // Loaded on first call and cached, so later calls return the same drawable.
        if(flagDrawable == null) {
            flagDrawable = Resources.getDrawable(getFlagPath(name));
        }
        return flagDrawable;
    }

    @Override
    public ItemSlot getSlot() {
        return ItemSlot.FLAG;
    }

    public MStat getBaseStat() {
        return baseStat;
    }

    public String getDescription() {
        return description;
    }
}
