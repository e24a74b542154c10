/*
 * A scrollable arena info dialog whose text arrives asynchronously from the translation service,
 * which is why isAsync returns true. refreshData enters the loading state and builds an
 * "ARENA_INFO" payload. The payload holds the translated league title and, when a daily calendar
 * entry exists, its start and end as HH:mm. The translation callback sets the label and always
 * returns the dialog to its main state.
 */
package com.dralevia.zombieoutpost.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.scheduler.CalendarEntry;
import com.dralevia.engine.translation.TranslationServiceClient;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.ArenaManager;
import com.dralevia.zombieoutpost.logic.missions.MissionsManager;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ArenaInfoDialog extends ADialog {

    private ILabel label;

    /**
     * Sets up the dialog border once, at construction.
     */
    public ArenaInfoDialog() {
        initDialogBorder();
    }

    @Override
    protected void constructContent(Table contentTable) {
        contentTable.pad(50);

        label = Labels.make(GameFont.BOLD_28);

        Table scrollTable = new Table();
        label.setAlignment(Align.left);
        label.setWrap(true);
        scrollTable.add(label).width(1000);
        // The scroll pane keeps the 1000-wide label between 800 and 1400 units tall.
        contentTable.add(WidgetLibrary.SCROLL_PANE(scrollTable)).maxHeight(1400).minHeight(800).growX();
    }

    @Override
    protected void constructTitleSegment(Table segmentTable) {
        super.constructTitleSegment(segmentTable);

        segmentTable.setBackground(Squircle.SQUIRCLE_50_TOP.getDrawable(Color.valueOf("#c2b8b0")));
    }

    @Override
    protected String getDialogTitle() {
        return I18NKeys.ARENAS.getKey();
    }

    public void refreshData() {
        setLoadingState();
        int index = API.get(ArenaManager.class).getCachedArenaEnterData().getLeague();
        // Each entry of LEAGUES covers three league indices; for example, league 7 gives 7 / 3 =
        // 2, so LEAGUES[2].
        String leagueTitle = MissionsManager.Leagues.LEAGUES[index / 3].getTitle();

        String leagueKey = API.get(Localization.class).getTranslatedKey(leagueTitle).toString();

        TranslationServiceClient.KeyTranslatePayload payload =
                new TranslationServiceClient.KeyTranslatePayload("ARENA_INFO");

        payload.putValue("league", leagueKey);

        CalendarEntry dailyStartStopCalendarEntry = API.get(ArenaManager.class).getDailyStartStopCalendarEntry();
        // With no calendar entry, the "from" and "to" values are left out of the payload.
        if (dailyStartStopCalendarEntry != null) {
            long endTimestamp = dailyStartStopCalendarEntry.getEndTimestamp();
            long startTimestamp = dailyStartStopCalendarEntry.getStartTimestamp();
            payload.putValue("to", formatTimeHHmm(endTimestamp));
            payload.putValue("from", formatTimeHHmm(startTimestamp));
        }

        // The text is applied when it came back, and the loading state always ends here.
        API.get(TranslationServiceClient.class).getKeyTranslated(payload,(data, success) -> {
            if (data != null) label.setText(data.getText());
            setMainState();
        });
    }

    /**
     * A new formatter per call renders the timestamp as 24-hour HH:mm in the device's default time
     * zone and locale.
     */
    private static String formatTimeHHmm(long timestamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
        Date date = new Date(timestamp);
        return sdf.format(date);
    }

    @Override
    protected boolean isAsync() {
        return true;
    }
}
