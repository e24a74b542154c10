/*
 * Walks a customer assigned to an order slot to their place in line and ends once they may order.
 * For a self-service base station the target is the slot's order location. On arrival the order
 * system is asked for an unlocked, free self-service station, and if one is returned the customer
 * is moved off this slot's queue onto it. Slots with a positional order queue map the customer's
 * queue index to a spot, clamped to the last, and re-path when that index changes. On completion
 * the next task becomes waiting to make the order, and the order system is told the customer
 * arrived.
 */
package com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.customers;

import com.badlogic.gdx.utils.Array;
import com.dralevia.zombieoutpost.game.World;
import com.dralevia.zombieoutpost.game.data.OrderLocationData;
import com.dralevia.zombieoutpost.game.gamelogic.orders.OrderSlot;
import com.dralevia.zombieoutpost.game.gamelogic.orders.OrderSystem;
import com.dralevia.zombieoutpost.game.gamelogic.pathing.LocationWithFloat;
import com.dralevia.zombieoutpost.game.gamelogic.people.Customer;
import com.dralevia.zombieoutpost.game.gamelogic.people.Person;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.TaskType;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.MovingTask;

public class CustomerGoingToOrderLocationTask extends MovingTask {

    /**
     * Index of the queue spot last pathed to; -1 means none has been chosen.
     */
    private int currentQueuePosition = -1;

    @Override
    public void update(World world, Person person, float delta) {
        Customer customer = (Customer) person;

        OrderSlot orderSlot = customer.getOrderSlot();

        if(!hasAllocatedPath) {

            if(orderSlot.isSelfService() && orderSlot.isBaseStation()) {
                // self service base station: we target the order location directly
                setPathDestination(world, person, orderSlot.getLocationData().getOrderLocation());
                // Returning here skips the base update on the frame the path is set, so no arrival
                // check runs on that frame.
                return;
            }

            int indexOfPendingCustomer = orderSlot.getCustomerQueue().indexOf(customer, true);

            OrderLocationData locationData = orderSlot.getLocationData();

            if (orderSlot.hasPositionalQueueToMakeOrder()) {
                Array<LocationWithFloat> orderLocationQueue = locationData.getOrderLocationQueue();

                // Customers past the last spot all stand on it: with 4 spots, index 6 becomes 3.
                if (indexOfPendingCustomer >= orderLocationQueue.size) {
                    indexOfPendingCustomer = orderLocationQueue.size - 1;
                }

                LocationWithFloat lwf = orderLocationQueue.get(indexOfPendingCustomer);
                currentQueuePosition = indexOfPendingCustomer;

                setPathDestination(world, person, lwf);
            } else {
                setPathDestination(world, person, locationData.getOrderLocation());
            }
        }

        // this triggers a slot select in the base for self service customers
        if(orderSlot.isSelfService() && orderSlot.isBaseStation() && atFinalDestination) {

            OrderSystem orderSystem = world.getOrderSystem();
            OrderSlot slot = orderSystem.hasSelfServiceStationUnlockedAndFree(orderSlot);
            // A null result means no station is available; the customer stays at the base order
            // location and asks again on the next update.
            if(slot != null) {
                orderSlot.getCustomerQueue().removeValue(customer, true);
                orderSystem.allocateCustomer(customer, slot);

                atFinalDestination = false;
                // Clearing both flags makes the next update pick a destination again from
                // customer.getOrderSlot(). It also stops the base update and the queue check below
                // from treating the customer as arrived at the old slot.
                hasAllocatedPath = false;
            }
        }

        if(atFinalDestination && orderSlot.hasPositionalQueueToMakeOrder()) {
            int indexOfPendingCustomer = orderSlot.getCustomerQueue().indexOf(customer, true);

            Array<LocationWithFloat> orderLocationQueue = orderSlot.getLocationData().getOrderLocationQueue();

            if (indexOfPendingCustomer >= orderLocationQueue.size) {
                indexOfPendingCustomer = orderLocationQueue.size - 1;
            }

            // Re-pathing only when the index changes, for example from 2 to 1, keeps a waiting
            // customer from getting a fresh path on every update.
            if(indexOfPendingCustomer != currentQueuePosition) {
                currentQueuePosition = indexOfPendingCustomer;

                LocationWithFloat lwf = orderLocationQueue.get(indexOfPendingCustomer);
                setPathDestination(world, person, lwf);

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

        int indexOfPendingCustomer = orderSlot.getCustomerQueue().indexOf(customer, true);

        if(orderSlot.hasPositionalQueueToMakeOrder()) {

            if (indexOfPendingCustomer == 0 && atFinalDestination) {
                // must be first in queue to exit the task and may only complete if there are empty collection slots

                if(orderSlot.hasPositionalQueueForCustomerCollect()) {
                    // For example, with 3 collection spots and 3 customers already in the
                    // collection queue the front customer waits; with 2 it completes.
                    int collectionSlots = orderSlot.getCustomerCollectionQueue().size;
                    int completionLimit = orderSlot.getLocationData().getCollectionLocationQueue().size;

                    // return true if we aren't at queue size yet
                    return collectionSlots != completionLimit;
                }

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

        if(complete) {
            person.setNextTaskType(TaskType.CUSTOMER_WAITING_TO_MAKE_ORDER);

            Customer customer = (Customer) person;
            // The arrival is reported only on a true completion, after the next task type has been
            // set.
            world.getOrderSystem().customerArrivedAtOrderSlot(customer, customer.getOrderSlot());
        }
    }

    @Override
    public void reset() {
        super.reset();
        currentQueuePosition = -1;
    }
}
