/*
 * Abstract card progress bar whose subclasses report counts and states for a `data` item of type
 * `T`. `setData` stores the item and calls `update`. `update` picks one of four views in a fixed
 * order: locked, maxed, upgradable or non-upgradable. The inner bar's max is 1, so each view
 * writes a fraction. Its label is filled in by hand, because automatic label updates are turned
 * off.
 */
package com.dralevia.zombieoutpost.ui.widgets.lte.awesome;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.widgets.progress.bar.UniversalProgressBar;

public abstract class ASMCardProgressbar<T> extends Table {
	protected T data;

	public UniversalProgressBar getProgressBar() {
		return progressBar;
	}

	/**
	 * Label updates are off here, so `setProgress` and `setMaxedView` are the only places that
	 * write the label text.
	 */
	protected final UniversalProgressBar progressBar = new UniversalProgressBar.Builder(
			Squircle.SQUIRCLE_30.getRegionName(), Color.valueOf("#9cd781"))
			.background(Squircle.SQUIRCLE_30.getRegionName(), Color.valueOf("#6b6a6a"))
			.border(Squircle.SQUIRCLE_30_BORDER.getRegionName(), Color.valueOf("#484747"))
			.label(Labels.make(GameFont.STROKED_20, ColorLibrary.WHITE.getColor()))
			.labelPad(0, 0, 8, 0)
			.updateLabelAutomatically(false)
			.iconPath("ui-lte-cards-icon")
			.iconSize(75)
			.iconAlignment(Align.left)
			.iconPad(-25, 0)
			.build();

	public ASMCardProgressbar() {
		progressBar.setMaxProgress(1);

		add(progressBar).growX().height(65);
	}

	/**
	 * The float cast avoids integer division, e.g. 3 of 10 gives 0.3, not 0; the label then reads
	 * "3/10".
	 */
	public void setProgress(int current, int max) {
		progressBar.setCurrentProgress((float) current / max, true);
		progressBar.getLabel().setText(MiscUtils.append(current, "/" + max));
	}

	public void setData(T data) {
		this.data = data;
		update();
	}

	/**
	 * Locked wins over maxed, and only the remaining case compares progress with the required
	 * amount and checks whether an upgrade is possible.
	 */
	public void update() {
		int progress = getProgress();

		if (isLocked()) {
			setLockedView(progress);
		} else if (isMaxLevel()) {
			setMaxedView(progress);
		} else {
			setProgress(progress, getRequiredAmount());
			if (canBeUpgraded()) {
				setUpgradableView();
			} else {
				setNonUpgradableView();
			}
		}
	}

	protected abstract int getProgress();

	protected abstract int getRequiredAmount();

	protected abstract boolean isLocked();

	protected abstract boolean isMaxLevel();

	protected abstract boolean canBeUpgraded();

	/**
	 * Dividing by 1 makes the fill equal the raw progress and the label read e.g. "0/1".
	 */
	protected void setLockedView(int progress) {
		stopShaking();

		setProgress(progress, 1);
		progressBar.getIconCell().padBottom(0);
		progressBar.getIcon().setDrawable(Resources.getDrawable("ui-lte-cards-icon"));
	}

	/**
	 * A maxed card shows a full bar with an abbreviated count instead of a fraction.
	 */
	protected void setMaxedView(int progress) {
		stopShaking();

		progressBar.getIconCell().padBottom(0);
		progressBar.setCurrentProgress(progressBar.getMaxProgress(), true);
		progressBar.getLabel().setText(MiscUtils.numberToAbbreviationThreeDigits(progress));
		progressBar.getIcon().setDrawable(Resources.getDrawable("ui-lte-cards-icon"));
	}

	/**
	 * The bottom pad of 5 lifts the arrow icon, which keeps wiggling until another view calls
	 * `stopShaking`.
	 */
	protected void setUpgradableView() {
		shakeIcon();

		progressBar.getIconCell().padBottom(5);
		progressBar.getIcon().setDrawable(Resources.getDrawable("ui-green-arrow-up"));
	}

	protected void setNonUpgradableView() {
		stopShaking();

		progressBar.getIconCell().padBottom(0);
		progressBar.getIcon().setDrawable(Resources.getDrawable("ui-lte-cards-icon"));
	}

	public void shakeIcon() {
		MiscUtils.wiggleRotateActor(progressBar.getIcon(), 4, 0.25f, 0.7f, 3, Interpolation.sine);
	}

	/**
	 * Clears every action on the icon, not only the wiggle.
	 */
	public void stopShaking() {
		progressBar.getIcon().clearActions();
	}
}
