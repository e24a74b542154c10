/*
 * Supplies the avatar name, frame name and user id that a player avatar widget displays.
 */
package com.dralevia.zombieoutpost.ui.widgets.characeter.avatar;

public interface IPlayerAvatarWidgetData {
    String getAvatarName();
    String getFrameName();
    String getUserId();
}
