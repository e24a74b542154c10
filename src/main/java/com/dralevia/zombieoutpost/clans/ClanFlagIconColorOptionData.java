/*
 * Describes one icon color option read from JSON: an id plus preview and actual color strings. The
 * strings are stored raw and parsed into a libGDX Color on each getter call.
 */
package com.dralevia.zombieoutpost.clans;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.JsonValue;

public class ClanFlagIconColorOptionData {

    private String id;
    private String previewColor;
    private String actualColor;

    public ClanFlagIconColorOptionData(JsonValue jsonValue) {
        load(jsonValue);
    }

    public void load (JsonValue jsonValue) {
        // Clearing first means a null payload leaves all three fields null.
        reset();
        if (jsonValue == null) {
            return;
        }

        id = jsonValue.getString("id", null);
        previewColor = jsonValue.getString("previewColor", null);
        actualColor = jsonValue.getString("actualColor", null);
    }

    public void reset () {
        id = null;
        previewColor = null;
        actualColor = null;
    }

    /**
     * Color.valueOf parses the stored hex text on every call and returns a new Color instance each
     * time.
     */
    public Color getPreviewColor() {
        return Color.valueOf(previewColor);
    }

    public Color getActualColor() {
        return Color.valueOf(actualColor);
    }

    public String getId() {
        return id;
    }
}
