/*
 * Asks the player to confirm leaving the clan. The dialog shows one wrapped message and two
 * buttons: Cancel hides the dialog, and Confirm runs an optional callback but does not close the
 * dialog itself. The buttons exist only after constructContent has built them. Because of this,
 * setButtonsEnabled, which lets the caller turn both buttons on or off together, does nothing
 * until then.
 */
package com.dralevia.zombieoutpost.clans.dialogs.apply.list;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.buttons.JuicyTextButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.AUniversalDialog;

public class ClanLeaveConfirmDialog extends AUniversalDialog {

    /**
     * When this is null, tapping Confirm does nothing and the dialog stays open.
     */
    private Runnable onConfirm;
    /**
     * The buttons are kept as fields so that setButtonsEnabled can reach them after the content
     * has been built.
     */
    private JuicyTextButton cancelButton;
    private JuicyTextButton confirmButton;


    public void setOnConfirm(Runnable onConfirm) {
        this.onConfirm = onConfirm;
    }

    @Override
    protected String getDialogTitle() {
        return I18NKeys.LEAVE_CLAN.getKey();
    }

    @Override
    protected void constructContent(Table dialogTable) {
        Table mainContent = constructMainContent();
        Table bottomContent = constructBottomContent();

        dialogTable.add(mainContent);
        dialogTable.row();
        dialogTable.add(bottomContent).growX().height(290f);
    }

    private Table constructMainContent() {
        ILabel mainLabel = Labels.make(GameFont.BOLD_28, I18NKeys.CLAN_LEAVE_CONFIRMATION_TEXT.getKey());
        mainLabel.setAlignment(Align.center);
        mainLabel.setWrap(true);

        Table contentTable = new Table();
        // The padding is 200 above and below and 98 on each side. Around the 1110-wide label this
        // gives a content width of 1110 + 2 × 98 = 1306.
        contentTable.pad(200f, 98f, 200f, 98f);
        contentTable.add(mainLabel).width(1110f);
        return contentTable;
    }

    private Table constructBottomContent() {
        cancelButton = new JuicyTextButton(OffsetButton.Style.BLUE_JUICY_50_20, GameFont.STROKED_28, I18NKeys.CANCEL.getKey());
        cancelButton.setOnClick(this::hide);
        confirmButton = new JuicyTextButton(OffsetButton.Style.YELLOW_JUICY_50_20, GameFont.STROKED_28, I18NKeys.CONFIRM.getKey());
        confirmButton.setOnClick(this::onConfirmClick);

        Table bottomTable = new Table();
        bottomTable.setBackground(Squircle.SQUIRCLE_90_BOTTOM.getDrawable(Color.valueOf("#c9b9ad")));
        // These defaults apply to both buttons: each is 461 by 211 with 71 between them, so the
        // row is 461 × 2 + 71 = 993 wide.
        bottomTable.defaults().size(461f, 211f).space(71f);
        bottomTable.add(cancelButton);
        bottomTable.add(confirmButton);
        return bottomTable;
    }

    public void setButtonsEnabled(boolean enabled) {
        // Before constructContent runs, both fields are null and the call is ignored. A state
        // requested this early is not remembered.
        if (cancelButton == null || confirmButton == null) return;
        if (enabled) {
            cancelButton.enable();
            confirmButton.enable();
        } else {
            cancelButton.disable();
            confirmButton.disable();
        }
    }

    private void onConfirmClick() {
        // The dialog is not hidden here, so closing it after confirmation is up to whoever
        // supplied the callback.
        if (onConfirm != null) onConfirm.run();
    }
}
