/*
 * Builds a card that shows an account's name, location, user id and current server, all filled in
 * by setData from an AccountDomainModel. The card stacks three AccountDataRowWidget rows and the
 * server label in a nested table. Each row pairs a localized key label on a patterned strip with
 * an ellipsized value label. Only the id row gets a copy button: it is an overlay actor that
 * addCopyButton attaches and removeCopyButton detaches, and its click handler, installed by
 * setData, puts the user id on the system clipboard.
 */
package com.dralevia.zombieoutpost.ui.migration.widgets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.migration.AccountDomainModel;
import com.dralevia.zombieoutpost.ui.pages.missions.ElevatedCard;

public class AccountRowWidget extends ElevatedCard {

    private final ILabel currentServerLabel;
    private final AccountDataRowWidget usernameRow;
    private final AccountDataRowWidget locationRow;
    private final AccountDataRowWidget accountIdRow;

    /**
     * Exposed so wrapping widgets can reach the id row, for example to remove its copy button.
     */
    public AccountDataRowWidget getAccountIdRow() {
        return accountIdRow;
    }

    public AccountRowWidget() {
        Color tintBorderColor = Color.valueOf("#2d1d1a");
        Color tintColor = Color.valueOf("#f4e7de");
        setBackground(Squircle.SQUIRCLE_60.getDrawable(tintColor));
        setInnerShadowDrawable(Resources.getDrawable(Squircle.SQUIRCLE_60_BOTTOM_SHADOW.getRegionName(), Color.valueOf("#00000073")));
        setBorderDrawable(Squircle.SQUIRCLE_60_BORDER.getDrawable(tintBorderColor));
        setOuterShadowHeight(120);


        pad(10, 35, 5, 35);

        Table contentTable = new Table();

        // Created from the CURRENT_SERVER key; setData later calls format on it with the model's
        // current server.
        currentServerLabel = Labels.make(GameFont.STROKED_22, ColorLibrary.WHITE.getColor(), I18NKeys.CURRENT_SERVER.getKey());

        usernameRow = new AccountDataRowWidget(I18NKeys.NAME.getKey());
        locationRow = new AccountDataRowWidget(I18NKeys.LOCATION.getKey());
        accountIdRow = new AccountDataRowWidget(I18NKeys.USER_ID.getKey());
        // Only the id row gets the copy overlay; the name and location rows never show it.
        accountIdRow.addCopyButton();

        contentTable.padTop(45);
        contentTable.padBottom(25);
        // These defaults apply to every cell added after this, including the server label, which
        // also gets height 80. Table ignores spacing at its edges, so the first row's top gap
        // comes from padTop(45), not spaceTop(20).
        contentTable.defaults().spaceTop(20).height(80);
        contentTable.add(usernameRow).growX();
        contentTable.row();
        contentTable.add(locationRow).growX().spaceTop(20);
        contentTable.row();
        contentTable.add(accountIdRow).growX().spaceTop(20);
        contentTable.row();
        // expand lets this cell take the leftover space, so right().bottom() pins the label to the
        // card's lower-right corner.
        contentTable.add(currentServerLabel).expand().right().bottom();


        add(contentTable).grow().spaceLeft(30);
    }

    /**
     * Each call overwrites all three rows and the server label, and replaces the copy handler. The
     * new handler captures this model, so the clipboard always receives the id of the most
     * recently set account.
     */
    public void setData(AccountDomainModel accountDomainModel) {
        usernameRow.setData(accountDomainModel.getName());
        accountIdRow.setData(accountDomainModel.getUserId());

        // The location row is filled from the model's global level as formatted by GameData, not
        // from a separate location field.
        String location = GameData.get().getFormattedLevelNumber(accountDomainModel.getGlobalLevel());
        // todo: handle scenarios where no username or no location
        locationRow.setData(location);
        currentServerLabel.format(accountDomainModel.getCurrentServer());
        accountIdRow.setOnCopyButtonClicked(() -> {
            String userId = accountDomainModel.getUserId();
            Gdx.app.getClipboard().setContents(userId);
        });
    }

    /**
     * A pressable row with a fixed-width key column and a value label that takes the remaining
     * width. It can carry an optional copy button overlaid at its right end.
     */
    public static class AccountDataRowWidget extends PressableTable {

        private final ILabel dataLabel;
        private final PressableTable copyButton;
        private final Table copyButtonWrapper;

        public AccountDataRowWidget(String keyName) {

            setPressedScale(0.98f);
            setBackground(Squircle.SQUIRCLE_30.getDrawable(Color.valueOf("#bebab7")));

            // todo: add flexible width text


            dataLabel = Labels.make(GameFont.BOLD_22, Color.valueOf("#49403d"));
            dataLabel.setAlignment(Align.left);
            // With ellipsis enabled, a value longer than its cell is cut off rather than
            // overflowing into the copy button area.
            dataLabel.setEllipsis(true);


            ILabel label = Labels.make(GameFont.STROKED_22, ColorLibrary.WHITE.getColor(), keyName);
            label.setAlignment(Align.left);


            Table tableWithBackground = new Table();
            tableWithBackground.setBackground(Resources.getDrawable("ui-migration-account-pattern"));
            tableWithBackground.padLeft(20);
            tableWithBackground.add(label).growX().padBottom(4);


            // A fixed width of 250 keeps the value column lined up across stacked rows, whatever
            // the key text length.
            add(tableWithBackground).width(250);
            add(dataLabel).growX().spaceLeft(15);


            copyButton = constructCopyButton();
            copyButton.addListener(UIUtils.getTouchdownConsumeListener());


            copyButtonWrapper = new Table();
            // Fill-parent makes the wrapper overlay the whole row without taking a layout cell.
            // The button is pinned right at 160 wide, and the -4 pads let it overhang the row by 4
            // at the top and bottom.
            copyButtonWrapper.setFillParent(true);
            copyButtonWrapper.add(copyButton).expand().fillY().right().width(160).padTop(-4).padBottom(-4);


            addListener(UIUtils.getTouchdownConsumeListener());

        }

        /**
         * Added as a plain child rather than a cell, so attaching or detaching the button never
         * changes the row's column layout.
         */
        public void addCopyButton() {
            addActor(copyButtonWrapper);
        }

        public void removeCopyButton() {
            copyButtonWrapper.remove();
        }


        public void setOnCopyButtonClicked(Runnable runnable) {
            copyButton.setOnClick(runnable);
        }

        public PressableTable constructCopyButton() {
            ILabel label = Labels.make(GameFont.BOLD_22, Color.valueOf("#847466"), I18NKeys.COPY.getKey());

            PressableTable pressableTable = new PressableTable();
            pressableTable.setBackground(Resources.getDrawable("ui-stats-info-button"));
            pressableTable.add(label).padBottom(15);

            return pressableTable;
        }


        /**
         * After setting the text, the value cell's width is set to the label's current actor
         * width.
         */
        public void setData(String data) {
            dataLabel.setText(data);
            getCell(dataLabel).width(dataLabel.getWidth());
        }
    }

}
