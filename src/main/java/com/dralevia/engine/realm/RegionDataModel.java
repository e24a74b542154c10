/*
 * Groups zones under a region name. The region counts as own once any added zone is own, and
 * addZones only ever sets that flag to true.
 */
package com.dralevia.engine.realm;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.OrderedSet;

public class RegionDataModel {

    private final String name;

    public String getName() {
        return name;
    }

    public RegionDataModel(String name) {
        this.name = name;
    }

    private final OrderedSet<ZoneDataModel> zoneData = new OrderedSet<>();

    public OrderedSet<ZoneDataModel> getZoneData() {
        return zoneData;
    }

    private boolean own;

    public boolean isOwn() {
        return own;
    }

    public void addZones(Array<ZoneDataModel> array) {
        for(ZoneDataModel data : array) {
            // The OrderedSet keeps zones in the order they were added, across repeated addZones
            // calls.
            this.zoneData.add(data);
            if(data.isOwn()) {
                this.own = true;
            }
        }
    }
}
