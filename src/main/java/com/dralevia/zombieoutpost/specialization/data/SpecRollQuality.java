/*
 * One roll quality tier read from a JSON entry; its index is the position the loader gives it.
 */
package com.dralevia.zombieoutpost.specialization.data;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.JsonValue;

public class SpecRollQuality {
    private final int index;
    private final String title;
    private final float mul;
    private final float weight;
    private final Color color;

    public int getIndex() {
        return index;
    }

    public String getTitle() {
        return title;
    }

    public float getMul() {
        return mul;
    }

    public float getWeight() {
        return weight;
    }

    public Color getColor() {
        return color;
    }

    /**
     * Missing keys give an empty title, a multiplier and weight of 1, and a white color. The color
     * string is parsed as hex by Color.valueOf.
     */
    public SpecRollQuality(JsonValue data, int index) {
        this.index = index;
        title = data.getString("title", "");
        mul = data.getFloat("mul", 1f);
        weight = data.getFloat("weight", 1f);
        color = Color.valueOf(data.getString("color", "#ffffff"));
    }
}
