/*
 * Static factories that obtain a pooled CustomAlphaAction, set its target alpha, duration and
 * interpolation, and return it ready to add to an actor. The shorter alpha, fadeIn and fadeOut
 * overloads pass through the three-argument alpha, so zero duration and null interpolation are the
 * defaults.
 */
package com.dralevia.engine.scene2d;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

public class CustomActions {

    /**
     * Zero duration makes the action finish on its first act and set alpha straight to a.
     */
    public static CustomAlphaAction alpha (float a) {
        return alpha(a, 0, null);
    }

    public static CustomAlphaAction alpha (float a, float duration) {
        return alpha(a, duration, null);
    }

    public static CustomAlphaAction alpha (float a, float duration, Interpolation interpolation) {
        // Actions.action draws the instance from the libGDX pool for this class, so every field
        // from an earlier use is overwritten here.
        CustomAlphaAction action = Actions.action(CustomAlphaAction.class);
        action.setAlpha(a);
        action.setDuration(duration);
        action.setInterpolation(interpolation);
        return action;
    }


    public static CustomAlphaAction fadeOut (float duration) {
        return alpha(0, duration, null);
    }

    /**
     * Same steps as alpha(0, duration, interpolation), written out.
     */
    public static CustomAlphaAction fadeOut (float duration, Interpolation interpolation) {
        CustomAlphaAction action = Actions.action(CustomAlphaAction.class);
        action.setAlpha(0);
        action.setDuration(duration);
        action.setInterpolation(interpolation);
        return action;
    }



    public static CustomAlphaAction fadeIn (float duration) {
        return alpha(1, duration, null);
    }

    /** Fades the actor to 1 alpha using the specified interpolation. */
    public static CustomAlphaAction fadeIn (float duration, Interpolation interpolation) {
        CustomAlphaAction action = Actions.action(CustomAlphaAction.class);
        action.setAlpha(1);
        action.setDuration(duration);
        action.setInterpolation(interpolation);
        return action;
    }
}
