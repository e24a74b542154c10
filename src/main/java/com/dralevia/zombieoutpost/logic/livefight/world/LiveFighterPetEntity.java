/*
 * A Spine pet fighter built from the "character-pets" prefab, where each pet is a skin applied by
 * setPet. Movement loops on track 0, attacks run on track 1, and a randomly chosen run-offset
 * layer plays on track 2. For melee, setupJumpCurve moves a "target" bone to a landing point
 * beside the enemy and queues the approach, strike and return animations, stretching the approach
 * to fill the given time. setPet resolves the bones, so it must run before setupJumpCurve. reset
 * clears the skin and tracks and returns the target bone to its origin.
 */
package com.dralevia.zombieoutpost.logic.livefight.world;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.Skin;
import com.dralevia.engine.api.API;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.logic.livefight.LiveFighter;
import com.dralevia.zombieoutpost.pets.data.PetItemData;
import com.lorbenia.talos.runtime.assets.GameAssetType;
import com.lorbenia.talos.runtime.scene.Prefab;
import com.lorbenia.talos.runtime.scene.components.SpineRendererComponent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LiveFighterPetEntity extends LiveFighterEntity {

	private static final Logger log = LoggerFactory.getLogger(LiveFighterPetEntity.class);

	public static final float BASE_SCALE = 80;

	private static final String RUN = "run";
	private static final String RUN_OFFSET_1 = "run-offset-1";
	private static final String RUN_OFFSET_2 = "run-offset-2";
	private static final String WALK = "walk";
	private static final String IDLE = "idle";
	private static final String ATTACK_CLAW = "attack-claw";
	private static final String ATTACK_BACK = "attack-back";
	private static final String ATTACK_RANGED = "attack-ranged";

	private static final String TARGET_BONE_KEY = "target";

	/**
	 * Landing offsets relative to the enemy; the x values apply to a left-side pet and are negated
	 * for a right-side one.
	 */
	private static final float JUMP_TARGET_Y_OFFSET = -30f;
	private static final float STATIONARY_TARGET_JUMP_OFFSET_X = -200f;
	private static final float MOVING_TARGET_JUMP_OFFSET_X = -270f;

	private static final int MOVE_TRACK_INDEX = 0;
	private static final int ATTACK_TRACK_INDEX = 1;
	private static final int MISC_TRACK_INDEX = 2;

	private Bone gunPositionBone;
	private Bone mainBone;
	private Bone targetBone;

	private final Vector2 targetPosition = new Vector2();
	/**
	 * Scratch vector for the world-to-local conversion, reused to avoid allocating.
	 */
	private final Vector2 targetBoneLocalTmp = new Vector2();

	@Override
	public Bone getGunPositionBone () {
		return gunPositionBone;
	}

	@Override
	public Bone getMainBone () {
		return mainBone;
	}

	public Bone getTargetBone () {
		return targetBone;
	}

	public LiveFighterPetEntity () {
		Resources resources = API.get(Resources.class);
		Prefab spawnTemplate = (Prefab)resources
			.getAssetOrLoadSync("character-pets", GameAssetType.PREFAB)
			.getResource();

		gameObject = MiscUtils.copyPrefab(spawnTemplate);

		animationState = gameObject.getSpineComponent().animationState;
		// Each melee strike blends into attack-back over 0.25 s instead of snapping.
		animationState.getData().setMix(ATTACK_CLAW, ATTACK_BACK, 0.25f);
		animationState.getData().setMix("attack-bite", ATTACK_BACK, 0.25f);
		animationState.getData().setMix("attack-stomp", ATTACK_BACK, 0.25f);
		animationState.getData().setMix("attack-uppercut", ATTACK_BACK, 0.25f);
		animationState.getData().setMix("attack-side", ATTACK_BACK, 0.25f);

		setScale(BASE_SCALE);
	}

	public void setupJumpCurve (LiveFighterEntity owner, LiveFighterEntity enemy, PetItemData.MeleeMoveType moveType, PetItemData.MeleeAttackType attackType, float time) {
		Vector2 enemyPosition = enemy.getPosition();
		LiveFighter enemyFighter = enemy.getLiveFighter();
		// Land further in front of a target that is still moving; mirror the offset for the right side
		float offsetX = (enemyFighter.reachedDestination() ? STATIONARY_TARGET_JUMP_OFFSET_X : MOVING_TARGET_JUMP_OFFSET_X) * (owner.getLiveFighter().isLeft() ? 1 : -1);
		// For a left-side owner and a stationary enemy at (500, 300), offsetX is -200 and the
		// target is (300, 270); for a right-side owner and a moving enemy, offsetX is 270 and the
		// target is (770, 270).
		this.targetPosition.set(enemyPosition.x + offsetX, enemyPosition.y + JUMP_TARGET_Y_OFFSET);

		setTargetBoneWorldPosition(targetPosition.x, targetPosition.y);

		AnimationState.TrackEntry entry;
		if (moveType == PetItemData.MeleeMoveType.JUMP) {
			// Track 1 is the attack track, so the approach, the strike and the return all queue in
			// order on one track.
			entry = animationState.addAnimation(1, "attack-jump", false, 0);
		} else {
			entry = animationState.addAnimation(1, "attack-run", false, 0);
		}
		animationState.addAnimation(ATTACK_TRACK_INDEX, attackType.getId(), false, 0);
		// The return starts with a delay of 0.4 s.
		AnimationState.TrackEntry backAttack = animationState.addAnimation(ATTACK_TRACK_INDEX, ATTACK_BACK, false, 0.4f);

		// The queued empty animation clears the attack track after the return.
		animationState.addEmptyAnimation(ATTACK_TRACK_INDEX, 0, 0);
		// 0.1 s of the time is held back; for example, a time of 1.1 leaves 1.0, and a 0.8 s
		// approach gets a time scale of 0.8, so it stretches to 1.0 s.
		float usableTime = time - 0.1f;

		// Stretch the approach animation so it lasts the available time
		if (entry != null && usableTime > 0) {
			float timeScale = entry.getAnimation().getDuration() / usableTime;
			entry.setTimeScale(timeScale);
			// The return is sped up only when the approach is stretched; when usableTime is 0 or
			// less, both keep normal speed.
			backAttack.setTimeScale(1.5f);
		}
	}

	public void setPet (String petId) {
		SpineRendererComponent spineComponent = getSpineRendererComponent();

		SkeletonData data = spineComponent.skeleton.getData();
		Skin skin = data.findSkin(petId);

		spineComponent.animationState.clearTracks();

		// Clearing the skin and restoring the setup pose first means no attachments from the
		// previous pet carry over into the new skin.
		spineComponent.skeleton.setSkin((Skin)null);
		spineComponent.skeleton.setToSetupPose();

		if (skin == null) {
			// An unknown pet id falls back to the default skin, so getPetId then reports that
			// skin's name rather than the requested id.
			spineComponent.skeleton.setSkin(data.getDefaultSkin());
		} else {
			spineComponent.skeleton.setSkin(skin);
		}

		Skeleton skeleton = getSpineRendererComponent().skeleton;
		// The bones are looked up after the skin is applied; any that are absent stay null.
		gunPositionBone = skeleton.findBone("claw0000");
		mainBone = skeleton.findBone("main-all");
		targetBone = skeleton.findBone(TARGET_BONE_KEY);

		resetTargetBoneToOrigin();
	}

	public String getPetId () {
		Skin skin = getSpineRendererComponent().skeleton.getSkin();
		// The skin is null after reset until setPet runs again.
		if (skin == null) return null;
		return skin.getName();
	}

	@Override
	public void reset () {
		super.reset();
		SpineRendererComponent spineComponent = getSpineRendererComponent();
		spineComponent.animationState.clearTracks();
		spineComponent.skeleton.setSkin((Skin)null);
		spineComponent.skeleton.setToSetupPose();
		// Leaves a non-looping idle on track 0 and an empty attack track.
		animationState.setAnimation(MOVE_TRACK_INDEX, IDLE, false);
		animationState.setEmptyAnimation(ATTACK_TRACK_INDEX, 0);
		resetTargetBoneToOrigin();
	}

	@Override
	public void playRangedAttack () {
		super.playRangedAttack();

		animationState.addAnimation(ATTACK_TRACK_INDEX, ATTACK_RANGED, false, 0);
		animationState.addEmptyAnimation(ATTACK_TRACK_INDEX, 0.2f, 0);
	}

	@Override
	public void playRunning () {
		super.playRunning();
		animationState.setAnimation(MOVE_TRACK_INDEX, RUN, true);

		// One of two offset layers is picked at random each time running starts.
		String runOffsetAnim = MathUtils.randomBoolean() ? RUN_OFFSET_1: RUN_OFFSET_2;
		animationState.setEmptyAnimation(MISC_TRACK_INDEX, 0);
		AnimationState.TrackEntry trackEntry = animationState.addAnimation(MISC_TRACK_INDEX, runOffsetAnim, true, 0);
		// The layer fades in over 0.3 s from the empty entry set just before it.
		trackEntry.setMixDuration(0.3f);
	}

	@Override
	public void playWalking () {
		super.playWalking();
		animationState.setAnimation(MOVE_TRACK_INDEX, WALK, true);
	}

	@Override
	public void playIdle () {
		super.playIdle();
		animationState.setAnimation(MOVE_TRACK_INDEX, IDLE, true);
		// Idle fades the run-offset layer out over 0.15 s.
		animationState.setEmptyAnimation(MISC_TRACK_INDEX, 0.15f);
	}

	private void resetTargetBoneToOrigin () {
		setTargetBoneLocalPosition(0, 0);
	}

	private void setTargetBoneWorldPosition (float worldX, float worldY) {
		// The world transforms are refreshed first so the parent's transform is current for
		// worldToLocal.
		getSpineRendererComponent().skeleton.updateWorldTransform();
		targetBoneLocalTmp.set(worldX, worldY);

		Bone parent = targetBone.getParent();
		// A root bone has no parent, so its local position is the given point unchanged.
		if (parent != null) {
			parent.worldToLocal(targetBoneLocalTmp);
		}

		targetBone.setX(targetBoneLocalTmp.x);
		targetBone.setY(targetBoneLocalTmp.y);
	}

	private void setTargetBoneLocalPosition (float x, float y) {
		// The bone is found by name on each call rather than read from the field, so this also
		// works during reset, before setPet has run; it only warns when the bone is absent.
		Bone bone = getSpineRendererComponent().skeleton.findBone(TARGET_BONE_KEY);
		if (bone == null) {
			log.warn("Missing target bone: {}", TARGET_BONE_KEY);
			return;
		}

		bone.setX(x);
		bone.setY(y);
	}

	@Override
	public float getHpBarOffset () {
		return 140;
	}
}
