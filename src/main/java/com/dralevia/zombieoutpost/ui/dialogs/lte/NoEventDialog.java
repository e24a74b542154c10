/*
 * Simple dialog telling the player that no event is running, with a fixed title and one centered
 * message.
 */
package com.dralevia.zombieoutpost.ui.dialogs.lte;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;

public class NoEventDialog extends ADialog {

    @Override
    protected void constructContent(Table mainTable) {
        ILabel questionsLabel = Labels.make(FontSize.SIZE_36, FontType.BOLD, ColorLibrary.OUTER_SPACE.getColor(), I18NKeys.NO_EVENT_NOTIFICATION.getKey());
        // Alignment 1 is libGDX's Align.center; the label sits in a fixed 1100 by 250 cell with
        // extra space above and below.
        questionsLabel.setAlignment(1);

        mainTable.add(questionsLabel).size(1100, 250).padTop(50).padBottom(80);
    }

    @Override
    protected String getDialogTitle() {
        return I18NKeys.DIALOG_TITLE_NO_EVENT.getKey();
    }
}
