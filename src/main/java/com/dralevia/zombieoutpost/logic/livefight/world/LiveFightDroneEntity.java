/*
 * Drone fighter entity built from a copy of the drone prefab, which drives its Spine animation
 * between idle and riding. Running and walking both play the same looping ride animation on track
 * 0, and idle plays the idle loop. The 0.8 s mixes set in the constructor blend the change in both
 * directions. Its gun bone and main bone are both the skeleton root, and the drones manager
 * rebuilds its combined skin.
 */
package com.dralevia.zombieoutpost.logic.livefight.world;

import com.badlogic.gdx.utils.Pool;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skin;
import com.dralevia.engine.api.API;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.logic.missions.managers.DronesManager;
import com.lorbenia.talos.runtime.assets.GameAsset;
import com.lorbenia.talos.runtime.assets.GameAssetType;
import com.lorbenia.talos.runtime.scene.Prefab;

public class LiveFightDroneEntity extends LiveFighterEntity implements Pool.Poolable {

    /**
     * All movement animations share track 0, so each new one replaces the one before.
     */
    private static final int MOVE_TRACK_INDEX = 0;

    /**
     * Belongs to this drone and is handed in again each time the combined skin is rebuilt.
     */
    private final Skin combined = new Skin("combined");

    private final AnimationState animationState;

    private static final String IDLE = "idle";
    private static final String RIDE = "ride";

    public LiveFightDroneEntity() {
        // init prefab
        Resources resources = API.get(Resources.class);
        GameAsset assetOrLoadSync = resources.getAssetOrLoadSync("ui-drone", GameAssetType.PREFAB);
        Prefab prefab = (Prefab) assetOrLoadSync.getResource();
        gameObject = MiscUtils.copyPrefab(prefab);

        animationState = gameObject.getSpineComponent().animationState;

        // Starting scale; the view manager's dressUp sets the drone scale it holds.
        setScale(0.5f);

        updateCombinedSkin();

        // Mixes are set in both directions, so switching between ride and idle blends over 0.8
        // seconds.
        animationState.getData().setMix(IDLE, RIDE, 0.8f);
        animationState.getData().setMix(RIDE, IDLE, 0.8f);
    }

    public void updateCombinedSkin() {
        DronesManager.applyCombinedSkin(animationState, getSpineRendererComponent().skeleton, combined);
    }

    @Override
    public void playRunning() {
        // The base behaviour runs first, then the ride loop replaces whatever is on track 0.
        super.playRunning();
        animationState.setAnimation(MOVE_TRACK_INDEX, RIDE, true);
    }

    @Override
    public void playWalking() {
        super.playWalking();
        animationState.setAnimation(MOVE_TRACK_INDEX, RIDE, true);
    }

    @Override
    public Bone getGunPositionBone() {
        return getSpineRendererComponent().skeleton.findBone("root");
    }

    @Override
    public Bone getMainBone() {
        return getSpineRendererComponent().skeleton.findBone("root");
    }

    @Override
    public void playIdle() {
        super.playIdle();
        animationState.setAnimation(MOVE_TRACK_INDEX, IDLE, true);
    }
}
