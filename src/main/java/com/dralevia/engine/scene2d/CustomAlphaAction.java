/*
 * A temporal action that moves a Color's alpha from its value at begin to a set end value,
 * following the interpolated percent. By default the Color is the target actor's own, so changing
 * it changes how the actor draws; setColor picks another Color before the action starts.
 */
package com.dralevia.engine.scene2d;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;

public class CustomAlphaAction extends TemporalAction {


    public static boolean isPMA = false;

	private float start, end;
    private float startR, startG, startB;
	private Color color;



	protected void begin () {
		if (color == null) color = target.getColor();
		start = color.a;

        if (isPMA) {
            startR = 1f / color.a;
            startG = 1f / color.a;
            startB = 1f / color.a;
        }
	}

	protected void update (float percent) {


		// Exact endpoints avoid float drift, e.g. start 0.2 and end 1 give 0.6 at percent 0.5 and
		// exactly 1 at the end.
		if (percent == 0) color.a = start;
		else if (percent == 1) color.a = end;
		else {
		    color.a = start + (end - start) * percent;
        }
	}

	public void reset () {
		super.reset();
		// Clearing the color makes a pooled instance re-read its next target's color in begin.
		color = null;
	}

	public Color getColor () {
		return color;
	}

	public void setColor (Color color) {
		this.color = color;
	}

	/** Gets the end alpha color. */
	public float getAlpha () {
		return end;
	}

	/** Sets the end alpha color. 0 is fully transparent, 1 is fully opaque. */
	public void setAlpha (float alpha) {
		end = alpha;
	}

}
