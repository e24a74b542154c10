/*
 * Grants SC scaled by a balance formula. The value is getScalableSC from BalanceFormulas,
 * multiplied by a base multiplier read from XML and by an external multiplier set in code, unless
 * a positive valueOverride replaces it. silentGrant adds the amount to the saved SC, while
 * grantReward fires CurrencyUpdated with it and plays a fly-out. Temporary numbers come from the
 * BigNumber pool and are returned with free.
 */
package com.dralevia.zombieoutpost.logic.shop;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.events.list.CurrencyUpdated;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.BalanceFormulas;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.entities.FlyOutCurrency;

public class ScalableSCPayload extends ARewardPayload {

    // base multiplier from the xml configuration
    private float baseMultiplier;

    // external multiplier set exclusively programmatically
    private float externalMultiplier = 1f;

    // value used for scoped reward.
    private final BigNumber valueOverride = new BigNumber();

    public float getBaseMultiplier() {
        return baseMultiplier;
    }

    public ScalableSCPayload() {

    }

    public ScalableSCPayload(float baseMultiplier) {
        this.baseMultiplier = baseMultiplier;
    }

    public float getExternalMultiplier() {
        return externalMultiplier;
    }

    public void setExternalMultiplier(float externalMultiplier) {
        this.externalMultiplier = externalMultiplier;
    }

    public BigNumber getValueOverride() {
        return valueOverride;
    }

    @Override
    public void loadFrom(XmlReader.Element data) {
        super.loadFrom(data);

        // The element text must be a number such as "2.5"; empty or malformed text makes
        // parseFloat throw.
        float count = Float.parseFloat(data.getText());
        baseMultiplier = count;
    }

    /**
     * Writes into the caller's BigNumber rather than returning one. Any override above zero wins;
     * for example, an override of 500 ignores both multipliers.
     */
    private void getAmount(BigNumber bigNumber) {
        if(valueOverride.compareTo(BigNumber.ZERO) > 0) {
            bigNumber.set(valueOverride);
        } else {
            BigNumber ZERO = BigNumber.pool(0);
            BigNumber scalableSC = API.get(BalanceFormulas.class).getScalableSC(ZERO);

            scalableSC.multiply(baseMultiplier);
            scalableSC.multiply(externalMultiplier);

            bigNumber.set(scalableSC);

            scalableSC.free();
        }
    }

    @Override
    public void silentGrant() {

        // Pooled, so it must be freed after use, as the last step here does.
        BigNumber sc = BigNumber.pool(0);

        getAmount(sc);

        API.get(SaveData.class).getSc().add(sc);

        sc.free();
    }

    @Override
    public void grantReward(Runnable callback) {

        BigNumber sc = BigNumber.pool(0);

        getAmount(sc);

        CurrencyUpdated.fire(Currency.SC, sc);

        if (sourceActor != null) {
            FlyOutCurrency.execute(Currency.SC, sourceActor, GameUI.getCurrencyFlyoutDestination(Currency.SC), 10);
        }

        sc.free();

        // Runs without a null check, so callers must pass a callback.
        callback.run();
    }

    /**
     * Shows the formula value times both multipliers and does not consult valueOverride.
     */
    @Override
    public String getMiniText() {

        BigNumber balanceInput = BigNumber.pool(0);
        BigNumber scalableSC = API.get(BalanceFormulas.class).getScalableSC(balanceInput);

        scalableSC.multiply(baseMultiplier);
        scalableSC.multiply(externalMultiplier);

        String string = scalableSC.getFriendlyString().toString();
        scalableSC.free();
        return string;
    }

    @Override
    public String getTitle() {
        return I18NKeys.COINS.getKey();
    }

    @Override
    public Drawable getMiniDrawable() {
        return Resources.getDrawable("ui-coin-icon");
    }

    /**
     * Fills updatedValue with the formula value times both multipliers, ignoring the override.
     */
    public void getRealCount(BigNumber updatedValue) {
        BalanceFormulas balanceFormulas = API.get(BalanceFormulas.class);
        balanceFormulas.getScalableSC(updatedValue);
        updatedValue.multiply(baseMultiplier);
        updatedValue.multiply(externalMultiplier);
    }

    /**
     * Always 1; the displayed amount comes from getCountText.
     */
    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public CharSequence getCountText() {

        // A positive override is shown as is, matching what getAmount grants.
        if(valueOverride.compareTo(BigNumber.ZERO) > 0) {
            return valueOverride.getFriendlyString();
        }

        BigNumber balanceInput = BigNumber.pool(0);
        BigNumber scalableSC = API.get(BalanceFormulas.class).getScalableSC(balanceInput);

        scalableSC.multiply(baseMultiplier);
        scalableSC.multiply(externalMultiplier);

        CharSequence friendlyString = scalableSC.getFriendlyString();

        scalableSC.free();

        return friendlyString;
    }


}
