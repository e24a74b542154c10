/*
 * Each frame, an idle zombie picks the nearest fighter by straight-line distance, stores it as its
 * attack target and switches to ZOMBIE_ATTACK. With no fighters it stays idle and tries again next
 * frame.
 */
package com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.zombies;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.dralevia.zombieoutpost.game.World;
import com.dralevia.zombieoutpost.game.gamelogic.people.Fighter;
import com.dralevia.zombieoutpost.game.gamelogic.people.Person;
import com.dralevia.zombieoutpost.game.gamelogic.people.Zombie;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.Task;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.TaskType;

public class ZombieIdleTask extends Task {
	public ZombieIdleTask () {

	}

	@Override
	public void update(World world, Person person, float delta) {
		Zombie zombie = (Zombie) person;

		Array<Fighter> fighters = world.getPeopleSystem().getFighters();
		if(fighters.size > 0) { // we have someone to eat
			// Starting from Float.MAX_VALUE lets any finite distance replace the empty choice.
			float lastDistance = Float.MAX_VALUE;
			Fighter closest = null;
			for (Fighter fighter : fighters) {
				float dst = Vector2.dst(fighter.getX(), fighter.getY(), person.getX(), person.getY());
				// Strict less-than keeps the earlier fighter when two are equally close.
				if(dst < lastDistance) {
					closest = fighter;
					lastDistance = dst;
				}
			}

			if(closest != null) {
				zombie.setAttackTarget(closest);
				zombie.setNextTaskType(TaskType.ZOMBIE_ATTACK);
				setComplete(world, person, true);
			}
		}
	}
}
