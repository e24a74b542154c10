package com.dralevia.engine.utils;

import com.dralevia.engine.ads.AdUnits;
import com.dralevia.engine.ads.IAds;
import com.dralevia.engine.ads.RequesterTicket;
import com.dralevia.engine.ads.RewardedAdRequesterInterface;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.list.AdAvailablityChangedEvent;
import com.dralevia.engine.platform.PlatformUtils;

/**
 * Connects one rewarded-ad product to the platform Ads service. It tracks availability, fires
 * AdAvailablityChangedEvent and runs the handler when a reward is granted.
 */
public class AdRequesterAdapter implements RewardedAdRequesterInterface {

    /**
     * Package-private and changed only by the adReady and adUnavailable callbacks.
     */
    boolean available = false;

    private String product;

    private RequesterTicket ticketReference;

    private Runnable handler;
    private AdUnits.AdUnitData adUnit;


    /**
     * Getter for the product associated with the ad.
     *
     * @return The product associated with the ad.
     */
    @Override
    public String getProduct() {
        return product;
    }

    /**
     * Setter for the product associated with the ad.
     *
     * @param product The product to be associated with the ad.
     */
    @Override
    public void setProduct(String product) {
        this.product = product;
    }

    /**
     * Getter for the ticket reference of the ad request.
     *
     * @return The ticket reference of the ad request.
     */
    @Override
    public RequesterTicket getTicketReference() {
        return ticketReference;
    }

    /**
     * Setter for the ticket reference of the ad request.
     *
     * @param ticketReference The ticket reference to be set for the ad request.
     */
    @Override
    public void setTicketReference(RequesterTicket ticketReference) {
        this.ticketReference = ticketReference;
    }

    /**
     * Getter for the ad unit associated with the ad.
     *
     * @return The ad unit associated with the ad.
     */
    public AdUnits.AdUnitData getAdUnit() {
        return adUnit;
    }


    /**
     * Constructor for the AdRequesterAdapter class.
     *
     * @param product The product of the ad request.
     * @param adUnit  The ad unit associated with the ad request.
     */
    public AdRequesterAdapter(String product, AdUnits.AdUnitData adUnit) {
        setProduct(product);
        this.adUnit = adUnit;
    }

    /**
     * Check whether an ad is available.
     *
     * @return True if the ad is available, false otherwise.
     */
    public boolean isAvailable() {
        return available;
    }

    private boolean isSkip = false;

    /**
     * Check if the skip option is enabled.
     *
     * @return True if the skip option is enabled, false otherwise.
     */
    public boolean isSkip() {
        return isSkip;
    }

    /**
     * Set whether the skip option is enabled or disabled.
     *
     * @param skip True to enable the skip option, false to disable it.
     */
    public void setSkip(boolean skip) {
        isSkip = skip;
    }

    /**
     * Defaults to true and is exposed through shouldShowRewardedAdConfirmationDialog.
     */
    private boolean showRewardedAdConfirmationDialog = true;

    /**
     * Set whether the rewarded ad confirmation dialog should be shown.
     *
     * @param value True to show the dialog, false to hide it.
     */
    public void setShowRewardedAdConfirmationDialog(boolean value) {
        this.showRewardedAdConfirmationDialog = value;
    }

    /**
     * Request an ad to be loaded and become available.
     */
    public void request() {
        // This only registers the requester. available stays false until adReady is called back.
        API.get(PlatformUtils.class).Ads().registerRequester(this, product, adUnit);
    }

    /**
     * Called when the ad is ready to be shown.
     */
    @Override
    public void adReady() {
        available = true;
        // The event fires on every callback, even when availability did not actually change.
        AdAvailablityChangedEvent.fire(product, true);
    }

    /**
     * Called when the ad is unavailable (not ready to be shown).
     */
    @Override
    public void adUnavailable() {
        available = false;
        AdAvailablityChangedEvent.fire(product, false);
    }

    /**
     * Called when a reward is granted after watching the ad.
     * Executes the handler if it is set.
     */
    @Override
    public void rewardGranted() {
        // With no handler set, a granted reward does nothing. Whatever handler is set at grant
        // time is the one that runs.
        if (handler != null) {
            handler.run();
        }
    }

    /**
     * Shows the ad.
     * If the skip option is enabled, grants the reward immediately.
     * Otherwise, shows the ad using the Ads API.
     */
    public void showAd() {
        IAds ads = API.get(PlatformUtils.class).Ads();
        // Neither path checks available. With skip on, the requester goes straight to
        // giveImmediately and no ad is shown.
        if (isSkip) {
            ads.giveImmediately(this);
        } else {
            ads.showAd(this);
        }
    }

    /**
     * Sets the handler to be executed when a reward is granted after watching the ad.
     *
     * @param handler the handler to be executed
     */
    public void setHandler(Runnable handler) {
        this.handler = handler;
    }

    @Override
    public boolean shouldShowRewardedAdConfirmationDialog() {
        return showRewardedAdConfirmationDialog;
    }
}
