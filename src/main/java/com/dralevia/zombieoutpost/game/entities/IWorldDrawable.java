/*
 * Contract for objects that the world draws with a batch.
 */
package com.dralevia.zombieoutpost.game.entities;

import com.badlogic.gdx.graphics.g2d.Batch;

public interface IWorldDrawable {

	void draw (Batch batch);
}
