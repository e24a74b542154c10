/*
 * Shared state of the saved mission items: a name and a level with plain accessors, plus the
 * title, icon and active stats that each item kind supplies. Only the name is written to JSON
 * here.
 */
package com.dralevia.zombieoutpost.logic.missions;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectFloatMap;

/**
 * Base of the saved mission items: a name that keys the item's game data and a level. The name is
 * saved under "n"; subclasses save the rest, the level included.
 */
public abstract class AMQItem implements Json.Serializable {

    protected String name;
    protected int level;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public abstract String getTitle();

    public abstract Drawable getIcon();

    public abstract ObjectFloatMap<MStat> getActiveStats();

    @Override
    public void write(Json json) {
        // A subclass that overrides write without calling this leaves no "n" key, and loading that
        // save gives a null name.
        json.writeValue("n", name);
    }

    @Override
    public void read(Json json, JsonValue jsonData) {
        // A save without "n" gives a null name rather than an error.
        name = jsonData.getString("n", null);
    }
}
