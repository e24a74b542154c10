/*
 * Plays a short flex. Once about 0.3 of accumulated delta has passed, it shows a lightning-bolt
 * emoji over the person. After a further 0.7, it queues the idle task and completes itself.
 */
package com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.workers;

import com.dralevia.zombieoutpost.game.World;
import com.dralevia.zombieoutpost.game.gamelogic.people.Person;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.Task;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.TaskType;
import com.dralevia.zombieoutpost.ui.entities.EmojiEntity;
import com.dralevia.zombieoutpost.ui.utils.Emojis;

public class WorkerFlexItsSpeedTask extends Task {
    private float beforeShowFlexTimer = 0.3f;
    private float showFlexTimer = 0.7f;
    private boolean flexed;

    @Override
    protected void onStart(World world, Person person) {
        super.onStart(world, person);
    }

    @Override
    public void update(World world, Person person, float delta) {
        beforeShowFlexTimer -= delta;
        // The flexed flag makes the emoji appear only once. The second timer counts down only
        // after the emoji has been shown.
        if(beforeShowFlexTimer < 0 && !flexed) {
            EmojiEntity.show(person.getGameObject(), Emojis.Emoji.LIGHT_BOLT);
            flexed = true;
        }

        if(flexed) {
            showFlexTimer -= delta;
        }

        if(showFlexTimer < 0) {
            person.setNextTaskType(TaskType.WORKER_IDLE);
            setComplete(world, person, true);
        }
    }
}
