/*
 * Plays a one-shot Spine effect that travels from the centre of a source group to the centre of a
 * target group. After a short timer delay the effect is added to the target, placed at the source
 * centre in the target's local coordinates, and its bone named target is moved to the target
 * centre relative to that start. The actor removes itself when its animation completes.
 */
package com.dralevia.zombieoutpost.ui;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Timer;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Bone;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.zombieoutpost.audio.AudioManager;

public final class BoostPathSpineEffect {
    private static final float START_DELAY_SECONDS = 0.1f;

    private BoostPathSpineEffect() {
    }

    public static void play(final Group sourceActor, final Group targetActor) {
        // With a null group nothing is scheduled.
        if (sourceActor == null || targetActor == null) {
            return;
        }

        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                // Either group may have left the stage during the delay; then no effect is
                // created.
                if (sourceActor.getStage() == null || targetActor.getStage() == null) {
                    return;
                }

                final SpineActor spineEffectActor = new SpineActor();
                spineEffectActor.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());
                spineEffectActor.setFromAssetRepository("lf-boost-vfx");
                spineEffectActor.getState().addListener(new AnimationState.AnimationStateAdapter() {
                    @Override
                    public void complete(AnimationState.TrackEntry entry) {
                        super.complete(entry);
                        spineEffectActor.remove();
                    }
                });

                AudioManager.controller().postGlobalEvent(2389703494L);
                spineEffectActor.playAnimation("animation");
                targetActor.addActor(spineEffectActor);
                spineEffectActor.toFront();

                // The source centre is converted through stage coordinates, so the two groups can
                // sit under different parents; for example, a start of (10, 20) in a 100x60 target
                // gives a bone offset of (50, 30) minus (10, 20), which is (40, 10).
                Vector2 center = sourceActor.localToStageCoordinates(new Vector2(sourceActor.getWidth() / 2f, sourceActor.getHeight() / 2f));
                Vector2 start = targetActor.stageToLocalCoordinates(center);
                // offset of the target bone from the effect origin to the target's center
                Vector2 target = new Vector2(targetActor.getWidth() / 2f, targetActor.getHeight() / 2f).sub(start);

                spineEffectActor.setPosition(start.x, start.y);
                spineEffectActor.setSpineScale(1f, 0f, 0f);
                Bone targetBone = spineEffectActor.getSkeleton().findBone("target");
                // Without a target bone the path cannot be aimed, so the effect is removed at
                // once.
                if (targetBone == null) {
                    spineEffectActor.remove();
                } else {
                    targetBone.setPosition(target.x, target.y);
                }
            }
        }, START_DELAY_SECONDS);
    }
}
