package com.dralevia.zombieoutpost.clans;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.engine.network.ADataModel;
import com.dralevia.zombieoutpost.data.game.GameData;

import lombok.Getter;

/**
 * Represents a clan tag and its associated color.
 */
public class ClanTagData extends ADataModel implements Json.Serializable {

    /**
     * Used when game data or its default tag color is unavailable.
     */
    private static final String FALLBACK_COLOR_HEX = "#e94a4a";
    private static final Color FALLBACK_COLOR = Color.valueOf(FALLBACK_COLOR_HEX);

    /**
     * Normalized clan tag.
     */
    @Getter
    private String tag;

    /**
     * Clan tag display color.
     */
    @Getter
    private Color color;

    {
        // color is never null. The initializer and reset both give it a fresh fallback instance.
        color = new Color(FALLBACK_COLOR);
    }

    /**
     * Loads tag visual metadata from a backend JSON payload.
     *
     * @param jsonData backend json payload
     */
    @Override
    public void load(JsonValue jsonData) {
        // Resets first, so a missing tag or color falls back to null and the fallback color.
        reset();
        if (jsonData == null) {
            return;
        }

        // The tag is stored normalized: " ab " becomes "AB", and a blank tag becomes null.
        tag = ClanTagUtils.normalize(jsonData.getString("tag", null));

        JsonValue colorJson = jsonData.get("color");
        // A JSON null color is skipped rather than parsed.
        if (colorJson != null && !colorJson.isNull()) {
            color.set(Color.valueOf(colorJson.asString()));
        }
    }

    /**
     * Copies values from another clan tag data.
     *
     * @param source source metadata
     */
    public void setFrom(ClanTagData source) {
        reset();
        if (source == null) {
            return;
        }

        tag = source.getTag();
        color.set(source.getColor());
    }

    /**
     * Sets the clan tag.
     *
     * @param tag raw clan tag
     */
    public void setTag(String tag) {
        this.tag = ClanTagUtils.normalize(tag);
    }

    /**
     * Sets the clan tag color.
     *
     * @param color clan tag color
     */
    public void setColor(Color color) {
        // Null picks the configured default color. Either way the value is copied into this
        // model's own Color.
        if (color == null) {
            this.color.set(resolveDefaultColor());
            return;
        }
        this.color.set(color);
    }

    /**
     * Returns the currently resolved default clan tag color.
     *
     * @return resolved default color
     */
    public static Color getDefaultColor() {
        // Returns a copy because resolveDefaultColor can return shared instances that must not be
        // changed.
        return new Color(resolveDefaultColor());
    }

    @Override
    public void write(Json json) {
        json.writeValue("tag", tag);
        // Color.toString gives a hex string that load parses back through Color.valueOf, so write
        // and read round-trip.
        json.writeValue("color", color.toString());
    }

    @Override
    public void read(Json json, JsonValue jsonData) {
        load(jsonData);
    }

    @Override
    public void reset() {
        tag = null;
        color = new Color(FALLBACK_COLOR);
    }

    private static Color resolveDefaultColor() {
        GameData gameData = GameData.get();
        if (gameData == null) {
            return FALLBACK_COLOR;
        }

        ClansGameData clansGameData = gameData.getClansGameData();
        if (clansGameData == null) {
            return FALLBACK_COLOR;
        }

        Color defaultColor = clansGameData.getDefaultTagColor();
        return defaultColor == null ? FALLBACK_COLOR : defaultColor;
    }
}
