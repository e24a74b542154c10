/*
 * Smoke puff entity built from a copy of a Spine prefab, which lives for one run of its smoke
 * animation. playAnimation clears old tracks, returns the slots to setup pose, and sets the
 * lifetime to the animation's length while looping it. update adds frame time to the age. The
 * entity keeps its own attachment component, and reset clears both that and the lifetime so a
 * pooled entity starts clean.
 */
package com.dralevia.zombieoutpost.logic.livefight.world;

import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Skeleton;
import com.dralevia.engine.api.API;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.lorbenia.talos.runtime.assets.GameAsset;
import com.lorbenia.talos.runtime.assets.GameAssetType;
import com.lorbenia.talos.runtime.scene.Prefab;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import lombok.Getter;

public class LiveFightPetSmokeEntity extends LiveFightWorldEntity {

    private static final Logger log = LoggerFactory.getLogger(LiveFightPetSmokeEntity.class);
    private final AnimationState animationState;
    /**
     * Created with each entity and cleared in reset; getAttachComponent returns this instance.
     */
    @Getter
    private final AttachComponent attachComponent;

    public LiveFightPetSmokeEntity() {
        // init prefab
        Resources resources = API.get(Resources.class);
        GameAsset assetOrLoadSync = resources.getAssetOrLoadSync("pet-smoke", GameAssetType.PREFAB);
        Prefab prefab = (Prefab) assetOrLoadSync.getResource();
        gameObject = MiscUtils.copyPrefab(prefab);

        animationState = gameObject.getSpineComponent().animationState;

        // Scale is written straight into the transform as 80 on both axes.
        getTransformComponent().scale.set(80, 80);

        attachComponent = new AttachComponent();
    }

    public void update(float delta) {
        lifeTimeComponent.aliveSeconds += delta;
    }

    @Override
    public void reset() {
        super.reset();
        lifeTimeComponent.reset();
        attachComponent.reset();
    }

    public void playAnimation() {
        // Empty animations with a mix of 0 drop the previous run at once, and the setup pose
        // undoes slot changes it left.
        animationState.setEmptyAnimations(0f);
        Skeleton skeleton = getSpineRendererComponent().skeleton;
        skeleton.setSlotsToSetupPose();

        Animation smoke = skeleton.getData().findAnimation("smoke");
        // Without a smoke animation the lifetime is left as it was and nothing plays.
        if (smoke == null) {
            return;
        }
        float duration = smoke.getDuration();
        // The lifetime matches one pass of the animation: for example, a 1.5 s animation gives a
        // duration of 1.5 and sets the age back to 0.
        lifeTimeComponent.setDuration(duration);
        animationState.setAnimation(0, smoke, true);
    }

}
