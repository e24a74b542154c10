/*
 * Builds a single editable multi-line text box for a clan announcement. The text box sits on a
 * rounded, dark brown background with 20 pixels of padding. The constructor creates the text area
 * first and then lays it out. Callers reach the text through getTextArea, so reading or setting
 * the text happens outside this widget.
 */
package com.dralevia.zombieoutpost.clans.dialogs.change;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextArea;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.api.API;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.GameFont;

public class ClanAnnouncementTextBoxWidget extends Table {

    private final TextArea textArea;

    public TextArea getTextArea() {
        return textArea;
    }

    public ClanAnnouncementTextBoxWidget() {
        this.textArea = createTextArea();

        Squircle background = Squircle.SQUIRCLE_25;
        final Drawable textBoxDrawable = background.getDrawable(Color.valueOf("#5a3f2f"));
        setBackground(textBoxDrawable);

        add(textArea).grow().pad(20f);
    }

    private TextArea createTextArea() {
        // The shared default style for the font is copied before it is changed, so the cursor,
        // selection and color edits below apply only to this text area and leave the resource's
        // style untouched.
        final TextField.TextFieldStyle defaultTextFieldStyle = API.get(Resources.class).getTextFieldStyle(GameFont.DYNANMIC_40);

        final TextField.TextFieldStyle textFieldStyle = new TextField.TextFieldStyle(defaultTextFieldStyle);

        final Drawable cursorPatch = Resources.getDrawable("ui-white-pixel", Color.valueOf("#bdada2"));
        textFieldStyle.cursor = cursorPatch;
        final Drawable selectionPatch = Resources.getDrawable("ui-white-pixel", Color.valueOf("#bdada2"));
        textFieldStyle.selection = selectionPatch;

        // All four font colors are set to the same value, so the text looks the same whether it is
        // empty (the message), focused, normal or disabled.
        textFieldStyle.messageFontColor = Color.valueOf("#f4e7de");
        textFieldStyle.focusedFontColor = Color.valueOf("#f4e7de");
        textFieldStyle.fontColor = Color.valueOf("#f4e7de");
        textFieldStyle.disabledFontColor = Color.valueOf("#f4e7de");

        final TextArea createdTextArea = new TextArea("", textFieldStyle);

        createdTextArea.setAlignment(Align.center);
        createdTextArea.setFocusTraversal(false);
        createdTextArea.setWidth(1200f);

        // In libGDX a max length of 0 means no limit, so the announcement can be any length.
        createdTextArea.setMaxLength(0);

        // On click, the base ClickListener handling runs first, and then the platform's on-screen
        // keyboard is opened for this text area. This lets touch devices type into it.
        createdTextArea.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                createdTextArea.getOnscreenKeyboard().show(createdTextArea);
            }
        });
        return createdTextArea;
    }
}
