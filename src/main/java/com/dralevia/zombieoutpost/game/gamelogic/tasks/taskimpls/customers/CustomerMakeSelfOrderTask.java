/*
 * Runs a self-service customer's order at the station, one item at a time, and then sends the
 * customer away. Only the customer at the head of the slot's collection queue advances. On its
 * first active update the work animation starts on both the person and the station. Each update,
 * time is added to the first pending order, and the order is handed to the order system once its
 * booster-adjusted slot duration is reached. When the order state is complete, the bubble is
 * removed once, a short delay runs, and the order is finished. The customer then either gets a
 * throwable item and goes to throw it, or leaves.
 */
package com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.customers;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.ObjectSet;
import com.dralevia.engine.api.API;
import com.dralevia.engine.logic.boosters.BoosterManager;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.game.GameLogic;
import com.dralevia.zombieoutpost.game.World;
import com.dralevia.zombieoutpost.game.data.StationData;
import com.dralevia.zombieoutpost.game.gamelogic.Prefabs;
import com.dralevia.zombieoutpost.game.gamelogic.orders.Order;
import com.dralevia.zombieoutpost.game.gamelogic.orders.OrderSlot;
import com.dralevia.zombieoutpost.game.gamelogic.orders.OrderState;
import com.dralevia.zombieoutpost.game.gamelogic.orders.OrderSystem;
import com.dralevia.zombieoutpost.game.gamelogic.people.Customer;
import com.dralevia.zombieoutpost.game.gamelogic.people.Person;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.Task;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.TaskType;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.TaskVisualProgressIndicator;
import com.dralevia.zombieoutpost.logic.BalanceFormulas;
import com.dralevia.zombieoutpost.logic.GameParams;
import com.lorbenia.talos.runtime.scene.GameObject;
import com.lorbenia.talos.runtime.scene.components.TransformComponent;

public class CustomerMakeSelfOrderTask extends Task implements TaskVisualProgressIndicator {
    /**
     * Seconds the customer lingers after every item has been handed before the task finishes; it
     * is compared against track once track has restarted from zero.
     */
    private static final float orderGettingDuration = 1f;
    /**
     * True while the work animation is running; it gates the startWork calls and is what isActive
     * reports to the progress indicator.
     */
    private boolean progressActive = false;
    /**
     * Seconds spent on the current item; it is zeroed on each hand-off and then reused to time the
     * delay after completion.
     */
    private float track;
    /**
     * Equals track divided by the current item's duration; it is not clamped, so it can exceed 1
     * on the update that hands the item.
     */
    private float progress;

    /**
     * Makes removeBubble run once per run of the task; reset clears it.
     */
    private boolean bubbleRemoved = false;

    @Override
    public void update(World world, final Person person, float delta) {
        Customer customerPerson = (Customer)person;
        OrderSlot orderSlot = customerPerson.getOrderSlot();
        OrderState orderState = customerPerson.getOrderState();

        // Customers behind the head return here without touching track, so they build up no time.
        boolean isFirst = orderSlot.getCustomerCollectionQueue().first() == customerPerson;

        if(!isFirst) {
            return;
        }

        // Check if processing else start processing
        if(!progressActive) {
            // Reached on the first update at the front and again after completion clears
            // progressActive; the animation name comes from the level slot matching the station's
            // slot name.
            StationData stationData = orderSlot.getLocationData().getStationData();
            String slotName = stationData.getSlotName();

            String workAnimation = GameData.get().getCurrentLevelData().getSlotByName(slotName).getWorkAnimation();

            person.startWork(workAnimation);
            stationData.startWork(workAnimation);
        }

        progressActive = true;

        OrderSystem orderSystem = world.getOrderSystem();

        // only the first pending order is worked on per update
        for (Order order : orderState.getOrdersToMake()) {
            track += delta;

            /// everything below is balancing
            float duration = API.get(BalanceFormulas.class).getSlotDuration(order.getItemSlotIndex());

            String slotName = order.getName();
            ObjectSet<String> tags = GameData.get().getLevelData().getSlotByName(slotName).getTags();

            // Speed starts at 1 and each tag adds its multiplier's excess over 1, so bonuses add
            // rather than multiply: two tags at 1.5 give 2.0, which cuts a 2 s slot to 1 s; a tag
            // at 1.0 adds nothing.
            float speedWithBoosters = 1f;
            BoosterManager boosterManager = API.get(BoosterManager.class);
            for(String tag : tags) {
                speedWithBoosters += boosterManager.getMulValue(GameParams.SLOT_TAG_SPEED_MUL.get(tag)) - 1f;
            }

            duration /= speedWithBoosters;
            /// this is duration

            progress = track / duration;

            if(track >= duration) {
                // Any overshoot past duration is dropped, because the next item starts from zero.
                orderSystem.handSelfOrder(customerPerson, order);
                track = 0f;
            }

            // With no pending orders the loop body never runs, and track is not advanced here.
            break;
        }

        // If the last item was handed in this update, this branch starts at once with track just
        // zeroed.
        if(orderState.isComplete()) {
            boolean foundSpecialOrder = false;
            progressActive = false;
            String orderName = "";

            //Order is Complete
            if (!bubbleRemoved) {
                API.get(GameLogic.class).removeBubble(customerPerson);

                bubbleRemoved = true;
            }
            // Counts up from zero after the last hand-off; at 60 updates per second, about 60
            // updates pass before orderGettingDuration is reached.
            track+=delta;

            if(track>=orderGettingDuration) {

                // The throw path is tried only when the scene has a special zombie spawn area and
                // the people system reports special zombies to kill.
                if(world.getSceneParser().getSpecialZombieSpawnArea()!=null&&world.getPeopleSystem().hasSpecialZombiesToKill()) {
                    for (Order order : orderState.getOrders()) {
                        // Only an order named "gas", ignoring case, qualifies, and the first match
                        // wins.
                        if(!order.getName().equalsIgnoreCase("gas")) continue;
                        foundSpecialOrder = true;
                        orderName = order.getName();
                        break;
                    }

                    if(foundSpecialOrder) {
                        GameObject selectItemPrefab = API.get(Prefabs.class).obtainItemToThrow(orderName);
                        // With no prefab obtained, control falls through to the ordinary leaving
                        // path below.
                        if(selectItemPrefab!=null) {
                            TransformComponent throwObjectTransform = selectItemPrefab.getComponent(TransformComponent.class);
                            // Puts the item at (0.5, 0.5) in its own transform before it becomes a
                            // child of the customer's game object.
                            throwObjectTransform.position.x = 0.5f;
                            throwObjectTransform.position.y = 0.5f;
                            person.getGameObject().addGameObject(selectItemPrefab);
                            customerPerson.setThrowingObject(selectItemPrefab);
                            orderSystem.finishOrder(orderSlot, customerPerson);
                            person.setNextTaskType(TaskType.CUSTOMER_GOING_TO_THROW);
                            // Follows the same order of steps as the leaving path: finish the
                            // order, choose the next task, stop work, then complete.
                            selfOrderProcedureComplete(person);
                            setComplete(world, person, true);
                            return;
                        }
                    }
                }

                orderSystem.finishOrder(orderSlot, customerPerson);
                person.setNextTaskType(TaskType.CUSTOMER_LEAVING);
                selfOrderProcedureComplete(person);
                setComplete(world, person, true);
            }
        }
    }

    /**
     * Stops the work started in update. For slots the level marks customer-hide, it slides the
     * actor down one unit over 0.2 s and only then detaches the person, reversing the upward move
     * made in CustomerWaitingToOrderTask.
     */
    private void selfOrderProcedureComplete(final Person person) {
        final Customer customerPerson = (Customer)person;
        OrderSlot orderSlot = customerPerson.getOrderSlot();
        StationData stationData = orderSlot.getLocationData().getStationData();

        person.stopWork();
        stationData.stopWork();

        if(GameData.get().getLevelData().getSlotByName(orderSlot.getSlotData().getName()).isCustomerHide()) {
            Actor actor = person.getAttachedEntity().getActor();
            // Dropping unfinished actions means the detach follows this slide alone.
            actor.clearActions();
            actor.addAction(Actions.sequence(
                Actions.parallel(
                    Actions.moveBy(0, -1, 0.2f)
                ),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        person.detachFromEntity();
                    }
                })
            ));
        }
    }

    @Override
    public void reset() {
        // Zeroes the timers and flags, so the next run restarts the work animation and removes the
        // bubble again.
        super.reset();
        track = 0f;
        progress = 0f;
        progressActive = false;
        bubbleRemoved = false;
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
