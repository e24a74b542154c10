/*
 * Lists non-fatal errors as pooled row widgets in a scroll pane, one row per map key, each with
 * its count. setData frees the previous rows first, so calling it again replaces the list rather
 * than appending to it.
 */
package com.dralevia.zombieoutpost.logic;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;

public class NonFatalListDialog extends ADialog {

    private WidgetsContainer<NonFatalRowWidget> scrollPaneContent;

    public NonFatalListDialog() {
        initDialogBorder();
    }

    @Override
    protected void constructContent(Table contentTable) {
        CustomScrollPane scrollPane = WidgetLibrary.SCROLL_PANE(this.scrollPaneContent = new WidgetsContainer<>(950, 260, 1, 30));

        contentTable.pad(40f);
        contentTable.add(scrollPane).growX().height(1000f);
    }

    public void setData(ObjectIntMap<ThrowableWrapper> nonFatal3months) {
        scrollPaneContent.freeChildren();

        // Rows follow ObjectIntMap iteration order, which is not sorted by count.
        for (ObjectIntMap.Entry<ThrowableWrapper> entry : nonFatal3months) {
            NonFatalRowWidget object = Pooling.WIDGET_POOL.obtain(NonFatalRowWidget.class);
            // Each row gets the throwable unwrapped from its key and the map value as its count.
            object.setData(new NonFatalData(entry.key.getThrowable(), entry.value));
            scrollPaneContent.add(object);
        }
    }

    @Override
    protected String getDialogTitle() {
        return "Non-fatal errors";
    }
}
