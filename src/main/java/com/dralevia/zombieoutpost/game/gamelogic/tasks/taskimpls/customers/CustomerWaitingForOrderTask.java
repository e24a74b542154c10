/*
 * Takes a customer from waiting for their order to leaving or going to throw an item. While the
 * order state is incomplete, the wait time on the Customer builds up. Each time it passes 15 s,
 * the bubble is hidden, one of three unhappy emojis is shown, the wait is zeroed and a report goes
 * to the offer system. Once the order is complete, the bubble is removed once and a thanks emoji
 * may appear. After orderGettingDuration the order system finishes the order and the next task is
 * chosen. onStart zeroes the wait time, and reset clears the task's own timer and flag.
 */
package com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.customers;

import com.badlogic.gdx.math.MathUtils;
import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.game.GameLogic;
import com.dralevia.zombieoutpost.game.World;
import com.dralevia.zombieoutpost.game.gamelogic.Prefabs;
import com.dralevia.zombieoutpost.game.gamelogic.orders.Order;
import com.dralevia.zombieoutpost.game.gamelogic.orders.OrderSlot;
import com.dralevia.zombieoutpost.game.gamelogic.orders.OrderState;
import com.dralevia.zombieoutpost.game.gamelogic.orders.OrderSystem;
import com.dralevia.zombieoutpost.game.gamelogic.people.Customer;
import com.dralevia.zombieoutpost.game.gamelogic.people.Person;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.Task;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.TaskType;
import com.dralevia.zombieoutpost.logic.OfferSystem;
import com.dralevia.zombieoutpost.ui.entities.EmojiEntity;
import com.dralevia.zombieoutpost.ui.utils.Emojis;
import com.lorbenia.talos.runtime.scene.GameObject;
import com.lorbenia.talos.runtime.scene.components.TransformComponent;

public class CustomerWaitingForOrderTask extends Task {

    /**
     * Delay in seconds between completion and finishing the order.
     */
    private static final float orderGettingDuration = 1f;
    /**
     * Seconds since the order state was first seen complete; only the complete branch advances it.
     */
    private float track = 0f;

    /**
     * Makes the bubble removal and the thanks roll happen once per run.
     */
    private boolean bubbleRemoved = false;

    @Override
    protected void onStart(World world, Person person) {
        super.onStart(world, person);
        Customer customer = (Customer)person;
        // Zeroed so that waiting counted elsewhere does not count toward the 15 s limit.
        customer.setWaitTime(0f);
    }

    @Override
    public void update(World world, Person person, float delta) {
        OrderSystem orderSystem = world.getOrderSystem();
        Customer customerPerson = (Customer)person;
        OrderSlot orderSlot = customerPerson.getOrderSlot();
        OrderState orderState = customerPerson.getOrderState();

        if(orderState.isComplete()) {
            boolean foundSpecialOrder = false;
            String orderName = "";

            //order is complete, wait a bit, then finish order
            if(!bubbleRemoved) {
                API.get(GameLogic.class).removeBubble(customerPerson);

                bubbleRemoved = true;
                // say thanks
                float chance = MathUtils.random();
                // MathUtils.random() returns a value in [0, 1), so about 30% of completions show a
                // thanks emoji.
                if(chance >= 0.7f) {
                    // libGDX's integer random includes both bounds, so 0, 1 and 2 are equally
                    // likely, and each picks one emoji.
                    int emojiType = MathUtils.random(0, 2);
                    if (emojiType == 0) {
                        EmojiEntity.show(person.getGameObject(), Emojis.Emoji.LOVE);
                    }
                    if (emojiType == 1) {
                        EmojiEntity.show(person.getGameObject(), Emojis.Emoji.HAPPY);
                    }
                    if (emojiType == 2) {
                        EmojiEntity.show(person.getGameObject(), Emojis.Emoji.THUMBS_UP);
                    }
                }
            }
            track+=delta;

            // The task completes in this same update, so track is never reset here.
            if(track>=orderGettingDuration) {

                // The throw path is tried only with a special zombie spawn area present and
                // special zombies left to kill.
                if(world.getSceneParser().getSpecialZombieSpawnArea()!=null&&world.getPeopleSystem().hasSpecialZombiesToKill()) {
                    for (Order order : orderState.getOrders()) {
                        // The first order named molotov-cocktail, oil or fire-starter, ignoring
                        // case, picks the item; later orders are not checked.
                        if(order.getName().equalsIgnoreCase("molotov-cocktail")) {
                            foundSpecialOrder = true;
                            orderName = order.getName();
                        } else if(order.getName().equalsIgnoreCase("oil")) {
                            foundSpecialOrder = true;
                            orderName = order.getName();
                        } else if(order.getName().equalsIgnoreCase("fire-starter")) {
                            foundSpecialOrder = true;
                            orderName = order.getName();
                        }
                        if(foundSpecialOrder) break;
                    }

                    if(foundSpecialOrder) {
                        GameObject selectItemPrefab = API.get(Prefabs.class).obtainItemToThrow(orderName);
                        // A null prefab drops through to the leaving path.
                        if(selectItemPrefab!=null) {
                            TransformComponent throwObjectTransform = selectItemPrefab.getComponent(TransformComponent.class);
                            throwObjectTransform.position.x = 0.5f;
                            throwObjectTransform.position.y = 0.5f;
                            person.getGameObject().addGameObject(selectItemPrefab);
                            customerPerson.setThrowingObject(selectItemPrefab);
                            // The order is finished before the next task type is set and the task
                            // completed, the same order as the leaving path.
                            orderSystem.finishOrder(orderSlot, customerPerson);
                            person.setNextTaskType(TaskType.CUSTOMER_GOING_TO_THROW);
                            setComplete(world, person, true);
                            return;
                        }
                    }

                }

                orderSystem.finishOrder(orderSlot, customerPerson);
                person.setNextTaskType(TaskType.CUSTOMER_LEAVING);

                setComplete(world, person, true);
            }

        } else {
            // The wait is stored on the customer, not on the task, so it is read and written back
            // every update.
            float waitTime = customerPerson.getWaitTime() + delta;
            customerPerson.setWaitTime(waitTime);

            // The test is strictly more than 15 s. Because the wait is zeroed below, an unserved
            // customer repeats this about every 15 s, for example at 30 s and 45 s in total.
            if(waitTime > 15f) {
                // customer is impatient, show an emoji and hide the bubble

                int emojiType = MathUtils.random(0,2);
                // The bubble is hidden before the emoji is chosen.
                API.get(GameLogic.class).quickHideBubble(customerPerson);
                if(emojiType == 0) {
                    EmojiEntity.show((person.getGameObject()), Emojis.Emoji.ANGRY);
                }
                if(emojiType == 1) {
                    EmojiEntity.show((person.getGameObject()), Emojis.Emoji.CRY);
                }
                if(emojiType == 2) {
                    EmojiEntity.show((person.getGameObject()), Emojis.Emoji.HEART_BROKEN);
                }

                // reset the time
                customerPerson.setWaitTime(0f);

                // report relevancy

                OfferSystem offerSystem = API.get(OfferSystem.class);
                // Called once each time the customer grows impatient, with fixed literal
                // arguments.
                offerSystem.reportRelevancy(0, 0, 30f);
            }
        }
    }

    @Override
    public void reset() {
        // Leaves the customer's wait time untouched; onStart zeroes it instead.
        super.reset();
        track = 0f;
        bubbleRemoved = false;
    }


}
