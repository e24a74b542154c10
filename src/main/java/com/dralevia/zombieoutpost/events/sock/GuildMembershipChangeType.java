/*
 * Lists four kinds of guild membership change.
 */
package com.dralevia.zombieoutpost.events.sock;

public enum GuildMembershipChangeType {
    JOINED,
    LEFT,
    KICKED,

    ROLECHANGE;
}
