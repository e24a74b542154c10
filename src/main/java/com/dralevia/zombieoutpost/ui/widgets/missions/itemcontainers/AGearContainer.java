/*
 * Base for gear slot tiles. It holds a fitted Image icon in a table cell, the current save record,
 * the gear slot and an empty flag, plus a set of overlay layer widgets stacked in a fixed order.
 * Subclasses build the layout, assign iconCell and implement setRarity, while setData stores the
 * record and takes its slot. Layers are created once per class by reflection, cached in
 * initedLayers, and attached or detached on demand, so a removed layer keeps its state when it is
 * added again.
 */
package com.dralevia.zombieoutpost.ui.widgets.missions.itemcontainers;

import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.reflect.ClassReflection;
import com.badlogic.gdx.utils.reflect.ReflectionException;
import com.dralevia.engine.data.Rarity;
import com.dralevia.zombieoutpost.data.ItemSaveData;
import com.dralevia.zombieoutpost.data.PeacefulGearItemData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;
import com.dralevia.zombieoutpost.ui.widgets.LayerWidget;
import com.dralevia.zombieoutpost.ui.widgets.missions.layerwidgets.DarkTransparentLayer;
import com.dralevia.zombieoutpost.ui.widgets.missions.layerwidgets.InUseLayerWidget;

public abstract class AGearContainer extends BorderedTable {
    protected final ObjectMap<Class<? extends LayerWidget>, LayerWidget> initedLayers = new ObjectMap<>();
    protected boolean empty;
    protected final Image icon;
    protected Cell<?> iconCell;
    protected ItemSaveData itemSaveData;
    /**
     * Z-index per exact layer class; a class not listed here, including a subclass of a listed
     * one, falls back to 15 in addLayer.
     */
    protected static final ObjectIntMap<Class<? extends LayerWidget>> layerOrderMap = new ObjectIntMap<>();

    static {
        layerOrderMap.put(PeacefulGearContainer.BlueprintLayer.class, 4);
        layerOrderMap.put(PeacefulGearContainer.CheckMarkLayer.class, 5);
        layerOrderMap.put(InUseLayerWidget.class, 6);
        layerOrderMap.put(LayerWidget.class, 7);
        layerOrderMap.put(DarkTransparentLayer.class, 8);
    }

    protected PeacefulGearItemData.GearSlot slot;

    abstract void setRarity(Rarity rarity);

    public Cell<?> getIconCell() {
        return iconCell;
    }

    public AGearContainer() {
        icon = new Image();
        icon.setScaling(Scaling.fit);
    }

    public ItemSaveData getItemSaveData() {
        return itemSaveData;
    }

    public boolean isEmpty() {
        return empty;
    }

    public void setSlot(PeacefulGearItemData.GearSlot slot) {
        this.slot = slot;
    }

    public void setIcon(Drawable drawable) {
        icon.setDrawable(drawable);
    }

    public void setData(ItemSaveData itemSaveData) {
        this.itemSaveData = itemSaveData;
        // A null record leaves the previously set slot in place, so an empty tile can still know
        // which slot it stands for.
        if (itemSaveData != null) {
            this.slot = itemSaveData.getSlot();
        }
    }

    public <T extends LayerWidget> T addLayer(Class<T> layer) {
        final LayerWidget widget = obtainLayerWidget(layer);
        addActor(widget);
        // Reattaching a cached widget reuses the same instance; the z-index is applied after
        // addActor because it orders the widget among the current children, so a CheckMarkLayer at
        // 5 sits above a BlueprintLayer at 4.
        widget.setZIndex(layerOrderMap.get(layer, 15));
        return (T) widget;
    }

    protected <T extends LayerWidget> T obtainLayerWidget(Class<T> layer) {
        // One instance per class: the first request builds it through its no-argument constructor
        // and caches it, and a ReflectionException is rethrown unchecked.
        if (!initedLayers.containsKey(layer)) {
            try {
                T widget = ClassReflection.newInstance(layer);
                initedLayers.put(layer, widget);
                return widget;
            } catch (ReflectionException reflectionException) {
                throw new RuntimeException(reflectionException);
            }
        } else {
            return (T) initedLayers.get(layer);
        }
    }

    public <T extends LayerWidget> void removeLayer(Class<T> layer) {
        if (initedLayers.containsKey(layer)) {
            // Only detaches the widget; the instance stays cached for the next addLayer.
            initedLayers.get(layer).remove();
        }
    }

    public void clearLayers() {
        for (ObjectMap.Entry<Class<? extends LayerWidget>, LayerWidget> entry : initedLayers) {
            entry.value.remove();
        }
    }

    public PeacefulGearItemData getItemData() {
        // Resolves the catalogue entry by the record's identifier; the cast fails if that entry is
        // not gear data.
        if(itemSaveData == null) return null;
        return (PeacefulGearItemData) GameData.get().getItemMap().get(itemSaveData.getIdentifier());
    }
}
