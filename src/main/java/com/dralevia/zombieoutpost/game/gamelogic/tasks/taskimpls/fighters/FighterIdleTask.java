/*
 * Keeps an idle fighter near its spawn point and watches for zombies. Each frame it first lets the
 * inherited movement advance along any current path. It then finds the nearest zombie by a linear
 * scan and, if that zombie is within vision distance, stores it as the attack target and hands
 * over to the targeting task. Otherwise the fighter walks back toward a random point near spawn if
 * it has strayed past the leash distance. If it has not, it waits a random 3 to 6 seconds and then
 * wanders to a new random point near spawn.
 */
package com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.fighters;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.dralevia.zombieoutpost.game.World;
import com.dralevia.zombieoutpost.game.gamelogic.pathing.LocationWithFloat;
import com.dralevia.zombieoutpost.game.gamelogic.people.Fighter;
import com.dralevia.zombieoutpost.game.gamelogic.people.Person;
import com.dralevia.zombieoutpost.game.gamelogic.people.Zombie;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.TaskType;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.MovingTask;

import java.util.Iterator;

public class FighterIdleTask extends MovingTask {

    public static final float VISION_DISTANCE = 10f;
    public static final float MAX_DISTANCE_FROM_SPAWN = 8f;

    /**
     * Seconds to wait before the next wander; zero means no wait has been drawn yet.
     */
    private float randomWalkWait;
    /**
     * Seconds elapsed since the current wait began.
     */
    private float randomWalkTrack;

    /**
     * Reused for every destination so no new location is built per path request.
     */
    LocationWithFloat temp;

    public FighterIdleTask() {
        randomWalkTrack = 0;
        randomWalkWait = 0;
        temp = new LocationWithFloat(0, 0);
    }

    @Override
    public void update(World world, Person person, float delta) {

        Fighter fighter = (Fighter) person;

        // Movement runs before the zombie check, so the fighter still steps along its path on the
        // frame it spots a target.
        super.update(world, person, delta);

        Array<Zombie> zombies = world.getPeopleSystem().getZombies();
        if (zombies.size > 0) {
            Iterator<Zombie> iterator = zombies.iterator();
            Zombie nearestZombie = null;
            float minDistance = Float.MAX_VALUE;

            while (iterator.hasNext()) {
                Zombie zombie = iterator.next();
                float distance = Vector2.dst(zombie.getX(), zombie.getY(), person.getX(), person.getY());
                if (distance < minDistance) {
                    minDistance = distance;
                    nearestZombie = zombie;
                }
            }

            if (nearestZombie != null) {
                // check the distance to the nearest zombie
                if (minDistance <= VISION_DISTANCE) {
                    // if close enough target it
                    fighter.setAttackTarget(nearestZombie);
                    fighter.setNextTaskType(TaskType.FIGHTER_TARGET);
                    setComplete(world, person, true);
                    return;
                }
            }
        }

        // walk around

        float spawnX = person.getSpawnX();
        float spawnY = person.getSpawnY();

        float currentX = person.getX();
        float currentY = person.getY();

        float distance = Vector2.dst(currentX, currentY, spawnX, spawnY);

        if (distance > MAX_DISTANCE_FROM_SPAWN) {
            // Need to recall him back to the spawn point.
            if (!hasAllocatedPath) {
                atFinalDestination = false;

                // Offsets of up to 4 units on each axis put the point at most about 5.66 units
                // from spawn, inside the 8 unit leash, so reaching it does not trigger another
                // recall.
                float wantedDestinationX = spawnX + MathUtils.random(-4f, 4f);
                float wantedDestinationY = spawnY + MathUtils.random(-4f, 4f);

                temp.setFromWorld(wantedDestinationX, wantedDestinationY);
                setPathDestination(world, person, temp);
            }

        } else {
            // logic for walking around a random bit

            if (randomWalkWait == 0) {
                // we need to initiate the timer
                randomWalkWait = MathUtils.random(3, 6);
            }

            // The wander timer does not advance while the fighter is outside the leash.
            randomWalkTrack += delta;

            if (randomWalkTrack > randomWalkWait) {
                // it's time to move
                atFinalDestination = false;

                float wantedDestinationX = spawnX + MathUtils.random(-4f, 4f);
                float wantedDestinationY = spawnY + MathUtils.random(-4f, 4f);

                temp.setFromWorld(wantedDestinationX, wantedDestinationY);
                setPathDestination(world, person, temp);

                randomWalkWait = MathUtils.random(3f, 6f);
                randomWalkTrack = 0;
            }
        }
    }

    @Override
    protected void setPathDestination(World world, Person person, LocationWithFloat locationWithFloat) {
        super.setPathDestination(world, person, locationWithFloat);
    }

    @Override
    public void reset() {
        super.reset();
        // Zeroing both timers makes the next run draw a fresh wait before the first wander.
        randomWalkTrack = 0;
        randomWalkWait = 0;
    }
}
