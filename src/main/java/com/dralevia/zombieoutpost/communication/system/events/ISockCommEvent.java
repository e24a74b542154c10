/*
 * Event payload that fills its own fields from a system message's JSON before dispatch.
 */
package com.dralevia.zombieoutpost.communication.system.events;

import com.badlogic.gdx.utils.JsonValue;

public interface ISockCommEvent {

    void load(JsonValue json);

}
