/*
 * Attack styles a fighter can have, which the attack task reads to choose its range.
 */
package com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.fighters;

public enum FighterStyle {
    RANGED,
    MELEE,
    MID_RANGED
}
