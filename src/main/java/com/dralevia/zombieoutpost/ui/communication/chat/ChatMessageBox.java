/*
 * Builds the chat input bar: a rounded panel holding a text field with an emoji button and a send
 * button, plus an overlay that can cover it with a disabled message or a reconnect countdown. Text
 * reaches the IChatMessageSender through the send button, the Enter key on desktop, or the native
 * input controller's submit callback, and each path is gated by inputValid. On each act the text
 * and cursor are compared with the last seen pair. When either has changed, ChatMentionUtils
 * resolves an active mention token and its suggestions, which fill a dropdown placed above the
 * text field. lastMentionText and lastMentionCursorPosition are the state that skips repeat work,
 * and they are reset when text is cleared or a suggestion is applied.
 */
package com.dralevia.zombieoutpost.ui.communication.chat;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.ui.NativeTextFieldInputController;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ToastSystem;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.buttons.IconButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.TextOffsetButton;
import com.dralevia.zombieoutpost.ui.communication.ChatEmoji;
import com.dralevia.zombieoutpost.ui.communication.ChatManager;
import com.dralevia.zombieoutpost.ui.communication.rooms.ChatRoomType;

public class ChatMessageBox extends Table {

    /**
     * Used as this table's left and right padding.
     */
    public static final int CHAT_TEXT_FIELD_HORIZONTAL_PAD = 30;
    /**
     * Gap between the top of the text field container and the bottom of the mention dropdown.
     */
    private static final float MENTION_DROPDOWN_TOP_OFFSET = 10f;
    /**
     * Extra width past the text field's right edge when computing the dropdown's width.
     */
    private static final float MENTION_DROPDOWN_RIGHT_EXTRA = 26f;

    public static final Color BACKGROUND_COLOR = Color.valueOf("#dbc4b4");
    public static final Color TEXT_FIELD_BACKGROUND_COLOR = Color.valueOf("#a69284");

    private final IChatMessageSender sender;
    private final ChatEmojiSelectBox emojiSelectBox;
    private final ChatMentionUtils mentionUtils;
    private final ChatMentionSuggestionDropdown mentionSuggestionDropdown;
    /**
     * Reused on every refresh instead of being allocated per change; it is emptied whenever
     * suggestions are hidden.
     */
    private final ChatMentionSuggestionDropdown.Data mentionSuggestionDropdownData = new ChatMentionSuggestionDropdown.Data();
    /**
     * Output buffer that findSuggestions fills; 5 is only its initial capacity.
     */
    private final Array<ChatMentionUtils.MentionCandidate> mentionSuggestions = new Array<>(5);

    private final ILabel disabledLabel;
    private TextField textField;
    /**
     * Fills the parent and is touchable, so while it is attached it takes touches meant for the
     * controls beneath it.
     */
    private final Table disableOverlay;
    private final Color DEFAULT_DISABLED_TEXT_COLOR = Color.valueOf("#49403d");
    private Table connectionLostView;
    private TextOffsetButton reconnectButton;
    private ILabel reconnectLabel;
    /**
     * Last text and cursor seen by refreshMentionSuggestionsIfNeeded; the initial -1 cursor cannot
     * match a real cursor, so the first focused act always resolves mentions, even for empty text.
     */
    private String lastMentionText = "";
    private int lastMentionCursorPosition = -1;
    /**
     * Checked for null before use in clearText and closeNativeInput.
     */
    private NativeTextFieldInputController nativeInputController;

    public TextField getTextField() {
        return textField;
    }

    private TextOffsetButton sendButton;
    private Table textFieldContainer;

    public ChatMessageBox(IChatMessageSender sender) {

        this.sender = sender;

        this.setBackground(Squircle.SQUIRCLE_35_TOP.getDrawable(BACKGROUND_COLOR));

        textField = constructTextField();
        emojiSelectBox = new ChatEmojiSelectBox();
        mentionUtils = new ChatMentionUtils();
        // The dropdown calls applyMentionSuggestion when an entry is picked.
        mentionSuggestionDropdown = new ChatMentionSuggestionDropdown(this::applyMentionSuggestion);

        disabledLabel = Labels.make(GameFont.BOLD_32, DEFAULT_DISABLED_TEXT_COLOR);
        disabledLabel.setAlignment(Align.center);
        disabledLabel.setWrap(true);

        disableOverlay = new Table();
        disableOverlay.setFillParent(true);
        disableOverlay.setBackground(Squircle.SQUIRCLE_35_TOP.getDrawable(BACKGROUND_COLOR));
        disableOverlay.setTouchable(Touchable.enabled);


        sendButton = new TextOffsetButton(OffsetButton.Style.BLUE_BIG, GameFont.BOLD_36, I18NKeys.SEND.getKey());
        sendButton.getLabelCell().pad(0);
        // Only hides suggestions and hands the text to the sender; the field is not emptied here,
        // and clearText does that.
        sendButton.setOnClick(() -> {
            if (inputValid()) {
                hideMentionSuggestions();
                sender.sendBasicMessage(textField.getText());
            }
        });

        IconButton button = new IconButton(ChatEmoji.HAPPY.getDrawable());
        button.getIconCell().grow();
        button.setOnClick(() -> {
            // Suggestions are hidden before the emoji picker opens as a toast anchored to this
            // button, so the two popups never show together.
            hideMentionSuggestions();
            ToastSystem.getInstance().showToast(button, emojiSelectBox, 0, 0);
        });

        textFieldContainer = new Table();
        textFieldContainer.pad(5f, 45f, 5f, 20f).left();
        textFieldContainer.setBackground(Squircle.SQUIRCLE_40.getDrawable(TEXT_FIELD_BACKGROUND_COLOR));
        textFieldContainer.add(textField).grow().padRight(10f);
        textFieldContainer.add(button).size(121f, 107f);

        this.pad(50f, CHAT_TEXT_FIELD_HORIZONTAL_PAD, 50f, CHAT_TEXT_FIELD_HORIZONTAL_PAD);

        this.add(textFieldContainer).height(160f).growX();
        this.add(sendButton).spaceLeft(20f).growY().width(330f);
        // Added as a free child, not a cell, so Table layout does not place it;
        // layoutMentionSuggestions sizes and positions it by hand.
        this.addActor(mentionSuggestionDropdown);
    }

    public TextOffsetButton getSendButton() {
        return sendButton;
    }

    private TextField constructTextField() {

        Resources resources = API.get(Resources.class);
        TextField.TextFieldStyle style = resources.getTextFieldStyle(GameFont.DYNANMIC);
        // Copies the shared style so the colour and drawable changes below do not alter the style
        // that Resources hands to other fields.
        TextField.TextFieldStyle textFieldStyle = new TextField.TextFieldStyle(style);

        textFieldStyle.cursor = Resources.getDrawable("ui-white-pixel", Color.valueOf("#45454580"));
        textFieldStyle.selection = Resources.getDrawable("ui-white-pixel", Color.valueOf("#45454580"));

        textFieldStyle.messageFontColor = Color.valueOf("#f4e7de");
        textFieldStyle.focusedFontColor = Color.valueOf("#454545");
        textFieldStyle.fontColor = Color.valueOf("#454545");
        textFieldStyle.disabledFontColor = Color.valueOf("#454545");

        Localization localization = API.get(Localization.class);
        CharSequence textFieldMessage = localization.getTranslatedKey(I18NKeys.SHARE_YOUR_THOUGHTS.getKey());

        textField = new TextField("", textFieldStyle);
        textField.setAlignment(Align.left);
        textField.setMessageText(textFieldMessage.toString());
        textField.setFocusTraversal(false);
        // The same 150 limit is passed to the native controller and checked in inputValid.
        textField.setMaxLength(150);
        textField.addListener(new InputListener() {
            @Override
            public boolean keyDown(InputEvent event, int keycode) {
                // Enter or Tab picks the first mention suggestion while the dropdown is open
                if ((keycode == Input.Keys.ENTER || keycode == Input.Keys.TAB) && mentionSuggestionDropdown.isVisible()) {
                    applyMentionSuggestion(mentionSuggestionDropdown.getFirstSuggestion());
                    return true;
                }
                // Keys other than Enter are not consumed and pass on to the field's default
                // handling.
                if (keycode != Input.Keys.ENTER) return false;
                if (inputValid()) {
                    // Only desktop sends on Enter; on other platforms a valid Enter just hides the
                    // onscreen keyboard, and sending goes through the native controller's
                    // onSubmit. The event is consumed in both cases.
                    if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
                        hideMentionSuggestions();
                        sender.sendBasicMessage(textField.getText());
                    }
                    Gdx.input.setOnscreenKeyboardVisible(false);
                    return true;
                }
                return false;
            }
        });
        // Mirrors the field's limit in the platform's native text input; the submit callback sends
        // without hiding suggestions first.
        nativeInputController = NativeTextFieldInputController.install(textField, new NativeTextFieldInputController.Options()
                .setKeyboardType(Input.OnscreenKeyboardType.Default)
                .setSuggestionsEnabled(true)
                .setMaxLength(150)
                .setOnSubmit(() -> {
                    if (inputValid()) {
                        sender.sendBasicMessage(textField.getText());
                    }
                }));

        return textField;
    }

    /**
     * Rejects empty text, text over 150 characters and whitespace-only text; for example "  a"
     * returns true when i reaches 2, while "   " runs out the loop and returns false.
     */
    private boolean inputValid() {
        String text = textField.getText();

        if (text.isEmpty()) return false;
        if (text.length() > 150) return false;

        for (int i = 0; i < text.length(); i++) {
            if (!Character.isWhitespace(text.charAt(i))) return true;
        }

        return false;
    }

    /**
     * Setting the stored pair to empty text at cursor 0 matches what the next act reads from the
     * cleared field, so no mention lookup runs for it. The native controller is then synced so it
     * also shows empty text.
     */
    public void clearText() {
        hideMentionSuggestions();
        textField.setText("");
        lastMentionText = "";
        lastMentionCursorPosition = 0;
        if (nativeInputController != null) {
            nativeInputController.syncFromTextField();
        }
    }

    public void closeNativeInput() {
        if (nativeInputController != null) {
            nativeInputController.close();
        }
    }

    public void setEnabledView() {
        disableOverlay.remove();
    }

    /**
     * Covers the bar with the plain overlay and no content, after discarding any typed text.
     */
    public void disableFull() {
        clearText();
        disableOverlay.clearChildren();
        this.addActor(disableOverlay);
    }

    public void disableWithText(CharSequence txt) {
        disableWithText(txt, DEFAULT_DISABLED_TEXT_COLOR);
    }

    /**
     * Replaces the overlay content with the wrapped label, 950 wide; typed text is cleared first.
     */
    public void disableWithText(CharSequence txt, Color color) {
        clearText();
        disabledLabel.setColor(color);
        disabledLabel.setText(txt);
        disableOverlay.clearChildren();
        disableOverlay.add(disabledLabel).growY().width(950f);
        this.addActor(disableOverlay);
    }

    /**
     * The reconnect view is built on first use and reused afterwards; unlike the other disable
     * methods, this one keeps the typed text.
     */
    public void disableWithReconnectView() {
        if (connectionLostView == null) {
            connectionLostView = constructConnectionLostView();
        }
        disableOverlay.clearChildren();
        disableOverlay.add(connectionLostView).grow();
        this.addActor(disableOverlay);
    }

    private Table constructConnectionLostView() {
        Table table = new Table();
        table.pad(0f, 80f, 0f, 80f);

        reconnectLabel = Labels.make(GameFont.BOLD_28, DEFAULT_DISABLED_TEXT_COLOR);
        reconnectButton = new TextOffsetButton(OffsetButton.Style.BLUE_PASTEL_35_30, GameFont.BOLD_24, I18NKeys.RECONNECT_NOW.getKey());
        // Forces a reconnect only while a countdown is running; at zero seconds the click does
        // nothing, matching the visually disabled button set in act.
        reconnectButton.setOnClick(() -> {
            ChatManager manager = API.get(ChatManager.class);
            if (manager.getClient().getReconnectTaskSecondsRemaining() <= 0) return;
            manager.getClient().forceReconnect();
        });

        table.add(reconnectLabel).expandX().left();
        table.add(reconnectButton).height(200f).width(400f).expandX().right();
        return table;
    }

    @Override
    public void act(float delta) {
        // Mention tracking runs every act, whether or not the overlay is shown.
        super.act(delta);
        refreshMentionSuggestionsIfNeeded();
        // The countdown text is refreshed only while the connection-lost view is attached to the
        // overlay.
        if (connectionLostView == null || !connectionLostView.hasParent()) return;
        ChatManager manager = API.get(ChatManager.class);
        int secondsRemaining = manager.getClient().getReconnectTaskSecondsRemaining();
        // With a positive countdown, for example 12 seconds, the label shows the formatted time in
        // the reconnecting-in message and the button looks enabled; at zero it shows the plain
        // reconnecting message.
        if (secondsRemaining > 0) {
            reconnectButton.visuallyEnable();
            CharSequence time = MiscUtils.formatSeconds(secondsRemaining);
            Localization localization = API.get(Localization.class);
            reconnectLabel.setText(localization.format(I18NKeys.RECONNECTING_IN_X.getKey(), time));
        } else {
            reconnectButton.visuallyDisable();
            reconnectLabel.setText(I18NKeys.RECONNECTING.getKey());
        }
    }

    @Override
    public void layout() {
        // The dropdown is placed after the cells are sized, because its position depends on the
        // container's final bounds.
        super.layout();
        layoutMentionSuggestions();
    }

    @Override
    public boolean hasKeyboardFocus() {
        // Reports the inner field's focus, so callers checking this box see whether the user is
        // typing.
        return textField.hasKeyboardFocus();
    }

    private void refreshMentionSuggestionsIfNeeded() {
        // Losing focus hides suggestions, and they are re-evaluated once focus returns.
        if (textField == null || !textField.hasKeyboardFocus()) {
            hideMentionSuggestions();
            return;
        }

        String currentText = textField.getText();
        int cursor = textField.getCursorPosition();
        if (currentText != null && currentText.equals(lastMentionText) && cursor == lastMentionCursorPosition) {
            return;
        }

        lastMentionText = currentText != null ? currentText : "";
        lastMentionCursorPosition = cursor;
        refreshMentionSuggestions(lastMentionText, cursor);
    }

    private void refreshMentionSuggestions(String text, int cursorPosition) {
        // A null token means the cursor is not inside a mention, so there is nothing to suggest.
        ChatMentionUtils.MentionToken mentionToken = mentionUtils.resolveActiveToken(text, cursorPosition);
        if (mentionToken == null) {
            hideMentionSuggestions();
            return;
        }

        ChatRoomType roomType = sender.getRoomType();
        ChatManager chatManager = API.get(ChatManager.class);
        mentionUtils.findSuggestions(chatManager, roomType, mentionToken, mentionSuggestions);
        if (mentionSuggestions.isEmpty()) {
            hideMentionSuggestions();
            return;
        }

        // The open animation plays only when the dropdown goes from hidden to visible; the
        // dropdown itself decides its visibility in setData.
        boolean wasVisible = mentionSuggestionDropdown.isVisible();
        mentionSuggestionDropdownData.setData(mentionSuggestions);
        mentionSuggestionDropdown.setData(mentionSuggestionDropdownData);
        layoutMentionSuggestions();
        if (!wasVisible && mentionSuggestionDropdown.isVisible()) {
            mentionSuggestionDropdown.playOpenAnimation();
        }
        // Keeps the dropdown drawn above the table's other children.
        mentionSuggestionDropdown.toFront();
    }

    private void applyMentionSuggestion(ChatMentionUtils.MentionCandidate suggestion) {
        if (suggestion == null) {
            return;
        }

        String currentText = textField.getText();
        int cursorPosition = textField.getCursorPosition();
        // The token is resolved again from the current text and cursor, not reused from the last
        // refresh; a null result from applyMentionSelection just closes the dropdown.
        ChatMentionUtils.MentionToken mentionToken = mentionUtils.resolveActiveToken(currentText, cursorPosition);
        ChatMentionUtils.AppliedMention appliedMention = mentionUtils.applyMentionSelection(currentText, mentionToken, suggestion);
        if (appliedMention == null) {
            hideMentionSuggestions();
            return;
        }

        textField.setText(appliedMention.getText());
        // The returned cursor is clamped to the new text length, because setCursorPosition expects
        // a position within the text.
        textField.setCursorPosition(Math.min(appliedMention.getCursorPosition(), textField.getText().length()));
        // Recording the new text and cursor stops the next act from reopening the dropdown for the
        // mention just inserted.
        lastMentionText = textField.getText();
        lastMentionCursorPosition = textField.getCursorPosition();
        hideMentionSuggestions();
    }

    private void hideMentionSuggestions() {
        // Does nothing when there are no suggestions and the dropdown is already hidden.
        if (!mentionSuggestions.isEmpty() || (mentionSuggestionDropdown != null && mentionSuggestionDropdown.isVisible())) {
            mentionSuggestions.clear();
            mentionSuggestionDropdownData.setEmpty();
            if (mentionSuggestionDropdown != null && mentionSuggestionDropdown.isVisible()) {
                mentionSuggestionDropdown.setEmpty();
            }
        }
    }

    private void layoutMentionSuggestions() {
        // Skipped while the dropdown is hidden, so layout passes do not move an empty dropdown.
        if (mentionSuggestionDropdown == null || textFieldContainer == null || !mentionSuggestionDropdown.isVisible()) {
            return;
        }

        // Right edge of the text field in this table's coordinates plus the extra offset; for
        // example a container at x 30, a field at x 45 (the container's left pad) and a field
        // width 500 give 30+45+500+26 = 601. The container width stands in when the field has no
        // width yet.
        float anchorX = textFieldContainer.getX() + textField.getX() + (textField.getWidth() > 0f ? textField.getWidth() : textFieldContainer.getWidth()) + MENTION_DROPDOWN_RIGHT_EXTRA;
        // The width is capped to this table's width and is never negative; the dropdown's left
        // edge is always x 0.
        float maxWidth = Math.min(getWidth(), Math.max(0f, anchorX - 0f));
        float height = mentionSuggestionDropdown.getPrefHeight();
        mentionSuggestionDropdown.setSize(maxWidth, height);
        mentionSuggestionDropdown.setPosition(0f, textFieldContainer.getY() + textFieldContainer.getHeight() + MENTION_DROPDOWN_TOP_OFFSET);
    }

    public interface IChatMessageSender {
        void sendBasicMessage(String msg);
        void sendEmoji(ChatEmoji emoji);
        ChatRoomType getRoomType();
    }

    /**
     * Inner, not static, so each emoji button can call the enclosing box's sender.
     */
    private class ChatEmojiSelectBox extends Table {

        private static final int AMOUNT_PER_ROW = 4;

        public ChatEmojiSelectBox() {
            Table table = new Table();
            CustomScrollPane scrollPane = WidgetLibrary.SCROLL_PANE(table);

            table.pad(40f, 37f, 40f, 37f).defaults().space(97f);

            ChatEmoji[] emojis = ChatEmoji.values();
            for (ChatEmoji emoji : emojis) {
                IconButton button = new IconButton(emoji.getDrawable());
                button.getIconCell().grow();
                button.setOnClick(() -> sender.sendEmoji(emoji));

                table.add(button).size(125);
                // Starts a new row after every fourth button, for example after the 4th and 8th
                // children.
                if (table.getChildren().size % AMOUNT_PER_ROW == 0) {
                    table.row();
                }
            }

            this.pad(10f);
            this.add(scrollPane).growX().maxHeight(1000f);
        }

    }
}
