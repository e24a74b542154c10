/*
 * Drives batched analytics sending from the game loop, while subclasses supply the local event
 * store through getDBManager. The constructor registers the instance for engine events, and init
 * wires the client to that store and to the response listeners. On CoreDataReadyEvent, batch size
 * and timer come from remote config, a token is fetched and a posted task unlocks sending. After
 * that each GameTickEvent asks the client to flush once the timer has passed and no batch is in
 * flight; tryingToSend marks that in-flight state until a batch listener clears it. A 401 with a
 * token-expired code on any send triggers a token refetch.
 */
package com.dralevia.engine.platform.analytics;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.CharArray;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.EngineGlobal;
import com.dralevia.engine.api.API;
import com.dralevia.engine.api.Reloadable;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.analytics.AnalyticsTokenFetchedEvent;
import com.dralevia.engine.events.analytics.InHouseAnalyticsDebugEvent;
import com.dralevia.engine.events.list.CoreDataReadyEvent;
import com.dralevia.engine.events.list.GameTickEvent;
import com.dralevia.engine.events.net.AppCheckFailedEvent;
import com.dralevia.engine.events.net.AppCheckFinishAndFailedEvent;
import com.dralevia.engine.logic.data.APlayerData;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.engine.platform.LauncherInjectable;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.platform.analytics.listener.NSessionBatchOptimizer;
import com.dralevia.engine.platform.analytics.listener.NSessionValueHolder;
import com.dralevia.engine.platform.analytics.response.AnalyticsStatus;
import com.dralevia.engine.remoteconfig.RemoteConfigApiClient;
import com.dralevia.engine.remoteconfig.RemoteConfigModel;

import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class Analytics<T> implements LauncherInjectable<T>, Reloadable {
	public static final boolean LOG = false;

	private static final Logger log;
	static {
		log = LoggerFactory.getLogger(Analytics.class);
	}


	/**
	 * Static and mutable: onGameReady replaces them with positive remote-config values, and the
	 * change is shared by every instance.
	 */
	private static int GSTAT_BATCH_TIMER_SECONDS = 15; //Default is 15
	private static int DEFAULT_BATCH_COUNT = 10; //Default is 10


	private final AnalyticsClient.BatchOptimizer<NSessionValueHolder> batchOptimizer;
	private final AnalyticsClient.BatchEventResponseListener<NSessionValueHolder> batchEventResponseListener;
	private final AnalyticsClient.LogEventResponseListener logEventResponseListener;
	/**
	 * Stays false until a token has been fetched, so ticks before that send nothing.
	 */
	private boolean canStartAnalyticsSending = false;
	private boolean timeIsMoreThanFlushTime = false;
	/**
	 * Set when a flush is accepted and cleared on batch response, batch failure or token fetch;
	 * onBatchFailed clears it directly, while the response handler clears it from a posted task.
	 */
	private AtomicBoolean tryingToSend = new AtomicBoolean(false);
	private AnalyticsClient analyticsClient;
	/**
	 * Zero at start, so the first tick after sending is enabled already exceeds the timer and
	 * flushes at once.
	 */
	private long lastFlushTimeMillis = 0;


	public Analytics () {
		analyticsClient = new AnalyticsClient();
		batchOptimizer = new NSessionBatchOptimizer();
		batchEventResponseListener = new BatchSendResponseListener();
		logEventResponseListener = new LogEventSendResponseListener();
		API.get(EventModule.class).registerEventListener(this);
	}

	public void init() {
		// The second argument is true when debug mode is off, and in debug mode only when
		// analytics debug is enabled.
		this.analyticsClient.init(getDBManager(), !EngineGlobal.isDebugMode() || EngineGlobal.isAnalyticsDebugEnabled())
				.setBatchOptimizer(batchOptimizer)
				.setBachEventResponseListener(batchEventResponseListener)

				.seLogEventResponseListener(logEventResponseListener);
	}



	@EventHandler
	public void onDeltaTime(GameTickEvent deltaTimeSecondsEvent) {
		if (!this.canStartAnalyticsSending) {
			return;
		}

		long currentTime = API.get(PlatformUtils.class).Misc().currentTimeMillis();

		// The comparison is strict: with the default 15 s, a gap of exactly 15000 ms waits for the
		// next tick, while 15001 ms flushes.
		if (currentTime - this.lastFlushTimeMillis > GSTAT_BATCH_TIMER_SECONDS * 1000) {
			this.timeIsMoreThanFlushTime = true;
		}else {
			this.timeIsMoreThanFlushTime = false;
		}

		if (this.timeIsMoreThanFlushTime && !this.tryingToSend.get()) {
			// The timestamp and in-flight flag change only when the client accepts the flush, so a
			// refused flush is retried on the next tick.
			if (tryToFlush()) {
				this.tryingToSend.set(true);
				this.lastFlushTimeMillis = currentTime;
			}
		}
	}

	private boolean tryToFlush() {
		return analyticsClient.tryToFlush(DEFAULT_BATCH_COUNT);
	}

	@EventHandler
	public void onGameReady(CoreDataReadyEvent event){
		try {
			RemoteConfigModel analyticsBatchSizeConfig = API.get(RemoteConfigApiClient.class).getRemoteConfigOrNull("analyticsBatchSize");
			RemoteConfigModel analyticsTimerConfig = API.get(RemoteConfigApiClient.class).getRemoteConfigOrNull("analyticsTimerSeconds");

			// A missing config comes back null and throws here; the catch keeps the current values
			// and the token fetch below still runs. Zero or negative values also keep the current
			// ones.
			int batchSize = analyticsBatchSizeConfig.getIntValue();
			if (batchSize > 0) {
				DEFAULT_BATCH_COUNT = batchSize;
			}
			int timerSeconds = analyticsTimerConfig.getIntValue();
			if (timerSeconds > 0) {
				GSTAT_BATCH_TIMER_SECONDS = timerSeconds;
			}
			log.info("Starting analytics with batch size: {} and timer seconds: {}", DEFAULT_BATCH_COUNT, GSTAT_BATCH_TIMER_SECONDS);
		} catch (Exception e) {
			e.printStackTrace();
		}

		fetchToken(API.get(ASaveData.class).getUniversalAccount().getCurrentGameAccountId(), new Runnable() {
			@Override
			public void run() {
				// The callback is posted to the game loop, so the state below changes on the same
				// thread as onDeltaTime.
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						analyticsClient.unlockSend();
						canStartAnalyticsSending = true;
						// Cleared so that a flag left set by earlier sends cannot block the tick
						// loop.
						tryingToSend.set(false);
						// The total of buffered events is reported as a debug event before
						// AnalyticsTokenFetchedEvent is fired.
						long totalEvents = getDBManager().findTotalEventsBuffered();
						CharArray charArray = new CharArray();
						charArray.append("totalbuffer: ").append(totalEvents);
						charArray.append(" ");
						InHouseAnalyticsDebugEvent.quickFire(charArray.toString());

						API.get(EventModule.class).quickFire(AnalyticsTokenFetchedEvent.class);
					}
				});
			}
		});
	}

	@EventHandler
	public void onAppCheckFailed(AppCheckFinishAndFailedEvent event) {
		// Appending the current time gives each call a distinct placeholder user id; the failure
		// event fires only after the token fetch calls back, with an empty string for a null
		// session id.
		fetchToken("preloadedDataFakeUserId" + System.currentTimeMillis(), new Runnable() {
			@Override
			public void run() {
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						AppCheckFailedEvent.fire(event.getAuthUserId(), event.getSessionId() != null ? event.getSessionId() : "", event.getMessage());
					}
				});
			}
		});
	}

	public void fetchToken(String userId, Runnable fallback) {
		analyticsClient.fetchToken(userId, fallback);
	}


	/**
	 * Invocations go to logEvent, whose failures reach LogEventSendResponseListener; all other
	 * events go to the client's registerEvent.
	 */
	public void registerEvent(String eventName, ObjectMap<String, Object> data, boolean isInvocation) {
		if (analyticsClient == null) {
			log.error("AnalyticsClient is null");
			return;
		}

		EngineGlobal.isDebugMode();

		if (isInvocation) {
			analyticsClient.logEvent(eventName, data);
		} else {
			analyticsClient.registerEvent(eventName, data);
		}
	}

	/**
	 * The client field is nulled even when its dispose throws; a batch response arriving later
	 * sees null and is ignored.
	 */
	@Override
	public void dispose() {
		try {
			if (analyticsClient != null) {
				analyticsClient.dispose();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.analyticsClient = null;
	}


	@Override
	public void notifyDispose() {
		// Stops the tick loop from starting new flushes before the client is told.
		canStartAnalyticsSending = false;
		analyticsClient.notifyDispose();
	}

	protected abstract ILocalDBManager getDBManager();

	/**
	 * Carries the session value through a batch: it is read from save data when the batch is built
	 * and written back when the response arrives.
	 */
	class BatchSendResponseListener implements AnalyticsClient.BatchEventResponseListener<NSessionValueHolder> {

		@Override
		public AnalyticsClient.BatchRequestContext<NSessionValueHolder> getBatchRequestContext() {

			APlayerData saveData = API.get(ASaveData.class).get();

			if (saveData != null) {
				return new AnalyticsClient.BatchRequestContext<>(new NSessionValueHolder(saveData.analyticsData.lastOnResumeSession));
			}

			// Without player data, the batch carries -1.
			return new AnalyticsClient.BatchRequestContext<>(new NSessionValueHolder(-1));
		}

		@Override
		public void onBatchFailed(int errorCode, int httpStatus) {
			Analytics.this.handleTokenExpired(errorCode, httpStatus);
			// Failure clears the in-flight flag at once, so a later tick may retry once the timer
			// has passed.
			tryingToSend.set(false);
		}

		@Override
		public void onBatchResponseReceived(AnalyticsClient.BatchRequestContext<NSessionValueHolder> batchRequestContext) {
			// Runs on the game loop; the in-flight flag stays set until this task runs.
			Gdx.app.postRunnable(() -> {

				//If analyticsClient == null then handle this as disposed
				if (analyticsClient == null) return;

				// The session value sent with the batch becomes the saved lastOnResumeSession.
				int sessionId = batchRequestContext.getBatchRequestData().intValue();

				ASaveData data = API.get(ASaveData.class);
				if (data != null) {
					APlayerData saveData = data.get();
					if (saveData != null) {
						saveData.analyticsData.lastOnResumeSession = sessionId;
					}
				}
				tryingToSend.set(false);

			});
		}
	}

	class LogEventSendResponseListener implements AnalyticsClient.LogEventResponseListener {

		@Override
		public void onSuccess() {
		}

		@Override
		public void failed(int errorCode, int httpStatus) {
			Analytics.this.handleTokenExpired(errorCode, httpStatus);
		}

	}

	private void handleTokenExpired(int errorCode, int httpStatus)
	{
		// Only a 401 whose error code maps to TOKEN_EXPIRED refetches; other failures do nothing
		// here.
		if (httpStatus == 401 && AnalyticsStatus.TOKEN_EXPIRED.equals(AnalyticsStatus.fromCode(errorCode))) {
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
					// Refetches for the current game account, or for a time-stamped placeholder id
					// when no save data exists; both callbacks do nothing.
					ASaveData data = API.get(ASaveData.class);
					if (data != null) {
						fetchToken(data.getUniversalAccount().getCurrentGameAccountId(), new Runnable() {
							@Override
							public void run() {
								//Do nothing for now
							}
						});
					} else {
						fetchToken("preloadedDataFakeUserId" + System.currentTimeMillis(), new Runnable() {
							@Override
							public void run() {
								//Do nothing for now
							}
						});
					}
				}
			});
		}
	}

}
