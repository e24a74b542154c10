/*
 * Walks a worker to the pickup point of the order assigned to it for handover, then replaces that
 * order's held item entity with a new one made for the worker. The destination is fixed on the
 * first update. A successful completion always queues delivery to the customer.
 */
package com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.workers;

import com.badlogic.gdx.utils.GdxRuntimeException;
import com.dralevia.zombieoutpost.game.World;
import com.dralevia.zombieoutpost.game.gamelogic.orders.OrderSystem;
import com.dralevia.zombieoutpost.game.gamelogic.people.Person;
import com.dralevia.zombieoutpost.game.gamelogic.people.Worker;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.TaskType;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.MovingTask;
import com.dralevia.zombieoutpost.ui.entities.HeldItemEntity;

public class WorkerCollectOrderFromCollectionPointTask extends MovingTask {

	@Override
	public void update(World world, Person person, float dt) {
		if(!hasAllocatedPath) {

			Worker worker = (Worker) person;
			OrderSystem.OrderWaitingForHandover handOverItem = worker.getHandOverItem();
			// A handover order must be assigned before this task runs; otherwise the task throws
			// rather than pathing.
			if (handOverItem == null) {
				throw new GdxRuntimeException("Worker should have this item allocated alreay");
			}
			setPathDestination(world, person, handOverItem.getOrderDropoffData().getPickupItemLocation());
		}

		super.update(world, person, dt);
	}

	@Override
	protected void onComplete(World world, Person person) {
		super.onComplete(world, person);

		Worker worker = (Worker) person;
		HeldItemEntity heldItemEntity = worker.getHandOverItem().getHeldItemEntity();
		// The handover item's entity is destroyed before the worker gets a new one, so only the
		// entity made for the worker remains.
		if(heldItemEntity != null) heldItemEntity.destroy();

		worker.setHoldingEntity(HeldItemEntity.make(worker));
	}

	@Override
	public void setComplete(World world, Person person, boolean b) {
		super.setComplete(world, person, b);

		if(b) {
			person.setNextTaskType(TaskType.DELIVER_COLLECTED_ITEM_TO_CUSTOMER);
		}
	}

	@Override
	public void reset() {
		super.reset();
	}
}
