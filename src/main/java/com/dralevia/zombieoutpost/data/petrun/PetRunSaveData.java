/*
 * Persists the pet run's win count and item loadout; write and read use the same keys, "w" and
 * "loadout".
 */
package com.dralevia.zombieoutpost.data.petrun;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.zombieoutpost.data.missions.save.ItemLoadoutSaveData;

public class PetRunSaveData implements Json.Serializable {
    private int winCount;
    private ItemLoadoutSaveData<String> loadout = new ItemLoadoutSaveData<>(String.class, 0);

    public int getWinCount() {
        return winCount;
    }
    public void setWinCount(int winCount) {
        this.winCount = winCount;
    }

    public ItemLoadoutSaveData<String> getLoadout() {
        return loadout;
    }

    @Override
    public void write(Json json) {
        json.writeValue("w", winCount);
        json.writeValue("loadout", loadout);

    }

    @Override
    public void read(Json json, JsonValue jsonData) {
        winCount = jsonData.getInt("w", 0);

        JsonValue loadoutS = jsonData.get("loadout");
        // A missing or JSON-null loadout keeps the empty loadout created at field initialisation,
        // and a missing "w" gives a win count of 0, so older saves still load.
        if(loadoutS != null && !loadoutS.isNull()) {
            loadout.read(json, loadoutS);
        }
    }
}
