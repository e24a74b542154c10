/*
 * Shows a target icon on a zombie in the active scene. set() adds the icon and places it just
 * above the zombie, and each update places it again, spins it and fades it as a 15 second timer
 * runs down. The entity removes itself once the zombie is dead or has no HP left. The icon comes
 * from Prefabs once per instance, when its field is initialised.
 */
package com.dralevia.zombieoutpost.ui.entities;

import com.dralevia.engine.EntitySystem;
import com.dralevia.engine.api.API;
import com.dralevia.engine.logic.entities.SimpleEntity;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.game.World;
import com.dralevia.zombieoutpost.game.gamelogic.Prefabs;
import com.dralevia.zombieoutpost.game.gamelogic.people.Zombie;
import com.lorbenia.talos.runtime.scene.GameObject;
import com.lorbenia.talos.runtime.scene.components.SpriteRendererComponent;
import com.lorbenia.talos.runtime.scene.components.TransformComponent;

public class ZombieTargetEntity extends SimpleEntity {

	static {
		Pooling.ENTITY_POOL.addPool(ZombieTargetEntity::new, ZombieTargetEntity.class);
	}

	public static ZombieTargetEntity setTo (Zombie target) {
		ZombieTargetEntity zombieTargetEntity = API.get(EntitySystem.class).createEntity(ZombieTargetEntity.class);
		zombieTargetEntity.set(target);
		return zombieTargetEntity;
	}

	private final GameObject targetGO = API.get(Prefabs.class).obtainTargetIcon();
	private Zombie zombie;
	private float maxTimer = 15.0f;
	private float timer;

	private void set (Zombie target) {
		this.zombie = target;

		// add target icon to the active scene
		API.get(World.class).getActiveScene().addGameObject(targetGO);

		// The icon sits 0.1 units above the zombie's position.
		targetGO.getComponent(TransformComponent.class).position.set(this.zombie.getX(), this.zombie.getY() + 0.1f);
		this.timer = this.maxTimer;
	}

	@Override
	public void remove () {
		super.remove();

		// remove from game scene
		targetGO.getParent().removeObject(targetGO);
	}

	@Override
	public void update (float delta) {
		tmp.set(0, 0.5f);
		TransformComponent.localToWorld(this.zombie.getGameObject(), tmp);
		MiscUtils.gameToUI(tmp);

		TransformComponent transformComponent = targetGO.getComponent(TransformComponent.class);
		transformComponent.position.set(this.zombie.getX(), this.zombie.getY() + 0.1f);

		this.timer -= delta;
		if (this.timer < 0) this.timer = 0.0f;

		// The spin follows the timer, from 450 degrees at the start down to 0, where it stays once
		// the timer reaches 0.
		transformComponent.rotation = this.timer * 30.0f;

		// Alpha is timer / maxTimer × 0.5, for example 0.5 at the start, 0.25 with 7.5 seconds
		// left and 0 after 15 seconds; the icon stays in the scene but cannot be seen.
		targetGO.getComponent(SpriteRendererComponent.class).color.a = (this.timer / this.maxTimer) * 0.5f;

		// Either condition ends the marker, so a zombie that still counts as alive but has 0 HP
		// also loses its icon.
		if (!this.zombie.isAlive() || this.zombie.getCurrentHp() <= 0) {
			remove();
		}

	}
}
