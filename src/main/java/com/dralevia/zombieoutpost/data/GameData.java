/*
 * Loads the game's static content from XML and CSV under data/ into lookup maps and lists, then
 * serves it to the rest of the game through getters. The constructor only configures the engine:
 * payload type names, the default currency class, rarity labels and billing product lists. The
 * actual loading happens once, when onResourcesFinishLoadingEvent calls loadGlobalData. The
 * current level is kept apart: reloadLocation or setCurrentLevelData fill it, and the slot and
 * level-perk lookups read it. onCoreDataReady then prunes saved items whose names are missing from
 * the loaded item data.
 */
package com.dralevia.zombieoutpost.data;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.OrderedMap;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.EngineGlobal;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.data.Rarity;
import com.dralevia.engine.data.shop.InjectablePayloadFactory;
import com.dralevia.engine.data.shop.ShopData;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.list.CoreDataReadyEvent;
import com.dralevia.engine.events.list.resources.ResourcesFinishLoadingEvent;
import com.dralevia.engine.logic.data.AGameData;
import com.dralevia.engine.logic.data.LTEScheduleData;
import com.dralevia.engine.logic.lte.LTEDescriptor;
import com.dralevia.engine.logic.lte.LTEManager;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.missions.GenerativeMissionItemData;
import com.dralevia.zombieoutpost.data.missions.MissionItemData;
import com.dralevia.zombieoutpost.data.missions.StaticMissionItemData;
import com.dralevia.zombieoutpost.logic.lte.BasicLTEDescriptor;
import com.dralevia.zombieoutpost.logic.shop.AdTicketPayload;
import com.dralevia.zombieoutpost.logic.shop.ChestPayload;
import com.dralevia.zombieoutpost.logic.shop.EquipOverridePayload;
import com.dralevia.zombieoutpost.logic.shop.HCPayload;
import com.dralevia.zombieoutpost.logic.shop.LTECurrencyPayload;
import com.dralevia.zombieoutpost.logic.shop.LootCountPayload;
import com.dralevia.zombieoutpost.logic.shop.PermanentPerkPayload;
import com.dralevia.zombieoutpost.logic.shop.ScalableSCPayload;
import com.dralevia.zombieoutpost.logic.shop.SpecialEquipPayload;
import com.dralevia.zombieoutpost.logic.shop.TalonPayload;
import com.dralevia.zombieoutpost.logic.shop.TimedBoostPayload;
import com.dralevia.zombieoutpost.logic.shop.UndecidedItemPayload;

import f7.LevelProgressUtils;

import java.util.Iterator;

import z7.ShovelLevelsCsv;

/**
 * Most collections are final and filled in place by the loaders, so callers holding the returned
 * references see later additions. Loading a file twice appends duplicates to the lists.
 */
public class GameData extends AGameData {

    /**
     * Stays null until reloadLocation or setCurrentLevelData runs; getSlotIndexByName,
     * getSlotNameByIndex and getLevelPerkData all dereference it.
     */
    private LevelData currentLevelData;

    private BunkerClubData bunkerClubData;

    /**
     * Keyed by location name. locationArray below keeps file order, which also matches each
     * entry's index.
     */
    private final ObjectMap<String, LocationData> locationMap = new ObjectMap<>();
    private final Array<LocationData> locationArray = new Array<>();

    /**
     * Filled only through registerInlinePerk, not by any loader in this class.
     */
    private final ObjectMap<String, PerkData> inlinePerkMap = new ObjectMap<>();
    /**
     * The map gives lookup by name, and the sorted list keeps the names in the order they appear
     * in permanent-perks.xml.
     */
    private final ObjectMap<String, PermanentPerkData> permanentPerkDataMap = new ObjectMap<>();
    private final Array<String> permanentPerkSortedList = new Array<>();

    private final ObjectMap<String, TimedPerkData> timedPerkDataMap = new ObjectMap<>();

    private final ObjectMap<String, ShopPerkData> shopPerkDataMap = new ObjectMap<>();

    private final ObjectMap<String, ItemData> itemMap = new ObjectMap<>();

    private final ObjectMap<String, AbilityData> abilityMap = new ObjectMap<>();
    private final Array<AbilityData> abilityList = new Array<>();
    /**
     * Buckets items by rarity. A rarity with no items has no key at all, rather than an empty
     * array.
     */
    private final ObjectMap<Rarity, Array<ItemData>> itemRarityMap = new ObjectMap<>();
    private final Array<ItemData> itemList = new Array<>();

    /**
     * Generative and special mission items are stored separately; the special map holds the
     * narrower StaticMissionItemData type.
     */
    private final ObjectMap<String, MissionItemData> missionItemMap = new ObjectMap<>();
    private final ObjectMap<String, StaticMissionItemData> specialMissionItemMap = new ObjectMap<>();
    private final Array<MissionItemData> missionItemList = new Array<>();
    private final Array<MissionItemData> specialMissionItemList = new Array<>();
    private final Array<MissionEnemyData> missionEnemiesList = new Array<>();

    private final ObjectMap<String, SurvivorData> survivorMap = new ObjectMap<>();
    private final ObjectMap<String, ChestData> chestMap = new ObjectMap<>();
    private final ObjectMap<String, SpinnerItemData> spinnerItemsMap = new ObjectMap<>();

    private ShopData shopData;

    /**
     * Keeps insertion order, so iterating it follows the order of characters.xml.
     */
    private final OrderedMap<String, CharacterData> characterMap = new OrderedMap<>();

    /**
     * Each inject call binds a payload type name to a payload class in the engine factory. They
     * run here so the bindings exist before shop.xml and item payloads are parsed in
     * onResourcesFinishLoadingEvent.
     */
    public GameData() {
        InjectablePayloadFactory.inject("scalableSC", ScalableSCPayload.class);
        InjectablePayloadFactory.inject("timedBoost", TimedBoostPayload.class);
        InjectablePayloadFactory.inject("chest", ChestPayload.class);
        InjectablePayloadFactory.inject("adTicket", AdTicketPayload.class);
        InjectablePayloadFactory.inject("lootCount", LootCountPayload.class);
        InjectablePayloadFactory.inject("talons", TalonPayload.class);
        InjectablePayloadFactory.inject("equipOverride", EquipOverridePayload.class);
        InjectablePayloadFactory.inject("specialEquip", SpecialEquipPayload.class);
        InjectablePayloadFactory.inject("hc", HCPayload.class);
        InjectablePayloadFactory.inject("lteCurrency", LTECurrencyPayload.class);

        InjectablePayloadFactory.inject("permanentPerk", PermanentPerkPayload.class);

        // The generic "item" type maps to UndecidedItemPayload.
        InjectablePayloadFactory.inject("item", UndecidedItemPayload.class);

        // GameIntegration Config shit
        EngineGlobal.setDefaultCurrencyClass(Currency.class);
        // Shop widgets are looked up under the ui.shop subpackage of the game's package.
        EngineGlobal.setShopWidgetPackagePath(EngineGlobal.getPackageName() + ".ui.shop");

        // Each rarity gets a display label and a hex colour.
        Rarity.COMMON.set("Common", "#cdcdcd");
        Rarity.RARE.set("Rare", "#3983d6");
        Rarity.EPIC.set("Epic", "#ae81e1");
        Rarity.LEGENDARY.set("Legendary", "#ffa423");

        // Product ids for one-time purchases are handed to the platform billing service.
        // Subscriptions go in a separate list below.
        Array<String> skuList = new Array<>();
        skuList.add("com.dralevia.zombieoutpost.missionsgun1");
        skuList.add("com.dralevia.zombieoutpost.missionsgun2");
        skuList.add("com.dralevia.zombieoutpost.missionsgun3");
        skuList.add("com.dralevia.zombieoutpost.missionsgun4");
        skuList.add("com.dralevia.zombieoutpost.starterpack1");
        skuList.add("com.dralevia.zombieoutpost.starterpack2");
        skuList.add("com.dralevia.zombieoutpost.permanent2xoffer");
        skuList.add("com.dralevia.zombieoutpost.dailydeal");
        skuList.add("com.dralevia.zombieoutpost.adticket1");
        skuList.add("com.dralevia.zombieoutpost.adticket2");
        skuList.add("com.dralevia.zombieoutpost.adticket3");
        skuList.add("com.dralevia.zombieoutpost.boxoffer");
        skuList.add("com.dralevia.zombieoutpost.boxoffer2");
        skuList.add("com.dralevia.zombieoutpost.gempack1");
        skuList.add("com.dralevia.zombieoutpost.gempack2");
        skuList.add("com.dralevia.zombieoutpost.gempack3");
        skuList.add("com.dralevia.zombieoutpost.gempack4");
        skuList.add("com.dralevia.zombieoutpost.gempack5");
        skuList.add("com.dralevia.zombieoutpost.gempack6");
        API.get(PlatformUtils.class).Billing().setSKUList(skuList);

        Array<String> subscriptionList = new Array<>();
        subscriptionList.add("com.dralevia.zombieoutpost.bunkersociety");
        API.get(PlatformUtils.class).Billing().setSubscriptionsSKUList(subscriptionList);

        // Costs resolve their SKUs against the game's package name.
        Cost.setSkuPackage(EngineGlobal.getPackageName());
    }

    /**
     * Returns the instance registered with the API service locator, not a new one.
     */
    public static GameData get() {
        return API.get(GameData.class);
    }

    /**
     * Each ability is stored twice: in the map by perk name and in the list in file order. A
     * repeated perk name replaces the map entry but adds a second list entry.
     */
    private void loadAbilitiesData() {
        XmlReader xmlReader = new XmlReader();
        XmlReader.Element root = xmlReader.parse(Gdx.files.internal("data/abilities.xml"));

        Array<XmlReader.Element> abilities = root.getChildrenByName("ability");
        for (XmlReader.Element element : abilities) {

            AbilityData abilityData = new AbilityData(element);
            abilityMap.put(abilityData.getPerkName(), abilityData);
            abilityList.add(abilityData);
        }
    }

    private void loadBunkerClubData() {
        XmlReader xmlReader = new XmlReader();
        XmlReader.Element root = xmlReader.parse(Gdx.files.internal("data/bunkerclub.xml"));

        // The whole root element goes to BunkerClubData, which does its own parsing.
        bunkerClubData = new BunkerClubData(root);
    }

    private void loadCharactersData() {
        XmlReader xmlReader = new XmlReader();
        XmlReader.Element root = xmlReader.parse(Gdx.files.internal("data/characters.xml"));

        Array<XmlReader.Element> characters = root.getChildrenByName("character");
        for (XmlReader.Element element : characters) {
            CharacterData characterData = new CharacterData(element);
            String name = characterData.getName();
            // A repeated character name replaces the earlier entry.
            characterMap.put(name, characterData);
        }

    }

    /**
     * Chests are keyed by name. Only the map is kept, so a repeated name leaves only the last
     * chest.
     */
    private void loadChests() {
        XmlReader xmlReader = new XmlReader();
        XmlReader.Element root = xmlReader.parse(Gdx.files.internal("data/chests.xml"));

        Array<XmlReader.Element> elements = root.getChildrenByName("chest");

        for (XmlReader.Element element : elements) {
            ChestData chestData = new ChestData(element);
            chestMap.put(chestData.getName(), chestData);
        }
    }

    /**
     * Reads shop-perks.xml into shopPerkDataMap. The loader is named for consumable perks, but the
     * data type is ShopPerkData.
     */
    private void loadConsumablePerks() {
        XmlReader xmlReader = new XmlReader();
        XmlReader.Element root = xmlReader.parse(Gdx.files.internal("data/shop-perks.xml"));

        Array<XmlReader.Element> perks = root.getChildrenByName("perk");
        for (XmlReader.Element element : perks) {
            ShopPerkData shopPerkData = new ShopPerkData(element);
            shopPerkDataMap.put(shopPerkData.getName(), shopPerkData);
        }
    }

    /**
     * Runs once per ResourcesFinishLoadingEvent. Items load first, so itemMap is filled before
     * onCoreDataReady uses it to prune the save, as long as that event comes later.
     */
    private void loadGlobalData() {

        loadItemData();
        loadMissionItemData();
        loadMissionEnemyData();
        loadMissionsCSVData();
        loadSurvivorsData();
        loadLocationData();
        loadPermanentPerks();
        loadTimedPerks();
        loadConsumablePerks();
        loadChests();
        loadShopData();
        loadLTEEvents();
        loadLTESchedule();
        loadCharactersData();
        loadSpinnerData();
        loadAbilitiesData();

        // Bunker club data is read last, after every other loader has finished.
        loadBunkerClubData();
    }

    /**
     * Fills itemMap, itemList and the rarity buckets in a single pass.
     */
    private void loadItemData() {
        XmlReader xmlReader = new XmlReader();
        XmlReader.Element element = xmlReader.parse(Gdx.files.internal("data/items.xml"));

        Array<XmlReader.Element> items = element.getChildrenByName("item");
        for (XmlReader.Element item : items) {
            ItemData itemData = new ItemData(item);
            itemMap.put(itemData.getName(), itemData);
            itemList.add(itemData);

            // The bucket is created the first time a rarity is seen. For items A (COMMON), B
            // (RARE) and C (COMMON) in that order, COMMON holds [A, C] and RARE holds [B].
            if (!itemRarityMap.containsKey(itemData.getRarity())) {
                itemRarityMap.put(itemData.getRarity(), new Array<>());
            }

            Array<ItemData> array = itemRarityMap.get(itemData.getRarity());
            array.add(itemData);
        }
    }

    /**
     * Each name in the array maps to data/lte/<name>.xml. Adding an event means adding its name
     * here as well as its file.
     */
    private void loadLTEEvents() {
        XmlReader xmlReader = new XmlReader();

        String[] events = {"zombiebar", "consecutivedays", "merchant"};

        for (String str : events) {
            LTEDescriptor lteDescriptor = new BasicLTEDescriptor(xmlReader.parse(Gdx.files.internal("data/lte/" + str + ".xml")));
            // lteMap is inherited from AGameData, because it is not declared in this class.
            lteMap.put(lteDescriptor.getName(), lteDescriptor);

            // Each descriptor is also registered with the LTE manager, so the manager and lteMap
            // hold the same descriptors.
            API.get(LTEManager.class).registerLteDescriptor(lteDescriptor);
        }
    }

    /**
     * Stores the parsed schedule in the inherited lteScheduleData field.
     */
    private void loadLTESchedule() {
        XmlReader xmlReader = new XmlReader();
        XmlReader.Element element = xmlReader.parse(Gdx.files.internal("data/lte-schedule.xml"));

        lteScheduleData = new LTEScheduleData(element);
    }

    /**
     * Replaces the current level with a freshly parsed one; nothing is cached between calls.
     */
    private void loadLevelData(String name, int level) {
        this.currentLevelData = fetchLevelData(name, level);
    }

    /**
     * Indexes count from 0 in file order, so the third location gets index 2. A repeated name
     * replaces the map entry, but the array keeps both and the indexes keep counting.
     */
    private void loadLocationData() {
        XmlReader xmlReader = new XmlReader();
        XmlReader.Element element = xmlReader.parse(Gdx.files.internal("data/locations.xml"));

        Array<XmlReader.Element> locations = element.getChildrenByName("location");
        int id = 0;
        for (XmlReader.Element loc : locations) {
            LocationData locationData = new LocationData(loc);
            locationMap.put(locationData.getName(), locationData);

            locationArray.add(locationData);

            locationData.setIndex(id++);
        }
    }

    private void loadMissionEnemyData() {
        XmlReader xmlReader = new XmlReader();
        XmlReader.Element element = xmlReader.parse(Gdx.files.internal("data/mission-enemies.xml"));

        Array<XmlReader.Element> enemies = element.getChildrenByName("enemy");
        for (XmlReader.Element item : enemies) {
            MissionEnemyData enemyData = new MissionEnemyData(item);
            missionEnemiesList.add(enemyData);
        }
    }

    /**
     * mission-items.xml must contain both a generative and a special child. getChildByName returns
     * null when a child is missing, and the following getChildrenByName call would then fail.
     */
    private void loadMissionItemData() {
        XmlReader xmlReader = new XmlReader();
        XmlReader.Element element = xmlReader.parse(Gdx.files.internal("data/mission-items.xml"));

        XmlReader.Element generative = element.getChildByName("generative");
        XmlReader.Element special = element.getChildByName("special");

        Array<XmlReader.Element> items = generative.getChildrenByName("item");
        for (XmlReader.Element item : items) {
            MissionItemData itemData = new GenerativeMissionItemData(item);
            missionItemMap.put(itemData.getName(), itemData);
            missionItemList.add(itemData);
        }

        items = special.getChildrenByName("item");
        for (XmlReader.Element item : items) {
            MissionItemData itemData = new StaticMissionItemData(item);
            // The cast holds because the object was just created as a StaticMissionItemData.
            specialMissionItemMap.put(itemData.getName(), (StaticMissionItemData) itemData);
            specialMissionItemList.add(itemData);
        }
    }

    /**
     * The CSV is loaded into ShovelLevelsCsv's own storage. Nothing is kept in this class.
     */
    private void loadMissionsCSVData() {
        ShovelLevelsCsv.load(Gdx.files.internal("data/shovel-levels.csv"));
    }

    private void loadPermanentPerks() {
        XmlReader xmlReader = new XmlReader();
        XmlReader.Element element = xmlReader.parse(Gdx.files.internal("data/permanent-perks.xml"));

        // Each perk's id is its position in the file, starting at 0, so the second perk gets id 1.
        int id = 0;
        Array<XmlReader.Element> perks = element.getChildrenByName("perk");
        for (XmlReader.Element perk : perks) {
            PermanentPerkData perkData = new PermanentPerkData(perk, id);
            permanentPerkDataMap.put(perkData.name, perkData);
            permanentPerkSortedList.add(perkData.name);

            id++;
        }
    }

    private void loadShopData() {
        XmlReader xmlReader = new XmlReader();
        XmlReader.Element element = xmlReader.parse(Gdx.files.internal("data/shop.xml"));

        shopData = new ShopData(element);
    }

    private void loadSpinnerData() {
        XmlReader xmlReader = new XmlReader();
        XmlReader.Element element = xmlReader.parse(Gdx.files.internal("data/spinner.xml"));

        Array<XmlReader.Element> characters = element.getChildrenByName("item");

        for (XmlReader.Element element1 : characters) {
            SpinnerItemData spinnerItemData = new SpinnerItemData(element1);
            spinnerItemsMap.put(spinnerItemData.getName(), spinnerItemData);
        }

    }

    private void loadSurvivorsData() {
        XmlReader xmlReader = new XmlReader();
        XmlReader.Element root = xmlReader.parse(Gdx.files.internal("data/survivors.xml"));

        Array<XmlReader.Element> survivors = root.getChildrenByName("survivor");
        for (XmlReader.Element element : survivors) {
            SurvivorData survivorData = new SurvivorData(element);
            survivorMap.put(survivorData.getName(), survivorData);
        }
    }

    /**
     * Like loadPermanentPerks, ids follow file order from 0, but only the map is kept, with no
     * ordered name list.
     */
    private void loadTimedPerks() {
        XmlReader xmlReader = new XmlReader();
        XmlReader.Element element = xmlReader.parse(Gdx.files.internal("data/timed-perks.xml"));

        int id = 0;
        Array<XmlReader.Element> permanentPerks = element.getChildrenByName("perk");
        for (XmlReader.Element perk : permanentPerks) {
            // The object is built as a TimedPerkData, so the cast on the next line holds.
            PerkData perkData = new TimedPerkData(perk, id);
            timedPerkDataMap.put(perkData.name, (TimedPerkData) perkData);
            id++;
        }
    }

    /**
     * Parses the file afresh on every call and neither caches the result nor sets it as the
     * current level. The file name comes from the location's getLevelName for that index, as
     * data/levels/<name>.xml.
     */
    public LevelData fetchLevelData(String levelName, int index) {
        XmlReader xmlReader = new XmlReader();
        String name = getLevelName(levelName, index);
        XmlReader.Element element = xmlReader.parse(Gdx.files.internal("data/levels/" + name + ".xml"));

        return new LevelData(element);
    }

    public Array<AbilityData> getAbilityList() {
        return abilityList;
    }

    public ObjectMap<String, AbilityData> getAbilityMap() {
        return abilityMap;
    }

    public BunkerClubData getBunkerClubData() {
        return bunkerClubData;
    }

    public OrderedMap<String, CharacterData> getCharacterMap() {
        return characterMap;
    }

    public ObjectMap<String, ChestData> getChestMap() {
        return chestMap;
    }

    public LevelData getCurrentLevelData() {
        return currentLevelData;
    }

    /**
     * Builds the level name from the saved location and level, using the same lookup as
     * getLevelName.
     */
    public String getCurrentLevelName() {
        PlayerData playerData = API.get(SaveData.class).get();

        return getLevelName(playerData.location, playerData.level);
    }

    /**
     * Returns null when the saved location name is not a loaded location. Reads the save's
     * location field directly, whereas getCurrentLocationData goes through getLocation().
     */
    public LocationData getCurrentLocation() {
        String location = API.get(SaveData.class).get().location;
        return locationMap.get(location);
    }

    public LocationData getCurrentLocationData() {
        String currentLocation = API.get(SaveData.class).get().getLocation();
        return locationMap.get(currentLocation);
    }

    public ObjectMap<String, PerkData> getInlinePerkMap() {
        return inlinePerkMap;
    }

    public Array<ItemData> getItemList() {
        return itemList;
    }

    public ObjectMap<String, ItemData> getItemMap() {
        return itemMap;
    }

    public ObjectMap<Rarity, Array<ItemData>> getItemRarityMap() {
        return itemRarityMap;
    }

    public LevelData getLevelData() {
        return currentLevelData;
    }

    /**
     * location must be a name loaded from locations.xml: the map returns null for any other name,
     * and the call on the next line would then throw.
     */
    public String getLevelName(String location, int index) {
        LocationData locationData = locationMap.get(location);
        return locationData.getLevelName(index);
    }

    /**
     * Reads the perk from the current level, so a level must be loaded first.
     */
    public PerkData getLevelPerkData(String perkName) {
        return currentLevelData.getPerkData(perkName);
    }

    public Array<LocationData> getLocationArray() {
        return locationArray;
    }

    public ObjectMap<String, LocationData> getLocationMap() {
        return locationMap;
    }

    public Array<MissionEnemyData> getMissionEnemiesList() {
        return missionEnemiesList;
    }

    public Array<MissionItemData> getMissionItemList() {
        return missionItemList;
    }

    public ObjectMap<String, MissionItemData> getMissionItemMap() {
        return missionItemMap;
    }

    public PermanentPerkData getPermanentPerkData(String perkId) {
        return permanentPerkDataMap.get(perkId);
    }

    /**
     * getPermanentPerks returns this same list object.
     */
    public Array<String> getPermanentPerkSortedList() {
        return permanentPerkSortedList;
    }

    public Array<String> getPermanentPerks() {
        return permanentPerkSortedList;
    }

    public ShopData getShopData() {
        return shopData;
    }

    public ObjectMap<String, ShopPerkData> getShopPerkDataMap() {
        return shopPerkDataMap;
    }

    /**
     * Both slot lookups delegate to the current level and need it to be set.
     */
    public int getSlotIndexByName(String slotName) {
        return currentLevelData.getSlotIndexByName(slotName);
    }

    public String getSlotNameByIndex(int index) {
        return currentLevelData.getSlotNameByIndex(index);
    }

    public ObjectMap<String, StaticMissionItemData> getSpecialMissionItemMap() {
        return specialMissionItemMap;
    }

    public ObjectMap<String, SpinnerItemData> getSpinnerItemsMap() {
        return spinnerItemsMap;
    }

    public ObjectMap<String, SurvivorData> getSurvivorMap() {
        return survivorMap;
    }

    /**
     * Returns the timed-perk map under a different name.
     */
    public ObjectMap<String, TimedPerkData> getTemporaryPerks() {
        return timedPerkDataMap;
    }

    public TimedPerkData getTimedPerk(String timedPerkId) {
        return timedPerkDataMap.get(timedPerkId);
    }

    /**
     * The saved items must be checked against a filled itemMap. If this ran before loadGlobalData,
     * every saved item would be removed.
     */
    @EventHandler
    public void onCoreDataReady(CoreDataReadyEvent event) {
        // drop saved items that no longer exist in the item data
        Iterator<? extends ObjectMap.Entry<String, ?>> iterator = API.get(SaveData.class).get().getItems().iterator();

        // Entries are removed through the iterator, which keeps the walk over the save's item map
        // valid while it shrinks.
        while (iterator.hasNext()) {
            ObjectMap.Entry<String, ?> entry = iterator.next();
            String itemId = entry.key;

            if (!itemMap.containsKey(itemId)) {
                iterator.remove();
            }
        }
    }

    /**
     * Loads all data first, then assigns icons to the soft and hard currencies from the loaded
     * resources.
     */
    @EventHandler
    public void onResourcesFinishLoadingEvent(ResourcesFinishLoadingEvent e) {

        loadGlobalData();

        Resources resources = API.get(Resources.class);
        Currency.SC.setDrawable(resources.obtainDrawable("ui/ui-coin-icon"));
        Currency.HC.setDrawable(resources.obtainDrawable("ui/ui-gem-icon"));

    }

    /**
     * Perks registered here all get id 0. Registering the same name again replaces the stored
     * entry, but a new PerkData is still returned.
     */
    public PerkData registerInlinePerk(XmlReader.Element element) {
        PerkData perkData = new PerkData(element, 0);
        inlinePerkMap.put(perkData.getName(), perkData);
        return perkData;
    }

    /**
     * Needs a save whose location is a loaded location name.
     */
    public void reloadLocation() {
        SaveData saveData = API.get(SaveData.class);
        PlayerData playerData = saveData.get();
        loadLevelData(playerData.location, playerData.level);

        // The maximum progress is stored only after the new level data has been loaded.
        saveData.setLevelProgressMax(LevelProgressUtils.maxProgress());
    }

    /**
     * Lets callers set the current level directly, bypassing the save lookup done in
     * reloadLocation.
     */
    public void setCurrentLevelData(LevelData currentLevelData) {
        this.currentLevelData = currentLevelData;
    }
}
