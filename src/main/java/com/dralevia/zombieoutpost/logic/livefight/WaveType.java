/*
 * Lists three wave kinds: melee, ranged and mixed.
 */
package com.dralevia.zombieoutpost.logic.livefight;

public enum WaveType {

    MELEE,
    RANGED,
    MIXED

}
