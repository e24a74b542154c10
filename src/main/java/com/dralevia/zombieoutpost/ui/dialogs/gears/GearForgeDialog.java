/*
 * A dialog with a forge table above a scrollable gear inventory, using ForgeSelectedLayer to
 * highlight gear widgets. The forge table and inventory are created only in constructContent, so
 * show and hide must not run before it. show gives each non-empty inventory gear a click handler
 * that makes it the base widget and moves the highlight to it. The chosen widget is a separate
 * selection that is kept in step with forgeTable through selectToGetForged and the deselect
 * methods.
 */
package com.dralevia.zombieoutpost.ui.dialogs.gears;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.zombieoutpost.data.ItemSaveData;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;
import com.dralevia.zombieoutpost.ui.widgets.gear.ForgeTable;
import com.dralevia.zombieoutpost.ui.widgets.gear.PeacefulGearsContainer;
import com.dralevia.zombieoutpost.ui.widgets.missions.itemcontainers.AGearContainer;
import com.dralevia.zombieoutpost.ui.widgets.missions.itemcontainers.PeacefulGearContainer;

public class GearForgeDialog extends ADialog {
    private ForgeTable forgeTable;

    private PeacefulGearsContainer inventory;

    private CustomScrollPane itemsScrollPane;
    /**
     * The widget whose item is loaded into forgeTable as the one to forge, or null when nothing is
     * chosen.
     */
    private PeacefulGearContainer currentChosenWidget;
    /**
     * Set by the click handlers added in show; the deselect methods and hide never reset it, so
     * its highlight stays until another gear is clicked.
     */
    private AGearContainer currentBaseWidget;

    public GearForgeDialog() {
        initDialogBorder();
    }

    private CustomScrollPane makeInventoryScrollPane() {
        inventory = new PeacefulGearsContainer(230, 5, 30);
        inventory.pad(15);
        return WidgetLibrary.SCROLL_PANE(inventory);
    }

    /**
     * Clicking the widget that is already chosen toggles it off. Otherwise the previous choice is
     * cleared first, so at most one widget carries the layer and forgeTable holds one item.
     */
    private void selectToGetForged(PeacefulGearContainer gearInventoryWidget) {
        if(currentChosenWidget == gearInventoryWidget) {
            deselectSelected();
            return;
        }
        deselectSelected();
        currentChosenWidget = gearInventoryWidget;
        forgeTable.chooseItem(gearInventoryWidget.getItemSaveData());
        gearInventoryWidget.addLayer(PeacefulGearContainer.ForgeSelectedLayer.class);
    }

    public void chooseBaseItem(ItemSaveData item) {

    }

    @Override
    protected void constructContent(Table mainContentTable) {
        forgeTable = new ForgeTable();
        itemsScrollPane = makeInventoryScrollPane();

        Table scrollPaneReference = new Table();
        scrollPaneReference.add(itemsScrollPane);
        scrollPaneReference.padBottom(15);

        mainContentTable.pad(10, 25, 15, 25);

        // The forge table gets a fixed 1300x665 area, and the inventory row below it grows
        // sideways but is capped at 900 high.
        mainContentTable.add(forgeTable).grow().width(1300).height(665);
        mainContentTable.row();
        mainContentTable.add(scrollPaneReference).maxHeight(900).growX();
    }

    /**
     * Does nothing when no widget is chosen.
     */
    public void deselectSelected() {
        if(currentChosenWidget != null) {
            deselectWidget(currentChosenWidget);
        }
    }

    /**
     * Clears the current choice whichever widget is passed: forgeTable drops its item and the
     * field becomes null before the given widget loses its highlight.
     */
    public void deselectWidget(PeacefulGearContainer gearInventoryWidget) {
        forgeTable.deselectItem();
        currentChosenWidget = null;
        gearInventoryWidget.removeLayer(PeacefulGearContainer.ForgeSelectedLayer.class);
    }

    @Override
    protected String getDialogTitle() {
        return I18NKeys.DIALOG_TITLE_FORGE_GEAR.getKey();
    }

    @Override
    public void hide() {
        super.hide();
        // The forge table state is cleared before deselecting, so deselectItem then runs on an
        // already cleared table.
        forgeTable.clearState();
        deselectSelected();
    }

    @Override
    public void show() {
        // clicking a non-empty gear marks it as the base item, moving the highlight from the previous one
        for (AGearContainer widget : inventory.getGearWidgets()) {
            // Empty slots get no handler here, so clicking them never changes the base widget.
            if(widget.isEmpty()) continue;
            widget.setOnClick(()->{
                if(currentBaseWidget != null) {
                    currentBaseWidget.removeLayer(PeacefulGearContainer.ForgeSelectedLayer.class);
                }
                currentBaseWidget = widget;
                chooseBaseItem(widget.getItemSaveData());
                widget.addLayer(PeacefulGearContainer.ForgeSelectedLayer.class);
            });
        }
        super.show();

        // The default forge view is loaded only after the base dialog has shown.
        forgeTable.loadDefaultView();
    }
}
