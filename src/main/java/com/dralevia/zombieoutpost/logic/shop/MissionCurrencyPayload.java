/*
 * Reward payload that adds an amount of one mission currency, with type and amount read from XML
 * or set in code. silentGrant takes the amount and, when the type is limited and forceAdd is off,
 * trims it to the room left. It adds the result through the missions currency manager, passing
 * event details outside the main context, and then saves. grantReward only animates: up to 15
 * icons fly from the source actor to an override target or to the currency's own fly-out actor,
 * and then onFinish runs.
 */
package com.dralevia.zombieoutpost.logic.shop;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.events.RushLteEventParams;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.missions.currency.MissionsCurrencyManager;
import com.dralevia.zombieoutpost.ui.entities.FlyOutCurrency;

public class MissionCurrencyPayload extends ARewardPayload {

    protected ICurrency type;
    private int currencyAmount;
    private Actor flyOutTargetOverride;
    /**
     * Payloads loaded from XML default this to true, but the field starts false for payloads built
     * in code, so those respect currency limits unless it is set.
     */
    private boolean forceAdd;


    public MissionCurrencyPayload() {

    }

    public void setCurrencyAmount(int currencyAmount) {
        this.currencyAmount = currencyAmount;
    }

    public ICurrency getType() {
        return type;
    }

    public void setType(ICurrency type) {
        this.type = type;
    }

    public void setFlyOutTargetOverride(Actor flyOutTargetOverride) {
        this.flyOutTargetOverride = flyOutTargetOverride;
    }

    public void setForceAdd(boolean forceAdd) {
        this.forceAdd = forceAdd;
    }

    /**
     * Copies type, amount, source actor and origin only; the copy's forceAdd is false and it has
     * no fly-out override.
     */
    public static MissionCurrencyPayload makeCopy(MissionCurrencyPayload other) {
        MissionCurrencyPayload copy = new MissionCurrencyPayload();

        copy.type = other.type;
        copy.currencyAmount = other.currencyAmount;

        copy.sourceActor = other.sourceActor;
        copy.origin = other.origin;
        copy.originType = other.originType;
        return copy;
    }

    @Override
    public void loadFrom(XmlReader.Element data) {
        super.loadFrom(data);

        this.type = CustomCurrency.getCurrency(data.getAttribute("type"));

        String text = data.getText();
        // Empty or missing element text gives an amount of 0; any other text must parse as an
        // integer.
        if (text == null || text.isEmpty()) {
            currencyAmount = 0;
        } else {
            currencyAmount = Integer.parseInt(text);
        }

        forceAdd = data.getBooleanAttribute("forceAdd", true);
    }

    @Override
    public void silentGrant() {

        MissionsCurrencyManager currencyManager = API.get(MissionsCurrencyManager.class);
        API.get(SaveData.class).get().getMissionsData().getBank();

        int amountToAdd = getCount();

        // Example: adding 50 of a limited type with 20 left before the limit and forceAdd off adds
        // 20. If the limit is already reached, the method returns before adding or saving.
        if (CustomCurrency.isLimited(type) && !forceAdd) {
            if (CustomCurrency.limitReached(type)) {
                return;
            }

            int leftNeededToReachLimit = CustomCurrency.getLeftAmountToReachLimit(type);
            amountToAdd = Math.min(amountToAdd, leftNeededToReachLimit);
        }


        // Outside the main context, the add carries the context, LTE id, bucket and name in pooled
        // params, which go back to the pool right after the call.
        if (contextIsNotMain()) {
            RushLteEventParams params = Pools.obtain(RushLteEventParams.class);
            params.setContext(context);
            params.setLteId(lteEventId);
            params.setBucketId(bucketId);
            params.setLteName(lteEventName);

            currencyManager.addCurrency(type, amountToAdd, origin, originType, params);

            Pools.free(params);
        } else {
            currencyManager.addCurrency(type, amountToAdd, origin, originType);
        }

        API.get(ASaveData.class).save();
    }

    @Override
    public void grantReward(Runnable onFinish) {
        if (sourceActor != null) {
            // Uses the full count, not an amount trimmed by the limit, capped at 15 icons: an
            // amount of 100 flies 15 and an amount of 4 flies 4.
            int amountToFlyout = Math.min(getCount(), 15);

            if (flyOutTargetOverride != null) {
                FlyOutCurrency.execute(type.getDrawable(), sourceActor, flyOutTargetOverride, amountToFlyout);
                // The override applies to one grant only, then is cleared so later grants fly to
                // the currency's default actor.
                flyOutTargetOverride = null;
            } else {
                Actor flyoutActor = CustomCurrency.getFlyoutActor(type.getIdentifier());
                FlyOutCurrency.execute(type.getDrawable(), sourceActor, flyoutActor, amountToFlyout);
            }
        }
        onFinish.run();
    }

    @Override
    public String getMiniText() {
        return String.valueOf(getCount());
    }

    @Override
    public String getTitle() {
        return type.getTitle();
    }

    @Override
    public Drawable getMiniDrawable() {
        return type.getDrawable();
    }

    @Override
    public int getCount() {
        return currencyAmount;
    }

    @Override
    public String getPayloadName() {
        return type.toString();
    }
}
