/*
 * Advances a production timer per slot and triggers automatic production when an automated station
 * manager covers that slot. Progress is kept in a map keyed by slot name. It is loaded from the
 * controller's save state when the task is built and copied back after each few seconds of
 * accumulated time. Other code reads a slot's progress with getWorkingItemProgress and zeroes it
 * with consumeProgress.
 */
package com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.workers;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectFloatMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.SlotState;
import com.dralevia.zombieoutpost.game.World;
import com.dralevia.zombieoutpost.game.data.SlotData;
import com.dralevia.zombieoutpost.game.gamelogic.orders.OrderSystem;
import com.dralevia.zombieoutpost.game.gamelogic.people.Person;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.Task;
import com.dralevia.zombieoutpost.logic.BalanceFormulas;
import com.dralevia.zombieoutpost.logic.lte.awesome.data.ManagerType;
import com.dralevia.zombieoutpost.logic.lte.awesome.data.StationManagerData;
import com.dralevia.zombieoutpost.logic.lte.awesome.managers.Manager;
import com.dralevia.zombieoutpost.logic.lte.awesome.managers.StationManager;
import com.dralevia.zombieoutpost.rush.asmrush.ASMRushController;

public class WorkerAutoWorkerTask extends Task {

    /**
     * Seconds of work accumulated per slot name. A missing name reads as 0.
     */
    private final ObjectFloatMap<String> workingStationsTrackTime = new ObjectFloatMap<>();
    private static final float SAVE_PERIOD = 5f;
    /**
     * Counts down by frame deltas. saveData runs when it reaches 0, and it then refills to
     * SAVE_PERIOD.
     */
    private float saveCurrentThreshold;

    {
        // Runs at construction, so saved progress is in the map before the first update.
        saveCurrentThreshold = SAVE_PERIOD;
        loadData();
    }

    private void loadData() {
        for (ObjectFloatMap.Entry<String> state : ASMRushController.get().getSaveState().getState().getWorkingStationsTrackTime()) {
            workingStationsTrackTime.put(state.key, state.value);
        }
    }

    public float getWorkingItemProgress(String name) {
        return workingStationsTrackTime.get(name, 0);
    }

    /**
     * The name is kept with value 0 instead of being removed. saveData only puts entries, so a
     * removed name would leave its old value in the save state.
     */
    public void consumeProgress(String name) {
        workingStationsTrackTime.remove(name, 0);
        workingStationsTrackTime.getAndIncrement(name, 0 , 0);
    }

    @Override
    public void update(World world, Person person, float dt) {
        Array<SlotData> slotDataArray = world.getSceneParser().getSlotData();
        SaveData saveData = API.get(SaveData.class);
        ObjectMap<String, SlotState> slotStates = saveData.getContext().getSlotStateMap();

        for (SlotData slotData : slotDataArray) {
            String name = slotData.getName();
            // Slots with no saved state are skipped.
            if (!slotStates.containsKey(name)) continue;

            int index = ASMRushController.get().getLevelData().getSlotIndexByName(name);
            float needProcessTime = API.get(BalanceFormulas.class).getSlotDuration(index);

            SlotState slotState = slotStates.get(name);
            // Time accrues only while the slot has at least one working station.
            if (slotState.getWorkingStations().size > 0) {
                workingStationsTrackTime.getAndIncrement(name, 0, 1.f * dt);
                // Called once per working slot per frame, so the countdown drops by dt for each
                // one. With three working slots it saves about every 5/3 ≈ 1.7 seconds.
                tryToSaveData(dt);
                float currentProgressTime = workingStationsTrackTime.get(name, 0);
                // If no automated manager matches below, progress keeps growing past the duration
                // and is re-checked every frame. Production then fires on the first frame that an
                // automated manager for this index exists.
                if (currentProgressTime < needProcessTime) continue;

                OrderSystem orderSystem = world.getOrderSystem();

                for (Manager manager : ASMRushController.get().getSaveState().getState().getManagers()) {
                    if (manager.getData().getType() == ManagerType.STATION) {
                        StationManager stationManager = (StationManager) manager;
                        if (stationManager.isAutomated()) {
                            StationManagerData stationManagerData = (StationManagerData) manager.getData();
                            if (stationManagerData.getIndex() == index) {
                                // Resets to 0 the same way consumeProgress does, before producing.
                                // The break stops after the first matching manager, so one
                                // completion produces once.
                                workingStationsTrackTime.remove(name, 0);
                                workingStationsTrackTime.getAndIncrement(name, 0, 0);
                                orderSystem.autoProduce(name);
                                ASMRushController.get().showManagerAutoProduceAnimation(name);
                                break;
                            }
                        }
                    }

                }
            }
        }
    }

    private void tryToSaveData(float delta) {
        saveCurrentThreshold -= delta;
        if (saveCurrentThreshold <= 0) {
            saveData();
            saveCurrentThreshold = SAVE_PERIOD;
        }
    }

    private void saveData() {
        ObjectFloatMap<String> workingStations = ASMRushController.get().getSaveState().getState().getWorkingStationsTrackTime();
        for (ObjectFloatMap.Entry<String> entry : workingStationsTrackTime) {
            workingStations.put(entry.key, entry.value);
        }
    }
}
