/*
 * Checks the arguments for scheduled-offer calls and then hands them to ExpiredOffersClient.
 * Results go to optional callbacks, and either callback may be null. A create call needs a
 * non-empty client id, a non-empty campaign id and a positive campaign end time from
 * OffersManager. That end time becomes the offer's expiration, and on success the backend id is
 * passed to onSuccess. An update call only needs a non-empty backend id.
 */
package com.dralevia.zombieoutpost.shop.and.offers;

import com.dralevia.engine.api.API;
import com.dralevia.engine.offers.campaigns.OffersManager;
import com.dralevia.engine.utils.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExpiredOffersManager {

	private static final Logger log = LoggerFactory.getLogger(ExpiredOffersManager.class);

	/**
	 * Each validation failure runs onError, logs, and returns before any network call.
	 */
	public void createScheduledOffer(String clientId, String campaignId, String remainingRewards, Runnable onError, Consumer<String> onSuccess) {
		if (clientId == null || clientId.isEmpty()) {
			if (onError != null) {
				onError.run();
			}
			log.error("Failed to create scheduled offer with empty client id. campaignId={}", campaignId);
			return;
		}
		if (campaignId == null || campaignId.isEmpty()) {
			if (onError != null) {
				onError.run();
			}
			log.error("Failed to create scheduled offer with empty campaign id. clientId={}", clientId);
			return;
		}
		// The campaign's end timestamp in milliseconds is used as the expiration; zero or a
		// negative value means there is no usable end.
		long expirationDate = OffersManager.resolveEndTimestampMillisForCampaign(campaignId);
		if (expirationDate <= 0L) {
			if (onError != null) {
				onError.run();
			}
			log.error("Scheduled offer has invalid expiration. clientId={} campaignId={}", clientId, campaignId);
			return;
		}

		ExpiredOffersClient.CreateScheduledOfferRequest request =
			new ExpiredOffersClient.CreateScheduledOfferRequest(clientId, remainingRewards, expirationDate);

		ExpiredOffersClient client = API.get(ExpiredOffersClient.class);
		client.createScheduledOffer(request, (response, isError) -> {
			// A reply without an error flag still counts as a failure when its id is null or
			// empty.
			if (isError || response == null || response.getId() == null || response.getId().isEmpty()) {
				if (onError != null) {
					onError.run();
				}
				log.warn("Scheduled offer create failed. clientId={}", clientId);
				return;
			}

			if (onSuccess != null) {
				onSuccess.accept(response.getId());
			}
		});
	}

	public void updateScheduledOffer(String backendId, String remainingRewards, Runnable onError, Runnable onSuccess) {
		if (backendId == null || backendId.isEmpty()) {
			if (onError != null) {
				onError.run();
			}
			log.error("Failed to update scheduled offer with empty backend id");
			return;
		}

		ExpiredOffersClient.UpdateScheduledOfferRequest request =
			new ExpiredOffersClient.UpdateScheduledOfferRequest(remainingRewards);

		ExpiredOffersClient client = API.get(ExpiredOffersClient.class);
		// Only the error flag decides the outcome; the status body is not inspected.
		client.updateScheduledOffer(backendId, request, (response, isError) -> {
			if (isError) {
				if (onError != null) {
					onError.run();
				}
				log.warn("Scheduled offer update failed. backendId={}", backendId);
				return;
			}

			if (onSuccess != null) {
				onSuccess.run();
			}
		});
	}
}
