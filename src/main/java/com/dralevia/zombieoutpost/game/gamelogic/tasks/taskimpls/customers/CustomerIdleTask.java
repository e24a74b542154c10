/*
 * On each update the order system is asked for the best order slot for this customer, and while
 * none is returned the task keeps running and asks again on the next update. Once a slot is found,
 * the customer is assigned to it, the next task is set to going to the order, and the task
 * completes within that same update.
 */
package com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.customers;

import com.dralevia.zombieoutpost.game.World;
import com.dralevia.zombieoutpost.game.gamelogic.orders.OrderSlot;
import com.dralevia.zombieoutpost.game.gamelogic.orders.OrderSystem;
import com.dralevia.zombieoutpost.game.gamelogic.people.Customer;
import com.dralevia.zombieoutpost.game.gamelogic.people.Person;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.Task;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.TaskType;

public class CustomerIdleTask extends Task {

    // figure out where to send customer and do so
    @Override
    public void update(World world, Person person, float delta) {

        OrderSystem orderSystem = world.getOrderSystem();
        Customer customer = (Customer) person;
        OrderSlot slot = orderSystem.findBestOrderSlot(customer);

        if(slot != null) {

            if(slot.isSelfService()) {
                orderSystem.allocateCustomer(customer, slot);
                person.setNextTaskType(TaskType.CUSTOMER_GOING_TO_ORDER);

                setComplete(world, person, true);
            } else {
                orderSystem.allocateCustomer(customer, slot);
                person.setNextTaskType(TaskType.CUSTOMER_GOING_TO_ORDER);

                setComplete(world, person, true);
            }
        }

    }


}
