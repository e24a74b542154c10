package com.lorbenia.talos.runtime.scene.components;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.lorbenia.talos.runtime.assets.GameAsset;
import com.lorbenia.talos.runtime.assets.GameAssetType;

/**
 * Stands in for the outside VFX/scene runtime (com.lorbenia.talos): a Spine skeleton with its
 * animation state, made from a SKELETON asset ("asset", optional "skin" and "animation" in JSON).
 */
public class SpineRendererComponent extends RendererComponent {
	public Skeleton skeleton;
	public AnimationState animationState;
	public float scale = 1f;
	/**
	 * When set, currAnimation starts looping on track 0 as the skeleton is made.
	 */
	public boolean applyAnimation = true;
	public String currAnimation;
	private GameAsset<SkeletonData> gameAsset;

	public GameAsset<SkeletonData> getGameResource () {
		return gameAsset;
	}

	/**
	 * Makes a fresh skeleton and animation state from the asset; a broken asset leaves both null.
	 */
	public void setGameAsset (GameAsset<SkeletonData> gameAsset) {
		this.gameAsset = gameAsset;
		if (gameAsset.isBroken()) {
			skeleton = null;
			animationState = null;
			return;
		}
		SkeletonData skeletonData = gameAsset.getResource();
		skeleton = new Skeleton(skeletonData);
		animationState = new AnimationState(new AnimationStateData(skeletonData));
		if (applyAnimation && currAnimation != null && skeletonData.findAnimation(currAnimation) != null) {
			animationState.setAnimation(0, currAnimation, true);
		}
	}

	public void setSkin (String skinName) {
		skeleton.setSkin(skinName);
	}

	/**
	 * Sets the skin and poses the skeleton with it at once, so the next draw shows the new skin.
	 */
	public void setAndUpdateSkin (String skinName) {
		skeleton.setSkin(skinName);
		skeleton.setSlotsToSetupPose();
		animationState.apply(skeleton);
		skeleton.updateWorldTransform();
	}

	@Override
	public void read (Json json, JsonValue jsonValue) {
		super.read(json, jsonValue);
		scale = jsonValue.getFloat("scale", 1f);
		applyAnimation = jsonValue.getBoolean("applyAnimation", true);
		currAnimation = jsonValue.getString("animation", null);
		setGameAsset(findAsset(jsonValue.getString("asset"), GameAssetType.SKELETON));
		String skin = jsonValue.getString("skin", null);
		if (skeleton != null && skin != null) setSkin(skin);
	}
}
