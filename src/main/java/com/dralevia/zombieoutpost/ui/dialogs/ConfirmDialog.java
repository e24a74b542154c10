/*
 * A reusable yes/no dialog, opened through the static show methods, which fetch an instance from
 * DialogManager, fill in the title, description, button texts and handler, and show it. The Yes
 * and No buttons close the dialog through intentionalHide and then call confirm or decline.
 * intentionalHide skips the overridden hide, so those two buttons do not send close. Any other
 * route through hide() sends close instead. The handler and texts stay on the instance until the
 * next set call overwrites them.
 */
package com.dralevia.zombieoutpost.ui.dialogs;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.TextOffsetButton;

public class ConfirmDialog extends ADialog{

    protected ILabel descriptionLabel;
    protected TextOffsetButton yesBtn;
    protected TextOffsetButton noBtn;
    /**
     * This may be null; each callback site checks for it before calling.
     */
    protected ConfirmHandler handler;

    public ILabel getDescriptionLabel() {
        return descriptionLabel;
    }

    @Override
    protected void constructContent(Table contentTable) {
        descriptionLabel = Labels.make(FontSize.SIZE_36, FontType.BOLD, ColorLibrary.DARK_GRAY.getColor());
        descriptionLabel.setWrap(true);
        descriptionLabel.setAlignment(Align.center);

        contentTable.add(descriptionLabel).growX().pad(50f);
        contentTable.row();

        Table actionTable = new Table();

        contentTable.add(actionTable).width(1100f).padBottom(50f);

        yesBtn = new TextOffsetButton(OffsetButton.Style.GREEN_BIG, GameFont.BOLD_36, I18NKeys.YES.getKey());
        yesBtn.setTextColorAsBackground();
        noBtn = new TextOffsetButton(OffsetButton.Style.RED_BRIGHTER, GameFont.BOLD_36, I18NKeys.NO.getKey());

        // No sits on the left and Yes on the right; each is at least 350 wide, and expandX shares
        // the 1100-wide row between them.
        actionTable.add(noBtn).minWidth(350f).expandX();
        actionTable.add(yesBtn).minWidth(350f).expandX();

        yesBtn.setOnClick(() -> {
            // The dialog is hidden before the handler runs, so confirm sees the dialog already
            // closed.
            intentionalHide();
            if(handler != null) {
                handler.confirm();
            }
        });

        noBtn.setOnClick(() -> {
            intentionalHide();
            if(handler != null) {
                handler.decline();
            }
        });
    }

    /**
     * This calls ADialog's hide directly and bypasses this class's override, so a Yes or No click
     * does not also send close to the handler.
     */
    protected void intentionalHide() {
        super.hide();
    }

    @Override
    public void hide() {
        super.hide();

        // Reached by every close except the Yes and No buttons, so close means the dialog was
        // dismissed without an answer.
        if(handler != null) {
            handler.close();
        }
    }

    public static void show(String title, String description, ConfirmHandler handler) {
        // Uses the YES and NO localization keys as the default button texts.
        show(title, description, I18NKeys.YES.getKey(), I18NKeys.NO.getKey(), handler);
    }

    public static void show(String title, String description, String yes, String no, ConfirmHandler handler) {
        ConfirmDialog instance = DialogManager.get(ConfirmDialog.class);
        // set replaces the title, both button texts, the description and the handler from any
        // earlier use of this instance.
        instance.set(title, description, yes, no, handler);
        instance.show();
    }

    private void set(String title, String description, String yes, String no, ConfirmHandler handler) {
        this.setTitle(title);
        yesBtn.setText(yes);
        noBtn.setText(no);
        descriptionLabel.setText(description);
        this.handler = handler;
    }

    /**
     * Gives empty bodies for all three callbacks, so a caller overrides only the ones it needs.
     */
    public static abstract class ConfirmHandlerAdapter implements ConfirmHandler {
        @Override
        public void confirm() {

        }

        @Override
        public void decline() {

        }

        @Override
        public void close() {

        }
    }

    /**
     * Receives confirm after Yes, decline after No, and close after any other hide of the dialog.
     */
    public interface ConfirmHandler {

        void confirm();

        void decline();

        void close();

    }
}
