/*
 * Phases a live fight can be in, together with shared duration constants for the timed phases such
 * as the boss screen, the boss running away, wave changes and level restarts.
 */
package com.dralevia.zombieoutpost.logic.livefight.states;

public enum FightState {

    IDLE,
    WAITING_FOR_BOSS_ACKNOWLEDGE,
    FIGHTING,
    RUNNING_TO_NEXT_WAVE,
    GOING_TO_NEXT_LOCATION,
    RESTARTING_LEVEL,
    FINISHING_WAVE_DELAY,
    SHOWING_BOSS_SCREEN,
    STARTING_NEW_LOCATION,
    WALKING_UP_TO_DESTINATION,
    PLAYING_END_CONVO, PLAYING_END_CINEMATIC, PLAYING_START_CONVO, PLAYING_START_CINEMATIC, BOSS_RUN_AWAY;

    public static final float BOSS_SCREEN_DURATION = 2.4f;
    public static final float BOSS_RUN_AWAY_DURATION = 3.0f;

    public static final float GOING_TO_NEXT_WAVE_DURATION = 1.9f;

    public static final float RESTART_DURATION = 0.8f;
    public static final float WAVE_CHANGE_DELAY = 0.85f;
}
