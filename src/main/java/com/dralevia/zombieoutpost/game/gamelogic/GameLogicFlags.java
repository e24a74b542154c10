/*
 * Mutable pair of gameplay switches; Lombok @Data generates their getters, setters, equals,
 * hashCode and toString.
 */
package com.dralevia.zombieoutpost.game.gamelogic;

import lombok.Data;

@Data
public class GameLogicFlags {

	private boolean scavengerAllowed = true;
	private boolean fightersCanAttack;

	public void resetToDefault() {
		this.scavengerAllowed = true;
	}
}
