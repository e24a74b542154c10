/*
 * load fills the model from a parsed JSON tree, as basicAPIRequest does with each reply; reset is
 * the matching cleanup hook.
 */
package com.dralevia.engine.network;

import com.badlogic.gdx.utils.JsonValue;

public interface IDataModel {

    void load(JsonValue jsonValue);

    void reset();
}
