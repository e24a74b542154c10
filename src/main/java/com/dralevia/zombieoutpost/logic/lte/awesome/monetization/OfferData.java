/*
 * Holds one limited-time offer read from an XML element: its store SKU, price, duration, value,
 * display flags, an optional trigger and a reward payload. load fills every field from the element
 * except cursor, trackIndex and customPayloadSKU, which callers set through their setters. started
 * later decides from autoOpen whether to show the offer page and fire a show analytics event.
 * compareTo orders offers by price.
 */
package com.dralevia.zombieoutpost.logic.lte.awesome.monetization;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.events.list.AnalyticsShopOfferEvent;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.platform.billing.IAPData;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.customScreens.ASMOfferPage;

public class OfferData implements Comparable<OfferData> {
    private String sku;
    private RewardPayload reward;
    private float durationHours;
    private float priceUSDRounded;
    private int offerValue;
    private boolean forceTutorial;
    private boolean autoOpen;
    private int cursor;
    private int trackIndex;
    private String customPayloadSKU;
    private MiscUtils.ExtractedMethodData extractedMethodData;

    public RewardPayload getReward() {
        return reward;
    }

    public String getSku() {
        return sku;
    }

    public String getCustomPayloadSKU() {
        return customPayloadSKU;
    }

    public void setCustomPayloadSKU(String customPayloadSKU) {
        this.customPayloadSKU = customPayloadSKU;
    }

    public float getDurationHours() {
        return durationHours;
    }

    public int getOfferValue() {
        return offerValue;
    }

    public float getPriceUSDRounded() {
        return priceUSDRounded;
    }

    public boolean isForceTutorial() {
        return forceTutorial;
    }

    public boolean isAutoOpen() {
        return autoOpen;
    }

    public int getTrackIndex() {
        return trackIndex;
    }

    public void setTrackIndex(int trackIndex) {
        this.trackIndex = trackIndex;
    }

    public MiscUtils.ExtractedMethodData getExtractedMethodData() {
        return extractedMethodData;
    }

    public int getCursor() {
        return cursor;
    }


    public void load(XmlReader.Element element) {
        // The XML sku is namespaced, so sku="starter" becomes
        // "com.dralevia.zombieoutpost.starter"; this full string is what billing and analytics
        // see.
        sku = "com.dralevia.zombieoutpost." + element.getAttribute("sku");
        // A missing duration gives 0 hours and a missing value gives 100, while price has no
        // default and libGDX throws when that attribute is absent.
        durationHours = element.getFloatAttribute("duration", 0f);
        offerValue = element.getIntAttribute("value", 100);
        priceUSDRounded = element.getFloatAttribute("price");

        // Only desktop builds register a fake billing entry, priced one cent under the rounded
        // price (5.0 becomes 4.99); it is skipped when PlatformUtils is not registered.
        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            PlatformUtils pu = API.get(PlatformUtils.class);
            if (pu != null)  {
                pu.Billing().getFakeDataMap().put(sku, new IAPData(sku, priceUSDRounded - 0.01f));
            }
        }

        forceTutorial = element.getBooleanAttribute("tutorial", false);
        autoOpen = element.getBooleanAttribute("autoOpen", false);

        // Without a trigger attribute, extractedMethodData is not set by this load.
        if (element.hasAttribute("trigger")) {
            processTrigger(element);
        }


        // A new payload is built on each load, so only rewards read from this element end up in
        // it.
        reward = new RewardPayload();
        reward.addFrom(element);
    }

    private void processTrigger(XmlReader.Element element) {
        extractedMethodData = MiscUtils.extractMethodFormat(element.getAttribute("trigger"));

    }


    public void started() {
        started(false);
    }

    /**
     * Offers without autoOpen do nothing here, and silent suppresses both the page and the
     * analytics event.
     */
    public void started(boolean silent) {

        if (autoOpen && !silent) {
            // The page gets this offer and its track index before it is shown, so it opens with
            // the right content.
            PageManager.get(ASMOfferPage.class).setOfferData(this, getTrackIndex());
            PageManager.show(ASMOfferPage.class);
            AnalyticsShopOfferEvent.fire("show", "offer", "lte-offer", getSku());
        }
    }

    public void setCursor(int cursor) {
        this.cursor = cursor;
    }

    /**
     * Sorts offers by price, cheapest first; two offers with equal prices compare as 0.
     */
    @Override
    public int compareTo(OfferData o) {
        return Float.compare(priceUSDRounded, o.priceUSDRounded);
    }
}
