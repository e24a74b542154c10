package com.dralevia.zombieoutpost.game.gamelogic.pathing.sterring;

import com.badlogic.gdx.ai.steer.utils.Path;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.debug.ArbitraryDelayedRenderer;

/**
 * Polyline path through the given waypoints. Distances along it run from 0 at the first waypoint
 * up to getLength(). The path is closed unless constructed with isOpen true.
 */
public class CustomLinePath<T extends Vector<T>> implements Path<T, CustomLinePath.CustomLinePathParam> {

    private boolean debug = false;

    @Override
    public boolean isOpen() {
        return isOpen;
    }

    public static class CustomLinePathParam implements PathParam {

        public int segmentIndex;
        public float distance;

        @Override
        public float getDistance () {
            return distance;
        }

        @Override
        public void setDistance (float distance) {
            this.distance = distance;
        }

        public int getSegmentIndex () {
            return segmentIndex;
        }

    }

    public static class Segment<T extends Vector<T>> {
        float length;
        /**
         * Path length from the start up to this segment's end, so the last segment's value equals
         * pathLength.
         */
        float cumulativeLength;
        T begin, end;

        Segment (T begin, T end) {
            this.begin = begin;
            this.end = end;
            this.length = begin.dst(end);
        }

        public T getBegin() {
            return begin;
        }

        public T getEnd() {
            return end;
        }

        public float getLength() {
            return length;
        }

        public float getCumulativeLength() {
            return cumulativeLength;
        }
    }

    private float pathLength;
    private Array<Segment<T>> segments;

    // vectors needed for intermediate computation
    // in calculateDistance
    private T nearestPointOnCurrentSegment;
    private T nearestPointOnPath;


    // scratch vectors so the segment end points are not modified
    private T tmpB;
    private T tmpC;

    private boolean isOpen;

    public CustomLinePath (Array<T> waypoints) {
        this(waypoints, false);
    }

    /**
     * isOpen must be assigned before createPath, because createPath reads it to decide whether to
     * add a closing segment.
     */
    public CustomLinePath (Array<T> waypoints, boolean isOpen) {
        this.isOpen = isOpen;
        createPath(waypoints);

        // initialize the intermediate computation
        // helper vectors
        this.nearestPointOnCurrentSegment = waypoints.first().cpy();
        this.nearestPointOnPath = waypoints.first().cpy();

        this.tmpB = waypoints.first().cpy();
        this.tmpC = waypoints.first().cpy();
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    @Override
    public float getLength() {
        return pathLength;
    }

    @Override
    public T getStartPoint() {
        return segments.first().begin;
    }

    @Override
    public T getEndPoint() {
        return segments.peek().end;
    }

    /**
     * Writes into result the point of segment a-b nearest to c and returns its squared distance to
     * c. For a=(0,0), b=(4,0), c=(6,3) the projection factor 1.5 clamps to 1, giving (4,0) and 13.
     * A zero-length segment yields a.
     */
    public float calculatePointSegmentSquareDistance (T result, T a, T b, T c) {
        result.set(a);
        tmpB.set(b);
        tmpC.set(c);
        T ab = tmpB.sub(a);
        float d = ab.len2();
        if (d != 0) {
            // project c onto the segment, clamped to its end points
            result.mulAdd(ab, MathUtils.clamp(tmpC.sub(a).dot(ab) / d, 0f, 1f));
        }
        return result.dst2(c);
    }

    @Override
    public CustomLinePathParam createParam () {
        return new CustomLinePathParam();
    }

    /** Finds the segment nearest to the given position and returns the distance along the path
     * to the point on that segment closest to the position.
     * @param position the position to be projected over the path
     * @return the distance along the path of the projected position */
    @Override
    public float calculateDistance (T position, CustomLinePathParam param) {
        // The strict comparison below means a tie keeps the earlier segment.
        int nearestSegmentIndex = 0;
        float smallestDistance = Float.POSITIVE_INFINITY;
        Segment<T> nearestSegment = null;
        // Only an open path with two waypoints has a single segment.
        if (segments.size == 1) {
            nearestSegment = segments.first();
            calculatePointSegmentSquareDistance(nearestPointOnPath, nearestSegment.begin, nearestSegment.end, position);
        } else {
            int k = 0;
            Segment<T> inputSegment = segments.get(k);
            float segmentDistance = calculatePointSegmentSquareDistance(nearestPointOnCurrentSegment, inputSegment.begin, inputSegment.end, position);
            if (segmentDistance < smallestDistance) {
                nearestPointOnPath.set(nearestPointOnCurrentSegment);
                smallestDistance = segmentDistance;
                nearestSegmentIndex = k;
                nearestSegment = inputSegment;
            }

            for (k = 1; k < segments.size; k++) {
                inputSegment = segments.get(k);

                segmentDistance = calculatePointSegmentSquareDistance(nearestPointOnCurrentSegment, inputSegment.begin, inputSegment.end, position);

                if (segmentDistance < smallestDistance) {
                    nearestPointOnPath.set(nearestPointOnCurrentSegment);
                    smallestDistance = segmentDistance;
                    nearestSegmentIndex = k;
                    nearestSegment = inputSegment;
                }

            }

        }

        param.segmentIndex = nearestSegmentIndex;
        if(debug) {
            // Debug drawing casts the end points, so it only works when T is Vector2.
            Vector2 begin = (Vector2) nearestSegment.begin;
            Vector2 end = ((Vector2) nearestSegment.end);
            ArbitraryDelayedRenderer.getInstance().worldLine(begin.x + 0.1f, begin.y , end.x, end.y , Color.YELLOW);
        }
        // Cumulative length at the segment end minus what remains to that end. Segments of 3 and 4
        // give cumulative lengths 3 and 7. A point 1 unit into the second segment gives 7 - 3 = 4.
        float distanceToTheEnd = nearestSegment.cumulativeLength - nearestPointOnPath.dst(nearestSegment.end);
        param.setDistance(distanceToTheEnd);
        
        return distanceToTheEnd;
    }

    @Override
    public void calculateTargetPosition (T out, CustomLinePathParam param, float distance) {
        // clamp to valid range
        if (isOpen) {
            if (distance < 0) {
                distance = 0;
            } else if(distance > pathLength) {
                distance = pathLength;
            }
        } else {
            // Closed paths wrap around, and Java's % keeps the dividend's sign. With pathLength
            // 10, -3 becomes 7 and 23 becomes 3.
            if (distance < 0) {
                distance = pathLength + (distance % pathLength);
            } else if (distance > pathLength) {
                distance = (distance % pathLength);
            }
        }

        Segment<T> segment = null;
        // Distance now lies within 0..pathLength, and the last cumulative length equals
        // pathLength, so a segment is always found.
        for (int i = 0; i < segments.size; i++) {
            if (segments.get(i).cumulativeLength >= distance) {
                segment = segments.get(i);
                break;
            }
        }

        // Remaining distance to the segment end. out steps back from end toward begin by that
        // fraction of the length. Segment (0,0)-(4,0) with cumulative 7 and distance 5 leaves 2,
        // giving (2,0).
        float lengthOfCompleteSegmentsInDistance = segment.cumulativeLength - distance;
        out
                .set(segment.begin) // move to the beginning of the segment
                .sub(segment.end) // get the vector representing the segment
                .scl(lengthOfCompleteSegmentsInDistance / segment.length) // scale the vector to get the exact length
                .add(segment.end); // move it appropriately to the segment

    }

    /** Builds the segments of this path from the given {@code waypoints}.
     * It uses linear interpolation which means that the waypoints are connected with line segments.
     * @param waypoints the path points, at least two */
    public void createPath (Array<T> waypoints) {
        // Segments keep references to the waypoint vectors, and lengths are measured once here.
        // Moved waypoints therefore need another createPath call.
        if (waypoints == null || waypoints.size < 2) {
            throw new IllegalArgumentException("waypoints cannot be null and must contain at least two (2) waypoints");
        }

        this.segments = new Array<Segment<T>>(waypoints.size);

        pathLength = 0;

        T previousWaypoint = waypoints.first();
        // dealing with each waypoint in a loop
        for (int i = 1; i <= waypoints.size; i++) {
            // connect consecutive waypoints to each other with segments
            T nextWaypoint = null;

            // The extra pass at i == size closes the loop back to the first waypoint. n waypoints
            // give n segments when closed and n - 1 when open.
            if (i < waypoints.size) {
                nextWaypoint = waypoints.get(i);
            } else {
                if(isOpen) {
                    break;
                } else {
                    nextWaypoint = waypoints.first();
                }

            }

            Segment<T> newSegment = new Segment<T>(previousWaypoint, nextWaypoint);

            pathLength += newSegment.length;
            newSegment.cumulativeLength = pathLength;

            this.segments.add(newSegment);

            previousWaypoint = nextWaypoint;
        }

    }

    public Array<Segment<T>> getSegments() {
        return segments;
    }
}
