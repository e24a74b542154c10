/*
 * Shows a blueprint as an inventory cell, adding a count badge and a selection badge as separate
 * actors. Both badges are taken from the shared widget pool when first needed and returned to it
 * when removed. setData() clears the cell before each fill, so a reused instance never keeps
 * badges from a previous item.
 */
package com.dralevia.zombieoutpost.ui.widgets.containers.gear.inventory;

import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.data.ItemSaveData;
import com.dralevia.zombieoutpost.data.PeacefulGearItemData;
import com.dralevia.zombieoutpost.ui.widgets.containers.BlueprintContainer;
import com.dralevia.zombieoutpost.ui.widgets.containers.components.CountComponent;
import com.dralevia.zombieoutpost.ui.widgets.containers.components.blueprint.BlueprintSelectedComponent;

public class BlueprintInventoryContainer extends AItemDataInventoryContainer {

    static {
        // Registers the constructor with the widget pool, so obtain() can create cells of this
        // class.
        Pooling.WIDGET_POOL.addPool(BlueprintInventoryContainer::new, BlueprintInventoryContainer.class);
    }



    protected final BlueprintContainer container;

    private CountComponent currentCountComponent;
    private BlueprintSelectedComponent currentSelectedComponent;

    public BlueprintInventoryContainer() {
        container = new BlueprintContainer();
        container.setFillParent(true);
        container.setPressedScale(1);

        add(container).grow();
    }

    @Override
    public void setAmount(int amount) {
        // An amount of exactly 1 hides the count; any other value, 0 included, shows the badge.
        if (amount == 1) {
            removeCountComponent();
            return;
        }

        if (currentCountComponent == null) {
            currentCountComponent = Pooling.WIDGET_POOL.obtain(CountComponent.class);
        }

        // The badge is re-added on every call; in scene2d this moves it to the end of the child
        // list, so it draws above the blueprint.
        container.addActor(currentCountComponent);
        currentCountComponent.setData(amount);
    }

    @Override
    public void setEmpty() {
        container.setEmpty();
        // Also drops any selection, so loading new data always starts unselected.
        removeAdditionalComponents();
    }

    @Override
    public void setSelected() {
        if (currentSelectedComponent == null) {
            currentSelectedComponent = Pooling.WIDGET_POOL.obtain(BlueprintSelectedComponent.class);
        }

        container.addActor(currentSelectedComponent);
    }

    @Override
    public void setUnselected() {
        removeSelectedComponent();
    }

    @Override
    public boolean isSelected() {
        // Counts as selected only while the badge exists, is visible and is attached to a parent.
        return currentSelectedComponent != null && currentSelectedComponent.isVisible() && currentSelectedComponent.hasParent();
    }

    @Override
    public void setData(ItemSaveData data) {
        setEmpty();
        // A null item leaves the cell empty with no badges.
        if (data == null) return;
        setAmount(data.getCount());
        container.setData(data);
    }

    public void setGameData(PeacefulGearItemData itemData) {
        container.setGameData(itemData);
    }

    private void removeAdditionalComponents() {
        removeCountComponent();
        removeSelectedComponent();
    }

    private void removeCountComponent() {
        if (currentCountComponent == null) return;

        // The badge is detached before it goes back to the pool, so the pool never hands out an
        // actor that is still attached, and the field is cleared so the next call obtains a fresh
        // one.
        currentCountComponent.remove();
        Pooling.WIDGET_POOL.free(currentCountComponent);
        currentCountComponent = null;
    }

    private void removeSelectedComponent() {
        if (currentSelectedComponent == null) return;

        currentSelectedComponent.remove();
        Pooling.WIDGET_POOL.free(currentSelectedComponent);
        currentSelectedComponent = null;
    }
}
