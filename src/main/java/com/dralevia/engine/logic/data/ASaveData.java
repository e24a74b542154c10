/*
 * Holds the loaded player data and decides when it is saved, migrated and reported to analytics.
 * Game ticks count down a cooldown. When save() has requested a write, the tick calls forceSave,
 * which is throttled by a remote-configurable interval and hands the write to the game auth state
 * machine. Loaded data is raised one data version at a time through registered migrators, and both
 * forced save paths refuse while a migration is pending. The class also accumulates gameplay
 * seconds, opens and closes analytics sessions, and fills user-parameter maps. Subclasses supply
 * affordability, spending and the pause-flow gate.
 */
package com.dralevia.engine.logic.data;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonWriter;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.EngineGameAdapter;
import com.dralevia.engine.EngineGlobal;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.aq.PlaytimeMilestoneEvent;
import com.dralevia.engine.events.internal.InternalSessionEnd;
import com.dralevia.engine.events.internal.InternalSessionStart;
import com.dralevia.engine.events.list.CurrencyUpdated;
import com.dralevia.engine.events.list.GameStartEvent;
import com.dralevia.engine.events.list.GameTickEvent;
import com.dralevia.engine.events.list.NotificationsDisabledEvent;
import com.dralevia.engine.events.list.NotificationsEnabledEvent;
import com.dralevia.engine.events.list.TimerFinishedEvent;
import com.dralevia.engine.gameauth.GameAuthStateMachine;
import com.dralevia.engine.gameauth.data.UniversalAccount;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.remoteconfig.RemoteConfigApiClient;
import com.dralevia.engine.remoteconfig.RemoteConfigModel;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public abstract class ASaveData<T extends APlayerData> implements EventListener {

	private final String DEEP_LINK_DATA_KEY = "deep_link_data_name";
	private final Class<T> playerDataClass;
	private String migrationMainDataString;

	public Class<T> getPlayerDataClass() {
		return playerDataClass;
	}

	public Preferences getPrefs() {
		return prefs;
	}

	public void setPlayerData(T playerData) {
		this.playerData = playerData;
	}

	/**
	 * Carries one migration run through the recursive steps. It holds the raw loaded string passed
	 * to every migrator, the callback to run once the version is current, and whether any step
	 * ran, which decides whether a save follows.
	 */
	private static final class MigrationState {
		private final String initialDataString;
		private final Runnable onComplete;
		private boolean migrationDone;

		private MigrationState(final String initialDataString, final Runnable onComplete) {
			this.initialDataString = initialDataString;
			this.onComplete = onComplete;
		}
	}

	private transient UniversalAccount universalAccount;
	private transient String userIdHash;
	private T playerData;

	private Json json = new Json();

	/**
	 * Set by lock() and cleared by unlock(). While true, forceSave does nothing; forceSaveOnPause
	 * does not consult this flag.
	 */
	private boolean savingLocked;
	/**
	 * Set by save(). The tick loop acts on it at most once per cooldown, and forceSave clears it
	 * only after a real save, so a request skipped by the interval stays pending.
	 */
	private boolean saveFlag = false;
	/**
	 * Seconds until the tick loop next checks saveFlag: the first check comes after 5 seconds,
	 * later ones every 10.
	 */
	private float saveCoolDown = 5;
	private Preferences prefs;
	/**
	 * Fractional seconds not yet credited to playerData.gameplayTime.
	 */
	private float gameplayTimeBuffer = 0;

	/**
	 * One reusable map per analytics target. getUserParams fills and returns the same instance
	 * each time, so entries from earlier calls remain.
	 */
	private transient ObjectMap<String, String> userParams         = new ObjectMap<>();
	private transient ObjectMap<String, String> appsFlyerParams    = new ObjectMap<>();
	private transient ObjectMap<String, String> firebaseParams     = new ObjectMap<>();
	private transient ObjectMap<String, String> oceanParams        = new ObjectMap<>();
	private transient boolean                   inMainGame;
	private transient boolean                   gameForeverBroken;
	/**
	 * Keyed by the data version a migrator upgrades to; registering the same version twice
	 * replaces the earlier migrator.
	 */
	private final     IntMap<IDataMigrator>     migrators          = new IntMap<>();
	private           DeepLinkData              deepLinkData;
	/**
	 * Wall-clock millis of the last interval-checked save in this run. It starts at 0, so the
	 * first forceSave(true) passes the interval check.
	 */
	private long lastSaveTime = 0;

	/**
	 * playerData stays null until set or setPlayerData is called. Most methods below dereference
	 * it, so data must be assigned before ticks or queries arrive.
	 */
	public ASaveData(final Class<T> playerDataClass) {
		API.get(EventModule.class).registerEventListener(this);
		prefs = Gdx.app.getPreferences(EngineGlobal.getPackageName());
		this.playerDataClass = playerDataClass;
	}

	public void breakGameForever() {
		gameForeverBroken = true;
	}

	public boolean isGameForeverBroken() {
		return gameForeverBroken;
	}

	public boolean isSavingLocked() {
		return savingLocked;
	}

	public UniversalAccount getUniversalAccount() {
		return universalAccount;
	}

	public void setUniversalAccount(final UniversalAccount universalAccount) {
		this.universalAccount = universalAccount;
	}

	public String getMigrationMainDataString() {
		return migrationMainDataString;
	}

	public void setMigrationMainDataString(final String migrationMainDataString) {
		this.migrationMainDataString = migrationMainDataString;
	}

	/**
	 * Register data migrator for the given data version.
	 *
	 * @param newDataVersion  data version the migrator upgrades to (current data version + 1).
	 * @param migrator executed when loaded data has an older data version.
	 */
	protected void registerMigrator(final int newDataVersion, final IDataMigrator migrator) {
		migrators.put(newDataVersion, migrator);
	}

	/**
	 * Returns the backup file's whole contents, or an empty string when no backup exists.
	 */
	public String getBackupData() {
		FileHandle backupFile = Gdx.files.local("outpost_bkp");
		if(backupFile.exists()) {
			return backupFile.readString();
		} else {
			return "";
		}

	}

	/**
	 * Overwrites rather than appends, so only the latest backup is kept.
	 */
	private void performBackup(String dataToBackup) {
		FileHandle backupFile = Gdx.files.local("outpost_bkp");
		backupFile.writeString(dataToBackup, false);
	}

	public void checkForTimeBasedResets() {
		get().checkForTimeBasedResets();
	}

	/**
	 * Requires universalAccount. Deletes the per-account cache file and the backup file, removes
	 * three preference keys, then flushes so the removals reach storage.
	 */
	public void removePlayerData() {
		String playerId = universalAccount.getCurrentGameAccountId();

		FileHandle fileHandle = Gdx.files.local("usercache");
		fileHandle = fileHandle.child("maindata-"+playerId);

		if (fileHandle.exists()) {
			fileHandle.delete();
		}

		FileHandle bkpFileHandle = Gdx.files.local("outpost_bkp");
		if (bkpFileHandle.exists()) {
			bkpFileHandle.delete();
		}


		removeDebugData();
		removeOldMain();
		removeMain();
		flushToFile();
	}

	public void save() {
		this.saveFlag = true;
	}

	/**
	 * A migration is pending while the loaded dataVersion is below the current one; with no data
	 * loaded, nothing counts as pending.
	 */
	private boolean hasPendingDataMigration() {
		if (playerData == null) return false;
		return playerData.dataVersion < playerData.getCurrDataVersion();
	}

	/**
	 * Checks run in order: broken game, pending migration, lock, pause flow; any one of them
	 * aborts without clearing saveFlag. Past them, the player data's lastSaveTime and query time
	 * are set to now before the interval test, so they change even when the interval skips the
	 * write.
	 */
	public void forceSave(boolean useInterval) {
		if (gameForeverBroken) return;
		if (hasPendingDataMigration()) return;
		if (savingLocked) return;
		if (!pauseChecksFlowComplete()) return;

		long now = API.get(PlatformUtils.class).Misc().currentTimeMillis();
		playerData.lastSaveTime = now;
		playerData.lastUserPropertyQueryTime = playerData.lastSaveTime;

		if (useInterval) {
			int saveIntervalSeconds;

			// RemoteConfig override or default
			try {
				final RemoteConfigApiClient remoteConfigApiClient = API.get(RemoteConfigApiClient.class);
				if (remoteConfigApiClient != null) {
					saveIntervalSeconds = remoteConfigApiClient.saveDataIntervalSeconds();
				} else {
					saveIntervalSeconds = 0;
				}
			} catch (Exception e) {
				saveIntervalSeconds = 0;
			}

			// A missing client, an exception or a non-positive value all fall back to 30 seconds.
			// Example with 30: lastSaveTime 10000 and now 40001 gives 40001 > 40000, so the save
			// runs; at now 40000 the method returns and saveFlag stays set.
			saveIntervalSeconds = (saveIntervalSeconds > 0) ? saveIntervalSeconds : 30;

			// check interval has passed
			if (now > lastSaveTime + saveIntervalSeconds * 1000L) {

				lastSaveTime = now;

				saveRoutine(playerData);
			} else {
				return;
			}

		} else {
			lastSaveTime = now;

			saveRoutine(playerData);
		}

		this.saveFlag = false;
	}

	/**
	 * Pause path: writes through saveLocallyAndServerOnPause with no interval or lock check, and
	 * leaves saveFlag as it is. Exceptions are printed, not rethrown.
	 */
	public void forceSaveOnPause() {
		if (!pauseChecksFlowComplete()) return;
		if (gameForeverBroken) return;
		if (hasPendingDataMigration()) return;
		try {
			if (playerData != null) {

				playerData.preWrite();

				((EngineGameAdapter) Gdx.app.getApplicationListener())
						.getGameAuthStateMachine().saveLocallyAndServerOnPause(playerData);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void forceSave() {
		forceSave(true);
	}

	/**
	 * Repeats the pause-flow and broken checks, so a direct call from a subclass is also gated.
	 * preWrite must run before the auth state machine does the local and server write.
	 */
	protected void saveRoutine(T playerData) {

		if (!pauseChecksFlowComplete()) return;
		if (gameForeverBroken) return;

		playerData.preWrite();

		((EngineGameAdapter) Gdx.app.getApplicationListener())
				.getGameAuthStateMachine().saveLocallyAndServer(playerData);
	}



	/**
	 * Stores the string under the bits preference key; it reaches disk only on flushToFile.
	 */
	private void putMain(CharSequence dataString) {
		prefs.putString("bits", dataString.toString());
	}

	private void removeOldMain() {
		prefs.remove("main");
	}

	private void removeDebugData() {
		prefs.remove("debugData");
	}

	private void removeMain() { prefs.remove("bits"); }

	private void flushToFile() {
		prefs.flush();
	}

	protected abstract void onDeserialized();

	/**
	 * Gate consulted by each save path and by timer resets; while it returns false, those return
	 * without effect.
	 */
	public abstract boolean pauseChecksFlowComplete();
	public abstract void onSessionStart();

	public void loadCallback() {

	}

	static class PlayerDataAndRawDataPayload<T> {
		private T      playerData;
		private String unwrappedString;
	}

	public T get() {
		return playerData;
	}

	public void set(final T playerData) {
		this.playerData = playerData;
	}

	@EventHandler
	public void onGameStart(GameStartEvent gameStartEvent) {
		inMainGame = true;
	}

	/**
	 * Ignored until the pause flow completes. Each reset type whose timer key matches gets its
	 * time reset, then the player data is notified.
	 */
	@EventHandler
	public void onTimerFinished(TimerFinishedEvent timerFinishedEvent) {
		if (!pauseChecksFlowComplete()) return;
		for (TimeBasedResetType timeBasedResetType : TimeBasedResetType.cachedValues()) {
			if (timerFinishedEvent.key.equals(timeBasedResetType.getTimerKey())) {
				T playerData = get();
				playerData.getTimeBasedResets().resetTimeOnly(timeBasedResetType);
				playerData.onTimeBasedReset(timeBasedResetType);
			}
		}
	}

	@EventHandler
	public void onGameTickEvent(GameTickEvent gameTickEvent) {
		float delta = gameTickEvent.delta;

		// The cooldown drops by frame time whether or not a save is pending.
		saveCoolDown -= delta;

		gameplayTimeBuffer += delta;
		// Whole seconds move to gameplayTime and the remainder stays buffered: a buffer of 1.3
		// adds 1 and keeps 0.3. A buffer of exactly 1.0 waits for the next tick because the test
		// is strict.
		if (gameplayTimeBuffer > 1f) {
			int totalSec = (int) gameplayTimeBuffer;
			gameplayTimeBuffer -= totalSec;
			playerData.gameplayTime += totalSec;
		}

		// tick
		gameTick(gameTickEvent);

		// check timer analytics event
		PersistedAnalyticsData persistedAnalyticsData = playerData.persistedAnalyticsData;
		// Completed gameplay minutes by integer division: 185 seconds gives 3.
		int deltaGameTime = playerData.gameplayTime / 60;

		int currentTimerEventCounter = persistedAnalyticsData.timerEventLatestMinuteSent;

		final int extendedTrackTimeMin = 60;

		// Only minutes up to 60 that exceed the stored value are recorded, so the stored minute
		// only grows within that range.
		if (deltaGameTime <= extendedTrackTimeMin && deltaGameTime > currentTimerEventCounter) {
			// new gameplay minute within the tracked range, record it
			persistedAnalyticsData.timerEventLatestMinuteSent = deltaGameTime;

		}
		// Milestone checks stop once 180 minutes of gameplay have accumulated.
		if(deltaGameTime < 180) {
			PlaytimeMilestoneEvent.checkAndQuickFire();
		}



		// SAVE ROUTINE
		if (saveCoolDown <= 0) {
			// The cooldown is rearmed even with no save pending, so a save() made just after waits
			// up to 10 seconds, and forceSave may defer it further by its interval.
			saveCoolDown = 10;
			if (saveFlag) {
				this.forceSave();
			}
		}
	}

	protected void gameTick(GameTickEvent gameTickEvent) {

	}

	/**
	 * The subclass decides whether count multiples of the cost can be paid; the one-argument form
	 * checks a single unit.
	 */
	public abstract boolean canAfford(final Cost<ICurrency> cost, int count);

	public boolean canAfford(final Cost<ICurrency> cost) {
		return canAfford(cost, 1);
	}

	public void localBackup(String fileName) {
		FileHandle fileHandle = Gdx.files.local("backup/" + fileName);
		fileHandle.writeString(StringProvider.wrap(getDataString())+"", false);
	}

	/**
	 * These overloads default dataPayload to null or empty, clientContext to main and multiplier
	 * to 1; only the seven-argument form does the work.
	 */
	public void performTransaction(Cost cost, String contextName) {
		performTransaction(cost, contextName, null, null);
	}

	public void performTransaction(Cost cost, String contextName, String dataPayload) {
		performTransaction(cost, contextName, dataPayload, null);
	}

	public void performTransaction(Cost cost, String contextName, Runnable successCallback) {
		performTransaction(cost, contextName, "", successCallback);
	}

	public void performTransaction(Cost cost, String contextName, String dataPayload, Runnable successCallback) {
		performTransaction(cost, contextName, dataPayload, "main", successCallback, null,1);
	}
	public void performTransaction(Cost cost, String contextName, String dataPayload, Runnable successCallback, int multiplier) {
		performTransaction(cost, contextName, dataPayload, "main", successCallback, null,multiplier);
	}

	public void performTransaction(Cost cost, String contextName, String dataPayload, String clientContext, Runnable successCallback) {
		performTransaction(cost, contextName, dataPayload, clientContext, successCallback, null,1);
	}

	/**
	 * Nothing is spent when canAfford fails. When spendCost reports success, the handler fires
	 * CurrencyUpdated with the negated cost count (cost 50 becomes -50) and runs the callback. It
	 * then saves: soft currency waits for the tick-driven save, and any other currency calls
	 * forceSave at once, still subject to its interval.
	 */
	public void performTransaction(Cost cost, String contextName, String dataPayload, String clientContext, Runnable successCallback, Runnable failureCallback, int multiplier) {
		if (canAfford(cost, multiplier)) {
			spendCost(cost, contextName, dataPayload, clientContext, new SpendHandler() {
				@Override
				public void success() {
					// The pooled number is freed right after firing, so listeners must not keep
					// this instance.
					BigNumber change = BigNumber.pool();
					change.set(cost.getCount());
					change.multiply(-1);
					CurrencyUpdated.fire(cost.getCurrency(), change);
					change.free();

					if (successCallback != null) {
						successCallback.run();
					}
					if (cost.getCurrency() == Currency.SC) {
						save(); // use normal saving interval for soft currency
					} else {
						forceSave(); // other currencies save immediately
					}
				}
			}, multiplier);

		}

		if (failureCallback != null) {
			failureCallback.run();
		}
	}

	protected abstract void spendCost(final Cost cost, final String contextName,
									  final String dataPayload,
									  final String clientContext,
									  SpendHandler handler, int multiplier);

	public abstract ObjectMap<String, String> getGameContextParamsForPayment();

	public abstract ObjectMap<String, String> getGameContextParams(String clientContext, boolean isPurchase);

	public void setUserParam(String key, String value) {
		userParams.put(key, value);
	}

	/**
	 * Returns the shared map for the target after adding common fields; GSTAT also gets
	 * attribution, geo and lifetime USD spend rounded up. Requires playerData and
	 * universalAccount. Each query also stamps lastUserPropertyQueryTime and the session
	 * interaction marker, which requests a save.
	 */
	public ObjectMap<String, String> getUserParams(EventModule.AnalyticsEventType type) {
		ObjectMap<String, String> params = null;

		switch (type) {
			case OCEAN:
				params = oceanParams;
				break;
			case APPS_FLYER:
				params = appsFlyerParams;
				break;
			case FIREBASE:
				params = firebaseParams;
				break;
			case GSTAT:
				params = userParams;
				// userParams is not reset here, so values set earlier are kept

				GameAuthStateMachine gameAuthStateMachine = ((EngineGameAdapter) Gdx.app.getApplicationListener()).getGameAuthStateMachine();

				AttributionData attributionData = API.get(PlatformUtils.class).AppsFlyer().getAttributionData();

				params.put("source", attributionData.getSource());
				params.put("medium", attributionData.getMedium());
				params.put("campaign", attributionData.getCampaign());
				params.put("geo", gameAuthStateMachine.getGeo());
				params.put("global_dollars_spent", String.valueOf(MathUtils.ceil(universalAccount.getPurchaseInfo().getPurchaseAmountUSD())));

				break;
		}

		if (params == null) {
			throw new GdxRuntimeException("Invalid state, params cant be null");
		}

		playerData.lastUserPropertyQueryTime = API.get(PlatformUtils.class).Misc().currentTimeMillis();

		updateSessionMarker();

		{
			String namespaceId = universalAccount.getNamespaceId();
			// region_id and zone_id are the first two dot-separated parts, so a.b.c gives a and b.
			// An id without a dot makes spl[1] throw.
			String[] spl = namespaceId.split("\\.");

			final RemoteConfigApiClient remoteConfigApiClient = API.get(RemoteConfigApiClient.class);
			if(remoteConfigApiClient != null) {
				final RemoteConfigModel backendExperimentGroup = remoteConfigApiClient.getAccountRemoteConfig("experiment_group");

				if(backendExperimentGroup != null) {
					params.put("backend_experiment_group", backendExperimentGroup.getValue());
				}
			}

			params.put("experiment_group", API.get(PlatformUtils.class).Firebase().getRCString("experiment_group"));
			params.put("experiment_group_1", API.get(PlatformUtils.class).Firebase().getRCString("experiment_group_1"));
			params.put("experiment_group_2", API.get(PlatformUtils.class).Firebase().getRCString("experiment_group_2"));
			params.put("experiment_group_3", API.get(PlatformUtils.class).Firebase().getRCString("experiment_group_3"));
			params.put("experiment_group_4", API.get(PlatformUtils.class).Firebase().getRCString("experiment_group_4"));

			params.put("namespace_id", namespaceId);
			params.put("realm_id", namespaceId);
			params.put("region_id", spl[0]);
			params.put("zone_id", spl[1]);

			params.put("is_cheater", String.valueOf("eu.en.hell".equals(namespaceId)));
			params.put("is_beta", String.valueOf(EngineGlobal.isBetaMode()));
			params.put("user_id", universalAccount.getCurrentGameAccountId());
			params.put("universal_account_id", universalAccount.getUniversalAccountId());
			params.put("client_version", EngineGlobal.getVersion());

			params.put("gameplay_time", ""+playerData.gameplayTime);

			int nSessions = 0;
			if (playerData.analyticsData != null) {
				nSessions = playerData.analyticsData.nSessions;
			}

			params.put("n_session", ""+nSessions);

			// Reported level is one above the stored value: stored 0 is sent as 1.
			params.put("level", "" + (playerData.level + 1));
			params.put("first_open", "" + playerData.firstOpen);
			params.put("install_client_version", playerData.installClientVersion);

			UserPreferences userPreferences = API.get(UserPreferences.class);
			String lang = userPreferences.getUserPrefData().getUserSelectedLanguage().getLocale().getLanguage();

			params.put("locale", lang);
			params.put("platform", ""+ Gdx.app.getType());

			boolean isPayer = isPayer();

			params.put("is_payer", String.valueOf(isPayer));

		}

		return params;
	}


	public boolean isMusicMuted() {
		return playerData.musicMuted;
	}

	public boolean isSfxMuted() {
		return playerData.sfxMuted;
	}

	public void setMusicMute(boolean musicMuted) {
		playerData.musicMuted = musicMuted;
		save();
	}

	public void acceptTermsAndConditions() {
		playerData.termsAndConditionsAccepted = true;
		save();
	}

	/**
	 * Fires the enabled or disabled event that matches the new value before requesting a save.
	 */
	public void setNotificationsEnabled(boolean notificationsOn) {
		playerData.notificationsOn = notificationsOn;

		EventModule eventModule = API.get(EventModule.class);

		if(playerData.notificationsOn) {
			eventModule.quickFire(NotificationsEnabledEvent.class);
		} else {
			eventModule.quickFire(NotificationsDisabledEvent.class);
		}

		save();
	}

	public boolean isNotificationOn() {
		return playerData.notificationsOn;
	}

	public boolean isPermissionRequested() {
		return playerData.permissionRequested;
	}

	public boolean isTermsAndConditionsAccepted() {
		return playerData.termsAndConditionsAccepted;
	}

	public void setSfxMute(boolean sfxMuted) {
		playerData.sfxMuted = sfxMuted;
		save();
	}

	public void setSoundCurrentVolume(float volume) {
		playerData.currentSoundVolume = volume;
		save();
	}

	public float getSoundCurrentVolume() {
		return playerData.currentSoundVolume;
	}

	public void setMusicCurrentVolume(float volume) {
		playerData.currentMusicVolume = volume;
		save();
	}

	public float getMusicCurrentVolume() {
		return playerData.currentMusicVolume;
	}

	public boolean isPayer() {
		return playerData.isPayer;
	}

	public void setIsPayer(boolean payer) {
		playerData.isPayer = payer;
	}

	public void lock() {
		savingLocked = true;
	}

	public void unlock() {
		savingLocked = false;
	}

	public String getContextName() {
		return "main";
	}

	/**
	 * Upgrades the loaded data one version at a time, starting with the migrator registered for
	 * dataVersion + 1.
	 */
	public void migrateIfNeeded(String initialDataString, Runnable onComplete) {
		runMigrationStep(new MigrationState(initialDataString, onComplete));
	}

	/**
	 * Each step bumps dataVersion by one and recurses until the current version is reached, then
	 * saves if any step ran and calls onComplete. Example: loaded 3 with current 5 runs migrators
	 * 4 and 5 and ends at 5. A version with no registered migrator is still counted as migrated.
	 */
	private void runMigrationStep(final MigrationState state) {
		if (playerData.dataVersion >= get().getCurrDataVersion()) {

			if (state.migrationDone) {
				// No migration is pending now, so forceSave's pending check passes, though its
				// interval test can still skip the write.
				forceSave();
			}

			if (state.onComplete != null) {
				state.onComplete.run();
			}

			return;
		}

		int migratorVersion = playerData.dataVersion + 1;

		IDataMigrator migrator = migrators.get(migratorVersion);

		if (migrator != null) {
			// An async migrator ends this call, and the version bump and recursion happen only
			// when it calls back; if it never calls back, onComplete never runs.
			if (migrator instanceof IAsyncMigrator) {
				((IAsyncMigrator) migrator).migrate(playerData, state.initialDataString, new Runnable() {
					@Override
					public void run() {
						playerData.dataVersion++;
						state.migrationDone = true;
						runMigrationStep(state);
					}
				});
				return;
			} else if (migrator instanceof ADataMigrator) {
				((ADataMigrator) migrator).execute(playerData, state.initialDataString);
			}
		}

		playerData.dataVersion++;
		state.migrationDone = true;
		runMigrationStep(state);
	}

	/**
	 * Serializes the current player data as standard JSON output.
	 */
	public String getDataString() {
		json.setOutputType(JsonWriter.OutputType.json);
		return json.toJson(playerData);
	}

	/**
	 * Lazily computes the MD5 of the current game account id, read through the API-registered
	 * ASaveData rather than this instance. The result is formatted as 32 lowercase hex digits,
	 * with leading zeros kept by the padding. The cached value is never reset.
	 */
	public String getUserIdHash() throws NoSuchAlgorithmException {
		if(userIdHash == null) {
			String md5str = API.get(ASaveData.class).getUniversalAccount().getCurrentGameAccountId();

			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(md5str.getBytes());

			byte[] messageDigest = md.digest();
			BigInteger no = new BigInteger(1, messageDigest);
			userIdHash = String.format("%032x", no);
		}
		return userIdHash;
	}

	public boolean inLTE() {
		return false;
	}

	public void fillSupportCIFs(Map<String, Object> cifMap) {}

	public void fillSupportMetadata(HashMap<String, String> map) {}

	/**
	 * Callback for spendCost; only success must be implemented, and failure does nothing by
	 * default.
	 */
	public abstract class SpendHandler {
		public abstract void success();

		public void failure() {}
	}


	/**
	 * Uses a five-minute timeout. A start time of -1 means no session yet, so one starts at once.
	 * Otherwise a new session starts only if the span from start to last interaction exceeds five
	 * minutes and the idle time since that interaction also does. In that case the old session's
	 * end fires first and nSessions counts it. Example: start 0, last 400000, now 800001 gives
	 * span 400000 and idle 400001, both above 300000, so the session rolls over.
	 */
	public void checkForSessionStart() {
		final T playerData = get();

		if (playerData == null) {
			return;
		}

		final AnalyticsData analyticsData = playerData.analyticsData;

		final long currentMillis = API.get(PlatformUtils.class).Misc().currentTimeMillis();

		final long sessionTimeOutDuration = 1000 * 60L * 5L;

		final long lastInteractionTime = analyticsData.lastInteractionTime;
		final long lastSessionStartTime = analyticsData.lastSessionStartTime;

		if (lastSessionStartTime == -1) {
			InternalSessionStart.quickFire(currentMillis);
			onSessionStart();
			// fresh restart
			analyticsData.lastSessionStartTime = currentMillis;
			analyticsData.lastInteractionTime = currentMillis;

		} else {
			// real event happened, so need to check for duration

			final long duration = lastInteractionTime - lastSessionStartTime;

			if (duration > sessionTimeOutDuration) {

				// the session timeout expired

				if (currentMillis - lastInteractionTime > sessionTimeOutDuration) {

					InternalSessionEnd.quickFire(lastInteractionTime, duration);

					analyticsData.nSessions += 1;

					InternalSessionStart.quickFire(currentMillis);
					onSessionStart();

					// reset session
					analyticsData.lastSessionStartTime = currentMillis;

					analyticsData.lastInteractionTime = currentMillis;

				}

			}
		}

		save();
	}


	/**
	 * Called on each user-parameter query; moves lastInteractionTime to now and requests a save.
	 * Requires loaded data with analyticsData set.
	 */
	public void updateSessionMarker() {
		final T playerData = get();
		final AnalyticsData analyticsData = playerData.analyticsData;

		analyticsData.lastInteractionTime = API.get(PlatformUtils.class).Misc().currentTimeMillis();

		save();
	}
}
