package com.dralevia.zombieoutpost.logic.inventory;

/**
 * Loadout actions. equip takes the item itself, while unequip takes only its string id.
 */
public interface EquipBehavior<T extends Object> {
    boolean hasEmptySlotInCurrentSet();

    /**
     * Whether the current loadout is locked.
     */
    boolean isCurrentLoadoutLocked();

    void equip(T item);
    void unequip(String id);

    void quickEquip();
}
