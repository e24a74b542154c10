/*
 * Describes one flag icon option: an id and a drawable path read from the JSON key "drawable". The
 * path is turned into a Drawable through Resources when asked for.
 */
package com.dralevia.zombieoutpost.clans;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.engine.resources.Resources;

public class ClanFlagIconOptionData {

    private String id;
    private String drawablePath;

    public String getId() {
        return id;
    }

    public String getDrawablePath() {
        return drawablePath;
    }

    public ClanFlagIconOptionData (JsonValue jsonValue) {
        load(jsonValue);
    }

    public void load (JsonValue jsonValue) {
        // Clearing first means a null payload leaves both fields null.
        reset();
        if (jsonValue == null) {
            return;
        }

        id = jsonValue.getString("id", null);
        drawablePath = jsonValue.getString("drawable", null);
    }

    public void reset () {
        id = null;
        drawablePath = null;
    }

    public Drawable getDrawable() {
        // A null or empty path gives the "ui-white-pixel" drawable. Otherwise the path is looked
        // up tinted white, with "ui-white-pixel" passed along as the third argument.
        if (drawablePath == null || drawablePath.isEmpty()) {
            return Resources.getDrawable("ui-white-pixel");
        }

        return Resources.getDrawable(drawablePath, Color.WHITE, "ui-white-pixel");
    }
}
