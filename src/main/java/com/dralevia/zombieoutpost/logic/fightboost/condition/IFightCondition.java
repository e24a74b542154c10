/*
 * Contract for a condition loaded from JSON that is checked against a boost context.
 */
package com.dralevia.zombieoutpost.logic.fightboost.condition;

import com.badlogic.gdx.utils.Json;
import com.dralevia.zombieoutpost.logic.livefight.tac.exec.data.LFBoostContext;

public interface IFightCondition extends Json.Serializable {

    boolean check(LFBoostContext context);
}
