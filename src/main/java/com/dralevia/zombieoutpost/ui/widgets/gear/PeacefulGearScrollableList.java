/*
 * Builds a scrollable grid of owned peaceful gear, split into a gear section and an
 * upgrade-materials section for tokens. load clears both grids. loadItems then sorts each item
 * into a section by type, pads the grids with blank tiles to whole rows, and attaches the token
 * section only when it holds tokens. Tiles come from libGDX Pools and are freed through
 * freeChildren, with resetWidget registered as the reset hook. Subclasses change the tiles by
 * overriding the obtain methods or load.
 */
package com.dralevia.zombieoutpost.ui.widgets.gear;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pools;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.zombieoutpost.data.ItemSaveData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.gear.PeacefulGearManager;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;
import com.dralevia.zombieoutpost.ui.widgets.missions.itemcontainers.gear.AGearWidgetContainer;
import com.dralevia.zombieoutpost.ui.widgets.missions.itemcontainers.gear.BlankGearWidget;
import com.dralevia.zombieoutpost.ui.widgets.missions.itemcontainers.gear.BlueprintWidgetContainer;
import com.dralevia.zombieoutpost.ui.widgets.missions.itemcontainers.gear.PeacefulGearContainer;
import com.dralevia.zombieoutpost.ui.widgets.missions.itemcontainers.gear.TokenContainer;

public class PeacefulGearScrollableList extends Table {

    /**
     * Grid that holds both gear and blueprint tiles.
     */
    protected final WidgetsContainer<Table> gearWidgets;
    protected final WidgetsContainer<Table> tokenWidgets;

    private final CustomScrollPane scrollPane;

    /**
     * Header label plus token grid; it is kept alive and attached to or detached from
     * tokenSegmentContainer on each load.
     */
    private final Table tokenSegment;
    private final Container<Table> tokenSegmentContainer;

    public CustomScrollPane getScrollPane() {
        return scrollPane;
    }

    public PeacefulGearScrollableList(int gearsPerWidget, int widgetSpacing) {
        gearWidgets = new WidgetsContainer<>(gearsPerWidget, 5, widgetSpacing);
        gearWidgets.setWidgetReset(this::resetWidget);
        gearWidgets.pad(34, 27f, 34, 27f);

        tokenWidgets = new WidgetsContainer<>(gearsPerWidget, 5, widgetSpacing);
        tokenWidgets.setWidgetReset(this::resetWidget);
        tokenWidgets.pad(34, 27f, 34, 27f);

        final ILabel tokenContainerLabel = Labels.make(GameFont.BOLD_28, Color.valueOf("#4a403e"), I18NKeys.UPGRADE_MATERIALS.getKey());
        tokenContainerLabel.setAlignment(Align.center);

        tokenSegment = new Table();
        tokenSegment.add(tokenContainerLabel).growX();
        tokenSegment.row();
        tokenSegment.add(tokenWidgets).grow();

        tokenSegmentContainer = new Container<>();
        // fill makes the token segment stretch to the container's size instead of keeping its
        // preferred size.
        tokenSegmentContainer.fill();

        final Table table = new Table();
        // Top alignment keeps the grids at the top of the pane when the content is shorter than
        // the viewport.
        table.top();
        table.add(gearWidgets).grow();
        table.row();
        table.add(tokenSegmentContainer).grow();
        scrollPane = WidgetLibrary.SCROLL_PANE(table);
        add(scrollPane).grow();


    }


    public void scrollUp () {
        getScrollPane().setScrollY(0);
    }

    protected void cleanUp() {
        gearWidgets.freeChildren();
        tokenWidgets.freeChildren();
    }

    /**
     * Only AGearWidgetContainer tiles are reset here; any other tile is freed without a reset.
     */
    protected void resetWidget(Table widget) {
        if(widget instanceof AGearWidgetContainer) {
            ((AGearWidgetContainer)widget).resetToDefaults();
        }
    }

    public void load(Array<ItemSaveData> items) {
        cleanUp();
        loadItems(items);
    }

    protected void loadItems(Array<ItemSaveData> items) {
        for(ItemSaveData data : items) {
            // The token check runs first, so an item flagged as both token and blueprint lands in
            // the token grid; blueprints share the gear grid with regular gear.
            if(data.getPeacefulGearItemData().isToken()) {
                addToken(obtainTokenWidget(data));
            } else if(data.isBlueprint()) {
                addBlueprint(obtainBlueprintWidget(data));
            } else {
                addGear(obtainGearWidget(data));
            }
        }

        // Padding runs before the emptiness check below, but it never adds to an empty token grid,
        // so that check still sees only real tokens.
        addBlankWidgets();

        if(tokenWidgets.getChildren().isEmpty()) {
            // With no tokens the container holds nothing, which also hides the upgrade-materials
            // header.
            tokenSegmentContainer.setActor(null);
        } else {
            tokenSegmentContainer.setActor(tokenSegment);
        }
    }

    /**
     * The gear grid is always padded to at least three rows, even when it is empty; the token grid
     * gets padding only if it holds tokens.
     */
    protected void addBlankWidgets() {
        addBlanks(gearWidgets, 3);

        if(tokenWidgets.getChildren().notEmpty()) {
            addBlanks(tokenWidgets, 1);
        }
    }

    protected void addGear(AGearWidgetContainer gearWidgetContainer) {
        this.gearWidgets.add(gearWidgetContainer);
    }

    protected void addToken(AGearWidgetContainer gearWidgetContainer) {
        this.tokenWidgets.add(gearWidgetContainer);
    }

    protected void addBlueprint(AGearWidgetContainer gearWidgetContainer) {
        this.gearWidgets.add(gearWidgetContainer);
    }

    protected AGearWidgetContainer obtainGearWidget(ItemSaveData data) {
        PeacefulGearContainer widget = Pools.obtain(PeacefulGearContainer.class);
        widget.setData(data);
        widget.setLockedView(data.isLocked());
        widget.setBlueprintComponentView(API.get(PeacefulGearManager.class).isBlueprintComponent(data));
        return widget;
    }

    protected AGearWidgetContainer obtainTokenWidget(ItemSaveData data) {
        TokenContainer widget = Pools.obtain(TokenContainer.class);
        widget.setData(data);
        return widget;
    }

    protected AGearWidgetContainer obtainBlueprintWidget(ItemSaveData data) {
        BlueprintWidgetContainer widget = Pools.obtain(BlueprintWidgetContainer.class);
        widget.setData(data);
        return widget;
    }

    /**
     * Works in two passes: it first rounds the child count up to a whole row, then tops it up to
     * amount full rows. Example with 5 per row, 7 children and amount 3: rest is 2, so 3 blanks
     * make 10, then 15 minus 10 adds 5 more for 15. With 20 children the second pass computes a
     * negative count and adds nothing.
     */
    protected void addBlanks(WidgetsContainer<Table> widgetsContainer, int amount) {
        int widgetPerRow = widgetsContainer.getWidgetPerRow();
        int rest = widgetsContainer.getChildren().size % widgetPerRow;

        if(rest > 0) {
            int blanksAmount = widgetPerRow - rest;
            for(int i = 0; i < blanksAmount; i++) {
                widgetsContainer.add(Pools.obtain(BlankGearWidget.class));
            }
        }

        rest = widgetPerRow * amount - widgetsContainer.getChildren().size;
        for(int i = 0; i < rest; i++) {
            widgetsContainer.add(Pools.obtain(BlankGearWidget.class));
        }
    }
}
