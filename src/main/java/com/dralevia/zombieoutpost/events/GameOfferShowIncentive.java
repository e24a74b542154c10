/*
 * Marker event with no data, named for showing a game offer incentive.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.events.Event;

public class GameOfferShowIncentive extends Event {
}
