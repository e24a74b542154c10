/*
 * Evaluates a quadratic Bezier curve from start, control and end points set beforehand. valueAt
 * returns a shared internal vector that the next call overwrites, so a caller must copy it to keep
 * it.
 */
package com.dralevia.zombieoutpost.ui.utils.extraActions;

import com.badlogic.gdx.math.Vector2;

public class Bezier {
    private Vector2 startPoint = new Vector2();
    private Vector2 controlPoint = new Vector2();
    private Vector2 endPoint = new Vector2();
    private Vector2 tmp = new Vector2();
    private Vector2 tmp1 = new Vector2();

    public void setStartPoint(float x, float y){
        startPoint.set(x, y);
    }
    public void setControlPoint(float x, float y){
        controlPoint.set(x, y);
    }
    public void setEndPoint(float x, float y){
        endPoint.set(x, y);
    }

    // si demande la position pour un percent donné
    public Vector2 valueAt(float t) {
        // Bernstein form (1-t)^2 start + 2(1-t)t control + t^2 end; t = 0.5 weights the three
        // points 0.25, 0.5 and 0.25. t is not clamped.
        float u = 1 - t;
        float tt = t * t;
        float uu = u * u;
        tmp.setZero();
        tmp1.setZero();

        tmp1.set(startPoint);
        tmp1.scl(uu);
        tmp.add(tmp1);

        tmp1.setZero();
        tmp1.set(controlPoint).scl(u * 2 * t);
        tmp.add(tmp1);

        tmp1.setZero();
        tmp1.set(endPoint).scl(tt);
        tmp.add(tmp1);

        return tmp;
    }
}
