/*
 * Sets up the pet-run scene, gives each spawned fighter a start point off to its side and a
 * destination to walk to, and drives the background Spine animation. spawnFighterEntity fixes the
 * pet speed, then computes spawn and destination, places the entity at its spawn and orients it.
 * The background uses two tracks: a looping idle on track 0, and a door-open followed by a looping
 * transition on track 1. startTransition and endTransition switch track 1's time scale between 1
 * and 0, and switch left fighters between running and idle.
 */
package com.dralevia.zombieoutpost.logic.worlds;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.esotericsoftware.spine.AnimationState;
import com.dralevia.zombieoutpost.logic.livefight.LiveFighter;
import com.dralevia.zombieoutpost.logic.livefight.world.LiveFighterEntity;
import com.dralevia.zombieoutpost.logic.livefight.world.LiveFighterPetEntity;
import com.dralevia.zombieoutpost.logic.missions.MStat;
import com.lorbenia.talos.runtime.scene.GameObject;
import com.lorbenia.talos.runtime.scene.components.SpineRendererComponent;

public class PetRunWorld extends AFightingWorld {

	private static final String IDLE_ANIM_NAME = "idle";
	private static final String DOOR_OPEN_ANIM = "open";
	private static final String TRANSITION_ANIM_NAME = "transition";

	private static final int IDLE_TRACK = 0;
	private static final int TRANSITION_TRACK = 1;

	private static final float PET_SCALE = 120;

	private final GameObject rightSlot;

	private final GameObject sceneBackgroundGo;
	private final SpineRendererComponent bgSpineComponent;

	/**
	 * Right-side fighters get a destination this many units to the right of the first left pet
	 * slot's x.
	 */
	private final static float MELEE_OFFSET = 230f;

	public PetRunWorld() {
		loadScene("pet-run");

		// pet slot
		leftSlot = leftPetSlots.get(0);

		rightSlot = container.getChildByName("right-slot", true);

		sceneBackgroundGo = container.getChildByName("bg", true);

		bgSpineComponent = sceneBackgroundGo.getSpineComponent();

		// With a delay of 0 on an empty track, the looping idle starts at once on track 0, beneath
		// anything that later plays on track 1.
		bgSpineComponent.animationState.addAnimation(IDLE_TRACK, IDLE_ANIM_NAME, true, 0);

		characterViewManager.setPetScale(PET_SCALE);


	}

	/**
	 * Removes listeners and tracks and restores the slots' setup pose, which leaves both tracks
	 * empty until playDoorOpen sets them again.
	 */
	private void resetBackgroundSpine () {
		SpineRendererComponent component = sceneBackgroundGo.getComponent(SpineRendererComponent.class);
		AnimationState animationState = component.animationState;
		animationState.clearListeners();
		animationState.clearTracks();
		component.skeleton.setSlotsToSetupPose();
	}

	@Override
	public void clearAll () {
		super.clearAll();
		resetBackgroundSpine();
	}

	@Override
	public LiveFighterEntity spawnFighterEntity (LiveFighter liveFighter) {
		LiveFighterEntity fighterEntity = super.spawnFighterEntity(liveFighter);

		if (fighterEntity instanceof LiveFighterPetEntity fighterPetEntity) {
			// Set before setSpawnAndDestination so the pet's spawn offset is computed from this
			// speed.
			fighterPetEntity.setMoveSpeed(200);
		}

		// Fills the spawn and destination vectors that the next line reads back.
		setSpawnAndDestination(fighterEntity);

		final Vector2 spawnPosition = fighterEntity.getSpawnPosition();
		fighterEntity.setPosition(spawnPosition.x, spawnPosition.y);

		setFighterOrientation(fighterEntity);

		return fighterEntity;
	}

	/**
	 * Spawns each fighter spawnOffset = distance * (1 + MOVE_SPEED stat) * moveSpeed units from
	 * its slot, so distance acts as walk-in time; for example, distance 2, stat 0.25 and speed 200
	 * give 2 * 1.25 * 200 = 500.
	 */
	private void setSpawnAndDestination (final LiveFighterEntity fighterEntity) {
		final LiveFighter liveFighter = fighterEntity.getLiveFighter();
		final Vector2 spawnPosition = fighterEntity.getSpawnPosition();
		final Vector2 destination = fighterEntity.getDestination();


		float moveSpeed = fighterEntity.getMoveSpeed();

		float moveSpeedStat = liveFighter.getRawStat(MStat.MOVE_SPEED);

		float finalSpeed = (1f + moveSpeedStat) * moveSpeed;

		float distance = liveFighter.getDistance();

		float spawnOffset = distance * finalSpeed;

		if (liveFighter.isRight()) {
			Vector2 slotWorldPosition = rightSlot.getTransformComponent().worldPosition;

			float randomMinYOffset = -300f;
			float randomMaxYOffset = 100f;

			// Bosses spawn level with the right slot; other fighters get a random y between 300
			// below and 100 above it.
			float spawnYOffset = fighterEntity.getLiveFighter().isBoss() ? 0 : MathUtils.random(randomMinYOffset, randomMaxYOffset);

			spawnPosition.set(slotWorldPosition.x + spawnOffset, slotWorldPosition.y + spawnYOffset);

			Vector2 firstPetSlot = leftPetSlots.first().getTransformComponent().worldPosition;

			// Reusing the spawn y gives a purely horizontal walk.
			destination.set(firstPetSlot.x + MELEE_OFFSET, spawnPosition.y);
		} else {
			// Only pets get a spawn and destination here; this method leaves other left fighter
			// types untouched.
			switch (liveFighter.getFighterType()) {

				case PET -> {
					// Each pet takes the next free left pet slot and walks in from its left.
					Vector2 slotWorldPosition = getNextFreeLeftPetSlot().getTransformComponent().worldPosition;

					spawnPosition.set(slotWorldPosition.x - spawnOffset, slotWorldPosition.y);

					destination.set(slotWorldPosition.x, slotWorldPosition.y);
				}
			}
		}

	}

	/**
	 * Time scale 1 resumes the transition track if one is present.
	 */
	public void startTransition () {
		AnimationState.TrackEntry currentTransition = bgSpineComponent.animationState.getCurrent(TRANSITION_TRACK);

		if (currentTransition != null) {
			currentTransition.setTimeScale(1f);
		}

		for (LiveFighterEntity value : fighterIdMap.values()) {
			if (value.getLiveFighter().isLeft()) {
				value.playRunning();
			}
		}
	}

	/**
	 * Time scale 0 freezes the transition track on its current frame instead of removing it, so
	 * startTransition can resume it.
	 */
	public void endTransition () {
		AnimationState.TrackEntry currentTransition = bgSpineComponent.animationState.getCurrent(TRANSITION_TRACK);

		if (currentTransition != null) {
			currentTransition.setTimeScale(0f);
		}

		for (LiveFighterEntity value : fighterIdMap.values()) {
			if (value.getLiveFighter().isLeft()) {
				value.playIdle();
			}
		}
	}

	public void playDoorOpen () {

		AnimationState animationState = bgSpineComponent.animationState;
		// Clearing the tracks and restoring the setup pose first ensures no pose from an earlier
		// run stays on the skeleton.
		animationState.clearTracks();
		bgSpineComponent.skeleton.setSlotsToSetupPose();

		animationState.setAnimation(IDLE_TRACK, IDLE_ANIM_NAME, true);

		// The door opens once on track 1, then the queued looping transition takes over that
		// track.
		animationState.setAnimation(TRANSITION_TRACK, DOOR_OPEN_ANIM, false);
		animationState.addAnimation(TRANSITION_TRACK, TRANSITION_ANIM_NAME, true, 0);
	}

}
