/*
 * Value event for a change from previousValue to currentValue on an OrderSlot; Lombok's @Data
 * generates the accessors, and callers fill all three fields themselves.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.events.Event;
import com.dralevia.zombieoutpost.game.gamelogic.orders.OrderSlot;
import lombok.Data;

@Data
public class OrderPointTotalCustomerUsingEvent extends Event {

    private int previousValue;
    private int currentValue;
    private OrderSlot orderSlot;
}
