/*
 * Moves the target actor along a quadratic Bezier curve over the action's duration. The start
 * point is taken from the actor's position when the action begins, so callers set only the control
 * and end points. Each update places the actor's bottom-left corner at the curve point for the
 * current interpolated percent.
 */
package com.dralevia.zombieoutpost.ui.utils.extraActions;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.utils.Align;

public class BezierMoveToAction extends TemporalAction {
    private Bezier bezier = new Bezier();
    private int alignment = Align.bottomLeft;

    @Override
    protected void begin() {
        // Captured at begin, so the curve starts wherever the actor is when the action starts
        // running.
        setStartPoint(target.getX(this.alignment), target.getY(this.alignment));
    }

    @Override
    protected void update(float percent) {
        if(bezier != null){
            Vector2 pos = bezier.valueAt(percent);
            this.target.setPosition(pos.x, pos.y);
        }
    }

    public void setStartPoint(float x, float y){
        bezier.setStartPoint(x, y);
    }
    public void setControlPoint(float x, float y){
        bezier.setControlPoint(x, y);
    }
    public void setEndPoint(float x, float y){
        bezier.setEndPoint(x, y);
    }
}
