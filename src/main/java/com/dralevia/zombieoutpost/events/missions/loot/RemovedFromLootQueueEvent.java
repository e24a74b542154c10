/*
 * Carries no fields, so it says nothing about which item left.
 */
package com.dralevia.zombieoutpost.events.missions.loot;

import com.dralevia.engine.events.Event;

public class RemovedFromLootQueueEvent extends Event {
}
