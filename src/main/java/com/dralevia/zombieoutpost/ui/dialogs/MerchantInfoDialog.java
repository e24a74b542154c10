/*
 * Builds an information dialog with two rows of bold text, each placing a gem icon between two
 * phrases and putting a third phrase on the line below. constructContent builds both rows through
 * constructRow and stacks them, while the title override gives the title a fixed wrapping width.
 */
package com.dralevia.zombieoutpost.ui.dialogs;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;

public class MerchantInfoDialog extends ADialog {
	@Override
	protected void constructContent (Table content) {
		// One drawable feeds two Image actors, because a scene2d actor can have only one parent,
		// so each row needs its own Image.
		final Drawable gemDrawable = Resources.getDrawable("red-gem");

		final Table row1 = constructRow(
				new Image(gemDrawable),
				Labels.make(FontSize.SIZE_28, FontType.BOLD, ColorLibrary.OUTER_SPACE.getColor(), I18NKeys.COLLECT.getKey()),
				Labels.make(FontSize.SIZE_28, FontType.BOLD, ColorLibrary.OUTER_SPACE.getColor(), I18NKeys.BY_REACHING_LEVELS.getKey()),
				Labels.make(FontSize.SIZE_28, FontType.BOLD, ColorLibrary.OUTER_SPACE.getColor(), I18NKeys.WHEN_YOU_UPGRADE.getKey())
		);

		final Table row2 = constructRow(
				new Image(gemDrawable),
				Labels.make(FontSize.SIZE_28, FontType.BOLD, ColorLibrary.OUTER_SPACE.getColor(), I18NKeys.YOU_CAN_USE.getKey()),
				Labels.make(FontSize.SIZE_28, FontType.BOLD, ColorLibrary.OUTER_SPACE.getColor(), I18NKeys.TO_PURCHASE_ITEMS.getKey()),
				Labels.make(FontSize.SIZE_28, FontType.BOLD, ColorLibrary.OUTER_SPACE.getColor(), I18NKeys.FROM_THE_MERCHANT.getKey())
		);

		// Padding is top 0, left 50, bottom 70, right 50. The defaults must be set before the rows
		// are added, since they only apply to cells created afterwards.
		content.pad(0, 50, 70, 50).defaults().space(25);
		content.add(row1).growX();
		content.row();
		content.add(row2).growX();
	}

	/**
	 * Because l2 expands and aligns left, the spare width goes to its cell and the first line
	 * stays packed to the left. The negative top pad pulls the spanning l3 up 20 units.
	 */
	private Table constructRow (Image icon, ILabel l1, ILabel l2, ILabel l3) {
		final Table part = new Table();
		part.add(l1).padBottom(10).spaceRight(13);
		part.add(icon);
		part.add(l2).padBottom(10).spaceLeft(13).expandX().left();
		part.row();
		part.add(l3).colspan(3).growX().padTop(-20);
		return part;
	}

	@Override
	protected void constructTitleSegment (Table title) {
		this.titleLabel = Labels.make(getTitleFont(), getTitleFontColor());
		this.titleLabel.setAlignment(Align.center);
		this.titleLabel.setWrap(true);

		this.titleLabel.setText(getDialogTitle());

		// A wrapping label needs a fixed width to break lines, so 700 keeps long titles inside the
		// padded cell.
		title.add(this.titleLabel).pad(50).width(700);
	}

	@Override
	protected String getDialogTitle () {
		return I18NKeys.DIALOG_TITLE_MERHCANT_INFO.getKey();
	}
}
