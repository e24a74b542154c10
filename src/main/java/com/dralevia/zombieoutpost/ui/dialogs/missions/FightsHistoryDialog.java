/*
 * Shows a scrollable list of arena fight logs, with a "no logs yet" panel laid over it when there
 * is nothing to show. setData rebuilds the list from pooled log widgets and remembers the battle
 * ID of the first log. show then stores that ID in the save data as the latest seen log and
 * refreshes the fight-log notification. Call setData before show, or show records an empty or
 * stale ID.
 */
package com.dralevia.zombieoutpost.ui.dialogs.missions;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pools;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.arena.ArenaFightHistoryData;
import com.dralevia.zombieoutpost.data.arena.ArenaFightsHistoryData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.missions.arena.FightLogNotificationProvider;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.dialogs.AUniversalDialog;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;
import com.dralevia.zombieoutpost.ui.widgets.arena.PlayerAttackLogWidget;

public class FightsHistoryDialog extends AUniversalDialog {

    private static final float CONTENT_WIDTH = 1200f;

    private WidgetsContainer<PlayerAttackLogWidget> logWidgetContainer;
    private Table emptyLayer;
    /**
     * Battle ID of the first log from the last setData call. It is an empty string when the data
     * is null, the list is empty or the first entry is null.
     */
    private String latestLogBattleID = "";

    public FightsHistoryDialog() {
        makeTitleFancy();
    }

    @Override
    protected void constructContent(Table contentTable) {
        CustomScrollPane logsSegment = constructLogsSegment();

        emptyLayer = constructEmptyLayer();

        contentTable.pad(24f, 48f, 50f, 48f);

        // The scroll pane keeps its height between 420 and 1110, so a short list still leaves room
        // for the empty-state panel.
        contentTable.add(logsSegment).width(CONTENT_WIDTH).maxHeight(1110f).minHeight(420f).growX();

        // addActor puts the empty layer over the table without a layout cell. The layer fills its
        // parent, so it centres over the scroll area.
        contentTable.addActor(emptyLayer);
    }

    private CustomScrollPane constructLogsSegment() {
        logWidgetContainer = new WidgetsContainer<>(1);
        logWidgetContainer.defaults().space(24f).width(CONTENT_WIDTH).growX();

        return WidgetLibrary.SCROLL_PANE(logWidgetContainer);
    }

    private Table constructEmptyLayer() {
        ILabel noLogsLabel = Labels.make(GameFont.STROKED_28, ColorLibrary.WHITE.getColor(), I18NKeys.NO_LOGS_YET.getKey());
        noLogsLabel.setAlignment(Align.center);
        noLogsLabel.setWrap(true);

        Table bg = new Table();
        bg.setBackground(Squircle.SQUIRCLE_50.getDrawable(Color.valueOf("#dccbc1")));
        bg.add(noLogsLabel).width(580f).pad(42f, 60f, 50f, 60f);

        Table content = new Table();
        content.setFillParent(true);
        // Touches are disabled so the overlay never blocks scrolling of the list beneath it.
        content.setTouchable(Touchable.disabled);
        content.add(bg).width(700f).expand();
        return content;
    }

    @Override
    protected String getDialogTitle() {
        return I18NKeys.DIALOG_TITLE_FIGHT_LOG.getKey();
    }

    public void setData(ArenaFightsHistoryData data) {
        logWidgetContainer.freeChildren();
        // The ID is reset before the null check, so null data clears it rather than leaving the
        // previous dialog's value.
        latestLogBattleID = "";

        if(data == null) {
            emptyLayer.setVisible(true);
            return;
        }

        Array<ArenaFightHistoryData> logs = data.getLogs();

        for (ArenaFightHistoryData logData : logs) {
            PlayerAttackLogWidget logWidget = Pools.obtain(PlayerAttackLogWidget.class);
            logWidget.setData(logData);

            logWidgetContainer.add(logWidget);
        }

        // An empty but non-null log list also shows the empty panel.
        emptyLayer.setVisible(logs.size == 0);

        // The first log is taken as the latest one. A null first entry leaves the ID empty.
        if(logs.size > 0 && logs.first() != null) {
            latestLogBattleID = logs.first().getBattleID();
        }
    }

    @Override
    public void show() {
        super.show();

        SaveData saveData = API.get(SaveData.class);
        // This saves whatever ID the last setData produced, so calling show first would mark an
        // old or empty ID as seen.
        saveData.get().getMissionsData().setGetLatestSeenLogBattleID(latestLogBattleID);

        NotificationsManager.updateNotificationState(FightLogNotificationProvider.class);
    }
}
