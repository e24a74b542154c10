/*
 * Shows a wrapped read-carefully message with a single Okay button that closes the dialog, with no
 * title and no close button.
 */
package com.dralevia.zombieoutpost.ui.dialogs.misc;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.buttons.JuicyTextButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.AUniversalDialog;

public class ReadCarefullyDialog extends AUniversalDialog {
    public ReadCarefullyDialog() {
        // With the close button hidden, the Okay button is the only control in this dialog that
        // hides it.
        hideCloseButton();
    }

    @Override
    protected void initTitleSegment() {
        // A plain empty table, with constructTitleSegment left empty, leaves the title area blank
        // and removes the base title styling.
        titleSegment = new Table();
    }

    @Override
    protected void constructTitleSegment(Table contentTable) {
    }

    @Override
    protected void constructContent(Table contentTable) {
        ILabel readCarefullyLabel = Labels.make(GameFont.STROKED_32, ColorLibrary.WHITE.getColor(), I18NKeys.READ_CAREFULLY.getKey());
        readCarefullyLabel.setWrap(true);
        readCarefullyLabel.setAlignment(Align.center);

        JuicyTextButton okayButton = new JuicyTextButton(OffsetButton.Style.GREEN_JUICY_55_20, GameFont.STROKED_36, I18NKeys.OKAY.getKey());
        okayButton.setOnClick(this::hide);

        // The label is fixed at 650 wide for wrapping, and the button has a fixed size of 280 by
        // 160, with 50 units of space between them.
        contentTable.pad(72, 140, 72, 140);
        contentTable.defaults().space(50f);

        contentTable.add(readCarefullyLabel).width(650f);
        contentTable.row();
        contentTable.add(okayButton).size(280f, 160f);
    }
}
