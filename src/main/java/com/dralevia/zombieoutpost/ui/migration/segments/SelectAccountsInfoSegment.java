/*
 * Shows a static information step ahead of account selection: three fixed messages stacked above
 * one continue button. The caller sets the button's action through setOnContinueClicked. Nothing
 * here depends on account data, so the layout is complete once the constructor finishes.
 */
package com.dralevia.zombieoutpost.ui.migration.segments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.buttons.JuicyTextButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;

public class SelectAccountsInfoSegment extends Table {

    private final JuicyTextButton continueButton = new JuicyTextButton(OffsetButton.Style.GREEN_JUICY_55_30, GameFont.STROKED_28, I18NKeys.CONTINUE_TO_SELECT.getKey());

    public SelectAccountsInfoSegment() {

        ILabel foundLabel = Labels.make(GameFont.BOLD_28, Color.valueOf("#f4e7de"), I18NKeys.WE_HAVE_FOUND_MULTIPLE_ACCOUNTS.getKey());
        ILabel keepLabel = Labels.make(GameFont.BOLD_28, I18NKeys.KEEP_ONLY_TWO_TEXTS.getKey());
        ILabel otherAccountsLabel = Labels.make(GameFont.BOLD_28, I18NKeys.OTHER_ACCOUNTS_WILL_BE_ARCHIVED.getKey());

        add(foundLabel);
        row();
        add(keepLabel);
        row();
        // The 220 and 300 gaps set the last message and the wide 770 by 180 button well apart from
        // the opening lines.
        add(otherAccountsLabel).spaceTop(220);
        row();
        add(continueButton).spaceTop(300).size(770, 180);

    }

    public void setOnContinueClicked(Runnable runnable) {
        continueButton.setOnClick(runnable);
    }
}
