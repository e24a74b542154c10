/*
 * Runs a person's death over successive updates. The first update calls onDeath once; for a zombie
 * it also plays the death effect and shrinks the attached actor to nothing over 0.4 seconds before
 * detaching it. Elapsed time builds up on each update, and once it passes the wait (0.4 s for
 * zombies, zero for anyone else) the task completes and the person is flagged to be killed. reset
 * clears both fields so the instance can run again.
 */
package com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.dralevia.zombieoutpost.game.World;
import com.dralevia.zombieoutpost.game.entities.ActorPersonBinder;
import com.dralevia.zombieoutpost.game.entities.ZombieDeathEffect;
import com.dralevia.zombieoutpost.game.gamelogic.people.Person;
import com.dralevia.zombieoutpost.game.gamelogic.people.Zombie;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.Task;

public class DieTask extends Task {
    /**
     * Seconds added up across update calls since the task began, compared against the per-type
     * wait.
     */
    private float deathTrack = 0f;
    private boolean deathAnimTriggered = false;


    @Override
    public void update(World world, Person person, float delta) {
        // The zombie wait matches the 0.4 s scale-down below, so the zombie is not flagged for
        // removal before the shrink has played: at a delta of about 0.0167 that is roughly 25
        // updates.
        final float deathAnimWaitTimeSec = person instanceof Zombie ? 0.4f : 0f;

        deathTrack += delta;

        if (!deathAnimTriggered) {
            deathAnimTriggered = true;

            person.onDeath();

            // TODO: is this a general method?
            if (person instanceof Zombie) {
                ZombieDeathEffect.play(person.getX(), person.getY());

                final ActorPersonBinder actorPersonBinder = person.attachToEntity();
                // The actor detaches itself when its own scale action ends, separately from this
                // task's timer.
                actorPersonBinder.getActor().addAction(
                        Actions.sequence(
                                Actions.scaleTo(0.0f,0.0f,0.4f),
                                Actions.run(new Runnable() {
                                    @Override
                                    public void run() {
                                        actorPersonBinder.detach();
                                    }
                                })
                        )
                );
            }
        }

        // The comparison is strict, so a non-zombie still waits if the first delta is zero and
        // finishes on the first update with a positive delta.
        if (deathTrack > deathAnimWaitTimeSec) {
            setComplete(world, person, true);

            person.setToKill(true);
        }
    }

    @Override
    public void reset() {
        super.reset();

        deathTrack= 0;
        deathAnimTriggered = false;
    }
}
