/*
 * Holds a survivor gift's scene object and its own payload copy, whose amount is the source count
 * scaled by a worth multiplier.
 */
package com.dralevia.zombieoutpost.game.gamelogic.orders;

import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.shop.CurrencyPayload;
import com.lorbenia.talos.runtime.scene.GameObject;
import lombok.Getter;

public class SurvivorGiftData {

    private GameObject go;
    @Getter
    private CurrencyPayload payloadCopy = new CurrencyPayload();

    public GameObject getGo() {
        return go;
    }

    public void setGo(GameObject go) {
        this.go = go;
    }

    public void setValue(CurrencyPayload payload, float worthMultiplier) {
        payloadCopy.setType(payload.getType());
        // The cast truncates, so a count of 7 with a multiplier of 1.5 gives 10.
        payloadCopy.setCurrencyAmount((int) (payload.getCount() * worthMultiplier));
    }

    public CustomCurrency getCurrency() {
        // Throws ClassCastException if the copied type is not a CustomCurrency.
        return (CustomCurrency) payloadCopy.getType();
    }
}
