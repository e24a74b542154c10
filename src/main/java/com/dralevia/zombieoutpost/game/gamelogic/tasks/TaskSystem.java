/*
 * Drives each person's Task every frame and chooses the next one, recycling Task objects through
 * one pool per concrete class. update starts a task once via onStart, ticks it, and hands over to
 * checkNextTask when the task reports complete. checkNextTask takes the person's queued next type
 * or, when there is no task and nothing queued, a default for the person's kind. Pools are created
 * on first request and build instances by reflection, and obtainTask(TaskType) stamps each
 * instance with the type it was asked for.
 */
package com.dralevia.zombieoutpost.game.gamelogic.tasks;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.reflect.ClassReflection;
import com.badlogic.gdx.utils.reflect.ReflectionException;
import com.dralevia.engine.pooling.PoolWithBookkeeping;
import com.dralevia.zombieoutpost.game.World;
import com.dralevia.zombieoutpost.game.gamelogic.people.AutoWorker;
import com.dralevia.zombieoutpost.game.gamelogic.people.Customer;
import com.dralevia.zombieoutpost.game.gamelogic.people.Person;
import com.dralevia.zombieoutpost.game.gamelogic.people.Worker;

public class TaskSystem {

    /**
     * Keyed by runtime class, so a task freed with freeTask returns to the pool that made it.
     */
    private ObjectMap<Class<? extends Task>, PoolWithBookkeeping<Task>> taskPool = new ObjectMap<Class<? extends Task>, PoolWithBookkeeping<Task>>();

    private <T extends Task> PoolWithBookkeeping<T> getPool(Class<T> taskClass) {
        if (!taskPool.containsKey(taskClass)) {
            taskPool.put(taskClass, new PoolWithBookkeeping<Task>(taskClass.getSimpleName() + "-pool") {

                @Override
                protected Task newObject() {
                    try {
                        // Needs a no-argument constructor; a ReflectionException surfaces from
                        // obtain as an unchecked RuntimeException.
                        return ClassReflection.newInstance(taskClass);
                    } catch (ReflectionException e) {
                        throw new RuntimeException(e);
                    }
                }
            });
        }
        // The cast holds because the pool stored under taskClass only ever creates taskClass
        // instances.
        return (PoolWithBookkeeping<T>) taskPool.get(taskClass);
    }

    private <T extends Task> T obtainTask(Class<T> c) {
        return getPool(c).obtain();
    }

    public <T extends Task> void freeTask(T task) {
        getPool((Class<T>) task.getClass()).free(task);
    }

    public Task obtainTask(TaskType type) {
        Task task = obtainTask(type.getTaskClazz());
        task.setTaskType(type);
        return task;
    }

    public void update(World world, Array<Person> people, float delta) {
        for(Person person : people) {
            update(world, person, delta);
        }
    }

    public void update(World world, Person person, float delta) {

        Task currentTask = person.getTask();

        // no current task
        if(currentTask == null) {
            // A newly set task is not started or ticked until the next update call for this
            // person.
            checkNextTask(currentTask, world, person);
        } else {
            if(!currentTask.isStarted()) {
                currentTask.setStarted(true);
                currentTask.onStart(world, person);
            }
            currentTask.update(world, person, delta);

            if(currentTask.isComplete()) {
                checkNextTask(currentTask, world, person);
            }
        }
    }

    /**
     * With a null task and nothing queued, a Customer gets CUSTOMER_LEAVING, an AutoWorker gets
     * WORKER_AUTO_WORKER and any other Worker gets WORKER_IDLE. AutoWorker is tested first, so a
     * person matching both gets the auto-worker task. A person of any other kind keeps a null
     * task.
     */
    private void checkNextTask(Task currentTask, World world, Person person) {
        if(currentTask == null) {
            if(person.getNextTaskType() != null) {
                TaskType nextTaskType = person.getNextTaskType();
                person.setNextTaskType(null);
                person.setTask(obtainTask(nextTaskType));
            } else {
                // no more commands - assign the default task for this kind of person
                if(person instanceof Customer) {
                    person.setTask(obtainTask(TaskType.CUSTOMER_LEAVING));
                } else if(person instanceof AutoWorker) {
                    person.setTask(obtainTask(TaskType.WORKER_AUTO_WORKER));
                } else if(person instanceof Worker){
                    person.setTask(obtainTask(TaskType.WORKER_IDLE));
                }
            }
        } else {
            // check if command is issued
            if(person.getNextTaskType() != null) {
                TaskType nextTaskType = person.getNextTaskType();
                person.setNextTaskType(null);
                // The finished task goes back to its pool before the new one is obtained.
                freeTask(person.getTask());
                person.setTask(obtainTask(nextTaskType));
            } else {
                // With nothing queued, the finished task stays assigned and keeps being updated
                // each frame; only a completed DIE task marks the person to be killed.
                if(person.getTask().getTaskType() == TaskType.DIE) {
                    if(person.getTask().isComplete()) {
                        person.setToKill(true);
                    }
                }
            }
        }
    }
}
