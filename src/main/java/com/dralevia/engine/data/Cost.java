/*
 * Models the price of an action as an ordered list of sub costs, each with its own currency,
 * count, optional use limit, optional per-sub-cost cooldown and optional ad unit, and moves
 * through them as the player uses the cost. Factory methods build a Cost from code, JSON or XML.
 * Costs built with full setup register for events, restore their used counts and cooldown state
 * from the save data, and write that state back after every change. After the last sub cost is
 * used, the cost either enters a global cooldown keyed by a timer or a time-based reset, or wraps
 * back to the first sub cost. Listeners are told about each state change and about ad
 * availability.
 */
package com.dralevia.engine.data;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.XmlReader;
import com.badlogic.gdx.utils.reflect.ClassReflection;
import com.dralevia.engine.EngineGlobal;
import com.dralevia.engine.ads.AdUnits;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.EventPriority;
import com.dralevia.engine.events.TimeBasedResetsCompletedEvent;
import com.dralevia.engine.events.aq.LTEStartedEvent;
import com.dralevia.engine.events.list.TimerFinishedEvent;
import com.dralevia.engine.logic.ATransactionManager;
import com.dralevia.engine.logic.TimerManager;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.engine.logic.data.TimeBasedResetType;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.utils.AdRequesterAdapter;

import java.util.Locale;

public class Cost<T extends ICurrency> implements EventListener {

    /**
     * Length of the global cooldown in seconds, used when the cooldown key is not a time-based
     * reset type; the JSON and XML factories assign it only after the constructor has returned.
     */
    private int coolDownSeconds;
    private boolean gemCost;

    public int getSubCostIndex() {
        return subCostIndex;
    }

    public static void setSkuPackage(String skuPackage) {
        Cost.skuPackage = skuPackage;
    }

    public static String getSkuPackage() {
        return skuPackage;
    }

    /**
     * Prefix joined with a dot to every sku parsed from JSON or XML, so it only takes effect for
     * costs parsed after it is set.
     */
    private static String skuPackage;

    /**
     * Key of this cost's entry in the save data's cost states; while it is null nothing is
     * persisted and no global cooldown can start.
     */
    private String identifierForCooldowns;
    /**
     * Either a TimeBasedResetType key, whose reset schedule ends the cooldown, or a plain
     * TimerManager timer key that this class starts itself.
     */
    private String cooldownKey;

    private Array<SubCost<T>> subCosts;

    Array<CostListener> costListeners = new Array<>();

    /**
     * Position of the current sub cost; it can reach subCosts.size while the global cooldown runs,
     * which is why getCurrentCost switches to the last sub cost in that state.
     */
    int subCostIndex = 0;

    private boolean isFree = false;

    private int gemOverride = 0;

    private boolean inGlobalCooldown = false;

    /**
     * Platform clock time in milliseconds when the global cooldown began; 0 after a reset.
     */
    private long timeWentIntoCooldown = 0;

    /**
     * Platform clock time in milliseconds of the last use; 0 means no use since the last reset,
     * which the load logic treats as fresh.
     */
    private long lastKnownUsageTime = 0;

    public int getGemOverride() {
        return gemOverride;
    }

    public boolean isGemCost() {
        return gemCost;
    }

    public void setGemCost(boolean gemCost) {
        this.gemCost = gemCost;
    }

    public String getCooldownKey() {
        return cooldownKey;
    }

    private boolean isAsm;

    public boolean isAsm() {
        return isAsm;
    }

    public boolean isInitialized() {
        return initialized;
    }

    private boolean initialized;

    public Cost(Array<SubCost<T>> subCosts) {
        this(subCosts, false, null, null);
    }

    /**
     * With skipSetup true only the sub costs are stored, so the key, the identifier and event
     * registration all stay unset and the cost is never persisted. The listener is registered
     * before loading so that, if the save data is not ready yet, onTimeBasedResetsCompleted can
     * finish the load later.
     */
    public Cost(Array<SubCost<T>> subCosts, boolean skipSetup, String cooldownKey, String identifierForCooldowns) {
        this.subCosts = subCosts;
        if (!skipSetup) {
            EventModule eventModule = API.get(EventModule.class);
            eventModule.registerEventListener(this);
            for (SubCost<T> subCost : subCosts) {
                if (subCost.isAd()) {
                    subCost.setupAdRequester(subCost.getSku(), subCost.getAdUnit(), this);
                }
            }
            this.identifierForCooldowns = identifierForCooldowns;
            this.cooldownKey = cooldownKey;

            initializeFromSaveData();
        }

    }

    /**
     * A cost counts as free when the flag is set or the current sub cost's count is zero or
     * negative.
     */
    public boolean isFree () {
        return isFree || getCount().compareTo(BigNumber.ZERO) <= 0;
    }



    /**
     * Restores state at most once; each early return leaves initialized false so the next
     * TimeBasedResetsCompletedEvent retries. During the constructor coolDownSeconds is still 0 for
     * factory-built costs, so the stored cooldown time is what keeps a plain timer cooldown
     * measurable on reload.
     */
    private void initializeFromSaveData() {
        if (initialized) {
            return;
        }
        ASaveData saveData = API.get(ASaveData.class);
        if (saveData == null) return;
        if (saveData.get() == null) return;

        if (!saveData.get().getTimeBasedResets().isInitialized()) {
            return;
        }

        initialized = true;


        if (identifierForCooldowns != null) {
            CostSaveStates costSaveStates = saveData.get().getCostSaveStates();
            CostSaveStates.CostSaveState costSaveState = costSaveStates.getCostSaveState(identifierForCooldowns);

            // Holds the cooldown length read from the save for non-time-based keys; when nonzero
            // it is written back instead of coolDownSeconds in the final save.
            int cooldownTimeFallback = 0;

            if (cooldownKey != null) {
                inGlobalCooldown = costSaveState.isInCooldown();
                timeWentIntoCooldown = costSaveState.getTimeWentIntoCooldown();
                lastKnownUsageTime = costSaveState.getLastKnownUsageTime();

                long cooldownTime = 0;
                boolean isTimeBased = false;

                try {
                    // A key that names a TimeBasedResetType takes its period from that type; any
                    // other key uses the cooldown length saved earlier, and a failed lookup leaves
                    // both at 0.
                    if (TimeBasedResetType.hasValue(cooldownKey)) {
                        TimeBasedResetType timeBasedResetType = TimeBasedResetType.getValueForKey(cooldownKey);
                        cooldownTime = timeBasedResetType.getTotalSeconds();
                        isTimeBased = true;
                    } else {
                        cooldownTime = costSaveState.getCooldownTime();
                        cooldownTimeFallback = (int)cooldownTime;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }



                // Ends a saved global cooldown when its reset has passed: for time-based keys the
                // last reset time is worked out from the timer, for other keys the elapsed time is
                // compared with the stored length.
                if (inGlobalCooldown) {
                    // check whether the saved cooldown is actually over by now
                    log("we are in global cooldown, checking to see if we shouldnt be anymore");

                    if (isTimeBased) {
                        TimerManager timerManager = API.get(TimerManager.class);
                        PlatformUtils platformUtils = API.get(PlatformUtils.class);


                        long currentTime = platformUtils.Misc().currentTimeMillis();
                        // The last reset is the next reset minus one period; for a 86400 second
                        // period with 3600 seconds remaining this is now minus 82800000 ms, so a
                        // cooldown entered before that moment is over.
                        long resetTime = (long) (timerManager.getSecondsRemaining(cooldownKey) * 1000f) + (currentTime - (cooldownTime * 1000));


                        if (timeWentIntoCooldown < resetTime) {
                            // the last reset happened after we went into cooldown
                            log("time has passed, we are not in cooldown anymore");
                            reset();
                        } else {
                            log("Not enough time has passed, still in cooldown:  Seconds diff: " + ((currentTime - timeWentIntoCooldown) / 1000));
                            log("Our saved time went into cooldown is " + timeWentIntoCooldown);
                            // Not enough time has passed, still in cooldown
                        }
                    } else {
                        PlatformUtils platformUtils = API.get(PlatformUtils.class);
                        long currentTime = platformUtils.Misc().currentTimeMillis();
                        // Example: with a 600 second cooldown entered 500 seconds ago the elapsed
                        // 500000 ms is below 600000 ms, so the cooldown is kept.
                        long timeElapsedSinceInfoWasSaved =  currentTime - timeWentIntoCooldown;
                        long cooldownTimeMs = cooldownTime * 1000;

                        if (timeElapsedSinceInfoWasSaved < cooldownTimeMs) {
                            // Not enough time has passed, we are still in cooldown
                            log("Not enough time has passed, still in cooldown:  Seconds diff: " + ((timeElapsedSinceInfoWasSaved) / 1000));
                            log("Our saved time went into cooldown is " + timeWentIntoCooldown);
                        } else {
                            log("time has passed, we are not in cooldown anymore");
                            reset();
                        }
                    }

                } else {
                    // not in global cooldown: check whether a reset happened since the last use
                    if (isTimeBased) {
                        TimerManager timerManager = API.get(TimerManager.class);
                        PlatformUtils platformUtils = API.get(PlatformUtils.class);

                        long currentTime = platformUtils.Misc().currentTimeMillis();

                        // Same last-reset formula as the cooldown branch; any use recorded before
                        // that point belongs to an earlier period, so used counts are cleared.
                        long resetTime = currentTime + (long) (timerManager.getSecondsRemaining(cooldownKey) * 1000f) - (cooldownTime * 1000);


                        if (lastKnownUsageTime == 0) {
                            // init, do nothing
                        } else {
                            // A zero usage time means nothing was used since the last reset, so
                            // there is nothing to clear.
                            if (lastKnownUsageTime < resetTime) {
                                // the last use was before the most recent reset
                                reset();
                            }
                        }
                    } else {
                        PlatformUtils platformUtils = API.get(PlatformUtils.class);
                        long currentTime = platformUtils.Misc().currentTimeMillis();
                        // When lastKnownUsageTime is 0 the difference is the full clock value,
                        // which exceeds any normal cooldown and triggers a reset.
                        long timeSinceLastUse = currentTime - lastKnownUsageTime;
                        long cooldownTimeMs = cooldownTime * 1000;

                        if (timeSinceLastUse >= cooldownTimeMs) {
                            // if the time since last use is greater than the cooldown time then we can reset
                            reset();
                        } else {
                            costSaveState.setInCooldown(false);
                        }
                    }
                }
            }

            // Set the used state for each subcost
            for (int i = 0; i < subCosts.size; i++) {
                // Every sub cost with a limit whose used count reached that limit advances the
                // index. A sub cost with the default limit of 0 does not advance it.
                int finalI = i;
                // Used counts and sub-cost cooldown flags are read by position, so reordering sub
                // costs in the data shifts saved state onto different entries.
                int used = costSaveState.getUsedState(finalI);
                SubCost<T> subCost = subCosts.get(finalI);
                subCost.used = used;

                if (subCost.hasCooldown) {
                    subCost.isInCooldown = costSaveState.isSubcostInCooldown(finalI);
                    if (subCost.isInCooldown) {
                        long timeWentInToCooldown = costSaveState.getTimeSubcostWentIntoCooldown(finalI);
                        int subCostCooldown = subCost.coolDownSeconds;

                        PlatformUtils platformUtils = API.get(PlatformUtils.class);
                        long curTime = platformUtils.Misc().currentTimeMillis();

                        // Clears the restored sub-cost cooldown once its own duration has passed
                        // since it began; this does not restart or remove any timer.
                        if (curTime - timeWentInToCooldown >= subCostCooldown * 1000) {
                            // not in cooldown anymore
                            subCost.isInCooldown = false;
                        }
                    }
                }

                if (subCost.limit > 0 && used >= subCost.limit) {
                    subCostIndex++;
                }
            }
            // After counting, an index at or past the end with no cooldown running would leave
            // getCurrentCost out of range, so the cost starts over.
            if (subCostIndex >= subCosts.size && !isInCooldown()) {
                // all sub costs are used up but no cooldown is running, so the cooldown
                // already finished or was never started; reset
                reset();
            }

            // Notify any cost listeners about the state change
            for (CostListener costListener : costListeners) {
                costListener.onSubCostStateChanged();
            }
            save(cooldownTimeFallback == 0 ? coolDownSeconds : cooldownTimeFallback);
        }
    }

    /**
     * Registered at the highest priority; retries the load once time-based resets have finished,
     * since the load needs them initialized.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onTimeBasedResetsCompleted (TimeBasedResetsCompletedEvent event) {
        initializeFromSaveData();
    }

    private void save(int cooldownTime) {
        save(false, cooldownTime);
    }

    /**
     * Writes every sub cost's used count and cooldown flag by index, then the global cooldown
     * fields; quiet saves pass false to forceSave, as used after each purchase.
     */
    private void save(boolean quiet, int cooldownTime) {
        if (identifierForCooldowns == null) return;

        ASaveData save = API.get(ASaveData.class);
        CostSaveStates costSaveStates = save.get().getCostSaveStates();
        CostSaveStates.CostSaveState costSaveState = costSaveStates.getCostSaveState(identifierForCooldowns);

        int i = 0;
        for (SubCost<T> subCost : subCosts) {
            costSaveState.setUsed( i, subCost.used);
            costSaveState.setSubcostInCooldown(i, subCost.isInCooldown());
            i++;
        }

        costSaveState.setTimeWentIntoCooldown(timeWentIntoCooldown);


        costSaveState.setLastKnownUsageTime(lastKnownUsageTime);

        costSaveState.setCooldownTime(cooldownTime);

        costSaveState.setInCooldown(inGlobalCooldown);

        if (quiet) {
            save.forceSave(false);
        } else {
            save.forceSave();
        }
    }

    /**
     * Sub-cost timer keys are the identifier followed by the index, for example identifier "shop"
     * and index 2 give "shop2".
     */
    private String getSubCostCooldownKey(int index) {
        return identifierForCooldowns + index;
    }

    /**
     * During a global cooldown reports the cooldown key's timer; during a sub-cost cooldown
     * reports that sub cost's timer, or the smaller of it and the global timer when the global
     * timer is also running; otherwise 0.
     */
    public float getSecondsUntilCooldownFinish() {
        TimerManager timerManager = API.get(TimerManager.class);
        if (inGlobalCooldown) {
            return timerManager.getSecondsRemaining(cooldownKey);
        } else if (getCurrentCost().isInCooldown()) {
            if (!timerManager.isTimerActive(cooldownKey)) {
                return timerManager.getSecondsRemaining(getSubCostCooldownKey(subCostIndex));
            }
            return Math.min(timerManager.getSecondsRemaining(cooldownKey), timerManager.getSecondsRemaining(getSubCostCooldownKey(subCostIndex)));
        }
        return 0;
    }

    @EventHandler
    public void onTimerFinished(TimerFinishedEvent event) {
        // The global timer ending resets every sub cost; only when it does not match is the
        // current sub cost's own timer checked.
        if (cooldownKey != null && event.key.equals(cooldownKey)) {
            reset();
            return;
        } else if (getCurrentCost().isInCooldown()) {
            String subCostCooldownKey = getSubCostCooldownKey(subCostIndex);
            if (event.key.equals(subCostCooldownKey)) {
                resetCurrentCostCooldown();
            }
        }
    }

    @EventHandler
    public void onTEStartedEvent (LTEStartedEvent event) {
        // Costs flagged isAsm with a cooldown key start over whenever an LTEStartedEvent arrives.
        if (isAsm && cooldownKey != null) {
            reset();
        }
    }

    /**
     * Lifts only the current sub cost's cooldown; used counts and the index stay as they were.
     */
    private void resetCurrentCostCooldown() {
        SubCost<T> currentCost = getCurrentCost();
        currentCost.isInCooldown = false;

        for (CostListener costListener : costListeners) {
            costListener.onSubCostStateChanged();
        }

        save(coolDownSeconds);
    }

    /**
     * Clears every sub cost, returns to the first one, drops the global cooldown and both
     * timestamps, then notifies listeners and saves; timers already running are left alone.
     */
    public void reset() {
        log("resetting cooldowns");
        for (SubCost<T> costElement : subCosts) {
            costElement.reset();
        }

        subCostIndex = 0;
        inGlobalCooldown = false;
        lastKnownUsageTime = 0;
        timeWentIntoCooldown = 0;

        for (CostListener costListener : costListeners) {
            costListener.onSubCostStateChanged();
        }

        save(coolDownSeconds);
    }

    /**
     * Builds a single sub cost in the RW currency with a count of 1, set up fully so any ad
     * requester it needs is created in the constructor.
     */
    public static Cost makeRW () {
        return makeRW(null);
    }

    public static Cost makeRW (AdUnits.AdUnitData adUnit) {
        Array<SubCost<Currency>> costs = new Array<>();
        SubCost<Currency> subCost = new SubCost<>();

        subCost.currency = Currency.RW;
        subCost.count = BigNumber.make(1);

        if (adUnit != null) {
            subCost.adUnit = adUnit;
        }

        costs.add(subCost);
        return new Cost<>(costs);
    }

    public static <T extends ICurrency> Cost make (T currency, int count) {
        return make (currency, count, false);
    }

    /**
     * The boolean is forwarded as the constructor's skipSetup flag, so true builds a cost with no
     * event registration, ad setup or save loading.
     */
    public static <T extends ICurrency> Cost make (T currency, int count, boolean isAsm) {
        Array<SubCost<T>> costs = new Array<>();
        SubCost<T> subCost = new SubCost<>();

        subCost.currency = currency;
        subCost.count = BigNumber.make(count);

        costs.add(subCost);
        return new Cost<>(costs, isAsm, null, null);
    }

    public static <T extends ICurrency> Cost make (T currency, BigNumber count) {
        return make (currency, count, false);
    }

    public static <T extends ICurrency> Cost make (T currency, BigNumber count, boolean isAsm) {
        Array<SubCost<T>> costs = new Array<>();
        SubCost<T> subCost = new SubCost<>();

        subCost.currency = currency;
        subCost.count = count;

        costs.add(subCost);
        return new Cost<>(costs, isAsm, null, null);
    }

    public T getCurrency () {
        return getCurrentCost().currency;
    }

    public BigNumber getCount () {
        return getCurrentCost().count;
    }

    /**
     * Adds up the price of buying several times in a row, walking forward from the current sub
     * cost and taking as many uses from each as its limit still allows. Example: sub costs of 10
     * with limit 2 and used 1, then 20 with limit 3, for times 3 give 10 times 1 plus 20 times 2,
     * so 50. The result comes from BigNumber.pool() and is not freed here, unlike the temporary
     * per-sub-cost copy.
     */
    public BigNumber getBulkCountPooled(int times) {
        BigNumber combinedCount = BigNumber.pool();


        // A single purchase, zero or a negative count all return a copy of the current count, with
        // no currency or limit checks.
        if (times <= 1) {
            combinedCount.set(getCurrentCost().count);
            return combinedCount;
        }

        // ToDo: Extend support to multiple currencies
        ICurrency byCurrency = subCosts.get(0).currency;
        for (SubCost<T> subCost : subCosts) {
            if (subCost.currency != byCurrency) {
                throw new IllegalStateException("Do not use get bulk count when sub costs contain different currencies");
            }
        }

        int subCostIndex = this.subCostIndex;
        while (times > 0 && subCostIndex < subCosts.size) {
            SubCost<T> subCost = subCosts.get(subCostIndex);
            // Sub costs without a limit have zero or negative remaining uses and add nothing to
            // the total.
            int remainingUses = subCost.limit - subCost.used;

            if (remainingUses > 0) {
                int usesToPurchase = Math.min(times, remainingUses);

                BigNumber subCostCount = BigNumber.pool();
                subCostCount.set(subCost.count);

                BigNumber subCostCombined = subCostCount.multiply(usesToPurchase);
                combinedCount.add(subCostCombined);

                times -= usesToPurchase;

                subCostCount.free();
            }

            subCostIndex++;
        }

        return combinedCount;
    }

    public String getSku () {
        return getCurrentCost().getSku();
    }

    public String getCustomPayloadSKU () {
        return getCurrentCost().getCustomPayloadSKU();
    }

    /**
     * Reads the currency from the type attribute and the count from the element's text. When no
     * sku attribute is present the parent's name is used, then the parent's id.
     */
    private static <T extends ICurrency> SubCost<T> makeSubCostFromXml (XmlReader.Element costElement) {
        String currencyString = costElement.getAttribute("type");
        String countString = costElement.getText();

        String sku = costElement.getAttribute("sku", null);
        if (sku == null || sku.trim().isEmpty()) {
            XmlReader.Element parent = costElement.getParent();

            if (parent != null) {
                sku = parent.getAttribute("name", null);
                if (sku == null || sku.trim().isEmpty()) {
                    // fall back to the parent's id
                    sku = parent.getAttribute("id", null);
                }
            }
        }

        String adUnitId = costElement.getAttribute("adUnit", null);

        int limit = costElement.getIntAttribute("limit", 0);

        int cd = costElement.getIntAttribute("subcostCooldown", 0);
        boolean isTicketOnly = costElement.getBooleanAttribute("ticketOnly", false);



        return populateSubCostFromAttributes(currencyString, sku, adUnitId, countString, limit, cd, isTicketOnly);

    }

    /**
     * Accepts either an object with a costs array, one sub cost per entry, or a single sub cost
     * described directly on the object; cooldown key, identifier, isAsm and the cooldown length
     * are always read from the outer object, which defaults to 2600 seconds.
     */
    public static <T extends ICurrency> Cost<T> make (JsonValue costValue) {
        Array<SubCost<T>> subCosts = new Array<>();

        JsonValue costsJson = costValue.get("costs");
        if (costsJson != null && costsJson.isArray()) {
            for (JsonValue singleCostJson : costsJson) {
                String currencyString = singleCostJson.getString("type");
                String countString = singleCostJson.getString("count", "0");
                String sku = singleCostJson.getString("sku", null);
                String adUnitId = singleCostJson.getString("adUnit", null);

                int limit = singleCostJson.getInt("limit", 0);
                int cd = singleCostJson.getInt("subcostCooldown",0);
                boolean isTicketOnly = singleCostJson.getBoolean("ticketOnly", false);

                SubCost<T> subCost = populateSubCostFromAttributes(currencyString, sku, adUnitId, countString, limit, cd, isTicketOnly);
                subCosts.add(subCost);
            }
        } else {

            String currencyString = costValue.getString("type");
            String countString = costValue.getString("count", "0");
            String sku = costValue.getString("sku", null);
            String adUnitId = costValue.getString("adUnit", null);


            int limit = costValue.getInt("limit", 0);
            int cd = costValue.getInt("subcostCooldown", 0);
            boolean isTicketOnly = costValue.getBoolean("ticketOnly", false);

            SubCost<T> subCost = populateSubCostFromAttributes(currencyString, sku, adUnitId, countString, limit, cd, isTicketOnly);

            subCosts.add(subCost);
        }

        String cooldownKey = costValue.getString("cooldownKey", null);
        String cooldownIdentifier = costValue.getString("identifier", null);

        boolean isAsm = costValue.getBoolean("isAsm", false);

        // Assigned after construction, so the constructor's load and save see coolDownSeconds as
        // 0.
        int coolDownSeconds = costValue.getInt("coolDownSeconds", 2600);

        Cost<T> cost = new Cost<>(subCosts, false, cooldownKey, cooldownIdentifier);
        cost.isAsm = isAsm;
        cost.coolDownSeconds = coolDownSeconds;

        return cost;
    }

    /**
     * Resolves the currency name against the default currency enum first, then the dynamic
     * currency class, and fails with GdxRuntimeException if neither knows it. A count that throws
     * NumberFormatException becomes 0 instead of failing.
     */
    private static <T extends ICurrency> SubCost<T> populateSubCostFromAttributes(String currencyString, String sku, String adUnitId, String countString, int limit, int cd, boolean isTicketOnly) {
        // Try to get currency from default class
        T currency = null;
        // A fixed locale keeps upper-casing independent of the device language, so enum names
        // match on every device.
        String capitalizedCurrencyString = currencyString.toUpperCase(Locale.ENGLISH);
        try {
            currency = (T) Enum.valueOf(EngineGlobal.getDefaultCurrencyClass(), capitalizedCurrencyString);
        } catch (IllegalArgumentException e) {
            // The default currency class doesn't contain the requested currency, continue
        }

        // If not found, check if the requested currency is a dynamic currency
        if (currency == null) {
                Class<?> dynamicCurrencyClass = EngineGlobal.getDynamicCurrencyClass();

            try {
                // For an enum the first constant serves as the lookup object; otherwise a fresh
                // instance is created by reflection. Any exception here, including an empty enum,
                // leaves currency null.
                if (ClassReflection.isEnum(dynamicCurrencyClass)) {
                    // Try to find the currency in the dynamic currency class enum constants
                    currency = (T) ((T[])dynamicCurrencyClass.getEnumConstants())[0].getCurrencyForIdentifier(capitalizedCurrencyString);
                } else {
                    // Try to instantiate the class and call getCurrencyForIdentifier() method
                    T dynamicCurrency = (T) ClassReflection.newInstance(dynamicCurrencyClass);
                    currency = (T) dynamicCurrency.getCurrencyForIdentifier(capitalizedCurrencyString);
                }
            }  catch (Exception fe) {
                // The dynamic currency class can't be instantiated or it doesn't contain the requested currency
             }
        }

        // If currency is still not found, raise an exception
        if (currency == null) {
            throw new GdxRuntimeException("Currency not found for: " + currencyString);
        }

        BigNumber currencyAmount;
        try {
            currencyAmount = BigNumber.make(countString);
        } catch (NumberFormatException e) {
            currencyAmount = new BigNumber("0");
        }

        SubCost<T> subCost = new SubCost<>();
        subCost.limit = limit;
        subCost.setCooldownTime(cd);
        subCost.setTicketOnly(isTicketOnly);
        subCost.currency = currency;
        subCost.count = currencyAmount;


        if (adUnitId != null) {
            subCost.adUnit = AdUnits.getAdUnit(adUnitId);
        }

        // Example: package "com.game" and sku "gems" give "com.game.gems"; a missing sku stays
        // null.
        if (skuPackage != null && sku != null) {
            subCost.sku = skuPackage + "." + sku;
        } else {
            subCost.sku = sku;
        }
        return subCost;
    }

    /**
     * Looks at every sibling named cost under the same parent. With more than one, all of them
     * become sub costs in document order and the first sibling supplies the key, identifier, isAsm
     * and cooldown length, whichever element was passed in.
     */
    public static <T extends ICurrency> Cost<T> make (XmlReader.Element costElement) {
        Cost<T> cost;

        Array<XmlReader.Element> costs = costElement.getParent().getChildrenByName("cost");
        if (costs.size > 1) {
            Array<SubCost<T>> subCosts = new Array<>();

            for (XmlReader.Element element : costs) {
                SubCost<T> subCost = makeSubCostFromXml(element);
                subCosts.add(subCost);
            }

            String cooldownKey = costs.get(0).getAttribute("cooldownKey", null);
            int cd = costs.get(0).getIntAttribute("coolDownSeconds", 2600);
            boolean isAsm = costs.get(0).getBoolean("isAsm", false);
            String cooldownIdentifier = costs.get(0).getAttribute("identifier", null);
            cost = new Cost<>(subCosts, false, cooldownKey, cooldownIdentifier);
            cost.coolDownSeconds = cd;
            cost.isAsm = isAsm;
        } else {
            String cooldownKey = costElement.getAttribute("cooldownKey", null);
            String cooldownIdentifier = costElement.getAttribute("identifier", null);
            boolean isAsm = costs.get(0).getBoolean("isAsm", false);

            SubCost<T> subCost = makeSubCostFromXml(costElement);

            Array<SubCost<T>> subCosts = new Array<>();
            subCosts.add(subCost);

            cost = new Cost<>(subCosts, false, cooldownKey, cooldownIdentifier);
            cost.isAsm = isAsm;
            cost.coolDownSeconds = costElement.getIntAttribute("coolDownSeconds", 2600);

        }

        return cost;
    }

    /**
     * While the global cooldown runs the index may equal the list size, so the last sub cost is
     * returned to keep lookups in range.
     */
    public SubCost<T> getCurrentCost () {
        if (inGlobalCooldown) {
            return subCosts.get(subCosts.size - 1);
        }
        return subCosts.get(subCostIndex);
    }

    /**
     * Ad sub costs are charged through the ad requester, which is expected to call
     * onRewardGranted; other sub costs are charged at once.
     */
    public void use () {
        SubCost<T> currentCost = getCurrentCost();

        if (currentCost.isAd()) {
            // handle ad
            if (currentCost.count.toNativeInt() == 0) {
                // skip
                currentCost.getAdRequester().setSkip(true);
            }
            // A zero-count ad is marked skip only around this call, so the next use shows ads
            // again.
            currentCost.getAdRequester().showAd();
            currentCost.getAdRequester().setSkip(false);
        } else {
            triggerUse(currentCost);
        }
    }

    private void log (String message) {
        if (identifierForCooldowns != null && identifierForCooldowns.equalsIgnoreCase("testDailyReset103")) {
            // debug output for a test identifier, currently disabled
        }
    }

    /**
     * Records the usage time first, then asks the sub cost to consume a use. When that call
     * returns true the cost moves to the next sub cost or, past the last one, into global cooldown
     * or back to the start; otherwise the sub cost's own cooldown timer may start.
     */
    private void triggerUse (SubCost<T> subCost) {
        PlatformUtils platformUtils = API.get(PlatformUtils.class);
        lastKnownUsageTime = platformUtils.Misc().currentTimeMillis();

        if (subCost.use()) {
            subCostIndex++;

            // all sub costs have been used: go into cooldown or start over
            if (subCostIndex >= subCosts.size) {
                // Global cooldown needs both an identifier and a key; time-based keys get no timer
                // here because their reset schedule already ends the cooldown.
                if (identifierForCooldowns != null && cooldownKey != null) {
                    if (!TimeBasedResetType.hasValue(cooldownKey)) {
                        TimerManager timerManager = API.get(TimerManager.class);
                        if (timerManager.isTimerActive(cooldownKey)) {
                            timerManager.removeTimer(cooldownKey);
                        }
                        // only start if it's not time based
                        timerManager.startTimer(cooldownKey, coolDownSeconds);
                    }

                    inGlobalCooldown = true;
                    timeWentIntoCooldown = platformUtils.Misc().currentTimeMillis();

                    log("Going into cooldown with time " + timeWentIntoCooldown);
                } else {
                    // Without cooldown settings the cost wraps around, and the first sub cost's
                    // count is cleared so it can be used again.
                    subCostIndex = 0;
                    getCurrentCost().used = 0;
                }
            } else {
                // Clears the next sub cost's used count so stale saved counts do not carry into
                // it.
                getCurrentCost().used = 0;
            }

            for (CostListener costListener : costListeners) {
                costListener.onSubCostStateChanged();
            }

            save(true, coolDownSeconds);

        } else {
            if (subCost.hasCooldown) {
                TimerManager timerManager = API.get(TimerManager.class);

                // Any earlier timer for this sub cost is removed before a new one starts, so the
                // full duration runs from this use.
                if (timerManager.isTimerActive(getSubCostCooldownKey(subCostIndex))) {
                    timerManager.removeTimer(getSubCostCooldownKey(subCostIndex));
                }
                timerManager.startTimer(getSubCostCooldownKey(subCostIndex), subCost.coolDownSeconds);

                ASaveData saveData = API.get(ASaveData.class);
                CostSaveStates costSaveStates = saveData.get().getCostSaveStates();
                CostSaveStates.CostSaveState costSaveState = costSaveStates.getCostSaveState(identifierForCooldowns);

                // The start time is stored so the load logic can end the sub-cost cooldown on
                // reload, even if the timer does not survive.
                costSaveState.setTimeSubcostWentIntoCooldown(subCostIndex, platformUtils.Misc().currentTimeMillis());


                subCost.isInCooldown = true;
            }

            for (CostListener costListener : costListeners) {
                costListener.onSubCostStateChanged();
            }

            save(true, coolDownSeconds);
        }
    }

    /**
     * Changes the count object of the current sub cost in place; during a global cooldown that is
     * the last sub cost.
     */
    public void setCount (int count) {
        getCurrentCost().count.set(count);
    }

    public void setCount (long count) {
        getCurrentCost().count.set(count);
    }

    public void setCount (BigNumber count) {
        getCurrentCost().count.set(count);
    }

    public void setSku (String sku) {
        getCurrentCost().setSku(sku);
    }

    public void setCustomPayloadSKU (String sku) {
        getCurrentCost().setCustomPayloadSKU(sku);
    }

    public void set (T currency, BigNumber count) {
        getCurrentCost().currency = currency;
        getCurrentCost().count.set(count);
    }

    public void set (T currency, int count) {
        getCurrentCost().currency = currency;
        getCurrentCost().count.set(count);
    }

    public void addListener (CostListener costListener) {
        costListeners.add(costListener);
    }

    /**
     * Only IAP and RW sub costs register their skus, all with the same reward payload.
     */
    public void registerPayloadsForTransactionManager(ATransactionManager transactionManager, RewardPayload rewardPayload) {
        for (SubCost<T> subCost : subCosts) {
            if (subCost.currency == Currency.IAP || subCost.currency == Currency.RW) {
                transactionManager.register(subCost.getSku(), rewardPayload);
            }
        }
    }

    /**
     * For an RW sub cost the ad requester also skips while free, so a use grants the reward
     * without showing an ad.
     */
    public void setFree(boolean free) {
        isFree = free;

        if (getCurrentCost().currency == Currency.RW) {
            if (getCurrentCost().getAdRequester() != null) {
                getCurrentCost().getAdRequester().setSkip(free);
            }
        }
    }

    /**
     * False when the current sub cost has no ad requester, for example when it is not an ad cost.
     */
    public boolean isAdAvailable() {
        SubCost<T> currentCost = getCurrentCost();

        AdRequesterAdapter adRequester = currentCost.getAdRequester();
        if (adRequester == null) {
            return false;
        }

        return adRequester.isAvailable();
    }

    public void setShowRewardedAdConfirmationDialog(boolean showRewardedAdConfirmationDialog) {
        for (SubCost<T> subCost : subCosts) {
            AdRequesterAdapter adRequester = subCost.getAdRequester();
            if (adRequester == null) continue;

            adRequester.setShowRewardedAdConfirmationDialog(showRewardedAdConfirmationDialog);
        }
    }

    public boolean isTicketOnlyRW () {
        SubCost<T> currentCost = getCurrentCost();
        return currentCost.currency == Currency.RW && currentCost.isTicketOnly();
    }

    /**
     * Package-private hooks; each ad sub cost receives this Cost in setupAdRequester, and these
     * forward availability changes to the listeners.
     */
    void onAdAvailable () {
        for (CostListener costListener : costListeners) {
            costListener.onAdReady();
        }
    }

    void onAdUnavailable () {
        for (CostListener costListener : costListeners) {
            costListener.onAdNotReady();
        }
    }
    /**
     * Charges the current sub cost once the ad reward has been granted, completing the path begun
     * in use.
     */
    void onRewardGranted () {
        triggerUse(getCurrentCost());
    }

    /**
     * True during the global cooldown or while the current sub cost's own cooldown is active.
     */
    public boolean isInCooldown () {
        if (inGlobalCooldown) {
            return true;
        } else if (getCurrentCost().isInCooldown()) {
            return true;
        }

        return false;
    }

    public boolean hasLimit () {
        return getCurrentCost().limit > 0;
    }

    public boolean hasCooldown () {
        return getCurrentCost().hasCooldown;
    }

    /**
     * Only affects the next global timer started and the next value saved; a timer already running
     * keeps its duration.
     */
    public void setCostCooldownTime(int coolDownSeconds) {
        this.coolDownSeconds = coolDownSeconds;
    }

    public int getLimit() {
        return getCurrentCost().limit;
    }

    public int getUsed() {
        return getCurrentCost().used;
    }

    /**
     * Removes the first listener that is the same object; equal but distinct listeners stay
     * registered.
     */
    public void removeListener(CostListener listener) {
        costListeners.removeValue(listener, true);
    }
}
