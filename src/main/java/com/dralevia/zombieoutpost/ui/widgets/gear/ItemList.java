/*
 * Lays out item tiles in a content table wrapped in a scroll pane that can be limited to vertical
 * scrolling. Subclasses configure the content and add initial empty tiles through hooks, and
 * animateOpen plays a staggered pop-in over the tracked widgets.
 */
package com.dralevia.zombieoutpost.ui.widgets.gear;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;

public abstract class ItemList extends Table {
    protected Array<ItemWidget> widgets = new Array<>();
    protected Table content;
    protected final CustomScrollPane scrollPane;

    public CustomScrollPane getScrollPane() {
        return scrollPane;
    }

    public ItemList() {
        content = new Table();
        // content must exist before this hook runs; both hooks are called from the constructor,
        // before subclass field initializers, so overrides must not rely on their own initialized
        // fields.
        initContent();

        scrollPane = WidgetLibrary.SCROLL_PANE(content);
        add(scrollPane).grow().padBottom(25);
        initEmptyItems();

        pack();
    }

    public Array<ItemWidget> getWidgets() {
        return widgets;
    }

    protected void initContent () {
        content.padLeft(10).padTop(25).top().left().defaults().space(30).size(230);
    }

    public void enableScrolling() {
        // The first flag disables horizontal scrolling and the second vertical, so only vertical
        // scrolling stays on; the view also jumps back to the top.
        scrollPane.setScrollingDisabled(true, false);

        scrollPane.setScrollY(0);
    }

    public void disableScrolling() {
        scrollPane.setScrollingDisabled(true, true);
    }

    public void animateOpen () {
        float delay = 0.0f;
        for(ItemWidget widget : widgets) {
            if(widget.isEmpty()) continue;

            widget.setTransform(true);
            widget.setOrigin(Align.center);

            widget.clearActions();

            // Empty slots are skipped without adding delay, and each animated tile starts 0.017 s
            // after the previous one, so the third non-empty tile waits 0.051 s.
            delay += 0.017f;


            widget.setScale(0.90f);

            widget.addAction(Actions.sequence(
                    Actions.delay(delay),
                    Actions.scaleTo(1.09f, 1.09f, 0.12f, Interpolation.pow3Out),
                    Actions.scaleTo(1.00f, 1.00f, 0.12f, Interpolation.linear),
                    Actions.run(() -> {
                        // Transform is needed only while the scale differs from 1, so it is
                        // switched off once the bounce ends.
                        widget.setTransform(false);
                    })
            ));
        }
    }

    protected void initEmptyItems() {

    }

    public void reload () {

    }
}
