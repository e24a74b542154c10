/*
 * Phases of a clan fight; only FIGHTING and FIGHT_FINISHED do work each step.
 */
package com.dralevia.zombieoutpost.logic.guild;

public enum ClanFightStates {
    IDLE,
    WALK_UP,
    FIGHTING,
    FIGHT_FINISHED
}
