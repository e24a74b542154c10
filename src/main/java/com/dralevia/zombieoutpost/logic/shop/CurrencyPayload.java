/*
 * Describes a reward of an amount of one currency: the built-in soft or hard currency, or a custom
 * mission currency. It is loaded from XML or JSON and written back as XML. silentGrant routes the
 * amount by type. Soft currency goes to the save data as a pooled BigNumber, and hard currency
 * goes through addHC with the origin. Any other type goes through MissionsCurrencyManager, capped
 * by the currency's limit unless forceAdd is set, and is followed by a save. grantReward only
 * plays the fly-out animation and changes no balance.
 */
package com.dralevia.zombieoutpost.logic.shop;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.events.RushLteEventParams;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.missions.currency.MissionsCurrencyManager;
import com.dralevia.zombieoutpost.ui.entities.FlyOutCurrency;

public class CurrencyPayload extends ARewardPayload {

    public static final String XML_TAG = "currency";
    public static final String LEGACY_XML_TAG = "missionCurrency";
    private static final String ATTR_TYPE = "type";
    private static final String ATTR_FORCE_ADD = "forceAdd";

    /**
     * Currency being granted; null until set or loaded, and the title, drawable, payload name and
     * fly-out code all dereference it.
     */
    protected ICurrency type;
    private int currencyAmount;
    /**
     * One-shot destination for the next fly-out; grantReward clears it after use, so later grants
     * go back to the currency's default target.
     */
    private Actor flyOutTargetOverride;
    /**
     * When false, limited custom currencies are capped at their remaining room; when true the full
     * amount is added. Both loaders default it to true.
     */
    private boolean forceAdd;

    public int getCurrencyAmount() {
        return currencyAmount;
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
     * Only type, amount, source actor, origin and originType are carried over. forceAdd and the
     * fly-out override are not copied, so the copy starts with forceAdd false and no override.
     */
    public static CurrencyPayload makeCopy(CurrencyPayload other) {
        CurrencyPayload payload = new CurrencyPayload();
        payload.type = other.type;
        payload.currencyAmount = other.currencyAmount;
        payload.sourceActor = other.sourceActor;
        payload.origin = other.origin;
        payload.originType = other.originType;

        return payload;
    }

    @Override
    public void loadFrom(XmlReader.Element element) {
        super.loadFrom(element);

        String typeString = element.getAttribute(ATTR_TYPE);
        // XML types always resolve through CustomCurrency, whereas the JSON loader maps sc and hc
        // itself.
        type = CustomCurrency.getCurrency(typeString);
        String currencyAmountString = element.getText();
        // Missing or empty text means an amount of 0; other non-numeric text makes parseInt throw
        // NumberFormatException.
        if (currencyAmountString == null || currencyAmountString.isEmpty() ) {
            currencyAmount = 0;
        } else {
            currencyAmount = Integer.parseInt(currencyAmountString);
        }

        forceAdd = element.getBooleanAttribute(ATTR_FORCE_ADD, true);
    }

    @Override
    public void loadFrom(JsonValue json) {
        super.loadFrom(json);

        String typeString = json.getString(ATTR_TYPE);

        // Lower and upper case sc and hc map to the built-in constants; any other string is
        // resolved as a custom currency.
        switch (typeString) {
            case "sc":
            case "SC":
                type = Currency.SC;
                break;
            case "hc":
            case "HC":
                type = Currency.HC;
                break;
            default:
                type = CustomCurrency.getCurrency(typeString);
        }

        // JSON stores the amount under count, with 0 when it is absent.
        currencyAmount = json.getInt("count", 0);

        forceAdd = json.getBoolean(ATTR_FORCE_ADD, true);
    }

    @Override
    public void silentGrant() {
        // Built-in types are matched by identity against the Currency constants. Soft currency is
        // added through a pooled BigNumber that is freed right after, with no animation from this
        // method.
        if (type == Currency.SC) {
            BigNumber bigNumber = BigNumber.pool(currencyAmount);
            // we will just add not trigger animations
            SaveData saveData = API.get(SaveData.class);
            saveData.addSC(bigNumber);
            bigNumber.free();
        } else if (type == Currency.HC) {
            SaveData saveData = API.get(SaveData.class);
            // Hard currency is added with the amount and with origin and originType passed along.
            saveData.addHC(origin, originType, currencyAmount);
        } else {
            // currency payload will use mission bank by default
            MissionsCurrencyManager currencyManager = API.get(MissionsCurrencyManager.class);
            API.get(SaveData.class).get().getMissionsData().getBank();

            int amount = getCount();
            // Limits apply only when forceAdd is false. At the limit the method returns before
            // adding or saving; otherwise the amount is cut to the remaining room, e.g. 50
            // requested with 20 left adds 20.
            if (CustomCurrency.isLimited(type)) {
                if (!forceAdd) {
                    if (CustomCurrency.limitReached(type)) {
                        return; // no amount
                    } else {
                        amount = Math.min(amount, CustomCurrency.getLeftAmountToReachLimit(type));
                    }
                }
            }

            // Outside the main context the LTE context, ids and bucket travel with the grant in a
            // pooled params object, which is freed right after the call.
            if (contextIsNotMain()) {
                RushLteEventParams rushLteEventParams = Pools.obtain(RushLteEventParams.class);
                rushLteEventParams.setContext(context);
                rushLteEventParams.setLteId(lteEventId);
                rushLteEventParams.setBucketId(bucketId);
                rushLteEventParams.setLteName(lteEventName);
                currencyManager.addCurrency(type, amount, origin, originType, rushLteEventParams);
                Pools.free(rushLteEventParams);
            } else {
                currencyManager.addCurrency(type, amount, origin, originType);
            }

            // Only the custom-currency branch saves here.
            API.get(ASaveData.class).save();
        }

    }

    @Override
    public void grantReward(Runnable complete) {
        if (sourceActor != null){
            // At most 15 fly-out entities are shown, e.g. 500 shows 15 and 3 shows 3; the balance
            // is unaffected.
            int cur = Math.min(getCount(), 15);

            if (flyOutTargetOverride != null) {
                FlyOutCurrency.execute(type.getDrawable(), sourceActor, flyOutTargetOverride, cur);
                flyOutTargetOverride = null;
            } else {
                // The default destination is looked up from the currency identifier.
                Actor flyoutDestination = CustomCurrency.getFlyoutActor(type.getIdentifier());
                FlyOutCurrency.execute(type.getDrawable(), sourceActor, flyoutDestination, cur);
            }
        }

        if (complete != null) complete.run();
    }

    @Override
    public CharSequence getCountText() {
        // Formats the int amount with BigNumber's friendly string.
        return BigNumber.getFriendlyString(getCount());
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

    @Override
    public void appendPayloadXml(StringBuilder builder) {
        // Writes e.g. <currency type="id" forceAdd="false">50</currency>. forceAdd is written only
        // when false, because both loaders default it to true, and type is left out when null.
        builder.append('<').append(XML_TAG);
        if (type != null) {
            MiscUtils.appendXmlAttribute(builder, ATTR_TYPE, type.getIdentifier());
        }
        if (!forceAdd) {
            MiscUtils.appendXmlAttribute(builder, ATTR_FORCE_ADD, "false");
        }
        if (isSpecial()) {
            MiscUtils.appendXmlAttribute(builder, "special", "true");
        }
        builder.append('>');
        builder.append(currencyAmount);
        builder.append("</").append(XML_TAG).append('>');
    }
}
