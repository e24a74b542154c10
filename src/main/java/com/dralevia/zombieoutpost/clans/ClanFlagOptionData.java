/*
 * Describes one flag background option: an id, a drawable path from the JSON key "drawable", and a
 * preview color. The preview color is returned as the raw string rather than parsed. getDrawable
 * turns the path into a Drawable the same way the icon option does.
 */
package com.dralevia.zombieoutpost.clans;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.engine.resources.Resources;

public class ClanFlagOptionData {

    private String id;
    private String drawablePath;
    private String previewColor;

    public String getId() {
        return id;
    }

    public String getDrawablePath() {
        return drawablePath;
    }

    public String getPreviewColor() {
        return previewColor;
    }

    public ClanFlagOptionData (JsonValue jsonValue) {
        load(jsonValue);
    }

    public void load (JsonValue jsonValue) {
        // Clearing first means a null payload leaves all three fields null.
        reset();
        if (jsonValue == null) {
            return;
        }

        id = jsonValue.getString("id", null);
        drawablePath = jsonValue.getString("drawable", null);
        previewColor = jsonValue.getString("previewColor", null);
    }

    public void reset () {
        id = null;
        drawablePath = null;
        previewColor = null;
    }

    public Drawable getDrawable() {
        // A null or empty path gives "ui-white-pixel"; otherwise the path is tinted white, with
        // "ui-white-pixel" as the third argument.
        if (drawablePath == null || drawablePath.isEmpty()) {
            return Resources.getDrawable("ui-white-pixel");
        }

        return Resources.getDrawable(drawablePath, Color.WHITE, "ui-white-pixel");
    }
}
