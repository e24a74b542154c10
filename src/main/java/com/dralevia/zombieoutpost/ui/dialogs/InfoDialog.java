/*
 * Shows a message with a title and an optional OK button. The static show overloads fill in
 * defaults (centred text, dark grey colour) and all lead to the six-argument show. That method
 * opens the dialog through DialogManager, stores the listener and sets the title and text. It then
 * either shows the OK button or, when the button text is null, removes it and shows the close
 * button instead. Pressing OK runs the listener, if there is one, and then hides the dialog.
 */
package com.dralevia.zombieoutpost.ui.dialogs;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.buttons.JuicyTextButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;

public class InfoDialog extends ADialog {

    protected ILabel infoLabel;

    private JuicyTextButton okButton;

    private Cell<?> buttonCell;

    /**
     * Every call of the six-argument show sets this, so a show without a listener clears one left
     * over from an earlier use.
     */
    private Runnable okListener;

    public ILabel getInfoLabel() {
        return infoLabel;
    }

    @Override
    protected void constructContent(Table contentSegment) {
        // Starts with the close button hidden; each show call then decides whether the close
        // button or the OK button is visible.
        hideCloseButton();

        infoLabel = Labels.make(FontSize.SIZE_36, FontType.BOLD);
        infoLabel.setWrap(true);
        infoLabel.setAlignment(Align.top);

        okButton = new JuicyTextButton(OffsetButton.Style.GREEN_JUICY_50_20, GameFont.STROKED_36, I18NKeys.OKAY.getKey());
        okButton.setOnClick(() -> {
            // The listener runs before hide, so it acts while the dialog is still shown.
            if (okListener != null) {
                okListener.run();
            }
            hide();
        });
        okButton.setOffset(37);

        contentSegment.pad(40f, 60f, 50f, 60f);
        contentSegment.defaults().space(40f);
        // Fixed 1200 width with wrapping on, so long text breaks into lines. The minimum height of
        // 250 keeps the text area from shrinking for short messages.
        contentSegment.add(infoLabel).width(1200f).minHeight(250f);
        contentSegment.row();
        buttonCell = contentSegment.add(okButton).minWidth(350f);
    }

    @Override
    protected void constructTitleSegment(Table titleSegment) {
        super.constructTitleSegment(titleSegment);

        titleSegment.setBackground(Squircle.SQUIRCLE_50_TOP.getDrawable(Color.valueOf("#c2b8b0")));
    }

    private static final int DEFAULT_ALIGN = Align.center;
    private static final Color DEFAULT_COLOR = Color.valueOf("#454545");

    public static void show(CharSequence title, CharSequence info) {
        show(title, info, DEFAULT_ALIGN, DEFAULT_COLOR);
    }

    public static void show(CharSequence title, CharSequence info, Color color) {
        show(title, info, DEFAULT_ALIGN, color);
    }

    public static void show(CharSequence title, CharSequence info, int alignment, Color color) {
        show(title, info, null, null, alignment, color);
    }

    public static void show(CharSequence title, CharSequence info, int alignment) {
        show(title, info, null, null, alignment, DEFAULT_COLOR);
    }

    public static void show(CharSequence title, CharSequence info, CharSequence buttonText) {
        show(title, info, buttonText, null, DEFAULT_ALIGN, DEFAULT_COLOR);
    }

    public static void show(CharSequence title, CharSequence info, CharSequence buttonText, Runnable listener) {
        show(title, info, buttonText, listener, DEFAULT_ALIGN, DEFAULT_COLOR);
    }

    public static void show(CharSequence title, CharSequence info, CharSequence buttonText, Runnable listener, int alignment, Color color) {
        InfoDialog infoDialog = DialogManager.show(InfoDialog.class);
        infoDialog.okListener = listener;
        infoDialog.setInfo(title, info, alignment, color);
        infoDialog.setButtonText(buttonText);
        // A null button text means there is no OK button, so the close button is shown as the way
        // to dismiss the dialog.
        if (buttonText == null) {
            infoDialog.showCloseButton();
        } else {
            infoDialog.hideCloseButton();
        }
    }

    public void setInfo(CharSequence title, CharSequence info) {
        setInfo(title, info, DEFAULT_ALIGN);
    }

    public void setInfo(CharSequence title, CharSequence info, int alignment) {
        setInfo(title, info, alignment, DEFAULT_COLOR);
    }

    public void setInfo(CharSequence title, CharSequence info, int alignment, Color color) {
        setTitle(title);
        infoLabel.setAlignment(alignment);
        infoLabel.setText(info);
        infoLabel.setColor(color);
        // Packs after the text changes so the dialog resizes to fit the new content.
        pack();
    }

    public void setButtonText(CharSequence text) {
        if (text == null) {
            // Clearing the cell's actor takes the button out of the layout. Setting okButton back
            // restores it when a later call passes text.
            buttonCell.setActor(null);
        } else {
            buttonCell.setActor(okButton);
        }
        okButton.setText(text);
    }

    @Override
    public boolean isSelfHide() {
        // True only when no OK listener is set.
        return okListener == null;
    }
}
