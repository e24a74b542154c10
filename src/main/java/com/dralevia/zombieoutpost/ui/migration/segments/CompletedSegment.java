/*
 * Builds the closing migration screen: a column of account rows, a centred completion message and
 * a row of play buttons. The constructor lays out the fixed parts and creates all three buttons up
 * front. setData then fills the rows and adds either the single play button or the two numbered
 * buttons, depending on how many accounts it receives. Callers reach the buttons through the
 * getters to attach their own handlers.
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

public class CompletedSegment extends Table {

    private final Table accountsTable = new Table();
    private final Table buttonsSegment = new Table();

    private final JuicyTextButton playButton;

    private final JuicyTextButton playOneButton;

    private final JuicyTextButton playTwoButton;

    public JuicyTextButton getPlayButton() {
        return playButton;
    }

    public JuicyTextButton getPlayOneButton() {
        return playOneButton;
    }

    public JuicyTextButton getPlayTwoButton() {
        return playTwoButton;
    }

    public CompletedSegment() {

        // These defaults apply to every cell added to the button row in setData, so each play
        // button is 497 by 180. The second button sits 120 units right of the first, since spacing
        // only falls between cells.
        buttonsSegment.defaults().size(497, 180).spaceLeft(120);

        ILabel completedLabel = Labels.make(GameFont.BOLD_24, Color.valueOf("#ffbb4b"), I18NKeys.MIGRATION_COMPLETED.getKey());
        completedLabel.setWrap(true);
        completedLabel.setAlignment(Align.center);

        playButton = new JuicyTextButton(OffsetButton.Style.GREEN_JUICY_55_30, GameFont.STROKED_24, I18NKeys.PLAY.getKey());

        playOneButton = new JuicyTextButton(OffsetButton.Style.GREEN_JUICY_55_30, GameFont.STROKED_24, I18NKeys.PLAY_ACCOUNT_N.getKey());
        // The same PLAY_ACCOUNT_N text is formatted with 1 here and 2 below, which is what tells
        // the two otherwise matching buttons apart besides their colour style.
        playOneButton.getLabel().format(1);

        playTwoButton = new JuicyTextButton(OffsetButton.Style.BLUE_JUICY_55_30, GameFont.STROKED_24, I18NKeys.PLAY_ACCOUNT_N.getKey());
        playTwoButton.getLabel().format(2);

        // The accounts area grows to take leftover space, so the message and buttons keep their
        // spacing below however many rows setData adds.
        add(accountsTable).grow();
        row();
        add(completedLabel).width(900).spaceTop(200);
        row();
        add(buttonsSegment).spaceTop(90);

    }

    /**
     * Numbers the rows only when there is more than one account. For three accounts each row gets
     * a label reading its index plus one, so 1, 2 and 3, while a single account gets a bare 1242
     * by 489 row.
     */
    public void setData(Array<AccountDomainModel> accountDomainModels) {
        accountsTable.clearChildren();
        for (int i = 0; i < accountDomainModels.size; i++) {
            AccountRowWidget rowWidget = new AccountRowWidget();
            rowWidget.setData(accountDomainModels.get(i));

            if (accountDomainModels.size > 1) {
                ILabel number = Labels.make(GameFont.BOLD_28, Color.valueOf("#ffbb4b"), String.valueOf(i + 1));

                // This wrapper puts the number to the left of the fixed-size row, 20 units apart.
                Table stupidTable = new Table();
                stupidTable.add(number);
                stupidTable.add(rowWidget).size(1242, 489).spaceLeft(20);

                accountsTable.add(stupidTable).spaceTop(45f);
            } else {
                accountsTable.add(rowWidget).size(1242, 489);
            }
            accountsTable.row();
        }

        // An empty list adds no button at all. One account gets the plain play button, and two or
        // more get both numbered buttons, so a third account has no button of its own.
        if (accountDomainModels.size == 1) {
            buttonsSegment.add(playButton);
        } else if (accountDomainModels.size >= 2) {
            buttonsSegment.add(playOneButton);
            buttonsSegment.add(playTwoButton);
        }
    }
}
