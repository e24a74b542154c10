/*
 * Adds auto-loot speed and amount multipliers to the shared subscription data.
 */
package com.dralevia.zombieoutpost.data.game.subs;

import com.badlogic.gdx.utils.XmlReader;

public class LootingSubscriptionData extends ASubscriptionData {

    private final float autoLootSpeedMul;
    private final int autoLootAmountMul;

    public float getAutoLootSpeedMul () {
        return autoLootSpeedMul;
    }

    public int getAutoLootAmountMul () {
        return autoLootAmountMul;
    }

    public LootingSubscriptionData(XmlReader.Element element) {
        super(element);
        // Neither attribute has a default, so libGDX throws if either is missing; the amount
        // multiplier takes whole numbers only.
        autoLootSpeedMul = element.getFloat("autoLootSpeedMul");
        autoLootAmountMul = element.getInt("autoLootAmountMul");
    }
}
