/*
 * Moves a worker carrying a hand-over item to the customer's order slot. When the task completes,
 * it passes the worker to the order system's handOverCollectedOrder and queues the idle task. The
 * destination comes from the location data of the hand-over item's order slot, which
 * WorkerIdleTask stores on the worker when it picks an order waiting at a collection point.
 */
package com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.workers;

import com.dralevia.zombieoutpost.game.World;
import com.dralevia.zombieoutpost.game.data.OrderLocationData;
import com.dralevia.zombieoutpost.game.gamelogic.pathing.LocationWithFloat;
import com.dralevia.zombieoutpost.game.gamelogic.people.Person;
import com.dralevia.zombieoutpost.game.gamelogic.people.Worker;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.TaskType;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.MovingTask;

public class WorkerDeliverCollectedOrderToCustomerTask extends MovingTask {

    @Override
    public void update(World world, Person person, float delta) {

        if (!hasAllocatedPath) {
            Worker worker = (Worker) person;
            OrderLocationData locationData = worker.getHandOverItem().getOrderSlot().getLocationData();
            LocationWithFloat workerOrderLocation = locationData.getWorkerOrderLocation();
            LocationWithFloat workerDropOffLocation = locationData.getWorkerDropOffLocation();

            // The slot's drop-off location takes precedence when it is defined. Otherwise the
            // worker walks to the slot's worker order location.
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

        world.getOrderSystem().handOverCollectedOrder(worker);
    }

    @Override
    public void setComplete(World world, Person person, boolean complete) {
        super.setComplete(world, person, complete);
        // The idle task is queued only on a true completion; setComplete(false) leaves the next
        // task type as it was.
        if (complete) {
            person.setNextTaskType(TaskType.WORKER_IDLE);
        }
    }
}
