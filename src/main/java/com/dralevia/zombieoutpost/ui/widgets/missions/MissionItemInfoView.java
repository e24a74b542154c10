/*
 * Shows a mission item's title, a rarity tag in the header and a grid of the item's non-zero
 * stats. setItem sets the title and passes the item's active stats through the updateStats
 * overloads. The float map is filtered and put into MStat declaration order, and each entry is
 * then drawn by a StatWidget added to statsContainer. Stat widgets are popped from a free list
 * when it has one and are created otherwise. The rarity tag is set separately through either
 * setRarity overload.
 */
package com.dralevia.zombieoutpost.ui.widgets.missions;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectFloatMap;
import com.badlogic.gdx.utils.OrderedMap;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.zombieoutpost.data.rarity.DrawRarity;
import com.dralevia.zombieoutpost.data.rarity.MilitaryRarity;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.logic.missions.AMQItem;
import com.dralevia.zombieoutpost.logic.missions.MStat;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;

public class MissionItemInfoView<T extends AMQItem> extends Table {

    private final ILabel itemNameLabel;
    private final ILabel itemRarityLabel;
    private final WidgetsContainer<StatWidget> statsContainer;
    private final Array<StatWidget> usedStatWidgets;
    private final Array<StatWidget> freeStatWidgets;

    public MissionItemInfoView() {
        itemNameLabel = Labels.make(GameFont.BOLD_28, Color.valueOf("#4a423f"));

        itemRarityLabel = Labels.make(GameFont.STROKED_28);

        var topWrapper = new Table();
        topWrapper.add(itemNameLabel).expandX().left();
        topWrapper.add(itemRarityLabel).expandX().right();

        statsContainer = new WidgetsContainer<>(450, 35, 2, 40);

        usedStatWidgets = new Array<>();
        freeStatWidgets = new Array<>();

        pad(30, 40, 40, 40);

        add(topWrapper).growX().row();
        add(statsContainer).minWidth(940).spaceTop(35).growX();
    }

    public void setItem(T item) {
        itemNameLabel.setText(item.getTitle());
        updateStats(item);
    }

    public void setRarity(MilitaryRarity rarity) {
        itemRarityLabel.setText(rarity.getStyle().getTitle());
        itemRarityLabel.setColor(rarity.getStyle().getTextColor());
    }

    public void setRarity(DrawRarity rarity) {
        itemRarityLabel.setText(rarity.getStyle().getTitle());
        itemRarityLabel.setColor(rarity.getStyle().getTextColor());
    }

    protected void updateStats(T item) {
        updateStats(item.getActiveStats());
    }

    /**
     * Walks MStat.values() rather than the map, so the output order follows the enum declaration.
     * Entries whose value is 0 or absent are dropped, since get falls back to 0. For example, a
     * map with the second constant at 3 and the first at 0 yields only the second constant, with
     * value 3.
     */
    protected void updateStats(ObjectFloatMap<MStat> currentStats) {
        OrderedMap<MStat, Float> orderedStats = new OrderedMap<>();
        for (MStat stat : MStat.values())
            if (currentStats.get(stat, 0f) != 0f)
                orderedStats.put(stat, currentStats.get(stat, 0f));

        updateStats(orderedStats);
    }

    /**
     * Rebuilds the grid from scratch on every call: it clears the grid, then adds one widget per
     * entry in the map's insertion order.
     */
    protected void updateStats(OrderedMap<MStat, Float> currentViaOrder) {
        clearStats();

        OrderedMap<MStat, Float> currentValues = currentViaOrder;

        for (var entry : currentValues) {
            var statWidget = getStatWidget();
            statWidget.setStat(entry.key, entry.value);

            statsContainer.add(statWidget);
        }
    }

    private void clearStats() {
        statsContainer.clearChildren();

        for (var statWidget : usedStatWidgets)
            freeStatWidgets.add(statWidget);
    }

    /**
     * Pops a pooled widget when the free list has one. Otherwise it builds a new widget with a
     * dark fill, white text and a 275-wide text cell.
     */
    private StatWidget getStatWidget() {
        if (freeStatWidgets.isEmpty()) {
            //creating a new one
            var bg =  Color.valueOf("534b46");

            var statWidget = StatWidget.MAKE(GameFont.BOLD_24, GameFont.STROKED_24, bg, Color.WHITE);
            statWidget.getTextLabelCell()
                    .width(275);
            return statWidget;
        } else {
            //reusing old one
            return freeStatWidgets.pop();
        }
    }
}
