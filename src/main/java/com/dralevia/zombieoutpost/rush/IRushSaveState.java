/*
 * Save state of a rush, serializable through libGDX Json, giving its data model and the set of
 * barrier reward ints still to claim.
 */
package com.dralevia.zombieoutpost.rush;

import com.badlogic.gdx.utils.IntSet;
import com.badlogic.gdx.utils.Json;
import com.dralevia.engine.network.ADataModel;

public interface IRushSaveState extends Json.Serializable {
    ADataModel getADataModel();
    IntSet getBarrierRewardsToClaim();
}
