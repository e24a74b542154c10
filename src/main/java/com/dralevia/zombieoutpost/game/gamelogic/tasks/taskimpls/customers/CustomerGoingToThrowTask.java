/*
 * Sends a customer to the scene's throw location. There, the attack system throws the customer's
 * carried object at the special zombie if they hold one, and the leaving task is queued next. The
 * customer joins the leaving list when the task starts, and the path is requested on the first
 * update and again while none is allocated.
 */
package com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.customers;

import com.badlogic.gdx.utils.Array;
import com.dralevia.zombieoutpost.game.World;
import com.dralevia.zombieoutpost.game.gamelogic.people.Customer;
import com.dralevia.zombieoutpost.game.gamelogic.people.Person;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.TaskType;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.MovingTask;

public class CustomerGoingToThrowTask extends MovingTask {

    @Override
    protected void onStart(World world, Person person) {
        super.onStart(world, person);

        Array<Customer> customersLeaving = world.getPeopleSystem().getCustomersLeaving();

        Customer customer = (Customer) person;

        customersLeaving.add(customer);
    }

    @Override
    public void update(World world, Person person, float delta) {
        Customer customer = (Customer) person;

        if(!hasAllocatedPath) {
            setPathDestination(world, person, world.getSceneParser().getThrowLocation());
        }

        super.update(world, person, delta);
    }

    @Override
    protected void onComplete(World world, Person person) {
        super.onComplete(world, person);

        Customer customer = (Customer) person;

        // A customer without a throwing object still goes on to the leaving task, just without a
        // throw.
        if(customer.getThrowingObject() != null) {
            world.getAttackSystem().throwMolotovAtSpecialZombie(customer, customer.getThrowingObject());
        }

        person.setNextTaskType(TaskType.CUSTOMER_LEAVING);
    }

}
