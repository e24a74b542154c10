/*
 * A confirmation dialog for removing a previously used account. The caller passes a Runnable and a
 * PreviousAccount to setData, which stores the action and shows the account's email and provider
 * icon. The delete button runs the stored action if one is present and then hides. hide() clears
 * the action, so each showing needs a fresh setData for the button to do anything beyond closing.
 */
package com.dralevia.zombieoutpost.ui.dialogs.account;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.platform.auth.AuthProvider;
import com.dralevia.engine.platform.auth.PreviousAccount;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.TextOffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;
import com.dralevia.zombieoutpost.ui.widgets.AccountWidget;

public class DeleteAccountDialog extends ADialog {
    private AccountWidget accountWidget;
    /**
     * Set by setData and cleared on every hide(); null means the delete button only closes the
     * dialog.
     */
    private Runnable onConfirm;

    public DeleteAccountDialog() {
        initDialogBorder();
    }

    @Override
    protected void constructContent(Table table) {
        ILabel warning = Labels.make(GameFont.BOLD_28, Color.valueOf("#2872ab"), I18NKeys.ACCOUNT_DELETION_WARNING.getKey());
        warning.setAlignment(Align.center);
        warning.setWrap(true);

        TextOffsetButton deleteButton = new TextOffsetButton(OffsetButton.Style.RED_BLAND, GameFont.BOLD_36, I18NKeys.DELETE.getKey());
        deleteButton.setTextColorAsBackground();
        deleteButton.setOnClick(() -> {
            // Without this guard, pressing delete after a hide with no new setData would fail on
            // the null action.
            if(onConfirm != null) {
                onConfirm.run();
            }
            hide();
        });

        accountWidget = new AccountWidget();
        accountWidget.getUsernameLabelCell().spaceLeft(68);
        accountWidget.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#bebab7")));

        // Padding in top, left, bottom, right order.
        table.pad(5, 140, 60, 140);
        table.add(warning).width(810);
        table.row();
        table.add(accountWidget).size(850, 165).spaceTop(20);
        table.row();
        table.add(deleteButton).spaceTop(50).minWidth(610).height(205);
    }

    @Override
    public void hide() {
        super.hide();

        // Clearing after super.hide() keeps a stale action from running on a later showing.
        onConfirm = null;
    }

    public void setData(Runnable onConfirm, PreviousAccount previousAccount) {
        this.onConfirm = onConfirm;

        setAccountToDelete(previousAccount);
    }

    /**
     * This can be called on its own to change the account shown without replacing the stored
     * action.
     */
    public void setAccountToDelete(PreviousAccount previousAccount) {
        accountWidget.setData(previousAccount.getEmail(), AuthProvider.getIconForProvider(previousAccount.getProvider()));
    }

    @Override
    protected String getDialogTitle() {
        return MiscUtils.keyToUpperCase(I18NKeys.DELETE_ACCOUNT.getKey());
    }
}
