package com.dralevia.zombieoutpost.logic.missions;

/**
 * Selects which reward table ArenaRewardCategory reads; League uses the seasonal table.
 */
public enum ArenaRewardType {
    Seasonal,
    Daily,
    League
}
