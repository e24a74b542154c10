/*
 * Shows a mission's defeat screen: a scaled Spine animation, a boxed message and an OK button, all
 * sized from the animation's skeleton bounds. The title band gets its own background, the close
 * button is swapped for a small one, and both buttons just hide the dialog.
 */
package com.dralevia.zombieoutpost.ui.dialogs;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.TextOffsetButton;

public class MissionFightLoseDialog extends ADialog {

	@Override
	protected void constructContent (Table content) {
		this.titleSegment.setBackground(Squircle.SQUIRCLE_50_TOP.getDrawable(Color.valueOf("#d16253")));

		content.pad(55, 37, 60, 37);

		// The same scale shrinks both the animation and the skeleton bounds read below, so the
		// cell sizes match what is drawn.
		final float scale = .93f;

		final SpineActor spineActor = new SpineActor();
		spineActor.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());
		spineActor.setFromAssetRepository("mission-lost");
		spineActor.playAnimation("animation");
		spineActor.setSpineScale(scale, 0, 0);

		final Table datTable = new Table();
		datTable.add(spineActor).growY();

		// For example, a skeleton 1000 wide gives a column 930 wide and a text box 771.9 wide,
		// since 930 times 0.83 is 771.9.
		final float spineHeight = spineActor.getSkeletonData().getHeight() * scale;
		final float dialogWidth = spineActor.getSkeletonData().getWidth() * scale;

		final Table textTable = constructTextSegment(dialogWidth * .83f);

		final TextOffsetButton okButton = new TextOffsetButton(OffsetButton.Style.GREEN_BIG, GameFont.BOLD_40, I18NKeys.OKAY.getKey());
		okButton.setOffset(37);
		okButton.setOnClick(this::hide);
		okButton.setTextColorAsBackground();

		content.add(datTable).width(dialogWidth).grow().height(spineHeight);
		content.row();
		content.add(textTable).spaceTop(70).width(dialogWidth);
		content.row();
		content.add(okButton).minWidth(600).height(210).spaceTop(70);
	}

	/**
	 * The parameter is the label width, not the dialog's width. A fixed width is what lets the
	 * centred, wrapped label break its lines, and the 45 pad adds space around it inside the box.
	 */
	private Table constructTextSegment (float dialogWidth) {
		final Table content = new Table();
		content.setBackground(Squircle.SQUIRCLE_50.getDrawable(Color.valueOf("#c2b8b0")));

		content.pad(45);

		final ILabel textLabel = Labels.make(GameFont.BOLD_36, Color.valueOf("#847b73"), I18NKeys.MISSION_LOSE_DIALOG_TEXT.getKey());
		textLabel.setAlignment(Align.center);
		textLabel.setWrap(true);

		content.add(textLabel).width(dialogWidth);

		return content;
	}

	@Override
	protected void initCloseButton () {
		// Clicking the small close button hides the dialog, the same as the OK button.
		this.closeButton = WidgetLibrary.CLOSE_BUTTON_SMALL();
		this.closeButton.addListener(new ClickListener() {
			@Override
			public void clicked (InputEvent event, float x, float y) {
				hide();
			}
		});
	}

	@Override
	protected String getDialogTitle () {
		return I18NKeys.DEFEAT.getKey();
	}

	@Override
	protected Color getTitleFontColor () {
		return ColorLibrary.WHITE.getColor();
	}
}
