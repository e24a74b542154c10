/*
 * Plays one-shot Spine animations from the "all-tacticals" prefab and exposes a "camera-shake"
 * bone's offset and scale for camera effects. The constructor copies the prefab synchronously.
 * setAnimation resolves the animation, sets the entity's lifetime to its length, finds the shake
 * bone and queues the animation on track 0. Both camera getters dereference that bone, so
 * setAnimation must have succeeded before they are called.
 */
package com.dralevia.zombieoutpost.logic.livefight.world;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.ObjectMap;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Bone;
import com.dralevia.engine.api.API;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.lorbenia.talos.runtime.assets.GameAssetType;
import com.lorbenia.talos.runtime.scene.Prefab;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LiveFightTacticalSpineEntity extends LiveFightWorldEntity {

	private static final Logger log = LoggerFactory.getLogger(LiveFightTacticalSpineEntity.class);

	private Bone cameraShakeBone;
	/**
	 * Caches every lookup by name, null results included, so a missing animation is searched once
	 * and is then only warned about.
	 */
	private final ObjectMap<String, Animation> foundAnimationCache = new ObjectMap<>();

	private final AnimationState animationState;
	private final Vector2 shakeTemp = new Vector2();

	public LiveFightTacticalSpineEntity () {
		Resources resources = API.get(Resources.class);
		Prefab spawnTemplate = (Prefab)resources
			.getAssetOrLoadSync("all-tacticals", GameAssetType.PREFAB)
			.getResource();

		gameObject = MiscUtils.copyPrefab(spawnTemplate);
		animationState = gameObject.getSpineComponent().animationState;
		// The fixed scale is written straight to the transform, so the inherited scale field is
		// not updated.
		getTransformComponent().scale.set(80, 80);
	}

	public void setAnimation (String animationName) {
		if (!foundAnimationCache.containsKey(animationName)) {
			Animation foundAnimation = animationState.getData().getSkeletonData().findAnimation(animationName);
			foundAnimationCache.put(animationName, foundAnimation);
		}

		Animation animation = foundAnimationCache.get(animationName);
		if (animation == null) {
			log.warn("Animation not found for tactical {}", animationName);
			return;
		}

		float duration = animation.getDuration();
		// The entity lives exactly one playthrough; for example, a 1.2 s animation gives a 1.2 s
		// lifetime.
		lifeTimeComponent.setDuration(duration);

		cameraShakeBone = getSpineRendererComponent().skeleton.findBone("camera-shake");
		animationState.setAnimation(0, animationName, false);
		// The queued empty animation ends track 0 after the non-looping animation, instead of
		// holding its last frame.
		animationState.addEmptyAnimation(0, 0, 0);
	}

	public Vector2 getCameraShakeVector () {
		// Bone x and y are multiplied by 250, so x = 0.02 gives 5; getCameraZoom writes into the
		// same vector.
		return shakeTemp.set(cameraShakeBone.getX() * 250, cameraShakeBone.getY() * 250);
	}

	public Vector2 getCameraZoom () {
		// Returns the bone's scale pair, overwriting any shake vector returned earlier.
		return shakeTemp.set(cameraShakeBone.getScaleX(), cameraShakeBone.getScaleY());
	}
}
