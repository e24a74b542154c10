/*
 * Joins booster info with libGDX Json.Serializable reading and writing, adding no members.
 */
package com.dralevia.zombieoutpost.logic.fightboost.action;

import com.badlogic.gdx.utils.Json;
import com.dralevia.zombieoutpost.logic.IBoosterInfoProvider;

public interface IMissionBooster extends IBoosterInfoProvider, Json.Serializable {

}
