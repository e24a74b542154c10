/*
 * Builds the missions page as a scrollable column on a dark background: a container with the
 * zombie-hunt and arena widgets, followed by a coming-soon widget. The two row widgets are created
 * in constructContent and kept in fields, so show relies on that method having run first. Each
 * show refreshes the arena row only when it is unlocked and always re-evaluates the hunt row.
 */
package com.dralevia.zombieoutpost.ui.pages.missions;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.main.APage;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;

public class MissionsPage extends APage {
    private static final int WIDGET_HEIGHT = 385;
    private static final int WIDGET_SPACE = 60;

    private ArenaMissionRowWidget arenaMissionRowWidget;
    private ZombieHuntMissionsRowWidget zombieHuntMissionsRowWidget;

    public ArenaMissionRowWidget getArenaMissionRowWidget () {
        return arenaMissionRowWidget;
    }

    public ZombieHuntMissionsRowWidget getZombieHuntMissionsRowWidget () {
        return zombieHuntMissionsRowWidget;
    }

    @Override
    protected void constructContent (Table content) {
        setBackground(Resources.getDrawable("ui/ui-white-pixel", Color.valueOf("#373331")));

        arenaMissionRowWidget = new ArenaMissionRowWidget();
        zombieHuntMissionsRowWidget = new ZombieHuntMissionsRowWidget();
        ComingSoonWidget comingSoonWidget = new ComingSoonWidget();

        // The container has a single column, so the hunt widget sits above the arena widget, each
        // 385 high with 60 between them.
        WidgetsContainer<ASubPageWidget> widgetWidgetsContainer = new WidgetsContainer<>(1);
        widgetWidgetsContainer.defaults().space(60).growX().height(WIDGET_HEIGHT);
        widgetWidgetsContainer.add(zombieHuntMissionsRowWidget);
        widgetWidgetsContainer.add(arenaMissionRowWidget);

        Table wrapper = new Table();

        // The top padding of 115 is much larger than the 30 on the other sides.
        wrapper.pad(115, 30, 30, 30);
        wrapper.top().defaults().growX();
        wrapper.add(widgetWidgetsContainer);
        wrapper.row();
        wrapper.add(comingSoonWidget).height(WIDGET_HEIGHT).spaceTop(60);

        CustomScrollPane scrollPane = WidgetLibrary.SCROLL_PANE(wrapper);

        content.top();
        content.add(scrollPane).grow();
    }

    @Override
    public void show() {
        super.show();

        // A locked arena row keeps its current contents; its data is refreshed only while it is
        // unlocked.
        if(!arenaMissionRowWidget.isLocked()) {
            arenaMissionRowWidget.updateData();
        }

        zombieHuntMissionsRowWidget.reevaluate();
    }

    @Override
    protected void initCurrencyArray() {
        // The page's top panel shows these two currencies.
        topPanelCurrencyArray.add(Currency.HC, Currency.RW);
    }
}
