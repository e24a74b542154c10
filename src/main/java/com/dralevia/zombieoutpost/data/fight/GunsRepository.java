/*
 * Holds gun definitions loaded from JSON, keyed by id, and answers lookups against them. read()
 * rebuilds the map from the children of the "projectiles" object, and each child's key name
 * becomes that gun's id. Lookups either return null for an unknown id or fall back to the gun
 * named by the static defaultGunId, which all instances share.
 */
package com.dralevia.zombieoutpost.data.fight;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;

public class GunsRepository implements Json.Serializable {
    public static final String DEFAULT_ZOMBIE_GUN = "zombie_default";
    public static final String DEFAULT_PET_GUN = "bone";
    public static final String DEFAULT_HUMAN_GUN = "human_basic";
    /**
     * Static, so changing it changes what getDefault returns for every repository; if it names no
     * loaded gun, getDefault returns null.
     */
    public static String defaultGunId = DEFAULT_ZOMBIE_GUN;
    private final ObjectMap<String, GunData> projectileDataMap = new ObjectMap<>();

    public ObjectMap<String, GunData> getProjectileDataMap() {
        return projectileDataMap;
    }

    /**
     * Only a null id falls back to the default here; a non-null id that is not loaded returns
     * null, unlike getDataOrDefault.
     */
    public GunData getProjectileData(String projectileId) {
        if (projectileId == null) {
            return getDefault();
        }
        return projectileDataMap.get(projectileId);
    }

    /**
     * Falls back to the default gun when the id is null or unknown.
     */
    public GunData getDataOrDefault(String projectileId) {
        if (projectileId == null) {
            return getDefault();
        }
        GunData data = projectileDataMap.get(projectileId);
        if (data == null) {
            return getDefault();
        }
        return data;
    }

    @Override
    public void write(Json json) {

    }

    @Override
    public void read(Json json, JsonValue jsonData) {
        // Clearing first makes a second read replace the definitions rather than merge with them.
        projectileDataMap.clear();
        JsonValue gunDefinitions = jsonData.get("projectiles");
        for (JsonValue value : gunDefinitions) {
            String id = value.name;
            GunData projectileData = new GunData();
            projectileData.read(json, value);
            // setId runs after read, so the JSON key name is the id the gun keeps.
            projectileData.setId(id);
            projectileDataMap.put(id, projectileData);

        }
    }

    public GunData getDefault() {
        return projectileDataMap.get(defaultGunId);
    }
}
