/*
 * Cosmetic title whose front and background images are found by a naming rule built from the title
 * name. If an asset is missing, either lookup logs an error and falls back to a plain white pixel
 * drawable. Titles sort by rarity alone, and unlock status is read live from the saved missions
 * data.
 */
package com.dralevia.zombieoutpost.data;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.api.API;
import com.dralevia.engine.resources.Resources;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

@Slf4j
public class TitleData extends CosmeticsItemData {

    private String iconPath;
    private String backgroundDrawablePath;

    public TitleData(XmlReader.Element element) {
        super(element);
        String titleName = this.getName();
        // Only the part before the first underscore picks the assets, so "knight_gold" and
        // "knight" both use "ui-title-front-knight"; a name with no underscore is used whole.
        titleName = titleName.split("_")[0];
        iconPath = "global/profile/titles/ui-title-front-" + titleName;
        backgroundDrawablePath = "global/profile/titles/ui-title-back-" + titleName;
    }

    public Drawable getIcon() {
        if (Resources.hasDrawable(iconPath)) {
            return Resources.getDrawable(iconPath, Color.WHITE);
        } else {
            log.error("Missing drawable for title {}", getName());
            return Resources.getDrawable("ui-white-pixel");
        }
    }

    public Drawable getBackgroundDrawable() {
        if (Resources.hasDrawable(backgroundDrawablePath)) {
            return Resources.getDrawable(backgroundDrawablePath, Color.WHITE);
        } else {
            log.error("Missing background drawable for title {}", getName());
            return Resources.getDrawable("ui-white-pixel");
        }
    }

    /**
     * Compares by rarity only, so two titles of equal rarity compare as 0 whatever their names.
     */
    @Override
    public int compareTo(@NonNull CosmeticsItemData other) {
        return this.getRarity().compareTo(other.getRarity());
    }

    @Override
    public boolean isUnlocked() {
        // Looks up SaveData on every call, so the result follows the current set of unlocked
        // titles.
        SaveData saveData = API.get(SaveData.class);
        return saveData.get().getMissionsData().getUnlockedTitles().contains(getName());
    }
}
