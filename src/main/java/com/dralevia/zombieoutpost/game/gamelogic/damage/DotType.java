/*
 * Lists the damage-over-time kinds, and FIRE is the only one.
 */
package com.dralevia.zombieoutpost.game.gamelogic.damage;

public enum DotType {
	FIRE
}
