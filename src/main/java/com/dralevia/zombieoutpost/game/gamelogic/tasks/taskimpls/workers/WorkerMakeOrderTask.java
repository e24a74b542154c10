/*
 * Sends a worker to the station of its working order, runs a timed work animation there, and then
 * produces the item. onStart sets the work duration from the balance formula, booster speed
 * multipliers and an instant-item roll. Each update after arrival adds delta to track until track
 * reaches duration, and the ratio of the two is exposed as progress through
 * TaskVisualProgressIndicator. onComplete frees the station, rolls for a perfect item, gives the
 * worker a held item and routes it onward by worker type.
 */
package com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.workers;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.ObjectSet;
import com.dralevia.engine.api.API;
import com.dralevia.engine.logic.boosters.BoosterManager;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.game.World;
import com.dralevia.zombieoutpost.game.data.StationData;
import com.dralevia.zombieoutpost.game.gamelogic.orders.Order;
import com.dralevia.zombieoutpost.game.gamelogic.orders.WorkingOrder;
import com.dralevia.zombieoutpost.game.gamelogic.people.Person;
import com.dralevia.zombieoutpost.game.gamelogic.people.PersonType;
import com.dralevia.zombieoutpost.game.gamelogic.people.Worker;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.TaskType;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.TaskVisualProgressIndicator;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.MovingTask;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.BalanceFormulas;
import com.dralevia.zombieoutpost.logic.GameParams;
import com.dralevia.zombieoutpost.ui.entities.HeldItemEntity;
import com.dralevia.zombieoutpost.ui.entities.TextEntity;

public class WorkerMakeOrderTask extends MovingTask implements TaskVisualProgressIndicator {
    /**
     * Here progress is track divided by duration for display, track is the elapsed work time, and
     * duration is the target time. reset clears the first three, and onStart computes duration
     * anew.
     */
    private float progress;
    private float track;
    private float duration;
    private boolean progressActive = false;

    @Override
    public void update(World world, Person person, float delta) {
        Worker worker = (Worker) person;
        WorkingOrder workingOrder = worker.getWorkingOrder();
        StationData stationData = workingOrder.getStationData();

        if (!hasAllocatedPath) {
            setPathDestination(world, person, stationData.getInteractionLocation());
        }
        // Once the movement criteria hold, the person is stopped. On the first such frame, both
        // the person and the station start the slot's work animation; progressActive then stops
        // the animation from being restarted on later frames.
        if (checkCompletionCriteria()) {
            person.setStationary();
            if (!progressActive) {
                String slotName = stationData.getSlotName();
                String workAnimation = GameData.get().getCurrentLevelData().getSlotByName(slotName).getWorkAnimation();
                person.startWork(workAnimation);
                stationData.startWork(workAnimation);
            }
            progressActive = true;
            track += delta;
        }

        super.update(world, person, delta);
    }

    @Override
    protected void onStart(World world, Person person) {
        Worker worker = (Worker) person;
        WorkingOrder workingOrder = worker.getWorkingOrder();
        Order order = workingOrder.getOrder();
        duration = API.get(BalanceFormulas.class).getSlotDuration(order.getItemSlotIndex());

        ObjectSet<String> tags = GameData.get().getLevelData().getSlotByName(order.getName()).getTags();

        BoosterManager boosterManager = API.get(BoosterManager.class);

        // Tag speed boosters add together rather than compound, each adding its multiplier minus
        // 1. For example, tags at 1.5 and 1.2 give a mul of 1.7, so a 10-second duration becomes
        // about 5.9 seconds. A tag at 1 changes nothing.
        float mul = 1f;
        for(String tag: tags) {
            float mulValue = boosterManager.getMulValue(GameParams.SLOT_TAG_SPEED_MUL.get(tag));
            mul += mulValue - 1f;
        }
        duration = duration/mul;

        // The instant chance is summed in percent from the global key, each tag key, each
        // worker-and-tag key, and the worker's own key. For example, 5 + 10 + 0 + 5 gives 20,
        // which is a 0.2 chance that the duration drops to 0.1.
        int instantChance = boosterManager.getPercentValue(GameParams.INSTANT_ITEM_CHANCE.get());
        float finalInstanChance = 0;
        if(instantChance != 0) {
            finalInstanChance += instantChance;
        }

        String characterName = worker.getName();
        for (String tag : tags) {
            instantChance = boosterManager.getPercentValue(GameParams.INSTANT_ITEM_CHANCE.get(tag));
            if (instantChance != 0) {
                finalInstanChance += instantChance;
            }

            instantChance = boosterManager.getPercentValue(GameParams.INSTANT_ITEM_CHANCE.get(BoosterManager.BOOSTER_KEY_DEP_UTIL.getTwoDepKey(characterName, tag)));
            if (instantChance != 0) {
                finalInstanChance += instantChance;
            }
        }

        instantChance = boosterManager.getPercentValue(GameParams.INSTANT_ITEM_CHANCE.get(characterName));

        if (instantChance != 0) {
            finalInstanChance += instantChance;
        }

        if(MathUtils.randomBoolean(finalInstanChance/100f)) {
            duration = 0.1f;
        } else {
            // When the roll fails, a worker with this character name still gets the 0.1 duration.
            if(worker.getCharacterName().equals("extra-worker")) {
                duration = 0.1f;
            }
        }
        super.onStart(world, person);
    }

    @Override
    protected void onComplete(World world, Person person) {
        BoosterManager manager = API.get(BoosterManager.class);
        Worker worker = (Worker) person;
        Vector2 position = person.getPosition();
        WorkingOrder workingOrder = worker.getWorkingOrder();
        Order order = workingOrder.getOrder();

        StationData stationData = workingOrder.getStationData();
        // The station is released and both work animations are stopped before the item outcome is
        // rolled.
        stationData.setWorkerAllocated(false);
        person.stopWork();
        stationData.stopWork();

        // The worth multiplier is reset to 1 first, so an earlier perfect roll on this order does
        // not carry over. A perfect roll, built from the same four kinds of percent keys as the
        // instant chance, raises the multiplier to 6 and shows the perfect text.
        order.setWorthMultiplier(1);

        ObjectSet<String> tags = GameData.get().getLevelData().getSlotByName(order.getName()).getTags();

        float perfectChance = 0;

        int booster = manager.getPercentValue(GameParams.PERFECT_ITEM_CHANCE.get());
        if(booster != 0) {
            perfectChance += booster;
        }

        String characterName = worker.getName();
        for (String tag : tags) {
            booster = manager.getPercentValue(GameParams.PERFECT_ITEM_CHANCE.get(tag));
            if (booster != 0) {
                perfectChance += booster;
            }

            booster = manager.getPercentValue(GameParams.PERFECT_ITEM_CHANCE.get(BoosterManager.BOOSTER_KEY_DEP_UTIL.getTwoDepKey(characterName, tag)));
            if (booster != 0) {
                perfectChance += booster;
            }
        }

        booster = manager.getPercentValue(GameParams.PERFECT_ITEM_CHANCE.get(characterName));

        if (booster != 0) {
            perfectChance += booster;
        }

        if(MathUtils.randomBoolean(perfectChance/100f)) {
            order.setWorthMultiplier(6);
            TextEntity.make(position.x, position.y+2.5f, I18NKeys.PERFECT_ITEM.getKey(), 100, 2);
        }

        worker.setHoldingEntity(HeldItemEntity.make(worker));
        // A duration of 0.1 or less marks an instant item, whether it came from the roll or from
        // the worker name, and triggers the instant text.
        if(duration <= 0.1f) {
            TextEntity.make(position.x, position.y+3.5f, I18NKeys.INSTANT_EXCLAIM.getKey(), 100, 2);
        }

        // Combined workers deliver straight to the customer. Cooks leave the item at a collection
        // point, where the idle cashier logic can pick it up.
        if(person.getPersonType() == PersonType.COMBINED_WORKER) {
            person.setNextTaskType(TaskType.WORKER_DELIVER_ORDER_TO_CUSTOMER);
        } else {
            person.setNextTaskType(TaskType.WORKER_DELIVER_ORDER_TO_COLLECTION_POINT);
        }
    }

    @Override
    protected boolean additionalTaskComplete(World world, Person person, float delta) {
        // Progress is recomputed on every completion check. Before arrival, track stays 0, so
        // progress reads 0; for example, a track of 2 against a duration of 8 reads 0.25.
        progress = track / duration;
        return (track >= duration);
    }

    @Override
    public void reset() {
        super.reset();
        track = 0;
        progress = 0;
        progressActive = false;
    }

    @Override
    public boolean isActive() {
        return progressActive;
    }

    @Override
    public float getProgress() {
        return progress;
    }
}
