/*
 * A countdown display with a caption label and a counter label; while active, act refreshes the
 * counter every frame. It counts either to a wall-clock end time set by setUntilTimestampMode or
 * along a named timer held by TimerManager. When time runs out, finish deactivates the widget,
 * writes "0s" and runs the completion callback if one is set, and can hide the widget by zeroing
 * its alpha. The abstract construct, called from the constructor, places the cells, and the static
 * factories supply horizontal, vertical and clock-icon layouts.
 */
package com.dralevia.zombieoutpost.ui.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.TimerManager;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.ColorLibrary;

public abstract class TimerWidget extends Table {

	protected Cell<?> timeLeftLabelCell, counterLabelCell;
	protected Cell<Image> timerIconCell;

	public ILabel getTimeLeftLabel() {
		return timeLeftLabel;
	}

	public Label getCounterLabel() {
		return counterLabel;
	}

	public Cell<?> getTimeLeftLabelCell() {
		return timeLeftLabelCell;
	}

	public Cell<?> getCounterLabelCell() {
		return counterLabelCell;
	}

	public Cell<Image> getTimerIconCell() {
		return timerIconCell;
	}

	/**
	 * Used only while timeStampMode is false. A null key makes the next active frame finish at
	 * once.
	 */
	private String timerKey;
	private long unixMillisEndTime;
	/**
	 * Starts inactive. Key mode needs setActive(true) or resume before act does anything, while
	 * setUntilTimestampMode activates the widget itself.
	 */
	private boolean active = false;
	/**
	 * Nothing clears this once setUntilTimestampMode sets it, so the widget stays in timestamp
	 * mode from then on.
	 */
	private boolean timeStampMode;
	private boolean hideOnZero = false;
	private int significantUnits = 2;
	private boolean showDays = true;
	private Runnable onTimerCompleted;

	protected final ILabel timeLeftLabel;
	protected final Label counterLabel;

	private TimerWidget(GameFont font, GameFont counterFont, Runnable onTimerCompleted, Color timeLeftColor, Color counterColor) {
		this.onTimerCompleted = onTimerCompleted;

		timeLeftLabel = Labels.make(font, timeLeftColor);
		counterLabel = Labels.make(counterFont, counterColor);

		// The labels exist before construct runs, so subclass layouts can add them to cells.
		construct();
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void setOnTimerCompleted(Runnable onTimerCompleted) {
		this.onTimerCompleted = onTimerCompleted;
	}

	public void setTimerKey(String timerKey) {
		this.timerKey = timerKey;
	}

	public void setHideOnZero(boolean hideOnZero) {
		this.hideOnZero = hideOnZero;
	}

	public void setSignificantUnits(int significantUnits) {
		this.significantUnits = significantUnits;
	}

	public void setShowDays(boolean showDays) {
		this.showDays = showDays;
	}

	private TimerWidget(GameFont font, Runnable onTimerCompleted, Color timeLeftColor, Color counterColor) {
		this(font, font, onTimerCompleted, timeLeftColor, counterColor);
	}

	public abstract void construct();

	public void setUntilTimestampMode(long unixMillisEndTime) {
		this.unixMillisEndTime = unixMillisEndTime;
		timeStampMode = true;
		// Alpha returns to 1, so a widget hidden by an earlier finish with hideOnZero shows again.
		setColor(getColor().r, getColor().g, getColor().b, 1f);
		active = true;
	}

	public void setTimeLeftLabel(String timeLeftString) {
		this.timeLeftLabel.setText(timeLeftString);
	}

	public void setTimeLeftLabel(CharSequence timeLeft) {
		this.timeLeftLabel.setText(timeLeft);
	}

	@Override
	public void act(float delta) {
		super.act(delta);

		if(!active) {
			return;
		}

		if (timeStampMode) {
			PlatformUtils platformUtils = API.get(PlatformUtils.class);
			long now = platformUtils.Misc().currentTimeMillis();
			long millisLeft = unixMillisEndTime - now;
			// An end time at or before now finishes on the first active frame.
			if (millisLeft <= 0) {
				//Ending time
				finish();
				return;
			} else {
				//Updating time
				int secondsLeft = (int) (millisLeft / 1000);
				CharSequence formattedTime = MiscUtils.formatSeconds(secondsLeft, significantUnits, showDays);
				counterLabel.setText(formattedTime);
			}
		} else {
			if (timerKey != null) {
				TimerManager timerManager = API.get(TimerManager.class);
				if (timerManager.isTimerActive(timerKey)) {
					float secondsLeft = timerManager.getSecondsRemaining(timerKey);
					// The float remainder is truncated the same way, so 4.9 seconds shows as 4.
					CharSequence formattedTime = MiscUtils.formatSeconds((int)secondsLeft, significantUnits, showDays);
					counterLabel.setText(formattedTime);
				} else {
					//Ending time
					finish();
				}
			} else {
				finish();
			}
		}
	}

	private void finish() {
		active = false;
		// "0s" is written only when a callback exists; otherwise the counter keeps its last
		// formatted value.
		if(onTimerCompleted != null) {
			counterLabel.setText("0s");
			onTimerCompleted.run();
		}
		// Hiding sets the whole table's alpha to 0 rather than removing it, so its layout space is
		// kept.
		if (hideOnZero) {
			setColor(getColor().r, getColor().g, getColor().b, 0f);
		}
	}

	/**
	 * stop and resume change only the active flag and keep the end time or key. A resumed timer
	 * therefore shows the current remaining time, not the time left when it stopped.
	 */
	public void stop() {
		active = false;
	}

	public void resume() {
		active = true;
	}

	public static TimerWidget MAKE_HORIZONTAL(GameFont font, Runnable onCounterFinished, Color timeLeftColor, Color counterColor) {
		return new TimerWidget(font, onCounterFinished, timeLeftColor, counterColor) {
			@Override
			public void construct() {
				defaults().space(4);
				timeLeftLabelCell = add(timeLeftLabel);
				counterLabelCell = add(counterLabel);
			}
		};
	}

	public static TimerWidget MAKE_HORIZONTAL_WITH_ICON(GameFont font, GameFont counterFont, Color timeLeftColor, Color counterColor) {
		// No callback here, so finish leaves the counter text as it is. The icon comes first, then
		// the caption, then the counter.
		return new TimerWidget(font, counterFont, null, timeLeftColor, counterColor) {
			@Override
			public void construct() {
				Image timerIcon = new Image(Resources.getDrawable("ui-time-icon"), Scaling.fit);
				counterLabel.setAlignment(Align.left);

				defaults().space(10);
				timerIconCell = add(timerIcon);
				timeLeftLabelCell = add(timeLeftLabel);
				counterLabelCell = add(counterLabel);
			}
		};
	}

	public static TimerWidget MAKE_HORIZONTAL_WITH_ICON(GameFont font, Runnable onCounterFinished, Color timeLeftColor, Color counterColor) {
		return new TimerWidget(font, onCounterFinished, timeLeftColor, counterColor) {
			@Override
			public void construct() {
				Image timerIcon = new Image(Resources.getDrawable("ui-time-icon"), Scaling.fit);
                counterLabel.setAlignment(Align.left);

				defaults().space(10);
				// This overload puts the icon between the caption and the counter.
				timeLeftLabelCell = add(timeLeftLabel);
				timerIconCell = add(timerIcon);
				counterLabelCell = add(counterLabel);
			}
		};
	}

	public static TimerWidget MAKE_HORIZONTAL_WITH_ICON(GameFont font, Color color) {
		// An empty callback rather than null, so finish still writes "0s".
		return MAKE_HORIZONTAL_WITH_ICON(font, () -> {}, color, color);
	}

	public static TimerWidget MAKE_VERTICAL_WITH_ICON(GameFont font, GameFont counterFont, Runnable runnable, Color timeLeftColor, Color counterColor) {
		return new TimerWidget(font, counterFont, runnable, timeLeftColor, counterColor) {
			@Override
			public void construct() {
				Image timerIcon = new Image(Resources.getDrawable("ui-time-icon"), Scaling.fit);
                counterLabel.setAlignment(Align.left);

				// The caption spans both columns, above a row holding the right-aligned icon and
				// the left-aligned counter.
				timeLeftLabelCell = add(timeLeftLabel).colspan(2);
				row();
				timerIconCell = add(timerIcon).padLeft(20).right();
				counterLabelCell = add(counterLabel).spaceLeft(10).left();

			}
		};
	}

	public static TimerWidget MAKE_HORIZONTAL(GameFont font, Color timeLeftColor, Color counterColor) {
		// Null callback: finish deactivates the widget and may hide it, but leaves the counter
		// text as it is.
		return MAKE_HORIZONTAL(font, null, timeLeftColor, counterColor);
	}

	public static TimerWidget MAKE_VERTICAL(GameFont font, Runnable onCounterFinished, Color timeLeftColor, Color counterColor) {
		return new TimerWidget(font, onCounterFinished, timeLeftColor, counterColor) {
			@Override
			public void construct() {
				timeLeftLabelCell = add(timeLeftLabel).padBottom(10);
				row();
				// The negative top pad cancels the caption's 10-pixel bottom pad, pulling the
				// counter up under it.
				counterLabelCell = add(counterLabel).padTop(-10);
			}
		};
	}

	public static TimerWidget MAKE_HORIZONTAL(GameFont font, Runnable onCounterFinished) {
		return MAKE_HORIZONTAL(font, onCounterFinished, ColorLibrary.OUTER_SPACE.getColor(), ColorLibrary.EMERALD_MID.getColor());
	}

	public static TimerWidget MAKE_VERTICAL(GameFont font, Runnable onCounterFinished) {
		return MAKE_VERTICAL(font, onCounterFinished, ColorLibrary.OUTER_SPACE.getColor(), ColorLibrary.EMERALD_MID.getColor());
	}
}
