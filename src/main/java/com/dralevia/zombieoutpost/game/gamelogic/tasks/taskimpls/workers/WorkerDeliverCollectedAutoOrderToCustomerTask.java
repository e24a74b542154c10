/*
 * Walks a worker to the order slot of the customer allocated to its auto working order, asks the
 * order system to hand the collected auto order over on completion, and then queues the idle task.
 * The destination is read through the auto working order, its allocated auto customer and that
 * customer's order slot. All of these must be set on the worker before the first update.
 */
package com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.workers;

import com.dralevia.zombieoutpost.game.World;
import com.dralevia.zombieoutpost.game.gamelogic.pathing.LocationWithFloat;
import com.dralevia.zombieoutpost.game.gamelogic.people.Person;
import com.dralevia.zombieoutpost.game.gamelogic.people.Worker;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.TaskType;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.MovingTask;

public class WorkerDeliverCollectedAutoOrderToCustomerTask extends MovingTask {

    @Override
    public void update(World world, Person person, float delta) {

        // The destination is looked up only while no path is allocated, so later frames skip the
        // chain of lookups.
        if (!hasAllocatedPath) {
            Worker worker = (Worker) person;
            LocationWithFloat workerOrderLocation = worker.getAutoWorkingOrder().getAutoCustomerAllocated().getOrderSlot().getLocationData().getWorkerOrderLocation();

            setPathDestination(world, person, workerOrderLocation);
        }

        super.update(world, person, delta);
    }

    @Override
    protected void onComplete(World world, Person person) {
        super.onComplete(world, person);
        Worker worker = (Worker) person;

        world.getOrderSystem().handOverCollectedAutoOrder(worker);
    }

    @Override
    public void setComplete(World world, Person person, boolean complete) {
        super.setComplete(world, person, complete);
        if (complete) {
            person.setNextTaskType(TaskType.WORKER_IDLE);
        }
    }
}
