/*
 * Merchant event save data: a reward-path index, the purchased reward-path indices, and currency
 * updates that report gains as source events.
 */
package com.dralevia.zombieoutpost.logic.lte.merchant;

import com.badlogic.gdx.utils.IntArray;
import com.dralevia.engine.events.OtherCurrencySourceEvent;
import com.dralevia.engine.logic.lte.LTEData;
import lombok.Data;

@Data
public class MerchantLTEData extends LTEData {

    private int rewardPathIndex;
    private IntArray productsPurchased;

    public MerchantLTEData() {
        rewardPathIndex = -1;
        productsPurchased = new IntArray();
    }

    @Override
    public void setLteCurrencyCount(int lteCurrencyCount, String origin) {
        // Only an increase fires, with the difference (10 to 15 reports 5). The last call is the
        // one-argument overload, not this method.
        if (getLteCurrencyCount() < lteCurrencyCount) {
            int sourceAmount = lteCurrencyCount - getLteCurrencyCount();
            OtherCurrencySourceEvent.fire(origin, origin, "merchant_currency", sourceAmount);
        }

        setLteCurrencyCount(lteCurrencyCount);
    }

}
