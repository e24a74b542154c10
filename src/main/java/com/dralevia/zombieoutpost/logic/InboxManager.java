/*
 * Loads inbox messages through InboxClient. On success it stores the model, registers each item's
 * rewards with SmartPayloadManager, refreshes an open InboxDialog, reports to the caller and
 * updates the inbox notification state. All members are static, so the class only coordinates
 * these services.
 */
package com.dralevia.zombieoutpost.logic;

import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.inbox.InboxClient;
import com.dralevia.engine.inbox.InboxDataModel;
import com.dralevia.engine.inbox.InboxItemDataModel;
import com.dralevia.engine.network.APICallback;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.burger.InboxNotificationProvider;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.dialogs.InboxDialog;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InboxManager {

    /**
     * Prefix for the smart payload keys built in initSmartPayloads.
     */
    private final static String SYSTEM_ID = "inbox";
    private static final Logger log = LoggerFactory.getLogger(InboxManager.class);

    public static void loadInboxMessages (APICallback<InboxDataModel> callback) {

        // Everything here runs only on success with a non-null model. On failure the outcome is
        // logged and reported to the caller's callback as failed.
        API.get(InboxClient.class).loadInboxMessages((value, failed) -> {
            if (!failed && value != null) {
                API.get(InboxClient.class).setCurrentInboxModelFrom(value);

                initSmartPayloads(value);

                if (DialogManager.isOpen(InboxDialog.class)) {
                    // The dialog is refreshed from the client's current model, just stored above,
                    // not from the raw response.
                    DialogManager.get(InboxDialog.class).applyData(API.get(InboxClient.class).getCurrentInboxModel(), false);
                }

                // The caller hears of success before the notification state is updated.
                if (callback != null) {
                    callback.handle(value, false);
                }

                NotificationsManager.updateNotificationState(InboxNotificationProvider.class);
            } else {
                log.info("FUCKING ERRROR: " + failed);
                // A success with a null model also lands here and is reported as failed, with that
                // null value.
                if (callback != null) {
                    callback.handle(value, true);
                }
            }
        });
    }

    private static void initSmartPayloads (InboxDataModel inboxDataModel) {
        // Each item gets its own key, SYSTEM_ID joined with an underscore and the item id, e.g.
        // inbox_42 for id 42.
        for (InboxItemDataModel item : inboxDataModel.getItems()) {
            Array<ARewardPayload> rewards = item.getPayload().getRewards();

            API.get(SmartPayloadManager.class).initSystem(MiscUtils.append(SYSTEM_ID, "_", item.getId()).toString(), rewards);
        }
    }
}
