package com.dralevia.engine.events.list;

import com.dralevia.engine.events.Event;

/**
 * Fired once the game has loaded and its first screen starts; no payload.
 */
public class GameStartEvent extends Event {
}
