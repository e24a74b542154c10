/*
 * Decides when a queued customer may start ordering. At a self-service slot, the customer moves to
 * CUSTOMER_MAKING_ORDER only on reaching the head of the customer queue. If the level marks that
 * slot customer-hide, the customer is also attached to an entity whose actor slides up one unit
 * over 0.15 s. At an assembly location, the customer moves on at the first update. At other slots
 * the task keeps running with no effect.
 */
package com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.customers;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.game.World;
import com.dralevia.zombieoutpost.game.gamelogic.orders.OrderSlot;
import com.dralevia.zombieoutpost.game.gamelogic.people.Customer;
import com.dralevia.zombieoutpost.game.gamelogic.people.Person;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.Task;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.TaskType;

public class CustomerWaitingToOrderTask extends Task {

    @Override
    public void update(World world, Person person, float delta) {
        Customer customerPerson = (Customer)person;
        OrderSlot orderSlot = customerPerson.getOrderSlot();
        if(orderSlot.isSelfService()) {
            // True for every customer behind the head; they wait and check again on each update.
            boolean hasMadeOrder = !(orderSlot.getCustomerQueue().first() == person);
            if(!hasMadeOrder) {
                person.setNextTaskType(TaskType.CUSTOMER_MAKING_ORDER);
                setComplete(world, person, true);
                // Called after setComplete, so the slide starts on the same update the task ends.
                customerSelfOrderProcedureStarted(person);
            }

        } else if(orderSlot.getLocationData().isAsm()){
            person.setNextTaskType(TaskType.CUSTOMER_MAKING_ORDER);
            setComplete(world, person, true);
        }
    }

    private void customerSelfOrderProcedureStarted(Person person) {
        final Customer customerPerson = (Customer)person;
        OrderSlot orderSlot = customerPerson.getOrderSlot();

        // The slot is looked up by name in level data; CustomerMakeSelfOrderTask undoes this with
        // a downward slide and a detach when the self order completes.
        if(GameData.get().getLevelData().getSlotByName(orderSlot.getSlotData().getName()).isCustomerHide()) {
            Actor actor = person.attachToEntity().getActor();
            // Unlike the downward slide, this does not clear earlier actions, so the move joins
            // any the actor already has.
            actor.addAction(Actions.parallel(
                Actions.moveBy(0, 1, 0.15f)
            ));
        }
    }

    @Override
    public void reset() {
        super.reset();
    }
}
