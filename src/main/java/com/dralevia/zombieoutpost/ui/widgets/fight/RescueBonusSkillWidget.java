/*
 * Builds a pressable, bordered card that shows a bonus skill's title and wrapped description next
 * to a fixed icon. A tinted pattern stripe is drawn over the plain background. Callers fill the
 * card through setData and toggle a highlight outline through setSelectedView. The highlight Image
 * is created once and only attached or detached, so toggling it creates no new actors.
 */
package com.dralevia.zombieoutpost.ui.widgets.fight;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.game.FighterBonusSkillData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;

public class RescueBonusSkillWidget extends BorderedTable {
	private final Image selectedBorder;
	/**
	 * Tint for the pattern stripe. Only its RGB is used, because drawBackground substitutes the
	 * widget's own alpha.
	 */
	private final static Color BG_PATTERN_COLOR = Color.valueOf("#f44444");;
	private final TextureRegion backgroundPatternRegion;
	private final ILabel titleLabel;
	private final ILabel descriptionLabel;

	public RescueBonusSkillWidget() {
		super(Squircle.SQUIRCLE_80.getDrawable(ColorLibrary.WHITE.getColor()),
				Squircle.SQUIRCLE_80_BORDER.getDrawable(Color.valueOf("#922929")));
		setPressedScale(0.97F);

		// Kept outside the hierarchy until setSelectedView(true) adds it. Fill-parent makes it
		// follow the card's size on every layout.
		selectedBorder = new Image(Squircle.SQUIRCLE_80_BORDER.getDrawable(Color.valueOf("#9aff63")));
		selectedBorder.setFillParent(true);

		backgroundPatternRegion = API.get(Resources.class).getRegion("ui-rescue-perk-panel-pattern");

		titleLabel = Labels.make(GameFont.STROKED_22, ColorLibrary.WHITE.getColor());
		descriptionLabel = Labels.make(GameFont.BOLD_22);
		// Wrapping needs a width from the cell. The grow() cell below supplies it, and top-left
		// alignment keeps short text directly under the title.
		descriptionLabel.setWrap(true);
		descriptionLabel.setAlignment(Align.topLeft);

		Image icon = new Image(Resources.getDrawable("ui-rescue-perk-icon"), Scaling.fit);

		Table contentTable = new Table();
		contentTable.add(titleLabel).growX();
		contentTable.row();
		contentTable.add(descriptionLabel).grow().spaceTop(12).padLeft(3);

		// Padding order is top, left, bottom, right, so the 100 inset keeps the text away from the
		// right edge.
		pad(34, 45, 56, 100);

		add(icon).size(134, 127);
		add(contentTable).grow().spaceLeft(82);

		Image shadowImage = new Image(Squircle.SQUIRCLE_80_BOTTOM_SHADOW.getDrawable(Color.valueOf("#00000040")));

		Table shadowTable = new Table();
		shadowTable.setFillParent(true);
		// A 3-unit strip is pinned to the bottom of a fill-parent overlay and inset by 1 on every
		// side, so it stays inside the card's outline.
		shadowTable.add(shadowImage).pad(1f).expand().fillX().bottom().height(3f);

		addActor(shadowTable);
		bringBorderFront();
	}

	public void setData(FighterBonusSkillData bonusSkillData) {
		titleLabel.setText(bonusSkillData.getTitle());
		descriptionLabel.setText(bonusSkillData.getDescription());
	}

	public void setSelectedView(boolean enabled) {
		if (enabled) {
			// Adding an already attached actor detaches it and appends it last, so the highlight
			// is drawn above all other children.
			addActor(selectedBorder);
		} else {
			// remove() on a detached actor does nothing, so disabling twice needs no check.
			selectedBorder.remove();
		}
	}

	@Override
	protected void drawBackground(Batch batch, float parentAlpha, float x, float y) {
		super.drawBackground(batch, parentAlpha, x, y);

		// Only this actor's alpha is applied, so fades set on the widget's colour also fade the
		// stripe.
		batch.setColor(BG_PATTERN_COLOR.r, BG_PATTERN_COLOR.g, BG_PATTERN_COLOR.b, getColor().a);
		// The stripe is always 320 units wide from the left edge and spans the full current
		// height, so a taller card stretches it vertically.
		batch.draw(backgroundPatternRegion, x, y, 320, getHeight());
		// Resets the shared batch tint so actors drawn afterwards are not tinted with the pattern
		// colour.
		batch.setColor(Color.WHITE);
	}
}
