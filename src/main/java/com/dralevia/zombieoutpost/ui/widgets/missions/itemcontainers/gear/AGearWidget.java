/*
 * Base widget for a gear item tile that stacks optional overlay layers and a notification badge on
 * top of whatever a subclass builds. The constructor calls the subclass's assemble first, then
 * adds a full-size layer container, then adds the badge. Scene2d draws children in insertion
 * order, so the layers cover the assembled content and the badge covers the layers. Selected and
 * checkmark overlays are built lazily, cached, and placed in the layer container. resetToDefaults
 * clears them and the per-use state so a tile can be reused for another item.
 */
package com.dralevia.zombieoutpost.ui.widgets.missions.itemcontainers.gear;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.ItemSaveData;
import com.dralevia.zombieoutpost.data.PeacefulGearItemData;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;
import com.dralevia.zombieoutpost.ui.widgets.NotificationWidget;

/**
 * Subclasses fill the tile in assemble and supply data through the two setData overloads.
 */
public abstract class AGearWidget extends BorderedTable {
    private Table checkmarkLayer;
    private Table selectedLayer;

    public Table getSelectedLayer () {
        return selectedLayer;
    }

    protected float notificationOffsetX = 0, notificationOffsetY = 0;

    protected final Table layerContainer;

    private NotificationWidget notificationWidget;

    /**
     * assemble runs inside this constructor, before subclass field initializers and constructor
     * bodies. Fields it assigns must therefore have no initializers. It also cannot use
     * layerContainer, which is still null at that point.
     */
    public AGearWidget () {
        assemble();

        layerContainer = new Table();
        layerContainer.setFillParent(true);
        addActor(layerContainer);

        addNotificationWidget(notificationWidget = new NotificationWidget(55));
        hideNotification();
    }

    public void resetToDefaults() {
        // This removes the selected and checkmark layers from the tile but keeps the cached
        // tables, so a later setSelectedView or setCheckmarkView re-adds the same instances.
        layerContainer.clearChildren();

        // Remove actions and touch down
        showNotification(false);
        clearActions();
        setOnClick(null);
        setOnTouchDown(null);
        // Alpha is restored after clearActions because a fade action stopped midway would
        // otherwise leave the reused tile partly transparent.
        getColor().a = 1f;
    }

    /**
     * Use the returned table {@link #constructSelectedView()} to add different view layers
     * @param needsSelectedView if true, the {@link #constructSelectedView()} table will be added to the widget and shown
     */
    public void setSelectedView (boolean needsSelectedView) {
        if(needsSelectedView) {
            // Built once on first request and reused on every later toggle.
            if(selectedLayer == null) {
                selectedLayer = constructSelectedView();
            }
            addLayer(selectedLayer);
        } else {
            if(selectedLayer != null) {
                selectedLayer.remove();
            }
        }
    }

    public void setCheckmarkView (boolean needsCheckMarkView) {
        if(needsCheckMarkView) {
            // Built on first use and cached like the selected layer.
            if(checkmarkLayer == null) {
                checkmarkLayer = constructCheckmarkView();
            }
            addLayer(checkmarkLayer);
        } else {
            if(checkmarkLayer != null) {
                checkmarkLayer.remove();
            }
        }
    }

    /**
     * Creates a {@link Table} with a semi-translucent white background for the same shape as this one
     */
    protected Table constructSelectedView() {
        Table t = new Table();
        t.setFillParent(true);

        t.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("ffffff70")));

        return t;
    }

    private Table constructCheckmarkView() {
        Table t = new Table();
        t.setFillParent(true);

        Image checkmarkImage = new Image(Resources.getDrawable("ui/icons/quests/ui-quest-collect-icon"), Scaling.fit);
        // The icon is pinned to the top-left corner at a fixed 56 by 70 size.
        t.add(checkmarkImage).expand().top().left().size(56, 70);

        return t;
    }

    protected void addLayer (Table table) {
        layerContainer.addActor(table);
    }

    private void showNotification () {
        if(notificationWidget == null) return;
        notificationWidget.setVisible(true);
    }

    private void hideNotification () {
        if(notificationWidget == null) return;
        notificationWidget.setVisible(false);
    }

    public void showNotification (boolean show) {
        if (show) {
            showNotification();
        } else {
            hideNotification();
        }
    }

    /**
     * The badge is appended after existing children so it draws above them, and it is positioned
     * immediately from the current size.
     */
    public void addNotificationWidget (NotificationWidget notificationWidget) {
        this.notificationWidget = notificationWidget;
        addActor(notificationWidget);
        updateNotificationWidgetPosition();
    }

    /**
     * The badge position depends on this widget's size, so it is recomputed on every resize.
     */
    @Override
    protected void sizeChanged () {
        super.sizeChanged();
        if(notificationWidget != null) {
            updateNotificationWidgetPosition();
        }
    }

    /**
     * Centres the badge on the top-right corner, then shifts it inward by the offsets. For
     * example, a 232 by 232 tile with a 56 by 56 badge and offsets of 20 gives x = 232 − 28 − 20 =
     * 184 and y = 184. Offsets changed after construction take effect at the next resize or
     * addNotificationWidget call.
     */
    private void updateNotificationWidgetPosition () {
        if(notificationWidget == null) return;

        final float notificationY = getHeight() - notificationWidget.getHeight() / 2 - notificationOffsetY;
        final float notificationX = getWidth() - notificationWidget.getWidth() / 2 - notificationOffsetX;
        notificationWidget.setPosition(notificationX, notificationY);
    }

    protected abstract void assemble();

    public abstract void setData (ItemSaveData itemSaveData);

    public abstract void setData(PeacefulGearItemData itemData);

    /**
     * The default does nothing; subclasses that display a count override it.
     */
    public void setAmount (int amount) {

    }

}
