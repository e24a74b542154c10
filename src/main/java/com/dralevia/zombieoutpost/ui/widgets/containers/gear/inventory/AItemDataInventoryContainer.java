package com.dralevia.zombieoutpost.ui.widgets.containers.gear.inventory;

import com.dralevia.engine.logic.PressableTable;
import com.dralevia.zombieoutpost.data.ItemSaveData;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.IDataContainer;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.Selectable;

/**
 * Base class for inventory containers.
 * Uses {@link ItemSaveData} as data class and
 * represents it to the user as an inventory cell.
 */
public abstract class AItemDataInventoryContainer extends PressableTable implements IDataContainer<ItemSaveData>, Selectable {

    /**
     * Sets the amount shown by the container.
     *
     * @param amount to be displayed
     */
    public abstract void setAmount(int amount);
}
