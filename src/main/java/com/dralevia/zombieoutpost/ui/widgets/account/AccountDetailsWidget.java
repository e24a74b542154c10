/*
 * Shows the player's avatar beside a column of labelled rows for name, location and user ID, and
 * setData fills them from save data. Each row is a pressable pill with a title tab on the left and
 * a value on the right that ends in an ellipsis when it is too long. The user ID row has a copy
 * button laid over its right end. Pressing anywhere on that row forwards the press to the button,
 * which puts the displayed ID on the clipboard. enableUsernameEdit can be called later to add an
 * edit icon to the name row and make the row open the username dialog.
 */
package com.dralevia.zombieoutpost.ui.widgets.account;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.CharArray;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.dialogs.SetUsernameDialog;
import com.dralevia.zombieoutpost.ui.widgets.characeter.avatar.PlayerAvatarWidget;
import lombok.Getter;

public class AccountDetailsWidget extends Table {

    /**
     * Whether the universal ID row is shown
     */
    private final boolean showUniversalIDRow = false;

    /**
     * Set by the first enableUsernameEdit call, so later calls return early instead of adding a
     * second icon and handler.
     */
    private boolean isUsernameEditEnabled;

    private final PlayerAvatarWidget avatarWidget;
    private final AccountDetailRowWidget usernameRowWidget;
    private final AccountDetailRowWidget locationRowWidget;
    private final AccountDetailRowWidget userIDRowWidget;
    private final AccountDetailRowWidget universalIDRowWidget;

    public AccountDetailsWidget() {
        avatarWidget = new PlayerAvatarWidget();
        usernameRowWidget = new AccountDetailRowWidget(I18NKeys.NAME.getKey());
        locationRowWidget = new AccountDetailRowWidget(I18NKeys.LOCATION.getKey());

        // COPY
        PressableTable copyUserIDButton = constructCopyButton();
        Table copyUserIDContainer = new Table();
        copyUserIDContainer.setFillParent(true);
        // The container fills the whole row, so the button sits at the row's right end. The
        // negative padding lets the button reach 8 units past the row's top and bottom.
        copyUserIDContainer.add(copyUserIDButton).expand().fillY().right().minWidth(200).padTop(-8).padBottom(-8);

        userIDRowWidget = new AccountDetailRowWidget(I18NKeys.USER_ID.getKey());
        userIDRowWidget.getDataLabel().setAlignment(Align.center);
        // The 220 units of right padding keep the centered ID clear of the copy button, which is
        // at least 200 wide.
        userIDRowWidget.getDataLabelCell().padRight(220);
        userIDRowWidget.addActor(copyUserIDContainer);
        // Scale 1 keeps the row itself from shrinking when pressed. Its click drives the copy
        // button's own down and up handling, so a tap anywhere on the row acts like a tap on the
        // button.
        userIDRowWidget.setPressedScale(1);
        userIDRowWidget.setOnClick(() -> {
            copyUserIDButton.externalTouchDown();
            copyUserIDButton.externalTouchUp();
        });

        // COPY
        PressableTable copyUniversalIDButton = constructCopyButton();
        Table copyUniversalIDContainer = new Table();
        copyUniversalIDContainer.setFillParent(true);
        copyUniversalIDContainer.add(copyUniversalIDButton).expand().fillY().right().minWidth(200).padTop(-8).padBottom(-8);

        universalIDRowWidget = new AccountDetailRowWidget(I18NKeys.UNIVERSAL_ID.getKey());
        universalIDRowWidget.getDataLabel().setAlignment(Align.center);
        universalIDRowWidget.getDataLabelCell().padRight(220);
        universalIDRowWidget.addActor(copyUniversalIDContainer);
        universalIDRowWidget.setPressedScale(1);
        universalIDRowWidget.setOnClick(() -> {
            copyUniversalIDButton.externalTouchDown();
            copyUniversalIDButton.externalTouchUp();
        });

        Table details = new Table();
        details.defaults().growX().space(22);
        details.add(usernameRowWidget);
        details.row();
        details.add(locationRowWidget);
        details.row();
        details.add(userIDRowWidget);
        if (showUniversalIDRow) {
            details.row();
            details.add(universalIDRowWidget);
        }

        // The avatar is a 215-unit square pinned to the top, and the 890-wide details column
        // beside it sets the height of the row.
        add(avatarWidget).size(215).expandY().top();
        add(details).width(890).spaceLeft(30);
        row();
    }

    public PressableTable constructCopyButton() {
        // The label color and the drawable are fixed, and every button built here is wired to the
        // same copy handler.
        ILabel label = Labels.make(GameFont.BOLD_24, Color.valueOf("#847466"), I18NKeys.COPY.getKey());
        PressableTable button = new PressableTable();
        button.setBackground(Resources.getDrawable("ui-stats-info-button"));
        button.add(label).padBottom(15);
        button.setOnClick(this::onUserIDCopyPressed);
        return button;
    }

    /**
     * Player data is read through saveData.get(), while both account IDs come from the universal
     * account. Each row, including the universal ID row, gets its value here.
     */
    public void setData(SaveData saveData) {
        PlayerData playerData = saveData.get();
        avatarWidget.setData(playerData.getMissionsData().getMissionGlobalPlayerData());

        usernameRowWidget.setData(playerData.getUsername());
        locationRowWidget.setData(GameData.get().getFormattedLevelNumber(playerData));
        userIDRowWidget.setData(saveData.getUniversalAccount().getCurrentGameAccountId());
        universalIDRowWidget.setData(saveData.getUniversalAccount().getUniversalAccountId());
    }

    private void onUserIDCopyPressed() {
        // Copies the text the label currently holds, which is whatever setData last supplied.
        CharArray userId = userIDRowWidget.getDataLabel().getText();
        Gdx.app.getClipboard().setContents(userId.toString());
    }

    public void enableUsernameEdit() {
        if (isUsernameEditEnabled) {
            return;
        }

        isUsernameEditEnabled = true;

        // The icon sits in a table that fills the row, right-aligned 20 units in, so it adds no
        // cell to the row's own layout.
        Image icon = new Image(Resources.getDrawable("ui-arena-edit-text-icon"), Scaling.fit);
        Table container = new Table();
        container.setFillParent(true);
        container.add(icon).expandX().right().padRight(20);
        usernameRowWidget.addActor(container);

        // Replaces the row's click handler with one that opens the username dialog.
        usernameRowWidget.setOnClick(() -> {
            DialogManager.show(SetUsernameDialog.class);
        });
    }

    /**
     * A pressable rounded row that shrinks to 0.98 when pressed. Its title tab sits in a left cell
     * at least 250 wide, and the value label grows to fill the rest. The value cell is exposed so
     * callers can pad it around actors laid over the row.
     */
    private static class AccountDetailRowWidget extends PressableTable {

        @Getter
        private final ILabel titleLabel;
        @Getter
        private final ILabel dataLabel;
        @Getter
        private final Cell<ILabel> dataLabelCell;

        public AccountDetailRowWidget(String title) {
            setPressedScale(0.98f);

            setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#bebab7")));

            GameFont font = GameFont.BOLD_24;

            titleLabel = Labels.make(font, ColorLibrary.WHITE.getColor(), title);
            titleLabel.setAlignment(Align.left);
            Table titleContainer = new Table();
            titleContainer.setBackground(Squircle.SQUIRCLE_35_LEFT.getDrawable(Color.valueOf("#918377")));
            titleContainer.padLeft(34);
            titleContainer.add(titleLabel).growX();

            dataLabel = Labels.make(font, Color.valueOf("#49403d"));
            dataLabel.setAlignment(Align.left);
            dataLabel.setEllipsis(true);

            add(titleContainer).minWidth(250);
            dataLabelCell = add(dataLabel).growX().spaceLeft(25);
        }

        public void setData(String data) {
            dataLabel.setText(data);
            // After the text changes, the value cell's width is set to the label's current width.
            getCell(dataLabel).width(dataLabel.getWidth());
        }

    }

}
