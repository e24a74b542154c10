/*
 * Plays a victory or defeat sequence on a Spine skeleton while a localized uppercase title pops in
 * over it. Each play call does the same steps in order. It wipes the animation tracks and slot
 * state, sets the label text and starts the label tween. It then queues an opening animation
 * followed by a looping idle on track 0, and posts a global audio event. The label sits in a
 * fill-parent table layered over the skeleton cell, and layout keeps that table's origin centred
 * so the pop-in scale grows from the middle. Callers can attach or drop Spine listeners to react
 * to animation events.
 */
package com.dralevia.zombieoutpost.ui.widgets.fight;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.AnimationState;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.engine.scene2d.CustomActions;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.audio.AudioManager;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.GameUI;

/**
 * Shows a Win/Lose spine animation with an uppercase label on top of it.
 */
public class WinLoseAnimatedWidget extends Table {
	/**
	 * These names are looked up in the skeleton loaded from "win-lose-new", so each must match an
	 * animation there or queueing it fails.
	 */
	public static final String VICTORY_OPEN_ANIM_NAME = "victory-opens";
	public static final String VICTORY_IDLE_ANIM_NAME = "victory-idle";
	public static final String DEFEAT_OPEN_ANIM_NAME = "defeat-opens";
	public static final String DEFEAT_IDLE_ANIM_NAME = "defeat-idle";
	private final SpineActor spineActor = new SpineActor();

	private final ILabel winLoseLabel;
	private final Table labelContainer;

	public SpineActor getSpineActor() {
		return spineActor;
	}

	public WinLoseAnimatedWidget() {
		this(GameFont.STROKED_70);
	}

	public WinLoseAnimatedWidget(GameFont gameFont) {
		spineActor.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());
		spineActor.setFromAssetRepository("win-lose-new");

		winLoseLabel = Labels.make(gameFont, ColorLibrary.WHITE.getColor());
		labelContainer = new Table();
		// The container is added with addActor rather than into a cell, so it overlays the
		// skeleton and is resized to the widget on every layout.
		labelContainer.setFillParent(true);
		labelContainer.add(winLoseLabel).grow();

		add(spineActor).grow();
		addActor(labelContainer);
	}

	private void clearState() {
		// Clearing tracks drops any idle loop queued by an earlier play, and resetting slots
		// undoes attachment changes it left behind, so a replay starts cleanly from the opening
		// animation.
		spineActor.getState().clearTracks();
		spineActor.getSkeleton().setSlotsToSetupPose();
	}

	public void playWinAnimation() {
		playWinAnimation(true);
	}

	public void playWinAnimation(boolean playSound) {
		clearState();

		final AnimationState state = spineActor.getState();

		winLoseLabel.setText(MiscUtils.keyToUpperCase(I18NKeys.VICTORY.getKey()));
		animateLabel();

		state.addAnimation(0, VICTORY_OPEN_ANIM_NAME, false, 0);
		// This is queued with zero delay after the non-looping open, so the idle loop begins as
		// soon as the opening finishes and then repeats.
		state.addAnimation(0, VICTORY_IDLE_ANIM_NAME, true, 0);

		if (playSound) {
			AudioManager.controller().postGlobalEvent(3685379391L);
		}
	}

	public void playLoseAnimation() {
		clearState();

		final AnimationState state = spineActor.getState();

		winLoseLabel.setText(MiscUtils.keyToUpperCase(I18NKeys.DEFEAT.getKey()));
		animateLabel();

		state.addAnimation(0, DEFEAT_OPEN_ANIM_NAME, false, 0);
		state.addAnimation(0, DEFEAT_IDLE_ANIM_NAME, true, 0);

		AudioManager.controller().postGlobalEvent(2659201162L);
	}

	public void addAnimationListener(AnimationState.AnimationStateAdapter animationStateAdapter) {
		spineActor.getState().addListener(animationStateAdapter);
	}

	public void clearAnimationListeners() {
		spineActor.getState().clearListeners();
	}

	@Override
	public void layout() {
		super.layout();
		// The label container has just been sized to this widget, so it scales from its centre.
		labelContainer.setOrigin(Align.center);
	}

	private void animateLabel() {
		// Transform must be on for the group's scale to affect how its children draw; the
		// container starts invisible at scale 0.
		labelContainer.getColor().a = 0;
		labelContainer.setTransform(true);
		labelContainer.setScale(0.0f);

		// Dropping running actions keeps a replay from mixing with an unfinished tween.
		labelContainer.clearActions();
		labelContainer.addAction(Actions.sequence(
				Actions.parallel(
						Actions.scaleTo(1, 1, 0.4f, Interpolation.sine),
						CustomActions.fadeIn(0.4f)
				),
				Actions.run(() -> {
					// Once the container reaches full scale and opacity, transform is switched off
					// so it draws as an untransformed group.
					labelContainer.setTransform(false);
				})
		));
	}
}
