/*
 * Lists clan battle log entries in a scroll pane. setData frees the current rows back to the
 * widget pool, then obtains and fills one ClanBattleLogRowWidget for each entry in Data.logs, in
 * order. Data keeps its entry objects in an Array and hands them back to Pooling.DATA_POOL when it
 * is reset.
 */
package com.dralevia.zombieoutpost.clans.dialogs.battlelog;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.dialogs.AUniversalDialog;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.IDataContainer;

public class ClanBattleLogDialog extends AUniversalDialog implements IDataContainer<ClanBattleLogDialog.Data> {

    private WidgetsContainer<ClanBattleLogRowWidget> widgetsContainer;

    @Override
    protected void constructContent(Table table) {
        // The container is as wide as the 1258-wide scroll pane, which is capped at 1600 high so
        // that longer logs scroll.
        widgetsContainer = new WidgetsContainer<>(1258, 173, 1, 50);
        table.add(new CustomScrollPane(widgetsContainer)).width(1258).height(1600).pad(30, 31, 70, 31);
    }

    @Override
    protected String getDialogTitle() {
        return I18NKeys.CLAN_BATTLE_LOG.getKey();
    }

    @Override
    public void setData(Data data) {
        // Freeing the old rows first stops repeated calls from stacking duplicate rows.
        setEmpty();
        if (data == null) {
            return;
        }
        for (ClanBattleLogRowWidget.Data log : data.getLogs()) {
            ClanBattleLogRowWidget rowWidget = Pooling.WIDGET_POOL.obtain(ClanBattleLogRowWidget.class);
            rowWidget.setData(log);
            this.widgetsContainer.add(rowWidget);
        }
    }

    @Override
    public void setEmpty() {
        // Depends on constructContent having created widgetsContainer.
        this.widgetsContainer.freeChildren();
    }

    public static class Data {
        private final Array<ClanBattleLogRowWidget.Data> logs = new Array<>();

        public Array<ClanBattleLogRowWidget.Data> getLogs() {
            return logs;
        }

        /**
         * Returns each entry to the data pool before clearing the array, so entries obtained
         * earlier must not be used after reset.
         */
        public void reset() {
            for (ClanBattleLogRowWidget.Data log : logs) {
                Pooling.DATA_POOL.free(log);
            }
            logs.clear();
        }


        /**
         * Resets first so repeated calls do not build up entries; each time it fills exactly 20
         * sample entries.
         */
        public void setDebugData() {
            reset();
            for (int i = 0; i < 20; i++) {
                ClanBattleLogRowWidget.Data data = Pooling.DATA_POOL.obtain(ClanBattleLogRowWidget.Data.class);
                data.setDebugData();
                logs.add(data);
            }
        }
    }
}
