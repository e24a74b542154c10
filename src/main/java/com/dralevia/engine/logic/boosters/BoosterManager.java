/*
 * Collects active boosters per owner and, on each simulation, runs them in descending priority to
 * rebuild per-key float multipliers, additive totals, BigNumber multipliers and string sets.
 * Boosts are activated into an ordered set of pooled payloads; simulateData copies them into a
 * sortable array, hands each to the shared BoostReporter, which forwards the booster's writes to
 * the private accumulators, and frees the copies. Each write is scaled by the owner's factor, read
 * from the same float map under the owner_system_key prefix, so an earlier, higher-priority
 * booster can scale a later one's output. Re-simulation ends by firing BoosterMultipliersUpdated.
 */
package com.dralevia.engine.logic.boosters;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.ObjectFloatMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.badlogic.gdx.utils.OrderedSet;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.BoosterBroadcastQuery;
import com.dralevia.engine.events.list.BoosterMultipliersUpdated;

import java.util.Comparator;
import java.util.Iterator;

public class BoosterManager implements EventListener, Disposable {

    /**
     * Prefix for per-owner scale keys: an owner with id 'hero' is scaled by the float stored under
     * 'owner_system_keyhero', which defaults to 1.
     */
    public static final BoosterKeyGenerators.SimpleKey OWNER_SYSTEM_KEY = new BoosterKeyGenerators.SimpleKey("owner_system_key");

    // Register providers using this interface
    public interface MapLookupProvider {
        void fill();
    }
    /**
     * When null, fillLookups uses the default provider, whose fill does nothing.
     */
    private MapLookupProvider lookupProviderOverride = null;

    /**
     * Maps a key to the distinct strings boosters reported for it; rebuilt on every simulation.
     */
    private ObjectMap<String, ObjectSet<String>> stringSet = new ObjectMap<>();

    public ObjectMap<String, ObjectSet<String>> getStringSet() {
        return stringSet;
    }

    public enum Strategy {
        ADDITIVE,
        MULTIPLICATIVE
    }

    public static class BoosterDependencyChainUtil {

        // this is just a storage so we don't generate strings on the fly.
        private ObjectMap<String, ObjectMap<String, String>> rootMap = new ObjectMap<>();

        /**
         * Returns first + '&' + second, caching it in a two-level map so the same pair yields the
         * same String instance; 'a' and 'b' give 'a&b'.
         */
        public String getTwoDepKey(String first, String second) {
            if(rootMap.containsKey(first)) {
                if(rootMap.get(first).containsKey(second)) {
                    return rootMap.get(first).get(second);
                }
                else {
                    String key = first + "&" + second;
                    rootMap.get(first).put(second, key);
                    return key;
                }
            }
            else {
                ObjectMap<String, String> subMap = new ObjectMap<>();
                rootMap.put(first, subMap);

                String key = first + "&" + second;

                subMap.put(second, key);
                return key;
            }
        }

    }

    public static BoosterDependencyChainUtil BOOSTER_KEY_DEP_UTIL = new BoosterDependencyChainUtil();

    /**
     * One pooled record of a single write: which booster and owner produced it, the owner-scaled
     * amount as a float or a BigNumber, and whether it was added or multiplied.
     */
    public static class ContributionData implements Pool.Poolable {
        public AbstractBooster booster;
        public IBoosterOwner owner;
        /**
         * Set by the writer after set: addValue marks ADDITIVE, boost writes mark MULTIPLICATIVE
         * whatever the manager's strategy.
         */
        public Strategy strategy;
        private boolean isBNVal = false;
        public float val;
        public BigNumber valBN;

        public ContributionData() {
            // The BigNumber is allocated once per record and reused through set, so pooled records
            // keep their own copy of a value.
            this.valBN = new BigNumber();
        }

        public boolean isBNVal() {
            return isBNVal;
        }

        public void set(IBoosterOwner owner, AbstractBooster executor, float val) {
            this.owner = owner;
            this.booster = executor;
            this.val = val;
            isBNVal = false;
        }

        /**
         * Copies val into the record's own BigNumber, so the caller may free its argument
         * afterwards.
         */
        public void set(IBoosterOwner owner, AbstractBooster executor, BigNumber val) {
            this.owner = owner;
            this.booster = executor;
            this.valBN.set(val);
            isBNVal = true;
        }

        @Override
        public void reset() {
            this.owner = null;
            this.booster = null;
            valBN.set(0);
            val = 0;
            isBNVal = false;
        }

        public boolean isZero() {
            if(isBNVal) {
                return valBN.compareTo(BigNumber.ZERO) == 0;
            }
            else {
                return val == 0;
            }
        }

        public boolean isOne() {
            if(isBNVal) {
                return valBN.compareTo(BigNumber.ONE) == 0;
            }
            else {
                return val == 1;
            }
        }

        /**
         * Writes the value into the caller's output, widening a float when needed, and returns
         * that same object.
         */
        public BigNumber getBNVal(BigNumber output) {
            if(isBNVal) {
                output.set(valBN);
            }
            else {
                output.set(val);
            }
            return output;
        }
    }

    /**
     * Decides how boost writes combine: multiplicative multiplies onto 1, additive adds each value
     * minus 1; addValue ignores it.
     */
    private Strategy strategy = Strategy.MULTIPLICATIVE;

    /**
     * Float results per key, also holding the owner scale entries read during writes.
     */
    private ObjectFloatMap<String> mainMap = new ObjectFloatMap<>();
    /**
     * BigNumber multipliers per key; entries are reset to 1 rather than removed between
     * simulations.
     */
    private ObjectMap<String, BigNumber> mainBNMap = new ObjectMap<>();
    /**
     * Per-key list of pooled ContributionData records, freed and rebuilt on each simulation.
     */
    private ObjectMap<String, Array<ContributionData>> detailedMap = new ObjectMap<>();

    /**
     * Pooled copies of activeBoosts made per simulation, so they can be sorted without reordering
     * the active set.
     */
    private Array<BoostPayload> boostersToTry = new Array<>();

    public static class BoostPayload implements Pool.Poolable {
        public AbstractBooster booster;
        public IBoosterOwner owner;
        /**
         * Key into payloadCleanupMap; -1 when not active.
         */
        public int hash = -1;

        @Override
        public void reset() {
            booster = null;
            owner = null;
            hash = -1;
        }
    }

    /**
     * Activation order is kept, and payloads compare by identity, so the same booster and owner
     * can be active more than once.
     */
    private OrderedSet<BoostPayload> activeBoosts = new OrderedSet<>();
    /**
     * Maps the owner/booster hash to its payload so deActivateBoost can find it by pair; a
     * repeated pair overwrites the entry with the newest payload.
     */
    private IntMap<BoostPayload> payloadCleanupMap = new IntMap<>();


    private ObjectMap<String, IBoosterOwner> ownerMap = new ObjectMap<>();

    /**
     * Sorts higher priority first: priorities 5 and 2 compare to 2*1000 - 5*1000 = -3000, so the 5
     * runs first.
     */
    private final Comparator<BoostPayload> boosterComparator = new Comparator<BoostPayload>() {
        @Override
        public int compare(BoostPayload a1, BoostPayload a2) {
            int a = a1.booster.getPriority();
            int b = a2.booster.getPriority();
            return b * 1000 - a * 1000;
        }
    };

    public Strategy getStrategy() {
        return strategy;
    }

    public void setStrategy(Strategy strategy) {
        this.strategy = strategy;
    }

    /**
     * One reporter is reused for every booster; prepare rebinds it before each execute.
     */
    private BoostReporter boostReporter = new BoostReporter(this);

    public BoosterManager() {
        // The manager registers itself as an event listener on construction.
        EventModule eventModule = API.get(EventModule.class);
        eventModule.registerEventListener(this);

    }

    @Override
    public void dispose() {
        // Reset and clean all
        resetAll(false, false);
        mainMap.clear();
        clearBNMap();
        stringSet.clear();
        boostersToTry.clear();

        // Records go back to the pool before the map is cleared; clearing alone would leave them
        // unreturned.
        for(String key : detailedMap.keys()) {
            for(ContributionData data : detailedMap.get(key)) {
                Pools.free(data);
            }
        }
        detailedMap.clear();

    }

    public void registerOwner(IBoosterOwner owner) {
        ownerMap.put(owner.getOwnerId(), owner);
    }

    public IBoosterOwner getOwnerById(String id) {
        return ownerMap.get(id);
    }

    public void setLookupProvider(MapLookupProvider provider) {
        this.lookupProviderOverride = provider;
    }

    private void putToTryArray(AbstractBooster booster, IBoosterOwner owner) {
        // A fresh pooled copy per simulation; simulateData frees it after the booster runs.
        BoostPayload payload = Pools.get(BoostPayload.class, 100).obtain();
        payload.booster = booster;
        payload.owner = owner;
        boostersToTry.add(payload);
    }

    public void triggerBroadcastQuery() {
        EventModule eventModule = API.get(EventModule.class);
        // Fires the query event, then re-simulates and announces updated multipliers.
        eventModule.quickFire(BoosterBroadcastQuery.class);

        onBoostersRequireReSimulation();
    }

    /**
     * Frees and forgets every active boost; firebroadcast then queries and re-simulates, otherwise
     * simulate alone re-simulates, and with both false nothing is recomputed, so earlier results
     * stay in place.
     */
    public void resetAll(boolean firebroadcast, boolean simulate) {
        for(BoostPayload payload : activeBoosts) {
            Pools.free(payload);
        }
        activeBoosts.clear();
        payloadCleanupMap.clear();
        if(firebroadcast) {
            triggerBroadcastQuery();
        }
        else if(simulate) {
            onBoostersRequireReSimulation();
        }
    }

    public void reSimulate() {
        onBoostersRequireReSimulation();
    }

    private void onBoostersRequireReSimulation() {
        simulateData();
        EventModule eventModule = API.get(EventModule.class);
        eventModule.quickFire(BoosterMultipliersUpdated.class);
    }

    public BoostPayload activateBoost(AbstractBooster booster, IBoosterOwner owner) {
        BoostPayload payload = Pools.obtain(BoostPayload.class);
        payload.booster = booster;
        payload.owner = owner;
        activeBoosts.add(payload);

        // Owner hash 10 and booster id 3 give 10*31 + 3 = 313.
        int hash = owner.hashCode() * 31 + booster.getId();
        payload.hash = hash;
        payloadCleanupMap.put(hash, payload);

        return payload;
    }

    /**
     * The payload goes back to the pool, so the caller must not use it afterwards.
     */
    public void deActivateBoost(BoostPayload payloadToDelete) {
        activeBoosts.remove(payloadToDelete);
        payloadCleanupMap.remove(payloadToDelete.hash);
        Pools.free(payloadToDelete);
    }

    /**
     * Recomputes the activation hash, so it finds only the payload most recently activated for
     * this pair.
     */
    public void deActivateBoost(AbstractBooster booster, IBoosterOwner owner) {
        int hash = owner.hashCode() * 31 + booster.getId();
        BoostPayload boostPayload = payloadCleanupMap.get(hash);

        // A pair whose payload resetAll already freed has no entry left.
        if(boostPayload != null) {
            deActivateBoost(boostPayload);
        }
    }

    /**
     * Order matters: lookups fill first, every result and record from the previous run is cleared
     * and freed, then boosters run so each write starts from defaults of 1.
     */
    public void simulateData() {
        fillLookups();
        mainMap.clear();
        clearBNMap();
        stringSet.clear();
        boostersToTry.clear();
        for(String key : detailedMap.keys()) {
            for(ContributionData data : detailedMap.get(key)) {
                Pools.free(data);
            }
        }
        detailedMap.clear();

        for(BoostPayload payload : activeBoosts) {
            putToTryArray(payload.booster, payload.owner);
        }

        //Sort  boostersList
        boostersToTry.sort(boosterComparator);

        //try every booster
        for(BoostPayload payload : boostersToTry) {
            AbstractBooster booster = payload.booster;
            boostReporter.prepare(booster, payload.owner);
            boostReporter.execute();
            // Frees only the sorted copy; the active payload stays in activeBoosts.
            Pools.free(payload);
        }

    }

    /**
     * Sets each BigNumber to 1, the multiplicative identity, keeping the objects for reuse.
     */
    private void clearBNMap() {
        for(BigNumber bigNumber : mainBNMap.values()) {
            bigNumber.set(1);
        }
    }

    private void fillLookups() {
        if(lookupProviderOverride == null) {
            defaultLookupProvider.fill();
        }
        else {
            lookupProviderOverride.fill();
        }
    }


    private MapLookupProvider defaultLookupProvider = new MapLookupProvider() {
        @Override
        public void fill() {

        }
    };

    private void setToSet(AbstractBooster payload, IBoosterOwner owner, String key, String value) {
        if(!stringSet.containsKey(key)) {
            stringSet.put(key, new ObjectSet<>());
        }

        stringSet.get(key).add(value);
    }

    /**
     * Adds a raw amount to the key's float total, scaled by the owner factor; getAndIncrement
     * starts an absent key at 1, so a first add of 0.5 stores 1.5. Zero returns early without a
     * record.
     */
    private void addValue(AbstractBooster payload, IBoosterOwner owner, String key, float value) {
        if(value == 0) {
            return;
        }
        value *= mainMap.get(OWNER_SYSTEM_KEY.get(owner.getOwnerId()), 1f);
        mainMap.getAndIncrement(key, 1f, value);

        if(!detailedMap.containsKey(key)) {
            detailedMap.put(key, new Array<>());
        }

        Array<ContributionData> contributionDataArray = detailedMap.get(key);
        ContributionData data = Pools.obtain(ContributionData.class);
        data.set(owner, payload, value);
        data.strategy = Strategy.ADDITIVE;
        contributionDataArray.add(data);
    }

    /**
     * Creates and stores a BigNumber of 1 for an unseen key so the first boost multiplies onto
     * identity.
     */
    private BigNumber getBNForKey(String key) {
        if(!mainBNMap.containsKey(key)) {
            BigNumber bigNumber = new BigNumber();
            bigNumber.set(1);
            mainBNMap.put(key, bigNumber);
        }

        return mainBNMap.get(key);
    }

    /**
     * Works on a pooled copy so the caller's value is untouched; the copy is scaled by the owner
     * factor, merged, then copied into the record before being freed. Additive mode on current 1
     * with value 1.5 gives 1 + 1.5 - 1 = 1.5.
     */
    private void boostKeyValueBN(AbstractBooster payload, IBoosterOwner owner, String key, BigNumber value) {
        if(value.compareTo(BigNumber.ZERO) == 0) {
            return;
        }
        BigNumber copy = BigNumber.pool().set(value);
        copy.multiply(mainMap.get(OWNER_SYSTEM_KEY.get(owner.getOwnerId()), 1f));

        if(this.strategy == Strategy.MULTIPLICATIVE) {
            BigNumber bigNumber = getBNForKey(key);
            bigNumber.multiply(copy);
            mainBNMap.put(key, bigNumber);
        }
        else if(this.strategy == Strategy.ADDITIVE) {
            BigNumber bigNumber = getBNForKey(key);
            bigNumber.add(copy).sub(1f);
            mainBNMap.put(key, bigNumber);
        }

        if(!detailedMap.containsKey(key)) {
            detailedMap.put(key, new Array<>());
        }

        Array<ContributionData> contributionDataArray = detailedMap.get(key);
        ContributionData data = Pools.obtain(ContributionData.class);
        data.set(owner, payload, copy);
        copy.free();

        data.strategy = Strategy.MULTIPLICATIVE;
        contributionDataArray.add(data);
    }

    /**
     * Both strategies start from 1 for an unseen key: values 1.2 and 1.5 give 1.2*1.5 = 1.8
     * multiplicatively and 1 + 0.2 + 0.5 = 1.7 additively. The owner factor scales the whole
     * value, so factor 2 turns 1.2 into 2.4. A value of 0 is skipped entirely.
     */
    public void boostKeyValue(AbstractBooster payload, IBoosterOwner owner, String key, float value) {
        if(value == 0) {
            return;
        }
        value *= mainMap.get(OWNER_SYSTEM_KEY.get(owner.getOwnerId()), 1f);

        if(this.strategy == Strategy.MULTIPLICATIVE) {
            float current = mainMap.get(key, 1f);
            mainMap.put(key, current * value);
        }
        else if(this.strategy == Strategy.ADDITIVE) {
            float current = mainMap.get(key, 1f);
            mainMap.put(key, current + (value - 1f));
        }


        if(!detailedMap.containsKey(key)) {
            detailedMap.put(key, new Array<>());
        }

        Array<ContributionData> contributionDataArray = detailedMap.get(key);
        ContributionData data = Pools.obtain(ContributionData.class);
        data.set(owner, payload, value);
        data.strategy = Strategy.MULTIPLICATIVE;
        contributionDataArray.add(data);
    }

    /**
     * A multiplier of 1.25 gives round(125) - 100 = 25; percentToMul(25) returns 1.25.
     */
    public static int mulToPercent(float mul) {
        return Math.round(mul * 100f) - 100;
    }

    public static float percentToMul(float perc) {
        return 1f + (perc / 100f);
    }

    public int getPercentValue(String key) {
        return mulToPercent(mainMap.get(key, 1.0f));
    }

    /**
     * Unset keys read as 1; negative totals are clamped to 0.
     */
    public float getMulValue(String key) {
        float multi = mainMap.get(key, 1.0f);
        if(multi < 0) {
            return 0;
        }
        return multi;
    }

    /**
     * Combines the clamped float multiplier with the BigNumber one: float 2 and BigNumber 3 give
     * 6. A negative BigNumber is left out, and one equal to 1 changes nothing.
     */
    public BigNumber getMulBNValue(String key, BigNumber outputBN) {
        outputBN.set(getMulValue(key));
        if(!mainBNMap.containsKey(key)) {
            // main is already set!
            return outputBN;
        }
        if(mainBNMap.get(key).compareTo(BigNumber.ONE) != 0) {
            if(mainBNMap.get(key).compareTo(BigNumber.ZERO) >= 0) {
                // negatives are ignored
                outputBN.multiply(mainBNMap.get(key));
            }
            // otherwise it's just main and 1 which is identity
        }
        return outputBN;
    }

    public boolean hasMulValue(String key) {
        return mainMap.containsKey(key);
    }

    /**
     * Truncates the float total, so 2.7 gives 2; the default applies only when the key was not
     * written in the last simulation.
     */
    public int getIntValue(String key, int defaultVal) {
        if(!mainMap.containsKey(key)) {
            return defaultVal;
        }
        return (int) mainMap.get(key, defaultVal);
    }

    public float getValue(String key, int defaultVal) {
        if(!mainMap.containsKey(key)) {
            return defaultVal;
        }
        return mainMap.get(key, defaultVal);
    }

    public ObjectMap<String, Array<ContributionData>> getDetailedMap() {
        return detailedMap;
    }

    /**
     * Inner helper handed to each booster's execute; every write it forwards is attributed to the
     * booster and owner set by the last prepare.
     */
    public class BoostReporter {

        private AbstractBooster executor;
        private IBoosterOwner owner;
        private BoosterManager ref;

        protected BoostReporter(BoosterManager ref) {
            this.ref = ref;
        }

        public IBoosterOwner getOwner() {
            return owner;
        }

        protected void prepare(AbstractBooster executor, IBoosterOwner owner) {
            this.executor = executor;
            this.owner = owner;
        }

        /**
         * Boosters whose canExecute returns false contribute nothing to this simulation.
         */
        protected void execute() {
            if(executor.canExecute(ref, owner)) {
                executor.execute(this, owner);
            }
        }

        public void boost(String key, float value) {
            ref.boostKeyValue(executor, owner, key, value);
        }

        public BoosterManager ref() {
            return ref;
        }

        public void addValue(String key, float value) {
            ref.addValue(executor, owner, key, value);
        }

        public void setToSet(String key, String value) {
            ref.setToSet(executor, owner, key, value);
        }

        public void boostBN(String key, BigNumber number) {
            ref.boostKeyValueBN(executor, owner, key, number);
        }
    }

    /**
     * Null when no booster reported a string for this key.
     */
    public ObjectSet<String> getStringSet(String key) {
        return stringSet.get(key);
    }

    /**
     * Returns the most recently activated payload still active, or null when none are.
     */
    public BoostPayload getLastBoostPayload() {
        if (activeBoosts.size == 0) {
            return null;
        }
        return activeBoosts.orderedItems().get(activeBoosts.size - 1);
    }
}
