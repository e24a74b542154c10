/*
 * Plays a boss death-and-revive scene when an ASM stage changes, once the main trade screen is up
 * and no custom screen or dialog is open. The stage-changed event stores the before and after
 * stages and starts a one-second poll, which keeps rescheduling itself until shouldAnimate allows
 * the scene. animate hides the UI, freezes the game, pans the camera to the boss, and queues the
 * death, revive and idle animations. When the revive animation starts, the boss skin switches to
 * the new stage. When it completes, end restores the UI and fires the completion event.
 */
package com.dralevia.zombieoutpost.logic.tutorial.soft;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.utils.Timer;
import com.esotericsoftware.spine.AnimationState;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.logic.tutorial.ASoftTutorialStep;
import com.dralevia.zombieoutpost.events.LteExitEvent;
import com.dralevia.zombieoutpost.events.awesome.ASMStageChangedEvent;
import com.dralevia.zombieoutpost.game.GameLogic;
import com.dralevia.zombieoutpost.game.World;
import com.dralevia.zombieoutpost.logic.INavigable;
import com.dralevia.zombieoutpost.logic.lte.awesome.ASMStageChangeAnimCompleteEvent;
import com.dralevia.zombieoutpost.rush.asmrush.ASMRushController;
import com.dralevia.zombieoutpost.ui.CustomScreenManager;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.entities.AsmStageChangeEntity;
import com.lorbenia.talos.runtime.scene.GameObject;
import com.lorbenia.talos.runtime.scene.components.SpineRendererComponent;
import com.lorbenia.talos.runtime.scene.components.TransformComponent;

public class ASMStageChaneTutorial extends ASoftTutorialStep implements INavigable {
    private int step = 0;

    /**
     * Both stages come from the last stage-changed event and are read later by the animation
     * callbacks and by end.
     */
    private int gameStageAfter;
    private int gameStageBefore;

    /**
     * Runs one second after each tryShowing call and either plays the scene or schedules itself
     * again, so the check repeats every second until it passes.
     */
    private final Timer.Task tryShowingTask = new Timer.Task() {
        @Override
        public void run() {
            if (shouldAnimate()) {
                animate();
            } else {
                tryShowing();
            }
        }
    };

    public ASMStageChaneTutorial() {
        super("asm-stage-change-tutorial");
    }

    @EventHandler
    public void onASMStageChangedEvent(ASMStageChangedEvent event) {
        // A second event that arrives before the scene plays overwrites these values and restarts
        // the one-second wait.
        gameStageAfter = event.getStageAfter();
        gameStageBefore = event.getStageBefore();
        tryShowing();
    }

    private void animate() {
        // The root UI is hidden at once, but freezing and closing everything are posted to run on
        // a later frame.
        GameUI.get().getRootUI().setVisible(false);
        Gdx.app.postRunnable(() -> {
            API.get(GameLogic.class).freezeGame();
            GameUI.get().closeEverything();
        });

        GameObject bossGameObject = API.get(World.class).getActiveScene().root.getChildByName("boss", true);
        TransformComponent transformComponent = bossGameObject.getComponent(TransformComponent.class);

        // The camera is unbound before it is moved. The callback runs once the pan to the boss's
        // world y, using pow3 easing, finishes.
        API.get(World.class).getCameraController().unBind();
        API.get(World.class).getCameraController().moveTo(transformComponent.worldPosition.y, 1f, Interpolation.pow3, new Runnable() {
            @Override
            public void run() {
                GameObject bossSpineObject = bossGameObject.getChildByName("asm-boss", false);
                SpineRendererComponent sp = bossSpineObject.getComponent(SpineRendererComponent.class);

                // A skeleton with no "death" animation skips the scene. end(false) still restores
                // the UI and fires the completion event after one second.
                if (null == sp.animationState.getData().getSkeletonData().findAnimation("death")) {
                    ASMStageChaneTutorial.this.end(false);
                    return;
                }

                // adjust visuals for stage before
                ASMRushController.get().setupBossVisuals(gameStageBefore);

                // Track 0 plays death once, then revive once, then idle1 in a loop. Each queued
                // entry has a delay of 0.
                sp.animationState.setAnimation(0, "death", false);
                sp.animationState.addAnimation(0, "revive", false, 0f);
                sp.animationState.addAnimation(0, "idle1", true, 0f);

                // When revive starts, the skin becomes "stage-" plus the new stage. For example,
                // gameStageAfter 3 gives "stage-3". If that skin is missing, the current skin
                // stays.
                AnimationState.AnimationStateListener adapter = new AnimationState.AnimationStateAdapter() {
                    @Override
                    public void start(AnimationState.TrackEntry entry) {
                        super.start(entry);

                        if (entry.getAnimation().getName().equals("revive")) {
                            String skinName = "stage-" + gameStageAfter;
                            if (null == sp.skeleton.getData().findSkin(skinName)) {
                                return;
                            }
                            sp.skeleton.setSkin(skinName);
                            // Resets the slots to the setup pose so the new skin's attachments
                            // show.
                            sp.skeleton.setSlotsToSetupPose();
                        }
                    }

                    @Override
                    public void complete(AnimationState.TrackEntry entry) {
                        super.complete(entry);

                        // Completion of death or of idle1 is ignored. Only the completed revive
                        // ends the scene.
                        if (entry.getAnimation().getName().equals("death")) {
                            return;
                        }

                        if (!entry.getAnimation().getName().equals("revive")) {
                            return;
                        }

                        // Removing the listener stops any later revive completion from calling end
                        // again.
                        sp.animationState.removeListener(this);

                        ASMStageChaneTutorial.this.end(false);
                    }
                };

                sp.animationState.addListener(adapter);
            }
        });
    }

    /**
     * Returns true only when the main trade layout is shown and no custom screen or dialog is
     * open.
     */
    private boolean shouldAnimate() {
        if (!GameUI.get().getTradeUILayout().isMainShown()) return false;

        if (CustomScreenManager.isAnyOpen()) return false;

        if (DialogManager.isAnyOpen()) return false;

        return true;
    }

    private void tryShowing() {
        // Cancelling before scheduling leaves at most one pending run, even when events arrive
        // close together.
        tryShowingTask.cancel();
        Timer.schedule(tryShowingTask, 1f);
    }

    /**
     * Immediate ends clear at once and fire no event. Otherwise the clear and the completion event
     * carrying gameStageAfter come one second later.
     */
    private void end(boolean immediate) {
        if (immediate) {
            clear();
        } else {
            Timer.schedule(new Timer.Task() {
                @Override
                public void run() {
                    clear();

                    ASMStageChangeAnimCompleteEvent.fire(gameStageAfter);
                }
            }, 1f);
        }
    }

    /**
     * Undoes animate: unfreezes the game, stops the poll, shows AsmStageChangeEntity and makes the
     * root UI visible. It also runs on LTE exit even if no scene played.
     */
    private void clear() {
        API.get(GameLogic.class).unfreezeGame();
        tryShowingTask.cancel();
        AsmStageChangeEntity.show();
        GameUI.get().getRootUI().setVisible(true);
    }

    @EventHandler
    public void onLteExit(LteExitEvent event) {
        end(true);
    }

    @Override
    protected void onStart() {

    }

    /**
     * Navigation is allowed only while this step is not registered.
     */
    @Override
    public boolean canNavigate() {
        return !isRegistered();
    }

    @Override
    public void lock() {

    }

    @Override
    public void unlock() {

    }

    @Override
    public void activate() {

    }
}
