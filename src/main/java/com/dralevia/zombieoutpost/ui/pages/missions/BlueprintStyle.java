/*
 * Maps the two blueprint rarity styles to the names of their background and roll drawables and
 * builds a reverse lookup from rarity style to blueprint style. Drawables are resolved through
 * Resources each time a getter is called.
 */
package com.dralevia.zombieoutpost.ui.pages.missions;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.resources.Resources;
import lombok.Getter;

public enum BlueprintStyle {

    LEGENDARY(RarityStyle.LEGENDARY, "ui-gear-blueprint-background", "ui-gear-blueprint-roll"),
    EXOTIC(RarityStyle.EXOTIC, "ui-gear-exotic-blueprint-background", "ui-gear-exotic-blueprint-roll");

    /**
     * Filled once by the static block below; looking up a rarity style with no blueprint entry
     * returns null.
     */
    public static final ObjectMap<RarityStyle, BlueprintStyle> MAP = new ObjectMap<>();

    static {
        BlueprintStyle[] values = BlueprintStyle.values();
        for (BlueprintStyle value : values) {
            MAP.put(value.getStyle(), value);
        }
    }

    @Getter
    private final RarityStyle style;
    private final String backgroundDrawableName;
    private final String rollDrawableName;

    BlueprintStyle(RarityStyle style, String backgroundDrawableName, String rollDrawableName) {
        this.style = style;
        this.backgroundDrawableName = backgroundDrawableName;
        this.rollDrawableName = rollDrawableName;
    }

    public Drawable getBackgroundDrawable() {
        Resources resources = API.get(Resources.class);
        // Fetched from Resources on every call rather than cached on the constant.
        return resources.obtainDrawable(backgroundDrawableName);
    }

    public Drawable getRollDrawable() {
        Resources resources = API.get(Resources.class);
        return resources.obtainDrawable(rollDrawableName);
    }
}
