/*
 * Holds one in-progress order's state in a form a libGDX Pool can hand out and take back. Lombok
 * generates accessors, equals, hashCode and toString over all the fields, and the pool calls reset
 * when the object is freed.
 */
package com.dralevia.zombieoutpost.game.gamelogic.orders;

import com.badlogic.gdx.utils.Pool;
import com.dralevia.zombieoutpost.game.data.OrderDropoffData;
import com.dralevia.zombieoutpost.game.data.StationData;
import com.dralevia.zombieoutpost.game.gamelogic.people.Customer;
import com.dralevia.zombieoutpost.game.gamelogic.people.Worker;
import com.dralevia.zombieoutpost.ui.entities.HeldItemEntity;
import lombok.Data;
import lombok.ToString;

/**
 * Pooled order in progress, with the held item, item count, worker and customer allocated to it
 */
@Data
@ToString
public class WorkingOrder implements Pool.Poolable {
    private Order order;
    private OrderSlot orderSlot;
    private StationData stationData;
    private int stationIndex;
    private int bufferIndex;

    private HeldItemEntity autoHeldItem;
    private int autoWorkerItemCount;
    private Worker autoWorkerAllocated;
    private Customer autoCustomerAllocated;
    private OrderDropoffData autoWorkingOrderDropoffData;

    @Override
    public void reset() {
        // Each of the ten fields goes back to null or zero, so a reused instance carries no
        // worker, customer, held item or slot from its previous order.
        order = null;
        orderSlot = null;
        stationIndex = 0;
        stationData = null;
        bufferIndex = 0;
        autoHeldItem = null;
        autoWorkerItemCount = 0;
        autoWorkerAllocated = null;
        autoCustomerAllocated = null;
        autoWorkingOrderDropoffData = null;

    }
}
