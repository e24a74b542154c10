/*
 * Holds persisted player state as public fields plus small state holders, with hooks for
 * subclasses. initEmpty gives a new player defaults, stamps the data version and timestamps, then
 * calls initIfEmpty. healthCheck replaces null maps in loaded data with empty ones. Both throw
 * when auth is enabled but the platform reports no login. checkForTimeBasedResets turns each due
 * reset into a daily, weekly, monthly or nine-AM event before restarting the timers.
 */
package com.dralevia.engine.logic.data;

import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.badlogic.gdx.utils.ObjectLongMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.dralevia.engine.EngineGlobal;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.CostSaveStates;
import com.dralevia.engine.data.TimerData;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.timedresets.DailyResetEvent;
import com.dralevia.engine.events.timedresets.MonthlyResetEvent;
import com.dralevia.engine.events.timedresets.NineAMResetEvent;
import com.dralevia.engine.events.timedresets.WeeklyResetEvent;
import com.dralevia.engine.offers.campaigns.events.OfferStateChangedEvent;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.platform.billing.PurchaseRecords;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is used as the class for all of the player data
 * so setup all the variables and logic required to loaded
 * and saved from disk in abstract class here
 */
public abstract class APlayerData {

    private static final Logger log = LoggerFactory.getLogger(APlayerData.class);

    /**
     * last represented data version
     */
    public int dataVersion;

    /**
     * keep track of installed apk/ios build
     */
    public String installClientVersion;

    /**
     * initEmpty starts both volumes at 1.0.
     */
    public float currentMusicVolume;
    public float currentSoundVolume;
    public boolean musicMuted;
    public boolean sfxMuted;

    /**
     * initEmpty sets both from a single platform clock read, so they start equal.
     */
    public long firstOpen;
    public long lastSaveTime;

    public boolean deviceRooted;
    public boolean assignedToRealmAuto;

    /**
     * All three start at 0 in initEmpty.
     */
    public int gameplayTime;
    public int level;
    public int adTickets;

    public boolean lteTracksEnabled;
    @Deprecated
    public ObjectIntMap<String> lteTrackStates;
    @Deprecated
    public ObjectLongMap<String> lteStartTimes;
    public int lteEventCount; // How many LTE events saved.

    // shop offers
    public ObjectMap<String, Long> offersShowTimes;
    /**
     * Campaign key to timestamp of its latest use; presence here is what hasUsedOffer tests.
     */
    public ObjectMap<String, Long> offerUseTimes;
    /**
     * Counts every registerOfferUse call and is not cleared by removeShopOfferUse.
     */
    public ObjectIntMap<String> offerUseCounts = new ObjectIntMap<>();
    public ObjectIntMap<String> offerCampaignPeriodicPurchaseCounts = new ObjectIntMap<>(); // how many purchases had in the current period (campaign level)
    public ObjectLongMap<String> offerCampaignPeriodicStartTimestamp = new ObjectLongMap<>(); // track time of the current period started given for its campaign

    public ObjectMap<String, Long> offerTriggerTimestamps = new ObjectMap<>();
    // yoomoney payment tokens
    public ObjectMap<String, String> yooMoneyTokenSkuMap = new ObjectMap<>();
    public ObjectMap<String, Long> yooMoneyTokenDateMap = new ObjectMap<>();

    public int purchaseCount;
    /**
     * Raised one at a time by addAppCheckFailCount; initEmpty resets it to 0.
     */
    public int appCheckFailCount;

    public ObjectMap<String, TimerData> timerList;

    /**
     * Marked transient, so serializers that honour the modifier do not save it.
     */
    public transient AnalyticsData analyticsData;

    public boolean termsAndConditionsAccepted;

    private long lastRwWatchTimestamp;
    public long lastUserPropertyQueryTime = 0L;

    public boolean notificationsOn = false;
    public boolean permissionRequested = false;
    /**
     * Final and handed out by its getter, so callers change this set in place.
     */
    private final ObjectSet<String> toggledNotifications = new ObjectSet<>();
    private String appqId;
    public PersistedAnalyticsData persistedAnalyticsData = new PersistedAnalyticsData();

    public boolean isPayer;

    /**
     * These holders are built at construction; initEmpty does not replace them.
     */
    private CostSaveStates costSaveStates = new CostSaveStates();
    private TimeBasedResets timeBasedResets = new TimeBasedResets();

    private TransactionStates transactionStates = new TransactionStates();

    private PurchaseRecords purchaseRecords = new PurchaseRecords();

    public ObjectIntMap<String> tutorialSteps = new ObjectIntMap<>();

    /** Step reached in the first-time tutorial. */
    public int tutorialStep;

    /** State of each soft tutorial, by its id. */
    public ObjectIntMap<String> softTutorialStates = new ObjectIntMap<>();

    public String getAppqId() {
        return appqId;
    }

    public void setAppqId(String appqId) {
        this.appqId = appqId;
    }

    public ObjectMap<String, Long> getOffersShowTimes() {
        return offersShowTimes;
    }

    /**
     * Keys of toggled local notifications.
     */
    public ObjectSet<String> getToggledNotifications() {
        return toggledNotifications;
    }

    public ObjectMap<String, String> getYooMoneyTokenSkuMap() {
        return yooMoneyTokenSkuMap;
    }

    public ObjectMap<String, Long> getYooMoneyTokenDateMap() {
        return yooMoneyTokenDateMap;
    }

    public long getLastRwWatchTimestamp() {
        return lastRwWatchTimestamp;
    }

    public void setLastRwWatchTimestamp(long lastRwWatchTimestamp) {
        this.lastRwWatchTimestamp = lastRwWatchTimestamp;
    }

    public void setDeviceRooted(boolean flag) {
        this.deviceRooted = flag;
    }

    public CostSaveStates getCostSaveStates() {
        return costSaveStates;
    }

    public TimeBasedResets getTimeBasedResets() {
        return timeBasedResets;
    }

    public TransactionStates getTransactionStates() {
        return transactionStates;
    }

    public PurchaseRecords getPurchaseRecords() {
        return purchaseRecords;
    }

    public ObjectIntMap<String> getTutorialSteps() {
        return tutorialSteps;
    }

    /**
     * The auth check runs after dataVersion is stamped but before the remaining fields are reset,
     * so a throw leaves only the version changed.
     */
    public void initEmpty() {
        this.dataVersion = getCurrDataVersion();
        if (EngineGlobal.isAuthEnabled() && !API.get(PlatformUtils.class).Auth().isLoggedIn()) {
            throw new GdxRuntimeException("Issue in flow of auth");
        }
        this.level = 0;
        this.adTickets = 0;

        this.gameplayTime = 0;

        // The deprecated LTE maps are still created empty so code reading them finds no null.
        this.lteTrackStates = new ObjectIntMap<>();
        this.lteStartTimes = new ObjectLongMap<>();
        this.lteTracksEnabled = false;
        this.installClientVersion = EngineGlobal.getVersion();
        this.firstOpen = this.lastSaveTime = API.get(PlatformUtils.class).Misc().currentTimeMillis();
        this.timerList = new ObjectMap<>();
        this.offersShowTimes = new ObjectMap<>();
        this.offerUseTimes = new ObjectMap<>();
        this.offerUseCounts = new ObjectIntMap<>();
        this.offerCampaignPeriodicPurchaseCounts = new ObjectIntMap<>();
        this.offerCampaignPeriodicStartTimestamp = new ObjectLongMap<>();
        this.offerTriggerTimestamps = new ObjectMap<>();
        // Only the SKU map is replaced; the token date map keeps its contents.
        yooMoneyTokenSkuMap = new ObjectMap<>();
        this.appCheckFailCount = 0;
        this.lteEventCount = 0;
        this.deviceRooted = false;
        this.assignedToRealmAuto = true;

        this.currentMusicVolume = 1.0f;
        this.currentSoundVolume = 1.0f;
        // The subclass hook runs last, so it can override any default set above.
        initIfEmpty();
    }

    /**
     * Subclass's current data version; initEmpty writes it into dataVersion.
     */
    protected abstract int getCurrDataVersion();

    protected abstract void initIfEmpty();

    public boolean hasUsedOffer(String campaignKey) {
        return this.offerUseTimes.containsKey(campaignKey);
    }

    /**
     * @return how many times the offer was used, 0 if never
     */
    public int getOfferUseCount(String campaignKey) {
        // Returns 0 for a campaign key that was never used.
        return offerUseCounts.get(campaignKey, 0);
    }

    /**
     * Example: use at t1 gives timestamp t1 and count 1; a second use at t2 gives timestamp t2 and
     * count 2. The event fires on each call.
     */
    public void registerOfferUse(String campaignKey, long timestamp) {
        this.offerUseTimes.put(campaignKey, timestamp);
        // Treats a missing key as 0 and adds 1.
        this.offerUseCounts.getAndIncrement(campaignKey, 0, 1);
        OfferStateChangedEvent.fire(campaignKey);
    }

    /**
     * Clears only the timestamp: hasUsedOffer turns false while getOfferUseCount is unchanged.
     */
    public void removeShopOfferUse(String campaignKey) {
        this.offerUseTimes.remove(campaignKey);
    }

    /**
     * Lets data saved before these maps existed load without null checks elsewhere; fields it does
     * not list keep their loaded values.
     */
    public void healthCheck() {
        if (offersShowTimes == null) {
            offersShowTimes = new ObjectMap<>();
        }

        if (offerUseTimes == null) {
            offerUseTimes = new ObjectMap<>();
        }

        if (offerUseCounts == null) {
            offerUseCounts = new ObjectIntMap<>();
        }

        if (offerCampaignPeriodicPurchaseCounts == null) {
            offerCampaignPeriodicPurchaseCounts = new ObjectIntMap<>();
        }

        if (offerCampaignPeriodicStartTimestamp == null) {
            offerCampaignPeriodicStartTimestamp = new ObjectLongMap<>();
        }

        if (offerTriggerTimestamps == null) {
            offerTriggerTimestamps = new ObjectMap<>();
        }

        if (lteStartTimes == null) {
            lteStartTimes = new ObjectLongMap<>();
        }
        if (yooMoneyTokenSkuMap == null) {
            yooMoneyTokenSkuMap = new ObjectMap<>();
        }

        // Runs after the repairs, so a throw still leaves the maps non-null.
        if (EngineGlobal.isAuthEnabled() && !API.get(PlatformUtils.class).Auth().isLoggedIn()) {
            throw new GdxRuntimeException("Issue in flow of auth");
        }
    }

    public void addAppCheckFailCount() {
        appCheckFailCount++;
    }

    /**
     * Every track counts as compatible here; subclasses can override to narrow this.
     */
    public boolean isCompatibleWithLTE(LTEScheduleData.LTETrack track) {
        return true;
    }

    /**
     * Empty hooks around loading and saving for subclasses to override.
     */
    public void postRead() {
    }

    protected void preWrite() {
    }

    /**
     * Due resets are dispatched before the timers are started and initialized again.
     */
    public void checkForTimeBasedResets() {
        for (TimeBasedResets.TimeBasedReset reset : timeBasedResets.checkAndReturnTimeBasedResets()) {
            onTimeBasedReset(reset.timerKey);
        }

        timeBasedResets.startTimers();
        timeBasedResets.initialize();

    }

    /**
     * Values without a case do nothing.
     */
    public void onTimeBasedReset(TimeBasedResetType type) {
        switch (type) {
            case DAILY_RESET:
                dailyReset();
                break;
            case WEEKLY_RESET:
                weeklyReset();
                break;
            case MONTHLY_RESET:
                monthlyReset();
                break;
            case NINE_AM_RESET:
                nineAmReset();
                break;
        }
    }

    /**
     * Each reset hook only fires its event; subclasses that override one and still want the event
     * must call super.
     */
    protected void dailyReset() {
        API.get(EventModule.class).quickFire(DailyResetEvent.class);
    }

    protected void weeklyReset() {
        API.get(EventModule.class).quickFire(WeeklyResetEvent.class);
    }

    protected void monthlyReset() {
        API.get(EventModule.class).quickFire(MonthlyResetEvent.class);
    }

    protected void nineAmReset() {
        API.get(EventModule.class).quickFire(NineAMResetEvent.class);
    }
}
