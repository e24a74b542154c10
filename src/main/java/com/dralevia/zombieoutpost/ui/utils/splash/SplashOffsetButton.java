/*
 * Draws a raised button whose front panel sits above a coloured base and sinks into it when
 * touched. The outer drawable is painted on `backgroundTable`, and `frontTable` sits in
 * `frontCell` with an extra bottom pad of `offset`. A touch-down starts a press animation. A
 * touch-up queues a release. `act` runs press and then release, each over `pressDuration`, by
 * moving `offset` from the front cell's bottom pad to this table's top pad and back. The click
 * callback runs only after the release finishes. `setStyle` must follow `build`, because it writes
 * to `frontCell` and `frontTable`.
 */
package com.dralevia.zombieoutpost.ui.utils.splash;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.zombieoutpost.resources.SplashResourceProvider;
import com.dralevia.zombieoutpost.ui.ColorLibrary;

public class SplashOffsetButton extends Table {

	/**
	 * Each constant gives the outer and inner squircles, the enabled base and front colours, the
	 * pad and the raise offset; all three use the short constructor, so they get the default
	 * disabled colours.
	 */
	public enum Style {
		GREEN_PASTEL_35_25_8_30(Squircle.SQUIRCLE_35, Squircle.SQUIRCLE_25, Color.valueOf("#6b9d55"), Color.valueOf("#9bd781"), 8, 30),
		ORANGE_REGULAR(Squircle.SQUIRCLE_35, Squircle.SQUIRCLE_25, Color.valueOf("#c16e26"), Color.valueOf("#f0aa3a"), 8, 38),
		MAIN_UI_WHITE_GRAY(Squircle.SQUIRCLE_35, Squircle.SQUIRCLE_25, Color.valueOf("#918377"), Color.valueOf("#f4e6de"), 8, 30),
		;

		private final Squircle outer;
		private final Squircle inner;
		private final Color enabledBackgroundColor;
		private final Color enabledForegroundColor;
		private final Color disabledBackgroundColor;
		private final Color disabledForegroundColor;
		private final float pad;
		private final float offset;

		Style(Squircle outer, Squircle inner, Color enabledBackgroundColor, Color enabledForegroundColor, float pad, float offset) {
			this(outer, inner, enabledBackgroundColor, enabledForegroundColor, null, null, pad, offset);
		}

		Style(Squircle outer, Squircle inner, Color enabledBackgroundColor, Color enabledForegroundColor, Color disabledBackground, Color disabledForeground, float pad, float offset) {
			this.outer = outer;
			this.inner = inner;
			this.enabledBackgroundColor = enabledBackgroundColor;
			this.enabledForegroundColor = enabledForegroundColor;
			// A null disabled colour falls back to the `ColorLibrary` silver tones.
			this.disabledBackgroundColor = disabledBackground == null ? ColorLibrary.OLD_SILVER.getColor() : disabledBackground;
			this.disabledForegroundColor = disabledForeground == null ? ColorLibrary.SILVER_CHALICE.getColor() : disabledForeground;
			this.pad = pad;
			this.offset = offset;
		}
	}

	protected float offset;
	protected final SplashResourceProvider resourceProvider;
	protected Table backgroundTable = new Table();
	protected Table frontTable;
	protected Cell<Table> frontCell;
	protected Style style;
	protected Runnable onClick;
	protected Runnable onTouchDown;

	/**
	 * Length in seconds of each half of a tap, so a press plus its release takes twice this.
	 */
	protected float pressDuration = 0.05f;
	private float pad;

	protected boolean enabled = true;
	protected boolean visuallyEnabled = true;
	/**
	 * When true, `act` still runs the actor's actions but the press and release animation never
	 * advances.
	 */
	protected boolean actLogicSkip = false;

	public Table getFrontTable () {
		return frontTable;
	}

	public SplashOffsetButton (SplashResourceProvider resourceProvider, Style style) {
		this.resourceProvider = resourceProvider;
		build(style);
	}

	public Runnable getOnClick () {
		return onClick;
	}

	public void setOnClick (Runnable onClick) {
		this.onClick = onClick;
	}

	public void setOnTouchDown (Runnable onTouchDown) {
		this.onTouchDown = onTouchDown;
	}

	public void setPressDuration (float pressDuration) {
		this.pressDuration = pressDuration;
	}

	public boolean isEnabled () {
		return enabled;
	}

	public void setEnabled (boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isVisuallyEnabled () {
		return visuallyEnabled;
	}

	public Style getStyle () {
		return style;
	}

	public void build (Style style) {
		build();
		setStyle(style);
	}

	/**
	 * `frontTable` must exist before its cell is created, and `frontCell` is kept for later pad
	 * changes by `setStyle`, `setPad`, `setOffset` and `act`.
	 */
	public void build () {
		frontTable = constructFrontTable();

		add(backgroundTable).grow();
		frontCell = backgroundTable.add(frontTable).grow();

		// Does nothing here; it is the hook for subclasses to fill the front panel.
		buildInner(frontTable);
		
		initListeners();
	}

	protected Table constructFrontTable () {
		return new Table();
	}

	protected void initListeners () {
		addListener(new ClickListener() {
			@Override
			public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
				// New touches are refused while an animation runs; returning false means
				// `ClickListener` does not track this touch, so no `touchUp` or `clicked` follows
				// for it.
				if (isAnimating()) return false;
				pressing = true;
				if (SplashOffsetButton.this.onTouchDown != null) {
					SplashOffsetButton.this.onTouchDown.run();
				}

				return super.touchDown(event, x, y, pointer, button);
			}

			@Override
			public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
				super.touchUp(event, x, y, pointer, button);

				// If the press animation is still running, the release waits in `shouldRelease`
				// until `act` finishes the press; otherwise it starts at once.
				if (pressing) {
					shouldRelease = true;
				} else {
					releasing = true;
				}
			}

			@Override
			public void clicked (InputEvent event, float x, float y) {
				super.clicked(event, x, y);

				// Only records the click; `onClick` runs later, when the release animation ends.
				clicked = true;
			}
		});

		setTouchable(Touchable.enabled);
	}

	protected boolean isAnimating () {
		return pressing || releasing;
	}

	/**
	 * Seconds spent in the current press or release phase; it is reset to 0 when a phase ends.
	 */
	protected float timer;

	protected boolean pressing;
	protected boolean releasing;
	protected boolean clicked;
	protected boolean shouldRelease;

	@Override
	public void act (float delta) {
		super.act(delta);
		if (actLogicSkip) return;

		// A release queued during the press starts on the first frame after pressing ends, so the
		// two phases run back to back.
		if (!pressing && shouldRelease) {
			releasing = true;
			shouldRelease = false;
		}

		if (!isAnimating()) return;

		timer += delta;

		if (pressing) {
			// Example: offset 30, `pressDuration` 0.05, timer 0.025 gives alpha 0.5, sineIn 0.293,
			// value 21.2, top pad 8.8. The top pad grows as the bottom pad shrinks, so the front
			// slides down at constant size. The clamp stops overshoot once `timer` passes
			// `pressDuration`.
			float pressValue = Interpolation.sineIn.apply(offset, 0, timer / pressDuration);
			pressValue = MathUtils.clamp(pressValue, 0, offset);

			padTop(offset - pressValue);
			frontCell.padBottom(pressValue + pad);

			// At the end of the press, the front rests `pad` above the base while the top pad
			// stays near `offset`.
			if (timer >= pressDuration) {
				frontCell.padBottom(pad);

				pressing = false;
				timer = 0;
			}
		} else if (releasing) {
			float releaseValue = Interpolation.sineOut.apply(0, offset, timer / pressDuration);
			releaseValue = MathUtils.clamp(releaseValue, 0, offset);

			padTop(offset - releaseValue);
			frontCell.padBottom(releaseValue + pad);

			if (timer >= pressDuration) {
				// Restores the resting layout: no top pad and the full raise under the front.
				padTop(0);
				frontCell.padBottom(offset + pad);

				releasing = false;
				timer = 0;

				// The callback fires only if `ClickListener` reported a click, meaning the touch
				// was released over the button.
				if (clicked) {
					clicked = false;
					triggerClicked();
				}
			}
		}

		// Relayout is needed for the changed pads to show; it is reached only while animating.
		invalidate();
	}

	protected void triggerClicked () {
		if (onClick != null) {
			onClick.run();
		}
	}

	public boolean isDisabled () {
		return !enabled;
	}

	public void enable () {
		enabled = true;
		setTouchable(Touchable.enabled);
		visuallyEnable();
	}

	/**
	 * Unlike `setEnabled`, this also blocks touches and switches to the disabled colours.
	 */
	public void disable () {
		enabled = false;
		setTouchable(Touchable.disabled);
		visuallyDisable();
	}

	public void visuallyEnable () {
		visuallyEnabled = true;
		frontTable.setBackground(getInnerBackground(true));
		setBackground(getOuterBackground(true));
	}

	/**
	 * The drawable key is built from the squircle's radius and tinted with the foreground colour
	 * for the given state; `getOuterBackground` does the same with the outer squircle and
	 * background colour.
	 */
	private Drawable getInnerBackground (boolean enabled) {
		return resourceProvider.obtainDrawable("ui-white-squircle-" + style.inner.getRadius(), enabled ? style.enabledForegroundColor : style.disabledForegroundColor);
	}

	private Drawable getOuterBackground (boolean enabled) {
		return resourceProvider.obtainDrawable("ui-white-squircle-" + style.outer.getRadius(), enabled ? style.enabledBackgroundColor : style.disabledBackgroundColor);
	}

	public void visuallyDisable () {
		visuallyEnabled = false;
		frontTable.setBackground(getInnerBackground(false));
		setBackground(getOuterBackground(false));
	}

	/**
	 * Redraws from `enabled`, not from `visuallyEnabled`, so a purely visual disable is undone by
	 * `setPad` and `setOffset`.
	 */
	protected void updateVisually () {
		if (enabled) {
			visuallyEnable();
		} else {
			visuallyDisable();
		}
	}

	public void setStyle (Style style) {
		this.style = style;

		// A null squircle means no drawable for that layer.
		if (style.outer == null) {
			setBackground((Drawable) null);
		} else {
			setBackground(getOuterBackground(true));
		}

		if (style.inner == null) {
			frontTable.setBackground((Drawable) null);
		} else {
			frontTable.setBackground(getInnerBackground(true));
		}

		offset = style.offset;
		pad = style.pad;

		// Pads every side, then overrides the bottom. For example, `GREEN_PASTEL_35_25_8_30` gets
		// 8 on top, left and right and 38 below.
		frontCell.pad(pad).padBottom(offset + pad);
	}

	public void setPad (float pad) {
		this.pad = pad;

		frontCell.pad(pad).padBottom(offset + pad);

		updateVisually();
	}

	public void setOffset (float offset) {
		this.offset = offset;

		frontCell.padBottom(offset + pad);

		updateVisually();
	}

	/**
	 * The outer drawable goes on `backgroundTable`. When the top pad grows during a press, the
	 * base shrinks from the top while its bottom edge stays put.
	 */
	@Override
	public void setBackground (Drawable background) {
		backgroundTable.setBackground(background);
	}

	protected void buildInner (Table frontTable) {

	}

}
