/*
 * Tracks which parts of the player's public profile have changed and uploads only those parts as
 * one JSON object through UserDataClient's short-data call. The static update methods without
 * arguments only add a RemoteDataType to the shared instance's dirty set. When a
 * GameLocallySavedEvent arrives, flushBatch runs the matching writer methods into a fresh root
 * node, clears the set and sends the result. Each writer reads the current SaveData when the flush
 * runs, not when the type was marked. sendAllData writes every field in one upload, and
 * requestPlayerInfoData reads another user's short data back into a pooled PlayerInfoData.
 */
package com.dralevia.zombieoutpost.logic.leaderboard;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;
import com.badlogic.gdx.utils.ObjectSet;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.engine.GameLocallySavedEvent;
import com.dralevia.engine.gameauth.data.UniversalAccount;
import com.dralevia.engine.network.APICallback;
import com.dralevia.engine.network.StatusDataModel;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.protectedint.ProtectedObjectDoubleMap;
import com.dralevia.engine.userdata.UserDataClient;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.engine.utils.NetworkConnectivity;
import com.dralevia.zombieoutpost.data.MissionGlobalPlayerData;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.PlayerInfoData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.books.BooksSaveData;
import com.dralevia.zombieoutpost.data.drones.DronesSaveData;
import com.dralevia.zombieoutpost.data.missions.save.MilitaryGearSaveData;
import com.dralevia.zombieoutpost.data.missions.save.TacticalSaveData;
import com.dralevia.zombieoutpost.events.missions.PowerChangedEvent;
import com.dralevia.zombieoutpost.farm.data.FarmSaveData;
import com.dralevia.zombieoutpost.logic.ProfitModesManager;
import com.dralevia.zombieoutpost.logic.livefight.LiveFightSaveData;
import com.dralevia.zombieoutpost.logic.livefight.LiveFightSystem;
import com.dralevia.zombieoutpost.logic.missions.FightBalanceFormulas;
import com.dralevia.zombieoutpost.logic.missions.MStat;
import com.dralevia.zombieoutpost.logic.offers.VIPManager;
import com.dralevia.zombieoutpost.pets.data.PetsSaveData;
import com.dralevia.zombieoutpost.specialization.data.SpecializationSaveData;

import java.util.Iterator;

/**
 * The one instance that matters is the one returned by API.get, because markDirty reaches the
 * dirty set through get(). That instance must be created before any static update method is
 * called.
 */
public class RemoteSaveDataManager implements EventListener {

	/**
	 * Being a set means marking the same type many times between flushes costs one write. For
	 * example, updating books and then pets marks POWER twice, but power is computed and sent
	 * once.
	 */
	private final ObjectSet<RemoteDataType> dirtyData = new ObjectSet<>();

	/**
	 * Each constant maps to exactly one writer method in flushBatch's switch. A new constant needs
	 * a case there, or it is marked but never sent.
	 */
	public enum RemoteDataType {
		GLOBAL_LEVEL,
		MISSION_LEVEL,
		ADVENTURE_LEVEL,
		USERNAME,
		POWER,
		CHARACTER,
		AVATAR,
		FRAME,
		TITLE,
		MILITARY_GEARS,
		TACTICALS,
		BOOKS,
		DRONES,
		PETS,
		OWNED_CHARACTERS,
		HERBS,
		OWNED_SKINS,
		VIP_STATUS,
		SPECIALIZATION,
		TRADE_PROFIT,
		PEACEFUL_GEAR
	}

	/**
	 * Registering here is what routes GameLocallySavedEvent to onSaveDataLoaded, so batched
	 * changes only go out after a local save.
	 */
	public RemoteSaveDataManager() {
		API.get(EventModule.class).registerEventListener(this);
	}

	/**
	 * The dirty set is flushed each time a GameLocallySavedEvent is delivered, despite the
	 * method's name. If nothing is dirty, flushBatch returns without a network call.
	 */
	@EventHandler
	public void onSaveDataLoaded (GameLocallySavedEvent loadGameEvent) {
		flushBatch();
	}

	/**
	 * This overload lets the caller see the server status. It is used only by the immediate
	 * username upload.
	 */
	@Deprecated
	public static void updateUserData(APICallback<StatusDataModel> callback, String jsonData) {
		API.get(UserDataClient.class).saveShortData(jsonData, callback);
	}

	/**
	 * This is the fire-and-forget path used by both the batch flush and the full upload.
	 */
	public static void updateUserData(String jsonData) {
		API.get(UserDataClient.class).saveShortData(jsonData);
	}

	/**
	 * Setting the type name to null keeps class tags out of the output. Turning prototypes off
	 * writes fields even when they equal their defaults, so the server always receives every
	 * field.
	 */
	private static final Json json = new Json(JsonWriter.OutputType.json);
	static {
		json.setTypeName(null);
		json.setUsePrototypes(false);
	}

	/**
	 * The object is written to a string and parsed back, because only a JsonValue tree can be
	 * attached as a child of root.
	 */
	private static JsonValue objectToJsonValue(Object object) {
		String jsonString = json.toJson(object);
		return MiscUtils.jsonReader.parse(jsonString);
	}

	/**
	 * JsonValue.addChild would append a second child with the same name. Removing first keeps each
	 * key present once when a writer runs twice on the same root.
	 */
	private static void updateChild(JsonValue node, String key, JsonValue newValue) {
		if (node.has(key)) {
			node.remove(key);
		}

		node.addChild(key, newValue);
	}

	public static void updateUserCharacter() {
		markDirty(RemoteDataType.CHARACTER);
	}
	public static void updateUserAvatar() {
		markDirty(RemoteDataType.AVATAR);
	}
	public static void updateUserTitle() {
		markDirty(RemoteDataType.TITLE);
	}
	public static void updateUserFrame() {
		markDirty(RemoteDataType.FRAME);
	}
	public static void updateGlobalPlayerLevel() {
		markDirty(RemoteDataType.GLOBAL_LEVEL);
	}
	public static void updateMissionLevel() {
		markDirty(RemoteDataType.MISSION_LEVEL);
	}
	/**
	 * Marking POWER alongside the content type makes the next flush recompute power from the new
	 * state. The same pairing appears in most of the update methods below.
	 */
	public static void updateUserOwnedSkins() {
		markDirty(RemoteDataType.OWNED_SKINS);
		markDirty(RemoteDataType.POWER);
	}
	public static void updateAdventureLevel() {
		markDirty(RemoteDataType.ADVENTURE_LEVEL);
	}
	public static void updateUserMilitaryGears() {
		markDirty(RemoteDataType.MILITARY_GEARS);
		markDirty(RemoteDataType.POWER);
	}
	/**
	 * Unlike updateUserMilitaryGears, this leaves POWER clean, so gear loadouts are re-sent
	 * without recomputing or firing a power change.
	 */
	public static void updateOnlyUserEquipments() {
		markDirty(RemoteDataType.MILITARY_GEARS);
	}
	public static void updateUserTacticals() {
		markDirty(RemoteDataType.TACTICALS);
		markDirty(RemoteDataType.POWER);
	}
	public static void updateUserBooks() {
		markDirty(RemoteDataType.BOOKS);
		markDirty(RemoteDataType.POWER);
	}
	public static void updateUserDrones() {
		markDirty(RemoteDataType.DRONES);
		markDirty(RemoteDataType.POWER);
	}
	public static void updateUserPets() {
		markDirty(RemoteDataType.PETS);
		markDirty(RemoteDataType.POWER);
	}
	public static void updateUserHerbs() {
		markDirty(RemoteDataType.HERBS);
		markDirty(RemoteDataType.POWER);
	}
	public static void updateUserOwnedCharacters() {
		markDirty(RemoteDataType.OWNED_CHARACTERS);
		markDirty(RemoteDataType.POWER);
	}
	public static void updateVipStatus() {
		markDirty(RemoteDataType.VIP_STATUS);
	}
	public static void updateUserSpecialization() {
		markDirty(RemoteDataType.SPECIALIZATION);
		markDirty(RemoteDataType.POWER);
	}
	public static void updateUserTradeProfit() {
		markDirty(RemoteDataType.TRADE_PROFIT);
	}


	/**
	 * Username bypasses the batch. It builds a root holding only "username", sends it right away
	 * and reports the server status to the callback, leaving the dirty set untouched.
	 */
	public static void updateUsername(APICallback<StatusDataModel> callback) {
		JsonValue root = new JsonValue(JsonValue.ValueType.object);
		updateUsername(root);
		updateUserData(callback, MiscUtils.toJson(root));
	}

	public static void updatePeacefulGear() {
		markDirty(RemoteDataType.PEACEFUL_GEAR);
	}

	/**
	 * Every writer below follows the same pattern: it reads its part of the current save data,
	 * builds a node and replaces one named key on root. A writer never touches keys owned by the
	 * others.
	 */
	public static void updateUserTacticals(JsonValue root) {
		var missions = API.get(SaveData.class).get().getMissionsData();

		TacticalSaveData tacticalData = missions.getTacticalSaveData();

		JsonValue tacticalDataNode = new JsonValue(JsonValue.ValueType.object);

		tacticalDataNode.addChild("inventory", objectToJsonValue(tacticalData.getInventory()));
		tacticalDataNode.addChild("loadouts", objectToJsonValue(tacticalData.getLoadouts()));

		updateChild(root, "tacticalData", tacticalDataNode);
	}

	/**
	 * The node uses short keys: "spec" holds the name, "buf" holds the roll buffer and "bst" holds
	 * the boosts object.
	 */
	public static void updateUserSpecialization(JsonValue root) {
		var missions = API.get(SaveData.class).get().getMissionsData();

		SpecializationSaveData specData = missions.getSpecsSaveData();
		JsonValue specDataNode = new JsonValue(JsonValue.ValueType.object);
		specDataNode.addChild("spec", objectToJsonValue(specData.getSpecName()));
		specDataNode.addChild("buf", objectToJsonValue(specData.getRollBuffer()));
		JsonValue boostsNode = new JsonValue(JsonValue.ValueType.object);
		// Each entry becomes a child named after its MStat constant with the value narrowed to
		// float. For example, an entry whose key is a stat S and whose value is 0.15 becomes "S":
		// 0.15.
		Iterator iterator = specData.getBoosts().iterator();
		while (iterator.hasNext()) {
			ProtectedObjectDoubleMap.Entry statEntry = (ProtectedObjectDoubleMap.Entry) iterator.next();
			float value = statEntry.value.getAsFloat();
			boostsNode.addChild(((MStat) statEntry.key).name(), new JsonValue(value));
		}
		specDataNode.addChild("bst", boostsNode);
		updateChild(root, "specsData", specDataNode);
	}

	public static void updateUserTradeProfit(JsonValue root) {
		// The stored value is the additive bonus plus one, so it reads as a total multiplier. For
		// example, an added profit of 0.25 is sent as 1.25, and no bonus is sent as 1.0.
		float multiplier = ProfitModesManager.getProfitModesAddedProfitMul() + 1.0f;
		updateChild(root, "tradeProfit", new JsonValue(multiplier));
	}

	public static void updatePeacefulGear(JsonValue root) {
		PlayerData playerData = API.get(SaveData.class).get();
		JsonValue peacefulGearNode = objectToJsonValue(playerData.getEquippedPeacefulGear());
		updateChild(root, "equippedPeacefulGear", peacefulGearNode);
	}

	public static void updateUsername(JsonValue root) {
		PlayerData playerData = API.get(SaveData.class).get();
		updateChild(root, "username", new JsonValue(playerData.getUsername()));
	}

	public static void updateUserRealmName(JsonValue root) {
		var currentAccount = API.get(SaveData.class).getCurrentGameAccount();
		String realmId = currentAccount.getRealmId();
		updateChild(root, "realmName", new JsonValue(realmId));
	}


	/**
	 * The "namespaceId" key is always written. It falls back to an empty string when there is no
	 * universal account or the account has no id.
	 */
	public static void updateUserNamespaceId(JsonValue root) {
		UniversalAccount universalAccount = API.get(SaveData.class).getUniversalAccount();
		String namespaceId = "";
		if (universalAccount != null) {
			String accountNamespaceId = universalAccount.getNamespaceId();
			if (accountNamespaceId != null) {
				namespaceId = accountNamespaceId;
			}
		}
		updateChild(root, "namespaceId", new JsonValue(namespaceId));
	}


	public static void updateUserBooks(JsonValue root) {
		var missions = API.get(SaveData.class).get().getMissionsData();

		BooksSaveData booksData = missions.getBooksSaveData();
		JsonValue booksDataNode = new JsonValue(JsonValue.ValueType.object);

		booksDataNode.addChild("inventory", objectToJsonValue(booksData.getInventory()));
		booksDataNode.addChild("loadouts", objectToJsonValue(booksData.getLoadouts()));

		updateChild(root, "booksData", booksDataNode);
	}

	public static void updateUserDrones(JsonValue root) {
		var missions = API.get(SaveData.class).get().getMissionsData();

		DronesSaveData dronesData = missions.getDronesSaveData();
		JsonValue dronesDataNode = new JsonValue(JsonValue.ValueType.object);

		// For drones, the "inventory" key carries the owned parts, which keeps the same key names
		// as the other loadout-based nodes.
		dronesDataNode.addChild("inventory", objectToJsonValue(dronesData.getOwnedParts()));
		dronesDataNode.addChild("loadouts", objectToJsonValue(dronesData.getLoadouts()));

		updateChild(root, "dronesData", dronesDataNode);
	}

	public static void updateUserPets(JsonValue root) {
		var missions = API.get(SaveData.class).get().getMissionsData();

		PetsSaveData petsData = missions.getPetsSaveData();
		JsonValue petsDataNode = new JsonValue(JsonValue.ValueType.object);

		petsDataNode.addChild("inventory", objectToJsonValue(petsData.getInventory()));
		petsDataNode.addChild("loadouts", objectToJsonValue(petsData.getLoadouts()));

		updateChild(root, "petsData", petsDataNode);
	}

	public static void updateUserHerbs(JsonValue root) {
		var missions = API.get(SaveData.class).get().getMissionsData();

		FarmSaveData herbsData = missions.getFarmSaveData();
		JsonValue herbsDataNode = new JsonValue(JsonValue.ValueType.object);

		herbsDataNode.addChild("inventory", objectToJsonValue(herbsData.getInventory()));
		herbsDataNode.addChild("loadouts", objectToJsonValue(herbsData.getLoadouts()));

		updateChild(root, "herbsData", herbsDataNode);
	}

	public static void updateUserOwnedCharacters(JsonValue root) {
		SaveData saveData = API.get(SaveData.class);
		var playerMissionsData = saveData.get().getMissionsData();
		// orderedItems gives the set's ordered sequence, so the array keeps a stable order from
		// one upload to the next.
		Array<String> charactersArray = playerMissionsData.getUnlockedCharacters().orderedItems();
		JsonValue charactersArrayNode = new JsonValue(JsonValue.ValueType.array);
		for (String character: charactersArray) {
			charactersArrayNode.addChild(new JsonValue(character));
		}
		updateChild(root, "characterData", charactersArrayNode);
	}

	public static void updateUserOwnedSkins(JsonValue root) {
		SaveData saveData = API.get(SaveData.class);
		var playerMissionsData = saveData.get().getMissionsData();
		// Iteration over a plain ObjectSet has no defined order, so the order of skins in the
		// array can differ between uploads.
		ObjectSet<String> skinventory = playerMissionsData.getSkinventory();
		JsonValue skinsInventoryNode = new JsonValue(JsonValue.ValueType.array);
		for (String skin: skinventory) {
			skinsInventoryNode.addChild(new JsonValue(skin));
		}
		updateChild(root, "ownedSkins", skinsInventoryNode);
	}

	public static void updateGlobalLevel(JsonValue root) {
		PlayerData playerData = API.get(SaveData.class).get();
		int playerLevel = playerData.globalLevel;
		updateChild(root, "globalLevel", new JsonValue(playerLevel));
	}

	/**
	 * The mission level is sent as a float, while globalLevel is sent as an int.
	 */
	public static void updateMissionLevel(JsonValue root) {
		var missionsData = API.get(SaveData.class).get().getMissionsData();
		float level = missionsData.getLevel();
		updateChild(root, "missionLevel", new JsonValue(level));
	}

	public static void updateAdventureLevel(JsonValue root) {
		LiveFightSaveData liveFightSaveData = API.get(SaveData.class).get().getLiveFightSaveData();
		// Location, level and encounter are folded into a single index by LiveFightSystem, and the
		// server only sees that one number.
		int globalLevel = LiveFightSystem.toGlobalEncounterIndex(liveFightSaveData.getLocation(), liveFightSaveData.getLevel(), liveFightSaveData.getEncounter());
		updateChild(root, "adventureLevel", new JsonValue(globalLevel));
	}

	public static void updateVipStatus(JsonValue root) {
		VIPManager vipManager = API.get(VIPManager.class);
		boolean vipUnlocked = vipManager.isVIPUnlocked();
		updateChild(root, "vip", new JsonValue(vipUnlocked));
	}

	/**
	 * The server receives power as a display string, not a number.
	 */
	public static void updatePower(JsonValue root) {
		long power = FightBalanceFormulas.calculatePower();
		String formattedPower = FightBalanceFormulas.formatPower(power);
		updateChild(root, "power", new JsonValue(formattedPower));

		// The event carries the raw long. It fires on every call, including from sendAllData and
		// each flush where POWER is dirty.
		PowerChangedEvent.fire(power);
	}

	/**
	 * Only loadouts are sent for military gear, with no inventory node, unlike tacticals, books,
	 * drones, pets and herbs.
	 */
	public static void updateUserMilitaryGears(JsonValue root) {
		MilitaryGearSaveData militaryGearSaveData = API.get(SaveData.class).get().getMissionsData().getMilitaryGearSaveData();

		JsonValue militaryGearSaveDataNode = new JsonValue(JsonValue.ValueType.object);
		militaryGearSaveDataNode.addChild("loadouts", objectToJsonValue(militaryGearSaveData.getLoadouts()));

		updateChild(root, "militaryGearData", militaryGearSaveDataNode);
	}

	public static void updateUserCharacter(JsonValue root) {
		MissionGlobalPlayerData missionGlobalPlayerData = API.get(SaveData.class).get().getMissionsData().getMissionGlobalPlayerData();
		updateChild(root, "characterString", new JsonValue(missionGlobalPlayerData.getCharacter()));
	}

	public static void updateUserAvatar(JsonValue root) {
		MissionGlobalPlayerData missionGlobalPlayerData = API.get(SaveData.class).get().getMissionsData().getMissionGlobalPlayerData();
		updateChild(root, "avatarString", new JsonValue(missionGlobalPlayerData.getAvatar()));
	}

	public static void updateUserFrame(JsonValue root) {
		MissionGlobalPlayerData missionGlobalPlayerData = API.get(SaveData.class).get().getMissionsData().getMissionGlobalPlayerData();
		updateChild(root, "frameString", new JsonValue(missionGlobalPlayerData.getFrame()));
	}

	public static void updateUserTitle(JsonValue root) {
		MissionGlobalPlayerData missionGlobalPlayerData = API.get(SaveData.class).get().getMissionsData().getMissionGlobalPlayerData();
		updateChild(root, "titleString", new JsonValue(missionGlobalPlayerData.getTitle()));
	}

	/**
	 * This builds a full snapshot without consulting or clearing the dirty set, so a later flush
	 * may resend fields that were just sent. Realm name and namespace id are written only here,
	 * because flushBatch has no case for them.
	 */
	public static void sendAllData () {
		final JsonValue root = new JsonValue(JsonValue.ValueType.object);

		updateGlobalLevel(root);
		updateMissionLevel(root);
		updateAdventureLevel(root);
		updateUsername(root);
		updateUserRealmName(root);
		updateUserNamespaceId(root);
		updatePower(root);
		updateUserCharacter(root);
		updateUserAvatar(root);
		updateUserFrame(root);
		updateUserTitle(root);
		updateUserMilitaryGears(root);
		updateUserTacticals(root);
		updateUserBooks(root);
		updateUserDrones(root);
		updateUserPets(root);
		updateUserOwnedCharacters(root);
		updateUserOwnedSkins(root);
		updateUserHerbs(root);
		updateVipStatus(root);
		updateUserSpecialization(root);
		updateUserTradeProfit(root);
		updatePeacefulGear(root);

		// The snapshot goes out in one fire-and-forget call with no callback.
		updateUserData(MiscUtils.toJson(root));
	}

	//Request of another User's profile
	public static void requestPlayerInfoData(String userId, NetworkConnectivity.IServerCallback<PlayerInfoData> callback) {
		// A null or empty id never reaches the network, and the caller gets cancelled
		// synchronously.
		if (userId == null || userId.isEmpty()) {
			callback.cancelled();
			return;
		}

		// The object is taken from the pool before the request so the callback lambda can fill it.
		// On success it is handed to the caller.
		PlayerInfoData playerInfoData = Pooling.DATA_POOL.obtain(PlayerInfoData.class);

		API.get(UserDataClient.class).getShortData(userId, (model, error) -> {
			if (model == null) {
				callback.cancelled();
				return;
			}

			// The profile lives under the "short_data" payload. A missing payload or missing data
			// string counts as a cancellation, not an error.
			final UserDataClient.UserDataServerModel userDataServerModel = model.getPayloads().get("short_data");
			if (userDataServerModel == null || userDataServerModel.getData() == null) {
				callback.cancelled();
				return;
			}

			final String data = userDataServerModel.getData();
			final var guildDataServerModel = userDataServerModel.getGuild();

			try {
				playerInfoData.load(MiscUtils.jsonReader.parse(data));
				playerInfoData.getGuildData().load(guildDataServerModel);
				playerInfoData.getGeneralData().setUserId(userId);
				// The id is set after load, so it holds the requested userId even if the loaded
				// data carries another. The second argument is always 0 on success.
				callback.handle(playerInfoData, 0);
			} catch (Exception e) {
				Gdx.app.error("DataError", "Failed to process player data for user: " + userId, e);
				callback.cancelled();
			}
		});
	}


	/**
	 * This returns whatever instance is registered with API.
	 */
	public static RemoteSaveDataManager get () {
		return API.get(RemoteSaveDataManager.class);
	}

	/**
	 * Marking only records the type. Nothing is serialized or sent until the next flush.
	 */
	public static void markDirty (RemoteDataType dataType) {
		get().dirtyData.add(dataType);
	}

	// Sends only the data types marked dirty since the last flush
	public void flushBatch() {
		// An empty set ends the method before any JSON is built or sent, so saves with no profile
		// changes cost nothing.
		if (dirtyData.size == 0) return;

		final JsonValue root = new JsonValue(JsonValue.ValueType.object);

		// Iteration order of the set is unspecified. This is harmless because each writer fills
		// its own key, but PowerChangedEvent may fire before or after the other fields are
		// written.
		for (RemoteDataType dataType : dirtyData) {
			switch (dataType) {
				case GLOBAL_LEVEL:
					updateGlobalLevel(root);
					break;
				case MISSION_LEVEL:
					updateMissionLevel(root);
					break;
				case ADVENTURE_LEVEL:
					updateAdventureLevel(root);
					break;
				case USERNAME:
					updateUsername(root);
					break;
				case POWER:
					updatePower(root);
					break;
				case CHARACTER:
					updateUserCharacter(root);
					break;
				case AVATAR:
					updateUserAvatar(root);
					break;
				case FRAME:
					updateUserFrame(root);
					break;
				case TITLE:
					updateUserTitle(root);
					break;
				case MILITARY_GEARS:
					updateUserMilitaryGears(root);
					break;
				case TACTICALS:
					updateUserTacticals(root);
					break;
				case BOOKS:
					updateUserBooks(root);
					break;
				case DRONES:
					updateUserDrones(root);
					break;
				case PETS:
					updateUserPets(root);
					break;
				case OWNED_CHARACTERS:
					updateUserOwnedCharacters(root);
					break;
				case HERBS:
					updateUserHerbs(root);
					break;
				case VIP_STATUS:
					updateVipStatus(root);
					break;
				case SPECIALIZATION:
					updateUserSpecialization(root);
					break;
				case TRADE_PROFIT:
					updateUserTradeProfit(root);
					break;
				case OWNED_SKINS:
					updateUserOwnedSkins(root);
					break;
				case PEACEFUL_GEAR:
					updatePeacefulGear(root);
					break;
			}
		}

		// The set is cleared only after every writer has succeeded. If one throws, all marks stay
		// and are retried on the next flush. Marks added during the upload call below are kept for
		// the next flush.
		dirtyData.clear();

		// The upload has no callback. If it fails, those fields are not marked dirty again, so
		// they only go out after the next change or a sendAllData.
		updateUserData(MiscUtils.toJson(root));
	}
}
