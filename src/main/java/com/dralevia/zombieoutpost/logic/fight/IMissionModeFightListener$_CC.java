/*
 * Static no-op counterparts of the three default methods of IMissionModeFightListener; each takes
 * the listener as its first argument and does nothing.
 */
package com.dralevia.zombieoutpost.logic.fight;

public final /* synthetic */ class IMissionModeFightListener$_CC {
    public static /* synthetic */ void $default$onFightStateChanged(IMissionModeFightListener iMissionModeFightListener, Enum previousState, Enum newState) {
    }

    public static /* synthetic */ void $default$onVictory(IMissionModeFightListener iMissionModeFightListener) {
    }

    public static /* synthetic */ void $default$onDefeat(IMissionModeFightListener iMissionModeFightListener) {
    }
}
