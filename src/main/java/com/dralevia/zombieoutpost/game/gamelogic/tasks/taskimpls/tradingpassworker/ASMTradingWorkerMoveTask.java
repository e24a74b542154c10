/*
 * Moving task for a TradingPassAsmWorker. When it starts, it queues the ASM idle task as the next
 * task. On each update before a path exists, it converts the worker's target location into a path
 * destination, then hands movement to MovingTask.
 */
package com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.tradingpassworker;

import com.badlogic.gdx.math.Vector2;
import com.dralevia.zombieoutpost.game.World;
import com.dralevia.zombieoutpost.game.gamelogic.pathing.LocationWithFloat;
import com.dralevia.zombieoutpost.game.gamelogic.people.Person;
import com.dralevia.zombieoutpost.game.gamelogic.people.TradingPassAsmWorker;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.TaskType;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.MovingTask;

public class ASMTradingWorkerMoveTask extends MovingTask {

    /**
     * Reused destination holder that setFromWorld overwrites before each path request, so no new
     * location is allocated per call.
     */
    private final LocationWithFloat locationWithFloat = new LocationWithFloat(0, 0);

    @Override
    protected void onStart(World world, Person person) {
        super.onStart(world, person);

        person.setNextTaskType(TaskType.TRADING_PASS_ASM_WORKER_IDLE);
    }

    @Override
    public void update(World world, Person person, float delta) {
        // The cast throws ClassCastException if this task is ever given any other kind of Person.
        TradingPassAsmWorker asmWorker = (TradingPassAsmWorker)person;

        if(!hasAllocatedPath) {
            Vector2 workerTargetLocation = asmWorker.getTargetLocation();
            locationWithFloat.setFromWorld(workerTargetLocation.x, workerTargetLocation.y);
            setPathDestination(world, person, locationWithFloat);
        }

        super.update(world, person, delta);
    }
}
