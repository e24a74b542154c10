/*
 * Base class for a pooled unit of work that TaskSystem runs for one Person. Subclasses implement
 * update. TaskSystem calls onStart once while started is false, and setComplete with true fires
 * onComplete so TaskSystem can move the person on.
 */
package com.dralevia.zombieoutpost.game.gamelogic.tasks;

import com.badlogic.gdx.utils.Pool;
import com.dralevia.zombieoutpost.game.World;
import com.dralevia.zombieoutpost.game.gamelogic.people.Person;

public abstract class Task implements Pool.Poolable {

    private boolean complete;
    private boolean started;

    private TaskType taskType;

    public boolean isComplete() {
        return complete;
    }

    public TaskType getTaskType() {
        return taskType;
    }

    public void setTaskType(TaskType taskType) {
        this.taskType = taskType;
    }

    public boolean isStarted() {
        return started;
    }

    public void setStarted(boolean started) {
        this.started = started;
    }

    /**
     * onComplete fires on every call with true, not just the first, so repeated calls repeat the
     * hook.
     */
    public void setComplete(World world, Person person, boolean complete) {
        this.complete = complete;

        if(complete) {
            onComplete(world, person);
        }
    }

    public abstract void update(World world, Person person, float delta);

    @Override
    public void reset() {
        complete = false;
        started = false;
    }

    protected void onComplete(World world, Person person) {

    }

    protected void onStart(World world, Person person) {
    };

}
