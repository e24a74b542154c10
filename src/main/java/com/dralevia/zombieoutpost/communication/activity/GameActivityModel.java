package com.dralevia.zombieoutpost.communication.activity;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.engine.network.ADataModel;

/**
 * Generic game activity model to transfer via act system
 */
public abstract class GameActivityModel extends ADataModel implements Json.Serializable {

    public GameActivityModel() {

    }

    /**
     * Deserialization goes through load, so each subclass reads its own fields there.
     */
    @Override
    public void read(Json json, JsonValue jsonData) {
        this.load(jsonData);
    }

    /**
     * Writes the type key first, and subclasses call super.write before adding their own fields.
     */
    @Override
    public void write(Json json) {
        json.writeValue("name", getActivityType().getName());
    }

    /**
     * Return the activity type of this activity
     *
     * @return this activity type
     */
    public abstract GameActivityType getActivityType();

}
