/*
 * A form dialog collects a player email, checks it against a fixed pattern, and stores it in the
 * saved player data only when it matches. constructContent builds a title, a text field in a
 * rounded wrapper and a submit button; the wrapper shakes on empty submits and on repeated
 * keystrokes at the field's length limit. show fills the field from saved data unless setShowEmpty
 * was called first, and both submit and hide close the on-screen keyboard.
 */
package com.dralevia.zombieoutpost.ui.dialogs;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventListener;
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
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.buttons.JuicyTextButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;

import java.util.regex.Pattern;

public class SetEmailDialog extends ADialog implements EventListener {

    /**
     * Accepts a local part of letters, digits and _+&*- characters, optionally split into
     * dot-separated runs, then @, then one or more letter/digit/hyphen labels each ending in a
     * dot, then a final label of 2 to 7 letters; a domain with no dot therefore fails.
     */
    private static final String EMAIL_REGEX = "^[a-zA-Z0-9_+&*-]+(?:\\." +
            "[a-zA-Z0-9_+&*-]+)*@" +
            "(?:[a-zA-Z0-9-]+\\.)+[a-z" +
            "A-Z]{2,7}$";
    private static final Pattern EMAIL_PATTERN = Pattern.compile(EMAIL_REGEX);

    private TextField emailTextField;

    /**
     * One-shot flag read by the next show(): when true the field opens blank instead of showing
     * the stored email, and show() resets it to false.
     */
    private boolean showEmpty = false;

    public SetEmailDialog() {
        API.get(EventModule.class).registerEventListener(this);
    }


    public void setShowEmpty(boolean showEmpty) {
        this.showEmpty = showEmpty;
    }

    @Override
    protected void constructContent(Table table) {
        titleSegment.setBackground(Squircle.SQUIRCLE_50_TOP.getDrawable(Color.valueOf("#617b5e")));

        hideCloseButton();

        ILabel titleLabel = Labels.make(FontSize.SIZE_36, FontType.BOLD,
                ColorLibrary.DORADO_LIGHT.getColor(), I18NKeys.ENTER_EMAIL.getKey());
        titleLabel.setAlignment(Align.left);

        TextField.TextFieldStyle textFieldStyle = API.get(Resources.class).getTextFieldStyle(FontSize.SIZE_36.getSize(), FontType.BOLD);

        emailTextField = new TextField("", textFieldStyle);

        emailTextField.setAlignment(Align.left);

        emailTextField.getStyle().fontColor = Color.valueOf("#56524d");
        emailTextField.getStyle().focusedFontColor = Color.valueOf("#56524d");

        Table textFieldWrapper = new Table();
        textFieldWrapper.setBackground(Squircle.SQUIRCLE_25.getDrawable(Color.valueOf("#dfe3df")));

        textFieldWrapper.add(emailTextField).grow().padLeft(20f).padRight(20f).padBottom(10f);

        // Shake the field when typing while already at the maximum length
        emailTextField.addListener(new InputListener() {
            // Remembers whether the previous keystroke already left the text at the max length, so
            // the wrapper shakes only on a second consecutive keystroke at the limit, not on the
            // keystroke that first reaches it.
            boolean isOnLastCharacter = false;
            @Override
            public boolean keyTyped(InputEvent event, char character) {

                boolean newIsOnLastCharacter = emailTextField.getText().length() == emailTextField.getMaxLength();

                if(isOnLastCharacter && newIsOnLastCharacter) {
                    MiscUtils.boinkActor(textFieldWrapper, 0.6f, 0);
                }

                isOnLastCharacter = newIsOnLastCharacter;

                return super.keyTyped(event, character);
            }
        });

        emailTextField.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                // Opens the on-screen keyboard on every click of the field, not only when it first
                // gains focus.
                emailTextField.getOnscreenKeyboard().show(emailTextField);
            }
        });

        JuicyTextButton submitButton = new JuicyTextButton(OffsetButton.Style.GREEN_JUICY_50_20, GameFont.STROKED_36, I18NKeys.SUBMIT.getKey());
        submitButton.setOnClick(() -> {
            String email = emailTextField.getText();

            // An empty field only shakes the wrapper; a non-empty one is validated and the
            // keyboard is closed even when validation fails and the dialog stays open.
            if(!email.equals("")) {
                checkAndUpdateEmail();
                emailTextField.getOnscreenKeyboard().close();
            } else {
                MiscUtils.boinkActor(textFieldWrapper, 0.6f, 0);
            }
        });

        table.setBackground(Squircle.SQUIRCLE_50_BTM.getDrawable(Color.valueOf("#afb8ae")));
        table.pad(60f, 180f, 50f, 180f);

        table.add(titleLabel).growX().padLeft(20f).left();
        table.row();
        table.add(textFieldWrapper).width(800f).spaceTop(25f).height(140f);
        table.row();
        table.add(submitButton).minWidth(400f).spaceTop(85f).height(160f);

    }

    @Override
    protected Color getTitleFontColor() {
        return ColorLibrary.WHITE.getColor();
    }

    @Override
    public void show() {
        super.show();

        PlayerData playerData = API.get(SaveData.class).get();

        // The blank-field request wins over the saved email, and clearing the flag here makes it
        // apply to a single showing only.
        if (showEmpty) {
            emailTextField.setText("");
            showEmpty = false;
            return;
        }

        String oldEmail = playerData.getEmail();
        emailTextField.setText(oldEmail);
    }

    @Override
    public void hide() {
        super.hide();

        // Closes the on-screen keyboard whenever the dialog hides so it does not stay over the
        // next screen.
        emailTextField.getOnscreenKeyboard().close();
    }

    private void checkAndUpdateEmail() {
        PlayerData playerData = API.get(SaveData.class).get();

        String newEmail = emailTextField.getText();

        boolean isEmpty = newEmail.equals("");
        boolean isValid = isValidEmail(newEmail);

        // Only a non-empty text that matches the pattern is saved and closes the dialog; otherwise
        // the dialog stays open and the stored email is unchanged.
        if (!isEmpty && isValid) {

            playerData.setEmail(newEmail);
            super.hide();
        }
    }

    public static boolean isValidEmail(String email) {
        // A null input is reported as invalid instead of reaching the matcher.
        if (email == null) {
            return false;
        }
        return EMAIL_PATTERN.matcher(email).matches();
    }

    @Override
    protected String getDialogTitle() {
        return I18NKeys.DIALOG_TITLE_SET_EMAIL.getKey();
    }

}
