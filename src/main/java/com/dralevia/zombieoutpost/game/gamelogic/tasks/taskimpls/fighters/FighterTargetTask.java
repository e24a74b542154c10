/*
 * Moves a fighter toward its attack target until it is close enough to attack. Each frame it
 * returns to idle if the target has died. Once the target is within the ranged attack distance it
 * switches to the attack task. Otherwise it requests a path to the target's position and lets the
 * inherited movement follow it.
 */
package com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.fighters;

import com.badlogic.gdx.math.Vector2;
import com.dralevia.zombieoutpost.game.World;
import com.dralevia.zombieoutpost.game.gamelogic.pathing.LocationWithFloat;
import com.dralevia.zombieoutpost.game.gamelogic.people.Person;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.TaskType;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.MovingTask;

public class FighterTargetTask extends MovingTask {

    LocationWithFloat temp;

    public FighterTargetTask() {
        temp = new LocationWithFloat(0f, 0f);
    }

    @Override
    public void update(World world, Person person, float delta) {
        // check if enemy is alive
        if (!person.getAttackTarget().isAlive()) {
            // if not alive return to idle.
            person.setNextTaskType(TaskType.FIGHTER_IDLE);
            setComplete(world, person, true);
            return;
        }
        Person targetPersonCurrentPosition = person.getAttackTarget();
        // check the distance to the target
        float distance = Vector2.dst(targetPersonCurrentPosition.getX(), targetPersonCurrentPosition.getY(),
                person.getX(), person.getY());

        // This threshold is the same whatever the fighter's style.
        if (distance < FighterAttackTask.RANGED_DISTANCE) {
            // switch to attack
            person.setNextTaskType(TaskType.FIGHTER_ATTACK);
            setComplete(world, person, true);
            return;
        }

        // if needed pathfind
        if (!hasAllocatedPath) {
            temp.setFromWorld(targetPersonCurrentPosition.getX(), targetPersonCurrentPosition.getY());
            setPathDestination(world, person, temp);
        }

        super.update(world, person, delta);
    }

    @Override
    protected boolean additionalTaskComplete(World world, Person person, float delta) {


        return super.additionalTaskComplete(world, person, delta);
    }
}
