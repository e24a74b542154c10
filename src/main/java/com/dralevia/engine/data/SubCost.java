/*
 * One way to pay a cost: a currency and amount, with an optional use limit and cooldown, an IAP
 * sku, or a rewarded ad. Ad events from an AdRequesterAdapter are forwarded to the owning Cost.
 * Most fields have package access, so classes in this package can read them directly. use() counts
 * one use and reports when the limit is reached; reset clears the count and the cooldown flag.
 */
package com.dralevia.engine.data;

import com.dralevia.engine.EngineGlobal;
import com.dralevia.engine.ads.AdUnits;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.utils.AdRequesterAdapter;

public class SubCost<T extends ICurrency> {

    T currency;
    /**
     * Stays null when built with hasCount false, including through the no-arg constructor.
     */
    BigNumber count;

    /**
     * 0 means no limit: use() then never reports the limit as reached.
     */
    int limit;
    int used;
    int coolDownSeconds;
    boolean hasCooldown;
    boolean isInCooldown;
    String sku;
    String customPayloadSKU;
    /**
     * Each new instance starts with the engine's default ad unit.
     */
    AdUnits.AdUnitData adUnit = EngineGlobal.getDefaultAdUnit();
    private AdRequesterAdapter adRequesterAdapter;
    boolean showIfDontHaveAny = true;

    boolean ticketOnly;

    public AdUnits.AdUnitData getAdUnit() {
        return adUnit;
    }

    public SubCost(boolean hasCount) {
        if(hasCount) {
            count = BigNumber.make(0);
        }
    }

    public String getSku() {
        return sku;
    }

    public String getCustomPayloadSKU() {
        return customPayloadSKU;
    }

    public boolean isHasCooldown() {
        return hasCooldown;
    }

    public boolean isTicketOnly() {
        return ticketOnly;
    }

    public boolean isShowIfDontHaveAny() {
        return showIfDontHaveAny;
    }

    public boolean isInCooldown() {
        return isInCooldown;
    }

    public SubCost() {
        this(false);
    }

    public SubCost(T currency, BigNumber count, int limit) {
        this(true);
        this.currency = currency;
        this.count = count;
        this.limit = limit;
    }

    /**
     * Counts as an ad only with an ad unit, the RW currency and ticketOnly off.
     */
    public boolean isAd() {
        return adUnit != null && currency == Currency.RW && !ticketOnly;
    }

    /**
     * An IAP currency without an sku is not treated as a purchase.
     */
    public boolean isIAP() {
        return currency == Currency.IAP && sku != null;
    }

    /**
     * The count rises even when there is no limit. With limit 3 the first two calls return false
     * and the third returns true.
     */
    boolean use() {
        int usedCount = ++used;
        if (limit == 0) {
            return false;
        }
        return usedCount >= limit;
    }

    /**
     * The adapter does its own handling first, then notifies the cost. The request starts at once,
     * and a second call replaces the stored adapter.
     */
    public void setupAdRequester(String rewardId, AdUnits.AdUnitData adUnit, Cost<T> cost) {
        adRequesterAdapter = new AdRequesterAdapter(rewardId, adUnit) {
            @Override
            public void adReady() {
                super.adReady();

                cost.onAdAvailable();
            }

            @Override
            public void adUnavailable() {
                super.adUnavailable();

                cost.onAdUnavailable();
            }

            @Override
            public void rewardGranted() {
                super.rewardGranted();

                cost.onRewardGranted();
            }
        };
        adRequesterAdapter.request();
    }

    public AdRequesterAdapter getAdRequester() {
        return adRequesterAdapter;
    }

    public void reset() {
        used = 0;
        isInCooldown = false;
    }

    /**
     * Also updates the product on an adapter that already exists; before setupAdRequester there is
     * no adapter, so only the field changes.
     */
    public void setSku(String sku) {
        this.sku = sku;
        if (adRequesterAdapter != null)
            adRequesterAdapter.setProduct(sku);
    }

    public void setCustomPayloadSKU(String customPayloadSKU) {
        this.customPayloadSKU = customPayloadSKU;
    }

    /**
     * Zero or negative values are ignored and leave any earlier cooldown in place; hasCooldown is
     * never reset to false.
     */
    public void setCooldownTime(int coolDownaSeconds) {
        if(coolDownaSeconds > 0) {
            hasCooldown = true;
            this.coolDownSeconds = coolDownaSeconds;
        }
    }

    public void setCurrency(T currency) {
        this.currency = currency;
    }

    /**
     * Replaces the amount with a new BigNumber, so a count that was null becomes set.
     */
    public void setAmount(int amount) {
        this.count = BigNumber.make(amount);
    }

    public void setAdUnit(AdUnits.AdUnitData adUnit) {
        this.adUnit = adUnit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setTicketOnly(boolean ticketOnly) {
        this.ticketOnly = ticketOnly;
    }
}
