/*
 * Asks the player to confirm switching game accounts. It shows a description, a last-login caption
 * with a relative time, an account caption with a character level, and No and Yes buttons. The
 * static show fetches the dialog from DialogManager, fills it through set and displays it. The
 * caller's ConfirmHandler is held only while the dialog is open: the buttons forward to it, and do
 * nothing once hide has cleared it. The level and relative time are read from the saved universal
 * account rather than passed in.
 */
package com.dralevia.zombieoutpost.ui.dialogs;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.gameauth.data.GameAccount;
import com.dralevia.engine.gameauth.data.GameAccountMeta;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.zombieoutpost.data.GameAccountMetaManager;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.TextOffsetButton;
import com.dralevia.zombieoutpost.utils.TimeFormatter;

public class SwitchAccountConfirmDialog extends ConfirmDialog {

    private ILabel lastLoginLabel;
    private ILabel loginDateLabel;
    private ILabel serverCharacterLabel;
    private ILabel levelLabel;

    @Override
    protected void constructContent(Table table) {
        // descriptionLabel, yesBtn, noBtn and handler are inherited from ConfirmDialog. This
        // override creates them without calling the parent's constructContent.
        descriptionLabel = Labels.make(FontSize.SIZE_36, FontType.BOLD, ColorLibrary.DARK_GRAY.getColor());
        descriptionLabel.setWrap(true);
        descriptionLabel.setAlignment(Align.center);

        lastLoginLabel = Labels.make(FontSize.SIZE_36, FontType.BOLD, ColorLibrary.DARK_GRAY.getColor());
        lastLoginLabel.setAlignment(Align.center);

        lastLoginLabel = Labels.make(FontSize.SIZE_36, FontType.BOLD, ColorLibrary.DARK_GRAY.getColor());
        loginDateLabel = Labels.make(FontSize.SIZE_36, FontType.BOLD, ColorLibrary.DARK_GRAY.getColor());

        serverCharacterLabel = Labels.make(FontSize.SIZE_36, FontType.BOLD, ColorLibrary.DARK_GRAY.getColor());
        serverCharacterLabel.setAlignment(Align.center);
        levelLabel = Labels.make(FontSize.SIZE_36, FontType.BOLD, ColorLibrary.DARK_GRAY.getColor());

        // Each pair sits on one row: a caption label set by set, and 20 pixels to its right the
        // value filled in by setLevelAndLoginTime.
        Table loginTimeFields = new Table();
        loginTimeFields.add(lastLoginLabel);
        loginTimeFields.add(loginDateLabel).spaceLeft(20);

        Table serverCharacterFields = new Table();
        serverCharacterFields.add(serverCharacterLabel);
        serverCharacterFields.add(levelLabel).spaceLeft(20);

        yesBtn = new TextOffsetButton(OffsetButton.Style.GREEN_BIG, GameFont.BOLD_36, I18NKeys.YES.getKey());
        yesBtn.setTextColorAsBackground();
        // The null check stops a click that arrives after hide from reaching a cleared handler.
        yesBtn.setOnClick(() -> {
            if(handler == null) return;
            handler.confirm();
        });
        noBtn = new TextOffsetButton(OffsetButton.Style.BLUE_PASTEL_35_30, GameFont.BOLD_36, I18NKeys.NO.getKey());
        noBtn.setOnClick(() -> {
            if(handler == null) return;
            handler.decline();
        });

        Table buttonTable = new Table();
        // No sits on the left and Yes on the right. expandX splits the 1100-wide row evenly
        // between the two cells, each at least 350 wide.
        buttonTable.add(noBtn).minWidth(350).expandX();
        buttonTable.add(yesBtn).minWidth(350).expandX();

        table.add(descriptionLabel).growX().pad(50);
        table.row();
        table.add(loginTimeFields);
        table.row();
        table.add(serverCharacterFields);
        table.row();
        table.add(buttonTable).width(1100).padBottom(50);

        // Runs when the content is built and again on each show (set). Because the loop overwrites
        // the same labels, they keep the values of the last account iterated.
        setLevelAndLoginTime();
    }

    /**
     * Shows the save time as relative text through TimeFormatter.timeAgo.
     */
    private void setLoggedInTime(long time) {
        loginDateLabel.setText(TimeFormatter.timeAgo(time));
    }

    private void setCharacterLevel(int level) {
        // stored level is zero-based
        levelLabel.setText(level + 1);
    }

    /**
     * Iterates every game account of the universal account. The level comes from
     * GameAccountMetaManager's meta for the account ID, and the time from the account's own meta.
     * With no accounts, both labels keep whatever they showed before.
     */
    private void setLevelAndLoginTime() {
        for (GameAccount gameAccount : API.get(SaveData.class).getUniversalAccount().getGameAccounts()) {
            GameAccountMeta meta = gameAccount.getMeta();
            setCharacterLevel(GameAccountMetaManager.getIOGameAccountMeta(gameAccount.getGameAccountId()).getGlobalLevel());
            setLoggedInTime(meta.getLatestSaveTime());
        }
    }

    /**
     * Entry point for callers. Each call overwrites the texts and handler on the dialog instance
     * returned by DialogManager before showing it.
     */
    public static void show(String headline,
                     String description,
                     String lastLogin,
                     String accountId,
                     String yesText,
                     String noText,
                     ConfirmHandler handler) {
        SwitchAccountConfirmDialog dialog = DialogManager.get(SwitchAccountConfirmDialog.class);
        dialog.set(headline, description, lastLogin, accountId, yesText, noText, handler);
        dialog.show();
    }

    /**
     * lastLogin becomes the caption beside the relative time, and accountId the caption beside the
     * level. The handler is stored last, after all texts and values are refreshed.
     */
    private void set(String headline,
                    String description,
                    String lastLogin,
                    String accountId,
                    String yesText,
                    String noText,
                    ConfirmHandler handler) {
        setTitle(headline);
        lastLoginLabel.setText(lastLogin);
        serverCharacterLabel.setText(accountId);
        yesBtn.setText(yesText);
        noBtn.setText(noText);

        descriptionLabel.setText(description);
        setLevelAndLoginTime();
        this.handler = handler;
    }

    @Override
    public void hide() {
        // Clearing the handler after hiding means a later show never fires the handler of an
        // earlier one.
        super.hide();
        handler = null;
    }
}
