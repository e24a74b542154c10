/*
 * Connects the engine's support-provider interface to the Helpshift SDK. It logs the player in,
 * opens FAQ, single-FAQ and conversation screens, and tracks the count of unread messages.
 * initUser reads the game account ID and the current language through API. notificationsCount
 * holds the count: Helpshift events set it, opening FAQs or a conversation resets it to 0, and
 * each change is broadcast as a SupportMessageEvent. configs adds the player's metadata and custom
 * issue fields to the screens it is called for.
 */
package com.dralevia.engine.platform;

import com.helpshift.Helpshift;
import com.helpshift.HelpshiftAuthenticationFailureReason;
import com.helpshift.HelpshiftEventsListener;
import com.dralevia.engine.EngineGlobal;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.SupportMessageEvent;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.engine.platform.support.ISupportProvider;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class HSSupportImpl implements ISupportProvider<AndroidLauncherWrapper> {

    /**
     * Last unread count reported by Helpshift, or 0 once a support screen has been opened.
     */
    private int notificationsCount;
    /**
     * Set by initUser. Until then, the FAQ and conversation screens open with an empty config.
     */
    private boolean userInitialized;
    private AndroidLauncherWrapper injectable;


    @Override
    public void inject(AndroidLauncherWrapper injectable) {
        this.injectable = injectable;
    }

    @Override
    public void initUser() {
        userInitialized = true;
        Map<String, String> userConfig = new HashMap<String, String>();
        userConfig.put("appVersion", EngineGlobal.getVersion());
        userConfig.put("userId", API.get(ASaveData.class).getUniversalAccount().getCurrentGameAccountId());
        Helpshift.setLanguage(API.get(Localization.class).getCurrentLanguage().getLang().toLowerCase(Locale.ROOT));
        // Logs in with the app version and the current game account ID under the keys appVersion
        // and userId.
        Helpshift.login(userConfig);

        Helpshift.requestUnreadMessageCount(true);
        Helpshift.setHelpshiftEventsListener(new HelpshiftEventsListener() {
            @Override
            public void onEventOccurred(String eventName, Map<String, Object> metaData) {
                // Only receivedUnreadMessageCount is handled; other event names fall through.
                switch (eventName) {
                    case "receivedUnreadMessageCount":
                        // The count entry must hold an Integer for this unboxing cast to succeed.
                        // It replaces the cached count and is then fired as a SupportMessageEvent.
                        int notificationsCount = (int) metaData.get("count");
                        HSSupportImpl.this.notificationsCount = notificationsCount;
                        SupportMessageEvent supportMessageEvent =
                                API.get(EventModule.class).obtainFreeEvent(SupportMessageEvent.class);
                        supportMessageEvent.setCount(HSSupportImpl.this.notificationsCount);
                        API.get(EventModule.class).fireEvent(supportMessageEvent);
                        break;
                }
            }

            @Override
            public void onUserAuthenticationFailure(HelpshiftAuthenticationFailureReason helpshiftAuthenticationFailureReason) {

            }
        });
    }

    @Override
    public void showSupportService() {
        HashMap<String, Object> config = new HashMap<>();

        if (!userInitialized) {
            // Without initUser the screen opens with an empty config, and Helpshift is told to
            // clear the anonymous user on login.
            Helpshift.clearAnonymousUserOnLogin(true);
        } else {
            configs(config);
        }

        // Open the support screen
        Helpshift.showFAQs(injectable.getActivity(),  config);
        // The cached count is reset to 0, and that value is broadcast the same way as a count
        // update from Helpshift.
        notificationsCount = 0;
        SupportMessageEvent supportMessageEvent =
                API.get(EventModule.class).obtainFreeEvent(SupportMessageEvent.class);
        supportMessageEvent.setCount(HSSupportImpl.this.notificationsCount);
        API.get(EventModule.class).fireEvent(supportMessageEvent);

    }

    @Override
    public void showSupportConversation(String[] tags) {
        HashMap<String, Object> config = new HashMap<>();


        if (!userInitialized) {
            Helpshift.clearAnonymousUserOnLogin(true);
        } else {
            configs(config);
            // Tags are added only for an initialized user, alongside the data from configs.
            config.put("tags", tags);
        }

        Helpshift.showConversation(injectable.getActivity(), config);

        notificationsCount = 0;
        SupportMessageEvent supportMessageEvent =
                API.get(EventModule.class).obtainFreeEvent(SupportMessageEvent.class);
        supportMessageEvent.setCount(HSSupportImpl.this.notificationsCount);
        API.get(EventModule.class).fireEvent(supportMessageEvent);
    }

    @Override
    public int getActiveTicketCount() {
        return notificationsCount;
    }

    @Override
    public void showSingleFaq(String id) {
        HashMap<String, Object> config = new HashMap<>();


        // Here configs runs whether or not initUser has been called.
        configs(config);

        Helpshift.showSingleFAQ(injectable.getActivity(), id, config);
    }

    /**
     * Puts customMetadata and cifs into config. The save data fills both source maps, then
     * platforms is set to Android. Each of the six fields becomes a {type, value} map whose value
     * is read from cifsData. An ID the save data did not supply gets a null value; for example, a
     * missing purchasesum gives {type: number, value: null}.
     */
    private void configs(HashMap<String, Object> config) {
        ASaveData saveData = API.get(ASaveData.class);
        HashMap<String, String> customMetadata = new HashMap<>();
        Map<String, Object> cifs = new HashMap<>();
        Map<String, Object> cifsData = new HashMap<>();
        saveData.fillSupportMetadata(customMetadata);
        saveData.fillSupportCIFs(cifsData);
        cifsData.put("platforms", "Android");
        cifs.put("application", makeCifValue("application", cifsData, "dropdown"));
        cifs.put("support_id", makeCifValue("support_id", cifsData, "singleline"));
        cifs.put("universal_id", makeCifValue("universal_id", cifsData, "singleline"));
        cifs.put("appsflyer_id", makeCifValue("appsflyer_id", cifsData, "singleline"));
        cifs.put("purchasesum", makeCifValue("purchasesum", cifsData, "number"));
        cifs.put("platforms", makeCifValue("platforms", cifsData, "dropdown"));

        config.put("customMetadata", customMetadata);
        //Add cifs
        config.put("cifs", cifs);
    }

    private HashMap<String, Object> makeCifValue(String id, Map<String, Object> cifs, String type) {
        HashMap<String, Object> ret = new HashMap<>();
        ret.put("type", type);
        ret.put("value", cifs.get(id));
        return ret;
    }

    @Override
    public void dispose() {

    }
}
