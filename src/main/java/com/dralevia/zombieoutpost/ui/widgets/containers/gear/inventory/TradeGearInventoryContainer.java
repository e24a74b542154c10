/*
 * Shows a trade gear item as an inventory cell, with pooled overlays for count, pinned, equipped,
 * selected and blueprint-part states. setData() clears every overlay through setEmpty() and then
 * re-adds only those that the item's state calls for. Each overlay is obtained from the widget
 * pool on first need and is detached and freed when removed. The gear view moves 15 units right
 * while a count badge is shown and returns to x = 0 otherwise.
 */
package com.dralevia.zombieoutpost.ui.widgets.containers.gear.inventory;

import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.data.ItemSaveData;
import com.dralevia.zombieoutpost.data.PeacefulGearItemData;
import com.dralevia.zombieoutpost.logic.gear.TradeGearManager;
import com.dralevia.zombieoutpost.ui.widgets.containers.TradeGearContainer;
import com.dralevia.zombieoutpost.ui.widgets.containers.components.CountComponent;
import com.dralevia.zombieoutpost.ui.widgets.containers.components.InvEquippedBadgeComponent;
import com.dralevia.zombieoutpost.ui.widgets.containers.components.PinnedBadgeComponent;
import com.dralevia.zombieoutpost.ui.widgets.containers.components.SelectedComponent;
import com.dralevia.zombieoutpost.ui.widgets.containers.components.blueprint.BlueprintPartComponent;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.Equipable;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.Pinnable;

public class TradeGearInventoryContainer extends AItemDataInventoryContainer implements Pinnable, Equipable {

    static {
        // Registers the constructor with the widget pool, passing an extra argument of 200.
        Pooling.WIDGET_POOL.addPool(TradeGearInventoryContainer::new, TradeGearInventoryContainer.class, 200);
    }

    private ItemSaveData saveData;

    /**
     * Gear view that every overlay badge is added to as a child.
     */
    protected final TradeGearContainer container;

    private CountComponent currentCountComponent;
    private PinnedBadgeComponent currentPinnedBadgeComponent;
    private InvEquippedBadgeComponent currentEquippedComponent;
    private SelectedComponent currentSelectedComponent;
    private BlueprintPartComponent currentBlueprintPartComponent;

    public TradeGearInventoryContainer() {
        container = new TradeGearContainer();

        add(container).grow();
    }

    @Override
    public void setAmount(int amount) {
        // A single item needs no count, so the gear goes back to x = 0 and the badge is released.
        if (amount == 1) {
            container.setX(0);
            removeCountComponent();
            return;
        }

        if (currentCountComponent == null) {
            currentCountComponent = Pooling.WIDGET_POOL.obtain(CountComponent.class);
        }

        container.addActor(currentCountComponent);
        // Any other amount, 0 included, shows the badge and moves the gear 15 units right to make
        // room.
        container.setX(15);
        currentCountComponent.setData(amount);
    }

    @Override
    public void setData(ItemSaveData data) {
        setEmpty();
        // This must follow setEmpty(), which sets saveData back to null.
        saveData = data;

        if (data == null) return;

        container.setData(data);

        // The blueprint-part marker is obtained fresh here because setEmpty() has just released
        // any earlier one.
        if (TradeGearManager.isBlueprintComponent(data)) {
            currentBlueprintPartComponent = Pooling.WIDGET_POOL.obtain(BlueprintPartComponent.class);
            container.addActor(currentBlueprintPartComponent);
        }

        if (TradeGearManager.isEquipped(data)) {
            setEquipped();
            // An equipped item always shows as a single item; for example, equipped gear with a
            // count of 3 shows no count badge and stays at x = 0.
            setAmount(1);
        } else {
            setUnequipped();
            setAmount(data.getCount());
        }

        // A locked item gets the pinned badge; an unlocked one has it removed.
        if (data.isLocked()) {
            setPinned();
        } else {
            setUnpinned();
        }
    }

    public void setGameData(PeacefulGearItemData itemData) {
        // Clears the saved item and every overlay, so only the game data is shown.
        setEmpty();
        container.setGameData(itemData);
    }

    @Override
    public void setEmpty() {
        saveData = null;
        container.setEmpty();
        // Undoes the count offset that setAmount may have applied.
        container.setX(0);
        removeAdditionalComponents();
    }

    @Override
    public void setPinned() {
        if (currentPinnedBadgeComponent == null) {
            // Obtained lazily and reused while attached; re-adding it moves it to the top of the
            // gear's children.
            currentPinnedBadgeComponent = Pooling.WIDGET_POOL.obtain(PinnedBadgeComponent.class);
        }
        container.addActor(currentPinnedBadgeComponent);
    }

    @Override
    public void setUnpinned() {
        removePinnedBadgeComponent();
    }

    @Override
    public void setEquipped() {
        if (currentEquippedComponent == null) {
            currentEquippedComponent = Pooling.WIDGET_POOL.obtain(InvEquippedBadgeComponent.class);
            // The scale provider is passed only when the badge is obtained, because removal frees
            // it and nulls the field, so each new instance gets it once.
            currentEquippedComponent.setData(container.getScaleProvider());
        }

        container.addActor(currentEquippedComponent);
    }

    @Override
    public void setUnequipped() {
        removeEquippedComponent();
    }

    @Override
    public void setSelected() {
        if (currentSelectedComponent == null) {
            currentSelectedComponent = Pooling.WIDGET_POOL.obtain(SelectedComponent.class);
        }

        container.addActor(currentSelectedComponent);
    }

    @Override
    public void setUnselected() {
        removeSelectedComponent();
    }

    @Override
    public boolean isSelected() {
        // True only while the selection badge exists, is visible and is attached to a parent.
        return currentSelectedComponent != null && currentSelectedComponent.isVisible() && currentSelectedComponent.hasParent();
    }

    /**
     * Releases all five overlays; each helper does nothing when its overlay is absent.
     */
    private void removeAdditionalComponents() {
        removeBlueprintPartComponent();
        removePinnedBadgeComponent();
        removeEquippedComponent();
        removeCountComponent();
        removeSelectedComponent();
    }



    private void removeBlueprintPartComponent() {
        if (currentBlueprintPartComponent == null) return;

        // Each helper detaches its overlay before freeing it to the pool, then clears the field so
        // the next use obtains a fresh instance.
        currentBlueprintPartComponent.remove();
        Pooling.WIDGET_POOL.free(currentBlueprintPartComponent);
        currentBlueprintPartComponent = null;
    }

    private void removeCountComponent() {
        if (currentCountComponent == null) return;

        currentCountComponent.remove();
        Pooling.WIDGET_POOL.free(currentCountComponent);
        currentCountComponent = null;
    }

    private void removePinnedBadgeComponent() {
        if (currentPinnedBadgeComponent == null) return;

        currentPinnedBadgeComponent.remove();
        Pooling.WIDGET_POOL.free(currentPinnedBadgeComponent);
        currentPinnedBadgeComponent = null;
    }

    private void removeEquippedComponent() {
        if (currentEquippedComponent == null) return;

        currentEquippedComponent.remove();
        Pooling.WIDGET_POOL.free(currentEquippedComponent);
        currentEquippedComponent = null;
    }

    private void removeSelectedComponent() {
        if (currentSelectedComponent == null) return;

        currentSelectedComponent.remove();
        Pooling.WIDGET_POOL.free(currentSelectedComponent);
        currentSelectedComponent = null;
    }
}
