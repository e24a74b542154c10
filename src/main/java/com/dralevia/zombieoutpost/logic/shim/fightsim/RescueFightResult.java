/*
 * Fight result that also keeps the remaining HP for each fighter name.
 */
package com.dralevia.zombieoutpost.logic.shim.fightsim;

import com.badlogic.gdx.utils.ObjectFloatMap;

public class RescueFightResult extends FightSimResult {

    private final ObjectFloatMap<String> fighterRemainingHpMap = new ObjectFloatMap<>();
    public void setFighterRemainingHp(String stickmanName, float remainingHp) {
        fighterRemainingHpMap.put(stickmanName, remainingHp);
    }

    public float getFighterRemainingHp(String stickman) {
        // A name that was never set yields 0, the same as a fighter left with no HP.
        return fighterRemainingHpMap.get(stickman, 0f);
    }
}
