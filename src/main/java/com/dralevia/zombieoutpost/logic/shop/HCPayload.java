/*
 * Describes a hard currency reward of gems as a plain int amount. The amount is read from XML text
 * or the JSON count field and written back as XML. silentGrant adds it directly to the player's
 * hard currency total and fires the acquisition, currency-updated and source/sink events. Pooled
 * LTE parameters are attached when the context is not main. grantReward changes no balance: it
 * fires another currency update, plays a fly-out toward the GameUI hard currency destination and
 * then runs the callback.
 */
package com.dralevia.zombieoutpost.logic.shop;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.events.RushLteEventParams;
import com.dralevia.engine.events.aq.GetHardEvent;
import com.dralevia.engine.events.list.CurrencyUpdated;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.HCSourceSinkEvent;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.entities.FlyOutCurrency;

public class HCPayload extends ARewardPayload {

    public static final String XML_TAG = "hc";

    private int hcCount;

    public int getHcCount() {
        return hcCount;
    }

    public void setHcCount(int hcCount) {
        this.hcCount = hcCount;
    }

    public HCPayload(int hcCount) {
        this.hcCount = hcCount;
    }

    public HCPayload() {

    }

    @Override
    public void loadFrom(XmlReader.Element element) {
        super.loadFrom(element);

        String currencyAmountString = element.getText();
        // Missing or empty text makes parseInt throw, unlike CurrencyPayload, which treats empty
        // text as 0.
        hcCount = Integer.parseInt(currencyAmountString);
    }

    @Override
    public void loadFrom(JsonValue json) {
        super.loadFrom(json);

        // getInt without a default throws when count is absent.
        hcCount = json.getInt("count");
    }

    @Override
    public void silentGrant() {
        SaveData saveData = API.get(SaveData.class);
        PlayerData playerData = saveData.get();
        // The new total is set directly, e.g. 120 held plus 30 stores 150, and that total is then
        // passed to GetHardEvent.
        playerData.setHc(playerData.getHc() + hcCount);
        // This label depends on whether the save data is in an LTE, which is separate from the
        // payload's own context check below.
        String inLte = saveData.inLTE() ? "LTE" : "main";
        if(contextIsNotMain()) {
            RushLteEventParams lteEventParams = Pools.obtain(RushLteEventParams.class);
            lteEventParams.setContext(context);
            lteEventParams.setBucketId(bucketId);
            lteEventParams.setLteId(lteEventId);
            lteEventParams.setLteName(lteEventName);
            // The pooled params go back to the pool right after the event fires.
            GetHardEvent.fire("hard", "gems", origin, inLte, hcCount, playerData.getHc(), lteEventParams);
            Pools.free(lteEventParams);
        } else {
            GetHardEvent.fire("hard", "gems", origin, inLte, hcCount, playerData.getHc());
        }
        CurrencyUpdated.fire(Currency.HC, BigNumber.make(hcCount));
        // Fired with the raw context and LTE fields whether or not the context is main.
        HCSourceSinkEvent.fire(origin, hcCount, originType, context, lteEventId, lteEventName, bucketId);
    }

    @Override
    public void grantReward(Runnable complete) {
        BigNumber amount = BigNumber.make(hcCount);

        CurrencyUpdated.fire(Currency.HC, amount);

        if (sourceActor != null) {
            // The fly-out shows at most 20 entities, e.g. 500 gems shows 20.
            FlyOutCurrency.execute(Currency.HC, sourceActor, GameUI.getCurrencyFlyoutDestination(Currency.HC), Math.min(20, hcCount));
        }

        complete.run();

    }

    @Override
    public String getTitle() {
        return I18NKeys.GEMS.getKey();
    }

    @Override
    public String getMiniText() {
        return String.valueOf(hcCount);
    }

    @Override
    public Drawable getMiniDrawable() {
        return Currency.HC.getDrawable();
    }

    @Override
    public int getCount() {
        return hcCount;
    }

    @Override
    public String getPayloadName() {
        return "gem";
    }

    @Override
    public void appendPayloadXml(StringBuilder builder) {
        // Writes <hc>amount</hc>, adding special only when set; the plain int text is what
        // loadFrom parses back.
        builder.append('<').append(XML_TAG);
        if (isSpecial()) {
            MiscUtils.appendXmlAttribute(builder, "special", "true");
        }
        builder.append('>');
        builder.append(hcCount);
        builder.append("</").append(XML_TAG).append('>');
    }
}
