/*
 * Moves a customer to their slot's collection spot and keeps stepping them forward as the
 * collection queue shrinks. When the slot has a positional collection queue, the customer's index
 * in the slot's collection queue picks a spot from the location data, clamped to the last spot;
 * otherwise they head to the order location. After arrival the index is checked again on each
 * update, and a new path is issued when it changes. Completion needs arrival and, for positional
 * queues, being at the front; the next task is then waiting for the order.
 */
package com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.customers;

import com.badlogic.gdx.utils.Array;
import com.dralevia.zombieoutpost.game.World;
import com.dralevia.zombieoutpost.game.data.OrderLocationData;
import com.dralevia.zombieoutpost.game.gamelogic.orders.OrderSlot;
import com.dralevia.zombieoutpost.game.gamelogic.pathing.LocationWithFloat;
import com.dralevia.zombieoutpost.game.gamelogic.people.Customer;
import com.dralevia.zombieoutpost.game.gamelogic.people.Person;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.TaskType;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.MovingTask;

public class CustomerGoingToCollectionPointTask extends MovingTask {

    /**
     * Index of the collection spot currently pathed to; it stays -1 when the slot has no
     * positional queue.
     */
    private int currentQueuePosition = -1;

    @Override
    public void update(World world, Person person, float delta) {
        Customer customer = (Customer) person;

        OrderSlot orderSlot = customer.getOrderSlot();

        if(!hasAllocatedPath) {
            int indexOfPendingCustomer = orderSlot.getCustomerCollectionQueue().indexOf(customer, true);

            OrderLocationData locationData = orderSlot.getLocationData();

            if (orderSlot.hasPositionalQueueForCustomerCollect()) {
                Array<LocationWithFloat> collectionLocationQueue = locationData.getCollectionLocationQueue();

                // Customers beyond the number of spots all share the last one: with 3 spots, index
                // 5 becomes 2.
                if (indexOfPendingCustomer >= collectionLocationQueue.size) {
                    indexOfPendingCustomer = collectionLocationQueue.size - 1;
                }

                LocationWithFloat lwf = collectionLocationQueue.get(indexOfPendingCustomer);
                currentQueuePosition = indexOfPendingCustomer;

                setPathDestination(world, person, lwf);
            } else {
                setPathDestination(world, person, locationData.getOrderLocation());
            }
        }

        // This is checked only after arrival, so a customer who is still walking keeps their
        // current path until they reach its end.
        if(atFinalDestination && orderSlot.hasPositionalQueueForCustomerCollect()) {
            int indexOfPendingCustomer = orderSlot.getCustomerCollectionQueue().indexOf(customer, true);

            Array<LocationWithFloat> collectionLocationQueue = orderSlot.getLocationData().getCollectionLocationQueue();

            if (indexOfPendingCustomer >= collectionLocationQueue.size) {
                indexOfPendingCustomer = collectionLocationQueue.size - 1;
            }

            // A new path is issued only when the index moved, for example from 2 to 1 when someone
            // ahead leaves, so a customer who stays put is not re-pathed on every update.
            if(indexOfPendingCustomer != currentQueuePosition) {
                currentQueuePosition = indexOfPendingCustomer;

                LocationWithFloat lwf = collectionLocationQueue.get(indexOfPendingCustomer);
                setPathDestination(world, person, lwf);

                // Clearing this makes the base update measure distance to the new end point again
                // instead of treating the customer as already there.
                atFinalDestination = false;
            }
        }

        super.update(world, person, delta);
    }

    @Override
    protected boolean additionalTaskComplete(World world, Person person, float delta) {
        Customer customer = (Customer) person;

        OrderSlot orderSlot = customer.getOrderSlot();

        if(orderSlot.isSelfService() && orderSlot.isBaseStation()) {
            // self service base station never completes on its own
            return false;
        }

        int indexOfPendingCustomer = orderSlot.getCustomerCollectionQueue().indexOf(customer, true);

        if(orderSlot.hasPositionalQueueForCustomerCollect()) {

            // Customers behind the front wait at their spots, and this check runs on every update
            // until they reach index 0.
            if (indexOfPendingCustomer == 0 && atFinalDestination) {
                // must be first in queue to exit the task
                return true;
            }
        } else {
            // Without a positional queue, arriving is enough to complete the task.
            return super.additionalTaskComplete(world, person, delta);
        }

        return false;
    }

    @Override
    public void setComplete(World world, Person person, boolean complete) {
        super.setComplete(world, person, complete);

        // The next task is set only on a true completion, so setComplete with false leaves it
        // unchanged.
        if(complete) {
            person.setNextTaskType(TaskType.CUSTOMER_WAITING_FOR_ORDER);
        }
    }

    @Override
    public void reset() {
        super.reset();
        currentQueuePosition = -1;
    }
}
