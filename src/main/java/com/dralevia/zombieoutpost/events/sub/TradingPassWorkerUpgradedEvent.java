/*
 * Event class with no payload, signalling that a trading pass worker was upgraded.
 */
package com.dralevia.zombieoutpost.events.sub;

import com.dralevia.engine.events.Event;

public class TradingPassWorkerUpgradedEvent extends Event {
}
