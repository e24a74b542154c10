/*
 * Decides when to push a forced rewarded ad on players who have never purchased, and shows
 * ForcedAdScreen when it does. The constructor registers the instance for events. Gameplay events
 * (slot upgrades, main quest completion, loot start, the upgrade dialog opening) call trigger,
 * which passes through the gates in shouldForceAdOnThisFella. Two timestamps drive the timing: an
 * in-memory time of the last forced ad, and the player's saved time of the last other rewarded ad.
 * Remote config read after save data loads can replace the default 24 hour and 3 minute
 * thresholds.
 */
package com.dralevia.zombieoutpost.game;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.engine.EngineFeatures;
import com.dralevia.engine.YooMoney;
import com.dralevia.engine.api.API;
import com.dralevia.engine.aqremoteconfig.AQRemoteConfig;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.aq.AQRemoteConfigFetchedEvent;
import com.dralevia.engine.events.auth.SaveDataLoaded;
import com.dralevia.engine.events.list.AdRewardGrantedEvent;
import com.dralevia.engine.events.list.QuestCompleteEvent;
import com.dralevia.engine.events.list.billing.PurchaseConsumedEvent;
import com.dralevia.engine.logic.quests.AQuest;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.DialogShowComplete;
import com.dralevia.zombieoutpost.events.MissionItemLootStartedEvent;
import com.dralevia.zombieoutpost.events.SlotUpgraded;
import com.dralevia.zombieoutpost.logic.quests.MainGameQuest;
import com.dralevia.zombieoutpost.ui.CustomScreenManager;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.ForcedAdScreen;
import com.dralevia.zombieoutpost.ui.TransitionScreen;
import com.dralevia.zombieoutpost.ui.dialogs.UpgradeDialog;
import com.dralevia.zombieoutpost.ui.dialogs.offers.ForcedAdOfferDialog;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ForcedAdSystem implements EventListener {

    /**
     * The same string is matched as the ad placement in onAdRewardGranted to tell forced ads apart
     * from other rewarded ads.
     */
    public static final String SKU = "com.dralevia.zombieoutpost.rw_forced_ad";

    private static final Logger log = LoggerFactory.getLogger(ForcedAdSystem.class);
    /**
     * Length of the window with no other rewarded ad before forcing starts; 24 hours becomes
     * 86,400,000 ms in shouldForceAdOnThisFella.
     */
    private float noAdsWatchedPeriodHours = 24f;
    /**
     * Minimum gap between two forced ads; 3 minutes becomes 180,000 ms.
     */
    private float repeatMinutes = 3f;

    /**
     * Kept in memory only, so it restarts on every new instance.
     */
    private long lastForcedAdWatchTimestamp;

    public ForcedAdSystem() {
        (API.get(EventModule.class)).registerEventListener(this);
        // Starting at the current time means no forced ad can show until the repeat interval has
        // passed after construction.
        lastForcedAdWatchTimestamp = API.get(PlatformUtils.class).Misc().currentTimeMillis();
    }

    @EventHandler
    public void onAQRemoteConfigReady(AQRemoteConfigFetchedEvent event) {
        // Nothing is read unless the Yoomoney feature is on and its service is registered.
        if (EngineFeatures.Yoomoney.isEnabled()) {
            YooMoney yooMoney = (API.get(YooMoney.class));
            if (yooMoney == null) return;

            try {
                parseFromRemoteConfig(yooMoney);
            } catch (Exception e) {
                e.printStackTrace();
                loadFromDefaults();
            }
        }
    }

    private void loadFromDefaults() {
        log.warn("loadFromDefaults todo");
    }

    /**
     * Scans the blocks of type "advertising" for a config named "interstitial". The first match is
     * deserialized and the method returns. If nothing matches, it throws.
     */
    private void parseFromRemoteConfig(YooMoney yooMoney) {
        Array<AQRemoteConfig.Block> blocks = yooMoney.getAqRemoteConfig().getBlocks();
        for (AQRemoteConfig.Block block : blocks) {
            if (block.getType().equals("advertising")) {
                Array<AQRemoteConfig.BlockConfig> blockConfigs = block.getBlockConfigs();
                for (AQRemoteConfig.BlockConfig blockConfig : blockConfigs) {
                    if (blockConfig.getName().equals("interstitial")) {
                        Json json = new Json();
                        // Lets the remote JSON carry fields that AQInterstitialConfig does not
                        // read.
                        json.setIgnoreUnknownFields(true);

                        AQInterstitialConfig aqInterstitialConfig = json.readValue(AQInterstitialConfig.class, blockConfig.getJsonConfig());

                        System.out.println("Meowy");

                        return; // we found what we were looking for
                    }
                }
            }
        }

        throw new GdxRuntimeException("Interstiail not found in the AQ remote config");
    }

    @EventHandler
    public void onSaveDataLoaded(SaveDataLoaded saveDataLoaded) {
        PlayerData playerData = API.get(SaveData.class).get();
        // Paying players are skipped before any remote config is read.
        if (playerData.purchaseCount > 0) {
            removeListener();
            return;
        }

        int triggerDelayHours = API.get(PlatformUtils.class).Firebase().getRCInt("forced_ad_trigger_delay");
        // Only a positive value replaces the default, so zero or a negative value keeps 24 hours.
        if (triggerDelayHours > 0) {
            noAdsWatchedPeriodHours = triggerDelayHours;
        }

        int repeatIntervalMinutes = API.get(PlatformUtils.class).Firebase().getRCInt("forced_ad_repeat_interval");
        // Same rule as above: the 3 minute default stays unless the remote value is positive.
        if (repeatIntervalMinutes > 0) {
            repeatMinutes = repeatIntervalMinutes;
        }
    }

    private void trigger() {

        // Every gameplay hook funnels through here, so all gating lives in
        // shouldForceAdOnThisFella.
        if (!shouldForceAdOnThisFella()) {
            return;
        }

        CustomScreenManager.show(ForcedAdScreen.class);

    }

    @EventHandler
    public void onAdRewardGranted(AdRewardGrantedEvent adRewardGrantedEvent) {
        // A forced ad was watched: show the follow-up offer and restart the repeat interval. Any
        // other placement stores the time in player data, which pushes back the no-rewarded-ad
        // window.
        if ("com.dralevia.zombieoutpost.rw_forced_ad".equals(adRewardGrantedEvent.getPlacement())) {
            DialogManager.show(ForcedAdOfferDialog.class);
            lastForcedAdWatchTimestamp = API.get(PlatformUtils.class).Misc().currentTimeMillis();
        } else {
            PlayerData playerData = API.get(SaveData.class).get();
            playerData.setLastRwWatchTimestamp(System.currentTimeMillis());
        }
    }

    @EventHandler
    public void onPurchase(PurchaseConsumedEvent purchaseConsumedEvent) {
        removeListener();
    }

    private void unregisterListener() {
        (API.get(EventModule.class)).removeEventListener(this);
    }

    /**
     * Applies its checks in order and returns false at the first one that fails: purchases, the
     * "forced_ad" remote flag, global level below 3, available ad tickets, an open transition
     * screen, the repeat interval, and finally the rewarded-ad window.
     */
    public boolean shouldForceAdOnThisFella() {

        SaveData saveData = API.get(SaveData.class);
        PlayerData playerData = saveData.get();

        if (playerData.purchaseCount > 0) {
            return false;
        }

        final boolean forcedAdRC = API.get(PlatformUtils.class).Firebase().getRCBoolean("forced_ad");
        if (!forcedAdRC) {
            removeListener();
            return false;
        }

        if (saveData.get().globalLevel < 3) {
            return false;
        }

        if (playerData.adTickets > 0) {
            return false;
        }

        if (CustomScreenManager.isOpen(TransitionScreen.class)) {
            return false;
        }

        long now = API.get(PlatformUtils.class).Misc().currentTimeMillis();

        final long lastAd = lastForcedAdWatchTimestamp;
        long delay = now - lastAd;

        // A strict comparison: with 3 minutes, a delay of exactly 180,000 ms still blocks and
        // 180,001 ms passes.
        if (delay <= repeatMinutes * 60 * 1000) {
            return false;
        }


        final long lastRwAd = playerData.getLastRwWatchTimestamp();
        final long mslimit = (long)(noAdsWatchedPeriodHours * 60f * 60f * 1000f);

        delay =  now - lastRwAd;

        // With 24 hours, a rewarded ad watched 86,400,000 ms ago or earlier allows the forced ad.
        if (delay >= mslimit) {
            return true;
        }

        return false;
    }


    @EventHandler
    public void onSlotUpgrade(SlotUpgraded slotUpgraded) {
        Navigation navigation = API.get(Navigation.class);
        Navigation.NavigationState state = navigation.getState();
        // In the ASM state every upgrade triggers, and the level gate is left to
        // shouldForceAdOnThisFella. In TRADE, global level 5 is also required. Other states never
        // trigger.
        if (state == Navigation.NavigationState.ASM) {
            trigger();
            return;
        }
        final int globalLevel = (API.get(SaveData.class)).get().globalLevel;
        if (state == Navigation.NavigationState.TRADE) {
            if(globalLevel >= 5) {
                trigger();
            }
        }
    }

    @EventHandler
    public void onQuestClaim(QuestCompleteEvent questCompleteEvent) {
        AQuest quest = questCompleteEvent.quest;
        // Only main game quests trigger; a null quest or any other kind is ignored.
        if (quest == null) return;
        if (quest instanceof MainGameQuest) {
            trigger();
        }
    }

    private void removeListener() {
    }

    @EventHandler
    public void onLoot(MissionItemLootStartedEvent missionItemLootStartedEvent) {
        final PlayerData playerData = ((API.get(SaveData.class)).get());
        // This pre-check matches the level-3 gate inside shouldForceAdOnThisFella.
        if(playerData.globalLevel >= 3) {
            trigger();
        }
    }

    @EventHandler
    public void onDialogOpen(DialogShowComplete dialogShowComplete){

        final Class aClass = dialogShowComplete.getAClass();
        // Compares classes by identity, so subclasses of UpgradeDialog do not trigger.
        if (aClass != UpgradeDialog.class) return;

        final PlayerData playerData = ((API.get(SaveData.class)).get());
        if(playerData.globalLevel >= 3) {
            trigger();
        }
    }

    /**
     * Reads the interstitial settings from remote config JSON, using defaults for missing keys.
     */
    private static class AQInterstitialConfig implements Json.Serializable {

        private int startingGlobalLevel;
        private boolean enabled;
        private int interstitialCooldown;
        private int minimumSessionDuration;
        private Array<String> interstitialTriggerPoints;

        @Override
        public void write(Json json) {
            // noop, only read is supported
        }

        @Override
        public void read(Json json, JsonValue jsonValue) {
            startingGlobalLevel = jsonValue.getInt("starting_global_level", 3);
            // Only the value 1 counts as enabled; any other number, or a missing key, gives false.
            enabled = jsonValue.getInt("enabled", 0) == 1;
            interstitialCooldown = jsonValue.getInt("interstitial_cooldown", 90);
            minimumSessionDuration = jsonValue.getInt("minimum_session_duration", 60);
            try {
                // If this fails, the error is logged and the trigger point list stays null while
                // the other fields keep their parsed values.
                interstitialTriggerPoints = json.readValue("interstitial_trigger_points", Array.class, String.class, jsonValue);
            } catch (Exception e) {
                log.error("Error parsing interstitialTriggerPoints", e);
            }
        }
    }

}
