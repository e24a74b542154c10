/*
 * Base wrapper that holds one gear widget and forwards reset, checkmark and selection calls to it.
 * The wrapper has no background or border of its own, so only the wrapped tile is visible.
 */
package com.dralevia.zombieoutpost.ui.widgets.missions.itemcontainers.gear;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;

public abstract class AGearWidgetContainer extends BorderedTable {
    private Table containerSelectedView;

    /**
     * Clears this wrapper's own handlers, actions, alpha and highlight, then resets the wrapped
     * widget as well.
     */
    public void resetToDefaults() {
        setOnClick(null);
        setOnTouchDown(null);
        clearActions();
        getColor().a = 1f;
        if(containerSelectedView != null) {
            containerSelectedView.remove();
        }
        getUnderlyingWidget().resetToDefaults();
    }

    public AGearWidgetContainer () {
        super();
        setBackground((Drawable) null);
        setBorderDrawable(null);
    }

    public void setCheckmarkView (boolean needsCheckMarkView) {
        getUnderlyingWidget().setCheckmarkView(needsCheckMarkView);
    }

    /**
     * The wrapper builds its own highlight from the wrapped widget's constructSelectedView, so
     * both use the same shape. The highlight is created on the first call even when deselecting.
     * toFront keeps the wrapped tile drawn above the wrapper's highlight.
     */
    public void setSelectedView (boolean needsSelectedView) {
        AGearWidget underlyingWidget = getUnderlyingWidget();
        underlyingWidget.setSelectedView(needsSelectedView);

        if(containerSelectedView == null) {
            containerSelectedView = underlyingWidget.constructSelectedView();
        }

        if(needsSelectedView) {
            addActor(containerSelectedView);
        } else {
            if(containerSelectedView != null) {
                containerSelectedView.remove();
            }
        }
        underlyingWidget.toFront();
    }

    protected abstract AGearWidget getUnderlyingWidget ();

    public void setAmount (int amount) {

    }
}
