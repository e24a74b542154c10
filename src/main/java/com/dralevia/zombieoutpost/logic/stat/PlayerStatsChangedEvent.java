/*
 * Payload-free signal that the player's stats may have changed and should be re-read.
 */
package com.dralevia.zombieoutpost.logic.stat;

import com.dralevia.engine.events.Event;

public class PlayerStatsChangedEvent extends Event {
}
