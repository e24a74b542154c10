/*
 * Fund type whose data is exactly what the shared loading reads.
 */
package com.dralevia.zombieoutpost.data.game.funds;

public class ZombieHuntFundGameData extends AFundGameData {

}
