/*
 * Builds one table row describing a booster: a wrapping description and, for scalable boosters
 * with more than one value, a value readout with a MAX badge. setScalingData and
 * setCurrentOnlyData store the booster and levels in a shared BoostContext, clear the row and
 * rebuild it; the two-argument setData forwards to the scaling form with levels 0 and 0. Rows come
 * from a widget pool, so each rebuild starts from clearChildren and reuses the same labels, arrow
 * and badge.
 */
package com.dralevia.zombieoutpost.ui.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.IBoosterInfoProvider;
import com.dralevia.zombieoutpost.logic.IScalableBoostInfoProvider;
import com.dralevia.zombieoutpost.logic.fightboost.BoostContext;

public class BoosterDescriptionRowWidget extends Table {
	static {
		// Registers a factory so the widget pool can create instances of this class on demand.
		Pooling.WIDGET_POOL.addPool(BoosterDescriptionRowWidget::new, BoosterDescriptionRowWidget.class);
	}

	private final BoostContext boostContext = new BoostContext();
	/**
	 * When false, the next-level arrow or future-level note is left out; description, max value
	 * and badge still show.
	 */
	private boolean showScaling = true;

	private final ILabel generalDescriptionLabel;
	private final ILabel maxStatValueLabel;
	private final ILabel nextLevelStatValueLabel;
	private final ILabel futureLevelValueLabel;
	private final Table maxBadgeWrapper;
	private final Image arrow;

	public BoosterDescriptionRowWidget() {
		generalDescriptionLabel = Labels.make(GameFont.STROKED_24, Color.valueOf("f4e7de"));
		// Alignment 8 is the left flag of Align, so wrapped lines start at the left edge.
		generalDescriptionLabel.setAlignment(8);
		generalDescriptionLabel.setWrap(true);
		maxStatValueLabel = Labels.make(GameFont.STROKED_24, Color.valueOf("f4e7de"));
		nextLevelStatValueLabel = Labels.make(GameFont.STROKED_24, Color.valueOf("#8ceb2f"));
		futureLevelValueLabel = Labels.make(GameFont.STROKED_24, Color.valueOf("#f8bd52"), I18NKeys.X_AT_LVL_N.getKey());
		maxBadgeWrapper = constructMaxBadgeWrapper();
		arrow = new Image(Resources.getDrawable("ui-green-arrow-right"));

		// The context has no booster yet here, so a new row stays empty until data is set.
		reconstructTable();
	}

	public void setData(IBoosterInfoProvider boosterInfoProvider) {
		setData(boosterInfoProvider, 0, 0);
	}

	public void setData(IBoosterInfoProvider boosterInfoProvider, int currentLevel, int maxLevel) {
		setScalingData(boosterInfoProvider, currentLevel, maxLevel);
	}

	public void setScalingData(IBoosterInfoProvider boosterInfoProvider, int currentLevel, int maxLevel) {
		showScaling = true;
		internalSetData(boosterInfoProvider, currentLevel, maxLevel);
	}

	public void setCurrentOnlyData(IBoosterInfoProvider boosterInfoProvider, int currentLevel, int maxLevel) {
		showScaling = false;
		internalSetData(boosterInfoProvider, currentLevel, maxLevel);
	}

	private void internalSetData(IBoosterInfoProvider boosterInfoProvider, int currentLevel, int maxLevel) {
		boostContext.setBooster(boosterInfoProvider);
		boostContext.setItemLevel(currentLevel);
		boostContext.setMaxItemLevel(maxLevel);

		setEmpty();
		reconstructTable();
	}

	public void setEmpty() {
		clearChildren();
	}

	private void reconstructTable() {
		if (boostContext.getBooster() == null) {
			return;
		}

		IBoosterInfoProvider booster = boostContext.getBooster();
		int currentLevel;
		// Scalable boosters get a description for the current level; others use their fixed
		// description.
		if (boostContext.getBooster() instanceof IScalableBoostInfoProvider) {
			currentLevel = boostContext.getItemLevel();
			IScalableBoostInfoProvider scalableBoosterInfo = (IScalableBoostInfoProvider)booster;
			this.generalDescriptionLabel.setText(scalableBoosterInfo.getDescription(currentLevel));
			if (scalableBoosterInfo.isSingleValue()) {
				this.add(this.generalDescriptionLabel).padLeft(32.0F).growX().minWidth(0.0F);
			} else {
				this.add(this.generalDescriptionLabel).padLeft(32.0F).growX().minWidth(0.0F);
				this.constructLevelScalingInfo(scalableBoosterInfo);
			}
		} else {
			this.generalDescriptionLabel.setText(booster.getDescription());
			this.add(this.generalDescriptionLabel).padLeft(32.0F).growX().minWidth(0.0F);
		}

	}

	private void constructLevelScalingInfo(IScalableBoostInfoProvider booster) {
		int currentLevel = boostContext.getItemLevel();
		float maxValue = booster.getMaxValue();
		// A current value at or above the max counts as maxed, which hides the next-level part
		// even with scaling on.
		boolean isMax = booster.getValueForLevel(currentLevel) >= maxValue;
		if (showScaling && !isMax) {
			float currentValue = booster.getValueForLevel(currentLevel + 1);
			// If the next level brings no change, the row looks further ahead for the first level
			// whose value differs.
			if (booster.getValueForLevel(currentLevel) == currentValue) {
				this.showFutureLevelUnlockMode(booster);
			} else {
				this.add(this.arrow).spaceLeft(19.0F);
				this.add(this.nextLevelStatValueLabel).spaceLeft(20.0F);
				this.nextLevelStatValueLabel.setText(MiscUtils.formatPercent(currentValue, true, false));
			}
		}

		// An empty growing cell pushes the max value and badge to the right edge.
		this.add().growX();
		this.maxStatValueLabel.setText(MiscUtils.formatPercent(booster.getMaxValue(), true, false));
		this.add(this.maxStatValueLabel);
		this.add(this.maxBadgeWrapper).width(119.0F).height(50.0F).spaceLeft(17.0F).padRight(27.0F).padTop(6.0F);
	}

	private void showFutureLevelUnlockMode(IScalableBoostInfoProvider booster) {
		int currentLevel = boostContext.getItemLevel();
		float currentValue = booster.getValueForLevel(currentLevel);
			int maxLevel = boostContext.getMaxItemLevel();

			// Scans from the current level up to but not including maxLevel for the first value
			// that differs from the current one and formats the label with it and i + 1; if none
			// differs nothing is added. For example, values 5, 5, 5, 8 for levels 0 to 3, current
			// level 0 and max level 4 give value 8 with 4.
			for(int i = currentLevel; i < maxLevel; ++i) {
				float futureValue = booster.getValueForLevel(i);
				if (currentValue != futureValue) {
					String formattedValue = MiscUtils.formatPercent(futureValue, true, false);
					this.futureLevelValueLabel.format(formattedValue, i + 1);
					this.add(this.futureLevelValueLabel).spaceLeft(20.0F);
					break;
				}
			}

	}

	/**
	 * Built once in the constructor and re-added on each rebuild.
	 */
	private Table constructMaxBadgeWrapper() {
		Table wrapper = new Table();
		ILabel maxText = Labels.make(GameFont.STROKED_20, Color.valueOf("f4e7de"), I18NKeys.MAX_UPPERCASE.getKey());
		wrapper.setBackground(Squircle.SQUIRCLE_20.getDrawable(Color.valueOf("#8ceb2f")));
		wrapper.add(maxText).pad(0.0F, 15.0F, 3.0F, 15.0F);
		return wrapper;
	}
}
