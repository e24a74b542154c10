/*
 * Shows the looted-gear queue from LootingSystem as a scrollable grid, with one button that sells
 * every queued item and another that opens the first queued item. setData rebuilds the grid from
 * pooled gear containers, and each entry opens that gear's drop dialog. While the dialog is shown,
 * add and remove events on the loot queue rebuild the grid, or hide the dialog once the queue is
 * empty.
 */
package com.dralevia.zombieoutpost.ui.pages.missions;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.zombieoutpost.events.missions.loot.AddedToLootQueueEvent;
import com.dralevia.zombieoutpost.events.missions.loot.RemovedFromLootQueueEvent;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.loot.LootingSystem;
import com.dralevia.zombieoutpost.logic.missions.MilitaryGear;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.buttons.JuicyTextButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.AUniversalDialog;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;
import com.dralevia.zombieoutpost.ui.widgets.containers.MilitaryGearContainer;

public class LootQueueDialog extends AUniversalDialog implements EventListener {
    private WidgetsContainer<MilitaryGearContainer> gearsContainer;

    public LootQueueDialog () {
        makeTitleFancy();
    }

    @Override
    protected void constructContent (Table contentCont) {
        int elementSize = 190;
        int pad = 36;
        // elementSize is used for both the width and the height of each grid element.
        gearsContainer = new WidgetsContainer<>(elementSize, elementSize, 5, pad);
        gearsContainer.align(Align.topLeft);
        gearsContainer.pad(20, 41, 20, 41);

        CustomScrollPane scrollPane = WidgetLibrary.SCROLL_PANE(gearsContainer);
        scrollPane.setBackground(Squircle.SQUIRCLE_50.getDrawable(Color.valueOf("#c9b9ad")));

        JuicyTextButton showButton = new JuicyTextButton(OffsetButton.Style.GREEN_JUICY_50_20, GameFont.STROKED_32, I18NKeys.SHOW.getKey());
        // The dialog hides itself before LootingSystem opens the first queued item in the chain.
        showButton.setOnClick(() -> {
            hide();
            LootingSystem lootingSystem = API.get(LootingSystem.class);
            lootingSystem.openFirstQueuedItemInChain();
        });

        JuicyTextButton dropAllButton = new JuicyTextButton(OffsetButton.Style.RED_JUICY_50_20, GameFont.STROKED_32, I18NKeys.DROP_ALL.getKey());
        dropAllButton.setEnabledLabelColor(ColorLibrary.WHITE.getColor());
        // All queued items are sold first, then the dialog closes.
        dropAllButton.setOnClick(() -> {
            (API.get(LootingSystem.class)).sellAllQueuedItems();
            hide();
        });

        Table buttonCont = new Table();
        buttonCont.defaults().space(40);
        buttonCont.add(dropAllButton).minWidth(400).height(210);
        buttonCont.add(showButton).minWidth(550).height(210);


        contentCont.pad(50, 56, 50, 56);
        contentCont.add(scrollPane).growX().height(1000);
        contentCont.row();
        contentCont.add(buttonCont).spaceTop(40).growX();

        // Registration is the last step of constructContent, so the event handlers can rely on
        // gearsContainer already existing.
        API.get(EventModule.class).registerEventListener(this);
    }

    @Override
    protected String getDialogTitle () {
        return I18NKeys.LOOTED_GEAR.getKey();
    }

    public void setData () {
        // The previous entries are cleared before rebuilding, so repeated calls replace the grid
        // instead of appending to it.
        gearsContainer.freeChildren();
        for (MilitaryGear gear : API.get(LootingSystem.class).getLootQueue()) {
            MilitaryGearContainer container = Pooling.WIDGET_POOL.obtain(MilitaryGearContainer.class);
            container.setData(gear);
            // Each click lambda captures its own gear, so a container opens the item it was built
            // for.
            container.setOnClick(() -> onContainerPress(gear));
            gearsContainer.add(container);
        }
    }

    private void onContainerPress (MilitaryGear gear) {
        API.get(LootingSystem.class).showDroppedItemDialog(gear);
    }

    @EventHandler
    public void onLootQueueAdded (AddedToLootQueueEvent event) {
        // Events that arrive while the dialog is hidden are ignored.
        if (!isShown()) return;

        // An empty queue closes the dialog instead of showing an empty grid.
        if (API.get(LootingSystem.class).getLootQueue().isEmpty()) {
            hide();
            return;
        }

        setData();
    }

    @EventHandler
    public void onLootQueueRemoved (RemovedFromLootQueueEvent event) {
        if (!isShown()) return;

        // A removal that empties the queue closes the dialog, which matters after the last item is
        // taken or sold.
        if (API.get(LootingSystem.class).getLootQueue().isEmpty()) {
            hide();
            return;
        }

        setData();
    }
}
