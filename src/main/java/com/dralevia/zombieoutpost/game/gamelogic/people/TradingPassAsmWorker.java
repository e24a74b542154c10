/*
 * Worker that moves 20% faster than the base speed and keeps its own target point.
 */
package com.dralevia.zombieoutpost.game.gamelogic.people;

import com.badlogic.gdx.math.Vector2;
import com.dralevia.zombieoutpost.game.gamelogic.PeopleSystem;
import lombok.Getter;

public class TradingPassAsmWorker extends Person {

	@Getter
	private final Vector2 targetLocation = new Vector2();

	public TradingPassAsmWorker(PeopleSystem peopleSystem) {
		super(peopleSystem);
	}

	@Override
	public float getSpeed() {
		return super.getSpeed() * 1.2f;
	}

	public void setTargetLocation(Vector2 targetLocation) {
		// Copies the coordinates into the owned vector, so later changes to the argument do not
		// move the target.
		this.targetLocation.set(targetLocation);
	}
}
