/*
 * Pairs a float position with a Color object that each point owns.
 */
package com.lorbenia.talos.runtime.vfx.values;

import com.badlogic.gdx.graphics.Color;

public class ColorPoint {
	public Color color;
	public float pos;

	public ColorPoint () {
		color = new Color();
	}

	public ColorPoint (Color color, float pos) {
		// Copies the argument, so the caller's Color can change freely afterwards.
		this.color = new Color().set(color);
		this.pos = pos;
	}

	public void set(ColorPoint colorPoint) {
		pos = colorPoint.pos;
		color.set(colorPoint.color);
	}
}
