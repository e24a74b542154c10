package com.dralevia.engine.events;

/**
 * Fired when the chat reconnects after a disconnect
 */
public class ChatReconnectedEvent extends Event{
}
