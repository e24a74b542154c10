package com.dralevia.zombieoutpost.game.gamelogic.orders;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Queue;
import com.dralevia.zombieoutpost.game.data.OrderLocationData;
import com.dralevia.zombieoutpost.game.data.SlotData;
import com.dralevia.zombieoutpost.game.gamelogic.people.Customer;
import com.dralevia.zombieoutpost.game.gamelogic.people.Worker;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.TaskType;
import lombok.Getter;
import lombok.Setter;

/**
 * A counter location with one queue of customers placing orders and one of customers collecting.
 */
@Getter
@Setter
public class OrderSlot {
	private OrderLocationData locationData;
	private Queue<Customer> customerQueue = new Queue<>();
	private Queue<Customer> customerCollectionQueue = new Queue<>();
	private boolean selfService;
	private boolean baseStation;
	private String[] items;
	private SlotData slotData;

	/**
	 * Ordering needs strictly more than one queue position, while collecting needs at least one.
	 */
	public boolean hasPositionalQueueToMakeOrder () {
		return locationData.getOrderLocationQueue().size > 1;
	}

	public boolean hasPositionalQueueForCustomerCollect () {
		return locationData.getCollectionLocationQueue().size >= 1;
	}

	/**
	 * True only when the front customer is waiting to order, no worker is allocated and the order
	 * is not yet taken. Self-service and ASM slots always return false.
	 */
	public boolean needsWorkerToTakeOrder () {
		if (selfService) return false;

		if (locationData.isAsm()) {
			// Not call other workers, ASM does it
			return false;
		}

		if (customerQueue.isEmpty()) return false;
		Customer customer = customerQueue.first();
		if (customer.getTask().getTaskType() == TaskType.CUSTOMER_WAITING_TO_MAKE_ORDER) {
			OrderState orderState = customer.getOrderState();
			if (orderState.getWorkerAllocatedForTaking() != null) return false;
			if (!orderState.isOrderTaken()) {
				return true;
			}
		}

		return false;
	}

	/** Check if worker can take order from this slot
	 */
	public boolean canWorkerTakeOrder (OrderSlot slot, Worker worker) {
		// The item filter comes from this slot, but the chef's slot filter is matched against the
		// slot argument. Both checks must pass, and an empty filter allows everything.
		Array<String> itemFilter = locationData.getItemFilter();

		boolean canTakeOrder = false;

		//determine if worker can take this order first, based on the items at this slot and workers items
		if(itemFilter.size == 0) {
			//ok, no item filter so no return
			canTakeOrder = true;
		} else {
			// One makeable item is enough; later items cannot change the result.
			for (String itemName : itemFilter) {
				boolean canMake = worker.canMake(itemName);
				if (canMake) {
					canTakeOrder = true;
				}
			}
		}
		if(!canTakeOrder) {
			return false;
		}

		//Now check if the slot filter allows it too
		boolean slotFilterAllowsIt = true;
		Array<String> filters = worker.getChefSpawnData().getOrderSlotFilters();
		if(filters.size != 0) {
			//filter is set, lets make sure this order slot is allowed
			if(filters.contains(slot.getLocationData().getOrderLocationName(), false)) {
				slotFilterAllowsIt = true;
			} else {
				slotFilterAllowsIt = false;
			}
		}

		return (canTakeOrder && slotFilterAllowsIt);
	}

	/**
	 * Customers ordering plus customers collecting.
	 */
	public int getTotalCustomersUsingSlot() {
		return customerQueue.size + customerCollectionQueue.size;
	}
}
