/*
 * Shows the migration confirmation step. Accounts the migration manager marks as selected are
 * listed at the top with their numbers, and every other account goes into a scrolling, read-only
 * archived list beneath. The constructor builds the fixed layout: heading, selected list, archived
 * list, a permanent-action warning, then back and continue buttons. setData fills the two lists,
 * and the two setters hand click handlers straight to the buttons. Selection comes from the
 * ShroomsAccountMigrationManager obtained through API.get, so the lists reflect whatever that
 * manager holds at the moment setData is called.
 */
package com.dralevia.zombieoutpost.ui.migration.segments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.buttons.JuicyTextButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.migration.AccountDomainModel;
import com.dralevia.zombieoutpost.ui.migration.ShroomsAccountMigrationManager;
import com.dralevia.zombieoutpost.ui.migration.widgets.AccountRowWidget;
import com.dralevia.zombieoutpost.ui.migration.widgets.SelectableAccountRowWidget;

public class ConfirmSegment extends Table {

    private final Table selectedAccountsSegment = new Table();
    private final Table archivedAccountsSegment = new Table();

    private final JuicyTextButton confirmButton = new JuicyTextButton(OffsetButton.Style.GREEN_JUICY_55_30, GameFont.STROKED_28, I18NKeys.CONTINUE.getKey());
    private final JuicyTextButton backButton = new JuicyTextButton(OffsetButton.Style.RED_JUICY_55_30, GameFont.STROKED_28, I18NKeys.BACK.getKey());


    public ConfirmSegment() {

        // Only the archived list scrolls; the selected list above it is laid out at full size.
        CustomScrollPane scrollPane = WidgetLibrary.SCROLL_PANE(archivedAccountsSegment);

        ILabel confirmLabel = Labels.make(GameFont.BOLD_28, I18NKeys.CHOOSE_ACCOUNTS_TO_KEEP.getKey());
        confirmLabel.setWrap(true);
        confirmLabel.setAlignment(Align.center);

        ILabel ownExtraLabel = Labels.make(GameFont.BOLD_28, Color.valueOf("#f4e7de"), I18NKeys.CONFIRM_YOUR_SELECTION.getKey());

        ILabel archivedLabel = Labels.make(GameFont.BOLD_28, I18NKeys.ARCHIVED.getKey());

        ILabel warningLabel = Labels.make(GameFont.BOLD_28, Color.valueOf("#ff1a47"), I18NKeys.THIS_ACTION_IS_PERMANENT.getKey());

        // Groups the archived heading with its scroll pane so the pair can take one fixed height
        // of 620 in the outer layout.
        Table accountsTable = new Table();
        accountsTable.add(archivedLabel).growX().left().padLeft(10);
        accountsTable.row();
        accountsTable.add(scrollPane).spaceTop(10);

        Table buttonsTable = new Table();
        // Each button is 496 by 190 with 115 units between them. Back is added first, so it sits
        // on the left.
        buttonsTable.defaults().size(496, 190).spaceLeft(115);
        buttonsTable.add(backButton);
        buttonsTable.add(confirmButton);


        add(ownExtraLabel);
        row();
        add(selectedAccountsSegment).spaceTop(90).padRight(60);
        row();
        add(accountsTable).height(620).spaceTop(60);
        row();
        add(warningLabel).spaceTop(30);
        row();
        add(buttonsTable).spaceTop(50);
    }

    public void setOnConfirmClicked(Runnable runnable) {
        confirmButton.setOnClick(runnable);
    }

    public void setOnBackClicked(Runnable runnable) {
        backButton.setOnClick(runnable);
    }

    /**
     * Both lists are cleared first, so repeated calls rebuild rather than append. Each account
     * lands in exactly one list, decided by whether the manager reports its user id as selected.
     */
    public void setData(Array<AccountDomainModel> accounts) {
        selectedAccountsSegment.clearChildren();
        archivedAccountsSegment.clearChildren();

        ShroomsAccountMigrationManager prefs = API.get(ShroomsAccountMigrationManager.class);

        for (int i = 0; i < accounts.size; i++) {
            AccountDomainModel model = accounts.get(i);

            if(prefs.isSelected(model.getUserId())){
                SelectableAccountRowWidget rowWidget = new SelectableAccountRowWidget();

                // The row is shown in its selected state with selection switched off, so this list
                // only displays the choice already made.
                rowWidget.setCanSelect(false);
                rowWidget.setSelected();
                rowWidget.setData(model);

                // The number is the account's position in the full list plus one, not its position
                // among selected rows. With accounts at indices 0 to 3 and only index 2 selected,
                // that row reads 3.
                ILabel rowNumber = Labels.make(GameFont.BOLD_28, Color.valueOf("#ffbb4b"), String.valueOf(i + 1));

                Table stupidTable = new Table();
                stupidTable.add(rowNumber);
                stupidTable.add(rowWidget).size(1242, 489).spaceLeft(40);

                selectedAccountsSegment.add(stupidTable).spaceTop(45f);
                selectedAccountsSegment.row();
            } else {
                AccountRowWidget archivedWidget = new AccountRowWidget();
                // Archived rows lose their copy button and stop receiving touch input, so nothing
                // on them reacts to taps.
                archivedWidget.getAccountIdRow().removeCopyButton();
                archivedWidget.setTouchable(Touchable.disabled);
                archivedWidget.setData(model);
                // Archived rows are 479 high, 10 less than the 489 of the selected rows.
                archivedAccountsSegment.add(archivedWidget).spaceTop(45f).size(1242, 479);
                archivedAccountsSegment.row();
            }
        }
    }
}
