/*
 * Builds the clan creation dialog, where the player picks a flag, types a clan name and tag, picks
 * a tag colour and sets auto-approve before paying to create the clan. constructContent places the
 * flag panel beside a column of input segments and adds a cost button below them. The flag data is
 * generated once at construction and is then edited in place through ClanFlagChangeDialog. show()
 * clears both text fields and the tag colour but keeps the flag and the checkbox state. Pressing
 * the button normalizes and validates the name and then the tag, shows a toast on failure, and
 * otherwise passes every value to the registered CreateClanRequestListener.
 */
package com.dralevia.zombieoutpost.clans.dialogs.create;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.clans.ClanFlagData;
import com.dralevia.zombieoutpost.clans.ClanNameUtils;
import com.dralevia.zombieoutpost.clans.ClanTagData;
import com.dralevia.zombieoutpost.clans.ClanTagUtils;
import com.dralevia.zombieoutpost.clans.ClansManager;
import com.dralevia.zombieoutpost.clans.dialogs.ClanTagColorSelectionWidget;
import com.dralevia.zombieoutpost.clans.dialogs.change.ClanFlagChangeDialog;
import com.dralevia.zombieoutpost.clans.dialogs.list.ClanFlagWidget;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.ToastSystem;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.buttons.IconButton;
import com.dralevia.zombieoutpost.ui.buttons.JuicyCostButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.AJuicyDialog;
import com.dralevia.zombieoutpost.ui.widgets.missions.TextCheckMarkWidget;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClanCreateDialog extends AJuicyDialog {
    private static final Logger log = LoggerFactory.getLogger(ClanCreateDialog.class);

    private ClanFlagWidget clanFlagWidget;
    /**
     * A single instance, created while the flag segment is built; updateClanFlag copies into it,
     * and this same reference is handed to the listener on submit.
     */
    private ClanFlagData clanFlagData;

    private TextField clanNameTextField;
    /**
     * Holds the name field's background, serves as the shake target when input hits the length
     * limit, and hosts the placeholder overlay.
     */
    private Table clanNameTextFieldWrapper;
    private ILabel clanNamePlaceholderLabel;
    private TextField clanTagTextField;
    private Table clanTagTextFieldWrapper;
    private ILabel clanTagPlaceholderLabel;

    private ClanTagColorSelectionWidget clanTagColorSelectionWidget;

    private TextCheckMarkWidget autoApproveWidget;

    private JuicyCostButton createButton;

    /**
     * May stay null; submit then validates and shows toasts but sends nothing.
     */
    private CreateClanRequestListener createClanRequestListener;

    public void setCreateClanRequestListener(CreateClanRequestListener createClanRequestListener) {
        this.createClanRequestListener = createClanRequestListener;
    }

    public ClanCreateDialog() {
        dialog.setBorderDrawable(Squircle.SQUIRCLE_80_BORDER.getDrawable(Color.valueOf("#4a3427")));
        dialog.bringBorderFront();

        dialog.pad(8f);
    }

    @Override
    protected void constructContent(Table content) {
        // The input segments are built before createButton, which is built next because
        // configureCreateButtonCost calls disable() on it.
        Table nameSegment = constructClanNameInputSegment();
        Table tagSegment = constructTagInputSegment();
        Table joinSegment = constructJoinSettingsSegment();

        Table flagSegment = constructFlagChooseSegment();

        Table inputsTable = new Table(); {
            inputsTable.defaults().growX().space(20);

            inputsTable.add(nameSegment);
            inputsTable.row();
            inputsTable.add(tagSegment);
            inputsTable.row();
            inputsTable.add(joinSegment);
        }

        Table contentRow = new Table();
        contentRow.defaults().space(55);
        // The fixed 480x562 cell leaves a margin around the 408x419 flag widget inside the segment
        // background.
        contentRow.add(flagSegment).size(480, 562);
        contentRow.add(inputsTable);

        createButton = JuicyCostButton.makeAboveText(
            OffsetButton.Style.YELLOW_JUICY_55_20,
            GameFont.STROKED_28,
            GameFont.STROKED_28,
            I18NKeys.CREATE.getKey()
        );
        createButton.setCountLabelAlignment(Align.center);
        createButton.setOnClick(this::submitCreateClanRequest);
        // Runs after setOnClick, so a missing cost disables a button that is already wired.
        configureCreateButtonCost();

        Table buttonArea = new Table();
        buttonArea.setBackground(Squircle.SQUIRCLE_80_BOTTOM.getDrawable(Color.valueOf("#d0c1b6")));

        buttonArea.add(createButton).size(420, 200).space(80);

        content.defaults().growX();
        content.add(contentRow).padLeft(60).padRight(60);
        content.row();
        content.add(buttonArea).growX().height(318).padTop(56);
    }

    private Table constructFlagChooseSegment() {
        ILabel flagLabel = Labels.make(GameFont.BOLD_32, Color.valueOf("#514543"), I18NKeys.FLAG.getKey());
        clanFlagWidget = new ClanFlagWidget();

        clanFlagData = ClansManager.generateFlagData();
        clanFlagWidget.setClanFlagData(clanFlagData);

        IconButton changeFlagButton = new IconButton(Resources.getDrawable("ui-character-edit-name-icon"));
        changeFlagButton.setClickBoxPad(40);
        // The edit button does nothing if flag data is missing or DialogManager has no
        // ClanFlagChangeDialog.
        changeFlagButton.setOnClick(() -> {
            if(clanFlagData == null) {
                return;
            }

            ClanFlagChangeDialog dialog = DialogManager.get(ClanFlagChangeDialog.class);

            if(dialog == null) {
                return;
            }

            dialog.setData(clanFlagData);
            // The change dialog reports its result through updateClanFlag, which copies it into
            // the existing clanFlagData instead of replacing the reference.
            dialog.setClanFlagChangeRequestListener(this::updateClanFlag);
            dialog.show();
        });


        Table segment = new Table();
        segment.setBackground(Squircle.SQUIRCLE_50.getDrawable(Color.valueOf("#dccbc1")));
        segment.defaults().space(16);
        segment.add(flagLabel);
        segment.row();
        segment.add(clanFlagWidget).size(408, 419);

        // The negative left pad lets the edit button overhang the segment's lower-left edge by 50
        // units.
        UIUtils.wrap(changeFlagButton, segment).bottom().left().size(200, 70).padBottom(20).padLeft(-50);
        return segment;
    }

    private Table constructClanNameInputSegment() {
        ILabel clanNameLabel = Labels.make(GameFont.BOLD_28, Color.valueOf("#514543"), I18NKeys.CLAN_NAME.getKey());
        clanNameLabel.setAlignment(Align.left);

        clanNameTextField = constructNameTextField();

        clanNameTextFieldWrapper = new Table();
        clanNameTextFieldWrapper.setBackground(Squircle.SQUIRCLE_25.getDrawable(Color.valueOf("#4a3427")));
        clanNameTextFieldWrapper.add(clanNameTextField).grow().padLeft(24).padRight(24).padBottom(10f);

        clanNamePlaceholderLabel = Labels.make(
            FontSize.SIZE_28,
            FontType.BOLD,
            Color.valueOf("#bdada2"),
            I18NKeys.UP_TO_20_CHARACTERS.getKey()
        );
        clanNamePlaceholderLabel.setAlignment(Align.left);
        clanNamePlaceholderLabel.setTouchable(Touchable.disabled);

        // The placeholder is a fill-parent table added as a child actor rather than a cell, so it
        // draws over the text field; it is untouchable, so taps still reach the field.
        Table placeholderTable = new Table();
        placeholderTable.setFillParent(true);
        placeholderTable.add(clanNamePlaceholderLabel).grow().padLeft(24).padRight(24).padBottom(10f);

        clanNameTextFieldWrapper.addActor(placeholderTable);

        // Tracks whether the text was at max length after the previous key event and after this
        // one. The wrapper shakes only when both hold, so the keystroke that reaches the limit
        // does not shake but a further attempt does; a backspace that shortens the text resets the
        // state.
        clanNameTextField.addListener(new InputListener() {

            private boolean isOnLastCharacter;

            @Override
            public boolean keyTyped(InputEvent event, char character) {
                boolean wasOnLastCharacter = isOnLastCharacter;
                isOnLastCharacter = clanNameTextField.getText().length() == clanNameTextField.getMaxLength();

                if(wasOnLastCharacter && isOnLastCharacter) {
                    MiscUtils.boinkActor(clanNameTextFieldWrapper, 0.6f, 0f);
                }

                return super.keyTyped(event, character);
            }
        });

        // The text field listener runs on typed keys only, so the placeholder shows while the
        // field is empty and hides once text is typed.
        clanNameTextField.setTextFieldListener(((textField, character) -> {
            clanNamePlaceholderLabel.setVisible(textField.getText().isEmpty());
        }));

        Table segment = new Table();
        segment.defaults().width(667);
        segment.add(clanNameLabel).left().padTop(72).padLeft(15);
        segment.row();
        segment.add(clanNameTextFieldWrapper).height(106).padTop(6f);
        return segment;
    }

    /**
     * Copies the shared style from Resources so that colour changes here, and later in
     * applyClanTagTextFieldColor, touch only this field; each call makes a fresh copy.
     */
    private TextField constructNameTextField() {
        Resources resources = API.get(Resources.class);
        TextField.TextFieldStyle textFieldStyle = resources.getTextFieldStyle(GameFont.BOLD_32);

        TextField.TextFieldStyle newTextFieldStyle = new TextField.TextFieldStyle(textFieldStyle);
        newTextFieldStyle.cursor = Resources.getDrawable("ui-white-pixel", Color.valueOf("#bdada2"));
        newTextFieldStyle.selection = Resources.getDrawable("ui-white-pixel", Color.valueOf("#bdada2"));
        newTextFieldStyle.messageFontColor = Color.valueOf("#f4e7de");
        newTextFieldStyle.focusedFontColor = Color.valueOf("#f4e7de");
        newTextFieldStyle.fontColor = Color.valueOf("#f4e7de");
        newTextFieldStyle.disabledFontColor = Color.valueOf("#f4e7de");

        TextField textField = new TextField("", newTextFieldStyle);
        textField.setAlignment(Align.left);
        // With focus traversal off, Tab does not move focus to another field.
        textField.setFocusTraversal(false);
        textField.setMaxLength(32);
        // Each typed character is checked by ClanNameUtils and rejected characters are dropped
        // before insertion.
        textField.setTextFieldFilter((textField1, character) -> ClanNameUtils.isAllowedInputCharacter(character));
        textField.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                // A tap on the field opens the on-screen keyboard for it.
                textField.getOnscreenKeyboard().show(textField);
            }
        });
        return textField;
    }

    private Table constructTagInputSegment() {
        ILabel tagLabel = Labels.make(GameFont.BOLD_32, Color.valueOf("#514543"), I18NKeys.CLAN_TAG.getKey());
        tagLabel.setAlignment(Align.left);

        clanTagTextField = constructTagTextField();

        clanTagTextFieldWrapper = new Table();
        clanTagTextFieldWrapper.setBackground(Squircle.SQUIRCLE_25.getDrawable(Color.valueOf("#4a3427")));
        clanTagTextFieldWrapper.add(clanTagTextField).grow().padLeft(24).padRight(24).padBottom(10f);

        clanTagPlaceholderLabel = Labels.make(
            FontSize.SIZE_28,
            FontType.BOLD,
            Color.valueOf("#bdada2"),
            I18NKeys.TWO_TO_FOUR_LETTERS_OR_NUMBERS.getKey()
        );
        clanTagPlaceholderLabel.setAlignment(Align.left);
        clanTagPlaceholderLabel.setTouchable(Touchable.disabled);

        Table placeholderTable = new Table();
        placeholderTable.setFillParent(true);
        placeholderTable.add(clanTagPlaceholderLabel).grow().padLeft(24).padRight(24).padBottom(10f);

        clanTagTextFieldWrapper.addActor(placeholderTable);

        // Each typed key first uppercases the tag and then toggles the placeholder, so typing "a"
        // leaves "A" with the cursor after it.
        clanTagTextField.setTextFieldListener(((textField, character) -> {
            uppercaseClanTagField();
            clanTagPlaceholderLabel.setVisible(textField.getText().isEmpty());
        }));

        //clan tag color selection
        clanTagColorSelectionWidget = new ClanTagColorSelectionWidget();
        clanTagColorSelectionWidget.setTagColorSelectionListener(this::applyClanTagTextFieldColor);
        // Applies the widget's starting colour at once, so the field is coloured before any
        // selection event.
        applyClanTagTextFieldColor(clanTagColorSelectionWidget.getSelectedColor());

        Table segment = new Table();
        segment.defaults().width(667);
        segment.add(tagLabel).left().padTop(24).padLeft(15);
        segment.row();
        segment.add(clanTagTextFieldWrapper).height(106).padTop(6f);
        segment.row();
        segment.add(clanTagColorSelectionWidget).padTop(30);
        return segment;
    }

    private TextField constructTagTextField() {
        // Reuses the name field setup for the style copy and keyboard behaviour, then replaces the
        // length limit and the filter.
        TextField textField = constructNameTextField();
        textField.setMaxLength(4);
        // Accepts ASCII letters and digits only, so the tag can never hold accented or other
        // non-ASCII characters.
        textField.setTextFieldFilter((textField1, character) -> {
            return (character >= 'A' && character <= 'Z') || (character >= 'a' && character <= 'z') || (character >= '0' && character <= '9');
        });

        return textField;
    }

    private Table constructJoinSettingsSegment() {
        ILabel label = Labels.make(GameFont.BOLD_32, Color.valueOf("#514543"), I18NKeys.JOIN_SETTINGS.getKey());
        label.setAlignment(Align.left);

        // The checked state of this widget is sent as the autoJoin argument when a create request
        // is made.
        autoApproveWidget = new TextCheckMarkWidget(I18NKeys.AUTO_APPROVE.getKey());
        autoApproveWidget.getNameLabel().setStyle(Resources.getLabelStyle(GameFont.STROKED_28));
        autoApproveWidget.getNameLabel().setColor(ColorLibrary.WHITE.getColor());
        autoApproveWidget.getCheckMarkContainer().setBackground(Squircle.SQUIRCLE_12.getDrawable(Color.valueOf("#6b5c52")));
        autoApproveWidget.getNameLabelCell().spaceRight(15);

        Table checkRow = new Table();
        checkRow.setBackground(Squircle.SQUIRCLE_25.getDrawable(Color.valueOf("#dccbc1")));
        checkRow.add(autoApproveWidget).height(90).pad(20, 0, 20, 0).growX();

        Table segment = new Table();
        segment.add(label).expandX().left();
        segment.row();
        segment.add(checkRow).height(90).growX().padTop(6);
        return segment;
    }

    @Override
    protected void constructOverlay(Table overlay) {
        // closeButton comes from the superclass; it is pinned to the top-right corner of the
        // overlay.
        overlay.add(closeButton).expand().top().right().padTop(24).padRight(34);
    }

    @Override
    protected void constructTitleSegment(Table titleTable) {
        titleTable.setBackground(Squircle.SQUIRCLE_80_TOP.getDrawable(Color.valueOf("#c9bbb0")));

        titleLabel = Labels.make(GameFont.STROKED_40, ColorLibrary.WHITE.getColor(), getDialogTitle());
        titleLabel.setAlignment(Align.center);
        // titleLabel and titleLabelCell are superclass fields assigned here.
        titleLabelCell = titleTable.add(titleLabel).growX().pad(38, 160, 42, 160);
    }

    @Override
    protected Drawable getDialogBackground() {
        return Squircle.SQUIRCLE_80.getDrawable(Color.valueOf("#f4e7de"));
    }

    @Override
    public void show() {
        // The reset runs after super.show(), and it reads fields set while the content was built,
        // so that content must exist first.
        super.show();

        // setText does not fire the text field listener, so the placeholder visibility below has
        // to be set by hand.
        clanNameTextField.setText("");
        clanNameTextField.setCursorPosition(0);
        clanTagTextField.setText("");
        clanTagTextField.setCursorPosition(0);
        // Puts the selector back to the default colour and applies it to the field, because
        // programmatic selection may not notify the listener.
        clanTagColorSelectionWidget.setSelectedColor(ClanTagData.getDefaultColor());
        applyClanTagTextFieldColor(clanTagColorSelectionWidget.getSelectedColor());

        clanNamePlaceholderLabel.setVisible(true);
        clanTagPlaceholderLabel.setVisible(true);
    }

    @Override
    public void hide() {
        super.hide();

        // Both keyboards are closed because either field may have opened one.
        clanNameTextField.getOnscreenKeyboard().close();
        clanTagTextField.getOnscreenKeyboard().close();
    }

    @Override
    protected String getDialogTitle() {
        return I18NKeys.CREATE_CLAN.getKey();
    }

    private void uppercaseClanTagField() {
        String currentText = clanTagTextField.getText();
        // Locale.ROOT keeps the case mapping independent of the device locale; a null text is
        // treated as empty.
        String normalized = currentText == null ? "" : currentText.toUpperCase(Locale.ROOT);
        // Returning when nothing changed avoids moving the cursor, for example after a digit or
        // when the text is already uppercase.
        if (normalized.equals(currentText)) return;

        clanTagTextField.setText(normalized);
        // The tag is at most four characters, and the cursor is placed after the last one.
        clanTagTextField.setCursorPosition(normalized.length());
    }

    private void applyClanTagTextFieldColor(Color color) {
        // Copies the colour so the style never shares the selector's Color instance; null falls
        // back to the default tag colour.
        Color fontColor = new Color(color == null ? ClanTagData.getDefaultColor() : color);

        // This style is the field's own copy from constructNameTextField, so mutating it cannot
        // recolour the name field.
        TextField.TextFieldStyle textFieldStyle = clanTagTextField.getStyle();
        textFieldStyle.fontColor = fontColor;
        textFieldStyle.focusedFontColor = fontColor;
        textFieldStyle.disabledFontColor = fontColor;
        // setStyle is called again so the field picks up the changed colours.
        clanTagTextField.setStyle(textFieldStyle);
    }

    private void configureCreateButtonCost() {
        Cost<ICurrency> clanCreateCost = GameData.get()
            .getClansGameData()
            .getClanCreateCost();

        // Without a configured cost, the error is logged and the button is disabled, so the dialog
        // opens but cannot submit.
        if(clanCreateCost == null) {
            log.error("Missing create clan cost configuration for key create_clan");
            createButton.disable();
            return;
        }

        createButton.setCost(clanCreateCost);
    }

    private void submitCreateClanRequest() {
        // A null result from ClanNameUtils.normalize means the name is rejected, and the tag is
        // not checked in that case.
        String normalizedClanName = ClanNameUtils.normalize(clanNameTextField.getText());
        if (normalizedClanName == null) {
            showValidationToast(I18NKeys.CHOOSE_A_WORTHY_NAME.getKey());
            return;
        }

        String normalizedClanTag = ClanTagUtils.normalize(clanTagTextField.getText());
        // The tag is normalized first, and the validity test is made on the normalized value.
        if (!ClanTagUtils.isValid(normalizedClanTag)) {
            showValidationToast(I18NKeys.TWO_TO_FOUR_LETTERS_OR_NUMBERS.getKey());
            return;
        }

        // The listener check comes after validation, so toasts still appear when no listener is
        // set.
        if (createClanRequestListener == null) {
            return;
        }

        createClanRequestListener.onCreateClanRequest(
            normalizedClanName,
            normalizedClanTag,
            clanTagColorSelectionWidget.getSelectedColor(),
            clanFlagData,
            autoApproveWidget.isChecked()
        );
    }

    /**
     * The toast is anchored to the create button and is skipped when the button or the message is
     * missing.
     */
    private void showValidationToast(CharSequence message) {
        if (createButton == null || message == null) {
            return;
        }
        ToastSystem.getInstance().showToast(createButton, message, GameFont.BOLD_24);
    }

    private void updateClanFlag(ClanFlagData data) {
        // setFrom copies into the existing object, so the reference passed later to the listener
        // stays the same; the widget is then given the object again to redraw it.
        clanFlagData.setFrom(data);
        clanFlagWidget.setClanFlagData(clanFlagData);
    }

    /**
     * Receives the normalized name and tag, the selected tag colour, the live flag data and the
     * auto-approve state passed as autoJoin.
     */
    public interface CreateClanRequestListener {
        void onCreateClanRequest(String clanName, String clanTag, Color clanTagColor, ClanFlagData clanFlagData, boolean autoJoin);
    }

}
