/*
 * Connects the engine's ad layer to AppLovin MAX mediation on Android. A consent step runs first:
 * the Usercentrics CMP when it is enabled and present, otherwise Google UMP. That step starts the
 * AppLovin SDK, then loads segmentation, and only after that calls the inherited initialized().
 * Ads are created lazily in loadAdImpl and cached in two maps keyed by the original ad unit
 * string; isAdUnitReady and showAdImpl read from those maps. A listener per ad unit reports load,
 * failure, hide and reward events back to CommonAds, and one shared revenue listener forwards each
 * paid impression to AppsFlyer and Firebase Analytics.
 */
package com.dralevia.engine.platform;

import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxNetworkResponseInfo;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinCmpError;
import com.applovin.sdk.AppLovinCmpService;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkSettings;
import com.appsflyer.AFAdRevenueData;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.MediationNetwork;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.ObjectMap;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.dralevia.engine.EngineGlobal;
import com.dralevia.engine.ads.AdUnits;
import com.dralevia.engine.ads.CommonAds;
import com.dralevia.engine.ads.RequesterTicket;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.al.ALSDKinitializedEvent;
import com.dralevia.engine.events.aq.GameStartFunnel;
import com.dralevia.engine.events.aq.InitializationEvent;
import com.dralevia.engine.events.aq.InitializationResult;
import com.dralevia.engine.events.list.GameStartEvent;
import com.dralevia.engine.segmentation.Segmentation;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The launcher wrapper arrives through inject, not the constructor, so every method that touches
 * the activity or the SDK instance depends on inject having run first.
 */
public class AppLovinAdsImpl extends CommonAds<AndroidLauncherWrapper> {

    private static final Logger log = LoggerFactory.getLogger(AppLovinAdsImpl.class);

    /**
     * Null until inject; the revenue listener, ad creation, showing and both init paths all read
     * the activity from it.
     */
    private AndroidLauncherWrapper launcher;

    /**
     * Holds rewarded ads only. The key is the original ad unit string even when the ad was created
     * with a segmentation override ID, so show and readiness lookups by original string still find
     * it. Every access locks the map itself.
     */
    private final ObjectMap<String, MaxRewardedAd> ticketToAdMap = new ObjectMap<>();
    /**
     * Interstitial counterpart of ticketToAdMap, with the same key and the same rule of locking
     * the map on each access.
     */
    private final ObjectMap<String, MaxInterstitialAd> interstitialAdMap = new ObjectMap<>();

    /**
     * Built only on the Google UMP path; initializeSdkAfterConsentInfo passes it to
     * AppLovinSdk.getInstance, so it must be set before that method runs.
     */
    private AppLovinSdkSettings appLovinSdkSettings;
    /**
     * Set only when the UMP consent info update fails. Initialization still goes ahead in that
     * case.
     */
    private boolean consentInformationFailed;
    /**
     * Set when UMP reports consent status REQUIRED; initializeSdkAfterConsentInfo checks it both
     * before and after SDK start.
     */
    private boolean consentRequired;
    private Segmentation segmentation;
    private Boolean currentReadConsentStatus;

    /**
     * Shared by every created ad. Revenue is always reported as USD. For an impression worth
     * 0.0125 from a network named N, AppsFlyer receives (N, APPLOVIN_MAX, USD, 0.0125) with
     * ad_unit, ad_type and placement extras, and Firebase logs ad_impression with value 0.0125 and
     * the same format and unit.
     */
    private final MaxAdRevenueListener maxAdRevenueListener = ad -> {
        final Map<String, Object> networkObject = new HashMap<>();
        networkObject.put("ad_unit", ad.getAdUnitId());
        networkObject.put("ad_type", ad.getFormat().getLabel());
        networkObject.put("placement", ad.getPlacement());
        AFAdRevenueData adRevenueData = new AFAdRevenueData(
                ad.getNetworkName(),
                MediationNetwork.APPLOVIN_MAX, "USD",
                ad.getRevenue());
        AppsFlyerLib.getInstance().logAdRevenue(adRevenueData, networkObject);
        // Reads the activity from launcher; this listener is only attached to ads built in
        // loadAdImpl, which already requires launcher.
        FirebaseAnalytics instance = FirebaseAnalytics.getInstance(launcher.getActivity());
        Bundle params = new Bundle();
        params.putString("ad_platform", "appLovin");
        params.putString("ad_source", ad.getNetworkName());
        params.putString("ad_format", ad.getFormat().getLabel());
        params.putString("ad_unit_name", ad.getAdUnitId());
        params.putDouble("value", ad.getRevenue());
        params.putString("currency", "USD");
        instance.logEvent("ad_impression", params);
    };

    /**
     * Reported by isInGDPR. It stays false until a consent step sets it: the CMP's answer on the
     * Usercentrics path, or UMP status REQUIRED or OBTAINED.
     */
    private boolean gdprZone = false;
    /**
     * Flipped by onGameStart and read by checkAndStartInit when initialization is held back until
     * the game starts.
     */
    private boolean gameStarted = false;


    public AppLovinAdsImpl () {
        EventModule eventModule = API.get(EventModule.class);
        eventModule.registerEventListener(this);
    }

    /**
     * Checks readiness first, so an unknown or unloaded unit reports failure with message "Ad not
     * loaded", code "1" and network "internal" instead of showing. Any unit that is not
     * interstitial is treated as rewarded.
     */
    @Override
    public void showAdImpl (RequesterTicket requester, final String placement) {
        if (!isAdUnitReady(requester.getAdUnit())) {
            failedToShowAd("Ad not loaded", "1", "internal");
            return;
        }

        if (requester.getAdUnit().isInterstitial()) {
            final MaxInterstitialAd interstitialAd;

            // The lookup happens on the calling thread under the lock, and only the captured
            // reference is used on the UI thread, so the runnable never touches the map.
            synchronized (interstitialAdMap) {
                interstitialAd = interstitialAdMap.get(requester.getAdUnit().getOriginalAdUnitString());
            }

            launcher.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run () {
                    interstitialAd.showAd(placement, launcher.getActivity());
                }
            });
        } else {
            final MaxRewardedAd maxRewardedAd;

            synchronized (ticketToAdMap) {
                maxRewardedAd = ticketToAdMap.get(requester.getAdUnit().getOriginalAdUnitString());
            }

            // MAX ads are shown from the Android UI thread, with the launcher's activity as host.
            launcher.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run () {
                    maxRewardedAd.showAd(placement, launcher.getActivity());
                }
            });
        }
    }

    /**
     * Segmentation is created before init starts because both init paths call segmentation.init
     * from their SDK callbacks.
     */
    @Override
    public void inject (AndroidLauncherWrapper launcher) {
        this.launcher = launcher;

        segmentation = new Segmentation();

        checkAndStartInit();
    }

    /**
     * The Usercentrics path needs both the global flag and a non-null CMP; if either is missing,
     * Google UMP handles consent.
     */
    private void determineAndInit () {
        if(EngineGlobal.isUsercentricsEnabled() && API.get(PlatformUtils.class).Cmp() != null) {
            initWithUsercentrics();
        } else {
            initWithGoogleUMP();
        }
    }

    /**
     * Called from inject and from onGameStart. With the inherited delay flag set, an inject that
     * arrives before the game start does nothing here, and the later GameStartEvent triggers init.
     * Without the flag, inject starts init at once and onGameStart only records the flag.
     */
    private void checkAndStartInit () {
        if(DELAY_INITIALIZATION_UNTIL_GAME_START) {
            if(gameStarted) {
                determineAndInit();
            }
        } else {
            determineAndInit();
        }
    }

    @EventHandler
    public void onGameStart(GameStartEvent gameStartEvent) {
        gameStarted = true;

        if(DELAY_INITIALIZATION_UNTIL_GAME_START) {
            checkAndStartInit();
        }
    }

    /**
     * The GDPR flag comes straight from the CMP. The "ads_ready" funnel step opens before SDK
     * start and closes with SUCCESS in the callback. The AppsFlyer ID is read up front and
     * captured for the callback.
     */
    private void initWithUsercentrics () {
        gdprZone = API.get(PlatformUtils.class).Cmp().isInGDPR();

        AppLovinSdk.getInstance(launcher.getActivity()).setMediationProvider("max");
        GameStartFunnel gameStartFunnel = API.get(GameStartFunnel.class);
        InitializationEvent adsReadyEvent = gameStartFunnel.start("ads_ready");

        String appsFlyerId = API.get(PlatformUtils.class).AppsFlyer().getAppsFlyerID();
        AppLovinSdk.initializeSdk(launcher.getActivity(), new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized (final AppLovinSdkConfiguration configuration) {
                // When the Gdx application is gone, the callback stops here: the funnel step is
                // never finished and initialized() is never reached.
                if (Gdx.app == null) {
                    return;
                }

                // The rest runs on the Gdx render thread, so the event fire, segmentation and
                // base-class state change all happen there.
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run () {
                        gameStartFunnel.finish(adsReadyEvent, InitializationResult.SUCCESS);

                        EventModule eventModule = API.get(EventModule.class);
                        eventModule.quickFire(ALSDKinitializedEvent.class);
                        segmentation.init(appsFlyerId, new Segmentation.NewAdIdListener() {
                            @Override
                            public void onConfigLoaded() {
                                segmentation.getCustomAdID();
                                // initialized() is reached only after the segmentation config has
                                // loaded; loadAdImpl reads the custom ad ID from the same
                                // segmentation object.
                                initialized();
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Builds SDK settings with AppLovin's terms-and-privacy flow enabled and a privacy policy URI.
     * It then requests a UMP consent update with default parameters. Both the success and failure
     * callbacks lead to initializeSdkAfterConsentInfo, so the SDK starts either way.
     */
    private void initWithGoogleUMP() {
        appLovinSdkSettings = new AppLovinSdkSettings(launcher.getActivity());
        appLovinSdkSettings.getTermsAndPrivacyPolicyFlowSettings().setEnabled(true);
        appLovinSdkSettings.getTermsAndPrivacyPolicyFlowSettings().setPrivacyPolicyUri(Uri.parse("https://publisher.example/privpolicy/"));

        String IABTCString = PreferenceManager.getDefaultSharedPreferences(launcher.getActivity()).getString("IABTCF_TCString", "");
        if (!IABTCString.isEmpty()) {
        } else {
        }

        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .build();

        final ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(launcher.getActivity());
        consentInformation.requestConsentInfoUpdate(
                launcher.getActivity(),
                params,
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        // The consent information state was updated.

                        if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                            // REQUIRED sets both flags and OBTAINED sets only gdprZone; any other
                            // status leaves both as they were, which is false on a first run.
                            consentRequired = true;
                            gdprZone = true;
                        }

                        if(consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED) {
                            gdprZone = true;
                        }

                        initializeSdkAfterConsentInfo();
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(FormError formError) {
                        // Failure leaves gdprZone untouched, so isInGDPR keeps reporting false
                        // unless it was set earlier.
                        consentInformationFailed = true;
                        initializeSdkAfterConsentInfo();
                    }
                });
    }

    /**
     * Relies on appLovinSdkSettings from initWithGoogleUMP. Unlike the Usercentrics path, it opens
     * no funnel step, and it reads the AppsFlyer ID only inside the render-thread runnable.
     */
    private void initializeSdkAfterConsentInfo () {
        if (consentRequired) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run () {
                }
            });
        }

        // This getInstance overload applies the privacy flow settings built in initWithGoogleUMP
        // to the SDK instance.
        AppLovinSdk instance = AppLovinSdk.getInstance(appLovinSdkSettings, launcher.getActivity());
        instance.setMediationProvider("max");
        instance.initializeSdk(new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized (final AppLovinSdkConfiguration configuration) {
                // Same guard as the Usercentrics path: without a Gdx application, no event fires
                // and initialized() is never called.
                if (Gdx.app == null) {
                    return;
                }

                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run () {
                        String IABTCString = PreferenceManager.getDefaultSharedPreferences(launcher.getActivity()).getString("IABTCF_TCString", "");
                        if (consentRequired) {
                            if (!IABTCString.isEmpty()) {
                            } else {
                            }
                        }

                        EventModule eventModule = API.get(EventModule.class);
                        eventModule.quickFire(ALSDKinitializedEvent.class);
                        segmentation.init(API.get(PlatformUtils.class).AppsFlyer().getAppsFlyerID(), new Segmentation.NewAdIdListener() {
                            @Override
                            public void onConfigLoaded() {
                                segmentation.getCustomAdID();
                                initialized();
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Rewarded units may be created under segmentation's custom ID, which is also recorded on the
     * unit, while interstitials always use the original ID. The override matters only on first
     * creation. For example, original "A" with custom "B" yields a MaxRewardedAd for "B" stored
     * under "A"; a later call finds it cached and only reloads it.
     */
    @Override
    protected void loadAdImpl (final AdUnits.AdUnitData adUnit) {
        String customAdId = adUnit.getOriginalAdUnitString();
        if(!adUnit.isInterstitial() && this.segmentation.getCustomAdID() != null) {
            customAdId = this.segmentation.getCustomAdID();

            adUnit.setOverridenSegmentationAdUnit(customAdId);
        }

        // Checking both maps keeps one original ID from being created twice under different
        // formats.
        boolean cached;

        synchronized (ticketToAdMap) {
            cached = ticketToAdMap.containsKey(adUnit.getOriginalAdUnitString());
        }

        synchronized (interstitialAdMap) {
            cached = cached || interstitialAdMap.containsKey(adUnit.getOriginalAdUnitString());
        }

        if(!cached) {
            if(adUnit.isInterstitial()) {
                MaxInterstitialAd maxInterstitialAd = new MaxInterstitialAd(customAdId, launcher.getActivity());
                maxInterstitialAd.setListener(new RewardedAdListener(adUnit));
                maxInterstitialAd.setRevenueListener(maxAdRevenueListener);

                synchronized (interstitialAdMap) {
                    interstitialAdMap.put(adUnit.getOriginalAdUnitString(), maxInterstitialAd);
                }
            } else {
                // Rewarded ads come from MaxRewardedAd.getInstance, while interstitials are built
                // with a constructor; both get a fresh listener bound to this unit.
                MaxRewardedAd maxRewardedAd = MaxRewardedAd.getInstance(customAdId, launcher.getActivity());

                maxRewardedAd.setListener(new RewardedAdListener(adUnit));
                maxRewardedAd.setRevenueListener(maxAdRevenueListener);

                synchronized (ticketToAdMap) {
                    ticketToAdMap.put(adUnit.getOriginalAdUnitString(), maxRewardedAd);
                }
            }
        }

        // loadAd runs on every call, for new and cached ads alike, and it runs under the map lock.
        synchronized (ticketToAdMap) {
            if(ticketToAdMap.containsKey(adUnit.getOriginalAdUnitString())) {
                ticketToAdMap.get(adUnit.getOriginalAdUnitString()).loadAd();
            }
        }

        synchronized (interstitialAdMap) {
            if(interstitialAdMap.containsKey(adUnit.getOriginalAdUnitString())) {
                interstitialAdMap.get(adUnit.getOriginalAdUnitString()).loadAd();
            }
        }
    }

    /**
     * Rewarded entries are checked before interstitial ones. A unit never passed to loadAdImpl is
     * in neither map and yields false, which makes showAdImpl report "Ad not loaded".
     */
    @Override
    public boolean isAdUnitReady(AdUnits.AdUnitData adUnit) {
        synchronized (ticketToAdMap) {
            if(ticketToAdMap.containsKey(adUnit.getOriginalAdUnitString())) {
                return ticketToAdMap.get(adUnit.getOriginalAdUnitString()).isReady();
            }
        }

        synchronized (interstitialAdMap) {
            if(interstitialAdMap.containsKey(adUnit.getOriginalAdUnitString())) {
                return interstitialAdMap.get(adUnit.getOriginalAdUnitString()).isReady();
            }
        }

        return false;
    }

    @Override
    public void showDebug () {
        launcher.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run () {
                AppLovinSdk.getInstance(launcher.getActivity()).showMediationDebugger();
            }
        });
    }

    @Override
    public void showAppLovinConsentFlow() {
        AppLovinSdk.getInstance(launcher.getActivity()).getCmpService().showCmpForExistingUser(launcher.getActivity(), new AppLovinCmpService.OnCompletedListener() {
            @Override
            public void onCompleted(AppLovinCmpError appLovinCmpError) {
                if(appLovinCmpError == null) {
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            }
        });
    }

    @Override
    public boolean isInGDPR() {
        return gdprZone;
    }

    @Override
    public void dispose () {

    }

    /**
     * One instance per created ad, used for interstitials as well as rewarded ads. It holds the
     * engine's unit data so callbacks report to CommonAds by unit rather than by MAX ad unit ID.
     */
    private class RewardedAdListener implements MaxRewardedAdListener {

        private AdUnits.AdUnitData adUnitData;

        public RewardedAdListener(AdUnits.AdUnitData adUnit) {
            this.adUnitData = adUnit;
        }

        @Override
        public void onAdLoaded (final MaxAd ad) {
            // Loads of any format other than rewarded or interstitial are only logged and never
            // marked as loaded.
            if(ad.getFormat() != MaxAdFormat.REWARDED && ad.getFormat() != MaxAdFormat.INTERSTITIAL) {
                log.info("Not at ad we care about {}", ad.getAdUnitId());
                return;
            }

            onAdUnitLoaded(adUnitData);
        }

        @Override
        public void onAdDisplayed (MaxAd maxAd) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run () {
                }
            });
        }

        /**
         * Reloading starts immediately on the SDK callback thread. Interstitials count as watched
         * when closed, passing the ad's revenue. Rewarded completion comes from onUserRewarded
         * instead.
         */
        @Override
        public void onAdHidden (final MaxAd ad) {
            startLoadingAd(adUnitData);

            if(ad.getFormat() == MaxAdFormat.INTERSTITIAL) {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run () {
                        onCurrentRewardVideoWatched(false, false, ad.getRevenue(), false, adUnitData.isInterstitial());
                    }
                });
            }
        }

        @Override
        public void onAdClicked (MaxAd maxAd) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run () {

                }
            });
        }

        /**
         * Reports the name of the last waterfall response in FAILED_TO_LOAD state. If responses A
         * and B both failed, "B" is sent; with no waterfall or no failed response, the network is
         * "". The numeric error code is turned into a string by concatenation.
         */
        @Override
        public void onAdLoadFailed (final String adUnitId, final MaxError error) {
            log.info("Failed to load ad unit {}", adUnitId);

            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run () {
                    String mediatedNetwork = "";

                    if(error.getWaterfall() != null) {
                        for (MaxNetworkResponseInfo response : error.getWaterfall().getNetworkResponses()) {
                            if (response != null) {
                                if (response.getAdLoadState().equals(MaxNetworkResponseInfo.AdLoadState.FAILED_TO_LOAD)) {
                                    mediatedNetwork = response.getMediatedNetwork().getName();
                                }
                            }
                        }
                    }

                    onAdUnitFailedToLoad(adUnitData, error.getMessage(), error.getCode() + "", mediatedNetwork);
                }
            });
        }

        /**
         * Uses the same waterfall scan as load failures, but reports through failedToShowAd rather
         * than against the unit.
         */
        @Override
        public void onAdDisplayFailed (final MaxAd ad, final MaxError error) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run () {
                    String mediatedNetwork = "";

                    if(error.getWaterfall() != null) {
                        for (MaxNetworkResponseInfo response : error.getWaterfall().getNetworkResponses()) {
                            if (response != null) {
                                if (response.getAdLoadState().equals(MaxNetworkResponseInfo.AdLoadState.FAILED_TO_LOAD)) {
                                    mediatedNetwork = response.getMediatedNetwork().getName();
                                }
                            }
                        }
                    }

                    failedToShowAd(error.getMessage(), error.getCode() + "", mediatedNetwork);
                }
            });
        }

        /**
         * Unlike the other callbacks, this one is not posted to the Gdx thread, so the base class
         * is called on whatever thread the SDK uses.
         */
        @Override
        public void onUserRewarded (MaxAd ad, MaxReward reward) {
            onCurrentRewardVideoWatched(false, false, ad.getRevenue(), false, adUnitData.isInterstitial());
        }
    }

}
