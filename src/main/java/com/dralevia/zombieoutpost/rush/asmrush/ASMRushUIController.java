/*
 * Decides what every ASM open button shows (the base layout, trade layout and looting page
 * buttons) and downloads a map's preview icon for them. reEvaluateASMButtonsState is the entry
 * point. It retries every five seconds until the base and trade buttons exist, then runs each
 * button through an ordered decision chain of tutorial state, session blocking, first load, being
 * inside the event, gift promises, inbox deliveries, preview and upcoming events. The static
 * methods share no state. The instance keeps the preview provider and the downloaded icon, and it
 * applies download results on the render thread through postRunnable.
 */
package com.dralevia.zombieoutpost.rush.asmrush;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Timer;
import com.dralevia.engine.api.API;
import com.dralevia.engine.inbox.InboxClient;
import com.dralevia.engine.inbox.InboxDataModel;
import com.dralevia.engine.inbox.InboxItemDataModel;
import com.dralevia.engine.logic.tutorial.TutorialFeatureManager;
import com.dralevia.engine.logic.tutorial.TutorialFeatureManager.FeatureState;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.realm.RealmClient;
import com.dralevia.engine.scheduler.CalendarEntry;
import com.dralevia.engine.scheduler.RealmConfigResponseModel;
import com.dralevia.engine.utils.GdxPromise;
import com.dralevia.zombieoutpost.data.ASMGiftPromise;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.logic.CalendarManager;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.awesome.ASMEnterButtonNotificationProvider;
import com.dralevia.zombieoutpost.logic.tutorial.features.ASMEventFeature;
import com.dralevia.zombieoutpost.rush.GlobalRushSystem;
import com.dralevia.zombieoutpost.rush.RushResourceDownloadType;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.buttons.ASMLTEOpenButton;
import com.dralevia.zombieoutpost.ui.dialogs.EventRewardsDeliveryDialog;
import com.dralevia.zombieoutpost.ui.pages.missions.LootingPage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ASMRushUIController implements Disposable {
    private static final Logger log = LoggerFactory.getLogger(ASMRushUIController.class);

    private TextureRegion downloadedIcon;

    /**
     * Only the base and trade buttons are required; the looting page button is optional and is
     * picked up when present.
     */
    private static boolean areRequiredASMButtonsReady() {
        GameUI gameUI = GameUI.get();

        if (gameUI == null) {
            return false;
        }

        if (gameUI.getBaseUILayout() == null || gameUI.getTradeUILayout() == null) {
            return false;
        }

        if (gameUI.getBaseUILayout().getAsmLteOpenButton() == null) {
            return false;
        }

        return gameUI.getTradeUILayout().getAsmLteOpenButton() != null;
    }

    /**
     * Collects up to three buttons. The looting page button is added only when that page exists
     * and its scene UI has one.
     */
    private static Array<ASMLTEOpenButton> getAvailableASMButtons() {
        Array<ASMLTEOpenButton> asmButtons = new Array<>();

        GameUI gameUI = GameUI.get();

        if (gameUI == null) {
            return asmButtons;
        }

        if (gameUI.getBaseUILayout() != null && gameUI.getBaseUILayout().getAsmLteOpenButton() != null) {
            asmButtons.add(gameUI.getBaseUILayout().getAsmLteOpenButton());
        }
        if (gameUI.getTradeUILayout() != null && gameUI.getTradeUILayout().getAsmLteOpenButton() != null) {
            asmButtons.add(gameUI.getTradeUILayout().getAsmLteOpenButton());
        }

        if (!PageManager.pageExists(LootingPage.class)) {
            return asmButtons;
        }

        LootingPage lootingPage = PageManager.get(LootingPage.class);

        if (lootingPage.getSceneUI() != null && lootingPage.getSceneUI().getAsmLteOpenButton() != null) {
            asmButtons.add(lootingPage.getSceneUI().getAsmLteOpenButton());
        }

        return asmButtons;
    }


    public static void reEvaluateASMButtonsState() {
        // The notification state is updated on every call, including those that only schedule a
        // retry.
        NotificationsManager.updateNotificationState(ASMEnterButtonNotificationProvider.class);

        if (!areRequiredASMButtonsReady()) {
            // Retries every five seconds with no limit until both required buttons exist. Until
            // then no button is changed.
            Timer.schedule(new Timer.Task() {
                @Override
                public void run() {
                    reEvaluateASMButtonsState();
                }
            }, 5f);
            return;
        }

        for (ASMLTEOpenButton ASMLTEOpenButton : getAvailableASMButtons()) {
            reEvaluateASMButtonState(ASMLTEOpenButton);
        }

    }

    /**
     * The first matching branch decides the button. The tutorial state comes first, so a LOCKED
     * feature hides the button and an UNLOCKED one shows its initial state regardless of events.
     * Other states continue to the session, load, inside-event, promise and inbox checks.
     */
    private static void reEvaluateASMButtonState(ASMLTEOpenButton ASMLTEOpenButton) {
        PlayerData playerData = API.get(SaveData.class).get();

        FeatureState state = API.get(TutorialFeatureManager.class).getFeature(ASMEventFeature.class).getState();

        if (state == FeatureState.LOCKED) {
            ASMLTEOpenButton.hide();
            return;
        } else if (state == FeatureState.UNLOCKED) {
            ASMLTEOpenButton.show(true);
            ASMLTEOpenButton.setInitialState();
            ASMLTEOpenButton.updateButtonCell();
            log.info("Its locked tut");
            return;
        } else if (shouldHideLootingPageButtonForCurrentSession(ASMLTEOpenButton)) {
            ASMLTEOpenButton.hide();
            return;
        } else if (API.get(GlobalRushSystem.class) != null && !API.get(GlobalRushSystem.class).isFirstTimeLoadComplete()) {
            ASMLTEOpenButton.hide();
            return;
        } else if (ASMRushController.isInside()) {
            //we are inside ASM, so all buttons should hide
            ASMLTEOpenButton.hide();
            return;
        } else if (playerData.getAsmGiftPromise() != null) {
            ASMGiftPromise promise = playerData.getAsmGiftPromise();

            ASMRushController asmRushController = ASMRushController.get();

            // A promise for the running event keeps the reward state for one day. Otherwise the
            // inbox is searched for a delivery matching the promise's event id.
            if (asmRushController != null && asmRushController.getModel().getEventId().equals(promise.getEId())) {
                long tm = promise.getTm();

                // The promise time is compared with seconds, so it is also in seconds. For
                // example, tm 1000 and now 87401 gives 86401, which is over 86400, so the promise
                // is dropped.
                long currentTs = API.get(PlatformUtils.class).Misc().currentTimeMillis() / 1000;

                // drop the promise after 1 day
                if (currentTs - tm > 60 * 60 * 24) {
                    playerData.setAsmGiftPromise(null);
                    // The re-evaluation covers all buttons. With the promise now null it takes the
                    // no-promise path and cannot come back to this branch.
                    reEvaluateASMButtonsState(); // manual recursion has to be done bcs other paths depend on no promise
                    log.info("Removing promise and re-evaluating ASM button state");
                    return;
                } else {
                    // Falls through to the updateButtonCell call at the end of the method.
                    ASMLTEOpenButton.setRewardState();
                    ASMLTEOpenButton.show(true);
                    log.info("SHowing because we have a promise");
                }
            } else {
                // Covers the cases with no controller or with a promise from another event. The
                // matching delivery decides between the reward state and clearing the promise.
                InboxItemDataModel promiseModel = findAsmDeliveryInInbox(promise);

                if (promiseModel != null) {
                    // reward state
                    ASMLTEOpenButton.setRewardState();
                    ASMLTEOpenButton.show(true);
                    ASMLTEOpenButton.updateButtonCell();

                    DialogManager.get(EventRewardsDeliveryDialog.class).notifyReceivedDelivery();
                    return;
                } else {
                    // clear promise and reevaluate
                    playerData.setAsmGiftPromise(null);
                    reEvaluateASMButtonsState(); // manual recursion has to be done bcs other paths depend on no promise
                    return;
                }
            }
        } else {
            // if any ASM delivery is waiting in the inbox, show the reward button
            InboxItemDataModel asmInboxItem = findFirstAsmDeliveryInInbox();
            if (asmInboxItem != null) {
                ASMLTEOpenButton.setRewardState();
                ASMLTEOpenButton.show(true);
                log.info("some reward is available, button is visible");
            } else {
                // Nothing is waiting to be delivered, so the delivery dialog is hidden if it is
                // open.
                DialogManager.get(EventRewardsDeliveryDialog.class).hideIfShown();

                ASMRushController asmRushController = ASMRushController.get();

                boolean asmButtonPreviewAllowed = asmRushController != null && asmRushController.isAsmButtonPreviewAllowed();

                // Preview is allowed only with a controller present, so a missing controller
                // always ends at the upcoming check.
                if ((asmRushController == null || !asmRushController.getModel().isLocked())) {

                    if (asmButtonPreviewAllowed) {
                        // if preview is allowed, we should be showing preview
                        ASMLTEOpenButton.enablePreview(asmRushController);
                        ASMLTEOpenButton.show(true);
                        log.info("no controller or not locked  Showing preview button, controller is not null and preview is allowed");
                    } else {
                        if (!showUpcomingAsm(ASMLTEOpenButton)) {
                            ASMLTEOpenButton.hide();
                            log.info("no controller or not locked ASM upcoming is not shown, button is hidden");
                        } else {
                            log.info("no controller or not locked ASM upcoming is shown, button is visible");
                            ASMLTEOpenButton.show(true);
                        }
                    }
                } else {
                    // controller is present but its model is locked, fall back to the upcoming event
                    if (!showUpcomingAsm(ASMLTEOpenButton)) {
                        ASMLTEOpenButton.hide();
                        log.info("ASM upcoming is not shown, button is hidden");
                    } else {
                        log.info("ASM upcoming is shown, button is visible");
                        ASMLTEOpenButton.show(true);
                    }
                }
            }
        }

        // Reached only by branches that did not return: a promise younger than a day, an inbox
        // reward, the preview or the upcoming check.
        ASMLTEOpenButton.updateButtonCell();
    }

    /**
     * Only the looting page button can be blocked for the session; the base and trade buttons
     * always return false here.
     */
    private static boolean shouldHideLootingPageButtonForCurrentSession(ASMLTEOpenButton asmltabButton) {
        if (!isLootingPageButton(asmltabButton)) {
            return false;
        }

        GlobalRushSystem globalRushSystem = API.get(GlobalRushSystem.class);
        return globalRushSystem != null && globalRushSystem.isAsmLootingButtonBlockedForCurrentSession();
    }

    /**
     * Compares by identity against the looting page's current button, so a button that has been
     * replaced there no longer counts.
     */
    private static boolean isLootingPageButton(ASMLTEOpenButton asmltabButton) {
        if (asmltabButton == null) {
            return false;
        }

        if (!PageManager.pageExists(LootingPage.class)) {
            return false;
        }

        LootingPage lootingPage = PageManager.get(LootingPage.class);
        return lootingPage != null
            && lootingPage.getSceneUI() != null
            && lootingPage.getSceneUI().getAsmLteOpenButton() == asmltabButton;
    }

    /**
     * Returns the first unclaimed inbox item whose metadata has type "asm" and the promise's event
     * id. Missing keys default to an empty string and never match. With no inbox model the result
     * is null.
     */
    public static InboxItemDataModel findAsmDeliveryInInbox(ASMGiftPromise asmGiftPromise) {
        InboxDataModel currentInboxModel = API.get(InboxClient.class).getCurrentInboxModel();

        if (currentInboxModel != null) {
            for (InboxItemDataModel item : currentInboxModel.getUnclaimedItemsWithJsonMetadata()) {
                JsonValue metadataJson = item.getMetadataJson();
                if (metadataJson == null) continue;

                String metdataType = metadataJson.getString("type", "");
                if (!metdataType.equals("asm")) continue;

                String eventId = metadataJson.getString("eventId", "");
                if (!eventId.equals(asmGiftPromise.getEId())) continue;

                return item;
            }
        }

        return null;
    }

    /**
     * Same scan without the event id filter, so a delivery from any ASM event matches.
     */
    public static InboxItemDataModel findFirstAsmDeliveryInInbox() {
        InboxDataModel currentInboxModel = API.get(InboxClient.class).getCurrentInboxModel();

        if (currentInboxModel != null) {
            for (InboxItemDataModel item : currentInboxModel.getUnclaimedItemsWithJsonMetadata()) {
                JsonValue metadataJson = item.getMetadataJson();
                if (metadataJson == null) continue;

                String metdataType = metadataJson.getString("type", "");
                if (!metdataType.equals("asm")) continue;

                return item;
            }
        }

        return null;
    }

    private static boolean showUpcomingAsm(ASMLTEOpenButton ASMLTEOpenButton) {
        CalendarManager calendarManager = API.get(CalendarManager.class);

        Array<String> passed = new Array<>();
        // Looks ten days ahead: 1000*60*60*24*10 = 864,000,000 ms, which still fits in an int
        // before it is added to the long time.
        long currentTimestamp = API.get(PlatformUtils.class).Misc().currentTimeMillis() + (1000 * 60 * 60 * 24 * 10); // 10 days
        // The chain runs from the upcoming entry id to its calendar entry, then to the realm
        // payload keyed by scheduler entry id, then to the payload's "mapName". A missing config,
        // payload or map name returns false and leaves the button untouched.
        String nextUpcomingEntryId = calendarManager.getNextUpcomingOrNull(currentTimestamp);
        if (nextUpcomingEntryId != null) {
            CalendarEntry calendarEntry = calendarManager.getEntryFromEventId(nextUpcomingEntryId);

            RealmClient realmClient = API.get(RealmClient.class);
            RealmConfigResponseModel realmConfigCache = realmClient.getRealmConfigCache();

            if (realmConfigCache != null) {
                JsonValue payload = realmConfigCache.getEntryIdPayloadJsonMap().get(calendarEntry.getSchedulerEntryId());
                if (payload != null) {
                    String mapName = payload.getString("mapName", null);

                    if (mapName != null) {
                        ASMLTEOpenButton.setUpcomingState(mapName, calendarEntry.getStartTimestamp());
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Kept between requests so a repeat request for the same map reuses it. A request for a
     * different map replaces it.
     */
    private ASMRushResourceProvider previewProvider;
    /**
     * Stays true until a callback clears it. While it is true, further requests for any map are
     * dropped.
     */
    private boolean iconDownloadInProgress = false;

    public void requestIconDownload(String mapName) {
        // A cached icon is pushed straight to the current buttons without downloading again, even
        // if the map name differs.
        if (downloadedIcon != null) {
            // we have the downloaded icon, set it everywhere
            setDownloadedIcons(downloadedIcon);
            return;
        }

        if (iconDownloadInProgress) {
            return;
        }

        iconDownloadInProgress = true;


        ASMRushModel asmRushModel = new ASMRushModel();
        asmRushModel.setMapName(mapName);

        if (previewProvider == null) {
            previewProvider = new ASMRushResourceProvider(asmRushModel);
        } else if (!previewProvider.getModel().getMapName().equals(mapName)) {
            previewProvider = new ASMRushResourceProvider(asmRushModel);
        }

        GdxPromise<Void> promise = new GdxPromise<>();
        // Both callbacks post to the render thread. Success caches the provider's icon and spreads
        // it to the buttons.
        promise.then(new GdxPromise.OnSuccess<Void>() {
            @Override
            public void onSuccess(Void data) {
                Gdx.app.postRunnable(() -> {
                    if (previewProvider == null) {
                        return;
                    }
                    downloadedIcon = previewProvider.getIconTexture();
                    setDownloadedIcons(downloadedIcon);
                    iconDownloadInProgress = false;
                });
            }
        }, new GdxPromise.OnError() {
            @Override
            public void onError(Throwable e) {
                Gdx.app.postRunnable(() -> {
                    // On failure the provider is disposed and dropped, and the flag is cleared so
                    // a later request can retry.
                    if (previewProvider != null) {
                        previewProvider.dispose();
                    }
                    previewProvider = null;
                    iconDownloadInProgress = false;
                });
            }
        });

        // The download starts after the callbacks are attached. The preview stage of inject is
        // what loads the icon texture read in onSuccess.
        previewProvider.startDownload(RushResourceDownloadType.PREVIEW_ASSETS, promise);
    }

    public void setDownloadedIcons(TextureRegion region) {
        // Only buttons that exist now receive the icon. Buttons created later get it on the next
        // requestIconDownload, which takes the cached path.
        for (ASMLTEOpenButton button : getAvailableASMButtons()) {
            button.setDownloadedIcon(region);
        }
    }

    @Override
    public void dispose() {
        if (downloadedIcon != null) {
            downloadedIcon.getTexture().dispose();
        }

        if (previewProvider != null) {
            previewProvider.dispose();
        }
        previewProvider = null;
    }
}
