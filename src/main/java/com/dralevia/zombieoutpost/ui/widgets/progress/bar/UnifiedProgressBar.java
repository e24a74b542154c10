/*
 * A horizontal progress bar widget that draws a masked nine-patch fill over an optional
 * background, with an optional border, label and icon laid over it. Progress is set as a target
 * value clamped to the maximum, and each act frame moves the displayed value toward it at a fixed
 * rate per second. When the animation lands on the target, an optional callback fires. The visible
 * fill width is the remaining share of the maximum, applied as a right offset on the nine-patch;
 * it is recomputed after every step and whenever the size or fill padding changes.
 */
package com.dralevia.zombieoutpost.ui.widgets.progress.bar;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.ui.MaskedNinePatch;

public class UnifiedProgressBar extends Table {

	/**
	 * Only the fill region and fill color are required; every other setting keeps its default
	 * (white colors, no background, border, label or icon, speed 50, max progress 1) unless a
	 * chained setter changes it.
	 */
	public static class Builder {
		private String background = null;
		private Color backgroundColor = Color.WHITE;
		private String border = null;
		private Color borderColor = Color.WHITE;
		private Label label = null;
		private int labelPadBottom = 0;
		private boolean updateLabelAutomatically = true;
		private String iconPath = null;
		private Color iconColor = Color.WHITE;
		private int iconAlignment = Align.left;
		private int iconSize = 0;
		private int iconPadLeft = 0;
		private int iconPadRight = 0;
		private final String foreground;
		private final Color fillColor;
		private int fillPaddingX = 0;
		private int fillPaddingY = 0;
		private float speed = 50f;
		private float maxProgress = 1f;

		public Builder(String foreground, Color fillColor) {
			this.foreground = foreground;
			this.fillColor = fillColor;
		}

		public Builder background(String background, Color color) {
			this.background = background;
			this.backgroundColor = color;
			return this;
		}

		public Builder border(String border, Color color) {
			this.border = border;
			this.borderColor = color;
			return this;
		}

		public Builder label(Label label) {
			this.label = label;
			return this;
		}

		public Builder labelPadBottom(int pad) {
			this.labelPadBottom = pad;
			return this;
		}

		public Builder iconPath(String iconPath) {
			this.iconPath = iconPath;
			return this;
		}

		public Builder iconSize(int size) {
			this.iconSize = size;
			return this;
		}

		public Builder iconColor(Color color) {
			this.iconColor = color;
			return this;
		}

		public Builder iconAlignment(int align) {
			this.iconAlignment = align;
			return this;
		}

		public Builder iconPad(int left, int right) {
			this.iconPadLeft = left;
			this.iconPadRight = right;
			return this;
		}

		public Builder updateLabelAutomatically(boolean updateLabelAutomatically) {
			this.updateLabelAutomatically = updateLabelAutomatically;
			return this;
		}

		public Builder fillPadding(int padding) {
			this.fillPaddingX = padding;
			this.fillPaddingY = padding;
			return this;
		}

		public Builder fillPadding(int paddingX, int paddingY) {
			this.fillPaddingX = paddingX;
			this.fillPaddingY = paddingY;
			return this;
		}

		public Builder speed(float speed) {
			this.speed = speed;
			return this;
		}

		public Builder maxProgress(float maxProgress) {
			this.maxProgress = maxProgress;
			return this;
		}

		public UnifiedProgressBar build() {
			return new UnifiedProgressBar(this);
		}
	}

	protected final MaskedNinePatch progressBarNP;
	protected Image icon;
	protected Label label;
	protected Table iconWrapper;
	protected Cell<Image> iconCell;
	protected String borderRegionName;
	protected Image border;
	protected int fillPaddingX;
	protected int fillPaddingY;
	protected boolean updateLabelAutomatically;

	protected final float speed;
	/**
	 * Unlike speed this can change after construction; setCurrentProgress clamps against whatever
	 * value it holds at call time.
	 */
	protected float maxProgress;
	/**
	 * The value actually drawn; it trails targetProgress and moves toward it in update.
	 */
	protected float currentProgress;
	protected float targetProgress;
	/**
	 * Seconds the animation would still need at the current speed, as computed in the most recent
	 * update.
	 */
	protected float timeToReachTarget;

	protected Runnable onTargetProgressReached;

	protected UnifiedProgressBar(Builder builder) {
		this.updateLabelAutomatically = builder.updateLabelAutomatically;

		final Resources resources = API.get(Resources.class);
		TextureAtlas.AtlasRegion region = resources.getRegion(builder.foreground);
		progressBarNP = new MaskedNinePatch(region, builder.fillColor);

		// Border, label and icon are each added as fill-parent child actors in this order, so each
		// one is drawn over the previous one and over the fill.
		if (builder.background != null) {
			Drawable backgroundDrawable = Resources.getDrawable(builder.background, builder.backgroundColor);
			setBackground(backgroundDrawable);
		}

		if (builder.border != null) {
			this.borderRegionName = builder.border;
			border = new Image(Resources.getDrawable(this.borderRegionName, builder.borderColor));
			border.setFillParent(true);
			addActor(border);
		}

		if (builder.label != null) {
			this.label = builder.label;
			Table labelTable = new Table();
			labelTable.setFillParent(true);
			labelTable.add(label).padBottom(builder.labelPadBottom).expand();
			addActor(labelTable);
		}

		// The icon cell is kept so callers can change its size or padding later through
		// getIconCell.
		if (builder.iconPath != null) {
			icon = new Image(Resources.getDrawable(builder.iconPath, builder.iconColor), Scaling.fit);
			iconWrapper = new Table();
			iconWrapper.setFillParent(true);
			iconCell = iconWrapper.add(icon)
				.size(builder.iconSize)
				.expand()
				.align(builder.iconAlignment)
				.padLeft(builder.iconPadLeft)
				.padRight(builder.iconPadRight);
			addActor(iconWrapper);
		}

		fillPaddingX = builder.fillPaddingX;
		fillPaddingY = builder.fillPaddingY;

		speed = builder.speed;
		maxProgress = builder.maxProgress;
		// The bar starts empty and at rest, so the first act does not fire the callback.
		currentProgress = 0;
		targetProgress = 0;
	}

	public float getMaxProgress() {
		return maxProgress;
	}

	@Override
	protected void sizeChanged() {
		super.sizeChanged();

		// Padding is taken from both sides. A width of 300 with X padding 10 gives a fill 280
		// wide. The fill is resized only here, on a size change or a fill padding change.
		progressBarNP.setWidth(getWidth() - fillPaddingX * 2);
		progressBarNP.setHeight(getHeight() - fillPaddingY * 2);
		updateProgressBar();
	}

	@Override
	public void act(float delta) {
		super.act(delta);

		update(delta);
	}

	protected void update(float delta) {
		// Example: speed 50, current 0, target 100 gives 2 seconds to go; with delta 0.1 the bar
		// moves 5 units this frame.
		float leftToReachTarget = Math.abs(targetProgress - currentProgress);
		float timeToReachTarget = leftToReachTarget / speed;
		this.timeToReachTarget = timeToReachTarget;
		// A zero distance also lands here, since its time is 0; the callback is skipped then
		// because current already equals target.
		if (delta >= timeToReachTarget) {
			// reached the target
			if (currentProgress != targetProgress) {
				if (onTargetProgressReached != null) {
					onTargetProgressReached.run();
				}
			}
			currentProgress = targetProgress;
		} else {
			// still in transition
			delta = leftToReachTarget / timeToReachTarget * delta;
			if (currentProgress < targetProgress) {
				currentProgress += delta;
			} else {
				currentProgress -= delta;
			}
		}

		updateProgressBar();

		if (label != null && updateLabelAutomatically) {
			// Both values are truncated, so 37.8 of 100 shows as 37/100.
			label.setText(((int) currentProgress) + "/" + ((int) maxProgress));
		}
	}


	protected void updateProgressBar() {
		final MaskedNinePatch pb = progressBarNP;
		// The unfilled share of the fill width is masked from the right. Example: max 100, current
		// 25, width 280 gives an offset of 210, leaving 70 drawn.
		pb.setRightOffset((maxProgress - currentProgress) / maxProgress * pb.getWidth());
	}

	@Override
	protected void drawBackground(Batch batch, float parentAlpha, float x, float y) {
		// The fill is drawn after the background but before the children, so the border, label and
		// icon sit on top of it.
		super.drawBackground(batch, parentAlpha, x, y);

		drawProgress(batch, x, y, parentAlpha);
	}

	protected void drawProgress(Batch batch, float x, float y, float parentAlpha) {
		// draw only if progress is not negative
		if (currentProgress >= 0) {
			// The origin is shifted by the padding, so the fill stays centred inside the padded
			// area.
			progressBarNP.draw(batch, x + fillPaddingX, y + fillPaddingY, parentAlpha);
		}
	}

	public void setMaxProgress(float maxProgress) {
		this.maxProgress = maxProgress;
		// The current value is not re-clamped here; only the fill offset is recomputed.
		updateProgressBar();
	}

	public void setCurrentProgress(float progress) {
		this.setCurrentProgress(progress, false);
	}

	public void setCurrentProgress(float progress, boolean silent) {
		// Example: with max 100, 150 becomes 100 and -5 becomes 0.
		progress = MathUtils.clamp(progress, 0, maxProgress);
		// Silent mode snaps the drawn value at once, so no animation runs and the reached callback
		// does not fire for this change.
		if (silent) {
			currentProgress = progress;
		}
		targetProgress = progress;
	}

	public Label getLabel() {
		return label;
	}

	public Image getIcon() {
		return icon;
	}

	public Cell<Image> getIconCell() {
		return iconCell;
	}

	public void setFillPadding(int padding) {
		this.fillPaddingX = padding;
		this.fillPaddingY = padding;
		// The fill size depends on the padding, so the size-change path is rerun to resize it.
		sizeChanged();
	}

	public void setFillPadding(int paddingX, int paddingY) {
		this.fillPaddingX = paddingX;
		this.fillPaddingY = paddingY;
		sizeChanged();
	}

	public void setOnTargetProgressReached(Runnable onTargetProgressReached) {
		this.onTargetProgressReached = onTargetProgressReached;
	}

	/**
	 * The drawable is rebuilt from the stored region name in the new color; this does nothing when
	 * the bar was built without a border.
	 */
	public void setBorderColor(Color color) {
		if (border != null && borderRegionName != null) {
			border.setDrawable(Resources.getDrawable(borderRegionName, color));
		}
	}
}
