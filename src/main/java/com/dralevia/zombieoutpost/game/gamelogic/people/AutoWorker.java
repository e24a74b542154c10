/*
 * Worker whose physics step does nothing; task selection and reset behave exactly as in Worker.
 */
package com.dralevia.zombieoutpost.game.gamelogic.people;

import com.dralevia.zombieoutpost.game.World;
import com.dralevia.zombieoutpost.game.gamelogic.PeopleSystem;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.TaskType;

public class AutoWorker extends Worker {
    public AutoWorker(PeopleSystem peopleSystem, String uiTextureName) {
        super(peopleSystem, uiTextureName);
    }

    @Override
    public void setNextTaskType(TaskType taskType) {
        super.setNextTaskType(taskType);
    }

    /**
     * Leaving this empty means world updates never move this person through physics.
     */
    @Override
    public void updatePhysics(World world, float dt) {
        // no physics update for auto workers
    }

    @Override
    public void reset() {
        super.reset();
    }
}
