/*
 * Adds a fixed segment below the scrolling ranking list that shows the viewing player's own row.
 * The constructor appends this segment and trims the inherited layout cells so the list and the
 * own row stack into one panel. setData fills the list through the parent class and then fills the
 * own row. setEmpty clears both.
 */
package com.dralevia.zombieoutpost.clans.dialogs.weekly.ranking;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.dralevia.engine.logic.utils.Squircle;

public class ClanRankingContent extends ClanRankingInfoContent {

    public ClanRankingPlayerWidget ownRowWidget;

    public ClanRankingContent(ClanRankingTabType tabType) {
        super(tabType);

        Table bottomOwnRowSegmentTable = constructBottomOwnRowSegment();
        row();
        add(bottomOwnRowSegmentTable).size(1320, 371);
        // The bottom paddings are removed and the scroll height drops from 1700 to 1400, so the
        // list sits directly on top of the own-row segment.
        rowWidgetsCell.padBottom(0);
        scrollPaneCell.padBottom(0).height(1400);
    }

    @Override
    protected Drawable getRankingRowWidgetsSegmentBackground() {
        // Only the top corners are rounded, because the bottom edge meets the own-row segment,
        // whose background rounds the bottom corners.
        return Squircle.SQUIRCLE_60_TOP.getDrawable(Color.valueOf("#dccbc1"));
    }

    @Override
    public void setData(ClanRankingContentData data) {
        super.setData(data);

        if(data == null) {
            setEmpty();
            return;
        }

        ClanRankingPlayerWidgetData ownPlayerWidgetData = data.getOwnPlayerWidgetData();
        if(ownPlayerWidgetData == null) {
            ownRowWidget.setEmpty();
            return;
        }
        ownRowWidget.setData(ownPlayerWidgetData);
    }

    @Override
    public void setEmpty() {
        super.setEmpty();
        ownRowWidget.setEmpty();
    }

    private Table constructBottomOwnRowSegment() {
        // This is created during construction, so ownRowWidget is non-null whenever setData or
        // setEmpty run later.
        ownRowWidget = new ClanRankingPlayerWidget(ClanRankingPlayerWidget.Style.OWN_ROW);

        Table segmentTable = new Table();
        segmentTable.padLeft(42).padRight(42);
        segmentTable.setBackground(Squircle.SQUIRCLE_90_BOTTOM.getDrawable(Color.valueOf("#bdada2")));

        segmentTable.add(ownRowWidget).height(218).growX();

        return segmentTable;
    }
}
