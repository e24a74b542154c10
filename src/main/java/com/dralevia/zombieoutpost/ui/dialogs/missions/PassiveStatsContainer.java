/*
 * Lays out pooled stat entries in one horizontal row, each one an icon beside a StatWidget value.
 * addStat obtains an entry from the pool, fills it and fixes the alignment of the row's cells.
 * freeStats and setEmpty return all entries to the pool so the container can be refilled.
 */
package com.dralevia.zombieoutpost.ui.dialogs.missions;

import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.logic.missions.MStat;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;
import com.dralevia.zombieoutpost.ui.widgets.missions.StatWidget;

public class PassiveStatsContainer extends Table {

    /**
     * Pooled row entry. Its icon cell stays empty until setStat, and setEmpty clears it again so a
     * reused entry shows no leftover icon.
     */
    public static class PassiveStatWidget extends Table {

        private final StatWidget statWidget;
        private final Image statIcon;
        private final Cell<?> iconCell;

        static {
            Pooling.WIDGET_POOL.addPool(PassiveStatWidget::new, PassiveStatWidget.class);
        }

        public PassiveStatWidget() {
            statWidget = StatWidget.MAKE(GameFont.STROKED_28, GameFont.STROKED_28, ColorLibrary.WHITE.getColor(),
                ColorLibrary.WHITE.getColor());
            statIcon = new Image();
            statIcon.setScaling(Scaling.fill);
            this.iconCell = add().padTop(10).padRight(12f);
            add(statWidget);
        }

        public void setStat(MStat stat, float value, boolean withAdditive, boolean asPositive) {
            statWidget.setStat(stat, value, withAdditive, asPositive);
            statIcon.setDrawable(stat.getDrawable());
            iconCell.setActor(statIcon);
        }

        public void setEmpty() {
            iconCell.setActor(null);
            statWidget.setEmpty();
        }
    }

    /**
     * Keyed by stat. Adding the same stat twice replaces the map entry, while both entries stay in
     * the row.
     */
    private final ObjectMap<MStat, PassiveStatWidget> statContainers = new ObjectMap<>();

    private final WidgetsContainer<PassiveStatWidget> widgetsContainer;

    static {
        Pooling.WIDGET_POOL.addPool(PassiveStatsContainer::new, PassiveStatsContainer.class);
    }

    public PassiveStatsContainer() {
        this.pad(0, 36, 0, 36);
        this.widgetsContainer = WidgetsContainer.makeHorizontal();
        widgetsContainer.defaults().expandX().center();

        this.add(widgetsContainer).growX();
    }

    /**
     * Alignment trace: a single stat keeps the default centre. Adding a second moves the first
     * cell left and puts the new one right. Adding a third re-centres the previous last cell and
     * puts the new one right, giving left, centre, right; a fourth gives left, centre, centre,
     * right.
     */
    public void addStat(MStat stat, float value, boolean withAdditive, boolean asPositive) {
        PassiveStatWidget statContainer = Pooling.WIDGET_POOL.obtain(PassiveStatWidget.class);

        statContainer.setStat(stat, value, withAdditive, asPositive);
        statContainers.put(stat, statContainer);

        // These checks run before the new entry is added, so size counts only the entries already
        // in the row; with none, neither branch applies.
        if (this.widgetsContainer.getWidgets().size == 1) {
            this.widgetsContainer.getCells().first().left();
        } else if (this.widgetsContainer.getWidgets().size > 1) {
            this.widgetsContainer.getCells().peek().center();
        }

        this.widgetsContainer.add(statContainer);

        if (this.widgetsContainer.getWidgets().size != 1) {
            this.widgetsContainer.getCells().peek().right();
        }
    }

    /**
     * Returns every entry to the pool and clears the map, so the next addStat starts the alignment
     * again from a single entry.
     */
    public void freeStats() {
        this.widgetsContainer.freeChildren();
        statContainers.clear();
    }

    public void setEmpty() {
        freeStats();
    }

}
