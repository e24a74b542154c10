/*
 * Sender kinds for ChatMessage.type; Gson matches them by constant name.
 */
package com.brivino.model;

/**
 * Who a chat message is from: the user, the support team, or the system.
 */
public enum ChatMessageType {
    USER,
    SUPPORT,
    SYSTEM
}
