/*
 * Makes a worker poll its order slot each frame until the customer at the front of the queue is in
 * CUSTOMER_WAITING_TO_MAKE_ORDER. It then starts order processing, sets WORKER_RECEIVE_ORDER as
 * the next task and completes.
 */
package com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.workers;

import com.dralevia.zombieoutpost.game.World;
import com.dralevia.zombieoutpost.game.gamelogic.orders.OrderSlot;
import com.dralevia.zombieoutpost.game.gamelogic.people.Customer;
import com.dralevia.zombieoutpost.game.gamelogic.people.Person;
import com.dralevia.zombieoutpost.game.gamelogic.people.Worker;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.Task;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.TaskType;

public class WorkerWaitingToReceiveOrderTask extends Task {

	@Override
	public void update(World world, Person person, float delta) {
		Worker worker = (Worker) person;
		OrderSlot slot = worker.getOrderSlot();

		// If the queue is empty or the front customer is in any other task, the worker keeps
		// waiting and checks again on a later frame.
		if(!slot.getCustomerQueue().isEmpty()) {
			Customer customer = slot.getCustomerQueue().first();
			Task customerTask = customer.getTask();
			if(customerTask.getTaskType() == TaskType.CUSTOMER_WAITING_TO_MAKE_ORDER) {
				world.getOrderSystem().startProcessingOrderFromCustomer(worker);
				worker.setNextTaskType(TaskType.WORKER_RECEIVE_ORDER);
				setComplete(world, person, true);
			}
		}
	}
}
