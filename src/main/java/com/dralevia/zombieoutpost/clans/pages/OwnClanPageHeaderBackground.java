/*
 * Draws a tinted, tiled background whose rows alternate between two pattern textures. Every odd
 * row is pushed half a tile sideways, and every tile of the second texture is rotated. The
 * animation offsets and the wrapped-row count are static, so all instances read and write the same
 * values. act lets the base class move the offsets, then detects the vertical offset snapping back
 * to about zero. It shifts the row count so that drawPattern keeps each texture on its logical
 * row.
 */
package com.dralevia.zombieoutpost.clans.pages;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MathCompatUtils;
import com.dralevia.zombieoutpost.ui.widgets.MovingBackground;

public class OwnClanPageHeaderBackground extends MovingBackground {

	private static final float SNAP_EPSILON = 0.0001f;
	private static final int ROW_SHIFT_CYCLE = 2;
	private static final int START_PATTERN_ADVANCE_EVERY_ROWS = 1;
	private static final float PATTERN_SIZE = 120f;
	private static final Color PATTERN_COLOR = Color.valueOf("#00000020");

	/**
	 * Net rows scrolled past by vertical wraps, shared by all instances; it is added to each drawn
	 * row index to choose that row's texture and may go negative.
	 */
	private static int WRAPPED_ROWS = 0;
	private static float CURRENT_ANIMATION_OFFSET_X;
	private static float CURRENT_ANIMATION_OFFSET_Y;

	private final Array<TextureRegion> orderedPatterns = new Array<>();

	public OwnClanPageHeaderBackground () {
		TextureRegion pattern1 = new TextureRegion(API.get(Resources.class).getRegion("ui-clan-pattern1"));
		TextureRegion pattern2 = new TextureRegion(API.get(Resources.class).getRegion("ui-clan-pattern2"));
		orderedPatterns.add(pattern1);
		orderedPatterns.add(pattern2);

		// Scale that draws a tile PATTERN_SIZE wide, based on the first region's width: a region
		// 240 px wide gives 120 / 240 = 0.5.
		float scaledPatternSize = PATTERN_SIZE / pattern1.getRegionWidth();

		texture(pattern1);
		tint(PATTERN_COLOR);
		patternScale(scaledPatternSize).patternSpace(70, 70).movementSpeed(50, 30).iterationOffset(2);

		setFillParent(true);
	}


	@Override
	public float getCurrentAnimationOffsetX () {
		return CURRENT_ANIMATION_OFFSET_X;
	}

	@Override
	public float getCurrentAnimationOffsetY () {
		return CURRENT_ANIMATION_OFFSET_Y;
	}

	@Override
	public MovingBackground currentAnimationOffsetX (float offset) {
		CURRENT_ANIMATION_OFFSET_X = offset;
		return this;
	}

	@Override
	public MovingBackground currentAnimationOffsetY (float offset) {
		CURRENT_ANIMATION_OFFSET_Y = offset;
		return this;
	}

	@Override
	public void act (float delta) {
		float previousOffset = getCurrentAnimationOffsetY();
		super.act(delta);
		float currentOffset = getCurrentAnimationOffsetY();

		// Clamped to at least one, so a detected wrap moves the row count even when the iteration
		// offset is zero.
		int rowsPerCycle = Math.max(1, this.iterationXOffset);

		// A wrap is taken as the offset going from beyond the epsilon to within it. The sign of
		// the old offset gives the direction: going from 0.5 to 0 subtracts rowsPerCycle.
		if (Math.abs(previousOffset) > SNAP_EPSILON && Math.abs(currentOffset) <= SNAP_EPSILON) {
			int rowDelta = previousOffset > 0 ? -rowsPerCycle : rowsPerCycle;
			WRAPPED_ROWS += rowDelta;
		}
	}

	@Override
	protected void drawPattern (Batch batch, float patternWidth, float startX, float startY) {
		float startYOffset = startY;
		startYOffset += this.offsetY * 2;

		int rowShiftCycle = Math.max(1, ROW_SHIFT_CYCLE);
		// each row is shifted horizontally by its position in the shift cycle
		for (int y = -this.iterationXOffset; y < this.verticalRegionsCount + this.iterationXOffset; ++y) {
			// floorMod keeps negative rows in range: y = -1 gives index 1. Odd rows are moved left
			// by half the reserved width, and even rows stay put.
			int rowShiftIndex = MathCompatUtils.floorMod(y, rowShiftCycle);
			float xShiftBase = startX + this.getCurrentAnimationOffsetX();
			float xShift = xShiftBase - rowShiftIndex * (this.patternReservedSpaceX / rowShiftCycle);

			float patternRowWidth = startYOffset + (y * this.patternReservedSpaceY);

			// Example: WRAPPED_ROWS = -2 and y = -1 give logical row -3. floorDiv by 1 keeps -3,
			// and floorMod by the two patterns gives index 1, the second texture.
			int logicalRowIndex = WRAPPED_ROWS + y;
			int startTextureIndex = MathCompatUtils.floorDiv(logicalRowIndex, START_PATTERN_ADVANCE_EVERY_ROWS);
			int currentTextureIdx = MathCompatUtils.floorMod(startTextureIndex, this.orderedPatterns.size);

			for (int x = -this.iterationXOffset; x < this.horizontalRegionsCount + this.iterationXOffset; ++x) {
				float curPatternWidth = xShift + (this.patternReservedSpaceX * x);
				float curPatternHeight = patternRowWidth + this.getCurrentAnimationOffsetY();
				drawPatternTexture(batch, this.orderedPatterns.get(currentTextureIdx), curPatternWidth, curPatternHeight,
					currentTextureIdx % 2);
			}
		}
	}

	private void drawPatternTexture (Batch batch, TextureRegion region, float x, float y, float oddFactor) {
		float width = region.getRegionWidth();
		float height = region.getRegionHeight();
		// Index 0 is drawn upright and index 1 at -30 degrees; the draw below rotates about the
		// tile centre, passed as the origin.
		if (oddFactor == 0) {
			rotation = 0;
		} else {
			rotation = -30;
		}
		batch.draw(region, x, y, width * 0.5f, height * 0.5f, width, height, patternScale, patternScale, rotation);
	}
}
