/*
 * Lombok @Data generates the accessors for charName, which the sender sets before firing.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.events.Event;
import lombok.Data;

/**
 * Carries the name of the character that was spawned as a worker.
 */
@Data
public class WorkerSpawnEvent extends Event {

	private String charName;
}
