/*
 * Walks a worker to the worker order location of its own order slot and, on a true completion,
 * queues the receive-order task as its next task.
 */
package com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.workers;

import com.dralevia.zombieoutpost.game.World;
import com.dralevia.zombieoutpost.game.gamelogic.pathing.LocationWithFloat;
import com.dralevia.zombieoutpost.game.gamelogic.people.Person;
import com.dralevia.zombieoutpost.game.gamelogic.people.Worker;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.TaskType;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.MovingTask;

public class WorkerGoingToOrderLocationTask extends MovingTask {


    @Override
    public void update(World world, Person person, float delta) {

        // The worker's order slot must already be set, because its location data is read without a
        // null check.
        if (!hasAllocatedPath) {
            Worker worker = (Worker) person;
            LocationWithFloat workerOrderLocation = worker.getOrderSlot().getLocationData().getWorkerOrderLocation();

            setPathDestination(world, person, workerOrderLocation);
        }

        super.update(world, person, delta);
    }

    @Override
    public void setComplete(World world, Person person, boolean complete) {
        super.setComplete(world, person, complete);
        // A false completion leaves the next task type unchanged.
        if (complete) {
            person.setNextTaskType(TaskType.WORKER_RECEIVE_ORDER);
        }
    }
}
