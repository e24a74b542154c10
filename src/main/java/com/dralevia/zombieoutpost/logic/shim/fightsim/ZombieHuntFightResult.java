/*
 * Fight result for zombie hunts that adds nothing to FightSimResult.
 */
package com.dralevia.zombieoutpost.logic.shim.fightsim;

public class ZombieHuntFightResult extends FightSimResult {


    public ZombieHuntFightResult() {
        super();
    }

}
