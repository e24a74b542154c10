/*
 * Rewrites every stored smart payload reward id by replacing its last hyphen with a dot. The
 * change is made in place across the id list of every system entry in the smart payload save data.
 */
package com.dralevia.zombieoutpost.data.migrators;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.logic.data.ADataMigrator;
import com.dralevia.engine.logic.data.APlayerData;
import com.dralevia.zombieoutpost.data.SaveData;

import java.util.Iterator;

public class MigratorV20 extends ADataMigrator{

    @Override
    public void execute(APlayerData playerData, String localTimestamp) {
        migrateSmartPayloadRewardIdsFormat();
    }

    private void migrateSmartPayloadRewardIdsFormat() {
        Iterator<ObjectMap.Entry<String, Array<String>>> iter = API.get(SaveData.class).get().getSmartPayloadSaveData().getCurrentSmartPayloadsPerSystem().iterator();

        while(iter.hasNext()) {
            ObjectMap.Entry<String, Array<String>> next = iter.next();
            Array<String> arr = next.value;

            // Each id is replaced at its own position with set, so the order of the list is kept.
            for(int i = 0; i < arr.size; i++) {
                final String s = arr.get(i);
                // Only the last hyphen changes, so "offer-pack-3" becomes "offer-pack.3". Ids
                // without a hyphen stay as they are.
                if(s.contains("-")) {
                    final int index = s.lastIndexOf('-');
                    final String replace = s.substring(0, index) + "." + s.substring(index + 1);
                    arr.set(i, replace);
                }
            }
        }

    }
}
