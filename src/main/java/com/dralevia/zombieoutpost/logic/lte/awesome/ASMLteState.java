/*
 * Holds the saved progress of one limited-time event: upgrade currency, rank and point snapshots,
 * managers, stations, offer tracks, quest data, station timers and claimed stage rewards,
 * serialized with libGDX Json. Loading happens in two phases: read() parks the raw manager and
 * station JSON in maps keyed by name or index, and initFromBalance() later builds those objects
 * from balance data, applies the parked JSON and drops the maps. write() checks those maps, so a
 * save taken between the two phases copies the parked values back rather than writing empty
 * collections. Upgrade-currency changes fire CurrencyUpdated unless silent mode is on.
 */
package com.dralevia.zombieoutpost.logic.lte.awesome;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.CharArray;
import com.badlogic.gdx.utils.IntIntMap;
import com.badlogic.gdx.utils.IntSet;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectFloatMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.events.list.CurrencyUpdated;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.zombieoutpost.data.LevelData;
import com.dralevia.zombieoutpost.events.awesome.ASMLteManagerSource;
import com.dralevia.zombieoutpost.logic.lte.awesome.data.ASMStationData;
import com.dralevia.zombieoutpost.logic.lte.awesome.data.ManagerData;
import com.dralevia.zombieoutpost.logic.lte.awesome.managers.Manager;
import com.dralevia.zombieoutpost.logic.lte.awesome.managers.ManagerFactory;
import com.dralevia.zombieoutpost.logic.lte.awesome.stations.ASMStation;

public class ASMLteState implements Json.Serializable {

    private BigNumber totalSC = new BigNumber();
    private int upgradeCurrency = 0;
    private int upgradeCurrencyClaimAmount = 0;
    /**
     * Left at 0 on a fresh instance, but read() defaults it to -1 when "rc" is absent.
     */
    private int rankCache;

    private Array<Manager<?>> managers = new Array<>();
    private Array<ASMStation<?>> stations = new Array<>();
    /**
     * Keyed by ManagerData name and filled only in initFromBalance, so getManager and addCard
     * return or find nothing before that call.
     */
    private final ObjectMap<String, Manager<ManagerData>> managerLookup = new ObjectMap<>();

    private IntIntMap offerTrackMap = new IntIntMap();
    /**
     * -1 means no rank recorded yet; read() uses the same default for a missing "lr".
     */
    private int lastRank = -1;
    private BigNumber previousPoints = new BigNumber();

    /**
     * Non-null only between read() and initFromBalance(); while set, write() serializes these raw
     * values instead of the live managers.
     */
    private ObjectMap<String, JsonValue> managerSavedDataMap;
    private ObjectMap<String, JsonValue> stationsSavedDataMap;
    private int purchasedUC;

    /**
     * Saved as the "lhpo" array; read() adds into this set without clearing it first.
     */
    private ObjectSet<Integer> lastHourPurchasedOffers = new ObjectSet<>();

    /**
     * When true, currency changes update the balance without firing CurrencyUpdated.
     */
    private boolean isSilent = false;
    private int enterCount;
    private ASMQuestSaveData questSaveData = new ASMQuestSaveData();

    /**
     * Per-station timers keyed by string, saved as one float field per key.
     */
    private ObjectFloatMap<String> workingStationsTrackTime = new ObjectFloatMap<>();

    private final IntSet claimedStageRewards = new IntSet();

    public BigNumber getTotalSC() {
        return totalSC;
    }

    public int getUpgradeCurrency() {
        return upgradeCurrency;
    }

    public void setUpgradeCurrency(int upgradeCurrency) {
        this.upgradeCurrency = upgradeCurrency;
    }
    public int getUpgradeCurrencyClaimAmount() {
        return upgradeCurrencyClaimAmount;
    }

    public void setUpgradeCurrencyClaimAmount(int upgradeCurrencyClaimAmount) {
        this.upgradeCurrencyClaimAmount = upgradeCurrencyClaimAmount;
    }

    public Array<Manager<?>> getManagers() {
        return managers;
    }

    public Array<ASMStation<?>> getStations() {
        return stations;
    }

    public IntIntMap getOfferTrackMap() {
        return offerTrackMap;
    }

    public int getLastRank() {
        return lastRank;
    }

    public void setLastRank(int lastRank) {
        this.lastRank = lastRank;
    }

    public BigNumber getPreviousPoints() {
        return previousPoints;
    }

    public void setPreviousPoints(BigNumber previousPoints) {
        this.previousPoints = previousPoints;
    }

    public ObjectSet<Integer> getLastHourPurchasedOffers() {
        return lastHourPurchasedOffers;
    }

    public int getPurchasedUC() {
        return purchasedUC;
    }

    public void setPurchasedUC(int purchasedUC) {
        this.purchasedUC = purchasedUC;
    }

    public int getRankCache() {
        return rankCache;
    }

    public void setRankCache(int rankCache) {
        this.rankCache = rankCache;
    }

    public int getEnterCount() {
        return enterCount;
    }

    public void setEnterCount(int enterCount) {
        this.enterCount = enterCount;
    }

    public void setSilent(boolean silent) {
        isSilent = silent;
    }

    public ASMQuestSaveData getQuestSaveData() {
        return questSaveData;
    }

    public ObjectFloatMap<String> getWorkingStationsTrackTime() {
        return workingStationsTrackTime;
    }

    public IntSet getClaimedStageRewards() {
        return claimedStageRewards;
    }

    /**
     * Spending is a negative add, so it also fires an event, with a negative delta; no
     * affordability check is made here.
     */
    public void spendUpgradeCurrency(int amount) {
        addUpgradeCurrency(-amount);
    }

    /**
     * The event carries the change, not the new total: spending 30 fires -30.
     */
    public void addUpgradeCurrency(int uc) {
        upgradeCurrency += uc;
        if (!isSilent) {
            CurrencyUpdated.fire(Currency.UC, BigNumber.make(uc));
        }
    }

    public boolean canAffordCurrency(int price) {
        return upgradeCurrency >= price;
    }


    /**
     * Each half runs only while its array is empty, so repeated calls neither duplicate managers
     * or stations nor reapply saved JSON. Saved state is matched by manager name and by station
     * index.
     */
    public void initFromBalance(ASMLteBalance balance) {
        if(managers.isEmpty()) {
            for(ManagerData managerData : balance.getManagers()) {
                Manager<?> manager = ManagerFactory.make(managerData);

                managers.add(manager);
                // The lookup stores managers under the raw ManagerData type, which is what the
                // cast allows.
                managerLookup.put(managerData.getName(), (Manager<ManagerData>) manager);

                if(managerSavedDataMap != null) {
                    if(managerSavedDataMap.containsKey(managerData.getName())) {
                        JsonValue jsonValue = managerSavedDataMap.get(managerData.getName());
                        manager.readJson(jsonValue);
                    }
                }
            }
            // Nulled even when no save was read, which switches write() to serializing the live
            // managers.
            managerSavedDataMap = null;
        }

        if(stations.isEmpty()) {
            for(ASMStationData data : balance.getStationsData()) {
                ASMStation<ASMStationData> asmStation = new ASMStation<>();
                asmStation.setData(data);
                stations.add(asmStation);

                // The index is turned into a decimal string because write() uses that string as
                // the station key.
                String stationID = String.valueOf(data.getIndex());
                if(stationsSavedDataMap != null) {
                    if(stationsSavedDataMap.containsKey(stationID)) {
                        JsonValue jsonValue = stationsSavedDataMap.get(stationID);
                        asmStation.readJson(jsonValue);
                    }
                }
            }
            // Same switch as for managers: from now on write() serializes the live stations.
            stationsSavedDataMap = null;
        }

    }

    /**
     * Adds cards to the manager whose name equals cardId, then fires the manager-source event and
     * the card-added event. An unknown cardId is reported as a non-fatal error that lists every
     * known manager name, and the method returns without firing any event.
     */
    public void addCard(String cardId, String id, String levelId, int amount) {
        Manager<ManagerData> manager = managerLookup.get(cardId);
        if(manager == null) {
            CharArray debug = new CharArray();
            debug.append("\n Current managers in the lookup are: \n");
            for(ObjectMap.Entry<String, Manager<ManagerData>> pair : managerLookup) {
                debug.append(pair.key).append(", ");
            }

            API.get(PlatformUtils.class).Firebase().recordNonFatal(new Exception("No manager found for cardId: " + cardId + debug), true);
            return;
        }
        manager.addCards(amount);

        ASMLteManagerSource.fire(manager, amount, id, levelId);
        ASMCardAddedEvent.fire(cardId, amount);
    }

    /**
     * Reaches only managers already built by initFromBalance.
     */
    public void injectLevelData(LevelData levelData) {
        for(Manager<?> manager : managers) {
            manager.injectLevelData(levelData);
        }
    }

    public Manager<ManagerData> getManager(String managerID) {
        return managerLookup.get(managerID);
    }

    public boolean isStageRewardClaimed(int rewardId) {
        return claimedStageRewards.contains(rewardId);
    }

    public void markStageRewardClaimed(int rewardId) {
        claimedStageRewards.add(rewardId);
    }

    /**
     * Keys are short and must match those read() looks up.
     */
    @Override
    public void write(Json json) {
        json.writeValue("rc", rankCache);
        json.writeValue("totalSC", totalSC);
        json.writeValue("pp", previousPoints);
        json.writeValue("uc", upgradeCurrency);
        json.writeValue("qd", questSaveData);
        json.writeValue("ucClaimAmount", upgradeCurrencyClaimAmount);
        json.writeValue("lr", lastRank);
        json.writeValue("puc", purchasedUC);
        json.writeValue("enterCount", enterCount);

        json.writeObjectStart("managers");

        // Null means initFromBalance has run, so the live managers are the source of truth.
        if(managerSavedDataMap == null) {
            for(Manager<?> manager : managers) {
                json.writeObjectStart(manager.getData().getName());
                manager.writeObject(json);
                json.writeObjectEnd();
            }
        } else {
            for (ObjectMap.Entry<String, JsonValue> entry : managerSavedDataMap) {
                JsonValue managerJson = entry.value;
                json.writeObjectStart(entry.key);
                // Copies only boolean and numeric children, with numbers written as long; children
                // of any other type are not written.
                for (JsonValue value = managerJson.child(); value != null; value = value.next()) {
                    if(value.isBoolean()) {
                        json.writeValue(value.name, value.asBoolean());
                    } else if(value.isNumber()) {
                        json.writeValue(value.name, value.asLong());
                    }
                }
                json.writeObjectEnd();
            }
        }

        json.writeObjectEnd();


        json.writeObjectStart("stations");

        if(stationsSavedDataMap == null) {
            for(ASMStation<?> manager : stations) {
                // Uses the decimal index as the key, matching the lookup in initFromBalance.
                json.writeObjectStart(String.valueOf(manager.getData().getIndex()));
                manager.writeObject(json);
                json.writeObjectEnd();
            }
        } else {
            // Same fallback as for managers: parked station JSON is re-emitted, keeping only
            // boolean and numeric fields.
            for (ObjectMap.Entry<String, JsonValue> entry : stationsSavedDataMap) {
                JsonValue managerJson = entry.value;
                json.writeObjectStart(entry.key);
                for (JsonValue value = managerJson.child(); value != null; value = value.next()) {
                    if(value.isBoolean()) {
                        json.writeValue(value.name, value.asBoolean());
                    } else if(value.isNumber()) {
                        json.writeValue(value.name, value.asLong());
                    }
                }
                json.writeObjectEnd();
            }
        }

        json.writeObjectEnd();

        json.writeArrayStart("lhpo");
        for(Integer i : lastHourPurchasedOffers) {
            json.writeValue(i);
        }
        json.writeArrayEnd();


        json.writeObjectStart("workingStationsTrackTime");
        for(ObjectFloatMap.Entry<String> entry : workingStationsTrackTime) {
            json.writeValue(entry.key, entry.value);
        }
        json.writeObjectEnd();

        // The set is written through Json's own handling of IntSet, and read() reads it back the
        // same way.
        json.writeValue("csr", claimedStageRewards);

        // Each entry becomes an object with one field, whose name is the offer id as text; offer 7
        // on track 2 gives {"7": 2}.
        json.writeArrayStart("offerTracks");
        for (IntIntMap.Entry entry : offerTrackMap.entries()) {
            json.writeObjectStart();
            json.writeValue(String.valueOf(entry.key), entry.value);
            json.writeObjectEnd();
        }
        json.writeArrayEnd();
    }

    @Override
    public void read(Json json, JsonValue jsonData) {
        // Most fields fall back to a default when their key is missing; "uc" below is read without
        // one.
        rankCache = jsonData.getInt("rc", -1);
        if (jsonData.hasChild("totalSC")) totalSC = json.readValue(BigNumber.class, jsonData.get("totalSC"));
        if (jsonData.hasChild("pp")) previousPoints = json.readValue(BigNumber.class, jsonData.get("pp"));
        upgradeCurrency = jsonData.getInt("uc");
        if (jsonData.hasChild("qd")) {questSaveData = json.readValue(ASMQuestSaveData.class, jsonData.get("qd"));}
        lastRank = jsonData.getInt("lr", -1);
        purchasedUC = jsonData.getInt("puc", 0);
        enterCount = jsonData.getInt("enterCount", 0);

        // Restores empty defaults when a stored value reads back as null.
        if(previousPoints == null) {
            previousPoints = new BigNumber();
        }
        if(questSaveData == null) {
            questSaveData = new ASMQuestSaveData();
        }
        upgradeCurrencyClaimAmount = jsonData.getInt("ucClaimAmount", 0);

        // Always created, even when "managers" is absent, so after read() write() takes the
        // saved-data path until initFromBalance runs.
        managerSavedDataMap = new ObjectMap<>();
        if(jsonData.hasChild("managers")) {
            JsonValue managers = jsonData.get("managers");
            for (JsonValue managerData : managers) {
                String stationId = managerData.name;
                managerSavedDataMap.put(stationId, managerData);
            }
        }

        stationsSavedDataMap = new ObjectMap<>();
        if(jsonData.hasChild("stations")) {
            JsonValue managers = jsonData.get("stations");
            for (JsonValue stationsData : managers) {
                String stationId = stationsData.name;
                stationsSavedDataMap.put(stationId, stationsData);
            }
        }

        // Entries merge into whatever the set already holds.
        if(jsonData.hasChild("lhpo")) {
            JsonValue lhpo = jsonData.get("lhpo");
            for(JsonValue jsonValue : lhpo) {
                lastHourPurchasedOffers.add(jsonValue.asInt());
            }
        }

        if(jsonData.hasChild("offerTracks")) {
            JsonValue offerTracks = jsonData.get("offerTracks");
            for(JsonValue offerValue : offerTracks) {
                // Only the first field of each entry is read, and its name must parse as an int or
                // parsing throws.
                JsonValue child = offerValue.child;
                int nameID = Integer.parseInt(child.name);
                int track = child.asInt();
                offerTrackMap.put(nameID, track);
            }

        }

        if(jsonData.hasChild("workingStationsTrackTime")) {
            JsonValue wst = jsonData.get("workingStationsTrackTime");
            // Each child's name is the station key and its value is the stored time.
            for(JsonValue jsonValue = wst.child(); jsonValue != null; jsonValue = jsonValue.next) {
                String name = jsonValue.name;
                float time = jsonValue.asFloat();
                workingStationsTrackTime.put(name, time);
            }
        }

        // Unlike the other collections, this set is cleared first; when "csr" is missing the read
        // yields null and the set stays empty.
        claimedStageRewards.clear();
        IntSet set = json.readValue(IntSet.class, jsonData.get("csr"));
        if(set != null) {
            claimedStageRewards.addAll(set);
        }
    }
}
