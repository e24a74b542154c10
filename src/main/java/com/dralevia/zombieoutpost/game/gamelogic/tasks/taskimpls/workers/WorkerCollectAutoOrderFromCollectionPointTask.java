/*
 * Walks a worker to the pickup point of its automatic working order. It then destroys the order's
 * auto held item, if one exists, and attaches a new held item to the worker showing the order name
 * and item count. The destination is set once from the order's dropoff data. On completion, the
 * next delivery task depends on whether the worker still has an automatic order.
 */
package com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.workers;

import com.badlogic.gdx.utils.GdxRuntimeException;
import com.dralevia.zombieoutpost.game.World;
import com.dralevia.zombieoutpost.game.gamelogic.orders.OrderSystem;
import com.dralevia.zombieoutpost.game.gamelogic.orders.WorkingOrder;
import com.dralevia.zombieoutpost.game.gamelogic.people.Person;
import com.dralevia.zombieoutpost.game.gamelogic.people.Worker;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.TaskType;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.MovingTask;
import com.dralevia.zombieoutpost.ui.entities.HeldItemEntity;

public class WorkerCollectAutoOrderFromCollectionPointTask extends MovingTask {

	@Override
	public void update(World world, Person person, float dt) {
		if(!hasAllocatedPath) {

			Worker worker = (Worker) person;
			WorkingOrder autoWorkingOrder = worker.getAutoWorkingOrder();
			// An auto order must be assigned before this task runs; without one the task throws
			// instead of pathing.
			if (autoWorkingOrder == null) {
				throw new GdxRuntimeException("Worker should have this item allocated alreay");
			}
			setPathDestination(world, person, autoWorkingOrder.getAutoWorkingOrderDropoffData().getPickupItemLocation());
		}

		super.update(world, person, dt);
	}

	@Override
	protected void onComplete(World world, Person person) {
		super.onComplete(world, person);

		Worker worker = (Worker) person;

		OrderSystem orderSystem = world.getOrderSystem();
		// The order system is notified first, and the auto order is read again afterwards, so it
		// must still be set after this call.
		orderSystem.workedPickedUpAutoOrder(worker);

		HeldItemEntity autoHeldItem = worker.getAutoWorkingOrder().getAutoHeldItem();
		if (autoHeldItem != null) {
			autoHeldItem.destroy();
		}

		HeldItemEntity heldItemEntity = HeldItemEntity.make(worker.getAutoWorkingOrder().getOrder().getName());
		heldItemEntity.setForAutoItem(worker.getAutoWorkingOrder().getOrder().getName(), worker.getAutoWorkingOrder().getAutoWorkerItemCount());
		heldItemEntity.attachToWorker(worker);
		worker.setHoldingEntity(heldItemEntity);
	}

	@Override
	public void setComplete(World world, Person person, boolean b) {
		super.setComplete(world, person, b);

		// Only a successful completion picks the next task. Workers still holding an auto order
		// deliver it as an auto item; others use the regular delivery task.
		if(b && person instanceof Worker) {
			if (((Worker) person).getAutoWorkingOrder() != null) {
				person.setNextTaskType(TaskType.DELIVER_COLLECTED_AUTO_ITEM_TO_CUSTOMER);
			} else {
				person.setNextTaskType(TaskType.DELIVER_COLLECTED_ITEM_TO_CUSTOMER);
			}
		}
	}

	@Override
	public void reset() {
		super.reset();
	}
}
