/*
 * Walks a worker holding an order it made itself to that order's customer slot, hands the order
 * over through the order system on completion, and queues the idle task. Unlike the
 * collected-order variant, the slot comes from the worker's own working order, which the making
 * task sets up, not from a hand-over item.
 */
package com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.workers;

import com.dralevia.zombieoutpost.game.World;
import com.dralevia.zombieoutpost.game.data.OrderLocationData;
import com.dralevia.zombieoutpost.game.gamelogic.pathing.LocationWithFloat;
import com.dralevia.zombieoutpost.game.gamelogic.people.Person;
import com.dralevia.zombieoutpost.game.gamelogic.people.Worker;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.TaskType;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.MovingTask;

public class WorkerDeliverOrderToCustomerTask extends MovingTask {

    @Override
    public void update(World world, Person person, float delta) {

        if (!hasAllocatedPath) {
            Worker worker = (Worker) person;
            OrderLocationData locationData = worker.getWorkingOrder().getOrderSlot().getLocationData();
            LocationWithFloat workerOrderLocation = locationData.getWorkerOrderLocation();
            LocationWithFloat workerDropOffLocation = locationData.getWorkerDropOffLocation();

            // The slot's drop-off location is preferred when present; otherwise the worker falls
            // back to the slot's worker order location.
            if(workerDropOffLocation != null) {
                setPathDestination(world, person, workerDropOffLocation);
            } else {
                setPathDestination(world, person, workerOrderLocation);
            }
        }

        super.update(world, person, delta);
    }

    @Override
    protected void onComplete(World world, Person person) {
        super.onComplete(world, person);
        Worker worker = (Worker) person;

        world.getOrderSystem().handOverOrder(worker);
    }

    @Override
    public void setComplete(World world, Person person, boolean complete) {
        super.setComplete(world, person, complete);
        // Only a true completion queues the idle task.
        if (complete) {
            person.setNextTaskType(TaskType.WORKER_IDLE);
        }
    }
}
