/*
 * A selectable, pressable square slot that wraps a content table, such as an emblem icon, on a
 * rounded background. Clicks go to a PressableTable overlay that holds the content. A pooled
 * checkmark component added on top marks the selected state, and isSelected reports whether that
 * checkmark is currently attached.
 */
package com.dralevia.zombieoutpost.clans.dialogs.change;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.Selectable;

public class ClanFlagIconWidgetSlot extends Table implements Selectable {

    private final Container<Table> contentContainer;
    private ClanFlagSlotSelectedComponent selectedComponent;
    private final PressableTable pressableOverlay;


    public ClanFlagIconWidgetSlot() {
        this.contentContainer = new Container<>();
        contentContainer.fill();

        this.pressableOverlay = new PressableTable();

        // The content sits 30 pixels inside the pressable overlay, so the whole slot area, padding
        // included, reacts to presses.
        pressableOverlay.add(contentContainer).grow().pad(30f);

        Drawable squircleBackground = Squircle.SQUIRCLE_50.getDrawable(Color.valueOf("#bdada2"));

        setBackground(squircleBackground);
        add(pressableOverlay).grow();
    }

    public void setContent(Table table) {
        this.contentContainer.setActor(table);
    }

    public void setOnClick(Runnable onClick) {
        pressableOverlay.setOnClick(onClick);
    }

    /**
     * The checkmark is taken from the widget pool only when none is held. Calling this again
     * reuses the same instance, so only one checkmark is attached.
     */
    @Override
    public void setSelected() {
        if (selectedComponent == null) {
            selectedComponent = Pooling.WIDGET_POOL.obtain(ClanFlagSlotSelectedComponent.class);
        }

        addActor(selectedComponent);
    }

    /**
     * Detaches the checkmark, returns it to the pool and drops the reference, so the next
     * selection obtains a new instance.
     */
    @Override
    public void setUnselected() {
        if (selectedComponent == null) return;
        selectedComponent.remove();
        Pooling.WIDGET_POOL.free(selectedComponent);
        selectedComponent = null;
    }

    /**
     * True only while a checkmark instance is held and still attached to a parent.
     */
    @Override
    public boolean isSelected() {
        return selectedComponent != null && selectedComponent.hasParent();
    }
}
