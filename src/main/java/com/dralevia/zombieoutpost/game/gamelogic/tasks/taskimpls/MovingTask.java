package com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls;

import com.badlogic.gdx.ai.pfa.GraphPath;
import com.badlogic.gdx.ai.steer.behaviors.FollowPath;
import com.badlogic.gdx.ai.steer.utils.paths.LinePath;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Queue;
import com.dralevia.zombieoutpost.game.World;
import com.dralevia.zombieoutpost.game.gamelogic.pathing.GridLocation;
import com.dralevia.zombieoutpost.game.gamelogic.pathing.LocationWithFloat;
import com.dralevia.zombieoutpost.game.gamelogic.people.Person;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.Task;

/**
 * Base class to provide movement pathing tasks which can then inherit from it and follow the right pattern
 * TODO: It would be nice to make the point of collision detection a check that can be overwritten in the inheriting class
 * TODO: various animation stuff could be pushed up to this class (not least of all the state machine)
 */
public class MovingTask extends Task {
    public static final float EPSILON = 0.001f;

    /**
     * Grid cells of the current path. setPathDestination appends the exact target location as the
     * last entry.
     */
    private Queue<GridLocation> taskLocations = new Queue<GridLocation>();
    protected boolean atFinalDestination = false;
    protected boolean hasAllocatedPath = false;

    public Queue<GridLocation> getTaskLocations() {
        return taskLocations;
    }

    public boolean isAtFinalDestination() {
        return atFinalDestination;
    }

    public void setAtFinalDestination(boolean atFinalDestination) {
        this.atFinalDestination = atFinalDestination;
    }

    /**
     * The arrival check runs first so that reaching the end can complete the task in the same
     * update.
     */
    @Override
    public void update(World world, Person person, float delta) {
        // do our collision check
        if(!atFinalDestination) {
            checkCollision(person);
        }

        // then check if we're done movement
        if(checkCompletionCriteria() && additionalTaskComplete(world, person, delta)) {
            person.setStationary();
            setComplete(world, person, true);
        }
    }

    protected boolean checkCompletionCriteria() {
        return atFinalDestination;
    }

    /**
     * Distance from the person to the end point of the path being followed
     * @param person
     */
    protected float distanceFromFinalLocation(Person person) {
        if(taskLocations.size > 0) {

            FollowPath<Vector2, LinePath.LinePathParam> pathFollowing = person.getSteeringBehavior().getPathFollowing();
            // With no path following set this reports 0, so a non-empty path counts as reached.
            if(pathFollowing == null) return 0f;
            Vector2 endPoint = pathFollowing.getPath().getEndPoint();
            return Vector2.dst(person.getX(), person.getY(), endPoint.x, endPoint.y);
        } else {
            return 0f;
        }
    }

    protected boolean isAtLastDestination(Person person) {
        // Arrival tolerance is 1 world unit for speeds above 9 and 0.1 otherwise. An empty path is
        // never reached.
        return taskLocations.size > 0 && distanceFromFinalLocation(person) <= (person.getSpeed() > 9 ? 1f : 0.1f);
    }

    private void checkCollision(Person person) {
        if(isAtLastDestination(person)) {
            reachedDestination(person);
        }
    }

    /**
     * Perform stuff when we've mate collision of some sort with a thing
     */
    protected void reachedDestination(Person person) {
        atFinalDestination = true;
    }

    /**
     * Set a location for this person to move to in their next task queue
     */
    protected void setPathDestination(World world, Person person, LocationWithFloat lwf) {
        // Replaces any previous path. Both ends snap to the closest pathable grid cell before the
        // graph search.
        taskLocations.clear();
        GridLocation startLocation = world.getPathing().findClosetPathableLocation(person.getX(), person.getY());

        GridLocation endLocation = world.getPathing().findClosetPathableLocation(lwf);

        final GraphPath<GridLocation> path = world.getPathing().getWorldGraph().findPath(startLocation, endLocation);

        for (int pathI = 0; pathI < path.getCount(); pathI++) {
            GridLocation pathLocation = path.get(pathI);
            taskLocations.addLast(pathLocation);
        }

        // An empty path leaves hasAllocatedPath false, so subclasses that check it try again on
        // the next update.
        if (!taskLocations.isEmpty()) {
            GridLocation pathLocation = taskLocations.last();
            if (pathLocation.getX() == lwf.getX() && pathLocation.getY() == lwf.getY()) {
                //if last location of path is same as pathing target, we trim it, and append float location
            }

            // Drops trailing cells whose centres lie within 0.8 of the exact target, so the actor
            // does not step to a nearby cell centre first. For example, cell (3,4) has its centre
            // at (3.5,4.5); a target at (3.9,4.6) is about 0.41 away, so that cell is removed.
            while (taskLocations.size > 0 && Vector2.dst(taskLocations.last().getX() + 0.5f, taskLocations.last().getY() + 0.5f, lwf.getWorldX(), lwf.getWorldY()) < 0.8f) {
                taskLocations.removeLast();
            }

            //adding the actualy world location, as last point of pathing (so the actor can go to the point slightly off the center of the cell location)
            taskLocations.addLast(lwf);

            // Set only when a path was built. Subclasses use it to build the path once per
            // destination.
            hasAllocatedPath = true;
            person.getSteeringBehavior().setupPathing();
        }
    }

    @Override
    public void reset() {
        super.reset();

        taskLocations.clear();
        atFinalDestination = false;
        hasAllocatedPath = false;
    }

    /**
     * Hook for subclasses. The default lets the task finish as soon as the final destination is
     * reached.
     */
    protected boolean additionalTaskComplete(World world, Person person, float delta) {
        return true;
    }
}
