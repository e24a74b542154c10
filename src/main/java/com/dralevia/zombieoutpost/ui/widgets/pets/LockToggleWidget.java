/*
 * Pill-shaped lock toggle: a translucent black squircle background with a lock icon that slides
 * between its left and right edges. A click flips the state and animates the icon. Only after the
 * move ends does it run the onToggle callback and then swap the on/off drawable. set changes state
 * and position at once, with no animation and no callback.
 */
package com.dralevia.zombieoutpost.ui.widgets.pets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;

public class LockToggleWidget extends Table {

	private boolean toggled = false;

	private float prefY;

	/**
	 * The icon overhangs the background by this much on whichever side it rests.
	 */
	private final float X_OFFSET  = 15;

	private Image icon;

	private Runnable onToggle;

	public LockToggleWidget (float iconWidth, float iconHeight) {
		icon = new Image();
		icon.setScaling(Scaling.fit);

		Image bg = new Image(Squircle.SQUIRCLE_20.getDrawable(Color.BLACK));
		add(bg).grow();
		bg.getColor().a = 0.54f;

		// Added as a free actor, not a cell, so table layout never moves it and its position is
		// set by hand.
		addActor(icon);
		icon.setSize(iconWidth, iconHeight);
		addListener(new ClickListener() {
			@Override
			public void clicked (InputEvent event, float x, float y) {
				super.clicked(event, x, y);

				toggle();
			}
		});

		updateIcon();
	}


	public boolean isToggled() {
		return toggled;
	}

	public void setOnToggle(Runnable onToggle) {
		this.onToggle = onToggle;
	}

	/**
	 * Programmatic state change: the icon jumps to its edge and onToggle is not run.
	 */
	public void set(boolean state) {
		this.toggled = state;
		reEvaluateIconPosition();
		updateIcon();
	}

	@Override
	protected void sizeChanged() {
		super.sizeChanged();
		// Keeps the icon pinned to its edge when the widget is resized.
		reEvaluateIconPosition();
	}

	private void toggle() {
		toggled = !toggled;
		// Example: width 100 and icon 40×40 give x = 75 when on and -15 when off; y is -6, so the
		// icon sits slightly below the background.
		float x = toggled ? getWidth() - icon.getWidth() + X_OFFSET : - X_OFFSET;
		float y = -icon.getHeight() * 0.15f;
		prefY = y;
		float duration = 0.15f;

		MoveToAction moveToAction = Actions.moveTo(x, y, duration, Interpolation.smooth);

		RunnableAction runnableAction = Actions.run(() -> {
			if(onToggle != null) {
				onToggle.run();
			}
		});

		RunnableAction setIcon = Actions.run(this::updateIcon);

		// Order matters: the callback sees the already flipped state while the icon still shows
		// the old drawable, which changes only after the callback.
		icon.addAction(Actions.sequence(moveToAction, runnableAction, setIcon));
	}

	private void updateIcon () {
		if(toggled) {
			icon.setDrawable(Resources.getDrawable("ui-pet-lock-on-icon"));
		} else {
			icon.setDrawable(Resources.getDrawable("ui-pet-lock-off-icon"));

		}
	}

	public void reEvaluateIconPosition() {
		float x = toggled ? getWidth() - icon.getWidth() + X_OFFSET : - X_OFFSET;
		float y = -icon.getHeight() * 0.15f;
		icon.setPosition(x, y);
	}

}
