/*
 * Identifies each kind of chat room tab.
 */
package com.dralevia.zombieoutpost.ui.communication.rooms;

public enum ChatRoomType {
    REALM,
    WORLD,
    CLAN,
    ACTIVITY,
	EVENT,
	GIFT
}
