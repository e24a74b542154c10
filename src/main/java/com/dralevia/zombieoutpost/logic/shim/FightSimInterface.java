/*
 * Contract for running a fight simulation asynchronously: an input goes in and the result comes
 * back through a callback, not a return value.
 */
package com.dralevia.zombieoutpost.logic.shim;

import com.dralevia.zombieoutpost.logic.shim.fightsim.FightSimInput;
import com.dralevia.zombieoutpost.logic.shim.fightsim.FightSimResult;

public interface FightSimInterface {
    void simulateFight (FightSimInput input, BackendClientLayer.ResponseCallback<FightSimResult> callback);
}
