/*
 * Parses the "zones" JSON array into a list and an id-keyed map, both holding the same
 * ZoneDataModel objects.
 */
package com.dralevia.engine.realm;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.OrderedMap;
import com.dralevia.engine.network.ADataModel;

import java.util.Iterator;

public class ZoneListResponseModel extends ADataModel {

    private final Array<ZoneDataModel> zones = new Array<>();
    private final OrderedMap<String, ZoneDataModel> zoneMap = new OrderedMap<>();

    public Array<ZoneDataModel> getZones() {
        return zones;
    }

    public OrderedMap<String, ZoneDataModel> getZoneMap() {
        return zoneMap;
    }

    @Override
    public void load(JsonValue data) {
        zones.clear();

        JsonValue zoneList = data.get("zones");
        // The response must contain a "zones" entry, because it is iterated without a null check.
        Iterator<JsonValue> iterator = zoneList.iterator();

        while (iterator.hasNext()) {
            JsonValue next = iterator.next();

            ZoneDataModel zoneDataModel = new ZoneDataModel();
            zoneDataModel.load(next);

            zones.add(zoneDataModel);
            // The map is keyed by zone id, so when two zones share an id the map keeps the later
            // one, while the list keeps both.
            zoneMap.put(zoneDataModel.getZoneId(), zoneDataModel);
        }
    }
}
