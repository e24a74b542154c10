/*
 * Spine actor for the drone artwork: it idles by default, and animate plays the intro once before
 * returning to idle. Equipped parts are shown through one reusable combined skin, which setData
 * fills through DronesManager and setEmpty clears back to the setup pose.
 */
package com.dralevia.zombieoutpost.ui.widgets;

import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.Skin;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.zombieoutpost.data.missions.save.ItemLoadoutSaveData;
import com.dralevia.zombieoutpost.logic.missions.managers.DronesManager;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.IAnimatable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DroneSpine extends SpineActor implements IAnimatable {
    private static final Logger log = LoggerFactory.getLogger(DroneSpine.class);

    private final Skin combined;

    public DroneSpine() {
        combined = new Skin("combined");
        setFromAssetRepository("ui-drone");
        setSkeletonRenderer(GameUI.get().getSkeletonRenderer());
        playAnimation("idle");
        setSpineScale(1.1f, 0, -175);

        // A 0.45 s crossfade from the intro into idle, so the switch is not abrupt.
        getState().getData().setMix("dialog-intro", "idle", 0.45f);

        setOnAnimationComplete("dialog-intro", () -> {
            playAnimation("idle");
        });
    }

    public void setData(ItemLoadoutSaveData<String> data) {
        DronesManager.applyCombinedSkin(data, getState(), getSkeleton(), combined);
    }

    public void setEmpty() {
        // The skin object is emptied and detached, the slots reset, and the animation state
        // re-applied so the bare pose shows at once.
        combined.clear();
        Skeleton skeleton = getSkeleton();
        skeleton.setSkin((Skin) null);
        skeleton.setSlotsToSetupPose();
        getState().apply(skeleton);
    }

    @Override
    public void animate(float delta) {
        playAnimation("dialog-intro", false);
    }
}
