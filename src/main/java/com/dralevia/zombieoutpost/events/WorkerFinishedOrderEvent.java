/*
 * Lombok @Data generates the accessors for the worker, which the sender sets before firing.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.events.Event;
import com.dralevia.zombieoutpost.game.gamelogic.people.Worker;
import lombok.Data;

/**
 * Carries the worker whose order work finished.
 */
@Data
public class WorkerFinishedOrderEvent extends Event {

	private Worker worker;
}
