/*
 * Holds a customer while the weapon object tied to their order location plays its fire animation,
 * then sends them to the leaving task. On start the customer joins the leaving list and the weapon
 * is looked up by order location name in the scene parser's weapon map. If there is no such
 * object, or it has no Spine renderer, the flag is set at once. Otherwise a Spine listener sets
 * the flag when the fire animation ends and passes each animation event name to the audio
 * controller; update completes the task on the first call that sees the flag.
 */
package com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.customers;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Event;
import com.dralevia.engine.api.API;
import com.dralevia.engine.audio.AudioController;
import com.dralevia.zombieoutpost.game.World;
import com.dralevia.zombieoutpost.game.gamelogic.people.Customer;
import com.dralevia.zombieoutpost.game.gamelogic.people.Person;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.Task;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.TaskType;
import com.lorbenia.talos.runtime.scene.GameObject;
import com.lorbenia.talos.runtime.scene.components.SpineRendererComponent;

public class CustomerGoingToDamageASMBoss extends Task {
    /**
     * Written by the Spine listener callback and read by update; reset clears it for the next run.
     */
    private boolean animationComplete = false;

    @Override
    protected void onStart(World world, Person person) {
        super.onStart(world, person);

        Array<Customer> customersLeaving = world.getPeopleSystem().getCustomersLeaving();
        Customer customer = (Customer) person;

        customersLeaving.add(customer);

        String orderLocation = customer.getOrderSlot().getLocationData().getOrderLocationName();
        ObjectMap<String, GameObject> asmWeaponMap = world.getSceneParser().getAsmWeaponMap();
        if(asmWeaponMap.containsKey(orderLocation)) {
            SpineRendererComponent spineRendererComponent = asmWeaponMap.get(orderLocation).getComponent(SpineRendererComponent.class);
            if(spineRendererComponent != null) {
                // The animation runs on track 0 without looping, so its complete callback fires
                // when it ends instead of repeating.
                spineRendererComponent.animationState.setAnimation(0, "fire", false);
                // Old listeners are removed before adding this one, so only this task's listener
                // sets a flag or posts sounds from this animation state.
                spineRendererComponent.animationState.clearListeners();
                spineRendererComponent.animationState.addListener(new AnimationState.AnimationStateAdapter() {
                    @Override
                    public void complete(AnimationState.TrackEntry entry) {
                        // The name is checked so that the end of any other animation on the state
                        // does not end the task.
                        if(entry.getAnimation().getName().equals("fire")) {
                            animationComplete = true;
                        }
                    }

                    @Override
                    public void event(AnimationState.TrackEntry entry, Event event) {
                        super.event(entry, event);
                        AudioController ac = API.get(AudioController.class);
                        // The sound is posted on the customer's audio object, and the Spine event
                        // name is used as the audio event name.
                        ac.postEvent(person.getAkGameObject(), event.getData().getName());
                    }
                });
            } else {
                // With nothing to wait for, the next update completes the task at once.
                animationComplete = true;
            }
        } else {
            animationComplete = true;
        }
    }

    @Override
    public void update(World world, Person person, float delta) {
        if(animationComplete) {
            setComplete(world, person, true);
        }
    }

    @Override
    protected void onComplete(World world, Person person) {
        super.onComplete(world, person);

        Customer customer = (Customer) person;

        person.setNextTaskType(TaskType.CUSTOMER_LEAVING);
    }

    @Override
    public void reset() {
        super.reset();

        animationComplete = false;
    }
}
