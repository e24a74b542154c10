package com.dralevia.engine.ads;

/**
 * This interface serves as the basis for the purpose of requesting rewarded ads.
 */
public interface RewardedAdRequesterInterface {

    /**
     * Provide an identifier for this ad to be displayed under certain parameters.
     * By convention this might be used to indicate the placement used to display the ad
     * and might have impact on the display of the ad.
     *
     * @return The identifier for this rewarded ad.
     */
    String getProduct();

    /**
     * Provide an identifier for this ad to be displayed under certain parameters.
     * By convention this might be used to indicate the placement used to display the ad
     * and might have impact on the display of the ad.
     */
    void setProduct(String product);

    /**
     * Returns a string usable as a key in the localization manager.
     * The string should specify in a few words the effect the player will get from watching the ad.
     * For example, in the context of a "free coins" shop offer, the key may resolve to "Refill coins"
     * to indicate that the offer grants the player with coins in exchange for watching the ad.
     *
     * @return The key, or null by default.
     */
    default String getRewardedAdConfirmationDescriptionKey() {
        // Null means no description key is supplied. Implementations override this to give the
        // confirmation dialog a text.
        return null;
    }

    /**
     * Returns a string usable as a key in the localization manager.
     * The string should specify in a few words what the primary call-to-action of watching the ad is.
     * For example, in the context of a "free coins" shop offer, this should resolve to "GET FREE COINS"
     * or similar to intuitively indicate the action to take for the player.
     *
     * @return The key, or null by default.
     */
    default String getRewardedAdConfirmationWatchButtonKey() {
        // Null means no watch-button key is supplied. Implementations that show the dialog
        // override this.
        return null;
    }

    /**
     * This method returns whether the request should show a rewarded ad confirmation dialog.
     * The rewarded ad confirmation dialog tells the user what he's about to watch,
     * as opposed to presenting the ad directly without warning.
     *
     * @return Whether to display the confirmation dialog; true by default.
     */
    default boolean shouldShowRewardedAdConfirmationDialog() {
        // True by default, so the dialog appears unless an implementation overrides this to return
        // false.
        return true;
    }

    /**
     * Invoked when confirming ad or waiting for impression.
     */
    void adReady();

    /**
     * Invoked when the rewarded ad is no longer available.
     * This means the ad showing flow has just been aborted.
     */
    void adUnavailable();

    /**
     * Invoked when the impression is granted.
     * This should be used to issue the reward to the player.
     */
    void rewardGranted();

    /**
     * Accessor pair for the RequesterTicket tied to this requester. Implementations return
     * whatever setTicketReference last stored.
     */
    RequesterTicket getTicketReference();

    void setTicketReference(RequesterTicket ticketReference);
}
