/*
 * Chooses a worker's next job on each idle update, in a fixed priority. Fighting a hostile zombie
 * comes first. Cashiers and combined workers then check customer service. Cooks and combined
 * workers then check whether an order needs making. Each branch stores what the next task needs on
 * the worker or the order, sets the next task type, completes this task and returns. If nothing
 * applies, the task stays incomplete and the checks repeat on the next update.
 */
package com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.workers;

import com.badlogic.gdx.ai.pfa.GraphPath;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.ObjectSet;
import com.dralevia.zombieoutpost.game.World;
import com.dralevia.zombieoutpost.game.gamelogic.orders.OrderSlot;
import com.dralevia.zombieoutpost.game.gamelogic.orders.OrderSystem;
import com.dralevia.zombieoutpost.game.gamelogic.orders.WorkingOrder;
import com.dralevia.zombieoutpost.game.gamelogic.pathing.GridLocation;
import com.dralevia.zombieoutpost.game.gamelogic.pathing.Pathing;
import com.dralevia.zombieoutpost.game.gamelogic.people.Person;
import com.dralevia.zombieoutpost.game.gamelogic.people.PersonType;
import com.dralevia.zombieoutpost.game.gamelogic.people.Worker;
import com.dralevia.zombieoutpost.game.gamelogic.people.Zombie;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.Task;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.TaskType;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.fighters.FighterStyle;

public class WorkerIdleTask extends Task {

    @Override
    public void update(World world, Person person, float delta) {

        Worker asWorker = (Worker) person;

        ObjectSet<Zombie> hostileToZombies = world.getPeopleSystem().getHostileToZombies();
        // Only the first zombie in the hostile set is considered. A non-melee fighter targets it
        // wherever it is. A melee fighter targets it only if a short path exists; otherwise the
        // melee worker falls through to order work.
        if(hostileToZombies.size > 0) {
            // there are enemies, lets handle them

            Zombie zombie = hostileToZombies.first();

            if(asWorker.getFighterStyle() != FighterStyle.MELEE) {
                // not melee, just target!
                asWorker.setAttackTarget(zombie);
                asWorker.setNextTaskType(TaskType.WORKER_ATTACK_LOOT_ZOMBIE);
                asWorker.getTask().setComplete(world, asWorker, true);
                return;
            }

            if(canPathFindToHostileZombie(world, person, zombie)) {
                // melee only attacks reachable zombies
                asWorker.setAttackTarget(zombie);
                asWorker.setNextTaskType(TaskType.WORKER_ATTACK_LOOT_ZOMBIE);
                asWorker.getTask().setComplete(world, asWorker, true);
                return;
            }
        }

        OrderSystem orderSystem = world.getOrderSystem();


        // cashier and combined workers get first access
        PersonType personType = asWorker.getPersonType();

        // Customer service is checked in this order: a customer waiting to order, then an order
        // waiting at a collection point, then a ready auto order. The first match wins.
        if(personType == PersonType.COMBINED_WORKER || personType == PersonType.CASHIER) {
            OrderSlot orderSlot = orderSystem.orderRequiresWorkerToOrder(asWorker);
            if (orderSlot != null) {
                orderSystem.allocateWorkToCollectOrderFromCustomer(asWorker, orderSlot);
                asWorker.setNextTaskType(TaskType.WORKER_GOING_TO_COLLECT_ORDER);
                setComplete(world, person, true);
                return;
            }

            OrderSystem.OrderWaitingForHandover orderReadyToGiveToCustomer = orderSystem.getOrderReadyToGiveToCustomerFromCollectionPoint(asWorker);
            if (orderReadyToGiveToCustomer != null) {
                asWorker.setHandOverItem(orderReadyToGiveToCustomer);
                asWorker.setNextTaskType(TaskType.WORKER_COLLECT_READY_ORDER);
                setComplete(world, person, true);
                return;
            }

            WorkingOrder autoOrder = orderSystem.getAutoOrderReadyToGiveToCustomer(asWorker);
            if (autoOrder != null) {

                world.getOrderSystem().findOrderDropoffData(autoOrder);
                // The link is two-way: the order records its worker, and the worker records the
                // auto order, which WorkerDeliverCollectedAutoOrderToCustomerTask later follows to
                // find the customer's slot.
                autoOrder.setAutoWorkerAllocated(asWorker);
                asWorker.setAutoWorkingOrder(autoOrder);
                asWorker.setNextTaskType(TaskType.WORKER_COLLECT_READY_AUTO_ORDER);
                setComplete(world, person, true);
                return;
            }
        }

        // Combined workers reach this point only when no customer-service work was found, and they
        // then make orders just as cooks do. A null result leaves the task running.
        if(personType == PersonType.COMBINED_WORKER || personType == PersonType.COOK) {
            WorkingOrder workingOrder = orderSystem.orderNeedsMakingAndMachineFree(asWorker);
            if (workingOrder != null) {
                asWorker.setWorkingOrder(workingOrder);
                asWorker.setNextTaskType(TaskType.WORKER_MAKE_ORDER);
                setComplete(world, person, true);
            }
        }


    }

    /**
     * Tests whether a melee worker can reach a zombie. It snaps both the worker and the zombie to
     * the nearest pathable grid cells, searches the world graph between them, and accepts only
     * paths of 1 to 10 nodes. If the worker's own snapped cell is not traversable, the method
     * returns false without searching.
     */
    private boolean canPathFindToHostileZombie(World world, Person person, Zombie zombie) {
        Pathing pathing = world.getPathing();
        // first we make sure worker is on a pathable location
        GridLocation plocation = pathing.findClosetPathableLocation(MathUtils.floor(person.getX()), MathUtils.floor(person.getY()));
        if(!plocation.isTraversable()) {
            return false;
        }


        // then find the closest pathable spot near the zombie
        GridLocation location = pathing.findClosetPathableLocation(MathUtils.floor(zombie.getX()), MathUtils.floor(zombie.getY()));

        // zombie counts as reachable only if a path exists and is short enough
        GraphPath<GridLocation> path = pathing.getWorldGraph().findPath(plocation, location);
        // An empty path is rejected. For example, a 7-node path makes the zombie reachable, while
        // an existing 12-node path does not.
        int count = path.getCount();
        if(count != 0) {
            int maxDist = 10;
            if(count <= maxDist) {
                return true;
            }
        }
        return false;
    }
}
