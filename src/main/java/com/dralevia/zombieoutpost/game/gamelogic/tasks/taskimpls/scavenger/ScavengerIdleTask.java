/*
 * Holds a scavenger still at its work point, showing its bubble and idle animation, and sets
 * exiting as the next task when the task completes. Nothing in this class marks the task complete;
 * that is left to whoever calls setComplete.
 */
package com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.scavenger;

import com.esotericsoftware.spine.AnimationState;
import com.dralevia.zombieoutpost.game.World;
import com.dralevia.zombieoutpost.game.gamelogic.people.Person;
import com.dralevia.zombieoutpost.game.gamelogic.people.Scavenger;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.Task;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.TaskType;
import com.lorbenia.talos.runtime.scene.components.SpineRendererComponent;

public class ScavengerIdleTask extends Task {

    @Override
    protected void onStart(World world, Person person) {
        super.onStart(world, person);
        // Only scavengers have a bubble, so other people skip it but still get the animations.
        if(person instanceof Scavenger) {
            Scavenger scavenger = (Scavenger) person;
            scavenger.getBubble().setVisible(true);
        }
        SpineRendererComponent spineRendererComponent = person.getGameObject().getComponent(SpineRendererComponent.class);
        AnimationState animationState = spineRendererComponent.animationState;
        animationState.setAnimation(0, "start-idle", false);
        animationState.addAnimation(0, "idle", true, 0f);

    }

    @Override
    public void update(World world, Person person, float delta) {
        // Velocity is zeroed every update so the scavenger stays in place for as long as it is
        // idle.
        person.setVelocity(0, 0);
    }

    @Override
    protected void onComplete(World world, Person person) {
        super.onComplete(world, person);
        person.setNextTaskType(TaskType.SCAVENGER_EXITING);
    }
}
