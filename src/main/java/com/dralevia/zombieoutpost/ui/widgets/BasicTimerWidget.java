/*
 * Base for round timer buttons: build() lays out a torus progress bar with an icon, an ad or
 * ticket badge at top-left and a countdown label below, and must run before the first act(), which
 * uses the fields build creates. Each frame act() pulls remaining time and progress from the
 * subclass, picks the badge from the saved ad ticket count and starts a scale pulse while
 * shouldGoApeshit() is true. A click calls activate(), and appear() plays a pop-in with a
 * spreading circle.
 */
package com.dralevia.zombieoutpost.ui.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.CharArray;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.scene2d.CustomActions;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.audio.AudioManager;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.localization.GameFont;

public abstract class BasicTimerWidget extends PressableTable {

	public static final float TORUS_INNER_RADIUS = 70f;
	public static final float TORUS_OUTER_RADIUS = 85f;

	/**
	 * Subclasses may change these before build(), which hands them to the progress bar; appear()
	 * also reads them to place its circle.
	 */
	protected float torusInnerRadius = TORUS_INNER_RADIUS;
	protected float torusOuterRadius = TORUS_OUTER_RADIUS;

	private IconTorusProgressBar progressBar;
	private CharArray sb;
	private Table timerBg;
	private Table effectTable;
	/**
	 * Set while a pulse runs so act() does not start a new one every frame; cleared by the pulse's
	 * last step.
	 */
	private boolean isApeshit;
	private Cell<Table> timerCell;
	private Label timerLabel;
	private Image videoIcon;
	private Image ticketIcon;
	private Cell<Image> videoIconCell;

	public BasicTimerWidget() {
		setTouchable(Touchable.enabled);
		addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);

				activate();
			}
		});
	}

	public void build() {


		effectTable = new Table();

		Table effectContents = new Table();


		add(effectContents);

		Table overlayContents = new Table();

		videoIcon = new Image(API.get(Resources.class).obtainDrawable("ui-ads-icon"));
		videoIcon.setScaling(Scaling.fit);

		ticketIcon = new Image(Currency.RW.getDrawable());
		ticketIcon.setScaling(Scaling.fit);

		videoIconCell = overlayContents.add(videoIcon).prefSize(88).expand().left().top();

		TextureAtlas.AtlasRegion region = API.get(Resources.class).getRegion("ui-white-pixel");

		progressBar = new IconTorusProgressBar(region, torusInnerRadius, torusOuterRadius);
		progressBar.setIcon(Resources.getDrawable(getIconRegionName()));


		progressBar.setForegroundColor(Color.valueOf("#7ED97B"));

		// Stack order draws the effect layer first, the ring and icon over it, and the badge
		// overlay on top.
		effectContents.stack(effectTable, progressBar, overlayContents).grow();

		row();


		timerLabel = Labels.make(GameFont.BOLD_24);
		timerBg = new Table();

		timerBg.setBackground(Squircle.SQUIRCLE_20.getDrawable(Color.valueOf("#00000099")));

		timerBg.add(timerLabel).pad(7, 15, 7, 15);

		Table stack = new Table();
		// This table is a free child filling the widget rather than a cell, so the timer can hang
		// 40 pixels below the bottom through the negative pad.
		stack.setFillParent(true);

		timerCell = stack.add(timerBg).expand().bottom().padBottom(-40);

		addActor(stack);

		stack.row();

		Table midContents = new Table();
		Cell<Table> midCell = stack.add(midContents).growX();

		buildMidContent(midContents, midCell);

		// reset stuff

		showTime(false);

	}

	/**
	 * Called once from build() with an empty table and its cell in the row under the timer; the
	 * default adds nothing.
	 */
	protected void buildMidContent(Table midContents, Cell<Table> midCell) {
	}

	@Override
	public void act(float delta) {
		super.act(delta);

		// Remaining time is cut to whole seconds before formatting, so 12.9 shows as 12.
		timerLabel.setText(MiscUtils.formatSeconds((int) getRemaining()));

		progressBar.setValue(getProgress());

		if(shouldGoApeshit()) {
			goApeshit();
		}

		// Read every frame, so one or more tickets show the ticket icon and zero shows the video
		// icon without any event.
		boolean hasTicket = API.get(SaveData.class).get().adTickets > 0;

		videoIconCell.setActor(hasTicket ? ticketIcon : videoIcon);
	}

	protected abstract boolean shouldGoApeshit();

	protected abstract float getRemaining();

	protected abstract float getProgress();

	protected abstract void activate();

	protected abstract String getIconRegionName();

	/**
	 * Pulse scales to 1.2 over 0.35 s and back to 1 over 0.2 s around the centre; transform must
	 * be on for a Table's scale to apply.
	 */
	private void goApeshit() {
		if(isApeshit) return;
		setOrigin(Align.center);
		isApeshit = true;
		setTransform(true);
		addAction(Actions.sequence(
			Actions.scaleTo(1.2f, 1.2f, 0.35f, Interpolation.pow2),
			Actions.scaleTo(1.0f, 1.0f, 0.2f, Interpolation.pow2),
			Actions.run(new Runnable() {
				@Override
				public void run() {
					setTransform(true);
					isApeshit = false;
				}
			})
		));

	}

	public void appear() {
		AudioManager.controller().postGlobalEvent(2637842076L);

		// Add white circle
		Image effectImage = new Image(Resources.getDrawable("ui-white-circle", Color.YELLOW), Scaling.fit);
		effectImage.setSize(50, 50);
		effectImage.setOrigin(Align.center);
		// Puts the 50-pixel circle's centre at (outer radius, inner radius), 85 by 70 with the
		// default radii.
		effectImage.setPosition(torusOuterRadius - effectImage.getWidth() / 2f, torusInnerRadius - effectImage.getHeight() / 2f);

		effectTable.addActor(effectImage);

		// The circle grows tenfold while fading over 0.5 s, then removes itself from the effect
		// table.
		effectImage.addAction(Actions.sequence(
			Actions.parallel(
				CustomActions.fadeOut(0.5f),
				Actions.scaleTo(10, 10, 0.5f, Interpolation.pow2)
			),
			Actions.run(new Runnable() {
				@Override
				public void run() {
					effectImage.remove();
				}
			})
		));

		setOrigin(Align.center);
		setScale(0f);

		setTransform(true);
		addAction(Actions.sequence(
			Actions.scaleTo(1f, 1f, 0.2f, Interpolation.swingOut),
			Actions.run(new Runnable() {
				@Override
				public void run() {
					setTransform(true);
				}
			})
		));

	}

	public void showVideoIcon(boolean doShow) {
		videoIcon.setVisible(doShow);
	}

	/**
	 * Hiding empties the cell, so the timer is neither drawn nor laid out until shown again.
	 */
	public void showTime(boolean doShow) {
		if(doShow) {
			timerCell.setActor(timerBg);
		} else {
			timerCell.setActor(null);
		}
	}
}
