/*
 * Holds a survivor instance name and an optional set of spawn points the instance is limited to.
 */
package com.dralevia.zombieoutpost.data;

import com.badlogic.gdx.utils.ObjectSet;
import com.badlogic.gdx.utils.XmlReader;

public class SurvivorInstanceData {
    protected String name;

    private ObjectSet<String> spawnPointFilter;

    public String getName () {
        return name;
    }

    public SurvivorInstanceData (XmlReader.Element nameNode) {
        this.name = nameNode.getText();

        String spawnFilter = nameNode.getAttribute("spawnFilter", null);

        // Without a spawnFilter attribute the set stays null.
        if (spawnFilter != null) {
            String[] split = spawnFilter.split(",");
            spawnPointFilter = new ObjectSet<>();
            for (String v : split) {
                spawnPointFilter.add(v.trim());
            }
        }

    }

    public boolean canBeSpawnedAt(String spawnPoint) {
        // A null or empty filter allows any spawn point. With the filter "gate, roof",
        // canBeSpawnedAt("roof") is true and canBeSpawnedAt("yard") is false.
        if (spawnPointFilter != null && spawnPointFilter.size != 0) {
            return spawnPointFilter.contains(spawnPoint);
        }

        return true;
    }
}
