/*
 * Walks a customer to the exit location from their spawn data and, once there, queues the DIE
 * task. On start the customer is added to the people system's leaving list. The path is requested
 * on the first update and requested again on every update while none has been allocated, since
 * setPathDestination sets that flag only when the path is non-empty.
 */
package com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.customers;

import com.badlogic.gdx.utils.Array;
import com.dralevia.zombieoutpost.game.World;
import com.dralevia.zombieoutpost.game.gamelogic.people.Customer;
import com.dralevia.zombieoutpost.game.gamelogic.people.Person;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.TaskType;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.MovingTask;

public class CustomerExitingTask extends MovingTask {

    @Override
    protected void onStart(World world, Person person) {
        super.onStart(world, person);

        Array<Customer> customersLeaving = world.getPeopleSystem().getCustomersLeaving();
        Customer customer = (Customer) person;

        // The check compares by identity, so starting this task again never adds the same customer
        // a second time.
        if(!customersLeaving.contains(customer, true)) {
            world.getPeopleSystem().getCustomersLeaving().add(customer);
        }
    }

    @Override
    public void update(World world, Person person, float delta) {
        Customer customer = (Customer) person;

        if(!hasAllocatedPath) {
            setPathDestination(world, person, customer.getCustomerSpawnData().getExitLocation());
        }

        super.update(world, person, delta);
    }

    @Override
    protected void onComplete(World world, Person person) {
        super.onComplete(world, person);

        person.setNextTaskType(TaskType.DIE);
    }
}
