/*
 * Builds the panel for one ranking tab: a header label picked by tab type, then a rounded segment
 * holding a scroll pane over a container of player rows. setData rebuilds the rows from a
 * ClanRankingContentData by clearing the existing rows first. It then obtains one pooled widget
 * for each non-null entry. The protected cells and the background hook let subclasses reshape the
 * layout after construction.
 */
package com.dralevia.zombieoutpost.clans.dialogs.weekly.ranking;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.IDataContainer;

public class ClanRankingInfoContent extends Table implements IDataContainer<ClanRankingContentData> {

    /**
     * Kept so subclasses can change the scroll pane's height and padding after the constructor has
     * laid it out.
     */
    protected Cell<CustomScrollPane> scrollPaneCell;
    protected Cell<Table> rowWidgetsCell;
    public WidgetsContainer<ClanRankingPlayerWidget> rowWidgets;

    public ClanRankingInfoContent(ClanRankingTabType tabType) {
        ILabel tabNameLabel = Labels.make(GameFont.STROKED_28, Color.valueOf("#fce680"));

        if(tabType == ClanRankingTabType.DAILY) {
            tabNameLabel.setText(I18NKeys.DAILY_RANKING.getKey());
        } else {
            tabNameLabel.setText(I18NKeys.WEEKLY_RANKING.getKey());
        }

        Table topSegmentTable = new Table();
        topSegmentTable.setBackground(Squircle.SQUIRCLE_60_BOTTOM.getDrawable(Color.valueOf("#bdada2")));
        topSegmentTable.add(tabNameLabel).pad(0, 42, 20, 42);

        Table rowWidgetsSegmentTable = constructRankingRowWidgetsSegment();

        // The negative top pad shifts the header 20 units upward.
        add(topSegmentTable).height(95).padTop(-20);
        row();
        // expandY gives this segment the remaining vertical space of the panel.
        rowWidgetsCell = add(rowWidgetsSegmentTable).expandY().width(1258).spaceTop(47).padLeft(31).padRight(31).padBottom(45);
    }

    /**
     * Called from the constructor, so an override runs before the subclass's own fields are set
     * and must not depend on them.
     */
    protected Drawable getRankingRowWidgetsSegmentBackground() {
        return Squircle.SQUIRCLE_60.getDrawable(Color.valueOf("#dccbc1"));
    }

    @Override
    public void setData(ClanRankingContentData rankingData) {
        // Clearing first makes repeated calls replace rows rather than append them; a subclass
        // override of setEmpty also runs here.
        setEmpty();

        if(rankingData == null) {
            return;
        }

        Array<ClanRankingPlayerWidgetData> rankingPlayerWidgetsData = rankingData.getRankingPlayerWidgetsData();

        for (int i = 0; i < rankingPlayerWidgetsData.size; i++) {
            ClanRankingPlayerWidgetData widgetData = rankingPlayerWidgetsData.get(i);

            if(widgetData == null) continue;

            // Rows come from Pooling.WIDGET_POOL, and setEmpty clears them before the next
            // rebuild.
            ClanRankingPlayerWidget rowWidget = Pooling.WIDGET_POOL.obtain(ClanRankingPlayerWidget.class);
            rowWidget.setData(widgetData);
            rowWidgets.add(rowWidget);
        }
    }

    @Override
    public void setEmpty() {

        rowWidgets.freeChildren();
    }

    private Table constructRankingRowWidgetsSegment() {
        rowWidgets = new WidgetsContainer<>(1, 35);
        rowWidgets.padTop(30).defaults().growX().height(218);

        CustomScrollPane scrollPane = new CustomScrollPane(rowWidgets);
        Table scrollPaneHolder = new Table();
        scrollPaneHolder.pad(15, 18, 0, 18);
        scrollPaneHolder.setBackground(getRankingRowWidgetsSegmentBackground());

        // 1700 is the default height; ClanRankingContent lowers it through scrollPaneCell.
        scrollPaneCell = scrollPaneHolder.add(scrollPane).height(1700).growX().padBottom(55);

        return scrollPaneHolder;
    }

    public enum ClanRankingTabType {
        DAILY,
        WEEKLY
    }
}
