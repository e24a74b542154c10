/*
 * Times how long a customer spends placing an order and then hands off to the next task. At
 * self-service slots, only the customer at the head of the customer queue is timed, and the next
 * task is the self-order task. At assembly locations, every customer is timed, and the next task
 * is waiting for the order. In both cases onSelfOrderTaken is called before completion. At other
 * slots the task stays idle with isActive false.
 */
package com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.customers;

import com.dralevia.engine.api.API;
import com.dralevia.engine.logic.boosters.BoosterManager;
import com.dralevia.zombieoutpost.game.World;
import com.dralevia.zombieoutpost.game.gamelogic.orders.OrderSlot;
import com.dralevia.zombieoutpost.game.gamelogic.people.Customer;
import com.dralevia.zombieoutpost.game.gamelogic.people.Person;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.Task;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.TaskType;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.TaskVisualProgressIndicator;
import com.dralevia.zombieoutpost.logic.GameParams;

public class CustomerMakingOrderTask extends Task implements TaskVisualProgressIndicator {
    /**
     * Becomes true on the first timed update and shows the progress indicator; only reset clears
     * it.
     */
    private boolean isActive;
    private float track = 0f;
    private float progress = 0f;

    @Override
    public void update(World world, Person person, float delta) {
        Customer customerPerson = (Customer)person;
        OrderSlot orderSlot = customerPerson.getOrderSlot();

        if(orderSlot.isSelfService()) {
            // this is self service order slot

            if(orderSlot.getCustomerQueue().first() != customerPerson) return;

            isActive = true;
            track += delta;

            // The delay is one second divided by the booster multiplier: 2 gives 0.5 s, and 0.5
            // gives 2 s. It is recomputed every update, so a change in boosters during the wait
            // takes effect at once.
            float orderDelay = 1f / API.get(BoosterManager.class).getMulValue(GameParams.CUSTOMER_ORDER_DELAY_MUL.get());

            progress = track / orderDelay;

            // The comparison is strict, so track must pass the delay, and progress is above 1 on
            // the update that completes.
            if(track > orderDelay) {
                world.getOrderSystem().onSelfOrderTaken(customerPerson);
                person.setNextTaskType(TaskType.CUSTOMER_MAKING_SELF_ORDER);
                setComplete(world, person, true);
            }

        } else if(orderSlot.getLocationData().isAsm()) {
            // Special assembly person handling
            isActive = true;
            // There is no queue check here, so every customer at such a location counts down at
            // the same time.
            track += delta;

            float orderDelay = 1f / API.get(BoosterManager.class).getMulValue(GameParams.CUSTOMER_ORDER_DELAY_MUL.get());

            progress = track / orderDelay;

            if(track > orderDelay) {
                world.getOrderSystem().onSelfOrderTaken(customerPerson);
                person.setNextTaskType(TaskType.CUSTOMER_WAITING_FOR_ORDER);
                setComplete(world, person, true);
            }
        }
    }

    @Override
    public void reset() {
        super.reset();
        track = 0f;
        progress = 0f;
        isActive = false;
    }

    @Override
    public float getProgress() {
        return progress;
    }

    @Override
    public boolean isActive() {
        return isActive;
    }
}
