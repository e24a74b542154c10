/*
 * Drives a zombie's melee attack on its chosen target. Each frame it checks that the target is
 * alive and still among the world's fighters. If not, or if the target is beyond VISION_DISTANCE,
 * the zombie stops and goes back to ZOMBIE_IDLE. Otherwise, once the target is in melee range and
 * the cooldown allows, the attack system starts an attack animation. attackTrack is the cooldown
 * timer: it advances only while no attack is playing and resets to zero when one starts.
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

public class ZombieAttackTask extends Task {

	public static final float VISION_DISTANCE = 10;
	public static final float RANGED_DISTANCE = 5;
	public static final float MELEE_DISTANCE = 0.5f;

	public ZombieAttackTask () {

	}

	@Override
	public void update(World world, Person person, float delta) {
		Zombie zombie = (Zombie) person;
		if(!zombie.isAttacking()) {
			zombie.setAttackTrack(zombie.getAttackTrack() + delta);
		}
		Person target = zombie.getAttackTarget();

		Array<Fighter> fighters = world.getPeopleSystem().getFighters();
		// contains is called with identity comparison, so the target must be that exact fighter
		// instance.
		if(target.isAlive() && fighters.contains(((Fighter) target), true)) {
			float distance = Vector2.dst(target.getX(), target.getY(), person.getX(), person.getY());
			if(distance > VISION_DISTANCE) { // lost sight of target
				person.setVelocity(0,0);
				person.setNextTaskType(TaskType.ZOMBIE_IDLE);
				setComplete(world, person, true);
				return;
			}

			if (isInAttackRange(distance, zombie)) { // within the short distance
				if(canAttack(zombie)) {
					world.getAttackSystem().startAttackAnimation(zombie, target);
					zombie.setAttackTrack(0);
				}
			}
		} else {
			person.setVelocity(0,0);
			person.setNextTaskType(TaskType.ZOMBIE_IDLE);
			setComplete(world, person, true);
		}
	}

	private boolean canAttack (Zombie zombie) {
		if(zombie.isAttacking()) {
			return false;
		}

		// The first attack skips the cooldown. After that, with agility 1.2 at 60 frames per
		// second, about 72 frames without an attack playing must pass.
		if(zombie.isFirstAttack()) {
			zombie.setFirstAttack(false);
			return true;
		}

		float agility = zombie.getAgility();

		return zombie.getAttackTrack() >= agility;
	}

	private boolean isInAttackRange(float distanceFromTarget, Zombie zombie) {
		return distanceFromTarget <= MELEE_DISTANCE;
	}
}
