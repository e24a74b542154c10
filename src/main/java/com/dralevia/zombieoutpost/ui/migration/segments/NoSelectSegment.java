/*
 * Shows a step that lists the found accounts with no choice to make. The list sits between two
 * messages that both take the account count, above a continue button whose handler the caller
 * supplies. The constructor fixes the layout, and setData formats both messages with the list size
 * and rebuilds the rows.
 */
package com.dralevia.zombieoutpost.ui.migration.segments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.buttons.JuicyTextButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.migration.AccountDomainModel;
import com.dralevia.zombieoutpost.ui.migration.widgets.AccountRowWidget;

public class NoSelectSegment extends Table {

    private final Table accountsTable = new Table();
    /**
     * This label is created during field initialisation, before the constructor body sets its
     * alignment and wrapping.
     */
    private final ILabel weHaveFoundLabel = Labels.make(GameFont.BOLD_28, Color.valueOf("#f4e7de"), I18NKeys.WE_HAVE_FOUND_TEXT.getKey());
    private final ILabel newServersLabel;
    private final JuicyTextButton continueButton;

    public NoSelectSegment() {
        weHaveFoundLabel.setAlignment(Align.center);
        weHaveFoundLabel.setWrap(true);

        newServersLabel = Labels.make(GameFont.BOLD_28, I18NKeys.ACCOUNTS_WILL_BE_MIGRATED.getKey());
        newServersLabel.setAlignment(Align.center);
        newServersLabel.setWrap(true);

        continueButton = new JuicyTextButton(OffsetButton.Style.GREEN_JUICY_55_30, GameFont.STROKED_24, I18NKeys.CONTINUE.getKey());

        add(weHaveFoundLabel).width(1000);
        row();
        // The rows area grows to fill leftover space between the two messages.
        add(accountsTable).grow().spaceTop(110);
        row();
        add(newServersLabel).spaceTop(110).width(900);
        row();
        add(continueButton).spaceTop(90).size(497, 180);
    }

    public void setOnContinueClicked(Runnable runnable) {
        continueButton.setOnClick(runnable);
    }

    public void setData(Array<AccountDomainModel> accounts) {
        accountsTable.clearChildren();

        // Both messages receive the account count, so with three accounts each is formatted with
        // 3. This runs on every call, so an empty list formats them with 0.
        weHaveFoundLabel.format(accounts.size);
        newServersLabel.format(accounts.size);

        for (int i = 0; i < accounts.size; i++) {
            AccountRowWidget rowWidget = new AccountRowWidget();
            rowWidget.setData(accounts.get(i));

            // Numbering only appears with more than one account. Two accounts produce labels 1 and
            // 2 beside their rows, while one account is shown alone at 1242 by 489 with no number.
            if (accounts.size > 1) {
                ILabel number = Labels.make(GameFont.BOLD_28, Color.valueOf("#ffbb4b"), String.valueOf(i + 1));
                Table stupidTable = new Table();
                stupidTable.add(number);
                stupidTable.add(rowWidget).size(1242, 489).spaceLeft(20);
                accountsTable.add(stupidTable).spaceTop(45f);
            } else {
                accountsTable.add(rowWidget).size(1242, 489);
            }
            accountsTable.row();
        }
    }
}
