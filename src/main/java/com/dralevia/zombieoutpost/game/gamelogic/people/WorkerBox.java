/*
 * Manages one worker crate placed in the world, in one of two forms: a plain box whose spine child
 * "worker-box" pops in and idles, or an extra-worker ship that lands. The constructor takes a
 * crate from Prefabs and attaches a spine listener. From then on animation events and completions
 * drive the box: "worker-appear" calls spawn, the appear or landing completion sets canClick, and
 * the disappear or click completion calls removeFromWorld. startHide is the click path; it marks
 * the box clicked and either plays the closing animation or, when the trade UI's main view is
 * hidden, spawns and removes at once.
 */
package com.dralevia.zombieoutpost.game.gamelogic.people;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Timer;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Event;
import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.audio.AudioManager;
import com.dralevia.zombieoutpost.game.World;
import com.dralevia.zombieoutpost.game.gamelogic.PeopleSystem;
import com.dralevia.zombieoutpost.game.gamelogic.Prefabs;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.entities.WorldShakeEntity;
import com.lorbenia.talos.runtime.scene.GameObject;
import com.lorbenia.talos.runtime.scene.Scene;
import com.lorbenia.talos.runtime.scene.components.RoutineRendererComponent;
import com.lorbenia.talos.runtime.scene.components.SpineRendererComponent;
import com.lorbenia.talos.runtime.scene.components.TransformComponent;

public class WorkerBox {

    /**
     * Grid cell given by setGridLoc; both stay 0 until it is called.
     */
    private int gridLocX, gridLocY;

    public boolean isExtraWorker() {
        return extraWorker;
    }

    public GameObject getCrate() {
        return crate;
    }

    /**
     * Becomes true only when the appear or landing animation completes, so isCanClick reports
     * false while the crate is still arriving.
     */
    private boolean canClick = false;
    /**
     * Set by startHide; once true, the 10-second timer started in the constructor no longer passes
     * the box to onBoxTouched.
     */
    private boolean clicked = false;

    public String getCharToAdd() {
        return charToAdd;
    }

    private String charToAdd;

    public int getGridLocX () {
        return gridLocX;
    }

    public int getGridLocY () {
        return gridLocY;
    }

    private boolean extraWorker;

    private GameObject crate;
    /**
     * Routine renderer detached from an extra-worker crate in the constructor, kept so
     * removeFromWorld can put it back before the crate is freed.
     */
    private RoutineRendererComponent extraWorkerRoutine;
    /**
     * Lets immediateSpawn skip spawning when the "worker-appear" event has already produced the
     * worker.
     */
    private boolean spawned;

    public WorkerBox (String charToAdd, boolean extraWorker) {
        this.charToAdd = charToAdd;
        this.extraWorker = extraWorker;
        World world = API.get(World.class);
        if (extraWorker) {
            crate = API.get(Prefabs.class).obtainExtraWorkerCrate();
        } else {
            crate = API.get(Prefabs.class).obtainWorkerCrate();
        }

        // The extra-worker crate carries its spine renderer on the crate itself, while the plain
        // crate keeps it on a child named "worker-box".
        if (extraWorker) {
            SpineRendererComponent spineRendererComponent = crate.getComponent(SpineRendererComponent.class);
            extraWorkerRoutine = crate.getComponent(RoutineRendererComponent.class);
            crate.removeComponent(extraWorkerRoutine);
            spineRendererComponent.setAndUpdateSkin("characters/extra-worker");

            AnimationState animationState = spineRendererComponent.animationState;

            // Cleared so that only this box's listener and the animations set below act on the
            // crate's animation state.
            animationState.clearListeners();
            animationState.clearTracks();

            // Resetting slots and recomputing the world transform makes the newly set skin show
            // straight away.
            spineRendererComponent.skeleton.setSlotsToSetupPose();
            spineRendererComponent.skeleton.updateWorldTransform();

            animationState.addListener(new AnimationState.AnimationStateAdapter() {
                @Override
                public void event(AnimationState.TrackEntry entry, Event event) {
                    super.event(entry, event);
                    String eventName = event.getData().getName();
                    if (eventName.equals("worker-appear")) {
                        spawn();
                    }
                }

                @Override
                public void complete(AnimationState.TrackEntry entry) {
                    super.complete(entry);
                    // Completion of the click animation started by startHide removes the crate and
                    // returns it to Prefabs.
                    if (entry.getAnimation().getName().equals("ship-ground-click")) {
                        removeFromWorld();
                    }
                    if (entry.getAnimation().getName().equals("ship-landing")) {
                        // The ship becomes clickable only after the landing started by
                        // startLandingAnimation finishes.
                        canClick = true;
                    }
                }

                @Override
                public void start(AnimationState.TrackEntry entry) {
                    if (entry.getAnimation().getName().equals("ship-ground-idle")) {

                    }
                }
            });

            // Loops until startLandingAnimation clears the tracks and plays the landing.
            animationState.setAnimation(0,"ship-landing-idle", true);

            // Timer.schedule takes seconds: after 10 s an extra worker that was not clicked is
            // passed to onBoxTouched anyway. Plain boxes get no such timer.
            Timer.schedule(new Timer.Task() {
                @Override
                public void run () {
                    spawnIfNotSpawned();
                }
            }, 10);
        } else {
            GameObject boxObject = crate.getChildByName("worker-box", true);
            SpineRendererComponent spineRendererComponent = boxObject.getComponent(SpineRendererComponent.class);

            AnimationState animationState = spineRendererComponent.animationState;
            // Cleared before adding so only this box's listener reacts to the child's events.
            animationState.clearListeners();

            animationState.addListener(new AnimationState.AnimationStateAdapter() {
                @Override
                public void event(AnimationState.TrackEntry entry, Event event) {
                    super.event(entry, event);
                    String eventName = event.getData().getName();
                    if (eventName.equals("worker-appear")) {
                        spawn();
                    } else if (eventName.equals("bounce")) {
                        // The bounce and open events only post sounds; they do not change the
                        // box's state.
                        AudioManager.controller().postGlobalEvent(4272105150L);
                    } else if (eventName.equals("open")) {
                        AudioManager.controller().postGlobalEvent(2374828002L);
                    }
                }

                @Override
                public void complete(AnimationState.TrackEntry entry) {
                    super.complete(entry);
                    if (entry.getAnimation().getName().equals("worker-box-disappear")) {
                        removeFromWorld();
                    }
                    if (entry.getAnimation().getName().equals("worker-box-appear")) {
                        canClick = true;
                    }
                }
            });
            // Tracks are cleared after the listener is added; then the appear animation plays once
            // and the looping idle is queued behind it with no delay.
            animationState.clearTracks();

            animationState.setAnimation(0, "worker-box-appear", false);
            animationState.addAnimation(0, "worker-box-idle", true, 0f);

        }
    }

    public boolean isCanClick() {
        return canClick;
    }

    /**
     * Only the extra-worker ship has a landing; for a plain box the call does nothing. The world
     * shakes, the landing plays once and the looping ground idle follows, and the landing's
     * completion sets canClick.
     */
    public void startLandingAnimation() {
        if (extraWorker) {
            WorldShakeEntity.start(0.4f, 10f, 0.7f);

            SpineRendererComponent spineRendererComponent = crate.getComponent(SpineRendererComponent.class);

            AnimationState animationState = spineRendererComponent.animationState;
            animationState.clearTracks();

            animationState.setAnimation(0, "ship-landing", false);
            animationState.addAnimation(0, "ship-ground-idle", true, 0f);
        }
    }

    public void setGridLoc(int gridLocX, int gridLocY) {
        this.gridLocX = gridLocX;
        this.gridLocY = gridLocY;
    }

    public void startHide() {
        clicked = true;
        // When the trade UI's main view is not shown, the animations are skipped: the worker
        // spawns and the crate is removed right away.
        if (!GameUI.get().getTradeUILayout().isMainShown()) {
            immediateSpawn();
            return;
        }
        if (extraWorker) {
            // The listener set in the constructor spawns on a "worker-appear" event and removes
            // the crate when this animation completes.
            crate.getComponent(SpineRendererComponent.class).animationState.setAnimation(0 , "ship-ground-click", false);
            return;
        }
        GameObject boxObject = crate.getChildByName("worker-box", true);
        SpineRendererComponent spineRendererComponent = boxObject.getComponent(SpineRendererComponent.class);

        // When this animation completes, the constructor's listener removes the crate; a
        // "worker-appear" event during it spawns the worker.
        spineRendererComponent.animationState.setAnimation(0, "worker-box-disappear", false);
    }

    /**
     * Run by the 10-second timer; a click before then makes it do nothing.
     */
    private void spawnIfNotSpawned () {
        if (!clicked) {
            World world = API.get(World.class);
            world.getPeopleSystem().onBoxTouched(this);

            if(extraWorker) {
                AudioManager.controller().postGlobalEvent(258044937L);
            }
        }
    }

    /**
     * Spawns the worker at the crate's world position, then pops it in over 0.3 s: scale eases
     * from 0.1 to 1 with swingOut while y falls from 0.4 above its start back to it with
     * bounceOut, so a start y of 5 goes 5.4 to 5. Both actions run on the UI effects container and
     * advance as that UI acts.
     */
    private void spawn() {
        spawned = true;

        PeopleSystem peopleSystem = API.get(World.class).getPeopleSystem();
        TransformComponent transformComponent = crate.getComponent(TransformComponent.class);
        Worker worker = peopleSystem.spawnWorker(charToAdd, this.isExtraWorker(), transformComponent.worldPosition.x, transformComponent.worldPosition.y);
        worker.getPersonRenderController().forceSetRoutineState();
        TransformComponent workerTransform = worker.getGameObject().getComponent(TransformComponent.class);

        Table uiEffectsContainer = GameUI.get().getUiEffectsContainer();
        final float startPos = worker.getY();
        // The start state is set directly so the worker does not appear full size on the ground
        // before the first action update.
        worker.getPosition().y = startPos + 0.4f;
        worker.setScale(0.1f);
        uiEffectsContainer.addAction(new TemporalAction(0.3f) {
            @Override
            protected void update(float percent) {
                worker.setScale(Interpolation.swingOut.apply(0.1f, 1f, percent));
            }
        });
        uiEffectsContainer.addAction(new TemporalAction(0.3f) {
            @Override
            protected void update(float percent) {
                Vector2 position = worker.getPosition();
                position.y = Interpolation.bounceOut.apply(startPos + 0.4f, startPos, percent);
            }
        });

        if(extraWorker) {
            AudioManager.controller().postGlobalEvent(258044937L);
        }
    }

    private void removeFromWorld() {
        World world = API.get(World.class);
        Scene activeScene = world.getActiveScene();
        Prefabs prefabs = API.get(Prefabs.class);

        activeScene.removeObject(crate);
        // The routine renderer taken off in the constructor is restored so the crate goes back to
        // Prefabs with the component it came with.
        if (isExtraWorker()) {
            crate.addComponent(extraWorkerRoutine);
            prefabs.freeExtraWorkerCrate(getCrate());
        } else {
            prefabs.freeWorkerCrate(getCrate());
        }

        // Drops this box's spot from pathing after the crate has left the scene.
        world.getPathing().removeBoxPosition(this);
    }

    /**
     * Spawns only if the worker has not spawned yet, but always removes and frees the crate, so
     * the box is finished after this call.
     */
    public void immediateSpawn() {
        if (!spawned) {
            spawn();
        }
        removeFromWorld();
    }
}
