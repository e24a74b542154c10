/*
 * Adds a fight speed multiplier to the shared subscription data, which defaults to 1 when the
 * attribute is absent.
 */
package com.dralevia.zombieoutpost.data.game.subs;

import com.badlogic.gdx.utils.XmlReader;

public class FightingSubscriptionData extends ASubscriptionData {

    private final float fightSpeedMul;
    

    public float getFightSpeedMul() {
        return fightSpeedMul;
    }

    public FightingSubscriptionData(XmlReader.Element element) {
        super(element);
        fightSpeedMul = element.getFloat("fightSpeedMul", 1);
    }
}
