/*
 * Warns that an item's level is above a threshold and offers a confirm button with a "do not show"
 * checkbox. SHOW stores the caller's callback on the managed dialog and then displays it. Confirm
 * passes the checkbox state to that callback, if one is set, and hides the dialog. A tap on the
 * checkbox text reuses the checkbox's own click handler, so either one toggles it.
 */
package com.dralevia.zombieoutpost.ui.dialogs.gears;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.TextOffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;
import com.dralevia.zombieoutpost.ui.widgets.missions.CheckMarkWidget;

public class ExoticGearLevelWarningDialog extends ADialog {

    private CheckMarkWidget checkMarkWidget;

    /**
     * Can be null, in which case confirm only hides; each SHOW call replaces it, so only the
     * latest caller is told.
     */
    private IConfirmationDialogClose onCheckedRunnable;

    public interface IConfirmationDialogClose {

        void onClose(boolean isChecked);
    }

    public ExoticGearLevelWarningDialog() {
        initDialogBorder();

        titleSegment.setBackground(Squircle.SQUIRCLE_50_TOP.getDrawable(Color.valueOf("#bebab7")));
    }

    @Override
    protected void constructContent(Table content) {

        ILabel logo = Labels.make(GameFont.BOLD_32, I18NKeys.ITEM_LEVEL_IS_ABOVE_N.getKey());
        // Fills the number in the message with 1.
        logo.format(1);
        logo.setAlignment(Align.center);

        TextOffsetButton confirmButton = new TextOffsetButton(OffsetButton.Style.GREEN_PASTEL_35_30, GameFont.BOLD_32, I18NKeys.CONFIRM.getKey());
        confirmButton.getLabelCell().pad(0);
        confirmButton.getLabel().setColor(Color.valueOf("#4e974c"));
        confirmButton.setOnClick(()-> {
            if(onCheckedRunnable != null) {
                // The checkbox is read at click time, so the callback gets the state the user left
                // it in.
                onCheckedRunnable.onClose(checkMarkWidget.isChecked());
            }
            hide();
        });

        Table checkSegment = constructCheckMarkSegment();


        content.pad(50,50,46, 50);
        content.add(logo).growX();
        content.row();
        content.add(checkSegment).spaceTop(73f);
        content.row();
        content.add(confirmButton).minWidth(530).height(190).spaceTop(50);
    }

    private Table constructCheckMarkSegment() {
        Table checkSegment = new Table();

        ILabel text = Labels.make(GameFont.BOLD_24, Color.valueOf("#8e8986"), I18NKeys.DO_NOT_SHOW_THIS_LOGIN_INFO.getKey());
        text.setWrap(true);

        PressableTable pressableTable = new PressableTable();
        pressableTable.setPressedScale(0.96f);

        pressableTable.add(text).grow().width(800);

        checkMarkWidget = new CheckMarkWidget();
        checkMarkWidget.setClickBoxPad(80);
        // Only set at construction; SHOW does not reset it, so a later showing keeps the last
        // state.
        checkMarkWidget.setChecked(false);

        checkSegment.add(checkMarkWidget).size(70).expandY();
        checkSegment.add(pressableTable).spaceLeft(25).grow();

        // The text shares the checkbox's click handler, so a tap on the text toggles the same
        // state as a tap on the box.
        pressableTable.setOnClick(checkMarkWidget.getOnClick());

        return checkSegment;
    }

    public static void SHOW(IConfirmationDialogClose onCheckedRunnable) {
        ExoticGearLevelWarningDialog dialog = DialogManager.get(ExoticGearLevelWarningDialog.class);
        // The callback is stored on the instance that DialogManager.get returns, before show is
        // called, so it is already in place when the dialog appears.
        dialog.onCheckedRunnable = onCheckedRunnable;

        DialogManager.show(ExoticGearLevelWarningDialog.class);
    }

    @Override
    protected String getDialogTitle() {
        return I18NKeys.TIP.getKey();
    }
}
