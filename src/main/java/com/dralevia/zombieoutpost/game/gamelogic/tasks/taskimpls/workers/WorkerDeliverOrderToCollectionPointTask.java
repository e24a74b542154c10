/*
 * Carries a worker's made order to a collection point. On the first update without a path, it asks
 * the order system for drop-off data matching the working order and walks to that data's item
 * location. On completion it passes the same data to giveItemToHandOver and queues the idle task.
 * The chosen data is kept in a field between those steps and cleared by reset.
 */
package com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.workers;

import com.badlogic.gdx.utils.GdxRuntimeException;
import com.dralevia.zombieoutpost.game.World;
import com.dralevia.zombieoutpost.game.data.OrderDropoffData;
import com.dralevia.zombieoutpost.game.gamelogic.orders.WorkingOrder;
import com.dralevia.zombieoutpost.game.gamelogic.people.Person;
import com.dralevia.zombieoutpost.game.gamelogic.people.Worker;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.TaskType;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.MovingTask;

public class WorkerDeliverOrderToCollectionPointTask extends MovingTask {

    /**
     * This holds the drop-off chosen when the path was set, so onComplete delivers to the same
     * point the worker walked to.
     */
    private OrderDropoffData targetDropOffData;

    @Override
    public void update(World world, Person person, float delta) {


        if (!hasAllocatedPath) {
            Worker worker = (Worker) person;
            WorkingOrder workingOrder = worker.getWorkingOrder();
            targetDropOffData = world.getOrderSystem().findOrderDropoffData(workingOrder);
            // Having no matching drop-off is fatal here rather than leaving the worker without a
            // destination.
            if(targetDropOffData == null) {
                throw new GdxRuntimeException("No drop off location found for item " + workingOrder.getOrder().getName());
            }
            setPathDestination(world, person, targetDropOffData.getDropOffItemLocation());
        }

        super.update(world, person, delta);
    }

    @Override
    protected void onComplete(World world, Person person) {
        super.onComplete(world, person);
        Worker worker = (Worker) person;

        world.getOrderSystem().giveItemToHandOver(worker, targetDropOffData);
    }

    @Override
    public void setComplete(World world, Person person, boolean complete) {
        super.setComplete(world, person, complete);
        if (complete) {
            person.setNextTaskType(TaskType.WORKER_IDLE);
        }
    }

    @Override
    public void reset() {
        super.reset();
        targetDropOffData = null;
    }
}
