/*
 * Base for a platform ad backend. It groups requesters into one ticket per original ad unit string
 * and loads units one at a time through a FIFO queue. It turns show, finish and fail callbacks
 * into rewards, ad ticket spending and analytics events. Subclasses supply loadAdImpl and
 * showAdImpl, and the queue only advances when onAdUnitLoaded or onAdUnitFailedToLoad is called.
 * Loads requested before initialized() are parked until then. currentWatchingAd links a show
 * request to the completion or failure callback that ends it, and most callback work is posted to
 * the Gdx application thread.
 */
package com.dralevia.engine.ads;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.badlogic.gdx.utils.Timer;
import com.dralevia.engine.EngineGameAdapter;
import com.dralevia.engine.EngineGlobal;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.AdTicketEvent;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.ItEndEvent;
import com.dralevia.engine.events.ItErrorEvent;
import com.dralevia.engine.events.ItStartEvent;
import com.dralevia.engine.events.TicketsCountUpdatedEvent;
import com.dralevia.engine.events.aq.RVCountEvent;
import com.dralevia.engine.events.aq.RVErrorEvent;
import com.dralevia.engine.events.aq.RVStartEvent;
import com.dralevia.engine.events.aq.SpendHardEvent;
import com.dralevia.engine.events.list.AdRewardGrantedEvent;
import com.dralevia.engine.gameauth.GameAuthErrorCodes;
import com.dralevia.engine.gameauth.GameAuthHttpResponseCallback;
import com.dralevia.engine.gameauth.payloads.GameAuthEmptyResponse;
import com.dralevia.engine.logic.data.APlayerData;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.engine.logic.data.ContextDataType;
import com.dralevia.engine.logic.data.RushContextWrapper;
import com.dralevia.engine.threadutils.ThreadUtils;

import java.util.LinkedList;
import java.util.Queue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class CommonAds<T> implements IAds<T> {

	private static final Logger log = LoggerFactory.getLogger(CommonAds.class);

	/**
	 * Every requester registered so far. A requester may be registered only once, until
	 * notifyDispose clears the set.
	 */
	private ObjectSet<RewardedAdRequesterInterface> requesters = new ObjectSet<>();

	/**
	 * The requester whose ad is being shown or skipped. The watched and failed callbacks read it
	 * and set it to null, so a second callback for the same show does nothing.
	 */
	private RewardedAdRequesterInterface currentWatchingAd;
	/**
	 * Keyed by getOriginalAdUnitString(), so a segmentation override on a unit does not split it
	 * into two tickets.
	 */
	private ObjectMap<String, RequesterTicket> adUnitsToTickets = new ObjectMap<>();

	private ObjectSet<RequesterTicket> adsToLoadWhenInitialized = new ObjectSet<>();
	/**
	 * Pending loads as original unit strings. startLoadingAd never queues a string twice, and only
	 * one load runs at a time while adLoadingFlag is set.
	 */
	private Queue<String> adsLoading = new LinkedList<>();
	private RewardedAdConfirmationDelegate rewardedAdConfirmationDelegate;

	protected boolean initialized = false;

	private boolean adLoadingFlag = false;

	/**
	 * Consecutive load failures, shared across all units and reset only by onAdUnitLoaded. Retries
	 * continue while the count is at most retryMax: counts 0 through 10 each retry, so a unit gets
	 * 11 retries before the queue moves on.
	 */
	private int retryCounter = 0;
	private int retryMax = 10;

	protected boolean DELAY_INITIALIZATION_UNTIL_GAME_START = EngineGlobal.isAppLovinSkipInit();

	@Override
	public void setRewardedAdConfirmationDelegate(RewardedAdConfirmationDelegate rewardedAdConfirmationDelegate) {
		this.rewardedAdConfirmationDelegate = rewardedAdConfirmationDelegate;
	}

	protected abstract void loadAdImpl(AdUnits.AdUnitData adUnit);

	@Override
	public void registerRequester(RewardedAdRequesterInterface requester, String product, AdUnits.AdUnitData adUnit) {
		// Membership follows the requester's equals/hashCode in ObjectSet.
		if (requesters.contains(requester)) {
			throw new GdxRuntimeException("requesting same ad twice is not allowed");
		}

		requesters.add(requester);
		String adUnitId = adUnit.getOriginalAdUnitString();
		// The first requester for a unit creates its ticket and starts or parks the load; later
		// requesters join the same ticket.
		if (!adUnitsToTickets.containsKey(adUnitId)) {
			RequesterTicket t = new RequesterTicket(adUnit);
			adUnitsToTickets.put(adUnitId, t);
			preLoadAdIfInitialized(t);
		}

		RequesterTicket ticket = adUnitsToTickets.get(adUnitId);

		requester.setProduct(product);
		requester.setTicketReference(ticket);
		ticket.requesters.add(requester);

		// Runs on the app thread so a requester whose unit is already loaded still receives
		// adReady; exceptions are only printed.
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {
					if (CommonAds.this.isAdUnitReady(adUnit)) {
						requester.adReady();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		Gdx.app.postRunnable(runnable);
	}

	public void initialized() {
		// The flag is set before flushing, so each startLoadingAd call below queues its unit
		// directly instead of parking it again.
		initialized = true;
		for (RequesterTicket requesterTicket : adsToLoadWhenInitialized) {
			startLoadingAd(requesterTicket.getAdUnit());
		}
		adsToLoadWhenInitialized.clear();
	}

	private void preLoadAdIfInitialized(RequesterTicket t) {
		if (!initialized) {
			adsToLoadWhenInitialized.add(t);
		} else {
			startLoadingAd(t.getAdUnit());
		}
	}

	public void startLoadingAd(AdUnits.AdUnitData adUnit) {
		// A unit already in the queue is not added twice, but every call still tries to advance
		// the queue.
		log.trace("Request to start loading ad unit: {}", adUnit.getOriginalAdUnitString());
		if (!adsLoading.contains(adUnit.getOriginalAdUnitString())) {
			adsLoading.add(adUnit.getOriginalAdUnitString());
		}

		processAdLoadQueue();
	}

	/**
	 * Starts the head of the queue only when no load is running. A queued string with no ticket is
	 * dropped and the next one is tried recursively.
	 */
	private void processAdLoadQueue() {
		log.trace("Processing ad load queue. Currently loading: {}", adLoadingFlag);
		if (adsLoading.isEmpty()) {
			log.trace("No ads to load in the queue.");
			// An empty queue also clears the flag, so the next startLoadingAd can begin a load at
			// once.
			adLoadingFlag = false;
			return;
		}

		if (!adLoadingFlag) {
			String adUnitId = adsLoading.remove();
			RequesterTicket requesterTicket = adUnitsToTickets.get(adUnitId);
			if (requesterTicket != null) {
				adLoadingFlag = true;
				log.trace("Starting to load ad unit: {}", adUnitId);
				loadAdImpl(requesterTicket.getAdUnit());
			} else {
				log.trace("No ad ticket found for ad unit: {}", adUnitId);
				adLoadingFlag = false;
				processAdLoadQueue(); // Try the next one
			}
		} else {
			log.trace("We are still loading an ad, wait for it to finish.");
		}
	}

	public void onAdUnitLoaded(AdUnits.AdUnitData adUnit) {
		// The flag is cleared at once, but the queue advances only when the posted runnable below
		// runs.
		retryCounter = 0;
		adLoadingFlag = false;
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {
					log.trace("Loaded ad unit: {}", adUnit.getOriginalAdUnitString());
					// processAdLoadQueue already removed this unit when its load started, so this
					// drops only a copy that was queued again during the load, which keeps it from
					// loading twice.
					adsLoading.remove(adUnit.getOriginalAdUnitString());
					RequesterTicket requesterTicket = adUnitsToTickets.get(adUnit.getOriginalAdUnitString());
					if (requesterTicket != null) {
						// Every requester sharing the ticket is notified, including those
						// registered before the load finished.
						for (RewardedAdRequesterInterface requester : requesterTicket.requesters) {
							requester.adReady();
						}
					}

					processAdLoadQueue(); // Load the next one
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		Gdx.app.postRunnable(runnable);
	}

	@Override
	public void preloadAdUnit(AdUnits.AdUnitData t) {
		// Loads a unit without adding a requester; it does nothing if a ticket for the original
		// string already exists.
		RequesterTicket ticket = adUnitsToTickets.get(t.getOriginalAdUnitString());
		if (ticket == null) {
			ticket = new RequesterTicket(t);
			adUnitsToTickets.put(t.getOriginalAdUnitString(), ticket);
			preLoadAdIfInitialized(ticket);
		}
	}

	/**
	 * An error event is fired only when save data with player data exists. The same unit is then
	 * retried after 2 seconds, with adLoadingFlag still set so the queue waits. Once retryCounter
	 * exceeds retryMax, the flag is cleared and the next queued unit is tried.
	 */
	public void onAdUnitFailedToLoad(AdUnits.AdUnitData adUnit, String errorType, String errorCode, String network) {



		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {
					ASaveData saveData = API.get(ASaveData.class);
					if (saveData != null && saveData.get() != null) {
						EventModule eventModule = API.get(EventModule.class);
						RVErrorEvent rvErrorEvent = eventModule.obtainFreeEvent(RVErrorEvent.class);
						rvErrorEvent.setPlacement(adUnit.getOriginalAdUnitString());
						rvErrorEvent.setPlacementType(saveData.inLTE() ? "LTE" : "main");
						rvErrorEvent.setErrorType(errorType);
						rvErrorEvent.setErrorCode(errorCode);
						rvErrorEvent.setNetwork(network);
						eventModule.fireEvent(rvErrorEvent);
					}

					if (retryCounter > retryMax) {
						adLoadingFlag = false;
						processAdLoadQueue();
						return;
					}
					retryCounter++;
					Timer.schedule(new Timer.Task() {
						@Override
						public void run() {
							loadAdImpl(adUnit);
						}
					}, 2);
				} catch (Exception e) {
					e.printStackTrace();
				}


			}
		};

		Gdx.app.postRunnable(runnable);
	}


	@Override
	public void showAd(RewardedAdRequesterInterface requester) {
		// Returns without effect if the requester, save data, player data, ticket or ad unit is
		// missing.
		if (requester == null) {
			return;
		}

		ASaveData saveData = API.get(ASaveData.class);

		if (saveData == null) {
			return;
		}

		APlayerData data = saveData.get();

		if (data == null) {
			return;
		}


		final RequesterTicket requesterTicket = requester.getTicketReference();
		if (requesterTicket == null) {
			return;
		}

		if (requesterTicket.getAdUnit() == null) {
			return;
		}


		final boolean isInterstitial = requesterTicket.getAdUnit().isInterstitial();

		// A player holding ad tickets skips the real ad. Completion is simulated with failed=true,
		// so no reload starts, and callRewardLogic then spends one ticket.
		boolean skip = skipAd(data);
		if (skip) {
			currentWatchingAd = requester;
			onCurrentRewardVideoWatched(true, false, 0, false, isInterstitial);
			return;
		}

		// A dialog is shown only when the requester asks for one and a delegate is set; the
		// delegate receives a one-shot runnable.
		boolean hasToAskFirst = requester.shouldShowRewardedAdConfirmationDialog() && rewardedAdConfirmationDelegate != null;

		if (hasToAskFirst) {
			rewardedAdConfirmationDelegate.confirm(requester, new AdConfirmRunnable(requester, requesterTicket, isInterstitial));
		} else {
			new AdConfirmRunnable(requester, requesterTicket, isInterstitial).run();
		}

	}

	@Override
	public boolean isInGDPR() {
		return false;
	}

	/**
	 * Wraps the real show so that only its first run has an effect, even if the confirmation
	 * delegate calls it more than once.
	 */
	private class AdConfirmRunnable implements Runnable {

		private boolean used;
		private RewardedAdRequesterInterface requester;
		private RequesterTicket requesterTicket;
		private boolean isInterstitial;

		private AdConfirmRunnable(RewardedAdRequesterInterface requester, RequesterTicket requesterTicket, boolean isInterstitial) {
			this.requester = requester;
			this.requesterTicket = requesterTicket;
			this.isInterstitial = isInterstitial;
		}

		@Override
		public void run() {
			if (used) {
				return;
			}
			used = true;

			showRealAd(requester, requesterTicket, isInterstitial);
		}
	}

	private void showRealAd(final RewardedAdRequesterInterface requester, RequesterTicket requesterTicket, final boolean isInterstitial) {
		// Set before showAdImpl so that completion or failure callbacks can find the requester.
		currentWatchingAd = requester;
		Runnable r = new Runnable() {
			@Override
			public void run() {
				ASaveData saveData = API.get(ASaveData.class);

				if (saveData == null) {
					return;
				}

				EventModule eventModule = API.get(EventModule.class);
				RVStartEvent rvStartEvent = eventModule.obtainFreeEvent(RVStartEvent.class);
				rvStartEvent.setPlacement(requester.getProduct());
				rvStartEvent.setPlacementType(saveData.inLTE() ? "LTE" : "main");
				eventModule.fireEvent(rvStartEvent);

				if (isInterstitial) {
					// Interstitial shows also fire an interstitial start event, with the same
					// product and placement type.
					ItStartEvent.fire(requester.getProduct(), saveData.inLTE() ? "LTE" : "main");
				}
			}
		};
		Gdx.app.postRunnable(r);




		showAdImpl(requesterTicket, requester.getProduct());

		// Once a show begins, every requester sharing the ticket is told the unit is unavailable,
		// until a later load reports adReady again.
		for (RewardedAdRequesterInterface rRequester : requesterTicket.getRequesters()) {
			rRequester.adUnavailable();
		}

	}

	@Override
	public void giveImmediately(RewardedAdRequesterInterface currentWatchingAd) {
		this.currentWatchingAd = currentWatchingAd;
		// Grants the reward with no ad and wasAFreebie=true, so no ticket is spent, revenue is 0
		// and no reload starts. The requester must already hold a ticket with an ad unit.
		onCurrentRewardVideoWatched(true, false, 0.0, true, currentWatchingAd.getTicketReference().getAdUnit().isInterstitial());
	}

	public abstract void showAdImpl(RequesterTicket requesterTicket, String product);

	@Override
	public void showDebug() {

	}

	private boolean skipAd(APlayerData saveData) {
		// True when the player has at least one ad ticket. It is used both when choosing to skip a
		// show and again at reward time.
		ThreadUtils.gdxThreadSafetyCheck();
		boolean ret = false;
		if (saveData.adTickets > 0) {
			ret = true;
		}
		return ret;
	}


	@Override
	public void onCurrentRewardVideoWatched(final boolean failed, boolean wasForFree, double revenue,
											boolean wasAFreebie, boolean isInterstitial) {
		// Only the first callback for a show acts, because currentWatchingAd is cleared here. A
		// reload starts only when failed is false and wasForFree is true.
		if (currentWatchingAd != null) {
			final RewardedAdRequesterInterface req = currentWatchingAd;
			currentWatchingAd = null;

			if (!failed && wasForFree) {
				startLoadingAd(req.getTicketReference().getAdUnit());
			}

			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					callRewardLogic(req, revenue, wasAFreebie, isInterstitial);

					if(ContextDataType.ADS.equals(RushContextWrapper.getType())) {
						// Posted one step later, so an ADS rush context is cleared only after
						// callRewardLogic has used it for the events.
						Gdx.app.postRunnable(RushContextWrapper::clearContextData );
					}
				}
			};
			Gdx.app.postRunnable(runnable);
		}
	}

	@Override
	public void showAppLovinConsentFlow() {

	}

	@Override
	public void failedToShowAd(final String errorType, final String errorCode, final String network) {
		// Does nothing unless a show is pending. The unit is always queued for reload, and error
		// events are fired on the app thread.
		if (currentWatchingAd != null) {

			final RewardedAdRequesterInterface req = currentWatchingAd;
			currentWatchingAd = null;

			startLoadingAd(req.getTicketReference().getAdUnit());

			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					ASaveData saveData = API.get(ASaveData.class);

					EventModule eventModule = API.get(EventModule.class);
					RVErrorEvent rvErrorEvent = eventModule.obtainFreeEvent(RVErrorEvent.class);
					rvErrorEvent.setPlacement(req.getProduct());
					rvErrorEvent.setPlacementType(saveData.inLTE() ? "LTE" : "main");
					rvErrorEvent.setErrorType(errorType);
					rvErrorEvent.setErrorCode(errorCode);
					rvErrorEvent.setNetwork(network);
					eventModule.fireEvent(rvErrorEvent);


					if (req.getTicketReference() == null) {
						return;
					}

					if (req.getTicketReference().getAdUnit() == null) {
						return;
					}

					// Interstitial units also fire the interstitial error event.
					if (req.getTicketReference().getAdUnit().isInterstitial()) {
						ItErrorEvent.fire(req.getProduct(), saveData.inLTE() ? "LTE" : "main", errorType, errorCode, network);
					}

				}
			};
			Gdx.app.postRunnable(runnable);
		}
	}

	private void callRewardLogic(RewardedAdRequesterInterface requester, double revenue, boolean wasFreebie, boolean isInterstitial) {
		// There are three cases. A freebie spends nothing. A player with tickets spends one, and
		// both of these report revenue 0 with freeRV true. Otherwise a real ad is counted, with
		// freeRV false. The ticket check is redone here, so the branch follows the ticket count at
		// reward time.
		ThreadUtils.gdxThreadSafetyCheck();

		requester.getTicketReference();

		ASaveData saveData = API.get(ASaveData.class);

		if (saveData == null) {
			return;
		}

		APlayerData data = saveData.get();

		if (data == null) {
			return;
		}

		EventModule eventModule = API.get(EventModule.class);

		boolean freeRV = true;
		if (skipAd(data) || wasFreebie) {
			if (!wasFreebie) {
				// Example: adTickets 3 becomes 2, and SpendHardEvent reports value "1" and total
				// "2".
				data.adTickets--;
				eventModule.quickFire(TicketsCountUpdatedEvent.class);

				SpendHardEvent spendHardEvent = eventModule.obtainFreeEvent(SpendHardEvent.class);
				spendHardEvent.setValue("1");
				spendHardEvent.setTotal("" + data.adTickets);
				spendHardEvent.setItem(requester.getProduct());
				spendHardEvent.setCurrencyName("ad_ticket");
				spendHardEvent.setCurrencyType("ad_ticket");
				spendHardEvent.setPlacementType(saveData.inLTE() ? "LTE" : "main");
				spendHardEvent.setPlacement(requester.getProduct());
				eventModule.fireEvent(spendHardEvent);

				AdTicketEvent adTicketEvent = API.get(EventModule.class).obtainFreeEvent(AdTicketEvent.class);

				// The sink event carries rush identifiers only when the current context is an
				// ADS-type rush.
				if (RushContextWrapper.isRush() && ContextDataType.ADS.equals(RushContextWrapper.getType())) {
					adTicketEvent.fireSink(requester.getProduct(), 1, "rush", RushContextWrapper.getLteId(),
							RushContextWrapper.getLteName(), RushContextWrapper.getBucketId(), data.adTickets);
				} else {
					adTicketEvent.fireSink(requester.getProduct(), 1, data.adTickets);
				}
			}

			revenue = 0;
		} else {
			freeRV = false;

			data.persistedAnalyticsData.totalAdsWatched++;
			// The running total of watched ads is handed to RVCountEvent after each real ad.
			RVCountEvent.checkAndQuickFire(data.persistedAnalyticsData.totalAdsWatched);
		}

		requester.rewardGranted();

		String placementString = saveData.inLTE() ? "LTE" : "main";

		if (RushContextWrapper.isRush() && ContextDataType.ADS.equals(RushContextWrapper.getType())) {
			AdRewardGrantedEvent.fire(requester.getProduct(), placementString, revenue, wasFreebie, freeRV, "rush",
					RushContextWrapper.getLteId(), RushContextWrapper.getLteName(), RushContextWrapper.getBucketId(), isInterstitial);
		} else {
			AdRewardGrantedEvent.fire(requester.getProduct(), placementString, revenue, wasFreebie, freeRV, isInterstitial);
		}

		if (isInterstitial) {
			ItEndEvent.fire(requester.getProduct(), placementString);
		}

		// Only real ad views are logged to game auth, with revenue cast to float; the response
		// callbacks ignore the result.
		if (!wasFreebie && !freeRV) {
			((EngineGameAdapter) Gdx.app.getApplicationListener()).getGameAuthStateMachine().getGameAuth().requestLogAdWatch((float) revenue, new GameAuthHttpResponseCallback<GameAuthEmptyResponse>() {
				@Override
				public void onResponse(GameAuthEmptyResponse response) {
				}

				@Override
				public void onFail(GameAuthEmptyResponse response, GameAuthErrorCodes errorCode, int retryCounter) {

				}

				@Override
				public void onRetry(int retryCounter) {

				}
			});
		}

	}

	@Override
	public void notifyDispose() {
		// Drops all requesters, tickets and queued loads; currentWatchingAd, adLoadingFlag and
		// retryCounter keep their values.
		requesters.clear();
		adsLoading.clear();
		adsToLoadWhenInitialized.clear();
		adUnitsToTickets.clear();
		adUnitsToTickets.clear();
	}
}
