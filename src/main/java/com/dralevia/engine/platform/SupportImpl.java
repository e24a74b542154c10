/*
 * Connects the game to the Brivino in-app support client on Android. The constructor registers
 * with the event module, so each SaveDataLoaded event runs initUser. initUser builds metadata from
 * save, attribution, platform and locale data, creates the support user from the saved userId and
 * starts the client. New-message counts from the client are reposted to the Gdx application thread
 * as SupportMessageEvent. inject must run before initUser or startSupport, because both read the
 * launcher wrapper.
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
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.auth.SaveDataLoaded;
import com.dralevia.engine.events.list.SupportMessageEvent;
import com.dralevia.engine.logic.data.APlayerData;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.engine.logic.data.AttributionData;

import java.util.Locale;
import java.util.Map;

public class SupportImpl implements ISupport<AndroidLauncherWrapper> {

    /**
     * Null until inject is called; initUser and startSupport dereference it.
     */
    private AndroidLauncherWrapper injectable;

    /**
     * Rebuilt on every initUser call, so it reflects the most recently loaded save.
     */
    private BrivinoUser          user;


    public SupportImpl () {
        EventModule eventModule = API.get(EventModule.class);
        // Registration lets the event module dispatch SaveDataLoaded to onUserDataLoaded.
        eventModule.registerEventListener(this);

    }

    @Override
    public void dispose () {
    }

    @Override
    public void initUser () {
        APlayerData data = API.get(ASaveData.class).get();
        AttributionData attributionData = API.get(ASaveData.class).getAttributionData();
        Locale locale = Locale.getDefault();
        // The username is sent empty, and utm_source is taken from the stored attribution source.
        Map<String, String> map = new MetaDataBuilder()
                .platform("Android")
                .appVersion(injectable.getAppVersion())
                .country(API.get(PlatformUtils.class).Misc().getCountry())
                .device(API.get(PlatformUtils.class).Misc().getDeviceName())
                .locale(locale.getLanguage())
                .username("")
                .addMetadata("utm_source", attributionData.getSource())
                .build();



        user = new BrivinoUser(data.userId).metadata(map);

        // Exceptions thrown by initSupport itself are caught and dropped here, while errors
        // reported later arrive through onException.
        try {
            Brivino.getInstance().initSupport(EngineGlobal.getBriviNoAppToken(), user, new BrivinoCallback() {
                @Override
                public void onInitialised() {

                }

                @Override
                public void onNewMessages(final int i) {
                    // Posting the work moves event firing onto the Gdx application thread instead
                    // of the callback's thread.
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            SupportMessageEvent anEvent = API.get(EventModule.class).obtainFreeEvent(SupportMessageEvent.class);
                            anEvent.setCount(i);
                            API.get(EventModule.class).fireEvent(anEvent);
                        }
                    });
                }

                @Override
                public void onException(BrivinoException e) {
                    e.printStackTrace();
                }
            });
        } catch (Exception e) {

        }
    }

    @Override
    public void inject (AndroidLauncherWrapper injectable) {
        this.injectable = injectable;
    }

    @EventHandler
    public void onUserDataLoaded(SaveDataLoaded saveDataLoaded) {
        // Runs on every save load, so a reload reinitialises support with the new user.
        initUser();
    }

    @Override
    public void startSupport () {
        Brivino.getInstance().showSupport(injectable.getActivity());
    }

}
