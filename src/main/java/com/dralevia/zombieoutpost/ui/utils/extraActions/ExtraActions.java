/*
 * Static factories for custom actions, obtained through Actions.action so instances come from
 * libGDX's action pools. bezierMoveTo sets the control point, end point, duration and
 * interpolation; the start point is filled in when the action begins.
 */
package com.dralevia.zombieoutpost.ui.utils.extraActions;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

public class ExtraActions {

    public static <T extends Action> T action (Class<T> type) {
        return Actions.action(type);
    }

    public static BezierMoveToAction bezierMoveTo (float x, float y, float controlX, float controlY, float duration){
        // A null interpolation leaves TemporalAction's percent unchanged, giving linear progress.
        return bezierMoveTo(x, y, controlX, controlY, duration, null);
    }

    public static BezierMoveToAction bezierMoveTo (float x, float y, float controlX, float controlY, float duration, Interpolation interpolation) {
        BezierMoveToAction action = action(BezierMoveToAction.class);
        action.setControlPoint(controlX, controlY);
        action.setEndPoint(x, y);
        action.setDuration(duration);
        action.setInterpolation(interpolation);
        return action;
    }
}
