/*
 * Getters a fight needs from a player: identity, title, frame, tactical slots, mission level.
 */
package com.dralevia.zombieoutpost.data.arena;

import com.badlogic.gdx.utils.IntMap;

public interface IPlayerFightData {
    String getUserId();
    String getUsername();

    String getTitle();
    String getFrame();

    IntMap<String> getTacticalSlots();

    float getMissionLevel();

}
