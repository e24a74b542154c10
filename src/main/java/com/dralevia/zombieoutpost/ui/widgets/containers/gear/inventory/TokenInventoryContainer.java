/*
 * Shows a token as an inventory cell, with a count badge and a selection badge drawn over the
 * token. Both badges are taken from the shared widget pool on demand and are freed back to it when
 * removed. setData() empties the cell first, then shows the count and passes the item to the token
 * view.
 */
package com.dralevia.zombieoutpost.ui.widgets.containers.gear.inventory;

import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.data.ItemSaveData;
import com.dralevia.zombieoutpost.data.PeacefulGearItemData;
import com.dralevia.zombieoutpost.ui.widgets.containers.TokenContainer;
import com.dralevia.zombieoutpost.ui.widgets.containers.components.CountComponent;
import com.dralevia.zombieoutpost.ui.widgets.containers.components.SelectedComponent;

public class TokenInventoryContainer extends AItemDataInventoryContainer {

    static {
        // Registers the constructor with the widget pool, so this class can be obtained from it.
        Pooling.WIDGET_POOL.addPool(TokenInventoryContainer::new, TokenInventoryContainer.class);
    }


    protected final TokenContainer container;

    private CountComponent currentCountComponent;
    private SelectedComponent currentSelectedComponent;

    public TokenInventoryContainer() {
        container = new TokenContainer();

        add(container).grow();
    }

    @Override
    public void setAmount(int amount) {
        // the amount component is shown even when the amount is one
        if (currentCountComponent == null) {
            currentCountComponent = Pooling.WIDGET_POOL.obtain(CountComponent.class);
        }

        // Re-adding the badge on each call keeps it drawn above the token's other children.
        container.addActor(currentCountComponent);
        // No amount is special-cased here, so 0 and negative values are shown as given.
        currentCountComponent.setData(amount);
    }

    @Override
    public void setEmpty() {
        container.setEmpty();
        // Clears both badges, so a cell reused from the pool starts unselected and with no count.
        removeAdditionalComponents();
    }

    @Override
    public void setSelected() {
        if (currentSelectedComponent == null) {
            currentSelectedComponent = Pooling.WIDGET_POOL.obtain(SelectedComponent.class);
        }

        container.addActor(currentSelectedComponent);
    }

    @Override
    public boolean isSelected() {
        // True only when the badge exists, is visible and is attached to a parent.
        return currentSelectedComponent != null && currentSelectedComponent.isVisible() && currentSelectedComponent.hasParent();
    }

    @Override
    public void setUnselected() {
        removeSelectedComponent();
    }

    @Override
    public void setData(ItemSaveData data) {
        setEmpty();
        // A null item leaves the cell empty.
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

        // Detaches the badge, returns it to the pool, then clears the field so the next setAmount
        // call obtains a new one.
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
