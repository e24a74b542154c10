/*
 * Names four mission modes as enum constants.
 */
package com.dralevia.zombieoutpost.logic.fight;

public enum MissionMode {
    ZOMBIE_HUNT,
    ENDLESS_GRAVEYARD,
    LIBRARY_RUN,
    PET_RUN
}
