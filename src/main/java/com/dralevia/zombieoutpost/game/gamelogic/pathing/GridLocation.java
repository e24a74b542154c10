/*
 * Holds one grid cell: fixed coordinates, plus a mutable graph index, a traversability flag and a
 * flag marking a block that came from the collision texture. Lombok makes getters for all fields
 * and setters for the last three.
 */
package com.dralevia.zombieoutpost.game.gamelogic.pathing;

import lombok.Getter;
import lombok.Setter;

/**
 * One cell of the pathing grid and a node of the world graph. The index is given by
 * WorldGraph.addLocation. A cell starts traversable; cells blocked by the collision map are
 * flagged as such, so only the other blocks are lifted again.
 */
@Getter
public class GridLocation {
	protected int x;
	protected int y;

	@Setter
	private int index;
	@Setter
	private boolean traversable = true;
	@Setter
	private boolean fromCollisionTexture;

	public GridLocation (int x, int y) {
		this.x = x;
		this.y = y;
	}

}
