/*
 * A horizontally padded row of pooled stat entries. addStat refuses a new entry once the container
 * holds getWidgetPerRow widgets and logs an error instead. setEmpty releases every entry so the
 * row can be filled again. The row and its entries both register factories with the widget pool.
 */
package com.dralevia.zombieoutpost.ui.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.logic.missions.MStat;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.widgets.missions.StatWidget;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StatsRowWidget extends Table {

    private static final Logger log = LoggerFactory.getLogger(StatsRowWidget.class);

    private final WidgetsContainer<StatRowWidget> widgetsContainer;

    /**
     * Wraps a StatWidget with white text and a green value in stroked size-28 fonts. The text cell
     * is capped at 700 width so long titles do not widen the row.
     */
    public static class StatRowWidget extends Table {

        static {
            Pooling.WIDGET_POOL.addPool(StatRowWidget::new, StatRowWidget.class);
        }

        private final StatWidget statWidget;

        public StatWidget getStatWidget() {
            return statWidget;
        }

        public StatRowWidget() {
            statWidget = StatWidget.MAKE(GameFont.STROKED_28, GameFont.STROKED_28, ColorLibrary.WHITE.getColor(), Color.valueOf("#8ceb2f"));
            // Caps the text cell at 700 width.
            statWidget.getTextLabelCell().maxWidth(700);
            add(statWidget).growX();
        }

        public void setStat(MStat stat, float value, boolean showSign, boolean valueEdit) {
            statWidget.setStat(stat, value, showSign, valueEdit);
        }
    }

    static {
        Pooling.WIDGET_POOL.addPool(StatsRowWidget::new, StatsRowWidget.class);
    }

    public StatsRowWidget() {
        pad(0, 34, 0, 34);
        widgetsContainer = new WidgetsContainer<>(1);
        widgetsContainer.defaults().growX();
        add(widgetsContainer).growX();
    }

    public void addStat(MStat stat, float value, boolean showSign, boolean valueEdit) {
        // Once the row is full, the extra stat is logged and dropped; it does not wrap to a new
        // row.
        if(widgetsContainer.getWidgets().size == widgetsContainer.getWidgetPerRow()) {
            log.error("Cant add more than {} stats per row", widgetsContainer.getWidgetPerRow());
            return;
        }

        // The entry is obtained only after the capacity check, so a rejected stat never takes a
        // widget from the pool.
        StatRowWidget statRowWidget = Pooling.WIDGET_POOL.obtain(StatRowWidget.class);
        statRowWidget.setStat(stat, value, showSign, valueEdit);
        widgetsContainer.add(statRowWidget);
    }

    public void setEmpty() {
        // After this the row counts as empty, so addStat accepts entries up to the limit again.
        widgetsContainer.freeChildren();
    }
}
