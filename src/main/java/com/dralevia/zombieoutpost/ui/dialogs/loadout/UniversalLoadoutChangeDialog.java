/*
 * Shared dialog for picking a loadout: a subclass supplies the controller, setData hands it a
 * loadout collection, and updateSets rebuilds one row widget per loadout slot inside a scroll
 * pane, then scrolls to the equipped one. initialize must run before setData has any effect,
 * because setData does nothing while the controller is still null.
 */
package com.dralevia.zombieoutpost.ui.dialogs.loadout;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.zombieoutpost.data.missions.save.ItemLoadoutCollectionSaveData;
import com.dralevia.zombieoutpost.data.missions.save.ItemLoadoutSaveData;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.missions.managers.loadout.UniversalLoadoutWidgetController;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.dialogs.AUniversalDialog;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;
import com.dralevia.zombieoutpost.ui.widgets.loadout.edit.UniversalLoadoutRowWidget;

public abstract class UniversalLoadoutChangeDialog extends AUniversalDialog {

    protected UniversalLoadoutWidgetController controller;
    private WidgetsContainer<UniversalLoadoutRowWidget> content;
    private CustomScrollPane scrollPane;
    private ItemLoadoutCollectionSaveData data;

    @Override
    protected void initialize() {
        // Controller, container and scroll pane are created before super.initialize(), since
        // constructContent adds scrollPane to the main table and needs it non-null if the base
        // class calls it here.
        controller = createController();
        content = new WidgetsContainer<>(1);
        content.pad(16, 30, 0, 30);
        content.defaults().growX().space(50);
        scrollPane = WidgetLibrary.SCROLL_PANE(content);
        super.initialize();
    }

    @Override
    protected void constructContent(Table mainTable) {
        mainTable.add(scrollPane).pad(30, 30, 60, 30).height(1500).growX();
    }

    public void setData(ItemLoadoutCollectionSaveData data) {
        // Before initialize the call is ignored and the data is not kept.
        if (controller == null) return;
        this.data = data;
        updateSets();
    }

    protected abstract UniversalLoadoutWidgetController createController();

    protected void updateSets() {
        // Without data there is nothing to list, so events arriving before setData change nothing.
        if (data == null) return;

        controller.setModel(data);
        content.freeChildren();

        int maxLoadoutsCount = controller.getMaxLoadoutsCount();
        // One row per slot up to the controller's limit, not per stored loadout; with a limit of
        // 3, rows are built for indexes 0, 1 and 2.
        for (int i = 0; i < maxLoadoutsCount; i++) {
            ItemLoadoutSaveData setData = data.getLoadout(i);
            final UniversalLoadoutRowWidget loadoutWidget = controller.obtainLoadoutRowWidget(setData);
            content.add(loadoutWidget);
        }

        scrollToEquippedLoadout();
    }

    @Override
    protected String getDialogTitle() {
        return I18NKeys.LOADOUTS.getKey();
    }

    private void scrollToEquippedLoadout() {
        // Deferred with postRunnable so it runs on the render thread after this call returns, once
        // the new rows are in the container; with no equipped row the pane goes back to the top.
        Gdx.app.postRunnable(() -> {
            UniversalLoadoutRowWidget currentEquippedRowWidget = getCurrentEquippedRowWidget();
            if (currentEquippedRowWidget == null) {
                scrollPane.setScrollY(0);
                return;
            }

            scrollPane.centerActorY(currentEquippedRowWidget);
        });
    }

    private UniversalLoadoutRowWidget getCurrentEquippedRowWidget() {
        for (UniversalLoadoutRowWidget widget : content.getWidgets()) {
            ItemLoadoutSaveData loadoutData = widget.getData();
            if (controller.isEquipped(loadoutData)) {
                return widget;
            }
        }

        return null;
    }
}
