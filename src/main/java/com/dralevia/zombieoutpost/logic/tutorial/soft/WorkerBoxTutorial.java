/*
 * Points an arrow at the first worker box crate during global level 0 and stops listening once the
 * player reacts. The constructor registers for events. At level 0 it schedules the arrow right
 * away; at any other level it disables itself. At level 0, unlocking the "hireStaff" perk sets
 * arrowScheduled, and the next UpgradeDialog close schedules the arrow again. Once the arrow is
 * shown, any dialog finishing its show or any worker box click hides it and calls complete.
 */
package com.dralevia.zombieoutpost.logic.tutorial.soft;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.Timer;
import com.dralevia.engine.EngineGlobal;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.logic.tutorial.SoftTutorialManager;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.DialogClosed;
import com.dralevia.zombieoutpost.events.DialogShowComplete;
import com.dralevia.zombieoutpost.events.LevelPerkUnlockedEvent;
import com.dralevia.zombieoutpost.events.WorkerBoxClickedEvent;
import com.dralevia.zombieoutpost.game.World;
import com.dralevia.zombieoutpost.game.gamelogic.people.WorkerBox;
import com.dralevia.zombieoutpost.ui.dialogs.UpgradeDialog;
import com.lorbenia.talos.runtime.scene.components.TransformComponent;
import com.lorbenia.talos.runtime.utils.Supplier;

public class WorkerBoxTutorial implements EventListener {

    /**
     * Set only by the timer task after showArrow is called, and never reset. It gates whether the
     * show and click events hide the arrow.
     */
    private boolean arrowShown = false;
    private boolean arrowScheduled = false;

    public WorkerBoxTutorial() {
        API.get(EventModule.class).registerEventListener(this);
        start();
    }

    protected void start () {
        final PlayerData playerData = API.get(SaveData.class).get();
        if (playerData.globalLevel == 0) {
            checkAndShowArrowOnBox();
        } else {
            complete();
        }
    }

    /**
     * Disables this listener through the event module and clears arrowScheduled, so a later
     * UpgradeDialog close at level 0 no longer schedules the arrow.
     */
    private void complete() {
        API.get(EventModule.class).deferredDisable(this);
        arrowScheduled = false;
    }

    @EventHandler
    public void onLevelPerkUnlockedEvent(LevelPerkUnlockedEvent levelPerkUnlockedEvent) {
        if (levelPerkUnlockedEvent.getPerkName().equals("hireStaff")) {
            arrowScheduled = true;
        }
    }

    @EventHandler
    public void onDialogClosed(DialogClosed dialogClosed) {
        if(dialogClosed.getAClass() == UpgradeDialog.class) {
            final PlayerData playerData = API.get(SaveData.class).get();
            if (playerData.globalLevel == 0) {
                if (arrowScheduled) {
                    checkAndShowArrowOnBox();
                }
            }
        }
    }

    @EventHandler
    public void onDialogShow(DialogShowComplete dialogShowComplete) {
        if (arrowShown) {
            API.get(SoftTutorialManager.class).hideArrow();
            complete();
        }
    }

    @EventHandler
    public void onWorkerBoxClickedEvent(WorkerBoxClickedEvent workerBoxClickedEvent) {
        if (arrowShown) {
            API.get(SoftTutorialManager.class).hideArrow();
            complete();
        }
    }


    /**
     * Waits 0.5 seconds on the libGDX Timer before looking up boxes. With no worker boxes the task
     * does nothing and nothing retries. boxPos is copied once, so the supplier follows no later
     * crate movement. It reuses one Vector2 and offsets it before gameToUI: a box at (3, 2) gives
     * (3.5, 2.65) before conversion.
     */
    private void checkAndShowArrowOnBox() {
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {

                Array<WorkerBox> workerBoxes = API.get(World.class).getPeopleSystem().getWorkerBoxes();
                if (workerBoxes.size > 0) {
                    TransformComponent transformComponent = workerBoxes.get(0).getCrate().getComponent(TransformComponent.class);
                    Vector2 boxPos = new Vector2(transformComponent.worldPosition.x, transformComponent.worldPosition.y);

                    Supplier<Vector2> arrowPosition = new Supplier<Vector2>() {

                        Vector2 vector2 = new Vector2();

                        @Override
                        public Vector2 get() {

                            float x = boxPos.x + 0.5f;
                            float y = boxPos.y + 0.65f;
                            vector2.set(x, y);


                            MiscUtils.gameToUI(vector2);
                            return vector2;
                        }
                    };

                    // Without a SoftTutorialManager, debug mode throws. Otherwise the arrow is
                    // skipped and arrowShown stays false, so later events never call complete.
                    if (API.get(SoftTutorialManager.class) == null) {
                        if (EngineGlobal.isDebugMode()) {
                            throw new GdxRuntimeException("Try to find cause fo this, tutorial error in worker box tut");
                        }
                    } else {
                        API.get(SoftTutorialManager.class).showArrow(arrowPosition, 0, 50);
                        arrowShown = true;
                    }
                }
            }
        }, 0.5f);
    }
}
