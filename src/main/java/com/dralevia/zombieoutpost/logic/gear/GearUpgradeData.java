/*
 * Saved per-slot record of the times held in legendaryMaxedDates, with a check for whether a given
 * number of seconds has elapsed since a slot's time. The Json.Serializable write and read methods
 * persist the map as a JSON object keyed by slot enum name.
 */
package com.dralevia.zombieoutpost.logic.gear;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.zombieoutpost.data.gears.PeacefulGearSlot;

public class GearUpgradeData implements Json.Serializable {

    private static final long MILLIS_IN_SECONDS = 1000;

    /**
     * Values are compared with currentTimeMillis, so they are epoch-millisecond times. A missing
     * or non-positive entry counts as unset.
     */
    private final ObjectMap<PeacefulGearSlot, Long> legendaryMaxedDates = new ObjectMap<>();

    public ObjectMap<PeacefulGearSlot, Long> getLegendaryMaxedDates() {
        return legendaryMaxedDates;
    }

    public boolean haveSecondsPassedFrom(PeacefulGearSlot slot, long seconds) {
        Long legendaryMaxedDate = legendaryMaxedDates.get(slot);

        if (legendaryMaxedDate != null && legendaryMaxedDate > 0) {
            long millis = API.get(PlatformUtils.class).Misc().currentTimeMillis();

            // Converts the delay to milliseconds and checks that now minus the delay is not before
            // the stored time. For example, a stored time of 1,000,000 and a delay of 86400
            // seconds need now to be at least 87,400,000.
            return millis - seconds * MILLIS_IN_SECONDS >= legendaryMaxedDate;
        }

        // An unset slot never reports the time as elapsed.
        return false;
    }

    @Override
    public void write(Json json) {
        json.writeObjectStart("legendaryMaxedDates");

        for (ObjectMap.Entry<PeacefulGearSlot, Long> maxedDate : legendaryMaxedDates) {
            json.writeValue(maxedDate.key.name(), maxedDate.value);
        }

        json.writeObjectEnd();
    }

    @Override
    public void read(Json json, JsonValue jsonData) {
        // Clearing first means slots missing from the JSON end up unset instead of keeping earlier
        // values.
        legendaryMaxedDates.clear();

        if (!jsonData.has("legendaryMaxedDates")) return;

        JsonValue jsonValue = jsonData.get("legendaryMaxedDates").child;

        while (jsonValue != null) {
            String name = jsonValue.name();
            long date = jsonValue.asLong();

            try {
                PeacefulGearSlot slot = PeacefulGearSlot.valueOf(name);

                legendaryMaxedDates.put(slot, date);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

            jsonValue = jsonValue.next;
        }
    }
}
