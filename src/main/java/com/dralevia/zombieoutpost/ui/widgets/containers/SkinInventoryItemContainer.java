/*
 * Wraps a MilitaryGearSkinContainer as an item in the universal inventory and adds locked and
 * equipped overlays on request. The inventory drives it through setData, setLocked/setUnlocked and
 * setEquipped/setUnequipped. Both overlays are attached to the inner container and built against
 * its current skin addon, so they are set after setData. Clicking the inner container opens
 * SkinInfoDialog for the current skin.
 */
package com.dralevia.zombieoutpost.ui.widgets.containers;

import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.data.MilitaryGearSkinData;
import com.dralevia.zombieoutpost.ui.dialogs.missions.SkinInfoDialog;
import com.dralevia.zombieoutpost.ui.widgets.containers.components.MilitaryGearSkinEquippedComponent;
import com.dralevia.zombieoutpost.ui.widgets.containers.components.MilitaryGearSkinLockedComponent;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.IDataContainer;
import com.dralevia.zombieoutpost.ui.widgets.universal.inventory.UniversalInventory;

public class SkinInventoryItemContainer extends PressableTable implements IDataContainer<MilitaryGearSkinData>,
        UniversalInventory.UniversalInventoryItem  {

    static {
        Pooling.WIDGET_POOL.addPool(SkinInventoryItemContainer::new, SkinInventoryItemContainer.class);
    }

    private MilitaryGearSkinData data;

    private final MilitaryGearSkinContainer container = new MilitaryGearSkinContainer();
    /**
     * The locked overlay is created with new and simply dropped on removal, while the equipped
     * overlay comes from the widget pool and is freed.
     */
    private MilitaryGearSkinLockedComponent currentLockedComponent;
    private MilitaryGearSkinEquippedComponent currentEquippedComponent;

    public MilitaryGearSkinData getData() {
        return data;
    }

    public SkinInventoryItemContainer() {
        this.container.setPressedScale(1f);
        this.container.setOnClick(() -> {
            // An emptied slot opens no dialog.
            if (this.data == null) return;
            SkinInfoDialog.show(this.data);
        });

        this.add(this.container).grow();
    }

    @Override
    public void setData(MilitaryGearSkinData data) {
        // Overlays are bound to the previous skin addon, so they are dropped here. The lock and
        // equip setters build fresh ones for the new data.
        removeAdditionalComponents();
        this.data = data;

        this.container.setData(data);
    }

    @Override
    public void setEmpty() {
        // data is left unchanged here, so getData and getId still report the last skin.
        this.container.setEmpty();
        removeAdditionalComponents();
    }

    @Override
    public boolean isLocked() {
        // Counts as locked only while the overlay exists, is attached and is visible.
        return currentLockedComponent != null && currentLockedComponent.hasParent() && currentLockedComponent.isVisible();
    }

    @Override
    public void setLocked() {
        if (currentLockedComponent == null) {
            // Reused across calls, and built around whatever skin addon the container holds when
            // it is created, which may be null.
            currentLockedComponent = new MilitaryGearSkinLockedComponent(this.container.getSkinAddonComponent());
        }

        // Scene2D detaches an actor from any previous parent before adding it, so repeated calls
        // don't duplicate the overlay; toFront then draws it above the container's other children.
        container.addActor(currentLockedComponent);
        currentLockedComponent.toFront();
    }

    @Override
    public void setUnlocked() {
        removeLockedComponent();
    }

    @Override
    public String getId() {
        return data.getName();
    }

    @Override
    public void setEquipped() {
        if (currentEquippedComponent == null) {
            this.currentEquippedComponent = Pooling.WIDGET_POOL.obtain(MilitaryGearSkinEquippedComponent.class);
            // A pooled instance gets its scale provider and addon only when first obtained; later
            // calls just re-attach it.
            this.currentEquippedComponent.setData(container.getScaleProvider(), this.container.getSkinAddonComponent());
        }
        container.addActor(this.currentEquippedComponent);
    }

    @Override
    public void setUnequipped() {
        removeEquippedComponent();
    }

    public void removeAdditionalComponents() {
        removeLockedComponent();
        removeEquippedComponent();
    }

    private void removeLockedComponent() {
        if (currentLockedComponent == null) return;
        currentLockedComponent.remove();
        currentLockedComponent = null;
    }

    private void removeEquippedComponent() {
        if (currentEquippedComponent == null) return;
        this.currentEquippedComponent.remove();
        Pooling.WIDGET_POOL.free(this.currentEquippedComponent);
        this.currentEquippedComponent = null;
    }
}
