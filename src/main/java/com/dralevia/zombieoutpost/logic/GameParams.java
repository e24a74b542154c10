/*
 * Enumerates the tunable game parameters, each of which builds at construction a
 * BoosterKeyGenerators.SimpleKey from its own constant name. The three get overloads delegate to
 * that key to produce the string key, either plain or qualified by an integer or a string
 * identifier.
 */
package com.dralevia.zombieoutpost.logic;

import com.dralevia.engine.logic.boosters.BoosterKeyGenerators;

public enum GameParams {
    PROFIT_MUL,
    STAFF_WALK_SPEED_MUL,
    OFFLINE_REV_MUL,
    TIP_CHANCE,
    TIP_SIZE_MUL,
    AD_BOOST_DUR_MULTIPLIER,
    INVESTOR_GEM_CHANCE,
    INSTANT_ITEM_CHANCE,
    PERFECT_ITEM_CHANCE,
    INVESTOR_CASH_MUL,
    CUSTOMER_ORDER_DELAY_MUL,
    CUSTOMER_SPEED_MUL,
    MAX_OFFLINE_TIME_MUL,
    STARTING_CASH_MUL,
    ITEM_PROFIT_MUL,
    SLOT_TAG_PROFIT_MUL,
    SLOT_TAG_SPEED_MUL,
    CHARACTER_TAG_SPEED_MUL,
    CHARACTER_TAG_TIP_MUL,
    SLOT_SPEED_MUL,
    SURVIVOR_COUNT,
    CHARACTERS_LIST,
    EXTRA_WORKERS,
    ORDER_PROBABILITY_WEIGHT,
    UPGRADE_COST_DECREASE,
    UPGRADE_REWARD_GEM_MUL,
    MISSION_STAT_INCREASE,
    RESCUE_STAT_INCREASE,
    ZOMBIE_TAP_PROFIT_MUL,
    MAIN_QUEST_SC_MUL,

    FERTILITY;

    /**
     * One key per constant, created once when the enum constant is initialised and never
     * reassigned.
     */
    private final BoosterKeyGenerators.AKey key;

    GameParams() {
        String name = name();
        // The key is based on the exact constant name, so renaming a constant changes the keys it
        // produces.
        key = new BoosterKeyGenerators.SimpleKey(name);
    }

    public String get() {
        return key.get();
    }

    public String get(int integer) {
        return key.get(integer);
    }

    public String get(String identifier) {
        return key.get(identifier);
    }
}
