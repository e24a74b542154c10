/*
 * Extra condition on a synergy group, naming one item by type (book, herb or drone part) and id.
 */
package com.dralevia.zombieoutpost.pets.data;

import com.badlogic.gdx.utils.JsonValue;

import java.util.Locale;

public class PetSynergyExtraEffectReq {
    private String id;
    private RequirementType type;

    public RequirementType getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public void load(JsonValue ids) {
        // The type text is upper-cased with Locale.US, so "drone_part" maps to DRONE_PART. A
        // missing or unknown type throws.
        type = RequirementType.valueOf(ids.getString("type").toUpperCase(Locale.US));
        id = ids.getString("id");
    }


    public enum RequirementType {
        BOOK, HERB, DRONE_PART
    }
}
