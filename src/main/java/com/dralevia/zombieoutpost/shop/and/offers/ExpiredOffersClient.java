/*
 * Sends scheduled-offer requests to the game auth server. A create request POSTs to
 * purchase/scheduledOffer and parses the backend id from the reply. An update request PUTs to
 * purchase/scheduledOffer/{backendId} and expects a status model. The request classes only write
 * JSON; their read methods do nothing, so they are used for outgoing data only.
 */
package com.dralevia.zombieoutpost.shop.and.offers;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.engine.EngineGlobal;
import com.dralevia.engine.network.ABasicAPIClient;
import com.dralevia.engine.network.ADataModel;
import com.dralevia.engine.network.APICallback;
import com.dralevia.engine.network.StatusDataModel;

public class ExpiredOffersClient extends ABasicAPIClient {

	@Override
	protected String getAPIBaseURL() {
		return EngineGlobal.getGameAuthUrl();
	}

	public void createScheduledOffer(CreateScheduledOfferRequest request, APICallback<CreateScheduledOfferResponse> callback) {
		basicAPIRequest("purchase/scheduledOffer", "POST", request, CreateScheduledOfferResponse.class, callback);
	}

	/**
	 * The backend id is appended to the path as given, with no encoding.
	 */
	public void updateScheduledOffer(String backendId, UpdateScheduledOfferRequest request, APICallback<StatusDataModel> callback) {
		basicAPIRequest("purchase/scheduledOffer/" + backendId, "PUT", request, StatusDataModel.class, callback);
	}

	/**
	 * Each field is written under a JSON key of the same name, and the expiration is written as a
	 * long.
	 */
	public static class CreateScheduledOfferRequest implements Json.Serializable {
		private final String clientUniqueOfferId;
		private final String remainingRewards;
		private final long expirationDate;

		public CreateScheduledOfferRequest(String clientUniqueOfferId, String remainingRewards, long expirationDate) {
			this.clientUniqueOfferId = clientUniqueOfferId;
			this.remainingRewards = remainingRewards;
			this.expirationDate = expirationDate;
		}

		@Override
		public void write(Json json) {
			json.writeValue("clientUniqueOfferId", clientUniqueOfferId);
			json.writeValue("remainingRewards", remainingRewards);
			json.writeValue("expirationDate", expirationDate);
		}

		@Override
		public void read(Json json, JsonValue jsonData) {
		}
	}

	public static class UpdateScheduledOfferRequest implements Json.Serializable {
		private final String remainingRewards;

		public UpdateScheduledOfferRequest(String remainingRewards) {
			this.remainingRewards = remainingRewards;
		}

		@Override
		public void write(Json json) {
			json.writeValue("remainingRewards", remainingRewards);
		}

		@Override
		public void read(Json json, JsonValue jsonData) {
		}
	}

	public static class CreateScheduledOfferResponse extends ADataModel {
		/**
		 * The id defaults to the empty string, which callers treat as a failed create.
		 */
		private String id = "";

		public String getId() {
			return id;
		}

		@Override
		public void load(JsonValue r) {
			// A null body keeps the empty id, and a missing "id" key also yields "".
			if (r == null) return;
			id = r.getString("id", "");
		}
	}
}
