/*
 * Sets up the zombie-hunt scene, sizes characters, pets and drones, and gives each spawned fighter
 * a start point and a destination to move to. The overridden loadScene picks up the left and right
 * slots during the constructor's loadScene call, before the metro Spine component is looked up.
 * setSpawnAndDestination later reads those slots to place each fighter. playMetroAnimation runs
 * the metro transition once and then loops idle.
 */
package com.dralevia.zombieoutpost.logic.worlds;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.dralevia.zombieoutpost.logic.livefight.LiveFighter;
import com.dralevia.zombieoutpost.logic.livefight.world.LiveFighterEntity;
import com.dralevia.zombieoutpost.logic.missions.MStat;
import com.lorbenia.talos.runtime.scene.Scene;
import com.lorbenia.talos.runtime.scene.components.SpineRendererComponent;

public class ZombieHuntWorld extends AFightingWorld {

	/**
	 * Offset of the drone's destination from the left slot; a left slot at (400, 300) puts the
	 * drone at (190, 550).
	 */
	public static final int DRONE_FROM_PLAYER_OFFSET_Y = 250;
	public static final int DRONE_FROM_PLAYER_OFFSET_X = -210;

	private static final String IDLE_ANIM_NAME = "idle";
	private static final String TRANSITION_ANIM_NAME = "transition"; //Metro

	private static final float CHAR_SCALE = 150;
	private static final float PET_SCALE = 100;
	private static final float DRONE_SCALE = 0.5f;

	private final SpineRendererComponent bgSpineComponent;

	/**
	 * Right-side fighters get a destination this far to the right of the left slot.
	 */
	private final static float MELEE_OFFSET = 220f;

	public ZombieHuntWorld() {
		loadScene("zombie-hunt");

		bgSpineComponent = container.getChildByName("zombie-hunt-metro", true).getSpineComponent();

		characterViewManager.setCharScale(CHAR_SCALE);
		characterViewManager.setPetScale(PET_SCALE);
		characterViewManager.setDroneScale(DRONE_SCALE);
	}

	@Override
	protected Scene loadScene(String sceneName) {
		Scene scene = super.loadScene(sceneName);

		// Both slots are looked up in the root of the scene just loaded, so they follow each scene
		// load.
		leftSlot = scene.root.getChildByName("left-slot", true);

		rightSlot = scene.root.getChildByName("right-slot", true);
		return scene;
	}

	public void playMetroAnimation() {
		// The time scale applies to the whole AnimationState, so the idle that is queued next also
		// runs at 2.5x.
		bgSpineComponent.animationState.setTimeScale(2.5f);
		bgSpineComponent.animationState.setAnimation(0, TRANSITION_ANIM_NAME, false);
		bgSpineComponent.animationState.addAnimation(0, IDLE_ANIM_NAME, true, 0);
	}

	@Override
	public LiveFighterEntity spawnFighterEntity (LiveFighter liveFighter) {
		LiveFighterEntity fighterEntity = super.spawnFighterEntity(liveFighter);

		setSpawnAndDestination(fighterEntity);

		final Vector2 spawnPosition = fighterEntity.getSpawnPosition();
		fighterEntity.setPosition(spawnPosition.x, spawnPosition.y);

		fighterEntity.setMoveSpeed(200f);

		setFighterOrientation(fighterEntity);

		return fighterEntity;
	}

	private void setSpawnAndDestination (final LiveFighterEntity fighterEntity) {
		final LiveFighter liveFighter = fighterEntity.getLiveFighter();
		final Vector2 spawnPosition = fighterEntity.getSpawnPosition();
		final Vector2 destination = fighterEntity.getDestination();

		float moveSpeed = fighterEntity.getMoveSpeed();

		float moveSpeedStat = liveFighter.getRawStat(MStat.MOVE_SPEED);

		float finalSpeed = (1f + moveSpeedStat) * moveSpeed;

		float distance = liveFighter.getDistance();

		// For example, distance 1.5, MOVE_SPEED stat 0 and speed 100 give an offset of 1.5 * 1 *
		// 100 = 150 units.
		float spawnOffset = distance * finalSpeed;

		Vector2 slotWorldPosition = leftSlot.getTransformComponent().worldPosition;
		if (liveFighter.isRight()) {

			Vector2 rightSlotWorldPosition = rightSlot.getTransformComponent().worldPosition;

			float randomMinYOffset = -300f;
			float randomMaxYOffset = 100f;

			// Bosses spawn level with the right slot; other fighters get a random y between 300
			// below and 100 above it.
			float spawnYOffset = fighterEntity.getLiveFighter().isBoss() ? 0 : MathUtils.random(randomMinYOffset, randomMaxYOffset);

			float finalY = rightSlotWorldPosition.y + spawnYOffset;

			spawnPosition.set(rightSlotWorldPosition.x + spawnOffset, finalY);

			// The destination y is the right slot's own y, not the randomized spawn y, so every
			// right fighter's destination shares one y.
			destination.set(slotWorldPosition.x + MELEE_OFFSET, rightSlotWorldPosition.y);
		} else {
			switch (liveFighter.getFighterType()) {

				case REGULAR -> {
					destination.set(slotWorldPosition.x, slotWorldPosition.y);
					spawnPosition.set(slotWorldPosition.x - spawnOffset, slotWorldPosition.y);
				}

				case PET -> {
					Vector2 petSlotWorldPos = getNextFreeLeftPetSlot().getTransformComponent().worldPosition;

					spawnPosition.set(petSlotWorldPos.x - spawnOffset, petSlotWorldPos.y);

					destination.set(petSlotWorldPos.x, petSlotWorldPos.y);
				}

				case DRONE -> {

					float droneFinalPositionX = slotWorldPosition.x + DRONE_FROM_PLAYER_OFFSET_X;
					float droneFinalPositionY = slotWorldPosition.y + DRONE_FROM_PLAYER_OFFSET_Y;

					destination.set(droneFinalPositionX, droneFinalPositionY);

					// The drone spawns spawnOffset to the left of its own destination, so it
					// covers the same horizontal distance as the other left fighters.
					spawnPosition.set(destination.x - spawnOffset, destination.y);
				}
			}
		}

	}

}
