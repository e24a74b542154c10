/*
 * Lets the player pick which accounts to keep from a scrolling, numbered list, with at most two
 * selected. Selection state lives in the ShroomsAccountMigrationManager, not in the widgets. Each
 * row's click handler reads and changes it there, then reEvaluateWidgets repaints every row from
 * the manager through widgetMap. A warning label starts hidden and is shown when a third selection
 * is attempted. The continue handler comes from the caller.
 */
package com.dralevia.zombieoutpost.ui.migration.segments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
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
import com.dralevia.zombieoutpost.ui.migration.widgets.SelectableAccountRowWidgetWithCheckmark;

public class SelectSegment extends Table {

    /**
     * Links each account to its row widget so reEvaluateWidgets can update every row after any
     * click. It is cleared and refilled together with the rows on each setData.
     */
    private ObjectMap<AccountDomainModel, SelectableAccountRowWidgetWithCheckmark> widgetMap = new ObjectMap<>();

    private final Table accountsTable = new Table();

    private final JuicyTextButton continueButton;

    private final ILabel keepOnlyTwoLabel;

    public SelectSegment() {

        // This padding inside the scrolled content keeps the rows off the scroll pane's edges.
        accountsTable.pad(30);

        continueButton = new JuicyTextButton(OffsetButton.Style.GREEN_JUICY_55_30, GameFont.STROKED_28, I18NKeys.CONTINUE.getKey());

        CustomScrollPane scrollPane = WidgetLibrary.SCROLL_PANE(accountsTable);

        ILabel chooseLabel = Labels.make(GameFont.BOLD_28, I18NKeys.CHOOSE_ACCOUNTS_TO_KEEP.getKey());
        chooseLabel.setWrap(true);
        chooseLabel.setAlignment(Align.center);

        keepOnlyTwoLabel = Labels.make(GameFont.BOLD_28, Color.valueOf("#ff1a47"), I18NKeys.YOU_CAN_KEEP_ONLY_TWO.getKey());
        // The label is hidden at start but still added to the layout below, so its space is
        // already reserved when it appears.
        hideWarning();

        add(chooseLabel).width(1150);
        row();
        // The scroll pane spans the full width and stops growing at 1400 high; beyond that the
        // list scrolls.
        add(scrollPane).growX().maxHeight(1400).spaceTop(75);
        row();
        add(keepOnlyTwoLabel).spaceTop(80);
        row();
        add(continueButton).size(497, 180).spaceTop(100);
    }

    private void showWarning() {
        keepOnlyTwoLabel.setVisible(true);
    }

    private void hideWarning() {
        keepOnlyTwoLabel.setVisible(false);
    }

    public void setOnContinueClicked(Runnable runnable) {
        continueButton.setOnClick(runnable);
    }

    public void setData(Array<AccountDomainModel> accounts) {
        accountsTable.clearChildren();
        widgetMap.clear();

        // The manager is fetched once here and captured by every row's click handler below.
        ShroomsAccountMigrationManager prefs = API.get(ShroomsAccountMigrationManager.class);

        for (int i = 0; i < accounts.size; i++) {
            SelectableAccountRowWidgetWithCheckmark rowWidget = new SelectableAccountRowWidgetWithCheckmark();
            AccountDomainModel model = accounts.get(i);

            rowWidget.setData(model);

            // A click toggles the account: a selected one is deselected, and an unselected one is
            // selected only while fewer than two are selected. With two already selected, clicking
            // a third shows the warning and leaves the manager unchanged, so the repaint leaves
            // every row as it was.
            rowWidget.setOnClick(() -> {
                if(prefs.isSelected(model.getUserId())){
                    //Deselect
                    prefs.deselectAccount(model.getUserId());
                    reEvaluateWidgets();
                } else {
                    if(prefs.getSelectedAccountsCount() >= 2){
                        //Show limit warning
                        showWarning();
                        reEvaluateWidgets();
                    } else {
                        //Select
                        prefs.selectAccount(model.getUserId());
                        reEvaluateWidgets();
                    }
                }
            });

            // Every row is numbered here, even when there is only one account.
            ILabel rowNumber = Labels.make(GameFont.BOLD_28, Color.valueOf("#ffbb4b"), String.valueOf(i + 1));

            Table stupidTable = new Table();
            stupidTable.add(rowNumber);
            stupidTable.add(rowWidget).size(1242, 489).spaceLeft(20);

            widgetMap.put(model, rowWidget);

            accountsTable.add(stupidTable).spaceTop(45f);
            accountsTable.row();
        }
    }

    /**
     * Repaints all rows from the manager's current state rather than toggling the clicked widget,
     * so every row matches the manager whichever row was clicked.
     */
    private void reEvaluateWidgets() {
        ShroomsAccountMigrationManager prefs = API.get(ShroomsAccountMigrationManager.class);
        // Each entry's user id decides between setSelected and setDeselected for its widget.
        widgetMap.iterator().forEachRemaining(entry -> {
            AccountDomainModel key = entry.key;
            SelectableAccountRowWidgetWithCheckmark value = entry.value;

            if(prefs.isSelected(key.getUserId())){
                value.setSelected();
            } else {
                value.setDeselected();
            }
        });
    }

}
