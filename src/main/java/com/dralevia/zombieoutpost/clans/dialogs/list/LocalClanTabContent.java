/*
 * Builds the local clan list tab as a scene2d table with three stacked segments. The top segment
 * holds a refresh button, a search field with a placeholder overlay, and a search button. The
 * middle segment is a scroll pane of pooled row widgets, and the bottom segment holds a "joinable
 * only" checkbox plus create-clan and auto-join buttons. Owners wire behaviour through the setter
 * methods after construction. setData empties the rows, re-evaluates auto-join visibility from
 * ClansManager, then fills rows from the widget pool. Search focus is dropped by a capture
 * listener on outside touches and after Enter submits a search.
 */
package com.dralevia.zombieoutpost.clans.dialogs.list;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.engine.utils.IBooleanCompletion;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.clans.ClanNameUtils;
import com.dralevia.zombieoutpost.clans.ClansManager;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.clans.ClanAutoJoinNotificationProvider;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.buttons.JuicyIconButton;
import com.dralevia.zombieoutpost.ui.buttons.JuicyTextButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.IDataContainer;
import com.dralevia.zombieoutpost.ui.widgets.missions.TextCheckMarkWidget;

public class LocalClanTabContent extends Table implements IDataContainer<ClanListDialogData> {
    /**
     * One-column container of clan rows; each row is reset with ClanListRowWidget::setEmpty, set
     * in constructClansListSegment.
     */
    private WidgetsContainer<ClanListRowWidget> rowWidgets;

    private JuicyTextButton createClanButton;
    private JuicyTextButton refreshButton;
    private JuicyTextButton autoJoinButton;
    /**
     * Kept so updateJoinSectionVisibility can collapse or restore the auto-join cell's size and
     * spacing.
     */
    private Cell<JuicyTextButton> autoJoinButtonCell;
    private JuicyIconButton searchButton;

    private TextField searchTextField;
    private Table searchTextFieldWrapper;
    private ILabel searchPlaceholderLabel;
    /**
     * Held separately from the search button so the Enter key in the field runs the same callback;
     * null until setOnSearchClick is called.
     */
    private Runnable onSearchClick;

    private TextCheckMarkWidget showJoinableClansCheckmarkWidget;

    public LocalClanTabContent () {
        final Table topButtonsSegment = constructTopButtonsSegment();
        final Table clansListSegment = constructClansListSegment();
        final Table bottomSegment = constructBottomSegment();

        padTop(30f);

        add(topButtonsSegment)
                .growX();

        row();

        add(clansListSegment)
                .spaceTop(30f)
                .padLeft(30f)
                .padRight(30f);

        row();

        add(bottomSegment)
                .growX()
                .height(397f)
                .spaceTop(48f);

        // drop search focus when touching anywhere outside the search field
        addCaptureListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                clearSearchFocusIfNeeded(event);
                // Returning false leaves the touch unhandled, so it still reaches the actor that
                // was touched after the capture phase.
                return false;
            }
        });
    }

    private Table constructTopButtonsSegment() {
        refreshButton = new JuicyTextButton(OffsetButton.Style.BLUE_JUICY_30_6, GameFont.STROKED_24, I18NKeys.REFRESH.getKey()) {
            @Override
            protected void buildInner(Table table) {
                super.buildInner(table);
                // Pads the label so the icon added right after it fits inside the button, with
                // matching padding on the icon's right.
                labelCell.pad(0, 25f, 0, 5f);
                table.add(new Image(Resources.getDrawable("ui-change-set-icon"), Scaling.fit))
                        .padRight(25f);
            }
        };
        searchButton = new JuicyIconButton(OffsetButton.Style.YELLOW_JUICY_30_6, "ui-clan-search-icon");
        searchTextField = constructSearchTextField();

        searchTextFieldWrapper = new Table();
        searchTextFieldWrapper.setBackground(Squircle.SQUIRCLE_25.getDrawable(Color.valueOf("#4a3427")));

        searchTextFieldWrapper.add(searchTextField)
                .grow()
                .padLeft(24f)
                .padRight(24f)
                .padBottom(10f);

        // The placeholder overlays the whole wrapper via fillParent; touch is disabled so taps
        // pass through to the text field underneath.
        searchPlaceholderLabel = Labels.make(FontSize.SIZE_24, FontType.BOLD, Color.valueOf("#bdada2"),
                I18NKeys.UP_TO_32_CHARACTERS.getKey());
        searchPlaceholderLabel.setAlignment(Align.center);
        searchPlaceholderLabel.setTouchable(Touchable.disabled);
        searchPlaceholderLabel.setFillParent(true);

        searchTextFieldWrapper.addActor(searchPlaceholderLabel);

        searchTextField.addListener(new InputListener() {
            // Remembers whether the previous keystroke left the field at its max length. This
            // listener is added after the field's own, so the length it reads already includes the
            // current keystroke.
            private boolean isOnLastCharacter;

            @Override
            public boolean keyTyped(InputEvent event, char character) {
                // shake the field when typing while the length limit is already reached
                final boolean wasOnLastCharacter = isOnLastCharacter;
                isOnLastCharacter = searchTextField.getText().length() == searchTextField.getMaxLength();

                // With max length 32, the 32nd character sets the flag without shaking; the next
                // character is rejected, the length stays 32 and both flags are true, so the
                // wrapper shakes. Deleting a character drops the length to 31 and clears the flag.
                if (wasOnLastCharacter && isOnLastCharacter) {
                    MiscUtils.boinkActor(searchTextFieldWrapper, 0.2f, 0f, false);
                }

                return super.keyTyped(event, character);
            }
        });

        searchTextField.setTextFieldListener((field, character) -> {
            // Fires on typed keys only, not on setText, which is why setSearchText updates the
            // placeholder itself.
            searchPlaceholderLabel.setVisible(field.getText().isEmpty());
        });

        final Table buttonsWrapper = new Table();
        buttonsWrapper.pad(0f, 46f, 0f, 46f);

        buttonsWrapper
                .add(refreshButton)
                .minWidth(235f)
                .spaceRight(21f)
                .height(100f);

        buttonsWrapper
                .add(searchTextFieldWrapper)
                .expandX()
                .fillX()
                .padRight(-35f)
                .height(98f);

        buttonsWrapper
                .add(searchButton)
                .width(107f)
                .height(100f);

        return buttonsWrapper;
    }

    private TextField constructSearchTextField() {
        Resources resources = API.get(Resources.class);

        TextField.TextFieldStyle baseStyle = resources.getTextFieldStyle(GameFont.BOLD_24);
        // Copies the shared style from Resources so changing colours here leaves other text fields
        // untouched.
        TextField.TextFieldStyle tweakedStyle = new TextField.TextFieldStyle(baseStyle);
        tweakedStyle.cursor = Resources.getDrawable("ui-white-pixel", Color.valueOf("#bdada2"));
        tweakedStyle.selection = Resources.getDrawable("ui-white-pixel", Color.valueOf("#bdada2"));
        tweakedStyle.messageFontColor = Color.valueOf("#f4e7de");
        tweakedStyle.focusedFontColor = Color.valueOf("#f4e7de");
        tweakedStyle.fontColor = Color.valueOf("#f4e7de");
        tweakedStyle.disabledFontColor = Color.valueOf("#f4e7de");

        TextField textField = new TextField("", tweakedStyle);
        textField.setAlignment(Align.center);
        // Disables tab-key focus traversal out of the field.
        textField.setFocusTraversal(false);
        textField.setMaxLength(32);
        // Characters rejected by ClanNameUtils.isAllowedInputCharacter never enter the text.
        textField.setTextFieldFilter((field, character) -> ClanNameUtils.isAllowedInputCharacter(character));

        textField.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                textField.getOnscreenKeyboard().show(textField);
            }
        });

        textField.addListener(new InputListener() {
            @Override
            public boolean keyDown(InputEvent event, int keycode) {
                // Only the two Enter keys are handled; other keys return false so the field
                // processes them normally.
                if (keycode != Input.Keys.ENTER && keycode != Input.Keys.NUMPAD_ENTER) return false;
                // Without a registered search callback, Enter is not consumed.
                if (onSearchClick == null) return false;

                onSearchClick.run();

                // After a search, focus is dropped and the on-screen keyboard is closed so the
                // results are not covered.
                if (getStage() != null) {
                    getStage().setKeyboardFocus(null);
                }
                textField.getOnscreenKeyboard().close();

                return true;
            }
        });

        return textField;
    }

    private Table constructClansListSegment() {
        rowWidgets = new WidgetsContainer<>(1228, 267, 1, 21);
        rowWidgets.pad(20f);
        // Rows returned to the container are cleared through setEmpty before reuse.
        rowWidgets.setWidgetReset(ClanListRowWidget::setEmpty);

        CustomScrollPane scrollPane = WidgetLibrary.SCROLL_PANE(rowWidgets);

        Table scrollPaneWrapper = new Table();
        scrollPaneWrapper.setBackground(Squircle.SQUIRCLE_60.getDrawable(Color.valueOf("#dccbc1")));

        scrollPaneWrapper
                .add(scrollPane)
                .grow()
                .pad(20f, 14f, 55f, 14f)
                .size(1258f, 1384f);

        return scrollPaneWrapper;
    }

    private Table constructBottomSegment() {
        createClanButton = new JuicyTextButton(OffsetButton.Style.GREEN_JUICY_50_20, GameFont.STROKED_32,
                I18NKeys.CREATE_CLAN.getKey());
        autoJoinButton = new JuicyTextButton(OffsetButton.Style.YELLOW_JUICY_50_20, GameFont.STROKED_32,
                I18NKeys.AUTO_JOIN.getKey());

        NotificationsManager.registerButton(ClanAutoJoinNotificationProvider.class, autoJoinButton);

        final Table clanActionsButtonsWrapper = new Table();
        // These cell defaults are the same values updateJoinSectionVisibility restores for the
        // auto-join cell; change both together.
        clanActionsButtonsWrapper.defaults().height(208f).width(460f).space(72f);
        clanActionsButtonsWrapper.add(createClanButton);
        // Keeps the cell returned by add so its size can be changed later.
        autoJoinButtonCell = clanActionsButtonsWrapper.add(autoJoinButton);

        showJoinableClansCheckmarkWidget = new TextCheckMarkWidget(I18NKeys.SHOW_ONLY_CLANS_I_CAN_JOIN.getKey());
        showJoinableClansCheckmarkWidget.getNameLabel().setStyle(Resources.getLabelStyle(GameFont.BOLD_22));

        showJoinableClansCheckmarkWidget.getCheckMarkContainer().setBackground(
                Squircle.SQUIRCLE_12.getDrawable(Color.valueOf("#6b5c52"))
        );

        showJoinableClansCheckmarkWidget.getNameLabelCell().spaceRight(15f);

        final Table showOnlyJoinableCheckmarkWrapper = new Table();
        showOnlyJoinableCheckmarkWrapper.add(showJoinableClansCheckmarkWidget).height(90f);

        final Table backgroundWrapper = new Table();
        backgroundWrapper.setBackground(Squircle.SQUIRCLE_90_BOTTOM.getDrawable(Color.valueOf("#bdada2")));
        backgroundWrapper.padBottom(40f).padTop(10f);
        backgroundWrapper.add(showOnlyJoinableCheckmarkWrapper);
        backgroundWrapper.row();
        backgroundWrapper.add(clanActionsButtonsWrapper).grow();

        return backgroundWrapper;
    }

    public void setOnCreateClanClick(Runnable runnable) {
        // Null guards here and in the other setters only matter if a call reaches them before the
        // constructor has built the widgets.
        if (createClanButton == null) return;
        createClanButton.setOnClick(runnable);
    }

    public void setOnRefreshClick(Runnable runnable) {
        if (refreshButton == null) return;
        refreshButton.setOnClick(runnable);
    }

    public void setOnSearchClick(Runnable runnable) {
        // Stored before the null check so Enter in the field can trigger a search even without a
        // search button.
        this.onSearchClick = runnable;

        if (searchButton == null) return;
        searchButton.setOnClick(runnable);
    }

    public String getSearchText() {
        if (searchTextField == null) return "";
        return searchTextField.getText();
    }

    public void setSearchText(String value) {
        if (searchTextField == null || searchPlaceholderLabel == null) return;

        // Null is treated as empty. The cursor moves to the end, and the placeholder is synced by
        // hand because setText does not notify the TextFieldListener.
        String text = value == null ? "" : value;
        searchTextField.setText(text);
        searchTextField.setCursorPosition(text.length());
        searchPlaceholderLabel.setVisible(text.isEmpty());
    }

    public void setOnShowJoinableOnlyChanged(IBooleanCompletion booleanCompletion) {
        if (showJoinableClansCheckmarkWidget == null) return;
        showJoinableClansCheckmarkWidget.setOnCheckedChanged(booleanCompletion);
    }

    public void setShowJoinableOnlyChecked(boolean checked) {
        if (showJoinableClansCheckmarkWidget == null) return;
        // Returns early when already in the requested state, so check or uncheck only runs on a
        // real change.
        if (showJoinableClansCheckmarkWidget.isChecked() == checked) return;
        if (checked) {
            showJoinableClansCheckmarkWidget.check();
        } else {
            showJoinableClansCheckmarkWidget.uncheck();
        }
    }

    /**
     * Returns true at the first row whose markApplied accepts the id and stops there. Returns
     * false for a null or empty id, a missing container, or no matching row; null entries are
     * skipped.
     */
    public boolean markClanApplied(String clanId) {
        if (clanId == null || clanId.isEmpty() || rowWidgets == null) return false;

        Array<ClanListRowWidget> widgets = rowWidgets.getWidgets();
        for (int i = 0; i < widgets.size; i++) {
            ClanListRowWidget widget = widgets.get(i);
            if (widget == null) continue;
            if (widget.markApplied(clanId)) return true;
        }

        return false;
    }

    public void setOnAutoJoinClick(Runnable runnable) {
        if (autoJoinButton == null) return;
        autoJoinButton.setOnClick(runnable);
    }

    private void clearSearchFocusIfNeeded(InputEvent event) {
        // Any missing piece, including not being on a stage yet, makes this a no-op.
        if (searchTextField == null || searchTextFieldWrapper == null || getStage() == null || event == null) {
            return;
        }

        Actor target = event.getTarget();

        // Touches on the field, the placeholder or the wrapper background keep focus.
        if (target != null && target.isDescendantOf(searchTextFieldWrapper)) {
            return;
        }

        // Acts only when the search field holds keyboard focus, so another focused widget keeps
        // its focus.
        if (getStage().getKeyboardFocus() != searchTextField) {
            return;
        }

        getStage().setKeyboardFocus(null);
        searchTextField.getOnscreenKeyboard().close();
    }

    @Override
    public void setData(ClanListDialogData data) {
        // Rows are cleared first so repeated calls do not stack rows. Join visibility is refreshed
        // even when data is null, which leaves an empty list.
        setEmpty();
        updateJoinSectionVisibility();

        if (data == null) return;

        for (ClanListRowWidgetData rowWidgetData : data.getRowWidgets()) {
            if (rowWidgetData == null) continue;

            // Rows come from the shared widget pool rather than being constructed, and are filled
            // before being added.
            ClanListRowWidget rowWidget = Pooling.WIDGET_POOL.obtain(ClanListRowWidget.class);
            rowWidget.setData(rowWidgetData);
            rowWidgets.add(rowWidget);
        }
    }

    private void updateJoinSectionVisibility() {
        if (autoJoinButton == null || autoJoinButtonCell == null) return;

        ClansManager clansManager = ClansManager.get();
        // A missing ClansManager counts as having no clan, so the auto-join button stays visible.
        boolean hasClan = clansManager != null && clansManager.hasClan();

        if (hasClan) {
            autoJoinButton.setVisible(false);
            // Zero size and zero space collapse the cell so the create button stands alone; hiding
            // the button alone would leave an empty gap.
            autoJoinButtonCell.size(0f, 0f);
            autoJoinButtonCell.space(0f);
        } else {
            autoJoinButton.setVisible(true);
            // Restores the defaults set in constructBottomSegment.
            autoJoinButtonCell.height(208f).width(460f).space(72f);
        }

        // Makes the parent tables re-lay out with the changed cell sizes.
        invalidateHierarchy();
    }

    @Override
    public void setEmpty() {
        if (rowWidgets == null) return;
        // Releases every current row from the container; does nothing if the list segment was
        // never built.
        rowWidgets.freeChildren();
    }
}
