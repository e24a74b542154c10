/*
 * Holds a boost tied to a set of tactical item ids, a target type and a value, all taken from JSON
 * by read. getDescription turns the ids into a comma-separated list of translated item titles,
 * looked up through TacticalsManager, and puts that list and the value as a percent into the same
 * localized template the group amplifier uses.
 */
package com.dralevia.zombieoutpost.logic.fightboost.action;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.CharArray;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.OrderedSet;
import com.dralevia.engine.api.API;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.missions.TacticalItemData;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.fightboost.FightBoostTargetType;
import com.dralevia.zombieoutpost.logic.missions.managers.TacticalsManager;

public class TacticalSynergyBooster implements IMissionBooster {

    private final OrderedSet<String> requiredItems = new OrderedSet<>();
    private FightBoostTargetType targetType;
    private float value;

    public OrderedSet<String> getRequiredItems () {
        return requiredItems;
    }

    public FightBoostTargetType getTargetType () {
        return targetType;
    }

    public float getValue () {
        return value;
    }

    @Override
    public void read (Json json, JsonValue jsonData) {
        // Cleared first so reading into a reused instance replaces the old items instead of adding
        // to them; the OrderedSet drops repeated ids while keeping first-seen order.
        requiredItems.clear();
        // JsonValue.get returns null when "items" is absent, so a definition without it fails here
        // with a NullPointerException.
        for(String str: jsonData.get("items").asStringArray()) {
            requiredItems.add(str);
        }
        // This booster reads the key "targetType", not "target", falling back to SELF's name.
        targetType = FightBoostTargetType.fromId(jsonData.getString("targetType", FightBoostTargetType.SELF.name()));
        // A missing value defaults to 0.
        this.value = jsonData.getFloat("value", 0);
    }

    @Override
    public CharSequence getDescription () {
        Localization localization = API.get(Localization.class);
        // Uses the static builder3 from MiscUtils, reset to length 0 before the names are
        // appended.
        CharArray builder3 = MiscUtils.builder3;
        builder3.setLength(0);

        Array<String> strings = requiredItems.orderedItems();

        for (int i = 0; i < strings.size; i++) {
            final TacticalItemData itemData = TacticalsManager.getItemData(strings.get(i));
            // Ids with no item data are left out of the list.
            if(itemData != null) {
                CharSequence name = localization.getTranslatedKey(itemData.getTitle());
                builder3.append(name);
                // The comma depends on the position in requiredItems, so three known items A, B
                // and C give "A, B, C".
                if(i < requiredItems.size - 1) {
                    builder3.append(", ");
                }
            }
        }

        return localization.format(I18NKeys.BOOST_THE_EFFECTS_OF_X_BY_N_PERCENT.getKey(), builder3, MiscUtils.formatPercent(value));
    }

    @Override
    public void write (Json json) {

    }
}
