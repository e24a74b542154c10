/*
 * Describes one drone part from the catalogue JSON: its id, display title, part type, drop
 * strategy and equip boosts. It builds a combined boost description and loads its icon lazily. The
 * global and fight boosts are parsed by MissionBoostsRegistry into this object's own arrays. The
 * description text is assembled in a static buffer that all instances share.
 */
package com.dralevia.zombieoutpost.data.drones;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.CharArray;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.DropStrategy;
import com.dralevia.zombieoutpost.data.game.MissionBoostsRegistry;
import com.dralevia.zombieoutpost.logic.fightboost.FightBoostData;
import com.dralevia.zombieoutpost.logic.fightboost.action.IMissionBooster;

import java.util.Locale;

import lombok.Getter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DronePartData {
    private static final Logger log = LoggerFactory.getLogger(DronePartData.class);

    @Getter
    private final String id;

    @Getter
    private final String title;

    @Getter
    private final DronePartType partType;

    @Getter
    private final Array<IMissionBooster> globalBoosts = new Array<>();

    @Getter
    private final Array<FightBoostData> fightBoosts = new Array<>();

    @Getter
    private final DropStrategy dropStrategy;

    private final String drawableName;
    private Drawable drawable;

    /**
     * Shared by every instance, so getBoosterDescription clears it on each call and returns a
     * separate String copy.
     */
    public static final CharArray builder = new CharArray();

    public DronePartData(JsonValue jsonData) {
        this.id = jsonData.getString("id");
        this.partType = DronePartType.getById(jsonData.getString("part"));
        // This runs after the id is assigned, so the missing-title log message can include the id.
        this.title = retrieveTitle(jsonData);

        // The drop strategy defaults to ALWAYS and is upper-cased with the US locale, so "always"
        // also matches. A name that is not a DropStrategy constant makes valueOf throw
        // IllegalArgumentException.
        String dropStrategy = jsonData.getString("dropStrategy", DropStrategy.ALWAYS.name());
        this.dropStrategy = DropStrategy.valueOf(dropStrategy.toUpperCase(Locale.US));

        JsonValue equipEffects = jsonData.get("equipEffects");
        if (equipEffects != null) {
            parseBoosts(equipEffects);
        }

        // The icon name is derived from the lower-cased id; for example, id "Blade01" gives
        // "global/items/drones/ui-drone-blade01".
        this.drawableName = "global/items/drones/ui-drone-" + id.toLowerCase(Locale.US);
    }

    private void parseBoosts(JsonValue jsonData) {
        // Clearing first means a second parse replaces the boosts instead of adding to them.
        globalBoosts.clear();
        fightBoosts.clear();

        MissionBoostsRegistry.readGlobalBoosts(jsonData.get("global"), globalBoosts);
        MissionBoostsRegistry.readFightBoosts(jsonData.get("fight"), fightBoosts);
    }


    /**
     * Joins global boost descriptions, then fight boost descriptions, with "; " between them. For
     * example, globals "A" and "B" plus fight "C" give "A; B; C". A part with no boosts gives an
     * empty string.
     */
    public CharSequence getBoosterDescription() {
        builder.clear();

        Array<CharSequence> descriptions = new Array<>();

        for (IMissionBooster boost : globalBoosts) {
            descriptions.add(boost.getDescription());
        }

        for (FightBoostData boost : fightBoosts) {
            descriptions.add(boost.getDescription());
        }

        for (int i = 0; i < descriptions.size; i++) {
            CharSequence description = descriptions.get(i);
            builder.append(description);

            if (i < descriptions.size - 1) {
                builder.append("; ");
            }
        }

        return builder.toString();
    }

    /**
     * The drawable is cached once it is found. When it is missing, the error is logged and null is
     * returned, and the lookup is tried again on the next call.
     */
    public Drawable getIcon() {
        if (drawable == null) {
            if (Resources.hasDrawable(drawableName)) {
                drawable = Resources.getDrawable(drawableName);
            } else {
                log.error("DronePartData: No icon found for drone part type: {}", partType);
            }
        }

        return drawable;
    }

    private String retrieveTitle(JsonValue jsonData) {
        if (jsonData.has("title")) {
            return jsonData.getString("title");
        }
        log.error("Missing title in DronePartData for drone {}", id);
        return "Drone";
    }

}
