/*
 * An abstract mission item that also reports the equipment slot it occupies.
 */
package com.dralevia.zombieoutpost.logic.missions;

import com.dralevia.zombieoutpost.data.missions.MissionItemData;

/**
 * A mission item worn in one of the character's equipment slots.
 */
public abstract class MEquipItem extends AMQItem {

    public abstract MissionItemData.ItemSlot getSlot();
}
