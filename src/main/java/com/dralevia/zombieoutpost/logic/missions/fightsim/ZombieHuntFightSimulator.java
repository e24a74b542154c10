/*
 * Uses the base turn loop unchanged, only supplying a ZombieHuntFightResult for each fight.
 */
package com.dralevia.zombieoutpost.logic.missions.fightsim;

import com.dralevia.zombieoutpost.logic.shim.fightsim.ZombieHuntFightResult;

public class ZombieHuntFightSimulator extends AFightSimulator<ZombieHuntFightResult> {

    @Override
    protected ZombieHuntFightResult obtainResultInstance() {
        return new ZombieHuntFightResult();
    }
}
