/*
 * A dialog collects free text for reporting one chat message, then asks ChatManager to report that
 * message by its id. constructContent builds a tinted text box above a cancel/send button row.
 * Each time show runs, it clears the text and greys out send. A key listener on the text area
 * turns send on or off as text appears or disappears. sendPressed ignores empty text, drops
 * keyboard focus and the on-screen keyboard, hides the dialog and reports the id that
 * setChatMessageId stored beforehand.
 */
package com.dralevia.zombieoutpost.ui.communication.chat;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextArea;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.TextOffsetButton;
import com.dralevia.zombieoutpost.ui.communication.ChatManager;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;

public class ChatReportDialog extends ADialog {

	private TextOffsetButton sendButton;
	private TextArea textArea;
	/**
	 * Passed as-is to performReport, so it must be set before the user presses send; it stays null
	 * if never set.
	 */
	private String chatMessageId;

	public String getChatMessageId() {
		return chatMessageId;
	}

	public void setChatMessageId(String chatMessageId) {
		this.chatMessageId = chatMessageId;
	}

	public ChatReportDialog() {
		super.initDialogBorder();
	}

	@Override
	protected void constructContent(Table table) {
		table.pad(30, 70, 45, 70);

		hideCloseButton();

		// Built first so the sendButton field is assigned before the text area whose listener
		// toggles it is created.
		Table buttonsTable = constructButtonsContainer();

		// makeTextArea also assigns textArea itself, so this stores the same instance again.
		textArea = makeTextArea();
		Table textFieldContainer = new Table();
		textFieldContainer.top().pad(25);
		textFieldContainer.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#dbc4b4")));
		textFieldContainer.add(textArea).grow();

		table.add(textFieldContainer).growX().height(405);
		table.row();
		table.add(buttonsTable).growX().spaceTop(41);
	}

	@Override
	public void show() {
		super.show();
		// The listener reacts only to typed keys, so after clearing the text here send must be
		// greyed out explicitly to match the empty box.
		textArea.setText("");
		sendButton.visuallyDisable();
	}

	private TextArea makeTextArea() {
		TextField.TextFieldStyle textFieldStyle = API.get(Resources.class).getTextFieldStyle(FontSize.SIZE_28.getSize(), FontType.BOLD);
		// The cursor and colour overrides go on this copy, leaving the style object returned by
		// Resources unchanged.
		TextField.TextFieldStyle cursorTextFieldStyle = new TextField.TextFieldStyle(textFieldStyle);
		cursorTextFieldStyle.cursor = Resources.getDrawable("ui-white-pixel", Color.valueOf("#45454580"));
		cursorTextFieldStyle.messageFontColor = Color.valueOf("#c0a796");
		cursorTextFieldStyle.focusedFontColor = Color.valueOf("#454545");
		cursorTextFieldStyle.fontColor = Color.valueOf("#454545");
		cursorTextFieldStyle.disabledFontColor = Color.valueOf("#454545");

		CharSequence hint = API.get(Localization.class).getTranslatedKey(I18NKeys.TELL_US_MORE_REPORT.getKey());

		textArea = new TextArea("", cursorTextFieldStyle);
		textArea.setProgrammaticChangeEvents(true);
		// Runs on each typed key. Deleting the last character greys send out again, and typing one
		// character enables it.
		textArea.setTextFieldListener((field, key) -> {
			if (field.getText().isEmpty()) {
				sendButton.visuallyDisable();
			} else {
				sendButton.visuallyEnable();
			}
		});
		textArea.setAlignment(Align.topLeft);

		// The hint shows while the text is empty, drawn in messageFontColor.
		textArea.setMessageText(hint.toString());
		return textArea;
	}

	private Table constructButtonsContainer() {
		Table buttonsContainer = new Table();
		// Each button is 420 wide and 198 tall, with 20 between them.
		buttonsContainer.defaults().growX().height(198).spaceLeft(20).width(420);

		TextOffsetButton cancelButton = new TextOffsetButton(OffsetButton.Style.BLUE_SQUARE, GameFont.BOLD_28, I18NKeys.NEVERMIND.getKey());
		cancelButton.setOnClick(this::hide);

		sendButton = new TextOffsetButton(OffsetButton.Style.YELLOW_SQUARE_SMALL, GameFont.BOLD_28, I18NKeys.SEND.getKey());
		sendButton.setOnClick(this::sendPressed);


		buttonsContainer.add(cancelButton);
		buttonsContainer.add(sendButton);
		return buttonsContainer;
	}

	private void sendPressed() {
		// This check, not the visual disabled state, is what stops an empty report from being
		// sent.
		if (textArea.getText().isEmpty()) {
			return;
		}

		// Focus and the on-screen keyboard are released before hiding so the keyboard does not
		// stay open over the game.
		getStage().setKeyboardFocus(null);
		Gdx.input.setOnscreenKeyboardVisible(false);

		hide();

		// The report is identified by chatMessageId alone and is requested after the dialog has
		// been hidden.
		API.get(ChatManager.class).performReport(chatMessageId);
	}

	@Override
	protected String getDialogTitle() {
		// Returns the localization key rather than translated text.
		return I18NKeys.REPORT.getKey();
	}
}
