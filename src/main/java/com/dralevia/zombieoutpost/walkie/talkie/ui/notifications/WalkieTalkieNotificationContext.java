/*
 * Picks which of the manager's two queues, and which start delay, a notification uses.
 */
package com.dralevia.zombieoutpost.walkie.talkie.ui.notifications;

public enum WalkieTalkieNotificationContext {
    LOOT,
    TRADE
}
