/*
 * Keeps a worker attacking its loot zombie target until the target dies or leaves the world's loot
 * zombie list, then stops the worker and sends it to idle. An attack timer grows by dt only while
 * no attack is running, resets when an attack starts, and gates each new attack against the
 * worker's agility.
 */
package com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.workers;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.dralevia.zombieoutpost.game.World;
import com.dralevia.zombieoutpost.game.gamelogic.people.Person;
import com.dralevia.zombieoutpost.game.gamelogic.people.Worker;
import com.dralevia.zombieoutpost.game.gamelogic.people.Zombie;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.Task;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.TaskType;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.fighters.FighterStyle;

public class WorkerAttackLootZombieTask extends Task {

    @Override
    public void update(World world, Person person, float dt) {
        Worker worker = (Worker) person;
        if(!worker.isAttacking()) {
            worker.setAttackTrack(worker.getAttackTrack() + dt);
        }

        Person targetPerson = worker.getAttackTarget();
        Array<Zombie> lootZombies = world.getPeopleSystem().getLootZombies();

        // contains with true compares by identity, so only this exact zombie instance keeps the
        // task going.
        if(!targetPerson.isAlive() || !lootZombies.contains((Zombie) targetPerson, true)) {
            // target is dead or no longer a loot zombie

            worker.setVelocity(0f, 0f);
            worker.setNextTaskType(TaskType.WORKER_IDLE);

            setComplete(world, person, true);
            return;
        }

        // attack
        if(canAttack(worker, targetPerson)) {
            world.getAttackSystem().startAttackAnimation(worker, targetPerson);
            worker.setAttackTrack(0f);
        }
    }

    /**
     * Both comparisons are inclusive: 5 for ranged and 0.5 for melee. Any other style is out of
     * range.
     */
    private boolean isInAttackRange(float distance, Worker worker) {
        switch (worker.getFighterStyle()) {
            case RANGED:
                return distance <= 5f;
            case MELEE:
                return distance <= 0.5f;
        }
        return false;
    }

    /**
     * Only melee workers are range-checked here, so ranged workers attack at any distance. The
     * first attack fires at once. Later attacks wait until the timer reaches agility: with agility
     * 1.2 at dt 0.016, that is 75 frames after the previous attack ends.
     */
    private boolean canAttack(Worker worker, Person targetPerson) {
        if(worker.getFighterStyle() == FighterStyle.MELEE) {
            float dist = Vector2.dst(targetPerson.getX(), targetPerson.getY(), worker.getX(), worker.getY());
            boolean inRange = isInAttackRange(dist, worker);
            if(!inRange) {
                return false;
            }
        }

        if(worker.isAttacking()) {
            return false;
        }

        if(worker.isFirstAttack()) {
            worker.setFirstAttack(false);
            return true;
        }

        float agility = worker.getAgility();

        return worker.getAttackTrack() >= agility;
    }

}
