/*
 * Builds a scrollable dialog with one PerkWidget per key in the saved game's temporary-perk map,
 * and refreshes every widget whenever the dialog is shown. updateButtons walks the widgets list
 * that constructContent fills.
 */
package com.dralevia.zombieoutpost.ui.dialogs.misc;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.data.TimedPerkData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;
import com.dralevia.zombieoutpost.ui.widgets.PerkWidget;

public class PerkCheatDialog extends ADialog {

    Array<PerkWidget> widgets;
    private ObjectMap<String, TimedPerkData> timedPerksMap;

    @Override
    protected void constructContent(Table content) {
        GameData gameData = API.get(GameData.class);
        // The map is read only here, so perks added later get no widget until the content is
        // rebuilt.
        timedPerksMap = gameData.get().getTemporaryPerks();
        widgets = new Array<>();

        Table scrollableTable = new Table();

        // Each row is a fixed 255 high, so rows past the 1300-high scroll pane are reached by
        // scrolling.
        scrollableTable.top().defaults().space(16).height(255).growX();
        content.pad(40);

        for (String perkKey : timedPerksMap.keys()) {
            PerkWidget perkWidget = new PerkWidget(perkKey);
            widgets.add(perkWidget);
            scrollableTable.add(perkWidget);
            scrollableTable.row();
        }

        content.add(WidgetLibrary.SCROLL_PANE(scrollableTable)).height(1300);
    }

    private void updateButtons() {
        for (PerkWidget widget : widgets) {
            widget.update();
        }
    }

    @Override
    public void show() {
        super.show();

        // Refreshing on every show keeps widgets current, not as they were when built.
        updateButtons();
    }
}
