/*
 * Lets the player edit a clan's name, tag and tag colour, showing the rename cost on the save
 * button. setCurrentClanData stores the values, and show() copies them into two text fields, the
 * colour widget and the placeholder overlays. While the player types, placeholders hide once a
 * field has text, the tag is forced to uppercase, and the tag text is drawn in the selected
 * colour. Save normalizes and validates the name and tag, then hands them with the colour to a
 * listener. Submitting does not hide the dialog itself.
 */
package com.dralevia.zombieoutpost.clans.dialogs.change;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.clans.ClanData;
import com.dralevia.zombieoutpost.clans.ClanNameUtils;
import com.dralevia.zombieoutpost.clans.ClanTagData;
import com.dralevia.zombieoutpost.clans.ClanTagUtils;
import com.dralevia.zombieoutpost.clans.dialogs.ClanTagColorSelectionWidget;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.ToastSystem;
import com.dralevia.zombieoutpost.ui.buttons.JuicyCostButton;
import com.dralevia.zombieoutpost.ui.buttons.JuicyTextButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.AUniversalDialog;

import java.util.Locale;

public class ClanRenameDialog extends AUniversalDialog {

    /**
     * One Color object kept for the dialog's lifetime. setCurrentClanData overwrites its
     * components with set() rather than replacing it.
     */
    private final Color currentClanTagColor;

    private TextField clanNameTextField;
    private TextField clanTagTextField;
    private ClanTagColorSelectionWidget clanTagColorSelectionWidget;
    private Table clanNameTextFieldWrapper;
    private Table clanTagTextFieldWrapper;
    private ILabel clanNamePlaceholderLabel;
    private ILabel clanTagPlaceholderLabel;
    private JuicyCostButton saveButton;

    private ClanRenameRequestListener clanRenameRequestListener;
    /**
     * Filled by setCurrentClanData and copied into the fields by show(); null is shown as empty.
     */
    private String currentClanName;
    private String currentClanTag;

    public ClanRenameDialog() {
        currentClanTagColor = ClanTagData.getDefaultColor();
        dialog.setBorderDrawable(Squircle.SQUIRCLE_80_BORDER.getDrawable(Color.valueOf("#4a3427")));
        dialog.bringBorderFront();
        dialog.pad(8f);
    }

    @Override
    protected void constructContent(Table dialogContentTable) {
        ILabel clanNameLabel = Labels.make(GameFont.STROKED_32, ColorLibrary.WHITE.getColor(), I18NKeys.CLAN_NAME.getKey());
        clanNameLabel.setAlignment(Align.left);

        ILabel clanTagLabel = Labels.make(GameFont.STROKED_32, ColorLibrary.WHITE.getColor(), I18NKeys.CLAN_TAG.getKey());
        clanTagLabel.setAlignment(Align.left);

        clanNameTextField = constructNameTextField();
        clanTagTextField = constructTagTextField();

        clanTagColorSelectionWidget = new ClanTagColorSelectionWidget();
        clanTagColorSelectionWidget.setTagColorSelectionListener(this::applyClanTagTextFieldColor);

        clanNameTextFieldWrapper = new Table();
        clanNameTextFieldWrapper.setBackground(Squircle.SQUIRCLE_25.getDrawable(Color.valueOf("#5a3f2f")));
        clanNameTextFieldWrapper.add(clanNameTextField).grow().padLeft(24F).padRight(24F).padBottom(10F);

        clanTagTextFieldWrapper = new Table();
        clanTagTextFieldWrapper.setBackground(Squircle.SQUIRCLE_25.getDrawable(Color.valueOf("#5a3f2f")));
        clanTagTextFieldWrapper.add(clanTagTextField).grow().padLeft(24F).padRight(24F).padBottom(10F);

        // Placeholder text drawn over the name field through an overlay table that fills the
        // wrapper.
        clanNamePlaceholderLabel = Labels.make(GameFont.BOLD_32, Color.valueOf("#bdada2"), I18NKeys.UP_TO_32_CHARACTERS.getKey());
        clanNamePlaceholderLabel.setAlignment(Align.left);
        // Disabled touch lets taps on the placeholder reach the text field underneath.
        clanNamePlaceholderLabel.setTouchable(Touchable.disabled);

        Table clanNamePlaceholderOverlay = new Table();
        clanNamePlaceholderOverlay.setFillParent(true);
        // Uses the same padding as the text field, so the placeholder sits where typed text will
        // appear.
        clanNamePlaceholderOverlay.add(clanNamePlaceholderLabel).grow().padLeft(24F).padRight(24F).padBottom(10F);
        clanNameTextFieldWrapper.addActor(clanNamePlaceholderOverlay);

        clanTagPlaceholderLabel = Labels.make(GameFont.BOLD_32, Color.valueOf("#bdada2"), I18NKeys.TWO_TO_FOUR_LETTERS_OR_NUMBERS.getKey());
        clanTagPlaceholderLabel.setAlignment(Align.left);
        clanTagPlaceholderLabel.setTouchable(Touchable.disabled);

        Table clanTagPlaceholderOverlay = new Table();
        clanTagPlaceholderOverlay.setFillParent(true);
        clanTagPlaceholderOverlay.add(clanTagPlaceholderLabel).grow().padLeft(24F).padRight(24F).padBottom(10F);
        clanTagTextFieldWrapper.addActor(clanTagPlaceholderOverlay);

        // These listeners run on typed keys, so show() has to set placeholder visibility itself
        // after its setText calls.
        clanNameTextField.setTextFieldListener((textField, key) -> clanNamePlaceholderLabel.setVisible(textField.getText().isEmpty()));
        clanTagTextField.setTextFieldListener((textField, key) -> {
            // Uppercases first, so the placeholder check sees the final text.
            uppercaseClanTagField();
            clanTagPlaceholderLabel.setVisible(textField.getText().isEmpty());
        });
        // Applies the widget's initial colour so the tag text is coloured before any pick is made.
        applyClanTagTextFieldColor(clanTagColorSelectionWidget.getSelectedColor());

        Table formTable = new Table();
        formTable.defaults().growX();
        formTable.add(clanNameLabel).left().padTop(72F).padLeft(15F);
        formTable.row();
        formTable.add(clanNameTextFieldWrapper).width(1120F).height(112F).padTop(6F);
        formTable.row();
        formTable.add(clanTagLabel).left().padTop(24F).padLeft(15F);
        formTable.row();
        formTable.add(clanTagTextFieldWrapper).width(1120F).height(112F).padTop(6F);
        formTable.row();
        formTable.add(clanTagColorSelectionWidget).left().padTop(25F);

        JuicyTextButton cancelButton = new JuicyTextButton(OffsetButton.Style.BLUE_JUICY_55_20,
                GameFont.STROKED_28,
                I18NKeys.CANCEL.getKey());
        cancelButton.setOnClick(this::hide);

        saveButton = JuicyCostButton.makeAboveText(OffsetButton.Style.YELLOW_JUICY_55_20,
                GameFont.STROKED_28,
                GameFont.STROKED_28,
                I18NKeys.SAVE.getKey());
        saveButton.setOnClick(this::submitRenameClanRequest);

        // Without a configured cost, the save button is left without one.
        Cost<ICurrency> renameCost = GameData.get().getClansGameData().getClanRenameCost();
        if (renameCost != null) {
            saveButton.setCost(renameCost);
        }

        Table buttonsTable = new Table();
        buttonsTable.setBackground(Squircle.SQUIRCLE_80_BOTTOM.getDrawable(Color.valueOf("#d0c1b6")));
        buttonsTable.defaults().size(420F, 200F).space(80F);
        buttonsTable.add(cancelButton);
        buttonsTable.add(saveButton);

        dialogContentTable.defaults().growX();
        dialogContentTable.add(formTable).padLeft(60F).padRight(60F);
        dialogContentTable.row();
        dialogContentTable.add(buttonsTable).growX().height(318F).padTop(56F);
    }

    @Override
    public void show() {
        super.show();
        String initialTitle = currentClanName == null ? "" : currentClanName;
        String initialTag = currentClanTag == null ? "" : currentClanTag;
        clanNameTextField.setText(initialTitle);
        clanNameTextField.setCursorPosition(initialTitle.length());
        clanTagTextField.setText(initialTag);
        clanTagTextField.setCursorPosition(initialTag.length());

        // Replaces whatever colour was picked last time with the stored clan colour, then applies
        // the widget's selection to the tag text.
        clanTagColorSelectionWidget.setSelectedColor(currentClanTagColor);
        applyClanTagTextFieldColor(clanTagColorSelectionWidget.getSelectedColor());

        clanNamePlaceholderLabel.setVisible(initialTitle.isEmpty());
        clanTagPlaceholderLabel.setVisible(initialTag.isEmpty());
    }

    @Override
    public void hide() {
        super.hide();
        clanNameTextField.getOnscreenKeyboard().close();
        clanTagTextField.getOnscreenKeyboard().close();
    }

    @Override
    protected String getDialogTitle() {
        return I18NKeys.EDIT_CLAN.getKey();
    }

    public void setRenameClanRequestListener(ClanRenameRequestListener clanRenameRequestListener) {
        this.clanRenameRequestListener = clanRenameRequestListener;
    }

    /**
     * A null clan clears the name and tag and resets the colour to the default. Otherwise the tag
     * is normalized before it is stored for display.
     */
    public void setCurrentClanData(ClanData clanData) {
        if (clanData == null) {
            currentClanName = null;
            currentClanTag = null;
            currentClanTagColor.set(ClanTagData.getDefaultColor());
            return;
        }

        currentClanName = clanData.getTitle();
        currentClanTag = ClanTagUtils.normalize(clanData.getTag());
        currentClanTagColor.set(clanData.getClanTagData().getColor());
    }

    /**
     * Each call builds its own style object from the shared one from Resources. Because of that,
     * applyClanTagTextFieldColor can change the tag field's colours without touching the name
     * field or the shared style. Focus traversal is off, the length is capped at 32 to match the
     * placeholder, each typed character goes through ClanNameUtils, and a click opens the
     * on-screen keyboard.
     */
    private TextField constructNameTextField() {
        Resources resources = API.get(Resources.class);
        TextField.TextFieldStyle baseStyle = resources.getTextFieldStyle(GameFont.BOLD_32);
        TextField.TextFieldStyle style = new TextField.TextFieldStyle(baseStyle);
        style.cursor = Resources.getDrawable("ui-white-pixel", Color.valueOf("#bdada2"));
        style.selection = Resources.getDrawable("ui-white-pixel", Color.valueOf("#bdada2"));
        style.messageFontColor = Color.valueOf("#f4e7de");
        style.focusedFontColor = Color.valueOf("#f4e7de");
        style.fontColor = Color.valueOf("#f4e7de");
        style.disabledFontColor = Color.valueOf("#f4e7de");

        TextField textField = new TextField("", style);
        textField.setAlignment(Align.left);
        textField.setFocusTraversal(false);
        textField.setMaxLength(32);
        textField.setTextFieldFilter((textField1, key) -> ClanNameUtils.isAllowedInputCharacter(key));

        textField.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                textField.getOnscreenKeyboard().show(textField);
            }
        });
        return textField;
    }

    /**
     * Reuses the name field's setup, including its own style copy, then narrows it to 4 characters
     * from ASCII letters and digits only.
     */
    private TextField constructTagTextField() {
        TextField textField = constructNameTextField();
        textField.setMaxLength(4);
        textField.setTextFieldFilter((tagField, key) ->
                (key >= 'A' && key <= 'Z') ||
                        (key >= 'a' && key <= 'z') ||
                        (key >= '0' && key <= '9'));
        return textField;
    }

    /**
     * Uses Locale.ROOT so the result does not depend on the device language. The early return
     * skips a needless setText when nothing changed. Otherwise "ab1" becomes "AB1" and the cursor
     * jumps to the end, position 3, even if the player was typing in the middle.
     */
    private void uppercaseClanTagField() {
        String current = clanTagTextField.getText();
        String uppercase = current == null ? "" : current.toUpperCase(Locale.ROOT);
        if (uppercase.equals(current)) {
            return;
        }

        clanTagTextField.setText(uppercase);
        clanTagTextField.setCursorPosition(uppercase.length());
    }

    private void applyClanTagTextFieldColor(Color color) {
        // Copies the colour so later changes to the caller's Color do not recolour the tag, and
        // uses the default for null.
        Color textColor = new Color(color == null ? ClanTagData.getDefaultColor() : color);
        TextField.TextFieldStyle style = clanTagTextField.getStyle();
        style.fontColor = textColor;
        style.focusedFontColor = textColor;
        style.disabledFontColor = textColor;
        clanTagTextField.setStyle(style);
    }

    /**
     * Checks run in order: a null result from ClanNameUtils.normalize rejects the name, then
     * ClanTagUtils decides on the normalized tag, and the first failure shows its toast and stops.
     * With no listener set, nothing happens. The dialog stays open either way.
     */
    private void submitRenameClanRequest() {
        String clanName = ClanNameUtils.normalize(clanNameTextField.getText());
        if (clanName == null) {
            showValidationToast(I18NKeys.CHOOSE_A_WORTHY_NAME.getKey());
            return;
        }

        String clanTag = ClanTagUtils.normalize(clanTagTextField.getText());
        if (!ClanTagUtils.isValid(clanTag)) {
            showValidationToast(I18NKeys.TWO_TO_FOUR_LETTERS_OR_NUMBERS.getKey());
            return;
        }

        if (clanRenameRequestListener == null) {
            return;
        }

        clanRenameRequestListener.onClanRenameRequest(clanName, clanTag, clanTagColorSelectionWidget.getSelectedColor());
    }

    private void showValidationToast(CharSequence message) {
        // Skips the toast when the save button has not been built yet, or when there is no
        // message.
        if (saveButton == null || message == null) {
            return;
        }
        ToastSystem.getInstance().showToast(saveButton, message, GameFont.BOLD_24);
    }

    /**
     * Receives the normalized name and tag that passed validation and the colour selected in the
     * widget.
     */
    public interface ClanRenameRequestListener {
        void onClanRenameRequest(String clanName, String clanTag, Color clanTagColor);
    }
}
