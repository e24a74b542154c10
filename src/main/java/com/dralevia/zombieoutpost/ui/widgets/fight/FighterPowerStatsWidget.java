/*
 * Stacks the power readout above a list of top stats and updates both from one stat map in
 * setData.
 */
package com.dralevia.zombieoutpost.ui.widgets.fight;

import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.ObjectFloatMap;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.logic.missions.MStat;
import com.dralevia.zombieoutpost.ui.pages.missions.fightinfo.FighterTopStatsWidget;

public class FighterPowerStatsWidget extends Table {
    private final FighterPowerWidget powerWidget = new FighterPowerWidget();
    private final FighterTopStatsWidget topStatsWidget = new FighterTopStatsWidget(GameFont.STROKED_24, 3);

    public FighterPowerStatsWidget() {
        Container<FighterTopStatsWidget> topStatsWidgetContainer = new Container<>();
        // fill stretches the stats list to the container, which grows into the space left below
        // the 100-pixel power row.
        topStatsWidgetContainer.fill();
        topStatsWidgetContainer.setActor(topStatsWidget);

        add(powerWidget).height(100);
        row();
        add(topStatsWidgetContainer).grow().spaceTop(24);
    }

    public void setData(ObjectFloatMap<MStat> stats) {
        powerWidget.setData(stats);
        topStatsWidget.setData(stats);
        // The stats list is hidden whenever setData leaves it with no children.
        topStatsWidget.setVisible(topStatsWidget.hasChildren());
    }
}
