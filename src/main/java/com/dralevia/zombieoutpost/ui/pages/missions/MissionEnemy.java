/*
 * Drives an enemy fighter in a mission fight: it looks up its own walking and "gets-hit" Spine
 * animations and overrides the shared attack moves. Each attack shortens the path to the target in
 * place, runs there through runTo, and on arrival runs the caller's callback and then knocks the
 * target back by setting its positionalOffsetVelocity. The look comes from save data: the
 * zombie-hunt win count cycles through fullSkins, and setRandomSkin applies that skin to the
 * skeleton.
 */
package com.dralevia.zombieoutpost.ui.pages.missions;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.Skin;
import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.game.gamelogic.people.Zombie;
import com.dralevia.zombieoutpost.logic.worlds.AFightWorld;
import com.lorbenia.talos.runtime.scene.components.SpineRendererComponent;

import java.util.Random;

public class MissionEnemy extends MissionFighter {

	private final Random random = new Random();
	private Vector2 initialPositionCached = new Vector2();
	
	private final Animation WALKING_ANIMATION;
	private final Animation HIT_ANIMATION;
	public MissionEnemy(String id,AFightWorld world) {
		super(id,world, true);
		// These fields are separate from the parent's private fields of the same name; Spine's
		// findAnimation returns null when the skeleton data has no animation by that name.
		WALKING_ANIMATION = ((SkeletonData) spineRendererComponent.getGameResource().getResource()).findAnimation("walking");
		HIT_ANIMATION = ((SkeletonData) spineRendererComponent.getGameResource().getResource()).findAnimation("gets-hit");
	}

	/**
	 * Seventeen skins in a fixed order, chosen by win count modulo the array size: 20 wins gives
	 * 20 % 17 = 3, which is "brain-3".
	 */
	public static Array<String> fullSkins = new Array<>(
		new String[]{
			"zombie",

			"brain-1",
			"brain-2",
			"brain-3",
			"brain-4",

			"crystal-1",
			"crystal-2",
			"crystal-3",
			"crystal-4",

			"muppet-1",
			"muppet-2",
			"muppet-3",
			"muppet-4",

			"mutant-1",
			"mutant-2",
			"mutant-3",
			"mutant-4"

		});

	public static String getSkinForWinCount() {
		int wins = API.get(SaveData.class).get().getZombieHuntSaveData().getWinCount();
		return getSkinForCount(wins);
	}

	/**
	 * Java's % keeps the sign of the dividend, so -1 wins gives -1, and adding 17 turns that into
	 * index 16, "mutant-4".
	 */
	public static String getSkinForCount (int wins) {
		// Calculate the index using modulo
		int index = wins % fullSkins.size;

		// Ensure the index is non-negative
		if (index < 0) {
			index += fullSkins.size; // Adjust for negative indices
		}

		return fullSkins.get(index);
	}

	@Override
	protected String getPrefabName() {
		return "mission-enemy";
	}

	@Override
	protected void setWalkingAnimation () {
		// This scales only the walking entry on track 0, not the whole animation state. A run
		// at 1200 against the default referenceSpeed of 400 plays the walk three times as fast.
		animationState.setAnimation(0, WALKING_ANIMATION, true).setTimeScale(this.moveSpeed / referenceSpeed);
	}

	@Override
	public void performAttackAnim (Vector2 targetPos, Vector2 initialPos, MissionFighter target,final Runnable onComplete) {
		initialPositionCached.set(initialPos);

		// The enemy covers only 35% of the gap and writes the result back into the caller's
		// targetPos: from (0,0) toward (1000,0) it stops at (350,0).
		tmp.set(targetPos).sub(initialPos).scl(0.35f);
		targetPos.set(tmp).add(initialPos);

		jump();
		// The hop starts before the 1200-speed run, so the enemy lunges through the air, and the
		// callback fires only when the shortened target is reached.
		runTo(targetPos.x, targetPos.y, 1200, new Runnable() {
			@Override
			public void run () {
				onComplete.run();

				// Knockback points from initialPos toward the target, normalized to length 1500,
				// with a vertical push of 700 on z.
				tmp.set(targetPos).sub(initialPos).nor().scl(1500f);
				target.positionalOffsetVelocity.set(tmp.x, tmp.y, 700f);
			}
		});
	}

	@Override
	public void performMeleeAttackAnim (Vector2 targetPos, Vector2 initialPos, MissionFighter target,final Runnable onComplete) {
		initialPositionCached.set(initialPos);
		// A melee attack closes 90% of the gap at 1400 and hops only after arriving, unlike the
		// ranged lunge, which hops first.
		tmp.set(targetPos).sub(initialPos).scl(0.9f);
		targetPos.set(tmp).add(initialPos);
		runTo(targetPos.x, targetPos.y, 1400, new Runnable() {
			@Override
			public void run () {
				jump();
				onComplete.run();

				tmp.set(targetPos).sub(initialPos).nor().scl(1500f);
				target.positionalOffsetVelocity.set(tmp.x, tmp.y, 700f);
			}
		});
	}

	@Override
	public void performRunBackAnim (Runnable runnable) {
		// startingPosition is only set by cacheStartingPosition; until then it is (0,0), so that
		// call must come before any run-back.
		runTo(startingPosition.x, startingPosition.y, 1000, runnable);
	}

	@Override
	public void performComboAttackAnim (Vector2 targetPos, Vector2 initialPos, MissionFighter target,final Runnable onComplete) {
		// Same shortening, speed and knockback as the melee attack.
		tmp.set(targetPos).sub(initialPos).scl(0.9f);
		targetPos.set(tmp).add(initialPos);
		runTo(targetPos.x, targetPos.y, 1400, new Runnable() {
			@Override
			public void run () {
				jump();
				onComplete.run();

				tmp.set(targetPos).sub(initialPos).nor().scl(1500f);
				target.positionalOffsetVelocity.set(tmp.x, tmp.y, 700f);
			}
		});
	}

	public void setRandomSkin() {
		int wins = API.get(SaveData.class).get().getZombieHuntSaveData().getWinCount();

		// Seeding from the win count makes every later draw from random repeat for the same number
		// of wins.
		random.setSeed(wins * 100L);

		//get spine component
		SpineRendererComponent spineRenderer = go.getComponent(SpineRendererComponent.class);
		Skeleton skeleton = spineRenderer.skeleton;

		Skin dynamicSkin = new Skin("DynamicSkin");

		dynamicSkin.addSkin(skeleton.getData().findSkin(getSkinForWinCount()));

		spineRenderer.skeleton.setSkin(dynamicSkin);
		// Resetting the slots to the setup pose drops attachments left over from the previous
		// skin, and the apply below poses the skeleton again at once.
		spineRenderer.skeleton.setSlotsToSetupPose();

		if(spineRenderer.animationState != null) {
			spineRenderer.animationState.apply(spineRenderer.skeleton);
		}
	}

	private void modifyDynamicSkin(Skin dynamicSkin, Skeleton skeleton, float probability) {
		// Each recursion level scales probability by 0.8, so a start at 1.0 runs 1.0, 0.8, 0.64 …
		// 0.2097 and stops at 0.168, which adds at most eight clothing skins.
		if(probability < 0.2f) return;
		if(random.nextFloat() < probability) {

			// add clothes
			String bodySkin = randomFromArray(Zombie.bodySkins);
			String glassesSkin = randomFromArray(Zombie.glassesSkins);
			String hatSkin = randomFromArray(Zombie.hatSkins);

			// All three names are drawn first, so each level always uses the same number of random
			// draws, whichever one is kept.
			int randomIndex = random.nextInt(3);
			if(randomIndex == 0) {
				dynamicSkin.addSkin(skeleton.getData().findSkin(bodySkin));
			} else if(randomIndex == 1) {
				dynamicSkin.addSkin(skeleton.getData().findSkin(glassesSkin));
			} else if(randomIndex == 2) {
				dynamicSkin.addSkin(skeleton.getData().findSkin(hatSkin));
			}

			modifyDynamicSkin(dynamicSkin, skeleton, probability * .8f);
		}
	}

	private String randomFromArray(Array<String> array) {
		// Returns null for an empty array.
		if(array.size == 0) return null;
		float nextFloat = random.nextFloat();
		return array.get((int) (nextFloat * array.size - 1));
	}

	@Override
	public void getHit () {
		super.getHit();
		// Plays the hit reaction once on track 0 for a living enemy; a dead one keeps its death
		// animation.
		if(!dead) animationState.setAnimation(0, HIT_ANIMATION, false);
	}
}
