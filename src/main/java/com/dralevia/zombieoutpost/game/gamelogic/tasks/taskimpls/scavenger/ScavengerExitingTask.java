/*
 * Walks a scavenger to the scene's exit while its disappear animation plays, then sets dying as
 * its next task once the task completes.
 */
package com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.scavenger;

import com.dralevia.zombieoutpost.game.World;
import com.dralevia.zombieoutpost.game.gamelogic.people.Person;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.TaskType;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.MovingTask;
import com.lorbenia.talos.runtime.scene.components.SpineRendererComponent;

public class ScavengerExitingTask extends MovingTask {
    @Override
    protected void onStart(World world, Person person) {
        super.onStart(world, person);
        SpineRendererComponent spineRendererComponent = person.getGameObject().getComponent(SpineRendererComponent.class);
        // Track 0 with looping off plays the animation once, replacing whatever was playing on
        // that track.
        spineRendererComponent.animationState.setAnimation(0, "disappear", false);
    }

    @Override
    public void update(World world, Person person, float delta) {
        // The update that requests the path does not move the scavenger; movement starts on the
        // following update.
        if(!hasAllocatedPath) {
            setPathDestination(world, person, world.getSceneParser().getScavengerExit());
        } else {
            super.update(world, person, delta);
        }
    }

    @Override
    protected void onComplete(World world, Person person) {
        super.onComplete(world, person);

        person.setNextTaskType(TaskType.DIE);
    }
}
