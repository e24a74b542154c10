/*
 * Brings a newly arrived scavenger to the scene's scavenger point. It plays the appear animation
 * followed by a looping walk. It requests a path on the first update and follows that path on
 * later ones. It sets the idle task as next once the task is marked complete.
 */
package com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.scavenger;

import com.esotericsoftware.spine.AnimationState;
import com.dralevia.zombieoutpost.game.World;
import com.dralevia.zombieoutpost.game.gamelogic.people.Person;
import com.dralevia.zombieoutpost.game.gamelogic.people.Scavenger;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.TaskType;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.MovingTask;
import com.lorbenia.talos.runtime.scene.components.SpineRendererComponent;

public class ScavengerGoingToWorkTask extends MovingTask {
    @Override
    protected void onStart(World world, Person person) {
        super.onStart(world, person);
        SpineRendererComponent spineRendererComponent = person.getGameObject().getComponent(SpineRendererComponent.class);
        AnimationState animationState = spineRendererComponent.animationState;
        animationState.setAnimation(0, "appear", false);
        // Queued behind appear with no delay, so walking starts as soon as appear finishes and
        // then loops.
        animationState.addAnimation(0, "walking", true, 0f);

    }

    @Override
    public void update(World world, Person person, float delta) {
        Scavenger scavenger = (Scavenger) person;

        if(!hasAllocatedPath) {
            // The update that requests the path does not move the scavenger; following it begins
            // on the next update.
            setPathDestination(world, person, world.getSceneParser().getScavengerPoint());
        } else {
            super.update(world, person, delta);
        }
    }

    @Override
    public void setComplete(World world, Person person, boolean complete) {
        super.setComplete(world, person, complete);
        // The next task is set only when the flag is true, so clearing completion leaves the next
        // task unchanged.
        if(complete) {
            person.setNextTaskType(TaskType.SCAVENGER_IDLE);
        }
    }
}
