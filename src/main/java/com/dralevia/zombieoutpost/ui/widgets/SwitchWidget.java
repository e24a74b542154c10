/*
 * A two-state toggle: an 80x80 knob slides over a background image inside a 160-pixel track. A
 * click flips the switchedOn flag through switchOn or switchOff, then runs the matching callback.
 * Those two methods move the knob, swap the background drawable and the knob icon, and, when
 * animated, also fade the background and post an audio event. Calling them directly changes the
 * look but runs neither callback.
 */
package com.dralevia.zombieoutpost.ui.widgets;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.audio.AudioController;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.scene2d.CustomActions;

public class SwitchWidget extends Table {

	/**
	 * Icons drawn on the knob. The setters only store them, so a new icon appears at the next
	 * switchOn or switchOff call.
	 */
	private Drawable onIcon;
	private Drawable offIcon;

	private boolean switchedOn;
	private final Drawable switchedOnBackground = Resources.getDrawable("ui-green-button");
	private final Drawable switchedOffBackground = Resources.getDrawable("ui-btn-biege");


	private final Image background;
	private final Table wrapper;
	private final Image someIcon;

	private final float switchDuration = 0.1f;

	public SwitchWidget(Runnable onSwitchedOn, Runnable onSwitchedOff) {
		Image circle = new Image(Resources.getDrawable("ui-gray-button"), Scaling.fit);
		circle.setSize(80, 80);

		// The knob is added with addActor rather than to a table cell, so its x coordinate sets
		// its place in the track; its width also sets the on position in switchOn.
		wrapper = new Table();
		wrapper.setSize(80, 80);
		wrapper.add(circle);

		background = new Image();
		background.setFillParent(true);
		someIcon = new Image();
		someIcon.setScaling(Scaling.fit);
		Table iconArranger = new Table();
		iconArranger.setFillParent(true);
		iconArranger.add(someIcon).expand().center();
		wrapper.addActor(iconArranger);

		addActor(background);
		addActor(wrapper);

		// The widget starts in the on state, with no animation or sound, and neither callback runs
		// here. onIcon is still unset at this point, so the knob starts with no icon.
		switchOn(false);

		addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				// The new look is applied before the callback runs.
				if (switchedOn) {
					switchOff(true);
					onSwitchedOff.run();
				} else {
					switchOn(true);
					onSwitchedOn.run();
				}
			}
		});

		setTouchable(Touchable.enabled);
	}

	public void setOnIcon(Drawable onIcon) {
		this.onIcon = onIcon;
	}

	public void setOffIcon(Drawable offIcon) {
		this.offIcon = offIcon;
	}

	public Table getWrapper() {
		return wrapper;
	}

	public void switchOn(boolean animated) {
		switchedOn = true;
		// The on position puts the knob at the right end of the 160-wide track: 160 - 80 = 80.
		float targetX = 160 - wrapper.getWidth();
		if (animated) {
			wrapper.addAction(Actions.moveTo(targetX, 0, switchDuration, Interpolation.sineOut));
			background.setDrawable(switchedOnBackground);
			// Background alpha drops to 0.7, then the CustomActions fade runs over switchDuration.
			// The same audio event id is posted for both on and off.
			background.getColor().a = 0.7f;
			background.addAction(CustomActions.fadeIn(switchDuration));
			API.get(AudioController.class).postGlobalEvent(1741230132L);
		} else {
			wrapper.setX(targetX);
			background.setDrawable(switchedOnBackground);
		}

		someIcon.setDrawable(onIcon);
	}

	public void switchOff(boolean animated) {
		switchedOn = false;
		if (animated) {
			wrapper.addAction(Actions.moveTo(0, 0, switchDuration, Interpolation.sineIn));

			background.setDrawable(switchedOffBackground);
			background.getColor().a = 0.7f;

			background.addAction(CustomActions.fadeIn(switchDuration));
			API.get(AudioController.class).postGlobalEvent(1741230132L);
		} else {
			// Switching without animation leaves background alpha and sound untouched.
			wrapper.setX(0);
			background.setDrawable(switchedOffBackground);
		}

		someIcon.setDrawable(offIcon);
	}
}
