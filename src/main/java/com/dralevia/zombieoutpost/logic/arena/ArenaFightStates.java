/*
 * Phases an ArenaFight steps through. Nothing runs while IDLE.
 */
package com.dralevia.zombieoutpost.logic.arena;

public enum ArenaFightStates {
    IDLE,
    START,
    FIGHTING,
    PRE_START_DELAY,
    WAVE_END_DELAY
}
