/*
 * Makes a zombie roam around its spawn point. It picks a point up to 1 unit away on each axis,
 * clamped to its restriction rectangle if it has one. It walks there through the inherited
 * MovingTask pathing and waits 1 to 3 seconds on arrival before picking another point.
 * additionalTaskComplete returns false, so this task adds no extra way to finish. Movement itself
 * happens in super.update, which runs at the end of every frame.
 */
package com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.zombies;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.dralevia.zombieoutpost.game.World;
import com.dralevia.zombieoutpost.game.gamelogic.pathing.LocationWithFloat;
import com.dralevia.zombieoutpost.game.gamelogic.people.Person;
import com.dralevia.zombieoutpost.game.gamelogic.people.Zombie;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.MovingTask;

public class ZombieIdleWanderTask extends MovingTask {

	public static final float MAX_DISTANCE_FROM_SPAWN = 2;
	private float randomWalkWait = 0.0f;
	private float randomWalkTrack = 0.0f;

	LocationWithFloat  temp = new LocationWithFloat(0,0);

	@Override
	protected boolean additionalTaskComplete(World world, Person person, float delta) {
		return false;
	}

	@Override
	public void update(World world, Person person, float delta) {
		Zombie zombie = (Zombie) person;

		float x = zombie.getSpawnX();
		float y = zombie.getSpawnY();


		// Runs while no path has been allocated, which chooses the first target.
		if(!hasAllocatedPath) {
			atFinalDestination = false;
			float rx = MathUtils.random(-1f,1f);
			float ry = MathUtils.random(-1f,1f);

            x += rx;
            y += ry;

			if(zombie.getRestrictionRect() != null) { //if we have restriction rectangle constraint to it
				Rectangle restrictionRect = zombie.getRestrictionRect();
				// Clamps to the rectangle's edges: with spawn x 5, offset 0.8 and a rectangle
				// spanning x 4 to 5.5, x becomes 5.5.
				x = Math.max(restrictionRect.x, Math.min(x, restrictionRect.x + restrictionRect.width));
				y = Math.max(restrictionRect.y, Math.min(y, restrictionRect.y + restrictionRect.height));
			}

			temp.setFromWorld(x,y);
			this.setPathDestination(world, person, temp);
		}

		if(atFinalDestination) {
			// Zero means no wait has been chosen yet. random(1,3) gives a whole 1, 2 or 3 seconds.
			if(randomWalkWait == 0) {
				randomWalkWait = MathUtils.random(1,3);
			}
			randomWalkTrack += delta;
			if(randomWalkTrack > randomWalkWait) {
				atFinalDestination = false;
				x = zombie.getSpawnX();
				y = zombie.getSpawnY();
				float rx = MathUtils.random(-1f,1f);
				float ry = MathUtils.random(-1f,1f);

                x += rx;
                y += ry;

				if(zombie.getRestrictionRect() != null) { //if we have restriction rectangle constraint to it
					Rectangle restrictionRect = zombie.getRestrictionRect();
					x = Math.max(restrictionRect.x, Math.min(x, restrictionRect.x + restrictionRect.width));
					y = Math.max(restrictionRect.y, Math.min(y, restrictionRect.y + restrictionRect.height));
				}

				temp.setFromWorld(x,y);
				this.setPathDestination(world, person, temp);

				randomWalkWait = MathUtils.random(1,3);
				randomWalkTrack = 0;
			}
		}

		super.update(world, person, delta);
	}

	@Override
	public void reset () {
		super.reset();
		randomWalkTrack = 0.0f;
		randomWalkWait = 0.0f;
	}

}
