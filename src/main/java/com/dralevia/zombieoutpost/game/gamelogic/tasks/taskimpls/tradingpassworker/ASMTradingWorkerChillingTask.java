/*
 * Task that turns a person to face front when it starts and then leaves them standing, because its
 * per-frame update does no work and queues no next task.
 */
package com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.tradingpassworker;

import com.dralevia.zombieoutpost.game.World;
import com.dralevia.zombieoutpost.game.gamelogic.people.Person;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.Task;

public class ASMTradingWorkerChillingTask extends Task {
    @Override
    protected void onStart(World world, Person person) {
        super.onStart(world, person);

        person.setFacingFront(true);
    }

    @Override
    public void update(World world, Person person, float delta) {
        // The worker just stands facing front; nothing to update.
    }
}
