/*
 * A username dialog takes the player's name, filters typed characters to ASCII letters and digits
 * with a 17-character limit, and refuses names shaped like the default generated ones. Submitting
 * a non-empty, allowed name calls hide(), which closes the keyboard and then runs
 * checkAndUpdateUsername: an unchanged name just closes the dialog, while a new one goes to the
 * chat client for validation. A successful validation saves the moderated text, sets the username
 * and suggestion flags, then pushes the name to remote save data and fires UsernameChangedEvent
 * only if that update succeeds. show also records on which page the change was suggested.
 */
package com.dralevia.zombieoutpost.ui.dialogs;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.api.API;
import com.dralevia.engine.chat.ChatClient;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.UsernameChangedEvent;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.leaderboard.RemoteSaveDataManager;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.ToastSystem;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.TextOffsetButton;
import com.dralevia.zombieoutpost.ui.communication.ChatManager;
import com.dralevia.zombieoutpost.ui.pages.ArenaPage;
import com.dralevia.zombieoutpost.ui.pages.lte.awesome.ASMLeaderboardPage;

import java.util.regex.Pattern;

public class SetUsernameDialog extends ADialog {

    /**
     * The dialog shakes in 4 moves of 0.04 s each, about 0.16 s in total, swinging 70 units either
     * side of its start.
     */
    private static final float DENY_NAME_SHAKE_DURATION = 0.04f;
    private static final float DENY_NAME_SHAKE_OFFSET_X = 70f;
    /**
     * Matches the literal prefix Player followed by at least one digit: Player42 matches, while
     * Player alone and player42 (lowercase) do not.
     */
    private static final Pattern AUTO_GENERATED_USERNAME_PATTERN = Pattern.compile("^Player\\d+$");

    private TextField usernameTextField;

    private boolean showEmpty = false;
    /**
     * When true, submits of names matching the generated-name pattern are rejected; callers can
     * switch this off to let such names through.
     */
    private boolean defaultGeneratedNameGuardEnabled = true;
    public void setShowEmpty(boolean showEmpty) {
        this.showEmpty = showEmpty;
    }

    public void setDefaultGeneratedNameGuardEnabled(boolean defaultGeneratedNameGuardEnabled) {
        this.defaultGeneratedNameGuardEnabled = defaultGeneratedNameGuardEnabled;
    }

    @Override
    protected void constructContent(Table table) {
        titleSegment.setBackground(Squircle.SQUIRCLE_50_TOP.getDrawable(Color.valueOf("#617b5e")));
        hideCloseButton();

        ILabel titleLabel = Labels.make(FontSize.SIZE_36, FontType.BOLD,
                ColorLibrary.DORADO_LIGHT.getColor(), I18NKeys.ENTER_USERNAME.getKey());
        titleLabel.setAlignment(Align.left);

        usernameTextField = constructTextField();

        Table textFieldWrapper = new Table();
        textFieldWrapper.setBackground(Squircle.SQUIRCLE_25.getDrawable(Color.valueOf("#dfe3df")));

        textFieldWrapper.add(usernameTextField).grow().padLeft(20f).padRight(20f).padBottom(10f);

        // Shake the field when typing while already at the maximum length
        usernameTextField.addListener(new InputListener() {
            // True when the previous keystroke left the text at 17 characters, so a further
            // keystroke at that limit shakes the wrapper as feedback that input is blocked.
            boolean isOnLastCharacter = false;
            @Override
            public boolean keyTyped(InputEvent event, char character) {

                boolean newIsOnLastCharacter = usernameTextField.getText().length() == usernameTextField.getMaxLength();

                if(isOnLastCharacter && newIsOnLastCharacter) {
                    MiscUtils.boinkActor(textFieldWrapper, 0.6f, 0);
                }

                isOnLastCharacter = newIsOnLastCharacter;

                return super.keyTyped(event, character);
            }
        });

        TextOffsetButton submitButton = new TextOffsetButton(OffsetButton.Style.GREEN_PASTEL_35_30, GameFont.BOLD_40, I18NKeys.SUBMIT.getKey());
        submitButton.setOffset(37f);
        submitButton.setOnClick(() -> {
            String username = usernameTextField.getText();

            if (username.isEmpty()) {
                MiscUtils.boinkActor(textFieldWrapper, 0.6f, 0);
                return;
            }

            // Rejected names trigger the shake and a toast and keep the dialog open; nothing is
            // sent for validation.
            if (shouldDenyName(username, defaultGeneratedNameGuardEnabled)) {
                denyName();
                return;
            }

            // Going through hide() rather than super.hide() is what triggers the keyboard close
            // and the validate-and-save step.
            hide();
        });

        table.setBackground(Squircle.SQUIRCLE_50_BTM.getDrawable(Color.valueOf("#afb8ae")));
        table.pad(60f, 180f, 50f, 180f);

        table.add(titleLabel).growX().padLeft(20f).left();
        table.row();
        table.add(textFieldWrapper).width(800f).spaceTop(25f).height(140f);
        table.row();
        table.add(submitButton).minWidth(400f).spaceTop(85f).height(160f);
    }

    private TextField constructTextField() {
        TextField.TextFieldStyle style = API.get(Resources.class).getTextFieldStyle(GameFont.BOLD_36);
        // Works on a copy of the shared style so the colour and cursor changes below do not alter
        // other text fields that use the same resource style.
        style = new TextField.TextFieldStyle(style);

        style.cursor = Resources.getDrawable("ui-white-pixel", Color.valueOf("#45454580"));
        style.selection = Resources.getDrawable("ui-white-pixel", Color.valueOf("#45454580"));
        style.messageFontColor = Color.valueOf("#f4e7de");
        style.focusedFontColor = Color.valueOf("#454545");
        style.fontColor = Color.valueOf("#454545");
        style.disabledFontColor = Color.valueOf("#454545");

        TextField textField = new TextField("", style);
        textField.setAlignment(Align.left);
        // Stops the Tab key from moving focus away from this field.
        textField.setFocusTraversal(false);
        // Caps names at 17 characters; the keystroke listener above compares against this limit.
        textField.setMaxLength(17);
        // Only ASCII letters and digits are allowed in usernames
        textField.setTextFieldFilter(new TextField.TextFieldFilter() {
            @Override
            public boolean acceptChar(TextField textField, char c) {
                return (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9');
            }
        });

        return textField;
    }

    @Override
    protected Color getTitleFontColor() {
        return ColorLibrary.WHITE.getColor();
    }

    @Override
    public void show() {
        super.show();

        PlayerData playerData = API.get(SaveData.class).get();

        // Marks the change as suggested in the arena when that page is open, otherwise in the
        // leaderboard page; the existence check runs first so isOpen is only asked about a
        // leaderboard page that has been created.
        if (PageManager.isOpen(ArenaPage.class)) {
            playerData.setUsernameChangeSuggestedInArena(true);
        } else if (PageManager.pageExists(ASMLeaderboardPage.class) && PageManager.isOpen(ASMLeaderboardPage.class)) {
            playerData.setUsernameChangeSuggestedInLTELeaderBoard(true);
        }

        // A one-shot blank field: the flag is reset so the next show() falls back to the saved
        // name, and the cursor goes to the end of whatever text is set.
        if (showEmpty) {
            usernameTextField.setText("");
            usernameTextField.setCursorPosition(usernameTextField.getText().length());
            showEmpty = false;
            return;
        }

        String oldName = playerData.getUsername();
        usernameTextField.setText(oldName);
        usernameTextField.setCursorPosition(usernameTextField.getText().length());
    }

    @Override
    public void hide() {
        super.hide();

        usernameTextField.getOnscreenKeyboard().close();

        // Runs after the dialog is already hidden, so a failed validation leaves it closed with
        // the old name still saved.
        checkAndUpdateUsername();
    }

    private void checkAndUpdateUsername() {
        SaveData saveData = API.get(SaveData.class);
        PlayerData playerData = saveData.get();

        String oldName = playerData.getUsername();
        String newName = usernameTextField.getText();

        boolean isEmpty = newName.equals("");
        boolean hasChanged = !newName.equals(oldName);

        // An empty field or the same name as stored skips the network request entirely; only a
        // changed name is sent for validation.
        if (!isEmpty && hasChanged) {
            ChatClient client = API.get(ChatManager.class).getClient();
            client.validateUsername(newName, (sdm, error) -> {
                if (error) return;

                // Stores the moderated text returned by the chat service rather than the typed
                // text, so the saved name can differ from what the player entered.
                saveData.setUsername(sdm.getModeratedText());

                playerData.setUsernameSet(true);
                playerData.setUsernameChangeSuggestedInArena(true);
                playerData.setUsernameChangeSuggestedInLTELeaderBoard(true);

                super.hide();

                // The remote update runs after the local save; UsernameChangedEvent is fired only
                // when this second request also reports no error.
                RemoteSaveDataManager.updateUsername((sdm1, error1) -> {
                    if (error1) return;
                    API.get(EventModule.class).quickFire(UsernameChangedEvent.class);
                });
            });
        }
    }

    /**
     * True until a validated username has been saved, after which the dialog is no longer
     * suggested.
     */
    public static boolean shouldBeShown() {
        PlayerData playerData = API.get(SaveData.class).get();
        return !playerData.isUsernameSet();
    }

    /**
     * Returns false when the guard is off or the name is null, and otherwise true only for a full
     * match of the generated-name pattern.
     */
    public static boolean shouldDenyName(String username, boolean defaultGeneratedNameGuardEnabled) {
        if (!defaultGeneratedNameGuardEnabled) {
            return false;
        }
        if (username == null) {
            return false;
        }
        return AUTO_GENERATED_USERNAME_PATTERN.matcher(username).matches();
    }

    private void denyName() {
        // Adds the shake only when the dialog has no running actions, so fast repeated taps do not
        // stack moves; the offsets sum to zero (-70, +140, -140, +70), leaving the dialog where it
        // started.
        if (dialog.getActions().size == 0) {
            SequenceAction shakeAction = Actions.sequence(
                    Actions.moveBy(-DENY_NAME_SHAKE_OFFSET_X, 0f, DENY_NAME_SHAKE_DURATION),
                    Actions.moveBy(DENY_NAME_SHAKE_OFFSET_X * 2, 0f, DENY_NAME_SHAKE_DURATION),
                    Actions.moveBy(-DENY_NAME_SHAKE_OFFSET_X * 2, 0f, DENY_NAME_SHAKE_DURATION),
                    Actions.moveBy(DENY_NAME_SHAKE_OFFSET_X, 0f, DENY_NAME_SHAKE_DURATION));
            dialog.addAction(shakeAction);
        }
        // The toast is shown on every rejected submit, even while a shake is still running.
        ToastSystem.getInstance().showToast(usernameTextField, I18NKeys.CHOOSE_A_WORTHY_NAME.getKey(), GameFont.BOLD_24);
    }

    @Override
    protected String getDialogTitle() {
        return I18NKeys.DIALOG_TITLE_SET_USERNAME.getKey();
    }

}
