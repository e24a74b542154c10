/*
 * Runs the startup login sequence as a state machine and reports its progress to the splash
 * screen. Each start method begins asynchronous work, and its callback calls finishProcess with
 * the next state. The usual path runs from the proxy check to the version check, then requests the
 * universal account and its extras, then loads user data and ends at FINISHED. Side branches lead
 * to account migration or new-account creation. Loaded or saved player data is written to a
 * per-account cache file and uploaded through UserDataClient. On load, the code picks the local
 * cache or the server copy by comparing their lastSaveTime values.
 */
package com.dralevia.engine.gameauth;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;
import com.badlogic.gdx.utils.reflect.ClassReflection;
import com.badlogic.gdx.utils.reflect.ReflectionException;
import com.dralevia.engine.EngineGameAdapter;
import com.dralevia.engine.EngineGlobal;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.FirstLunchEvent;
import com.dralevia.engine.events.aq.GameStartFunnel;
import com.dralevia.engine.events.aq.InitializationEvent;
import com.dralevia.engine.events.aq.InitializationResult;
import com.dralevia.engine.events.auth.AccountServerMigrationNeededEvent;
import com.dralevia.engine.events.auth.DataVersionIssueEvent;
import com.dralevia.engine.events.auth.FirstTimeAuthEvent;
import com.dralevia.engine.events.auth.GameAccountIdObtainedEvent;
import com.dralevia.engine.events.auth.SaveDataLoaded;
import com.dralevia.engine.events.debug.DebugLoadEvent;
import com.dralevia.engine.events.engine.GameLocallySavedEvent;
import com.dralevia.engine.events.net.SaveDataUploadFailedEvent;
import com.dralevia.engine.events.net.SaveDataUploadedEvent;
import com.dralevia.engine.events.net.ServerMaintenanceEvent;
import com.dralevia.engine.gameauth.data.UniversalAccount;
import com.dralevia.engine.gameauth.data.dto.UniversalAccountDTO;
import com.dralevia.engine.gameauth.event.GameAuthErrorEvent;
import com.dralevia.engine.logic.data.APlayerData;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.engine.logic.data.AnalyticsData;
import com.dralevia.engine.network.ProxyChecker;
import com.dralevia.engine.ping.VersionCompatibility;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.realm.RealmClient;
import com.dralevia.engine.remoteconfig.RemoteConfigApiClient;
import com.dralevia.engine.screens.Splash;
import com.dralevia.engine.threadutils.Runnables;
import com.dralevia.engine.threadutils.ThreadUtils;
import com.dralevia.engine.userdata.UserDataClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Takes the place of the splash screen's "UniversalAccount" loading provider, so getProgress and
 * getLoadingMessage show the current login step.
 */
public class GameAuthStateMachine<T extends APlayerData> implements Splash.ILoadingProvider {

	private final static Logger log = LoggerFactory.getLogger(GameAuthStateMachine.class);
	/**
	 * Copied in the constructor from the provider this instance replaces, so the splash weighting
	 * stays the same.
	 */
	private float weight;

	public GameAuth getGameAuth() {
		return gameAuth;
	}

	public NewGameAuth getNewGameAuth() {
		return newGameAuth;
	}

	/**
	 * Declaration order is not run order: ACCOUNT_MIGRATION and CREATING_NEW_ACCOUNT are side
	 * branches, and each message is copied to loadingMessage when its state starts.
	 */
	public enum GameAuthStateMachineState {

		CHECKING_PROXY("Checking Connection Availability"),
		VERSION_COMPAT_CHECK("Checking Version"),

		REQUESTING_UNIVERSAL_ACCOUNT("Logging into Universal account"),
		LOADING_USER_DATA("Loading user data"),
		ACCOUNT_MIGRATION("Account Migration"),
		CREATING_NEW_ACCOUNT("Waiting to create Universal account"),
		FINISHED("Finished");

		private final String loadingMessage;

		GameAuthStateMachineState(String message) {
			this.loadingMessage = message;
		}

		public String getLoadingMessage() {
			return loadingMessage;
		}
	}

	private UniversalAccount currentUniversalAccount;
	/**
	 * Set to false at the start of newLoadUniversalAccount and to true only after the time and
	 * data-version checks pass; the response handlers read it to decide whether to continue to
	 * requestExtra.
	 */
	private boolean universalAccountAccepted;

	/**
	 * Serialized as an object with "main" and "analytics" fields; chooseMainUserData and
	 * loadMainData read the same two keys back from the cache file and the server data.
	 */
	MainGameStructure mainGameStructure = new MainGameStructure();

	/**
	 * startFromBeginning overrides this with CHECKING_PROXY before anything runs.
	 */
	private GameAuthStateMachineState currentState = GameAuthStateMachineState.REQUESTING_UNIVERSAL_ACCOUNT;
	/**
	 * Kept different from currentState so the first checkProcess call sees a change and starts the
	 * state.
	 */
	private GameAuthStateMachineState previousState = null;

	private final NewGameAuth newGameAuth = new NewGameAuth();
	private final GameAuth gameAuth = new GameAuth();

	static class MainGameStructure {
		AnalyticsData analytics;
		APlayerData main;
	}

	private float progress;
	private String loadingMessage;
	private transient String geo;

	public String getGeo() {
		return geo;
	}

	public void setGeo(String geo) {
		this.geo = geo;
	}

	/**
	 * Precondition: a provider named "UniversalAccount" must already be registered, or the
	 * getWeight call throws a NullPointerException.
	 */
	public GameAuthStateMachine(Splash.ProgressProvider progressProvider) {
		final Splash.ILoadingProvider uaProvider = progressProvider.getLoadingProviders().get("UniversalAccount");
		this.weight = uaProvider.getWeight();
		progressProvider.addLoadingProvider("UniversalAccount", this);
	}

	@Override
	public float getWeight() {
		return weight;
	}

	@Override
	public float getProgress() {
		return progress;
	}

	@Override
	public String getLoadingMessage() {
		return loadingMessage;
	}

	/**
	 * Only rewinds state, progress and the auth helpers; no process is started, and
	 * currentUniversalAccount and universalAccountAccepted keep their values.
	 */
	public void reset() {
		currentState = GameAuthStateMachineState.REQUESTING_UNIVERSAL_ACCOUNT;
		previousState = null;

		gameAuth.reset();
		newGameAuth.reset();

		mainGameStructure = new MainGameStructure();

		progress = 0;
		loadingMessage = "";
	}

	/**
	 * Same write as saveLocallyAndServer, but the upload goes through saveMainThreaded with no
	 * result callback, and no saved or upload events are fired.
	 */
	public <T extends APlayerData> void saveLocallyAndServerOnPause(T playerData) {
		Json json = new Json();
		json.setOutputType(JsonWriter.OutputType.json);
		json.setIgnoreUnknownFields(true);

		// With no account there is no id to key the cache file, so nothing is written; a non-fatal
		// report with the current state, progress and message is recorded instead.
		if(currentUniversalAccount == null) {
			try {
				String log = "";
				log += "Current state " + currentState.toString() + "\n";
				log += "Progress " + progress + "\n";
				log += "Loading message " + loadingMessage + "\n";

				API.get(PlatformUtils.class).Firebase().recordNonFatal(new Throwable("Trying to save data without a universal account - " + log), true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		}
		String accountId = currentUniversalAccount.getCurrentGameAccountId();
		mainGameStructure.main = playerData;
		mainGameStructure.analytics = playerData.analyticsData;
		// The shared wrapper is filled with the given player data and its analytics on every save,
		// then written out as strict JSON.
		String output = json.toJson(mainGameStructure);

		FileHandle mainFile = getMainDataLocalFile(accountId);
		// Passing false overwrites the cache file, so it always holds only the latest save.
		mainFile.writeString(output, false);
		final UserDataClient userDataClient = API.get(UserDataClient.class);

		userDataClient.saveMainThreaded(output);
	}

	/**
	 * Writes the cache file first and fires GameLocallySavedEvent before the upload, so the local
	 * save is reported even if the upload later fails.
	 */
	public <T extends APlayerData> void saveLocallyAndServer(T playerData) {
		Json json = new Json();
		json.setOutputType(JsonWriter.OutputType.json);
		json.setIgnoreUnknownFields(true);

		if(currentUniversalAccount == null) {
			try {
				String log = "";
				log += "Current state " + currentState.toString() + "\n";
				log += "Progress " + progress + "\n";
				log += "Loading message " + loadingMessage + "\n";

				API.get(PlatformUtils.class).Firebase().recordNonFatal(new Throwable("Trying to save data without a universal account - " + log), true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		}
		String accountId = currentUniversalAccount.getCurrentGameAccountId();
		mainGameStructure.main = playerData;
		mainGameStructure.analytics = playerData.analyticsData;
		String output = json.toJson(mainGameStructure);

		FileHandle mainFile = getMainDataLocalFile(accountId);
		mainFile.writeString(output, false);
		final UserDataClient userDataClient = API.get(UserDataClient.class);

		API.get(EventModule.class).quickFire(GameLocallySavedEvent.class);
		log.info("Game saved");

		// The upload callback can arrive on another thread, so the success or failure event is
		// posted to the libGDX application thread.
		userDataClient.saveMain(output, (result, failed) -> {
			if(failed) {
				Gdx.app.postRunnable(() -> {
					API.get(EventModule.class).quickFire(SaveDataUploadFailedEvent.class);
				});
			} else {
				Gdx.app.postRunnable(() -> {
					API.get(EventModule.class).quickFire(SaveDataUploadedEvent.class);
				});
			}
		});
	}

	/**
	 * Posts the error event so it is fired on the application thread whatever thread reports the
	 * error.
	 */
	private void sendErrorEvent(final GameAuthErrorCodes errorCode) {
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				GameAuthErrorEvent.quickFire(errorCode);
			}
		});
	}

	/**
	 * Makes sure an instance of the game's save-data class is registered before the flow starts; a
	 * reflection failure is only printed, and the flow still goes on to CHECKING_PROXY.
	 */
	public void startFromBeginning() {
		Class<? extends ASaveData> clss = (Class<? extends ASaveData>) ((EngineGameAdapter)Gdx.app.getApplicationListener()).getSaveDataClass();
		try {
			if(API.get(clss) == null) {
				ASaveData save = (ASaveData) ClassReflection.newInstance(clss);
				API.Instance().register(save);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		previousState = null;
		currentState = GameAuthStateMachineState.CHECKING_PROXY;
		checkProcess();
	}

	/**
	 * Example: calling finishProcess(FINISHED) while already in FINISHED sets both fields to
	 * FINISHED, so checkProcess starts nothing.
	 */
	public void finishProcess(GameAuthStateMachineState nextState) {
		previousState = currentState;
		currentState = nextState;

		checkProcess();
	}

	/**
	 * startProcess can call finishProcess synchronously, as the proxy check does when it is
	 * disabled. The message is read from the field afterwards, so it matches the newest state, and
	 * it overwrites any message set synchronously during the start.
	 */
	public void checkProcess() {
		if(previousState != currentState) {
			DebugLoadEvent.quickFire("GASM-" + currentState.toString());
			startProcess(currentState);
			loadingMessage = currentState.getLoadingMessage();
		}
	}

	/**
	 * Progress is set before each start call; ACCOUNT_MIGRATION uses 0.45, which is below
	 * LOADING_USER_DATA's 0.5, and FINISHED only sets progress to 1.
	 */
	private void startProcess(GameAuthStateMachineState state) {
		switch (state) {
			case CHECKING_PROXY -> {
				progress = 0.2f;
				startProxyCountryCheck();
			}
			case VERSION_COMPAT_CHECK -> {
				progress = 0.3f;
				startVersionCompatCheck();
			}
			case REQUESTING_UNIVERSAL_ACCOUNT -> {
				progress = 0.4f;
				startUniversalAccountLoad();
			}
			case LOADING_USER_DATA -> {
				progress = 0.5f;
				startLoadingData();
			}
			case ACCOUNT_MIGRATION -> {
				progress = 0.45f;
				startMigration();
			}
			case CREATING_NEW_ACCOUNT -> {
				progress = 0.75f;
				initNewPlayerFlow();
			}
			case FINISHED -> {
				progress = 1f;
			}
		}
	}

	/**
	 * Only fires the event; nothing here moves the machine out of ACCOUNT_MIGRATION.
	 */
	private void startMigration() {
		API.get(EventModule.class).quickFire(AccountServerMigrationNeededEvent.class);
	}

	private void startVersionCompatCheck() {
		// the global remote configs (realm maintenance, time cheat and App Check switches, analytics
		// batches) are read from the universal account's arrival on
		RemoteConfigApiClient remoteConfigApiClient = API.get(RemoteConfigApiClient.class);
		if (remoteConfigApiClient != null) {
			remoteConfigApiClient.getRemoteConfigs(null);
		}
		// Only the success callback advances to REQUESTING_UNIVERSAL_ACCOUNT; otherwise the
		// machine stays in VERSION_COMPAT_CHECK.
		VersionCompatibility versionCompatibility = new VersionCompatibility();

		versionCompatibility.start(() -> {
			// Success
			finishProcess(GameAuthStateMachineState.REQUESTING_UNIVERSAL_ACCOUNT);
		});
	}

	/**
	 * Example: account id "42" gives usercache/maindata-42; chooseMainUserData builds the same
	 * path inline, so the two must stay in step.
	 */
	private FileHandle getMainDataLocalFile(String accountId) {
		return Gdx.files.local("usercache").child("maindata-" + accountId);
	}

    /**
     * Example: rush "r1" and account "42" give usercache/rush-r1-42.
     */
    public FileHandle getRushDataLocalFile(String accountId, String rushId) {
        return Gdx.files.local("usercache").child("rush-"+rushId+"-" + accountId);
    }

    /**
     * Only fires the event; from here requestJoinZone is the shown way to continue, since it ends
     * in requestExtra.
     */
    private void initNewPlayerFlow() {
		API.get(EventModule.class).quickFire(FirstTimeAuthEvent.class);
	}

	private void startProxyCountryCheck() {
		final PlatformUtils platformUtils = API.get(PlatformUtils.class);
		// The remote-config flag only decides whether the proxy checker runs first; both branches
		// go on to VERSION_COMPAT_CHECK.
		boolean proxyCheckEnabled = platformUtils.Firebase().getRCBoolean("proxy_check_enabled");

		if(proxyCheckEnabled) {
			final ProxyChecker proxyChecker = API.get(ProxyChecker.class);
			proxyChecker.checkIfNeedsProxy(() -> {
				finishProcess(GameAuthStateMachineState.VERSION_COMPAT_CHECK);
			});
		} else {
			finishProcess(GameAuthStateMachineState.VERSION_COMPAT_CHECK);
		}
	}

	/**
	 * The request is handed to Runnables. Its success result is sent to the application thread
	 * because loadMainData checks which thread it runs on. On failure only the message changes,
	 * with no retry and no state change.
	 */
	private void startLoadingData() {
		Runnables runnables = API.get(Runnables.class);

		runnables.post(new Runnable() {
			@Override
			public void run() {
				UserDataClient userDataClient = API.get(UserDataClient.class);
				userDataClient.getUserFullMain((result, failed) -> {
					if(failed) {
						loadingMessage = "Error downloading user data";
					} else {
						UserDataClient.UserDataServerModel mainDataResponse = result.get(UserDataClient.AllowedDataPrefix.MAINDATA);
						result.get(UserDataClient.AllowedDataPrefix.SHORT_DATA);

						Gdx.app.postRunnable(new Runnable() {
							@Override
							public void run() {
								chooseMainUserData(mainDataResponse);
							}
						});
					}
				});
			}
		});
	}

	/**
	 * Picks the data source. With no server data, a fresh player is created and FirstLunchEvent
	 * fires. Server data without "main" is loaded as it is. Otherwise the local cache is used only
	 * if it is clearly newer than the server, unless the response forces a server load. Any
	 * exception is reported as non-fatal and leaves the machine in LOADING_USER_DATA.
	 */
	private void chooseMainUserData(UserDataClient.UserDataServerModel response) {
		try {
			if(response.getData() == null) {
				loadMainData(null, null);
				FirstLunchEvent.fire();
				return;
			}

			JsonReader jsonReader = new JsonReader();

			String fileString = response.getData();
			JsonValue serverData = jsonReader.parse(response.getData());
			if(!serverData.hasChild("main")) {
				loadMainData(serverData, fileString);
				return;
			}

			JsonValue serverMainData = serverData.get("main");

			// A server copy without lastSaveTime counts as time 0. A local file missing
			// main.lastSaveTime fails on the chained get calls and ends in the catch block.
			long serverMainDataTime = serverMainData.getLong("lastSaveTime", 0);

			String accountId = currentUniversalAccount.getCurrentGameAccountId();

			JsonValue mainData = null;
			if(!response.isForceLoadFromServer()) {
				FileHandle mainDataFile = Gdx.files.local("usercache").child("maindata-" + accountId);
				String file = null;
				JsonValue localData = null;
				if (mainDataFile.exists()) {
					file = mainDataFile.readString();
					fileString = file;
					localData = jsonReader.parse(file);

					if(localData != null) {
						long localLastSaveTime = localData.get("main").get("lastSaveTime").asLong();

						long serverSaveTime = serverMainDataTime;

						// The 2000 ms margin keeps near-equal saves on the server copy. Example:
						// with a server time of 10000, a local time of 12500 picks local, and
						// 11500 keeps the server copy.
						if(localLastSaveTime > serverSaveTime + 2000) {
							mainData = localData;
						}
					} else {
						// An unparsable local file falls back to the server data together with the
						// server's raw text.
						loadMainData(serverData, response.getData());
						return;
					}
				}
			}

			loadMainData(mainData !=null ? mainData : serverData, fileString);
		} catch (Exception e) {
			e.printStackTrace();
			API.get(PlatformUtils.class).Firebase().recordNonFatal(new Exception("Couldn't load main data", e), true);
			this.loadingMessage = "Error loading user main data "+ e.getMessage();
		}

	}

	/**
	 * Must run on the application thread. Missing "main" or "analytics" parts are filled with
	 * empty objects, and a reflection failure is rethrown unchecked, which the catch in
	 * chooseMainUserData reports. After storing the data it marks the adapter as loaded and moves
	 * to FINISHED.
	 */
	private void loadMainData(JsonValue mainData, String fileString) {
		ThreadUtils.gdxThreadSafetyCheck();
		ASaveData saveData = API.get(ASaveData.class);
		APlayerData loadedData = null;
		if(mainData == null) {
			try {
				Class<? extends APlayerData> playerDataClass = saveData.getPlayerDataClass();
				loadedData = ClassReflection.newInstance(playerDataClass);
				loadedData.initEmpty();
			} catch (ReflectionException e) {
				throw new RuntimeException(e);
			}

			loadedData.analyticsData = new AnalyticsData();
		} else {
			APlayerData data = null;

			Json json = new Json();
			json.setIgnoreUnknownFields(true);

			JsonValue mainDataJson = mainData.get("main");
			JsonValue analyticsJson = mainData.get("analytics");

			if(mainDataJson == null) {
				try {
					Class<? extends APlayerData> playerDataClass = saveData.getPlayerDataClass();
					data = ClassReflection.newInstance(playerDataClass);
					data.initEmpty();
				} catch (ReflectionException e) {
					throw new RuntimeException(e);
				}
			} else {
				// Unknown fields are ignored, so older or newer saves with extra keys still read;
				// postRead then runs on the result.
				data = (APlayerData) json.readValue(saveData.getPlayerDataClass(), mainDataJson);
				data.postRead();
			}

			if(analyticsJson == null) {
				data.analyticsData = new AnalyticsData();
			} else {
				data.analyticsData = json.readValue(AnalyticsData.class, analyticsJson);
			}
			loadedData = data;
		}
		saveData.setPlayerData(loadedData);
		// Null when a fresh player was created with no source text.
		saveData.setMigrationMainDataString(fileString);

		API.get(EventModule.class).quickFire(SaveDataLoaded.class);
		// Relies on currentUniversalAccount having been set by newLoadUniversalAccount earlier in
		// this flow.
		API.get(PlatformUtils.class).Firebase().setUserID(currentUniversalAccount.getCurrentGameAccountId());
		API.get(GameStartFunnel.class).immediatelyFinish("sdk_init_crash_reporting");
		API.get(PlatformUtils.class).AppsFlyer().updateCustomerId();

		API.get(ASaveData.class).get().setDeviceRooted(API.get(PlatformUtils.class).Misc().isDeviceRooted());

		EngineGameAdapter adapter = (EngineGameAdapter) Gdx.app.getApplicationListener();
		adapter.setPlayerDataLoaded(true);
		adapter.transitionToGameIfReady();

		finishProcess(GameAuthStateMachineState.FINISHED);
	}

	/**
	 * On success the work runs through Runnables: the token is stored, its payload is decoded into
	 * the account, and the flow stops unless the account was accepted. The second argument leads
	 * to CREATING_NEW_ACCOUNT on the application thread. Failures and retries only update the
	 * message.
	 */
	private void startUniversalAccountLoad() {
		Runnables runnables = API.get(Runnables.class);

		newGameAuth.requestUniversalAccount(new GameAuthHttpResponseCallback<NewGameAuth.ResponseModel>() {
				@Override
				public void onResponse(final NewGameAuth.ResponseModel payload) {
					runnables.post(() -> {
						AccountChecksComplete.fire(false);
						String token = payload.getData().getAccessToken();
						newGameAuth.setCurrentToken(token);

						UniversalAccountDTO dto = JwtUtils.decodePayload(token, UniversalAccountDTO.class);

						newLoadUniversalAccount(dto);
						if (!universalAccountAccepted) {
							return;
						}

						// The migration flag must be copied before requestExtra, which reads it to
						// choose ACCOUNT_MIGRATION.
						if (payload.getData().isMigrationNeeded()) {
							currentUniversalAccount.setMigrationNeeded(true);
						}

						requestExtra();
					});
				}

				@Override
				public void onFail(NewGameAuth.ResponseModel payload, GameAuthErrorCodes error,
						int code) {
					loadingMessage =
							"Critical failure, " + error.getFriendlyString() + " - " + code;
				}

				@Override
				public void onRetry(int attempt) {
					loadingMessage = "Failed to fetch universal account, retrying....(" + attempt + ")";
				}
			}, new Runnable() {
				@Override
				public void run() {
					Gdx.app.postRunnable(() -> {
						AccountChecksComplete.fire(true);
						finishProcess(GameAuthStateMachineState.CREATING_NEW_ACCOUNT);
					});
				}
			});
	}

	/**
	 * Fills the account's game accounts from the extras response, then branches to migration or
	 * data loading; failures only update the message.
	 */
	private void requestExtra() {
		Runnables runnables = API.get(Runnables.class);
		gameAuth.requestGameAccountExtraData(new GameAuthHttpResponseCallback<GameAuth.GameAccountExtrasResponse>() {
			@Override
			public void onResponse(final GameAuth.GameAccountExtrasResponse payload) {
				runnables.post(new Runnable() {
					@Override
					public void run() {
						currentUniversalAccount.setGameAccountsFrom(payload);
						if(currentUniversalAccount.isMigrationNeeded()) {
							finishProcess(GameAuthStateMachineState.ACCOUNT_MIGRATION);
						} else {
							finishProcess(GameAuthStateMachineState.LOADING_USER_DATA);
						}
					}
				});
			}

			@Override
			public void onFail(GameAuth.GameAccountExtrasResponse payload, GameAuthErrorCodes error,
					int code) {
				loadingMessage =
						"Critical failure, " + error.getFriendlyString() + " - " + code;

			}

			@Override
			public void onRetry(int attempt) {
				loadingMessage = "Failed to fetch universal account meta, retrying....(" + attempt + ")";
			}
		});
	}

	/**
	 * Follows the success path of startUniversalAccountLoad, but without the AccountChecksComplete
	 * event or the migration flag, and ends in requestExtra.
	 */
	public void requestJoinZone(String zone) {
		Runnables runnables = API.get(Runnables.class);

		newGameAuth.requestAccountCreationInZone(zone, new GameAuthHttpResponseCallback<NewGameAuth.ResponseModel>() {
				@Override
				public void onResponse(final NewGameAuth.ResponseModel payload) {
					runnables.post(new Runnable() {
						@Override
						public void run() {
							String token = payload.getData().getAccessToken();
							newGameAuth.setCurrentToken(token);

							UniversalAccountDTO dto = JwtUtils.decodePayload(token, UniversalAccountDTO.class);

							newLoadUniversalAccount(dto);
							if (!universalAccountAccepted) {
								return;
							}
							requestExtra();
						}
					});
				}

				@Override
				public void onFail(NewGameAuth.ResponseModel payload, GameAuthErrorCodes error,
						int code) {
					loadingMessage =
							"Critical failure, " + error.getFriendlyString() + " - " + code;
				}

				@Override
				public void onRetry(int attempt) {
					loadingMessage = "Failed to join zone, retrying....(" + attempt + ")";
				}
			});
	}

	/**
	 * Builds the account and registers it with the save data before any check runs, so a rejected
	 * account still ends up stored there. The time check runs when remote config enables it or
	 * when no config client is registered. The realm comes from the current game account.
	 */
	public void newLoadUniversalAccount(UniversalAccountDTO universalAccountDto) {
		universalAccountAccepted = false;
		currentUniversalAccount = UniversalAccount.from(universalAccountDto);

		API.get(ASaveData.class).setUniversalAccount(currentUniversalAccount);

		RemoteConfigApiClient remoteConfigApiClient = API.get(RemoteConfigApiClient.class);
		boolean checkSystemTimeCheat = false;
		if (remoteConfigApiClient != null) {
			checkSystemTimeCheat = remoteConfigApiClient.checkTimeCheatEnabled();
		} else {
			checkSystemTimeCheat = true;
		}

		GameStartFunnel gameStartFunnel = API.get(GameStartFunnel.class);
		InitializationEvent backendReadyInitializationEvent = gameStartFunnel.start("backend_ready");

		if (checkSystemTimeCheat) {
			// Example: a server time of 1,000,000 ms against a local time of 1,090,000 ms gives a
			// diff of 90 s, which is over 60, so the check fails.
			long diffSeconds = Math.abs((currentUniversalAccount.getServerTime() - System.currentTimeMillis()) / 1000);
			if (diffSeconds > 60) {
				loadingMessage = "Please check your system time";
				gameStartFunnel.finish(backendReadyInitializationEvent, InitializationResult.FAILURE);
				return;
			}
			gameStartFunnel.finish(backendReadyInitializationEvent, InitializationResult.SUCCESS);
		} else {
			gameStartFunnel.finish(backendReadyInitializationEvent, InitializationResult.SUCCESS);
		}

		newGameAuth.setSessionId(currentUniversalAccount.getSessionId());

		String latestAppVersionStr = universalAccountDto.latestAppVersion;

		boolean passesDataVersionCheck = true;
		// Debug builds skip the data-version check and always pass.
		if(!EngineGlobal.isDebugMode()) {
			passesDataVersionCheck = passesDataVersionCheck(latestAppVersionStr);
		}

		if(!passesDataVersionCheck) {
			// we don't allow people who save data from future versions
			API.get(EventModule.class).quickFire(DataVersionIssueEvent.class);
			return;
		}

		// Set before the realm maintenance check, so a realm under maintenance still counts as
		// accepted and the caller goes on to requestExtra.
		universalAccountAccepted = true;

		String user_id = currentUniversalAccount.getCurrentGameAccountId();
		GameAccountIdObtainedEvent.fire(user_id);

		String realmId = currentUniversalAccount.findCurrentGameAccount(user_id).getRealmId();

        GameAccountIdObtainedEvent.fire(user_id);

		// A realm under maintenance fires the maintenance event and skips the realm config
		// request.
		if(remoteConfigApiClient.isRealmInMaintenance(realmId)) {
			ServerMaintenanceEvent.fire();
			return;
		}

		API.get(RealmClient.class).getRealmConfig(realmId);
    }

	/**
	 * @return true if current version is newer or same as latest version played (allowed)
	 */
	private boolean passesDataVersionCheck(String latestVersionPlayed) {
		if(latestVersionPlayed == null) {
			log.error("Latest version played is null, allowing login. This needs to be removed when prod server is deployed");
			return true;
		}

		VersionCompatibility.SemVer latestPlayedData = new VersionCompatibility.SemVer(latestVersionPlayed);
		VersionCompatibility.SemVer currentVersionData = new VersionCompatibility.SemVer(EngineGlobal.getVersion());

		// Example: with a latest played version of 1.4.0 and a current version of 1.3.9 this
		// returns false, and the caller fires DataVersionIssueEvent.
		if(VersionCompatibility.SemVer.isMoreRecentOrSame(currentVersionData, latestPlayedData)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Splits raw user data into compact JSON strings and moves the "lteDataMap" entry out of the
	 * user data. valid is true only when the user data parsed.
	 */
	public static class WrappedUserData {

		private JsonReader jsonReader = new JsonReader();
		private String rawString;
		private String analyticsData;
		private boolean insideLte;
		private String lteData;
		private String userData;
		private boolean valid;


		WrappedUserData(String rawUserData, String analyticsData) {
			this.rawString = rawUserData;
			// Analytics that fail to parse are only printed; analyticsData stays null, so
			// getPackedMainData leaves out the analytics key.
			try {
				this.analyticsData = jsonReader.parse(analyticsData).prettyPrint(JsonWriter.OutputType.json, 0);
			} catch (Exception e) {
				try {
					e.printStackTrace();
				} catch (Exception e2) {
					e2.printStackTrace();
					valid = false;
					return;
				}
			}
			try {
				JsonValue userDataJson = jsonReader.parse(this.rawString);

				// remove detaches lteDataMap, so the stored userData no longer contains it;
				// insideLte takes asm.isInside and defaults to false.
				JsonValue lteDataMap = userDataJson.remove("lteDataMap");
				if (lteDataMap != null) {
					JsonValue asm = lteDataMap.get("asm");

					if (asm != null) {
						insideLte = asm.get("isInside") != null ? asm.get("isInside").asBoolean() : false;
						try {
							lteData = asm.prettyPrint(JsonWriter.OutputType.json, 0);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				userData = userDataJson.prettyPrint(JsonWriter.OutputType.json, 0);
				valid = true;
			} catch (Exception e) {
				e.printStackTrace();
				valid = false;
			}
		}

		/**
		 * Precondition: the user data must have a "userId" child, or set throws. The insideASM
		 * flag is added from the value captured in the constructor.
		 */
		public void replaceUserId(String userId) {
			JsonValue userDataJson = jsonReader.parse(userData);
			userDataJson.get("userId").set(userId);
			JsonValue insideLteChild = new JsonValue(JsonValue.ValueType.booleanValue);
			insideLteChild.set(insideLte);
			userDataJson.addChild("insideASM", insideLteChild);
			userData = userDataJson.prettyPrint(JsonWriter.OutputType.json, 0);
		}

		/**
		 * Produces the same {"main", "analytics"} shape that chooseMainUserData and loadMainData
		 * read.
		 */
		public String getPackedMainData() {
			JsonValue mainJson = jsonReader.parse(userData);
			JsonValue mainJsonWrapped = new JsonValue(JsonValue.ValueType.object);
			mainJsonWrapped.addChild("main", mainJson);

			if(analyticsData != null) {
				mainJsonWrapped.addChild("analytics", jsonReader.parse(analyticsData));
			}

			return mainJsonWrapped.prettyPrint(JsonWriter.OutputType.json, 0);
		}

		/**
		 * Returns the asm section as JSON, or null when none was found or it failed to print.
		 */
		public String getAsmDataString() {
			if(lteData != null) {
				return lteData;
			}
			return null;
		}
	}
}
