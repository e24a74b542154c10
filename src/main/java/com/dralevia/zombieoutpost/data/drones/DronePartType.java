/*
 * Lists the drone part slot types, each with a lower-case id, a localization title key, an audio
 * value and an empty-slot icon name. A static block builds a case-insensitive id lookup and a
 * reusable array of all values in declaration order. Other drone classes use that array to key
 * per-type collections.
 */
package com.dralevia.zombieoutpost.data.drones;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.localization.I18NKeys;

import java.util.Locale;

import lombok.Getter;

public enum DronePartType {

    BLADE("blade", I18NKeys.DRONE_PART_TYPE_BLADE_TITLE.getKey(), 3808542378L),
    BATTERY("battery", I18NKeys.DRONE_PART_TYPE_BATTERY_TITLE.getKey(), 2896113010L),
    MOTOR("motor", I18NKeys.DRONE_PART_TYPE_MOTOR_TITLE.getKey(), 3142443550L),
    BASE("base", I18NKeys.DRONE_PART_TYPE_BASE_TITLE.getKey(), 3296308352L),
    CAMERA("camera", I18NKeys.DRONE_PART_TYPE_CAMERA_TITLE.getKey(), 1493909890L),
    CHIP("chip", I18NKeys.DRONE_PART_TYPE_CHIP_TITLE.getKey(), 1367432941L),
    CONTROLLER("controller", I18NKeys.DRONE_PART_TYPE_CONTROLLER_TITLE.getKey(), 3844014755L);

    /**
     * Each type is stored under both its lower-case and upper-case id.
     */
    private static final ObjectMap<String, DronePartType> BY_ID = new ObjectMap<>();

    /**
     * Holds the same order as values(), but is reused instead of allocating a new array on each
     * call.
     */
    public static final Array<DronePartType> CACHE = new Array<>();

    static {
        for (DronePartType value : DronePartType.values()) {
            BY_ID.put(value.id, value);
            BY_ID.put(value.id.toUpperCase(Locale.US), value);

            CACHE.add(value);
        }
    }

    @Getter
    private final String id, title;

    @Getter
    private long audio;

    private final String emptyIconPath;

    DronePartType(String id, String title, long audio) {
        this.id = id;
        this.title = title;
        this.audio = audio;

        // For example, CAMERA gets "ui-drones-camera-empty-icon".
        this.emptyIconPath = MiscUtils.append("ui-drones-", id.toLowerCase(Locale.US), "-empty-icon").toString();
    }

    /**
     * The input is lower-cased first, so "BLADE", "Blade" and "blade" all return BLADE. An unknown
     * id returns null, and a null name throws NullPointerException.
     */
    public static DronePartType getById(String name) {
        return BY_ID.get(name.toLowerCase(Locale.ENGLISH));
    }

    public Drawable getEmptyIcon() {
        return Resources.getDrawable(emptyIconPath);
    }
}
