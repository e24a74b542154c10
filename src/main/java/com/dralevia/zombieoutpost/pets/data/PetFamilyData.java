/*
 * Static data for a pet family, built once from a JSON object. It holds a title, an id, an icon
 * path derived from the id, and a per-stat float factor read from the "spec_f" object.
 */
package com.dralevia.zombieoutpost.pets.data;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectFloatMap;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.logic.missions.MStat;

public class PetFamilyData {
    private final ObjectFloatMap<MStat> specFactors = new ObjectFloatMap<>();

    private final String title;
    private final String id;
    private final String iconPath;

    public String getTitle() {
        return title;
    }

    public String getId() {
        return id;
    }

    public String getIconPath() {
        return iconPath;
    }

    public PetFamilyData(JsonValue family) {
        title = family.getString("title");
        id = family.getString("id");

        // The icon path is built from the id, so family "x" uses
        // "global/pets/families/ui-family-icon-x".
        iconPath = "global/pets/families/ui-family-icon-" + id;

        specFactors.clear();
        JsonValue specF = family.get("spec_f");
        for (JsonValue jsonValue : specF) {
            // Each child key of "spec_f" is a stat id, and its value is that stat's factor.
            MStat mStat = MStat.fromId(jsonValue.name);
            specFactors.put(mStat, jsonValue.asFloat());
        }
    }

    /**
     * A stat that is not listed in "spec_f" gives a factor of 0.
     */
    public float getSpecFactor(MStat mStat) {
        return specFactors.get(mStat, 0f);
    }


    public Drawable getDrawable() {
        // Returns null instead of failing when the icon is not among the loaded resources.
        if (Resources.hasDrawable(iconPath)) {
            return Resources.getDrawable(iconPath);
        }
        return null;
    }
}
