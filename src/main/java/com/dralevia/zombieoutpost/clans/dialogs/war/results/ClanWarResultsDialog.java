/*
 * Scroll-free dialog that shows a clan war's outcome: a result widget on top, a header row with
 * column titles, and a fixed stack of daily rows beneath. constructContent builds every widget
 * once. setData then clears them all and fills them from a ClanWarResultsDialogData, so the dialog
 * can be refilled repeatedly. setData and setEmpty both use fields created in constructContent, so
 * the parent dialog must have built the content before either is called.
 */
package com.dralevia.zombieoutpost.clans.dialogs.war.results;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.dialogs.AUniversalDialog;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.IDataContainer;

public class ClanWarResultsDialog extends AUniversalDialog implements IDataContainer<ClanWarResultsDialogData> {

    private WidgetsContainer<ClanWarResultDayRowWidget> clanWarResultDayWidgets;
    private ClanWarResultWidget clanWarResultWidget;

    /**
     * Number of daily rows created up front. Incoming day data is only shown when it fits within
     * this count.
     */
    private static final int DAY_WIDGET_COUNT = 6;

    public ClanWarResultsDialog() {
        super();
    }

    @Override
    protected String getDialogTitle() {
        return I18NKeys.WAR_RESULTS.getKey();
    }

    @Override
    protected void constructContent(Table contentTable) {

        clanWarResultWidget = new ClanWarResultWidget();
        Table resultsColumnNamesSegment = constructResultsColumnNamesSegment();

        clanWarResultDayWidgets = new WidgetsContainer<>(1, 19);
        clanWarResultDayWidgets.defaults().height(196).growX();
        // Guarantees the container holds exactly the rows added by the loop below, which setData
        // indexes from zero.
        clanWarResultDayWidgets.clearChildren();
        for (int i = 0; i < DAY_WIDGET_COUNT; i++) {
            ClanWarResultDayRowWidget clanWarResultDayRowWidget = new ClanWarResultDayRowWidget();
            clanWarResultDayWidgets.add(clanWarResultDayRowWidget);
        }

        contentTable.padTop(40).padBottom(82);
        contentTable.defaults().growX();
        // Fixed pixel heights and paddings. The day rows get 196 each from the container defaults
        // above, while the result widget gets 564.
        contentTable.add(clanWarResultWidget).height(564).padLeft(46).padRight(46).row();
        contentTable.add(resultsColumnNamesSegment).padLeft(33).padRight(33).spaceTop(44).row();
        contentTable.add(clanWarResultDayWidgets).padLeft(33).padRight(33).spaceTop(17);
    }

    /**
     * Header row whose label spacings are hand-tuned so each title sits over the matching column
     * of the day rows. Changing a row's layout means retuning these spaces.
     */
    private Table constructResultsColumnNamesSegment() {
        ILabel daysLabel = Labels.make(GameFont.STROKED_22, Color.valueOf("#f0e1d7"), I18NKeys.DAYS.getKey());
        ILabel winningPointsLabel = Labels.make(GameFont.STROKED_22, Color.valueOf("#f0e1d7"), I18NKeys.WINNING_POINTS.getKey());
        ILabel winnerLabel = Labels.make(GameFont.STROKED_22, Color.valueOf("#f0e1d7"), I18NKeys.WINNER.getKey());
        ILabel mvpLabel = Labels.make(GameFont.STROKED_22, Color.valueOf("#f0e1d7"), I18NKeys.MVP.getKey());

        Table wrapper = new Table();
        wrapper.setBackground(Squircle.SQUIRCLE_30.getDrawable(Color.valueOf("#dccbc1")));
        wrapper.padLeft(70).padRight(79).defaults().padBottom(10);

        wrapper.add(daysLabel).spaceRight(165);
        wrapper.add(winningPointsLabel).spaceRight(160);
        wrapper.add(winnerLabel).spaceRight(203);
        wrapper.add(mvpLabel);

        return wrapper;
    }

    @Override
    public void setData(ClanWarResultsDialogData clanWarResultsDialogData) {
        // Clearing first blanks every row, so rows beyond the new data and any state from a
        // previous call do not linger.
        setEmpty();

        if (clanWarResultsDialogData == null) return;

        clanWarResultWidget.setData(clanWarResultsDialogData.getClanWarResultWidgetData());

        Array<ClanWarResultDayRowWidget> rowWidgets = clanWarResultDayWidgets.getWidgets();

        Array<ClanWarResultDayRowWidgetData> rowData = clanWarResultsDialogData.getClanWarResultDayWidgets();
        // A list longer than the row count is ignored entirely and every row stays blank. For
        // example, 4 entries fill rows 0 to 3 and leave rows 4 and 5 empty, while 7 entries fill
        // nothing.
        if (rowData != null && rowData.size <= DAY_WIDGET_COUNT) {
            for (int i = 0; i < rowData.size; i++) {

                ClanWarResultDayRowWidget clanWarResultDayRowWidget = rowWidgets.get(i);
                ClanWarResultDayRowWidgetData clanWarResultDayRowWidgetData = rowData.get(i);
                clanWarResultDayRowWidget.setData(clanWarResultDayRowWidgetData);
            }
        }
    }

    @Override
    public void setEmpty() {
        // Clears the top result widget and all six rows regardless of how many were filled last
        // time.
        clanWarResultWidget.setEmpty();

        for (ClanWarResultDayRowWidget clanWarResultDayRowWidget : clanWarResultDayWidgets.getWidgets()) {
            clanWarResultDayRowWidget.setEmpty();
        }
    }
}
