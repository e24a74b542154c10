/*
 * Runs a fighter's attack on its chosen zombie each frame. It builds up a cooldown timer while no
 * attack animation is playing. It sends the fighter back to idle when the target is dead, no
 * longer in the world's zombie list, or more than 10 units away. Otherwise it asks the attack
 * system to start an attack once the fighter is in range for its style and the cooldown allows.
 * The attack target must already be set when this task runs.
 */
package com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.fighters;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.dralevia.zombieoutpost.game.World;
import com.dralevia.zombieoutpost.game.gamelogic.pathing.LocationWithFloat;
import com.dralevia.zombieoutpost.game.gamelogic.people.Fighter;
import com.dralevia.zombieoutpost.game.gamelogic.people.Person;
import com.dralevia.zombieoutpost.game.gamelogic.people.Zombie;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.Task;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.TaskType;

public class FighterAttackTask extends Task {
    public static final float MELEE_DISTANCE  = 0.5f;
    public static final float RANGED_DISTANCE = 5f;

    private LocationWithFloat tempLocationWithfloat;

    public FighterAttackTask() {
        tempLocationWithfloat = new LocationWithFloat(0,0);
    }

    @Override
    public void update(World world, Person person, float delta) {

        Fighter fighter = (Fighter) person;

        // The cooldown only advances between attacks, so time spent in an attack animation does
        // not count toward the next one.
        if (!fighter.isAttacking()) {
            float attackTrack = fighter.getAttackTrack();

            attackTrack += delta;

            fighter.setAttackTrack(attackTrack);
        }

        Person attackTarget = fighter.getAttackTarget();

        Array<Zombie> zombies = world.getPeopleSystem().getZombies();
        // The list check compares by identity, so only this exact zombie object counts as still
        // present.
        if (!attackTarget.isAlive() || !zombies.contains((Zombie) attackTarget, true)) {
            // target has died / become invalid we go back to idle
            fighter.setVelocity(0, 0);
            fighter.setNextTaskType(TaskType.FIGHTER_IDLE);
            setComplete(world, person, true);
            return;
        }

        float distance = Vector2.dst(attackTarget.getX(), attackTarget.getY(), fighter.getX(), fighter.getY());
        if (distance > 10f) {
            // switch to Idle
            fighter.setVelocity(0f, 0f);
            fighter.setNextTaskType(TaskType.FIGHTER_IDLE);
            setComplete(world, person, true);
            return;
        }

        // Range is tested first so that canAttack, which clears the first-attack flag, runs only
        // when the fighter is in range.
        if (isInAttackRange(distance, fighter) && canAttack(fighter)) {
            // Start attacking
            world.getAttackSystem().startAttackAnimation(fighter, attackTarget);
            // Restarting the timer at zero begins the cooldown for the next attack.
            fighter.setAttackTrack(0f);
        }

    }

    private boolean isInAttackRange(float distance, Fighter fighter) {
        switch (fighter.getFighterStyle()) {
            case RANGED: return distance <= RANGED_DISTANCE;
            case MELEE: return distance <= MELEE_DISTANCE;

        }
        return false;
    }

    private boolean canAttack(Fighter fighter) {
        if(fighter.isAttacking()) {
            return false;
        }

        if(fighter.isFirstAttack()) {
            fighter.setFirstAttack(false);
            return true;
        }

        float agility = fighter.getAgility();

        // Agility acts as the cooldown in the same units as delta; with agility 1.5 and a delta of
        // 0.016, about 94 frames pass between attacks.
        return fighter.getAttackTrack() >= agility;
    }
}
