/*
 * Records one owned drone part as an id plus an upgrade level. It is saved to JSON under the short
 * keys "l" and "id".
 */
package com.dralevia.zombieoutpost.data.drones;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.engine.protectedint.ProtectedLong;

public class DronePart implements Json.Serializable {
    private String id;
    /**
     * The level is kept in a ProtectedLong but exposed and saved as an int.
     */
    private final ProtectedLong level = new ProtectedLong();

    public DronePart() {
    }

    public DronePart(String id) {
        this.id = id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    @Override
    public void write(Json json) {
        json.writeValue("l", level.getAsInt());
        json.writeValue("id", id);
    }

    @Override
    public void read(Json json, JsonValue jsonData) {
        // A save without a level reads as level 0.
        level.set(jsonData.getInt("l", 0));
        id = jsonData.getString("id");
    }

    public int getLevel() {
        return level.getAsInt();
    }

    public void setLevel(int level) {
        this.level.set(level);
    }

    @Override
    public String toString() {
        return "DronePartSaveData{" +
                "id='" + id + '\'' +
                ", level=" + level +
                '}';
    }
}
