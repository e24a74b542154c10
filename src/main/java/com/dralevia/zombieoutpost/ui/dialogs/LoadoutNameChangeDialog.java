/*
 * Renames a loadout using a centered text field of up to 20 characters, with a placeholder label
 * shown while the field is empty. setData supplies the starting name and a callback, and it needs
 * constructContent to have run first. The OK button passes the text to the callback and then hides
 * the dialog. Any other close, such as the close button, hides without calling the callback, and
 * every hide closes the onscreen keyboard.
 */
package com.dralevia.zombieoutpost.ui.dialogs;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.buttons.JuicyTextButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;

public class LoadoutNameChangeDialog extends AUniversalDialog {

	private ILabel placeholderLabel;
	private TextField textField;
	private OnLoadoutTitleChange onChange;

	@Override
	protected void constructContent(Table dialogTable) {
		showCloseButton();

		ILabel renameLabel = Labels.make(FontSize.SIZE_36, FontType.BOLD, Color.valueOf("#514543"), I18NKeys.ENTER_SET_NAME.getKey());
		renameLabel.setAlignment(Align.center);

		textField = constructTextField();

		Table textFieldWrapper = new Table();
		textFieldWrapper.setBackground(Squircle.SQUIRCLE_25.getDrawable(Color.valueOf("#4a3427")));
		textFieldWrapper.add(textField).grow().padLeft(20).padRight(20).padBottom(10);

		placeholderLabel = Labels.make(FontSize.SIZE_32, FontType.BOLD, Color.valueOf("#bdada2"), I18NKeys.UP_TO_20_CHARACTERS.getKey());
		placeholderLabel.setAlignment(Align.center);
		placeholderLabel.setTouchable(Touchable.disabled);
		// The placeholder fills the wrapper and ignores touches, so taps reach the text field
		// underneath.
		placeholderLabel.setFillParent(true);
		textFieldWrapper.addActor(placeholderLabel);

		// The wrapper shakes only when the length equals the maximum on this key and also did on
		// the previous key. The keystroke that fills the field does not shake it, but each later
		// key does.
		textField.addListener(new InputListener() {
			boolean isOnLastCharacter = false;

			@Override
			public boolean keyTyped(InputEvent event, char character) {
				boolean wasOnLastCharacter = isOnLastCharacter;
				isOnLastCharacter = textField.getText().length() == textField.getMaxLength();
				if (wasOnLastCharacter && isOnLastCharacter) {
					MiscUtils.boinkActor(textFieldWrapper, 0.6f, 0f);
				}

				return super.keyTyped(event, character);
			}
		});

		// Rechecks the placeholder on every typed character, including deletions, so it reappears
		// when the field is cleared.
		textField.setTextFieldListener((textField, c) -> placeholderLabel.setVisible(textField.getText().isEmpty()));

		placeholderLabel.setVisible(textField.getText().isEmpty());

		JuicyTextButton button = new JuicyTextButton(OffsetButton.Style.YELLOW_JUICY_50_20, GameFont.STROKED_36, I18NKeys.OK.getKey());
		button.setOffset(24f);
		// The callback runs before hide(), while the field still holds the entered text.
		button.setOnClick(() -> {
			update();
			hide();
		});

		dialogTable.setBackground(Squircle.SQUIRCLE_90_BOTTOM.getDrawable(Color.valueOf("#f4e7de")));

		dialogTable.pad(60, 60, 36, 60);
		dialogTable.add(renameLabel).growX().padTop(33).padLeft(10).left();
		dialogTable.row();
		dialogTable.add(textFieldWrapper).width(1160).spaceTop(39).height(106);
		dialogTable.row();
		dialogTable.add(button).width(497).spaceTop(109).height(214).padBottom(15);
	}

	private TextField constructTextField() {
		Resources resources = API.get(Resources.class);

		TextField.TextFieldStyle baseStyle = resources.getTextFieldStyle(GameFont.BOLD_32);

		// Copying the shared style keeps these color changes out of other fields that use the base
		// style.
		TextField.TextFieldStyle ownStyle = new TextField.TextFieldStyle(baseStyle);

		ownStyle.cursor = Resources.getDrawable("ui-white-pixel", Color.valueOf("#bdada2"));
		ownStyle.selection = Resources.getDrawable("ui-white-pixel", Color.valueOf("#bdada2"));

		ownStyle.messageFontColor = Color.valueOf("#f4e7de");

		ownStyle.focusedFontColor = Color.valueOf("#f4e7de");
		ownStyle.fontColor = Color.valueOf("#bdada2");
		ownStyle.disabledFontColor = Color.valueOf("#bdada2");

		TextField textField = new TextField("", ownStyle);

		textField.setAlignment(Align.center);

		textField.setFocusTraversal(false);

		textField.setMaxLength(20);

		// Only ASCII letters, digits and spaces are accepted, so any other character is dropped
		// and never reaches the field.
		TextField.TextFieldFilter filter = (textField1, c) -> {
			return (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || (c == ' ');
		};
		textField.setTextFieldFilter(filter);

		return textField;
	}

	@Override
	protected Color getTitleFontColor() {
		return ColorLibrary.WHITE.getColor();
	}

	@Override
	public void hide() {
		super.hide();

		// Without this, the onscreen keyboard could stay open after the dialog is gone.
		textField.getOnscreenKeyboard().close();
	}

	/**
	 * Passes the raw text, which may be empty. Nothing happens if no callback was set.
	 */
	private void update() {
		String name = textField.getText();

		if (onChange != null) {
			onChange.change(name);
		}
	}

	public void setData(String name, OnLoadoutTitleChange onChange) {
		this.onChange = onChange;
		this.textField.setText(name);
		// Puts the cursor after the last character so that typing continues the existing name.
		this.textField.setCursorPosition(this.textField.getText().length());
		placeholderLabel.setVisible(name == null || name.isEmpty());
	}

	@Override
	protected String getDialogTitle() {
		return I18NKeys.RENAME.getKey();
	}

	/**
	 * Receives the new title when OK is pressed.
	 */
	public interface OnLoadoutTitleChange {
		void change(String title);
	}

}
