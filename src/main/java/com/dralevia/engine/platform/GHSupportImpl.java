/*
 * Links the game to a support SDK. initUser builds device, locale and attribution metadata and
 * takes an account id from the save data. It then creates the SDK user and starts the SDK with a
 * callback, and showSupportService opens the support screen on the launcher's activity. The
 * callback turns new-message notices into a SupportMessageEvent fired on the game's render thread.
 */
package com.dralevia.engine.platform;

import com.badlogic.gdx.Gdx;
import com.brivino.Brivino;
import com.brivino.BrivinoCallback;
import com.brivino.BrivinoException;
import com.brivino.BrivinoUser;
import com.brivino.MetaDataBuilder;
import com.dralevia.engine.EngineGlobal;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.SupportMessageEvent;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.engine.logic.data.AttributionData;
import com.dralevia.engine.logic.data.UserPreferences;
import com.dralevia.engine.platform.support.ISupportProvider;

import java.util.Map;
import java.util.UUID;

/**
 * Connects the Brivino support SDK on Android. inject must run before initUser or
 * showSupportService, because both read the launcher wrapper.
 */
public class GHSupportImpl implements ISupportProvider<AndroidLauncherWrapper> {

    private AndroidLauncherWrapper injectable;

    /**
     * Set by initUser and null until then.
     */
    private BrivinoUser user;

    @Override
    public void inject(AndroidLauncherWrapper injectable) {
        this.injectable = injectable;
    }

    @Override
    public void dispose() {

    }
    
    @Override
    public void initUser() {
        ASaveData saveData = API.get(ASaveData.class);
        
        saveData.get();
        AttributionData attributionData = saveData.getAttributionData();

        UserPreferences.UserPrefData userPrefData = API.get(UserPreferences.class).getUserPrefData();

        // The metadata is built outside the try block, so an exception from the save data,
        // preferences or platform lookups leaves initUser; only failures after this point are
        // swallowed.
        Map<String, String> map = new MetaDataBuilder()
                .platform("Android")
                .appVersion(injectable.getAppVersion())
                .country(API.get(PlatformUtils.class).Misc().getCountry())
                .device(API.get(PlatformUtils.class).Misc().getDeviceName())
                .locale(userPrefData.getUserSelectedLanguage().getLocale().getLanguage())
                .username("")
                .addMetadata("utm_source", attributionData.getSource())
                .build();

        try {
            String account = saveData.getUniversalAccount().getCurrentGameAccount();
            // An offline account gets a fresh id on every call: "offline-" plus the first ten
            // characters of a random UUID, which are eight hex digits, a dash and one more hex
            // digit.
            if(account.equals("offline")){
                account = "offline-"+UUID.randomUUID().toString().substring(0, 10);
            }
            
            user = new BrivinoUser(account).metadata(map);
            BrivinoCallback callback = new BrivinoCallback() {
                @Override
                public void onInitialised() {
                }

                @Override
                public void onNewMessages(int count) {
                    // The SDK may report after the app has shut down; with no Gdx.app there is no
                    // render thread to post to, so the count is dropped.
                    if(Gdx.app == null) return;

                    // The event is fired from the render thread rather than the SDK's callback
                    // thread.
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            SupportMessageEvent event = API.get(EventModule.class).obtainFreeEvent(SupportMessageEvent.class);
                            event.setCount(count);
                            API.get(EventModule.class).fireEvent(event);
                        }
                    });
                }

                @Override
                public void onException(BrivinoException e) {
                    e.printStackTrace();
                }
            };

            String appToken = EngineGlobal.getBriviNoAppToken();

            // Any exception from creating the user, the callback or the SDK start is discarded by
            // the catch below, so initUser returns normally either way.
            Brivino.getInstance().initSupport(appToken, user, callback);
        } catch (Exception ignored){
        }

    }

    @Override
    public void showSupportService() {
        // Reads the wrapper stored by inject, so inject has to run first.
        Brivino.getInstance().showSupport(injectable.getActivity());
    }

    @Override
    public int getActiveTicketCount() {
        // Gives 1 when the SDK reports an open request and 0 otherwise, so the count never exceeds
        // one.
        return Brivino.getInstance().isHasActiveTicket() ? 1 : 0;
    }
}
