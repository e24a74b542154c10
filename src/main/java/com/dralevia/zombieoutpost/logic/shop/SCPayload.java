/*
 * Grants a fixed amount of the SC currency. silentGrant adds it to the save data, while
 * grantReward only starts a coin fly-out when a source actor is set and then runs the callback.
 * The amount is one BigNumber owned by the payload and overwritten in place by setValue.
 */
package com.dralevia.zombieoutpost.logic.shop;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.entities.FlyOutCurrency;

public class SCPayload extends ARewardPayload {

    /**
     * Final and changed only through set, so getAmount hands out the live object.
     */
    private final BigNumber amount = BigNumber.make(0);

    public BigNumber getAmount() {
        return amount;
    }

    public SCPayload(BigNumber bigNumber) {
        this();
        setValue(bigNumber);
    }

    public SCPayload() {

    }

    @Override
    public void silentGrant() {
        API.get(SaveData.class).addSC(amount);
    }

    @Override
    public Drawable getIcon() {
        return Currency.SC.getDrawable();
    }

    @Override
    public void grantReward(Runnable callback) {
        if (sourceActor != null) {
            FlyOutCurrency.execute(Currency.SC, sourceActor, GameUI.getCurrencyFlyoutDestination(Currency.SC), 10);
        }

        // A null callback is tolerated here.
        if(callback != null) {
            callback.run();
        }
    }

    public void setValue(BigNumber value) {
        amount.set(value);
    }

    @Override
    public CharSequence getCountText() {
        return amount.getFriendlyString();
    }

    @Override
    public String getMiniText() {
        return I18NKeys.COINS.getKey();
    }
}
