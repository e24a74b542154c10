/*
 * Builds one level's configuration from a parsed XML element. The constructor walks the level's
 * child elements in a fixed order and fills maps and arrays, which the getters then hand out
 * directly. Slots are indexed by their position in the document, and several lookup maps are kept
 * in step with that position. Spawn points, order slots and item messages are parsed by inner
 * classes, each reading its own XML fragment. The reward payload is taken from TradeLevelManager's
 * current level while the constructor runs, so that state must be set before a level is built.
 */
package com.dralevia.zombieoutpost.data;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.badlogic.gdx.utils.OrderedMap;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.game.gamelogic.people.PersonType;
import com.dralevia.zombieoutpost.logic.TradeLevelManager;
import com.dralevia.zombieoutpost.logic.boosters.PerkBooster;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;

import java.util.Locale;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

public class LevelData { //That's a data class

	/**
	 * Perks in document order. perkMap and boosterMap are keyed by the same perk name, so a
	 * repeated name replaces the earlier entry in both maps while both perks stay in this list.
	 */
	private Array<LevelPerkData> perkList = new Array<>();
	private ObjectMap<String, LevelPerkData> perkMap = new ObjectMap<>();
	private ObjectMap<String, PerkBooster> boosterMap = new ObjectMap<>();
	/**
	 * Insertion-ordered, so its keys come back in the same order as slotSortedArray.
	 */
	private OrderedMap<String, SlotDataXML> slotMap = new OrderedMap<>();
	private ObjectMap<String, OrderSlotMetaData> orderMetaDataMap = new ObjectMap<>();
	private Array<String> slotSortedArray = new Array<>();
	/**
	 * These three maps and slotSortedArray all use the slot's zero-based position among the slot
	 * elements as the index.
	 */
	private ObjectIntMap<String> slotNameToIndex = new ObjectIntMap<>();
	private IntMap<String> indexToSlotName = new IntMap<>();
	private IntMap<String> indexToSlotKey = new IntMap<>();
	private Array<String> defaultCharacters = new Array<>();
	/**
	 * The constructor never fills this map, so it starts empty.
	 */
	private ObjectMap<String, PersonType> characterToRoleMap = new ObjectMap<>();
	private Array<RoutineTriggerData> routinesArray = new Array<>();
	private ObjectMap<String, RoutineTriggerData> routinesMap = new ObjectMap<>();
	/**
	 * Routines grouped by their trigger value, with each list in document order.
	 */
	private ObjectMap<String, Array<RoutineTriggerData>> routineTriggerMap = new ObjectMap<>();

	/**
	 * Replaced in the constructor by the startingSurvivors attribute, which itself falls back to
	 * 1.
	 */
	private int startingSurvivors = 1;
	private String gameAudio = "";
	private String cinematicAudio = "";
	private String environmentAudio = "";
	private Array<SurvivorInstanceData> survivors = new Array<>();
	private ObjectMap<String, LevelItemMessageData> levelMessageItemsMap = new ObjectMap<>();


	private final String name;
	private final String mapName;
	private final String cutScene;
	private boolean cutsceneIsConversational;
	private CameraData cameraData;
	private CustomCurrency currencyStarOverride;
	private BigNumber travelOutPrice;
	/**
	 * Package-visible rather than private; created once in the constructor.
	 */
	RewardPayload rewardPayload;
	private final int maxLevel;

	/**
	 * Maps a spawn-point name to its metadata. When the level has no spawn element, it holds only
	 * the default chefspawn entry.
	 */
	private ObjectMap<String, SpawnPointMetaData> spawnPointsMetadataMap;
 	/**
 	 * Maps a character name to the name of its spawn point, as read from the characters element.
 	 */
 	private ObjectMap<String, String> characterSpawnPointMap;
	private ObjectMap<String, String> skinMap;

	private final FightData fightData;
	private final String survivorIcon;

	private StoryData storyData;
    private String conversationId;

	private boolean asm;
	/**
	 * Stays null unless the level has a rescueEnemies element, so callers must check it before
	 * use.
	 */
	private ObjectMap<String, RescueEnemyFightData> rescueEnemyDataMap;

    public String getMapName () {
		return mapName;
	}

    public String getCutScene () {
		return cutScene;
	}
    public String getName () {
		return name;
	}
    public FightData getFightData() {
		return fightData;
	}
    public String getSurvivorIcon () {
		return survivorIcon;
	}
    public CustomCurrency getCurrencyStarOverride() {
		return currencyStarOverride;
	}

	public boolean isCutsceneIsConversational () {
		return cutsceneIsConversational;
	}

	public LevelData (XmlReader.Element element) {
		this.name = element.getAttribute("name");

		this.mapName = element.getChildByName("map").getText();
		XmlReader.Element cutsceneEl = element.getChildByName("cutscene");
        this.cutScene = element.getChildByName("cutscene").getText();

        // Only the exact value "conversation" marks the cutscene as conversational. A missing type
        // attribute reads as empty and leaves the flag false.
        String cutsceneType = cutsceneEl.getAttribute("type", "");
        if (cutsceneType.equals("conversation")) {
        	cutsceneIsConversational = true;
		}

		this.cameraData = new CameraData(element.getChildByName("camera"));

		// Split on commas without trimming, so "a, b" yields "a" and " b".
		String s = element.getAttribute("startingCharacters");
		String[] startingCharacters = s.split(",");
		defaultCharacters.addAll(startingCharacters);

		startingSurvivors = element.getIntAttribute("startingSurvivors", 1);

		gameAudio = element.getAttribute("gameAudio", "");
		cinematicAudio = element.getAttribute("cinematicAudio", "");
		environmentAudio = element.getAttribute("environmentAudio", "");

		// An empty or missing starOverride leaves no override. Any other value must match a
		// CustomCurrency constant name exactly, or valueOf throws.
		String starCur = element.getAttribute("starOverride", "");
		if (!starCur.equals("")) {
			currencyStarOverride = CustomCurrency.valueOf(starCur);
		} else {
			currencyStarOverride = null;
		}
		travelOutPrice = BigNumber.make(element.getAttribute("travelOutPrice"));

		XmlReader.Element perksXML = element.getChildByName("perks");
		Array<XmlReader.Element> perksList = perksXML.getChildrenByName("perk");
		// Each LevelPerkData receives the perk's zero-based position among the perk elements.
		int i = 0;
		for (XmlReader.Element perk : perksList) {
				LevelPerkData levelPerkData = new LevelPerkData(perk, i);
				perkList.add(levelPerkData);
				perkMap.put(levelPerkData.name, levelPerkData);
				// Each perk gets one booster instance, built here and later looked up by perk
				// name.
				PerkBooster booster = levelPerkData.generateBoosterInstance();
				boosterMap.put(levelPerkData.name, booster);

            i++;
		}

		XmlReader.Element slotsXML = element.getChildByName("slots");
		Array<XmlReader.Element> slotsList = slotsXML.getChildrenByName("slot");
		// Example: slots A, B, C get indexes 0, 1, 2 in every index map. indexToSlotKey stores
		// each slot's title rather than its name.
		int indexSlotInSort = 0;
		for (XmlReader.Element slotXML : slotsList) {
			SlotDataXML slotDataXML = new SlotDataXML(slotXML);
			slotMap.put(slotDataXML.name, slotDataXML);
			slotSortedArray.add(slotDataXML.name);
			slotNameToIndex.put(slotDataXML.name, indexSlotInSort);
			indexToSlotName.put(indexSlotInSort, slotDataXML.name);
			indexToSlotKey.put(indexSlotInSort, slotDataXML.getTitle());

			indexSlotInSort++;
		}

		// Created even when there is no current trade location, so getRewardPayload returns a
		// payload, possibly empty.
		rewardPayload = new RewardPayload();

		// Rewards and unlocked features are added only when TradeLevelManager has a current
		// location at construction time.
		if (TradeLevelManager.getCurrentLocation() != null) {
			LevelMetaData currentLevelMetaDatum = TradeLevelManager.getCurrentLevelMetaDatum();
			rewardPayload.addFrom(currentLevelMetaDatum.getLevelRewards());
			rewardPayload.addFrom(currentLevelMetaDatum.getUnlockedFeatures());
		}
		maxLevel = element.getIntAttribute("maxLevel", 1);

		this.spawnPointsMetadataMap = new ObjectMap<>();

        if (element.hasChild("spawn")) {
            XmlReader.Element pointsXML = element.getChildByName("spawn");
            Array<XmlReader.Element> pointsList = pointsXML.getChildrenByName("point");
			for (XmlReader.Element point : pointsList) {

				SpawnPointMetaData spawnPointMetaData = new SpawnPointMetaData(point);
				this.spawnPointsMetadataMap.put(spawnPointMetaData.getName(), spawnPointMetaData);
			}
		} else {
			// With no spawn element, one default chefspawn point is created that lists every slot.
			// This depends on the slots having been read above.
			SpawnPointMetaData chefSpawn = new SpawnPointMetaData();
        	for (String slot : getSlotSortedArray()) {
        		chefSpawn.getItems().add(slot);
			}

			this.spawnPointsMetadataMap.put(chefSpawn.getName(), chefSpawn);
		}

        this.characterSpawnPointMap = new ObjectMap<>();
		this.skinMap = new ObjectMap<>();

        // Each child element's tag name is the character and its trimmed text is the spawn-point
        // name. An optional skin attribute goes to skinMap under the same character name.
        if (element.hasChild("characters")) {
			XmlReader.Element characters = element.getChildByName("characters");

			int childCount = characters.getChildCount();
			for (int i1 = 0; i1 < childCount; i1++) {
				XmlReader.Element character = characters.getChild(i1);
				String text = character.getText().trim();

				this.characterSpawnPointMap.put(character.getName(), text);
				if (character.hasAttribute("skin")) {
					this.skinMap.put(character.getName(), character.getAttribute("skin"));
				}
			}
		}

		// Every child of orders is read regardless of its tag name, and each is keyed by its name
		// attribute.
		if (element.hasChild("orders")) {
			XmlReader.Element orders = element.getChildByName("orders");

			int childCount = orders.getChildCount();
			for (int i1 = 0; i1 < childCount; i1++) {
				XmlReader.Element ind = orders.getChild(i1);
				OrderSlotMetaData orderSlotMetaData = new OrderSlotMetaData(ind);
				orderMetaDataMap.put(orderSlotMetaData.name, orderSlotMetaData);
			}
		}

		XmlReader.Element fightXMl = element.getChildByName("fight");
		this.fightData = new FightData(fightXMl);

		XmlReader.Element survivorsEl = element.getChildByName("survivors");

		// Falls back to "ui-add-customer" when the attribute is absent.
		this.survivorIcon = survivorsEl.getAttribute("survivorIcon", "ui-add-customer");


		Array<XmlReader.Element> survivorsArray = survivorsEl.getChildrenByName("survivor");
		if (survivorsArray != null) {
			for (XmlReader.Element el : survivorsArray) {
				SurvivorInstanceData survivorInstanceData = new SurvivorInstanceData(el);
				survivors.add(survivorInstanceData);
			}
		}

		XmlReader.Element routinesEl = element.getChildByName("routines");

		if (routinesEl != null) {
			Array<XmlReader.Element> routines = routinesEl.getChildrenByName("routine");

			// Each routine is stored three ways: by its name, in its trigger's list, and in
			// document order in routinesArray.
			for (XmlReader.Element routine : routines) {
				RoutineTriggerData routineTriggerData = new RoutineTriggerData(routine);
				routinesMap.put(routineTriggerData.getName(), routineTriggerData);

				// The first routine seen with a given trigger creates that trigger's list, so
				// later routines append to it.
				if (!routineTriggerMap.containsKey(routineTriggerData.getTrigger())) {
					routineTriggerMap.put(routineTriggerData.getTrigger(), new Array<RoutineTriggerData>());
				}

				Array<RoutineTriggerData> routineTriggerDataList = routineTriggerMap.get(routineTriggerData.getTrigger());
				routineTriggerDataList.add(routineTriggerData);
				routinesArray.add(routineTriggerData);
			}
		}

		this.storyData = readStoryData(element);

		XmlReader.Element messageEl = element.getChildByName("messages");

		if (messageEl != null) {
			Array<XmlReader.Element> messageItems = messageEl.getChildrenByName("item");

			for (XmlReader.Element it : messageItems) {
				LevelItemMessageData levelItemMessageData = new LevelItemMessageData(it);
				levelMessageItemsMap.put(levelItemMessageData.getId(), levelItemMessageData);
			}
		}

		// conversationId stays null when the element is absent.
		if (element.getChildByName("conversationId") != null) {
			conversationId = element.getChildByName("conversationId").getText();
		}

		asm = element.getBooleanAttribute("asm", false);

		if (element.hasChild("rescueEnemies")) {
			rescueEnemyDataMap = new ObjectMap<>();
			XmlReader.Element rescueMask = element.getChildByName("rescueEnemies");

			Array<XmlReader.Element> masksList = rescueMask.getChildrenByName("enemy");

			for (XmlReader.Element mask : masksList) {
				// Keyed by the enemy element's id attribute, so a repeated id keeps the last
				// entry.
				rescueEnemyDataMap.put(mask.getAttribute("id"), new RescueEnemyFightData(mask));
			}
		}

	}

	public Array<LevelPerkData> getPerkList() {
		return perkList;
	}
	public ObjectMap<String, OrderSlotMetaData> getOrderMetaDataMap() {
		return orderMetaDataMap;
	}

	public Array<String> getSlotSortedArray() {
		return slotSortedArray;
	}

	public BigNumber getTravelOutPrice() {
		return travelOutPrice;
	}

	public Array<String> getDefaultCharacters() {
		return defaultCharacters;
	}

	public ObjectMap<String, PersonType> getCharacterToRoleMap() {
		return characterToRoleMap;
	}

	public Array<RoutineTriggerData> getRoutinesArray() {
		return routinesArray;
	}

	public ObjectMap<String, RoutineTriggerData> getRoutinesMap() {
		return routinesMap;
	}

	public ObjectMap<String, Array<RoutineTriggerData>> getRoutineTriggerMap() {
		return routineTriggerMap;
	}

	public StoryData getStoryData() {
		return storyData;
	}

	public int getStartingSurvivors() {
		return startingSurvivors;
	}

	public String getGameAudio() {
		return gameAudio;
	}

	public String getCinematicAudio() {
		return cinematicAudio;
	}

	public String getEnvironmentAudio() {
		return environmentAudio;
	}

	public Array<SurvivorInstanceData> getSurvivors() {
		return survivors;
	}

	public CameraData getCameraData() {
		return cameraData;
	}

	public RewardPayload getRewardPayload() {
		return rewardPayload;
	}

	public ObjectMap<String, LevelItemMessageData> getLevelMessageItemsMap() {
		return levelMessageItemsMap;
	}

	public String getConversationId() {
		return conversationId;
	}

	public boolean isAsm() {
		return asm;
	}

	public ObjectMap<String, RescueEnemyFightData> getRescueEnemyDataMap() {
		return rescueEnemyDataMap;
	}

	public ObjectMap<String, String> getCharacterSpawnPointMap() {
		return characterSpawnPointMap;
	}

	public ObjectMap<String, String> getSkinMap() {
		return skinMap;
	}

	public int getMaxLevel() {
		return maxLevel;
	}

	/**
	 * Returns null when the level has no story element, so storyData can be null.
	 */
	private StoryData readStoryData(XmlReader.Element element) {
		XmlReader.Element storyXML = element.getChildByName("story");

		if (storyXML == null) return null;

		return new StoryData(storyXML);
	}

	/**
	 * Resolves in three steps. First, who is treated as a spawn-point name. Next, it is treated as
	 * a character mapped to a point. Finally, a character with no mapping falls back to chefspawn.
	 * Example: a character whose characters entry reads "grill" returns the grill point. A name
	 * missing at the final lookup returns null, as ObjectMap.get does for absent keys.
	 */
	public SpawnPointMetaData getCharacterSpawnPoint(String who) {
		if (spawnPointsMetadataMap.containsKey(who)) {
			return spawnPointsMetadataMap.get(who);
		}

		String pointName = this.characterSpawnPointMap.get(who);
		if (pointName == null) {
			return spawnPointsMetadataMap.get("chefspawn");
		}

		return spawnPointsMetadataMap.get(pointName);
	}

	public String getSlotNameByIndex (int index) {
		return indexToSlotName.get(index);
	}

	public String getSlotKeyByIndex(int index) {
		return indexToSlotKey.get(index);
	}

	/**
	 * slotName must name a known slot. For an unknown name, get returns null and the getIcon call
	 * throws.
	 */
	public String getSlotIconByName (String slotName) {
		return slotMap.get(slotName).getIcon();
	}

	public int getSlotIndexByName (String slotName) {
		// Returns -1 for an unknown slot name instead of throwing.
		return slotNameToIndex.get(slotName, -1);
	}

	/**
	 * Keys come out in slot document order because slotMap is an OrderedMap.
	 */
	public ObjectMap.Keys<String> getSlotList () {
		return slotMap.keys();
	}

	/**
	 * Returns the same array instance as getSlotSortedArray.
	 */
	public Array<String> getSlots() {
		return slotSortedArray;
	}

	public LevelPerkData getPerkData (String name) {
		return perkMap.get(name);
	}

	public PerkBooster getBoosterByLevelPerkName(String orderPerk) {
		return this.boosterMap.get(orderPerk);
	}

	public SlotDataXML getSlotByName(String slot) {
		return slotMap.get(slot);
	}

	/**
	 * Lombok generates getters, setters, toString and equals/hashCode over all fields. This is a
	 * non-static inner class, so each instance is tied to an enclosing LevelData.
	 */
	@Setter
	@ToString
	@EqualsAndHashCode
	@Getter
	public class SpawnPointMetaData {
			private String name;
			private PersonType type;
			private ObjectSet<String> items;
			private ObjectSet<String> orderSlots;
			private ObjectSet<String> selfServiceOrderSlots;
			private int countToUnlockAt = 0;

			/**
			 * Default point for levels without a spawn element. LevelData's constructor then fills
			 * its items with every slot.
			 */
			public SpawnPointMetaData() {

				this.name = "chefspawn";
				this.type = PersonType.COMBINED_WORKER;
				this.items = new ObjectSet<>();
				this.orderSlots = new ObjectSet<>();
				this.selfServiceOrderSlots = new ObjectSet<>();
			}

			public SpawnPointMetaData(XmlReader.Element data) {
				this.name = data.getAttribute("name");
				// The type is trimmed and upper-cased with the English locale before matching a
				// PersonType constant name. For example, " combined_worker" becomes
				// COMBINED_WORKER, and an unknown name makes valueOf throw.
				this.type = PersonType.valueOf(data.getAttribute("type").trim().toUpperCase(Locale.ENGLISH));
				this.items = new ObjectSet<>();

				// The text is a comma-separated item list with each entry trimmed. Missing or
				// empty text leaves items as an empty set.
				String text = data.getText();
				if (text != null && !text.isEmpty()) {
					String[] split = text.split(",");
					for (String s : split) {
						this.items.add(s.trim());
					}
				}

				this.orderSlots = new ObjectSet<>();
				this.selfServiceOrderSlots = new ObjectSet<>();

				if (data.hasAttribute("orderSlots")) {
					String s = data.getAttribute("orderSlots").trim();
					String[] split = s.split(",");
					for (String string : split) {
						// Example: orderSlots="bar,selfservice-grill" puts bar into orderSlots and
						// grill into selfServiceOrderSlots. Splitting on the prefix leaves an
						// empty first part, so the slot name is at index 1.
						if (string.startsWith("selfservice")) {
							// entries look like "selfservice-<slot>"
							String[] split1 = string.split("selfservice-");

							selfServiceOrderSlots.add(split1[1]);

						} else {
							orderSlots.add(string);
						}
					}
				}

				// Read from the count attribute, defaulting to 0.
				countToUnlockAt = data.getIntAttribute("count", 0);
			}
	}


	@Setter
	@ToString
	@EqualsAndHashCode
	@Getter
	public class OrderSlotMetaData {
		private String name;
		private ObjectSet<String> dropOffLocations = new ObjectSet<>();
		private boolean multiItem;
		private String orderGroup;
		private ObjectSet<String> items;

		public OrderSlotMetaData(XmlReader.Element ele) {
			this.name = ele.getAttribute("name");
			this.multiItem = ele.getBooleanAttribute("multiItem", false);
			this.orderGroup = ele.getAttribute("orderGroup",null);

			// dropOffs is a comma-separated list, trimmed as a whole and per entry.
			if (ele.hasAttribute("dropOffs")) {
				String dropOffs = ele.getAttribute("dropOffs");
				dropOffs = dropOffs.trim();
				String[] split = dropOffs.split(",");
				for (String s : split) {
					dropOffLocations.add(s.trim());
				}
			}

			// items stays null, not empty, when the element has no text, so readers must check for
			// null.
			String text = ele.getText();
			if (text != null && !text.isEmpty()) {
				items = new ObjectSet<>();

				String[] split = ele.getText().trim().split(",");
				for (String s : split) {
					s = s.trim();
					items.add(s);
				}

			}
		}
	}

	public class ItemMessageData {

		public static final String KEY_ID_PREF = "LVL_ITEM_MSG_";

		private String textKey;

		private int progressFilter;

		private boolean log;

		public boolean isLog() {
			return log;
		}

		public ItemMessageData(XmlReader.Element el) {
			textKey = el.getAttribute("text");
			// progressFilter and log default to 0 and false when absent. A non-numeric
			// progressFilter throws NumberFormatException.
			progressFilter = Integer.parseInt(el.getAttribute("progressFilter", "0"));
			log = Boolean.parseBoolean(el.getAttribute("log", "false"));
			getID();
		}

		public CharSequence getTranslatedText() {
			// Resolves the raw text key through the Localization service registered with API.
			return API.get(Localization.class).getTranslatedKey(textKey);
		}

		/**
		 * Returns only the last character of the text key; for example, "MSG_3" gives "3".
		 */
		public String getID () {
			return textKey.substring(textKey.length() - 1);
		}
	}


	public class LevelItemMessageData {

		private Array<ItemMessageData> messages = new Array<>();

		private String id;

		private final Vector2 boundBox;
		private final float yOffset;

		public String getId() {
			return id;
		}

		public LevelItemMessageData(XmlReader.Element el) {
			id = el.getAttribute("id");

			// Defaults to the string "0,0" when the boundBox attribute is absent, and yOffset
			// defaults to 0.
			boundBox = MiscUtils.readVectorFromString(el.getAttribute("boundBox", "0,0"));
			yOffset = Float.parseFloat(el.getAttribute("yOffset", "0"));

			Array<XmlReader.Element> messageData = el.getChildrenByName("message");

			for (XmlReader.Element xml : messageData) {
				ItemMessageData itemMessageData = new ItemMessageData(xml);
				messages.add(itemMessageData);
			}
		}

		public Vector2 getBoundBox() {
			return boundBox;
		}

		public float getYOffset() {
			return yOffset;
		}

		// Picks a random message among those with the highest progress filter already reached
		public ItemMessageData getMessage() {

			// Trace with filters 0, 20, 20, 50 in that order and progress 30: 0 is added, then the
			// first 20 clears the list and is added, the second 20 joins it, and 50 is skipped as
			// unreached. The pick is made between the two 20 messages.
			Array<ItemMessageData> filteredData = new Array<>();

			int currentGameProgress = API.get(SaveData.class).getProgressPercent();

			int currentFilter = 0;
			for (ItemMessageData message : messages) {
				if (message.progressFilter > currentGameProgress) continue;

				if (message.progressFilter > currentFilter) {
					filteredData.clear();
				}

				filteredData.add(message);

				currentFilter = message.progressFilter;
			}

			// Returns null when no message passed the filter, because libGDX Array.random returns
			// null on an empty array.
			return filteredData.random();
		}
	}

}
