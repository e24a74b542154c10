/*
 * Tracks one customer's orders. The full list is filled first; buildFromOrders then copies each
 * order into the to-make and left-to-deliver lists and stamps its owner. handOverOrder moves an
 * order from both of those lists into the completed list.
 */
package com.dralevia.zombieoutpost.game.gamelogic.orders;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.Pool;
import com.dralevia.zombieoutpost.game.gamelogic.people.Customer;
import com.dralevia.zombieoutpost.game.gamelogic.people.Worker;
import lombok.Getter;
import lombok.Setter;

public class OrderState implements Pool.Poolable {
	@Getter private Array<Order> orders = new Array<>();
	@Getter private Array<Order> ordersToMake = new Array<>();
	@Getter private Array<Order> ordersCompleted = new Array<>();
	@Getter private Array<Order> ordersLeftToBeDelivered = new Array<>();
	@Getter private boolean orderTaken;
	@Getter @Setter
	private Worker workerAllocatedForTaking;
	@Getter
	private Customer owner;
	@Getter @Setter
	private boolean asm;

	public OrderState (Customer owner) {
		this.owner = owner;
		orderTaken = false;
		workerAllocatedForTaking = null;
	}

	public void setOrderTaken (boolean orderTaken) {
		this.orderTaken = orderTaken;
	}

	public void buildFromOrders () {
		for (Order order : orders) {
			// An order that already has an owner is rejected, so calling this again on the same
			// list fails once owners are set.
			if (order.getOwner() != null) {
				throw new GdxRuntimeException("Pooling issue, trying to allocate order to multiple people");
			}
			order.setOwner(owner);
			ordersToMake.add(order);
			ordersLeftToBeDelivered.add(order);
		}
	}

	public boolean isComplete () {
		// Compares counts only: three orders with two handed over gives false, and an empty order
		// list counts as complete at once.
		return ordersCompleted.size == orders.size;
	}

	@Override
	public void reset () {
		// The Order objects themselves are left untouched, so their owners stay set until
		// Order.reset runs on them; this state's owner and asm flag are kept.
		orders.clear();
		ordersToMake.clear();
		ordersCompleted.clear();
		this.ordersLeftToBeDelivered.clear();
		this.workerAllocatedForTaking = null;
		orderTaken = false;
	}

	@Override
	public String toString () {
		return "OrderState{orders=" + orders + ", ordersToMake=" + ordersToMake + ", ordersCompleted=" + ordersCompleted
				+ "}";
	}

	public void handOverOrder (Order order) {
		ordersCompleted.add(order);
		// Identity removal is needed because Lombok's @Data equality would match distinct orders
		// with equal fields.
		ordersToMake.removeValue(order, true);
		ordersLeftToBeDelivered.removeValue(order, true);
	}
}
