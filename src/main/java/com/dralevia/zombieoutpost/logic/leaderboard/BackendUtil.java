/*
 * Sends the player's profile fields to a short-data store and makes authenticated calls to the
 * game backend. Profile updates start from an empty JsonValue object, fill it through the small
 * per-field helpers (each routed through updateChild), serialize it and pass it to UserDataClient.
 * Backend calls first look for a saved access token; when it is null they call requestToken with a
 * runnable that calls the same method again once a token has been saved. requestToken only
 * proceeds after checkMaintenance has run, and uses the static flags tokenRequested and
 * authCompletions to queue callers that arrive while an exchange is already under way. reset
 * clears that token state.
 */
package com.dralevia.zombieoutpost.logic.leaderboard;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.EngineFeatures;
import com.dralevia.engine.EngineGlobal;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.network.APICallback;
import com.dralevia.engine.network.StatusDataModel;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.platform.auth.IAuth;
import com.dralevia.engine.userdata.UserDataClient;
import com.dralevia.engine.utils.JsonObject;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.engine.utils.NetworkConnectivity;
import com.dralevia.zombieoutpost.data.MissionGlobalPlayerData;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.PlayerInfoData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.missions.PowerChangedEvent;
import com.dralevia.zombieoutpost.logic.missions.MissionsManager;
import com.dralevia.zombieoutpost.logic.offers.VIPManager;

/**
 * All members are static, so the token, queue and maintenance state below are shared by every
 * caller in the process.
 */
public class BackendUtil {

	public static final int ARENA_LEADERBOARD_PLAYERS_THRESHOLD = 50;

	/**
	 * Holds null until a requestLatestVersion response arrives. It is written before that method's
	 * completion runs.
	 */
	public static String latestVersion;

	private static String localAddress = "http://localhost:8888/";
	private static String globalAddress = EngineGlobal.getBackendServerBaseUrl();
	private static String stagingAddress = "https://staging.example/0.0.1/";
	/**
	 * Base URL for most requests in this class. checkServerHealth and requestLatestVersion build
	 * their URLs from engine settings instead.
	 */
	private static String currentAddress = globalAddress;

	/**
	 * Success runnables from callers that asked for a token while an exchange was already running.
	 * They run after the first caller's completion on a successful exchange and are then cleared;
	 * otherwise they wait until a later success or until reset.
	 */
	private static Array<Runnable> authCompletions = new Array<>();

	/**
	 * Set just before the platform auth call. Every failure path and cancellation clears it, but a
	 * successful exchange leaves it true until reset, so later requestToken calls are only queued.
	 */
	private static boolean tokenRequested = false;

	/**
	 * Set from the health response. It stays unchanged when the health request fails.
	 */
	public static boolean isMaintenance = false;
	/**
	 * Set true once a health check returns or fails. A timer clears it 120 seconds after a
	 * successful check, so the next token request asks the server again.
	 */
	public static boolean maintanenceChecked = false;


	/**
	 * Passes no error runnable, so a failed exchange is never reported to this caller.
	 */
	private static void requestToken(Runnable completion) {
		requestToken(completion, null);
	}

	/**
	 * Maintenance is checked first, and this method re-enters itself from that check's completion.
	 * For example, on the first call maintanenceChecked is false, so the check runs; if
	 * isMaintenance comes back false, the second call finds the flag true and tokenRequested
	 * false, then fetches the platform auth token and POSTs it to the token endpoint. If
	 * maintenance is on, neither runnable ever runs.
	 */
	private static void requestToken(Runnable completion, Runnable errorCompletion) {

		if(!maintanenceChecked) {
			checkMaintenance(() -> {
				if(isMaintenance) {
					return;
				} else {
					requestToken(completion, errorCompletion);
				}
			});
			return;
		} else {
			// Only the success runnable is queued; an errorCompletion from a queued caller is
			// dropped.
			if(tokenRequested) {
				authCompletions.add(completion);
				return;
			}
		}

		// Set before any asynchronous work, so calls arriving before the reply take the queue
		// branch instead of starting a second exchange.
		tokenRequested = true;


		// These values are read now and captured by the callbacks below. The username sent here
		// may be replaced by the one the server returns.
		SaveData saveData = API.get(SaveData.class);
		String currentGameAccount = saveData.getUniversalAccount().getCurrentGameAccountId();
		String universalAccount = saveData.getUniversalAccount().getUniversalAccountId();
		String username =  saveData.get().getUsername();
		PlatformUtils platformUtils = API.get(PlatformUtils.class);

		IAuth iAuth = platformUtils.Auth();
		iAuth.getAuthToken(new IAuth.AuthTokenResponse() {
			@Override
			public void onAuthTokenReceived(String authToken, long expiration) {
			// The body carries the current game account id and username. The headers carry the
			// platform auth token, the universal account id and the application id.
			JsonObject object = new JsonObject();
			object.put("userId", currentGameAccount);
			object.put("username", username);

			Net.HttpRequest request = new Net.HttpRequest(Net.HttpMethods.POST);

			request.setUrl(currentAddress + "token");
			request.setHeader("Content-Type", "application/json");
			request.setHeader("game-auth-token", authToken);
			request.setHeader("game-auth-userid", universalAccount);
			request.setHeader("game-auth-application", EngineFeatures.GameAuth.getApplicationId());
			request.setContent(object.toString());


			NetworkConnectivity.handleRequest(request, new NetworkConnectivity.IServerCallback<JsonValue>() {

				@Override
				public void handle(JsonValue result, int status) {
					// Any non-200 status counts as failure before the body is read.
					if (status != 200) {
						tokenRequested = false;
						if(errorCompletion != null) {
							errorCompletion.run();
						}
						return;
					}

						// The body's own status must equal "ok", compared without case; any other
						// value takes the same failure path as a bad HTTP status.
						String status1 = result.getString("status");
						if (!status1.equalsIgnoreCase("ok")) {
							tokenRequested = false;
							if(errorCompletion != null) {
								errorCompletion.run();
							}
							return;
						}
						String newAccessToken = result.getString("accessToken");
						String newUsername = result.getString("username");

						// Both values are saved before any runnable runs. Queued runnables call
						// their public methods again, and those methods rely on getAccessToken()
						// being non-null to send the real request instead of asking for another
						// token.
						saveData.setUsername(newUsername);
						saveData.setAccessToken(newAccessToken);

						// The config block is optional. When it is present it is loaded into the
						// mission config.
						JsonValue configValue = result.get("config");
						if (configValue != null) {
							API.get(MissionsManager.class).getMissionConfigData().readFrom(configValue);
						}

						// The first caller's completion runs before the queued ones.
						completion.run();

						if (!authCompletions.isEmpty()) {
							for (Runnable runnable : authCompletions) {
								runnable.run();
							}
							authCompletions.clear();
						}
				}

					@Override
					public void failed(Throwable t) {
						t.printStackTrace();
						tokenRequested = false;
						if(errorCompletion != null) {
							errorCompletion.run();
						}
					}

					@Override
					public void cancelled() {
						// Cancellation only clears the flag. No runnable runs, so waiting callers
						// get no answer.
						tokenRequested = false;
					}
				});
			}

			@Override
			public void failed() {
				// Platform auth failure. The token endpoint is never contacted on this path.
				System.err.println("Failed to get auth token");
				tokenRequested = false;
				if(errorCompletion != null) {
					errorCompletion.run();
				}
			}
		});

	}



	/**
	 * Still called by updateUsername(APICallback), which is the only path here that gets a save
	 * result back.
	 */
	@Deprecated
	public static void updateUserData(APICallback<StatusDataModel> apiCallback, String data){
		API.get(UserDataClient.class).saveShortData(data, apiCallback);
	}

	public static void updateUserData(String data){
		API.get(UserDataClient.class).saveShortData(data);
	}

	/**
	 * Sends a one-key object built with JsonObject instead of the JsonValue helpers below.
	 */
	public static void updateGlobalPlayerLevel() {
		int level = API.get(SaveData.class).get().globalLevel;

		JsonObject object = new JsonObject();
		object.put("globalLevel", level);
		updateUserData(object.toString());
	}

	/**
	 * Only this update passes a callback, so its caller learns the save result.
	 */
	public static void updateUsername(APICallback<StatusDataModel> apiCallback) {
		JsonValue object = new JsonValue(JsonValue.ValueType.object);

		updateUsername(object);
		updateUserData(apiCallback, MiscUtils.toJson(object));
	}


	/**
	 * This and the next few wrappers each send a fresh object with a single key filled by the
	 * matching helper.
	 */
	public static void updateMissionLevel() {
		JsonValue object = new JsonValue(JsonValue.ValueType.object);

		updateMissionLevel(object);
		updateUserData(MiscUtils.toJson(object));
	}

	public static void updateUserCharacter() {
		JsonValue object = new JsonValue(JsonValue.ValueType.object);

		updateUserCharacter(object);
		updateUserData(MiscUtils.toJson(object));
	}

	public static void updateUserAvatar() {
		JsonValue object = new JsonValue(JsonValue.ValueType.object);

		updateUserAvatar(object);
		updateUserData(MiscUtils.toJson(object));
	}

	public static void updateUserTitle() {
		JsonValue object = new JsonValue(JsonValue.ValueType.object);

		updateUserTitle(object);
		updateUserData(MiscUtils.toJson(object));
	}

	public static void updateUserFrame() {
		JsonValue object = new JsonValue(JsonValue.ValueType.object);

		updateUserFrame(object);
		updateUserData(MiscUtils.toJson(object));
	}



	/**
	 * One request carries equipJson, power and missionLevel. Through updatePower it also fires a
	 * PowerChangedEvent.
	 */
	public static void updateUserEquipments() {
		JsonValue object = new JsonValue(JsonValue.ValueType.object);

		updateUserEquipments(object);
		updatePower(object);
		updateMissionLevel(object);

		updateUserData(MiscUtils.toJson(object));

	}

	/**
	 * Same as updateUserEquipments but without power or level, so no PowerChangedEvent fires.
	 */
	public static void updateOnlyUserEquipments() {
		JsonValue object = new JsonValue(JsonValue.ValueType.object);

		updateUserEquipments(object);

		updateUserData(MiscUtils.toJson(object));

	}

	/**
	 * Tactical slots are sent together with a freshly computed power.
	 */
	public static void updateUserTacticalsSlot() {
		JsonValue object = new JsonValue(JsonValue.ValueType.object);

		updateUserTacticalsSlot(object);
		updatePower(object);

		updateUserData(MiscUtils.toJson(object));
	}


	/**
	 * The inventory is sent with power, which also fires the power event.
	 */
	public static void updateUserTacticalInventory() {
		JsonValue object = new JsonValue(JsonValue.ValueType.object);

		updateUserTacticalInventory(object);
		updatePower(object);

		updateUserData(MiscUtils.toJson(object));
	}


	/**
	 * Owned characters are sent with power as well.
	 */
	public static void updateUserOwnedCharacters() {
		JsonValue object = new JsonValue(JsonValue.ValueType.object);

		updateUserOwnedCharacters(object);
		updatePower(object);

		updateUserData(MiscUtils.toJson(object));
	}

	public static void updateVipStatus() {
		JsonValue object = new JsonValue(JsonValue.ValueType.object);

		updateVipStatus(object);
		updateUserData(MiscUtils.toJson(object));
	}


	/**
	 * A shared writer with plain JSON output, used only by objectToJsonValue.
	 */
	private static final Json json = new Json(JsonWriter.OutputType.json);

	/**
	 * Serializes the object to a string and parses it back. This yields a JsonValue tree that can
	 * be attached as a child of the update object.
	 */
	private static JsonValue objectToJsonValue(Object object) {
		String jsonString = json.toJson(object);
		return MiscUtils.jsonReader.parse(jsonString);
	}

	/**
	 * JsonValue.addChild appends without checking names. Removing first means calling a helper
	 * twice on the same object leaves a single key holding the latest value.
	 */
	private static void updateChild(JsonValue jsonValue, String name, JsonValue newChild) {
		if(jsonValue.has(name)) {
			jsonValue.remove(name);
		}
		jsonValue.addChild(name, newChild);
	}

	public static void updateUsername(JsonValue jsonValue) {
		PlayerData playerData = API.get(SaveData.class).get();
		updateChild(jsonValue, "username", new JsonValue(playerData.getUsername()));
	}

	public static void updateUserTacticalInventory(JsonValue jsonValue) {
		updateChild(jsonValue, "inventory", objectToJsonValue(API.get(SaveData.class).get().getMissionsData().getMissionGlobalPlayerData().getTacticalsInventory()));
	}
	public static void updateUserOwnedCharacters(JsonValue jsonValue) {
		updateChild(jsonValue, "characterData", objectToJsonValue(API.get(SaveData.class).get().getMissionsData().getMissionGlobalPlayerData().getCharactersJson()));
	}
	public static void updateUserTacticalsSlot(JsonValue jsonValue) {
		updateChild(jsonValue, "tacticalSlots", objectToJsonValue(API.get(SaveData.class).get().getMissionsData().getMissionGlobalPlayerData().getTacticalSlotsJson()));
	}
	public static void updateMissionLevel(JsonValue jsonValue) {
		float level = API.get(SaveData.class).get().getMissionsData().getLevel();
		updateChild(jsonValue, "missionLevel", new JsonValue(level));
	}

	public static void updateVipStatus(JsonValue jsonValue) {
		boolean status = API.get(VIPManager.class).isVIPUnlocked();
		updateChild(jsonValue, "vip", new JsonValue(status));
	}


	/**
	 * Power is sent as BigNumber's friendly string. The event carries the same string and fires
	 * every time this helper runs, even when the value has not changed.
	 */
	public static void updatePower(JsonValue jsonValue) {
		String calculatePower = BigNumber.getFriendlyString(MissionsManager.calculatePower()).toString();
		updateChild(jsonValue, "power", new JsonValue(calculatePower));
		PowerChangedEvent.fire(calculatePower);
	}

	/**
	 * Only the object returned by getEquipJson is serialized, not the whole player data.
	 */
	public static void updateUserEquipments(JsonValue jsonValue) {
		updateChild(jsonValue, "equipJson", objectToJsonValue(API.get(SaveData.class).get().getMissionsData().getMissionGlobalPlayerData().getEquipJson()));
	}

	/**
	 * This and the next three helpers copy a single string from the global mission player data
	 * into a key ending in "String".
	 */
	public static void updateUserCharacter(JsonValue jsonValue) {
		MissionGlobalPlayerData data = API.get(SaveData.class).get().getMissionsData().getMissionGlobalPlayerData();

		updateChild(jsonValue, "characterString", new JsonValue(data.getCharacter()));
	}

	public static void updateUserAvatar(JsonValue jsonValue) {
		MissionGlobalPlayerData data = API.get(SaveData.class).get().getMissionsData().getMissionGlobalPlayerData();

		updateChild(jsonValue, "avatarString", new JsonValue(data.getAvatar()));
	}

	public static void updateUserFrame(JsonValue jsonValue) {
		MissionGlobalPlayerData data = API.get(SaveData.class).get().getMissionsData().getMissionGlobalPlayerData();

		updateChild(jsonValue, "frameString", new JsonValue(data.getFrame()));
	}

	public static void updateUserTitle(JsonValue jsonValue) {
		MissionGlobalPlayerData data = API.get(SaveData.class).get().getMissionsData().getMissionGlobalPlayerData();

		updateChild(jsonValue, "titleString", new JsonValue(data.getTitle()));
	}

	/**
	 * Nine fields are sent in one request. Because updateChild replaces existing keys, the order
	 * of these calls does not affect the result.
	 */
	public static void updateUserMissionData() {

		JsonValue jsonValue = new JsonValue(JsonValue.ValueType.object);

		updateMissionLevel(jsonValue);
		updateUsername(jsonValue);
		updatePower(jsonValue);
		updateUserCharacter(jsonValue);
		updateUserAvatar(jsonValue);
		updateUserEquipments(jsonValue);
		updateUserTacticalsSlot(jsonValue);
		updateUserTacticalInventory(jsonValue);
		updateVipStatus(jsonValue);

		updateUserData(MiscUtils.toJson(jsonValue));
	}

	public static void updatePeacefulGear() {
		// The cast and the raw IntMap match what getEquippedPeacefulGear returns here.
		IntMap equippedPeacefulGear = ((PlayerData) API.get(SaveData.class).get()).getEquippedPeacefulGear();

		// A separate Json instance is used so setTypeName(null) can suppress class tags. Its
		// output is then spliced into a hand-built one-key object string.
		Json json = new Json();
		json.setOutputType(JsonWriter.OutputType.json);
		json.setTypeName(null);
		String eqpBucketString = json.toJson(equippedPeacefulGear, IntMap.class);
		BackendUtil.updateUserData("{\"equippedPeacefulGear\":" + eqpBucketString + "}");
	}


	//####################################### Backend Specific requests

	public static void checkServerHealth(NetworkConnectivity.IServerCallback<JsonValue> serverCallback) {
		// Uses the engine's backend URL directly and hands the raw result to the caller's
		// callback.
		Net.HttpRequest request = new Net.HttpRequest(Net.HttpMethods.GET);

		request.setUrl(EngineGlobal.getBackendServerBaseUrl() + "health");
		request.setHeader("Content-Type", "application/json");

		NetworkConnectivity.handleRequest(request, serverCallback);
	}
	/**
	 * successRunnable runs only when the server's version string equals the local one. A different
	 * version, a failure or a cancellation runs nothing.
	 */
	public static void checkIfVersionLatest(Runnable successRunnable) {
		Net.HttpRequest request = new Net.HttpRequest(Net.HttpMethods.GET);

		request.setUrl(currentAddress + "latest/health");
		request.setHeader("Content-Type", "application/json");

		NetworkConnectivity.handleRequest(request, new NetworkConnectivity.IServerCallback<JsonValue>() {
			@Override
			public void handle(JsonValue value, int code) {
				// The version is read from the body whatever the status code is.
				String version = value.getString("version");
				if(version.equals(EngineGlobal.getVersion())) {
					successRunnable.run();
				}
			}

			@Override
			public void failed(Throwable t) {
			}

			@Override
			public void cancelled() {
			}
		});
	}

	/**
	 * Requests the current version
	 * */
	public static void requestLatestVersion(Runnable completion) {
		Net.HttpRequest request = new Net.HttpRequest(Net.HttpMethods.GET);

		// This base URL comes from a different engine setting, and the path is joined with a
		// leading slash.
		request.setUrl(EngineFeatures.Backend.getBackendBaseUrl()+ "/latest/health");
		request.setHeader("Content-Type", "application/json");

		NetworkConnectivity.handleRequest(request, new NetworkConnectivity.IServerCallback<JsonValue>() {
			@Override
			public void handle(JsonValue value, int code) {
				// Saved before completion so the completion can read latestVersion.
				latestVersion = value.getString("version");
				completion.run();
			}

			@Override
			public void failed(Throwable t) {

			}

			@Override
			public void cancelled() {

			}
		});
	}

	/**
	 * The completion runs after a response or a failure, but not after a cancellation.
	 */
	public static void checkMaintenance(Runnable completion){
		Net.HttpRequest request = new Net.HttpRequest(Net.HttpMethods.GET);

		request.setUrl(currentAddress + "health");
		request.setHeader("Content-Type", "application/json");

		NetworkConnectivity.handleRequest(request, new NetworkConnectivity.IServerCallback<JsonValue>() {
			@Override
			public void handle(JsonValue value, int code) {
				// A missing "isMaintenance" key counts as not in maintenance.
				isMaintenance = value.has("isMaintenance") ? value.getBoolean("isMaintenance") : false;
				maintanenceChecked = true;

				// The timer is scheduled through postRunnable, so it is set up on the application
				// thread. 2 * 60f is 120 seconds, after which the checked flag is cleared. The
				// completion itself is run directly in this callback, not posted.
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						Timer.schedule(new Timer.Task() {
							@Override
							public void run() {
								maintanenceChecked = false;
							}
						}, 2 * 60f); //Check every 2 minutes
					}
				});
				completion.run();
			}

			@Override
			public void failed(Throwable t) {
				// On failure the server is treated as checked and isMaintenance keeps its earlier
				// value. No timer is scheduled, so the flag stays true.
				t.printStackTrace();
				maintanenceChecked = true;
				completion.run();
			}

			@Override
			public void cancelled() {

			}
		});
	}


	/**
	 * Clears only the token queue and the in-flight flag. The maintenance flags and the saved
	 * access token are left as they are.
	 */
	public static void reset() {
		authCompletions.clear();
		tokenRequested = false;
	}


	/**
	 * Like most backend calls below, this retries itself after requestToken without an error
	 * runnable. If the token exchange fails, the callback is never called.
	 */
	public static void requestRewardsData(NetworkConnectivity.IServerCallback<XmlReader.Element> callback) {

		if(API.get(SaveData.class).getAccessToken() == null) {
			requestToken(() -> {
				requestRewardsData(callback);
			});
			return;
		}

		String accessToken = API.get(SaveData.class).getAccessToken();

		Net.HttpRequest request = new Net.HttpRequest(Net.HttpMethods.GET);
		request.setUrl(currentAddress + "rewards");
		request.setHeader("Authorization", "Bearer " + accessToken);
		// The callback is typed for an XML element, matching this content type.
		request.setHeader("Content-Type", "application/xml");

		NetworkConnectivity.handleRequest(request, callback);
	}

	/**
	 * No token check and no Authorization header are used here.
	 */
	public static void getServerTime(NetworkConnectivity.IServerCallback callback) {
		Net.HttpRequest request = new Net.HttpRequest(Net.HttpMethods.GET);

		request.setUrl(currentAddress + "time");
		request.setHeader("Content-Type", "application/json");

		NetworkConnectivity.handleRequest(request, callback);
	}

	/**
	 * Sends an authorized POST with no body.
	 */
	public static void checkDataLoad(NetworkConnectivity.IServerCallback callback) {
		if(API.get(SaveData.class).getAccessToken() == null) {
			requestToken(() -> {
				checkDataLoad(callback);
			});
			return;
		}
		String accessToken = API.get(SaveData.class).getAccessToken();

		Net.HttpRequest request = new Net.HttpRequest(Net.HttpMethods.POST);
		request.setUrl(currentAddress + "user/load");
		request.setHeader("Content-Type", "application/json");
		request.setHeader("Authorization", "Bearer " + accessToken);

		NetworkConnectivity.handleRequest(request, callback);
	}

	/**
	 * Sends the character id and ignores the response; all three callbacks are empty.
	 */
	public static void updateCharacterLimit(String id) {
		if(API.get(SaveData.class).getAccessToken() == null) {
			requestToken(() -> {
				updateCharacterLimit(id);
			});
			return;
		}
		String accessToken = API.get(SaveData.class).getAccessToken();


		JsonObject object = new JsonObject();
		object.put("character", id);

		Net.HttpRequest request = new Net.HttpRequest(Net.HttpMethods.POST);

		request.setUrl(currentAddress + "shop/limits/update");
		request.setHeader("Content-Type", "application/json");
		request.setHeader("Authorization", "Bearer " + accessToken);
		request.setContent(object.toString());

		NetworkConnectivity.handleRequest(request, new NetworkConnectivity.IServerCallback<JsonValue>() {

			@Override
			public void handle(JsonValue result, int status) {
			}

			@Override
			public void failed(Throwable t) {
			}

			@Override
			public void cancelled() {
			}
		});
	}

	/**
	 * Authorized GET whose result goes straight to the caller's callback.
	 */
	public static void getCharactersLimits(NetworkConnectivity.IServerCallback callback) {

		if(API.get(SaveData.class).getAccessToken() == null) {
			requestToken(() -> {
				getCharactersLimits(callback);
			});
			return;
		}

		String accessToken = API.get(SaveData.class).getAccessToken();
		Net.HttpRequest request = new Net.HttpRequest(Net.HttpMethods.GET);
		request.setUrl(currentAddress + "shop/limits");
		request.setHeader("Content-Type", "application/json");
		request.setHeader("Authorization", "Bearer " + accessToken);

		NetworkConnectivity.handleRequest(request, callback);
	}

	/**
	 * The payload maps lastDuration to "value" and id to "checkHash". The big value is sent as its
	 * mantissa and exponent plus its display string.
	 */
	public static void updateLteProgress(String id, float lastDuration, double valueMantissa, long valueExponent, String valueWaveString, NetworkConnectivity.IServerCallback callback) {
		if(API.get(SaveData.class).getAccessToken() == null) {
			requestToken(() -> {
				updateLteProgress(id, lastDuration, valueMantissa, valueExponent, valueWaveString, callback);
			});
			return;
		}

		String accessToken = API.get(SaveData.class).getAccessToken();
		JsonObject object = new JsonObject();
		object.put("value", lastDuration);
		object.put("mantissa", valueMantissa);
		object.put("exponent", valueExponent);
		object.put("valueStr", valueWaveString);
		object.put("checkHash", id);


		Net.HttpRequest request = new Net.HttpRequest(Net.HttpMethods.POST);
		request.setUrl(currentAddress + "lte/leaderboard/update");
		request.setHeader("Content-Type", "application/json");
		request.setHeader("Authorization", "Bearer " + accessToken);
		request.setContent(object.toString());

		NetworkConnectivity.handleRequest(request, callback);
	}

	/**
	 * This is the only backend call that passes an error runnable, so a failed token exchange
	 * reaches callback.failed with a "Failed to get token" throwable.
	 */
	public static void getLteData(NetworkConnectivity.IServerCallback<JsonValue> callback) {
		if(API.get(SaveData.class).getAccessToken() == null) {
			requestToken(new Runnable() {
				@Override
				public void run() {
					getLteData(callback);
				}
			}, new Runnable() {
				@Override
				public void run() {
					callback.failed(new Throwable("Failed to get token"));
				}
			});
			return;
		}

		String accessToken = API.get(SaveData.class).getAccessToken();

		Net.HttpRequest request = new Net.HttpRequest(Net.HttpMethods.GET);
		request.setUrl(currentAddress + "lte/data");
		request.setHeader("Content-Type", "application/json");
		request.setHeader("Authorization", "Bearer " + accessToken);

		NetworkConnectivity.handleRequest(request, callback);
	}

	/**
	 * Authorized POST with no body; the token retry has no error path.
	 */
	public static void claimLteReward(NetworkConnectivity.IServerCallback<JsonValue> callback) {
		if(API.get(SaveData.class).getAccessToken() == null) {
			requestToken(() -> {
				claimLteReward(callback);
			});
			return;
		}

		String accessToken = API.get(SaveData.class).getAccessToken();

		Net.HttpRequest request = new Net.HttpRequest(Net.HttpMethods.POST);
		request.setUrl(currentAddress + "lte/claim");
		request.setHeader("Content-Type", "application/json");
		request.setHeader("Authorization", "Bearer " + accessToken);


		NetworkConnectivity.handleRequest(request, callback);
	}

	/**
	 * Same shape as claimLteReward, aimed at the reset endpoint.
	 */
	public static void lteDataReset(NetworkConnectivity.IServerCallback<JsonValue> callback) {
		if(API.get(SaveData.class).getAccessToken() == null) {
			requestToken(() -> {
				lteDataReset(callback);
			});
			return;
		}

		String accessToken = API.get(SaveData.class).getAccessToken();

		Net.HttpRequest request = new Net.HttpRequest(Net.HttpMethods.POST);
		request.setUrl(currentAddress + "lte/reset");
		request.setHeader("Content-Type", "application/json");
		request.setHeader("Authorization", "Bearer " + accessToken);

		NetworkConnectivity.handleRequest(request, callback);
	}

	/**
	 * Every outcome ends in callback.handle or callback.cancelled: a null or empty id, no data, a
	 * missing payload or data, and parse errors all cancel.
	 */
	public static void requestPlayerInfoData(String userId, NetworkConnectivity.IServerCallback<PlayerInfoData> callback) {
		if (userId == null || userId.isEmpty()) {
			callback.cancelled();
			return;
		}

		// A pooled instance is taken before the fetch and is filled only if the payload parses.
		PlayerInfoData infoData = Pools.obtain(PlayerInfoData.class);

		API.get(UserDataClient.class).getShortData(userId, (data, error) -> {
			if (data == null) {
				callback.cancelled();
				return;
			}

			// Only the "short_data" payload is read; it is cast to the client's server model.
			UserDataClient.UserDataServerModel dataModel = (UserDataClient.UserDataServerModel) data.getPayloads().get("short_data");

			if (dataModel != null && dataModel.getData() != null) {
				try {
					infoData.load(MiscUtils.jsonReader.parse(dataModel.getData()));
					// The id is set after load so it is the requested id, whatever the stored data
					// held.
					infoData.getGeneralData().setUserId(userId);
					// Status 0 is passed because this result comes from UserDataClient, not from
					// an HTTP response.
					callback.handle(infoData, 0);
				} catch (Exception e) {
					Gdx.app.error("DataError", "Failed to process player data for user: " + userId, e);
					callback.cancelled();
				}
			} else {
				callback.cancelled();
			}
		});
	}
}
