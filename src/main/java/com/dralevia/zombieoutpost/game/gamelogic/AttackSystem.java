/*
 * Runs combat for people in the world: it gives a fighter's render controller a target and a count
 * of queued attacks, applies the weapon effect when the attack animation hits, and scripts a
 * molotov thrown from a customer at a special gas station zombie. The throw is one sequence of
 * stage actions: a 1.4 second arc toward the zombie, then the impact, which frees the bottle and
 * sends the zombie to die, then a 3 second wait before a replacement zombie may spawn.
 */
package com.dralevia.zombieoutpost.game.gamelogic;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.audio.AudioManager;
import com.dralevia.zombieoutpost.data.CharacterData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.game.World;
import com.dralevia.zombieoutpost.game.entities.MortarShootEffect;
import com.dralevia.zombieoutpost.game.gamelogic.people.Customer;
import com.dralevia.zombieoutpost.game.gamelogic.people.Person;
import com.dralevia.zombieoutpost.game.gamelogic.people.Zombie;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.Task;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.TaskType;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.fighters.FighterStyle;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.lorbenia.talos.runtime.scene.GameObject;
import com.lorbenia.talos.runtime.scene.Scene;
import com.lorbenia.talos.runtime.scene.components.TransformComponent;

import java.util.Iterator;

public class AttackSystem {

	private final World world;

	public AttackSystem (World world) {
		this.world = world;
	}

	/**
	 * The queued attack count comes from the fighter's attacks per track, and both it and the
	 * target are set before the fighter is flagged as attacking.
	 */
	public void startAttackAnimation (Person fighter, Person target) {
		fighter.getPersonRenderController().setAttackTarget(target);
		fighter.getPersonRenderController().setAttacksQueued(fighter.getAttacksPerTrack());
		fighter.setAttacking(true);
	}

	/**
	 * Only melee and ranged fighters with a character name reach a weapon; the weapon comes from
	 * that character's entry in the game data. Other styles and unnamed fighters do nothing. A
	 * target that died before the hit frame is skipped.
	 */
	public void onAttackHitAnim (Person fighter, Person target) {
		if (!target.isAlive()) return; // Double check it aint ded
		FighterStyle fighterStyle = fighter.getFighterStyle();
		switch (fighterStyle) {
			case MELEE:
			case RANGED:
				if (fighter.getCharacterName() != null) {
					String characterName = fighter.getCharacterName();
					CharacterData characterData = GameData.get().getCharacterMap().get(characterName);
					characterData.getWeaponInstance().onAttack(fighter, target);
				}
				break;
			default:
				break;
		}
	}

	public void throwMolotovAtSpecialZombie (final Customer customer, final GameObject throwingItem) {
		Scene activeScene = world.getActiveScene();

		/* Get rid of it from parent */
		throwingItem.getParent().removeObject(throwingItem);
		// The bottle is detached and then added at scene level, so its position is set in world
		// space and no longer follows the customer.
		customer.getGameObject().removeObject(throwingItem);

		/*Place the bottle right on top of the customer */
		final Vector2 customerPosition = customer.getGameObject().getComponent(TransformComponent.class).worldPosition;
		final TransformComponent molotovTransform = throwingItem.getComponent(TransformComponent.class);
		molotovTransform.position.set(customerPosition.x + 0.5f, customerPosition.y + 0.5f);

		/*Bottle is added to scene */
		activeScene.addGameObject(throwingItem);

		/* Get zombie of killing */
		Iterator iterator = world.getPeopleSystem().getZombies().iterator();
		while (iterator.hasNext()) {
			final Zombie zombie = (Zombie) iterator.next();
			// Marking the zombie stops a later throw from picking the same one, and the return
			// ends the method after the first match, so each call throws at most one bottle.
			if (!zombie.isGasStationGonnaDie() && zombie.isGasStationSpecialZombie()) {
				zombie.setGasStationGonnaDie(true);

				final float startX = customerPosition.x + 0.5f;
				final float startY = customerPosition.y + 0.5f;

				final TransformComponent zombieTransform = zombie.getGameObject().getComponent(TransformComponent.class);
				final TransformComponent bottleTransform = throwingItem.getChildByName("empty", false).getComponent(TransformComponent.class);

				AudioManager.controller().postEvent(zombie.getAkGameObject(), 3082333352L);

				float fireTime = 3f;
				GameUI.get().getStage().addAction(Actions.sequence(new TemporalAction(1.4f, Interpolation.linear) {
					@Override
					protected void update(float percent) {
						// The end point is read on every frame, so the bottle follows a zombie
						// that moves during the throw.
						float endX = zombieTransform.worldPosition.x;
						float endY = zombieTransform.worldPosition.y;

						Vector2 position = molotovTransform.position;
						position.x = Interpolation.linear.apply(startX, endX, percent);
						position.y = Interpolation.linear.apply(startY, endY, percent);

						float FALL_HEIGHT = 0.5f;
						float THROW_TIME = 1.4f;
						float DROP_TIME = THROW_TIME;
						float GRAVITY = -4.905f;

						float ttf = percent * THROW_TIME;

						// The height offset runs from 0.5 at the start to 0 on landing: dropSpeed
						// = (-0.5 + 4.905*1.96)/1.4 ≈ 6.51, and at ttf 1.4 this gives 0.5 - 9.61 +
						// 9.11 = 0. The peak is about 2.66, at roughly 0.66 s.
						float dropSpeed = (0f - FALL_HEIGHT - GRAVITY * DROP_TIME * DROP_TIME) / DROP_TIME;
						dropSpeed = ttf * dropSpeed;
						bottleTransform.position.y = 0.5f + GRAVITY * ttf * ttf + dropSpeed;
					}
				}, Actions.run(new Runnable() {
					@Override
					public void run () {

						AudioManager.controller().postEvent(zombie.getAkGameObject(), 3864716311L);

						throwingItem.getParent().removeObject(throwingItem);

						// The bottle is taken out of the scene before it goes back to the prefab
						// pool.
						API.get(Prefabs.class).freeThrowingItem(throwingItem);

						Task task = zombie.getTask();
						// Only a zombie with a current task is switched to dying, by setting DIE
						// as its next task and completing the current one.
						if (task != null) {
							zombie.setNextTaskType(TaskType.DIE);
							task.setComplete(world, zombie, true);
						}
						MortarShootEffect.play(zombie.getX(), zombie.getY());
					}
				}), Actions.delay(fireTime), Actions.run(new Runnable() {
					@Override
					public void run () {
						world.getPeopleSystem().spawnGasStationZombieIfRequired();
					}
				})));
				return;
			}
		}
	}
}
