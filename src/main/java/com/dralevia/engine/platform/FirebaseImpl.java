/*
 * Adapts the engine's Firebase interface to the Android SDKs: Crashlytics and Analytics for user
 * IDs, events and non-fatal errors, Remote Config for tunable values, and Installations for
 * tokens. inject must run before the other methods, because it creates the reusable Bundle, stores
 * the launcher and builds the Analytics and Remote Config handles that they read. loadRemoteConfig
 * reports its progress through GameStartFunnel and, on success, fires FirebaseRemoteConfigFetched
 * once the fetched values are active. Async results are passed to the libGDX render thread with
 * Gdx.app.postRunnable.
 */
package com.dralevia.engine.platform;

import android.os.Bundle;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.ObjectMap;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.installations.InstallationTokenResult;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.dralevia.engine.EngineGlobal;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.FirebaseRemoteConfigFetched;
import com.dralevia.engine.events.aq.GameStartFunnel;
import com.dralevia.engine.events.aq.InitializationEvent;
import com.dralevia.engine.events.aq.InitializationResult;
import com.dralevia.engine.platform.firebase.CommonFirebase;
import com.dralevia.engine.platform.firebase.InstallationTokenRunnable;

import java.util.Map;

public class FirebaseImpl extends CommonFirebase<AndroidLauncherWrapper>{

    private AndroidLauncherWrapper launcher;
    private FirebaseAnalytics analyticsInstance;
    /**
     * Shared by every sendEvent call; mapToBundle clears it before refilling, so it holds only the
     * current event's parameters.
     */
    private Bundle bundle;
    private FirebaseRemoteConfig firebaseRemoteConfig;
    @Override
    public void setUserID(String ID) {
        // Sets the same ID on Crashlytics and Analytics; analyticsInstance stays null until inject
        // runs.
        FirebaseCrashlytics.getInstance().setUserId(ID);
        analyticsInstance.setUserId(ID);
    }
    @Override
    public void sendEvent(String eventName, ObjectMap<String, Object> params) {
        // In debug mode the event is not logged to Analytics.
        if (EngineGlobal.isDebugMode()){
            String arg = "(";
            int index = 0;
            for(ObjectMap.Entry<String, Object> param: params) {
                arg += param.key + ": " + param.value;
                if (index < (params.size - 1)) {
                    arg += ", ";
                }
                index++;
            }
        }else {
            // Only parameters of type String, Float, Integer or Boolean make it into the bundle;
            // see mapToBundle.
            mapToBundle(params, bundle);
            analyticsInstance.logEvent(eventName, bundle);
        }
    }

    @Override
    public void recordNonFatal(Throwable err, boolean fireNonFatalEvent) {
        if (fireNonFatalEvent){
            // The engine-side NonFatalEvent is fired first, and only when the caller asks for it.
            // The error then goes to Crashlytics in either case.
            NonFatalEvent.fire(err);
        }
        FirebaseCrashlytics.getInstance().recordException(err);
    }

    /**
     * Copies params into bundle by runtime type after clearing it. A value of any other type, such
     * as a Long, a Double or null, is skipped without error, so a param holding 5L does not reach
     * Analytics.
     */
    private void mapToBundle(ObjectMap<String, Object> params, Bundle bundle){
        bundle.clear();
        for (ObjectMap.Entry<String, Object> param : params) {
            if(param.value instanceof String) {
                bundle.putString(param.key, (String) param.value);
            }
            else if(param.value instanceof Float) {
                bundle.putFloat(param.key, (Float) param.value);
            }
            else if(param.value instanceof Integer) {
                bundle.putInt(param.key, (Integer) param.value);
            }
            else if(param.value instanceof Boolean) {
                bundle.putBoolean(param.key, (Boolean) param.value);
            }
        }
    }

    @Override
    public void inject(AndroidLauncherWrapper injectable) {
        bundle = new Bundle();
        launcher = injectable;
        analyticsInstance = FirebaseAnalytics.getInstance(launcher.getActivity());

        // Remote Config can fetch again at most every 60 seconds in debug mode and every 3600
        // seconds (one hour) otherwise. Fetches inside that window return cached values.
        int fetchInterval = EngineGlobal.isDebugMode() ? 60 : 3600;

        firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings =
                new FirebaseRemoteConfigSettings.Builder()
                        .setMinimumFetchIntervalInSeconds(fetchInterval)
                        .build();
        // The settings are applied asynchronously, and nothing waits for them.
        firebaseRemoteConfig.setConfigSettingsAsync(configSettings);

        super.inject(injectable);
    }

    @Override
    public void loadRemoteConfig() {

        // Opens a funnel step named remote_config_fetched. The completion listener finishes it
        // with SUCCESS, and the failure listener finishes it with FAILURE.
        GameStartFunnel gameStartFunnel = (API.get(GameStartFunnel.class));
        final InitializationEvent event = gameStartFunnel.start("remote_config_fetched");
        firebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(launcher.getActivity(), new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(Task<Boolean> task) {
                        // Skips the callback when the libGDX application no longer exists or the
                        // fetch did not succeed, which the failure listener handles.
                        if (Gdx.app == null || !task.isSuccessful()) return;
                        // The funnel step is finished before FirebaseRemoteConfigFetched fires,
                        // both on the render thread, so event handlers see the step already
                        // closed.
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                gameStartFunnel.finish(event, InitializationResult.SUCCESS);
                                API.get(EventModule.class).quickFire(FirebaseRemoteConfigFetched.class);
                            }
                        });
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                               gameStartFunnel.finish(event, InitializationResult.FAILURE);
                            }
                        });
                    }
                });



    }

    @Override
    public void setRemoteConfigDefaults(Map<String, Object> map) {
        // Defaults are set asynchronously. The getRC* readers return them for any key that has no
        // fetched value.
        firebaseRemoteConfig.setDefaultsAsync(map);
    }

    @Override
    public boolean getRCBoolean(String key) {
        return firebaseRemoteConfig.getBoolean(key);
    }

    @Override
    public double getRCDouble(String key) {
        return firebaseRemoteConfig.getDouble(key);
    }

    @Override
    public int getRCInt(String key) {
        // Reads the value as a double and truncates it toward zero: a stored 2.9 gives 2 and -2.9
        // gives -2.
        return (int) firebaseRemoteConfig.getDouble(key);
    }

    @Override
    public long getRCLong(String key) {
        return firebaseRemoteConfig.getLong(key);
    }

    @Override
    public String getRCString(String key) {
        return firebaseRemoteConfig.getString(key);
    }

    @Override
    public void getInstallationToken(InstallationTokenRunnable runnable) {
        // getToken(true) forces a fresh installation token. runnable receives it on the render
        // thread only when the task succeeds with a non-null result, and is not called otherwise.
        FirebaseInstallations.getInstance().getToken(true).addOnCompleteListener(new OnCompleteListener<InstallationTokenResult>() {
            @Override
            public void onComplete(Task<InstallationTokenResult> task) {
                if (task.isSuccessful() && task.getResult() != null) {
                    String token = task.getResult().getToken();
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            runnable.onTokenGet(token);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void dispose() {
    }
}
