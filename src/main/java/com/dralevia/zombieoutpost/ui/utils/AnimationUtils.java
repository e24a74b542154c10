/*
 * Shared interpolation instances for UI tweens. All but exp7Out are non-final, so reassigning one
 * changes every animation that reads it.
 */
package com.dralevia.zombieoutpost.ui.utils;

import com.badlogic.gdx.math.Interpolation;

public class AnimationUtils {

	public static Interpolation swingOut4 = new Interpolation.Swing(4);

	public static Interpolation spinnerInterpolation = new Interpolation.SwingOut(0.7f);
	public static Interpolation spinnerInterpolation_1 = new Interpolation.ExpOut(3, 4);

	public static final Interpolation.ExpOut exp7Out = new Interpolation.ExpOut(2, 7);

}
