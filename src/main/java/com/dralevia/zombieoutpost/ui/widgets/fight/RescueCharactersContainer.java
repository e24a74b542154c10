/*
 * Shows a wrapped info label above a row of pooled character widgets, with an optional fence
 * overlay made of wire lines and spikes. setData returns the previous widgets to the shared pool
 * before obtaining new ones. It scales every widget by how many characters are shown. The fence is
 * built on the first showFence(true), then kept and only attached or detached, so its random spike
 * layout stays the same between toggles.
 */
package com.dralevia.zombieoutpost.ui.widgets.fight;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.CharacterEquippedWidget;

public class RescueCharactersContainer extends Table {
	/**
	 * Indexed by the clamped character count: one character gets 1.9, two get 1.6, and three or
	 * more get 1.3.
	 */
	private static final float[] SCALES_FOR_AMOUNT = {2.3f, 1.9f, 1.6f, 1.3f };
	private final Table characterContainer;
	private Table fenceOverlay;
	private final ILabel rescueInfoLabel;

	public RescueCharactersContainer() {
		characterContainer = new Table();
		rescueInfoLabel = Labels.make(GameFont.BOLD_28, I18NKeys.RESCUE_PRISONERS_INFO.getKey());
		rescueInfoLabel.setWrap(true);
		rescueInfoLabel.setAlignment(Align.center);

		padTop(16);
		add(rescueInfoLabel).growX();
		row();
		add(characterContainer).growX().expandY().bottom();

		// Moves the label to the end of the child list so it draws above the character row. The
		// fence, added later, still draws above both.
		rescueInfoLabel.toFront();
	}

	protected float getScaleForAmount(int amount) {
		// Clamping keeps any count inside the array. For example, 7 clamps to index 3 and returns
		// 1.3, and a negative count returns 2.3.
		return SCALES_FOR_AMOUNT[MathUtils.clamp(amount, 0, SCALES_FOR_AMOUNT.length - 1)];
	}

	public void setData(Array<String> charactersIds) {
		// Without this step, each call would append more cells and leave the old widgets out of
		// the pool.
		cleanup();

		float spineScale = getScaleForAmount(charactersIds.size);

		for (String characterId : charactersIds) {
			CharacterEquippedWidget characterEquippedWidget = Pooling.WIDGET_POOL.obtain(CharacterEquippedWidget.class);
			characterEquippedWidget.updateWithNewCharacterData(characterId);
			characterEquippedWidget.setSpineScale(spineScale);

			// Cell width follows the same factor, e.g. 220 × 1.6 = 352 for two characters, while
			// the height stays 50 at every scale.
			characterContainer.add(characterEquippedWidget).width(220 * spineScale).height(50);
		}
	}

	public void showFence(boolean visible) {
		if (visible) {
			// Built once and reused, so hiding and showing again keeps the same random layout
			// instead of rerolling it.
			if (fenceOverlay == null) {
				fenceOverlay = initFenceOverlay();
			}
			// Added as a plain actor, so it fills the container without a table cell and draws
			// over the label and characters.
			addActor(fenceOverlay);
		} else if (fenceOverlay != null) {
			fenceOverlay.remove();
		}
	}

	private Table initFenceOverlay() {
		Table fenceContainer = new Table();
		fenceContainer.padTop(75);
		fenceContainer.setFillParent(true);

		for (int i = 0; i < 3; i++) {
			// Three wire rows, each 38 high and stretched across the full width, are stacked below
			// a 75-unit top inset.
			fenceContainer.add(constructFenceLine()).growX().expandY().height(38);
			fenceContainer.row();
		}

		return fenceContainer;
	}

	private Table constructFenceLine() {
		Table lineContainer = new Table();

		Table spikes = new Table();
		Drawable spikeDrawable = Resources.getDrawable("ui-rescue-wire-spike");

		for (int i = 0; i < 8; i++) {
			Image spikeImage = new Image(spikeDrawable, Scaling.fit);

			// A random flip and a left gap of 110 to 125 for each of the 8 spikes make the lines
			// look irregular. The values are fixed when the line is built.
			if (MathUtils.randomBoolean()) {
				spikeImage.setScaleX(-1);
			}

			spikes.add(spikeImage).spaceLeft(MathUtils.random(110, 125)).height(94);
		}

		lineContainer.setBackground(Resources.getDrawable("ui-rescue-wire-line"));
		lineContainer.add(spikes).grow();

		return lineContainer;
	}

	private void cleanup() {
		// Only CharacterEquippedWidget children go back to the pool. clearChildren then detaches
		// every child and cell.
		for (Actor child : characterContainer.getChildren()) {
			if (child instanceof CharacterEquippedWidget) {
				CharacterEquippedWidget widget = (CharacterEquippedWidget) child;

				Pooling.WIDGET_POOL.free(widget);
			}
		}
		characterContainer.clearChildren();
	}

	public void setRescueText(String text) {
		rescueInfoLabel.setText(text);
	}

	public void disableRescueInfoLabel() {
		// Only hides the label. Its cell stays in the table, so the row still takes up its space.
		rescueInfoLabel.setVisible(false);
	}
}
