/*
 * Plays a one-shot Spine effect that flies from a widget's centre to the player character's main
 * bone on the live-fight view, but only while the looting page is the visible page. play() waits
 * briefly before building the effect, and playDelayed() checks the conditions again, because the
 * widget or page may change in that time. The effect actor is added to the GUI's post-overlay
 * layer. On every frame the nested actor moves the skeleton's target bone to the character's
 * current on-screen spot. The actor removes itself when the animation completes or as soon as that
 * spot can no longer be resolved.
 */
package com.dralevia.zombieoutpost.ui;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Timer;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Bone;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.zombieoutpost.audio.AudioManager;
import com.dralevia.zombieoutpost.logic.livefight.LiveFightSystem;
import com.dralevia.zombieoutpost.logic.livefight.LiveFightViewController;
import com.dralevia.zombieoutpost.logic.livefight.view.LiveFightUiLayer;
import com.dralevia.zombieoutpost.logic.livefight.world.LiveFighterCharacterEntity;
import com.dralevia.zombieoutpost.logic.worlds.LiveFightWorld;
import com.dralevia.zombieoutpost.ui.main.APage;
import com.dralevia.zombieoutpost.ui.pages.missions.LootingPage;

public final class MilitaryGearEquipSpineEffect {

    private static final float START_DELAY_SECONDS = 0.1f;
    private static final String EFFECT_ASSET = "loot-drop-vfx";
    private static final String EFFECT_ANIMATION = "animation";
    private static final String TARGET_BONE = "target";

    private MilitaryGearEquipSpineEffect() {
    }

    /**
     * A null widget or an unsuitable page ends the call here, so no timer task is scheduled.
     */
    public static void play(Group sourceWidget) {
        if (sourceWidget == null || !shouldShowEffect()) {
            return;
        }

        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                playDelayed(sourceWidget);
            }
        }, START_DELAY_SECONDS);
    }

    private static void playDelayed(Group sourceWidget) {
        // The check repeats after the delay, because the widget may have left the stage or a
        // dialog may have opened in the meantime.
        if (sourceWidget.getStage() == null || !shouldShowEffect()) {
            return;
        }

        Table effectLayer = GameUI.get().getPostOverlayLayer();
        if (effectLayer == null || effectLayer.getStage() == null) {
            return;
        }

        MovingTargetSpineActor effectActor = new MovingTargetSpineActor(effectLayer);
        effectActor.setTouchable(Touchable.disabled);
        effectActor.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());
        effectActor.setFromAssetRepository(EFFECT_ASSET);
        // The completion listener is the normal way the effect ends, so a finished animation never
        // stays on the layer.
        effectActor.getState().addListener(new AnimationState.AnimationStateAdapter() {
            @Override
            public void complete(AnimationState.TrackEntry entry) {
                super.complete(entry);
                effectActor.remove();
            }
        });

        // The skeleton must contain a bone with this name; without it there is nothing to steer,
        // and the actor is dropped before it is ever added.
        Bone target = effectActor.getSkeleton().findBone(TARGET_BONE);
        if (target == null) {
            effectActor.remove();
            return;
        }

        effectActor.setTarget(target);

        // Widget-local centre, then stage, then effect-layer local. For example, a 200x100 widget
        // whose origin is at stage (50,300) gives (100,50), then (150,350), which is the same in
        // the layer if the layer sits at the stage origin.
        Vector2 sourcePosition = new Vector2(sourceWidget.getWidth() / 2f, sourceWidget.getHeight() / 2f);
        sourcePosition = sourceWidget.localToStageCoordinates(sourcePosition);
        sourcePosition = effectLayer.stageToLocalCoordinates(sourcePosition);
        effectActor.setPosition(sourcePosition.x, sourcePosition.y);
        effectActor.setSpineScale(1f, 0f, 0f);

        // Placing the target bone once before the actor is added means the first drawn frame
        // already points at the character; a failure here means the fight view or character cannot
        // be resolved.
        if (!effectActor.updateTargetBone()) {
            effectActor.remove();
            return;
        }

        effectLayer.addActor(effectActor);
        effectActor.toFront();
        // Posts a global audio event as the effect starts.
        AudioManager.controller().postGlobalEvent(2389703494L);
        effectActor.playAnimation(EFFECT_ANIMATION);
    }

    /**
     * True only when the current page is a LootingPage that is shown and no dialog or custom
     * screen is open; both play paths and every frame update depend on it.
     */
    private static boolean shouldShowEffect() {
        APage currentPage = PageManager.getCurrentPage();
        return currentPage instanceof LootingPage
                && currentPage.isShown()
                && !DialogManager.isAnyOpen()
                && !CustomScreenManager.isAnyOpen();
    }

    /**
     * Walks system, then world, then player entity, and returns null at the first missing link.
     */
    private static LiveFighterCharacterEntity getPlayerCharacterEntity() {
        LiveFightSystem system = LiveFightSystem.get();
        if (system == null) {
            return null;
        }

        LiveFightWorld world = system.getWorld();
        if (world == null) {
            return null;
        }

        return world.getPlayerCharacterEntity();
    }

    private static LiveFightUiLayer getUiLayer() {
        LiveFightSystem system = LiveFightSystem.get();
        if (system == null) {
            return null;
        }

        LiveFightViewController liveFightViewController = system.getView();
        if (liveFightViewController == null) {
            return null;
        }

        return liveFightViewController.getUiLayer();
    }

    /**
     * Keeps the target bone on the player character as both move, using the effect layer the actor
     * was built for.
     */
    private static final class MovingTargetSpineActor extends SpineActor {
        /**
         * Reused on each frame, so the per-frame update allocates no vector.
         */
        private final Vector2 targetPosition = new Vector2();
        private final Table effectLayer;
        private Bone target;

        private MovingTargetSpineActor(Table effectLayer) {
            this.effectLayer = effectLayer;
        }

        private void setTarget(Bone target) {
            this.target = target;
        }

        @Override
        public void act(float delta) {
            // Runs after the animation has advanced, so the bone position set here is the one
            // drawn.
            super.act(delta);
            if (!updateTargetBone()) {
                remove();
            }
        }

        /**
         * Returns false when the effect should stop. The bone's world position passes from
         * fight-world space through the fight UI layer and the stage into effect-layer space. The
         * bone is then set relative to the actor's origin: a layer point of (400,600) with the
         * actor at (150,350) gives (250,250). No scale is applied in this step.
         */
        private boolean updateTargetBone() {
            if (target == null || !shouldShowEffect()) {
                return false;
            }

            LiveFightUiLayer uiLayer = getUiLayer();
            if (uiLayer == null || uiLayer.getStage() == null) {
                return false;
            }

            LiveFighterCharacterEntity character = getPlayerCharacterEntity();
            if (character == null || character.getMainBone() == null) {
                return false;
            }

            Bone mainBone = character.getMainBone();
            targetPosition.set(mainBone.getWorldX(), mainBone.getWorldY());
            uiLayer.worldToUI(targetPosition);
            uiLayer.localToStageCoordinates(targetPosition);
            effectLayer.stageToLocalCoordinates(targetPosition);
            target.setPosition(targetPosition.x - getX(), targetPosition.y - getY());
            return true;
        }
    }
}
