/*
 * Combines two support providers, both built by reflection, and uses the one named gh only when
 * the remote config flag "ghelphy_enabled" is true. Three startup signals can come in any order:
 * inject, the remote config fetch and the save data load. The three flags record which have
 * arrived. The providers get the launcher only once injection and the config fetch have both
 * happened, and users are initialized only once all three have. Support screens open in the gh
 * provider only while it is enabled and has open tickets; otherwise they open in the hs provider.
 */
package com.dralevia.engine.platform.support;

import com.badlogic.gdx.utils.reflect.ClassReflection;
import com.badlogic.gdx.utils.reflect.ReflectionException;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.FirebaseRemoteConfigFetched;
import com.dralevia.engine.events.auth.SaveDataLoaded;
import com.dralevia.engine.platform.PlatformUtils;

public class SupportWrapper<T> implements ISupportProvider<T> {

    /**
     * Outside dispose, the gh provider is used only while ghEnabled is true, and dispose tears
     * down both providers whatever the flag is.
     */
    private ISupportProvider ghSupportProvider;
    private ISupportProvider hsSupportProvider;

    /**
     * Together these three flags form the readiness gate that inject, onUserDataLoaded and
     * onRemoteConfigFetched each check before going further.
     */
    private boolean isInjected;
    private boolean remoteConfigFetched;
    private boolean isDataLoaded;
    /**
     * Stays false until the remote config is read, so until then all routing goes to the hs
     * provider.
     */
    private boolean ghEnabled;

    private T launcher;

    public SupportWrapper() {
        // Registering here lets the @EventHandler methods below receive SaveDataLoaded and
        // FirebaseRemoteConfigFetched events.
        API.get(EventModule.class).registerEventListener(this);

        try {
            // Both classes are looked up by name through libGDX reflection at run time; a missing
            // class or a failed instantiation makes the constructor throw a RuntimeException.
            ghSupportProvider = (ISupportProvider) ClassReflection.newInstance(ClassReflection.forName("com.dralevia.engine.platform." + "GHSupportImpl"));
            hsSupportProvider = (ISupportProvider) ClassReflection.newInstance(ClassReflection.forName("com.dralevia.engine.platform." + "HSSupportImpl"));
        } catch (ReflectionException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void inject(T injector) {
        this.launcher = injector;
        this.isInjected = true;

        // Before the config fetch the gh flag is unknown, so only the launcher is stored here and
        // onRemoteConfigFetched finishes the injection later.
        if(!remoteConfigFetched) {
            return;
        }
        ghEnabled = API.get(PlatformUtils.class).Firebase().getRCBoolean("ghelphy_enabled");
        if (ghEnabled) {
            ghSupportProvider.inject(launcher);
        }
        hsSupportProvider.inject(launcher);

        if(isDataLoaded) {
            initUser();
        }
    }

    @EventHandler
    public void onUserDataLoaded(SaveDataLoaded userDataLoadedEvent) {
        isDataLoaded = true;

        // initUser must wait until the providers are injected, which needs both injection and the
        // config fetch.
        if(isInjected && remoteConfigFetched) {
            initUser();
        }
    }

    @Override
    public void initUser() {
        if (ghEnabled) {
            ghSupportProvider.initUser();
        }
        hsSupportProvider.initUser();
    }

    @EventHandler
    public void onRemoteConfigFetched(FirebaseRemoteConfigFetched event) {
        remoteConfigFetched = true;
        // The flag is read before the injection check, so routing follows the config even while
        // the launcher is still missing.
        ghEnabled = API.get(PlatformUtils.class).Firebase().getRCBoolean("ghelphy_enabled");

        if(!isInjected) {
            return;
        }

        if (ghEnabled) {
            ghSupportProvider.inject(launcher);
        }
        hsSupportProvider.inject(launcher);

        if(isDataLoaded) {
            initUser();
        }
    }

    @Override
    public void showSingleFaq(String faqId) {
        // FAQs are only in the hs provider.
        hsSupportProvider.showSingleFaq(faqId);
    }

    @Override
    public void showSupportService() {
        if (ghEnabled) {
            // Example: gh is enabled but reports 0 active tickets, so the hs provider opens; with
            // 2 tickets the gh provider opens.
            if (ghSupportProvider.getActiveTicketCount() > 0) {
                ghSupportProvider.showSupportService();
            } else {
                hsSupportProvider.showSupportService();
            }
        } else {
            hsSupportProvider.showSupportService();
        }
    }

    @Override
    public void showSupportConversation(String[] tags) {
        // Routed as showSupportService: the gh provider only while it has open tickets.
        if (ghEnabled && ghSupportProvider.getActiveTicketCount() > 0) {
            ghSupportProvider.showSupportConversation(tags);
        } else {
            hsSupportProvider.showSupportConversation(tags);
        }
    }

    @Override
    public int getActiveTicketCount() {
        // Example: gh reports 2 and hs reports 1, giving 3; with gh disabled only the 1 from hs is
        // counted.
        int activeTicketsCount = 0;
        if (ghEnabled) {
            activeTicketsCount += ghSupportProvider.getActiveTicketCount();
        }
        activeTicketsCount += hsSupportProvider.getActiveTicketCount();
        return activeTicketsCount;
    }

    @Override
    public void dispose() {
        ghSupportProvider.dispose();
        hsSupportProvider.dispose();
    }
}
