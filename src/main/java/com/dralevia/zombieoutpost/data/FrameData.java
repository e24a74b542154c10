/*
 * Profile frame cosmetic read from XML: it derives an icon path from its name and counts as
 * unlocked only when the saved missions data lists that name.
 */
package com.dralevia.zombieoutpost.data;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.api.API;
import com.dralevia.engine.resources.Resources;

public class FrameData extends CosmeticsItemData {

    private final String iconPath;

    public FrameData(XmlReader.Element element) {
        super(element);

        // Only the text before the first underscore is used, so "gold_frame" gives
        // ".../ui-frame-gold" and a name with no underscore is used whole.
        this.iconPath = "global/profile/frames/ui-frame-" + getName().split("_")[0];
    }

    public Drawable getIcon() {
        return Resources.getDrawable(iconPath, Color.WHITE, "global/profile/frames/ui-frame-basic");
    }

    @Override
    public boolean isUnlocked() {
        SaveData saveData = API.get(SaveData.class);
        return saveData.get().getMissionsData().getUnlockedFrames().contains(this.getName());
    }
}
