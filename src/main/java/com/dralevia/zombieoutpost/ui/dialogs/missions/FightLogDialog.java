/*
 * Lists the player's recent attack logs in a scroll pane, with a "no logs" message laid over it
 * when the list is empty. setFromData rebuilds every widget from a JSON object holding a "battles"
 * array and records the last battle's ID. show stores that ID as the latest seen one in the
 * missions save data and refreshes the fight log notification. A history buffer is read from a
 * local "fightHistory" JSON file at construction, and the dialog registers itself for events so
 * that loading new log data also refreshes the notification.
 */
package com.dralevia.zombieoutpost.ui.dialogs.missions;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.zombieoutpost.data.MissionsSaveData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.FightLogDataLoadedEvent;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.arena.FightLogNotificationProvider;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;
import com.dralevia.zombieoutpost.ui.widgets.arena.PlayerAttackLogWidget;

public class FightLogDialog extends ADialog implements EventListener {

    private Table logWidgetContainer;
    /**
     * Maps each battle ID to its widget; rebuilt from scratch by each setFromData call.
     */
    private final ObjectMap<String, PlayerAttackLogWidget> battleIDToWidgetMap = new ObjectMap<>();
    /**
     * ID of the last entry in the most recently parsed battles array, or "" before any battles
     * have been parsed.
     */
    private String latestLogBattleID;
    private HistoryDataBuffer historyDataBuffer;
    private Array<PlayerAttackLogWidget> logWidgets = new Array<>();
    private Table emptyLabelWrapper;
    private int logCount;

    public FightLogDialog() {
        logCount = 0;
        latestLogBattleID = "";
        initDialogBorder();

        // A missing file or any parse failure falls back to an empty buffer, so historyDataBuffer
        // is never left null.
        if (Gdx.files.local("fightHistory").exists()) {
            try{
                historyDataBuffer = new Json().fromJson(HistoryDataBuffer.class, Gdx.files.local("fightHistory"));
            }catch (Exception e){
                e.printStackTrace();
                historyDataBuffer = new HistoryDataBuffer();
            }
        } else {
            historyDataBuffer = new HistoryDataBuffer();
        }

        // Registration lets onFightLogDataLoaded receive FightLogDataLoadedEvent.
        API.get(EventModule.class).registerEventListener(this);
    }

    public String getLatestLogBattleID() {
        return latestLogBattleID;
    }

    public HistoryDataBuffer getHistoryDataBuffer() {
        return historyDataBuffer;
    }

    public int getLogCount() {
        return logCount;
    }

    @Override
    protected void constructContent(Table content) {
        content.pad(15, 20, 15, 20);
        content.setBackground(Squircle.SQUIRCLE_50_BTM.getDrawable(ColorLibrary.WHITE.getColor()));
        final CustomScrollPane customScrollPane = constructAttackersSegment();
        final Label emptyLabel = Labels.make(FontSize.SIZE_40, FontType.BOLD, ColorLibrary.DORADO.getColor(), I18NKeys.NO_LOGS_YET.getKey());
        emptyLabel.setAlignment(Align.center);
        emptyLabelWrapper = new Table();
        emptyLabelWrapper.setFillParent(true);
        emptyLabelWrapper.add(emptyLabel).expand();
        // The overlay fills the content table but ignores touches, so scrolling the log list
        // underneath still works.
        emptyLabelWrapper.setTouchable(Touchable.disabled);

        content.add(customScrollPane).maxHeight(1500).width(1300).minHeight(400);
        content.addActor(emptyLabelWrapper);
    }

    private CustomScrollPane constructAttackersSegment() {
        logWidgetContainer = new Table();
        logWidgetContainer.defaults().space(15).width(1300).growX();
        return WidgetLibrary.SCROLL_PANE(logWidgetContainer);
    }

    @Override
    protected String getDialogTitle() {
        return I18NKeys.DIALOG_TITLE_FIGHT_LOG.getKey();
    }

    /**
     * Expects an object with a "battles" array and replaces all previous entries; the battles are
     * added in array order.
     */
    public void setFromData(JsonValue battles) {
        logCount = 0;
        logWidgetContainer.clearChildren();
        battleIDToWidgetMap.clear();
        // Old widgets are unregistered before the list is cleared, so discarded widgets are not
        // left registered.
        for (PlayerAttackLogWidget widgetLog : logWidgets) {
            widgetLog.unregister();
        }
        logWidgets.clear();
        JsonValue battlesToParse = battles.get("battles");
        // The empty message shows only when the new array has no entries.
        emptyLabelWrapper.setVisible(battlesToParse.size == 0);
        for (JsonValue battle : battlesToParse) {
            PlayerAttackLogWidget abstractInfoWidget = new PlayerAttackLogWidget(this);
            abstractInfoWidget.setData(battle);
            String battleID = abstractInfoWidget.getBattleID();
            battleIDToWidgetMap.put(battleID, abstractInfoWidget);
            logWidgetContainer.add(abstractInfoWidget);
            logWidgets.add(abstractInfoWidget);
            logCount++;
            logWidgetContainer.row();
        }

        // The last array element is taken as the latest battle. With an empty array the previous
        // ID is kept.
        if(battlesToParse.size > 0) {
            JsonValue latest = battlesToParse.get(battlesToParse.size - 1);
            if (latest != null) {
                latestLogBattleID = latest.getString("battleId", "");
            }
        }
    }

    @Override
    public void show() {
        super.show();
        SaveData saveData = API.get(SaveData.class);
        MissionsSaveData missionsData = saveData.get().getMissionsData();
        // Marks the current latest battle as seen before the notification state is recomputed.
        missionsData.setGetLatestSeenLogBattleID(latestLogBattleID);
        NotificationsManager.updateNotificationState(FightLogNotificationProvider.class);
    }

    @EventHandler
    public void onFightLogDataLoaded(FightLogDataLoadedEvent event){
        NotificationsManager.updateNotificationState(FightLogNotificationProvider.class);
    }
}
