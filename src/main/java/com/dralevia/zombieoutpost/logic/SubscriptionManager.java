/*
 * Tracks the player's subscription states as reported by the game auth server and turns them into
 * UI, save-data and notification updates. Core-data readiness, billing events and explicit
 * refetches request subscription info, and every server response is posted to the application
 * thread before parseSubscriptionInfo rebuilds subStateMap, fires the resolved events, may start
 * platform migration, and credits claimable daily rewards. Those credits land in
 * SubscriptionSaveData, where claimReward later grants them, so the save data and the server-side
 * claim count must move together.
 */
package com.dralevia.zombieoutpost.logic;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntIntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.EngineGameAdapter;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.CoreDataReadyEvent;
import com.dralevia.engine.events.list.billing.ActiveSubscriptionsFetchedEvent;
import com.dralevia.engine.gameauth.GameAuthErrorCodes;
import com.dralevia.engine.gameauth.GameAuthHttpResponseCallback;
import com.dralevia.engine.gameauth.data.GameAccountSubscriptionState;
import com.dralevia.engine.gameauth.payloads.subs.GameAuthMigrateIOSPayload;
import com.dralevia.engine.gameauth.payloads.subs.GameAuthMigrateSubPayload;
import com.dralevia.engine.gameauth.payloads.subs.GameAuthMigrateSubsPayload;
import com.dralevia.engine.gameauth.payloads.subs.GameAuthSubscriptionInfoResponse;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.SubscriptionSaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.sub.SubscriptionDataFetchedEvent;
import com.dralevia.zombieoutpost.events.sub.SubscriptionStateResolvedEvent;
import com.dralevia.zombieoutpost.logic.notification.providers.BunkerClubNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.PushNotificationsManager;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.dialogs.shop.bunkerclub.BunkerClubClaimDialog;
import com.dralevia.zombieoutpost.ui.main.layouts.BaseUILayout;
import com.dralevia.zombieoutpost.ui.widgets.BunkerClubWrapper;

@Deprecated
public class SubscriptionManager implements EventListener {

	/**
	 * Compared against each state's product id, so the server must report this exact string for
	 * any daily reward or button logic to apply.
	 */
	public static final String BUNKER_SUB_SKU = "com.dralevia.zombieoutpost.bunkersociety";
	public static final int UNLOCK_LEVEL = 3;


	/**
	 * getSubscriptionStatus maps the server's status strings onto these values, with any unknown
	 * string or missing SKU becoming NOT_ACTIVE.
	 */
	public enum SubscriptionStatus {
		ACTIVE,
		EXPIRED,
		CANCELED,
		REFUNDED,
		NOT_ACTIVE
	}

	/**
	 * Keyed by product id and rebuilt from scratch on every response; if a response lists one
	 * product twice, the later entry wins.
	 */
	private ObjectMap<String, GameAccountSubscriptionState> subStateMap = new ObjectMap<>();

	/**
	 * Only refetchIfNotFetching reads or sets this flag, so the other request paths can overlap
	 * with it.
	 */
	private boolean fetching = false;

	/**
	 * Handlers only receive events after this registration, so an instance must exist before the
	 * events it listens for are fired.
	 */
	public SubscriptionManager() {
		API.get(EventModule.class).registerEventListener(this);
	}

	/**
	 * Fired at the end of every state update; it can only add the button, and removal is left to
	 * recheckButtonVisibility.
	 */
	@EventHandler
	public void onSubscriptionChecked(SubscriptionStateResolvedEvent event) {
		SubscriptionStatus subscriptionStatus = getSubscriptionStatus(BUNKER_SUB_SKU);
		if (subscriptionStatus == SubscriptionStatus.ACTIVE) {
			addButton();
		} else {
			SubscriptionSaveData subscriptionSaveData = API.get(SaveData.class).get().getSubscriptionSaveData();
			if (subscriptionSaveData.getRewardsToClaim() > 0) {
				addButton();
			}
		}
	}

	/**
	 * Uses a null getList() to mean the button is not registered: it is removed when the
	 * subscription is not active and no rewards remain, and added when either holds but it is
	 * missing.
	 */
	public void recheckButtonVisibility () {
		SubscriptionStatus subscriptionStatus = getSubscriptionStatus(BUNKER_SUB_SKU);

		BunkerClubWrapper subscriptionBtn = GameUI.get().getBaseUILayout().getSubscriptionBtn();
		if (subscriptionStatus != SubscriptionStatus.ACTIVE) {
			SubscriptionSaveData subscriptionSaveData = API.get(SaveData.class).get().getSubscriptionSaveData();

			if (subscriptionSaveData.getRewardsToClaim() <= 0) {
				if (subscriptionBtn.getList() != null) {
					subscriptionBtn.getList().removeButton(subscriptionBtn);
				}
			} else {
				if (subscriptionBtn.getList() == null) {
					addButton();
				}
			}
		} else {
			if (subscriptionBtn.getList() == null) {
				addButton();
			}
		}
	}

	/**
	 * Unlike recheckButtonVisibility, callers from onSubscriptionChecked reach this without
	 * checking whether the button is already registered.
	 */
	private void addButton() {
		BaseUILayout baseUILayout = GameUI.get().getBaseUILayout();
		BunkerClubWrapper subscriptionBtn = baseUILayout.getSubscriptionBtn();

		baseUILayout.getMainLayout().registerButton(subscriptionBtn, 10, 2);
	}

	@EventHandler
	public void onActiveSubscriptionsFetchedEvent(ActiveSubscriptionsFetchedEvent event) {
		// Returns early unless the event asks for a migration check and lists at least one SKU, so
		// no server call is made otherwise.
		if (!event.isShouldMigrateCheck()) {
			return;
		}

		Array<String> skuList = event.getSkuList();
		if (skuList.size == 0) {
			return;
		}

		// Requested before reading the token map below, which supplies the purchase token for each
		// SKU.
		API.get(PlatformUtils.class).Billing().fetchAdditionalSkus(skuList);

		ObjectMap<String, String> subscriptionTokenMap = API.get(PlatformUtils.class).Billing().getSubscriptionTokenMap();


		Array<GameAuthMigrateSubPayload> subPayloadArray = new Array<>(GameAuthMigrateSubPayload.class);
		for (String sku : skuList) {
			// ObjectMap.get returns null for a missing key, so a SKU without a known token is sent
			// with a null token.
			String token = subscriptionTokenMap.get(sku);

			GameAuthMigrateSubPayload game = new GameAuthMigrateSubPayload();
			game.setSku(sku);
			game.setToken(token);

			subPayloadArray.add(game);
		}

		// The Array was built with the element class, so toArray yields a typed
		// GameAuthMigrateSubPayload[] rather than Object[].
		GameAuthMigrateSubPayload [] subPayloads = subPayloadArray.toArray();

		GameAuthMigrateSubsPayload subsPayload = new GameAuthMigrateSubsPayload();
		// Android and Desktop send the per-SKU list; iOS sends only the receipt and ignores
		// subPayloads; any other platform sends the payload with none of these set.
		if (Gdx.app.getType() == Application.ApplicationType.Android) {
			subsPayload.setAndroidSubsToCheck(subPayloads);
		}
		if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
			subsPayload.setDesktopSubsToCheck(subPayloads);
		}
		if (Gdx.app.getType() == Application.ApplicationType.iOS) {
			GameAuthMigrateIOSPayload gameAuthMigrateIOSPayload = new GameAuthMigrateIOSPayload();
			gameAuthMigrateIOSPayload.setBase64EncodedReceipt(event.getIosReceipt());
			subsPayload.setIosPayload(gameAuthMigrateIOSPayload);
		}


		((EngineGameAdapter)Gdx.app.getApplicationListener()).getGameAuthStateMachine().getGameAuth().migrateSubs(subsPayload, new GameAuthHttpResponseCallback<GameAuthSubscriptionInfoResponse>() {
			@Override
			public void onResponse(GameAuthSubscriptionInfoResponse payload) {
				// Hands the response to the application thread so parsing, save-data changes and
				// UI work run there.
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run () {
						parseSubscriptionInfo(payload, false);
					}
				});
			}

			@Override
			public void onFail(GameAuthSubscriptionInfoResponse response, GameAuthErrorCodes codes, int attempt) {

			}

			@Override
			public void onRetry(int attempt) {

			}
		});
	}

	/**
	 * The startup fetch is the only one parsed with migrateCheck true, so it alone can trigger
	 * checkForSubMigration.
	 */
	@EventHandler
	public void onCoreDataReady(CoreDataReadyEvent event) {
		((EngineGameAdapter)Gdx.app.getApplicationListener()).getGameAuthStateMachine().getGameAuth().requestSubscriptionInfo(new GameAuthHttpResponseCallback<GameAuthSubscriptionInfoResponse>() {
			@Override
			public void onResponse(GameAuthSubscriptionInfoResponse payload) {
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run () {
						parseSubscriptionInfo(payload, true);
					}
				});
			}

			@Override
			public void onFail(GameAuthSubscriptionInfoResponse response, GameAuthErrorCodes codes, int attempt) {

			}

			@Override
			public void onRetry(int attempt) {

			}
		});
	}

	/**
	 * Skips the request while one started here is in flight; the flag clears on success (inside
	 * the posted runnable) or on failure.
	 */
	public void refetchIfNotFetching () {
		if (fetching) return;

		fetching = true;
		((EngineGameAdapter)Gdx.app.getApplicationListener()).getGameAuthStateMachine().getGameAuth().requestSubscriptionInfo(new GameAuthHttpResponseCallback<GameAuthSubscriptionInfoResponse>() {
			@Override
			public void onResponse(GameAuthSubscriptionInfoResponse response) {
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run () {
						fetching = false;
						parseSubscriptionInfo(response, false);
					}
				});
			}

			@Override
			public void onFail(GameAuthSubscriptionInfoResponse response, GameAuthErrorCodes codes, int attempt) {
				fetching = false;
			}

			@Override
			public void onRetry(int attempt) {

			}
		});
	}

	private void checkForSubMigration () {
		API.get(PlatformUtils.class).Billing().subMigrate();
	}

	/**
	 * Only updates state and does not run checkforConsumption again, so a consume response cannot
	 * trigger another consume.
	 */
	private void finishConsumeDaily(GameAuthSubscriptionInfoResponse response) {
		updateInternalSubscriptionState(response);
	}

	private void updateInternalSubscriptionState (GameAuthSubscriptionInfoResponse response) {
		// Cleared first, so a response with no states leaves every SKU reporting NOT_ACTIVE.
		subStateMap.clear();

		GameAccountSubscriptionState[] gameAccountSubscriptionStates = response.getSubData().getGameAccountSubscriptionStates();
		if (gameAccountSubscriptionStates != null && gameAccountSubscriptionStates.length != 0) {
			for (GameAccountSubscriptionState state : gameAccountSubscriptionStates) {
				String productId = state.getProductId();
				subStateMap.put(productId, state);
			}

			// SubscriptionDataFetchedEvent fires only when states were received, while
			// SubscriptionStateResolvedEvent below fires on every update.
			SubscriptionDataFetchedEvent.quickFire();
		}

		API.get(EventModule.class).quickFire(SubscriptionStateResolvedEvent.class);
	}

	private void parseSubscriptionInfo (GameAuthSubscriptionInfoResponse response, boolean migrateCheck) {
		// State is rebuilt before consumption so checkforConsumption sees the counts from this
		// response.
		updateInternalSubscriptionState(response);
		if (migrateCheck) {
			// Migration runs only when the caller asked for the check and the server's migrate
			// value is positive.
			if (response.getSubData().getMigrate() > 0) {
				checkForSubMigration();
			}
		}

		checkforConsumption();
	}

	/**
	 * Credits rewards locally before asking the server to consume them; for example,
	 * amountCanClaim 2 on the bunker SKU adds 2 via giveBunkerDailyRewards, then consumeDaily is
	 * sent and its response refreshes subStateMap.
	 */
	private  void checkforConsumption () {
		for (ObjectMap.Entry<String, GameAccountSubscriptionState> entry : subStateMap) {
			GameAccountSubscriptionState state = entry.value;

			int amountCanClaim = state.getAmountCanClaim();
			String productId = state.getProductId();
			if (productId.equals(BUNKER_SUB_SKU) && amountCanClaim > 0) {
				SubscriptionSaveData subscriptionSaveData = API.get(SaveData.class).get().getSubscriptionSaveData();
				subscriptionSaveData.giveBunkerDailyRewards(amountCanClaim);
				NotificationsManager.updateNotificationState(BunkerClubNotificationProvider.class);

				((EngineGameAdapter)Gdx.app.getApplicationListener()).getGameAuthStateMachine().getGameAuth().consumeDaily(productId, new GameAuthHttpResponseCallback<GameAuthSubscriptionInfoResponse>() {
					@Override
					public void onResponse(GameAuthSubscriptionInfoResponse payload) {
						Gdx.app.postRunnable(new Runnable() {
							@Override
							public void run () {
								finishConsumeDaily(payload);
							}
						});
					}

					@Override
					public void onFail(GameAuthSubscriptionInfoResponse response, GameAuthErrorCodes codes, int attempt) {

					}

					@Override
					public void onRetry(int attempt) {

					}
				});
			}
		}
	}


	/**
	 * Looks up the stored state and maps its status string; for example, "ACTIVE" gives ACTIVE,
	 * while any unlisted string or an absent SKU gives NOT_ACTIVE.
	 */
	public SubscriptionStatus getSubscriptionStatus(String sku) {
		if (subStateMap.containsKey(sku)) {
			GameAccountSubscriptionState gameAccountSubscriptionState = subStateMap.get(sku);
			String subscriptionStatus = gameAccountSubscriptionState.getSubscriptionStatus();
			switch (subscriptionStatus) {
				case "ACTIVE": {
					return SubscriptionStatus.ACTIVE;
				}
				case "EXPIRED": {
					return SubscriptionStatus.EXPIRED;
				}
				case "CANCELED": {
					return SubscriptionStatus.CANCELED;
				}
				case "REFUNDED": {
					return SubscriptionStatus.REFUNDED;
				}
				default: {
					return SubscriptionStatus.NOT_ACTIVE;
				}
			}
		}
		return SubscriptionStatus.NOT_ACTIVE;
	}

	public GameAccountSubscriptionState getStateForSku (String sku) {
		return subStateMap.get(sku);
	}

	public boolean hasActiveSubscription(String sku) {
		SubscriptionStatus subscriptionStatus = getSubscriptionStatus(sku);
		return subscriptionStatus == SubscriptionStatus.ACTIVE;
	}

	/**
	 * Returns the stored expiry time value unchanged, or 0 when the SKU has no state.
	 */
	public long getMillisUntilSubscriptionExpires(String sku) {
		if (subStateMap.containsKey(sku)) {
			return subStateMap.get(sku).getExpiryTimeMillis();
		}
		return 0;
	}

	/**
	 * Returns the stored next-claim value unchanged, or 0 when the SKU has no state.
	 */
	public long getTimestampOfNextClaimMillis(String sku) {
		if (subStateMap.containsKey(sku)) {
			return subStateMap.get(sku).getTimeUntilNextClaim();
		}
		return 0;
	}

	private void setSubscriptionNotification() {
		PushNotificationsManager.PushNotificationType.SUBSCRIPTION_REWARD.update();
	}

	/**
	 * rewardIndex selects both the accumulated count in save data and the reward at the same index
	 * in the bunker club repeat payload, so the two lists must stay aligned.
	 */
	public void claimReward (int rewardIndex) {
		SubscriptionSaveData subscriptionSaveData = API.get(SaveData.class).get().getSubscriptionSaveData();

		RewardPayload repeatPayload = GameData.get().getBunkerClubData().getRepeatPayload();
		IntIntMap rewardAccumulationMap = subscriptionSaveData.getRewardAccumulationMap();
		int amountToClaim = rewardAccumulationMap.get(rewardIndex, 0);
		if (amountToClaim > 0) {
			ARewardPayload rewardPayload = repeatPayload.getRewards().get(rewardIndex);
			// Grants the reward once per accumulated unit; for example, a count of 3 calls
			// silentGrant three times.
			for (int j = 0; j < amountToClaim; j++) {
				rewardPayload.setOrigin(BUNKER_SUB_SKU);
				rewardPayload.setOriginType("iap");
				rewardPayload.silentGrant();
			}
			// grantReward runs a second pass with the same count, but only when the payload has a
			// source actor, using a no-op callback.
			if (rewardPayload.getSourceActor() != null) {
				for (int j = 0; j < amountToClaim; j++) {
					rewardPayload.grantReward(() -> {});
				}
			}
		}

		// The count is zeroed and saved even when nothing was claimed, so the save never keeps a
		// stale amount for this index.
		rewardAccumulationMap.put(rewardIndex, 0);
		API.get(SaveData.class).save();

		// Once nothing remains to claim, the dialog is hidden if the subscription is not active;
		// otherwise the reward push notification is refreshed.
		if (subscriptionSaveData.getRewardsToClaim() == 0) {
			if (!API.get(SubscriptionManager.class).getSubscriptionStatus(BUNKER_SUB_SKU).equals(SubscriptionStatus.ACTIVE)) {
				DialogManager.get(BunkerClubClaimDialog.class).hide();
			} else {
				setSubscriptionNotification();
			}
		}
		// Runs after every claim so the notification state reflects the new remaining count.
		NotificationsManager.updateNotificationState(BunkerClubNotificationProvider.class);
	}
}
