/*
 * Steps each physics entity every update and checks bullets against the zombies from the world's
 * people system. A bullet hits when its position lies in a 1×1 square at the zombie's coordinates
 * and an accuracy roll passes. The hit goes through the damage system and may push the zombie
 * along the bullet's path. Each bullet's hit set stops it from striking the same zombie twice.
 */
package com.dralevia.zombieoutpost.game.gamelogic;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectSet;
import com.dralevia.zombieoutpost.game.World;
import com.dralevia.zombieoutpost.game.entities.BulletEntity;
import com.dralevia.zombieoutpost.game.entities.PhysicsEntity;
import com.dralevia.zombieoutpost.game.gamelogic.people.Zombie;

import java.util.Iterator;

public class PhysicsEntities {

	private final World world;
	private Array<PhysicsEntity> physicsEntities = new Array<>();
	private Rectangle temp = new Rectangle();
	private Vector2 knockbackTemp = new Vector2();

	public PhysicsEntities (World world) {
		this.world = world;
	}

	// Physics
	public void updatePhysics (float dt) {
		Iterator<PhysicsEntity> iterator = physicsEntities.iterator();
		while (iterator.hasNext()) {
			final PhysicsEntity next = iterator.next();
			// physics for the physics entity, nothing else happens
			next.updatePhysics(dt);

			// collision stuff for bullet entities
			if (next instanceof BulletEntity) {
				final BulletEntity bulletEntity = (BulletEntity)next;
				final Vector2 bulletPos = bulletEntity.getPosition();
				final ObjectSet<Zombie> zombiesHit = bulletEntity.getZombiesHit();

				Array<Zombie> zombies = world.getPeopleSystem().getZombies();

				boolean knockBackApplied = false;

				for (Zombie zombie : zombies) {
					if(zombiesHit.contains(zombie)) continue;
					// The square's edges count as inside: a zombie at (3, 5) covers x 3 to 4 and y
					// 5 to 6, so a bullet at (3.5, 5.2) overlaps it.
					temp.set(zombie.getX(), zombie.getY(), 1,1);
					if (temp.contains(bulletPos)) {
						// randomBoolean returns true with the bullet's accuracy as its chance, so
						// an accuracy of 0.75 lands about three overlaps in four.
						if (MathUtils.randomBoolean(bulletEntity.getAccuracy())) {
							world.getDamageSystem().damagePerson(zombie, bulletEntity.getDamage());
							next.remove();
							// Only a zombie that survived the damage is pushed, and only the first
							// such zombie per bullet in one update.
							if(zombie.isAlive() && !knockBackApplied) {
								knockBackApplied = true;
								Vector2 vel = next.getVelocity();
								// Only the direction is kept: a velocity of (3, 4) normalizes to
								// (0.6, 0.8), then scales to a push of (0.06, 0.08).
								knockbackTemp.set(vel).nor();
								knockbackTemp.scl(0.1f);
								zombie.setPosition(zombie.getX() + knockbackTemp.x, zombie.getY() + knockbackTemp.y);
							}

							zombiesHit.add(zombie);
						}
					}
				}
			}
		}
	}

	public void removeEntity (PhysicsEntity physicsEntity) {
		physicsEntities.removeValue(physicsEntity, true);
	}

	public void addEntity (PhysicsEntity physicsEntity) {
		physicsEntities.add(physicsEntity);
	}

	public void setAlpha (float alpha) {
		Iterator<PhysicsEntity> iterator = physicsEntities.iterator();
		while (iterator.hasNext()) {
			final PhysicsEntity next = iterator.next();
			next.setRenderAlpha(alpha);
		}
	}
}
