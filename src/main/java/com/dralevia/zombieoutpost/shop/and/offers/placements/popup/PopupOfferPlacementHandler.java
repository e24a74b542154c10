/*
 * Shows campaign popup offers on a dialog or custom screen, either at once or through the
 * game-start popup queue. place and onTrigger both check their inputs and load the campaign data.
 * A FORCE show mode goes to showPopupNow; any other mode goes to enqueuePopup, and onTrigger also
 * skips popups that are already visible. Queued popups are tracked in
 * pendingPopupEntriesByQueueKey, and a request's show callback checks that its entry is still
 * current before showing. remove clears the pending entries and runs the target's hide action;
 * popups wait on the billing SKU event flag.
 */
package com.dralevia.zombieoutpost.shop.and.offers.placements.popup;

import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.billing.BillingSKUDetailsFetchedEvent;
import com.dralevia.engine.offers.campaigns.OfferCampaignData;
import com.dralevia.engine.offers.campaigns.OfferCampaignManager;
import com.dralevia.engine.offers.campaigns.OffersManager;
import com.dralevia.engine.offers.campaigns.placements.AOfferPlacementHandler;
import com.dralevia.engine.offers.campaigns.placements.OfferPlacementType;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.logic.GameStartPopupManager;
import com.dralevia.zombieoutpost.shop.and.offers.placements.PopupPlacementShowMode;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.popup.IPopupOfferDataConsumer;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.popup.PopupOfferPresenter;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.popup.PopupOfferPresenterData;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.popup.heropack.HeroOfferDialog;
import com.dralevia.zombieoutpost.ui.CustomScreenManager;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.customScreens.ACustomScreen;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PopupOfferPlacementHandler extends AOfferPlacementHandler<PopupOfferPlacementData, PopupOfferPresenter> implements EventListener {
    private static final Logger log = LoggerFactory.getLogger(PopupOfferPlacementHandler.class);
    /**
     * Maps trimmed custom screen ids to screen classes; read only through
     * resolveCustomScreenClass.
     */
    private static final ObjectMap<String, Class<? extends ACustomScreen>> customScreensById = new ObjectMap<>();

    /**
     * Starts false and is set once by the billing event, never reset; until then forced popups are
     * dropped and queued requests report not ready.
     */
    private boolean billingSkuDetailsFetched;
    /**
     * Holds at most one not-yet-shown popup per queue key; entries are compared by identity so a
     * queued request can tell whether it is still the current one for its key.
     */
    private final ObjectMap<String, PendingPopupEntry> pendingPopupEntriesByQueueKey = new ObjectMap<>();

    public PopupOfferPlacementHandler(OfferPlacementType placementType) {
        super(placementType);
        // Registering here lets the BillingSKUDetailsFetchedEvent reach
        // onBillingSKUDetailsFetchedEvent for the handler's whole lifetime.
        API.get(EventModule.class).registerEventListener(this);
    }

    /**
     * Drops the placement with a log line when data, presenter, target type or campaign data is
     * missing; passes ignoreIfAlreadyShown as false, so an already visible popup is shown or
     * queued again.
     */
    @Override
    protected void place(String campaignId, PopupOfferPlacementData placementData, PopupOfferPresenter popupOfferPresenter) {
        if (placementData == null) {
            log.warn("Missing popup placement data.");
            return;
        }
        if (popupOfferPresenter == null) {
            log.warn("Missing popup presenter.");
            return;
        }
        if (!isTypeValid(popupOfferPresenter)) return;

        OfferCampaignData campaignData = OffersManager.getCampaignData(campaignId);
        if (campaignData == null) {
            log.warn("Missing campaign data for popup campaign: {}", campaignId);
            return;
        }

        // FORCE bypasses the queue and its weight entirely.
        if (placementData.getShowMode() == PopupPlacementShowMode.FORCE) {
            showPopupNow(placementData, popupOfferPresenter, campaignData, false);
            return;
        }

        enqueuePopup(placementData, popupOfferPresenter, campaignData, false);
    }

    @Override
    protected void remove(String campaignId, PopupOfferPlacementData placementData, PopupOfferPresenter popupOfferPresenter) {
        // Runs before the presenter null check so a queued popup for this campaign is dropped even
        // when no presenter is supplied; only the first matching entry is removed here.
        removePendingEntryByCampaign(campaignId);
        if (popupOfferPresenter == null) {
            log.warn("Missing popup presenter.");
            return;
        }
        // Covers entries keyed by a queue group id; the entry is removed only if it belongs to
        // this campaign, so another campaign sharing the group keeps its place.
        removePendingEntryForPresenter(campaignId, popupOfferPresenter);
        if (!isTypeValid(popupOfferPresenter)) return;
        PopupTargetContext targetContext = resolvePopupTargetContext(
            popupOfferPresenter.getTargetType(),
            popupOfferPresenter.getTargetId(),
            campaignId
        );
        if (targetContext == null) return;

        // Closes the target dialog or hides the custom screen via the context's hide action.
        targetContext.hideAction.run();
    }

    /**
     * Same path as place, except ignoreIfAlreadyShown is true, so a trigger does nothing when the
     * target dialog or screen is already shown.
     */
    @Override
    protected void onTrigger(String campaignId, PopupOfferPlacementData placementData, PopupOfferPresenter popupOfferPresenter) {
        if (placementData == null) {
            log.warn("Missing popup placement data.");
            return;
        }
        if (popupOfferPresenter == null) {
            log.warn("Missing popup presenter.");
            return;
        }
        if (!isTypeValid(popupOfferPresenter)) return;

        OfferCampaignData campaignData = OffersManager.getCampaignData(campaignId);
        if (campaignData == null) {
            log.warn("Missing campaign data for popup campaign: {}", campaignId);
            return;
        }

        if (placementData.getShowMode() == PopupPlacementShowMode.FORCE) {
            showPopupNow(placementData, popupOfferPresenter, campaignData, true);
            return;
        }

        enqueuePopup(placementData, popupOfferPresenter, campaignData, true);
    }

    @EventHandler
    public void onBillingSKUDetailsFetchedEvent(BillingSKUDetailsFetchedEvent event) {
        billingSkuDetailsFetched = true;
    }

    /**
     * A missing target type would make every later target lookup return null, so it is rejected
     * here with an error naming the presenter id, or "<unknown>" when the presenter has no data.
     */
    private boolean isTypeValid(PopupOfferPresenter popupOfferPresenter) {
        if (popupOfferPresenter.getTargetType() == null) {
            PopupOfferPresenterData presenterData = popupOfferPresenter.getPresenterData();
            String presenterId = presenterData == null ? "<unknown>" : presenterData.getId();
            log.error("Target type is not set for popup presenter {}. Target id: {}", presenterId, popupOfferPresenter.getTargetId());
            return false;
        }
        return true;
    }

    /**
     * Reserves the queue key, resolves the target, then hands GameStartPopupManager a weighted
     * request with a readiness check and a show callback; the reservation is released on any early
     * exit.
     */
    private void enqueuePopup(PopupOfferPlacementData placementData, PopupOfferPresenter popupOfferPresenter, OfferCampaignData campaignData, boolean ignoreIfAlreadyShown) {
        String campaignId = campaignData.getId();
        PopupOfferPresenterData presenterData = popupOfferPresenter.getPresenterData();
        String queueKey = resolveQueueKey(campaignId, presenterData);
        if (queueKey == null || queueKey.isEmpty()) {
            String presenterId = presenterData == null ? "<unknown>" : presenterData.getId();
            log.warn("Unable to resolve popup queue key. Campaign id: {}, presenter id: {}", campaignId, presenterId);
            return;
        }
        // First popup for a key wins: if campaigns A and B share queue group "sale", B is ignored
        // while A's entry is pending.
        if (pendingPopupEntriesByQueueKey.containsKey(queueKey)) return;

        int weight = placementData.getWeight();
        // The entry constructor throws IllegalArgumentException for a null or empty target id,
        // which propagates out of place or onTrigger.
        PendingPopupEntry pendingEntry = new PendingPopupEntry(
            queueKey,
            campaignId,
            popupOfferPresenter.getTargetType(),
            popupOfferPresenter.getTargetId()
        );
        // The entry is stored before the target is resolved, so each failure path below must
        // remove it again.
        pendingPopupEntriesByQueueKey.put(queueKey, pendingEntry);

        PopupTargetContext targetContext = resolvePopupTargetContext(
            pendingEntry.targetType,
            pendingEntry.targetId,
            pendingEntry.campaignId
        );
        if (targetContext == null) {
            removePendingEntryIfCurrent(pendingEntry);
            return;
        }
        // With ignoreIfAlreadyShown, a popup whose dialog or screen is already shown is not
        // queued.
        if (ignoreIfAlreadyShown && isPopupActorShown(targetContext.popupActor)) {
            removePendingEntryIfCurrent(pendingEntry);
            return;
        }

        // The readiness lambda combines the billing flag, page and navigation requirements and
        // GameStartPopupManager.canShow; the show lambda returns false only when the show action
        // fails, and true when the request is stale, the campaign lapsed, or the popup was shown.
        GameStartPopupManager.StartupPopupRequest startupPopupRequest = new GameStartPopupManager.StartupPopupRequest(
            weight,
            () -> billingSkuDetailsFetched &&
                isPlacementReady(placementData) &&
                GameStartPopupManager.canShow(targetContext.popupActor),
            () -> {
                // The entry was removed or replaced by remove, showPopupNow or a newer enqueue, so
                // this request is finished without showing anything.
                if (!isPendingEntryCurrent(pendingEntry)) return true;
                // The eligibility check may deactivate the campaign as a side effect.
                if (!isCampaignStillEligible(campaignData)) {
                    removePendingEntryIfCurrent(pendingEntry);
                    return true;
                }
                // Data is written just before showing so the actor reflects this campaign even if
                // it displayed another offer while this request waited.
                applyDescriptionData(targetContext.popupActor, popupOfferPresenter, pendingEntry.campaignId);
                if (!targetContext.showAction.show()) return false;

                // The key stays reserved after a failed show, keeping later popups for the same
                // key out of the queue.
                removePendingEntryIfCurrent(pendingEntry);
                return true;
            }
        );

        API.get(GameStartPopupManager.class).enqueuePopup(startupPopupRequest);
    }

    /**
     * Any failed precondition returns silently and nothing is retried from here, unlike queued
     * requests whose readiness is checked again.
     */
    private void showPopupNow(PopupOfferPlacementData placementData, PopupOfferPresenter popupOfferPresenter, OfferCampaignData campaignData, boolean ignoreIfAlreadyShown) {
        if (!billingSkuDetailsFetched) return;
        if (!isPlacementReady(placementData)) return;
        if (!isCampaignStillEligible(campaignData)) return;
        // Clearing the queued entry makes any pending request for this campaign stale, so its
        // callback will not show the popup a second time.
        removePendingEntryByCampaign(campaignData.getId());

        PopupTargetContext targetContext = resolvePopupTargetContext(
            popupOfferPresenter.getTargetType(),
            popupOfferPresenter.getTargetId(),
            campaignData.getId()
        );
        if (targetContext == null) return;
        if (ignoreIfAlreadyShown && isPopupActorShown(targetContext.popupActor)) return;

        applyDescriptionData(targetContext.popupActor, popupOfferPresenter, campaignData.getId());
        // A failed forced show is only logged; custom screen targets always report success.
        if (!targetContext.showAction.show()) {
            log.warn("Failed to force-open popup campaign '{}'.", campaignData.getId());
        }
    }

    private void removePendingEntryForPresenter(String campaignId, PopupOfferPresenter popupOfferPresenter) {
        String queueKey = resolveQueueKey(campaignId, popupOfferPresenter.getPresenterData());
        if (queueKey == null || queueKey.isEmpty()) return;

        PendingPopupEntry pendingEntry = pendingPopupEntriesByQueueKey.get(queueKey);
        if (pendingEntry == null) return;
        if (!pendingEntry.campaignId.equals(campaignId)) return;

        pendingPopupEntriesByQueueKey.remove(queueKey);
    }

    /**
     * Scans linearly and removes at most one entry, the first found; the key is removed after the
     * loop rather than while iterating the map's entries.
     */
    private void removePendingEntryByCampaign(String campaignId) {
        if (campaignId == null || campaignId.isEmpty()) return;

        String queueKeyForCampaign = null;
        for (ObjectMap.Entry<String, PendingPopupEntry> pendingEntry : pendingPopupEntriesByQueueKey.entries()) {
            if (!campaignId.equals(pendingEntry.value.campaignId)) continue;
            queueKeyForCampaign = pendingEntry.key;
            break;
        }
        if (queueKeyForCampaign == null) return;
        pendingPopupEntriesByQueueKey.remove(queueKeyForCampaign);
    }

    /**
     * Compares by identity, so a stale request cannot remove a newer entry stored under the same
     * key.
     */
    private void removePendingEntryIfCurrent(PendingPopupEntry pendingEntry) {
        if (!isPendingEntryCurrent(pendingEntry)) return;
        pendingPopupEntriesByQueueKey.remove(pendingEntry.queueKey);
    }

    private boolean isPendingEntryCurrent(PendingPopupEntry pendingEntry) {
        PendingPopupEntry currentPendingEntry = pendingPopupEntriesByQueueKey.get(pendingEntry.queueKey);
        return currentPendingEntry == pendingEntry;
    }

    /**
     * A non-blank queue group id wins, trimmed: "  daily " gives "daily"; a blank group with
     * campaign " c1" gives "c1"; null is returned when both are null or blank.
     */
    private String resolveQueueKey(String campaignId, PopupOfferPresenterData presenterData) {
        if (presenterData != null) {
            String queueGroupId = presenterData.getQueueGroupId();
            if (queueGroupId != null) {
                String trimmedGroupId = queueGroupId.trim();
                if (!trimmedGroupId.isEmpty()) return trimmedGroupId;
            }
        }
        if (campaignId == null) return null;

        String trimmedCampaignId = campaignId.trim();
        if (trimmedCampaignId.isEmpty()) return null;
        return trimmedCampaignId;
    }

    /**
     * Only DIALOG and CUSTOM_SCREEN targets resolve; a null or any other type yields null and the
     * caller abandons the popup.
     */
    private PopupTargetContext resolvePopupTargetContext(PopupOfferPresenterData.PopupOfferTargetType targetType, String targetId, String campaignId) {
        if (targetType == null) return null;

        switch (targetType) {
            case DIALOG:
                return resolveDialogTargetContext(targetId, campaignId);
            case CUSTOM_SCREEN:
                return resolveCustomScreenTargetContext(targetId);
            default:
                return null;
        }
    }

    /**
     * The dialog instance is fetched once here, while the hide action looks the class up by id
     * again when it runs; an unknown id logs an error and returns null.
     */
    private PopupTargetContext resolveDialogTargetContext(String dialogClassId, String campaignId) {
        Class dialogClass = DialogManager.getDialogById(dialogClassId);
        if (dialogClass == null) {
            log.error("Unknown dialog class: {}", dialogClassId);
            return null;
        }
        ADialog dialogInstance = DialogManager.get(dialogClass);

        // Showing counts as successful when DialogManager.show returns a non-null result.
        PopupShowAction showAction = () -> DialogManager.show(dialogInstance) != null;
        Runnable hideAction = () -> closeDialog(campaignId, dialogClassId);
        return new PopupTargetContext(dialogInstance, showAction, hideAction);
    }

    private PopupTargetContext resolveCustomScreenTargetContext(String customScreenClassId) {
        Class<? extends ACustomScreen> customScreenClass = resolveCustomScreenClass(customScreenClassId);
        if (customScreenClass == null) {
            log.error("Unknown custom screen class: {}", customScreenClassId);
            return null;
        }

        ACustomScreen customScreenInstance = CustomScreenManager.get(customScreenClass);

        // Custom screen showing always reports success, so queued requests for screens never stay
        // pending because of a failed show.
        PopupShowAction showAction = () -> {
            CustomScreenManager.show(customScreenClass);
            return true;
        };
        Runnable hideAction = () -> closeCustomScreen(customScreenClassId);
        return new PopupTargetContext(customScreenInstance, showAction, hideAction);
    }

    /**
     * Actors that are neither dialogs nor custom screens are treated as not shown.
     */
    private boolean isPopupActorShown(Object popupActor) {
        if (popupActor instanceof ADialog) {
            return ((ADialog) popupActor).isShown();
        }
        if (popupActor instanceof ACustomScreen) {
            return ((ACustomScreen) popupActor).isShown();
        }
        return false;
    }

    /**
     * A null page class or navigation state means no requirement: with a required page open and no
     * state set, the placement is ready.
     */
    private boolean isPlacementReady(PopupOfferPlacementData placementData) {
        if (placementData == null) return false;

        Class requiredPageClass = placementData.getPageClass();
        if (requiredPageClass != null && !PageManager.isOpen(requiredPageClass)) return false;

        Navigation.NavigationState requiredNavigationState = placementData.getNavigationState();
        if (requiredNavigationState == null) return true;
        return requiredNavigationState == Navigation.currentState();
    }

    /**
     * A campaign that is not activated fails without changes; an activated one that no longer
     * meets requirements or constraints is deactivated before returning false.
     */
    private boolean isCampaignStillEligible(OfferCampaignData campaignData) {
        if (campaignData == null) return false;

        OfferCampaignManager campaignManager = OffersManager.get().getCampaignManager();
        if (!campaignManager.isActivated(campaignData)) return false;
        if (!OffersManager.areRequirementsMet(campaignData) || !OffersManager.areConstraintsMet(campaignData)) {
            campaignManager.deactivate(campaignData);
            return false;
        }
        return true;
    }

    /**
     * For the hero offer dialog only this campaign's offer is removed, and the dialog is closed
     * only when removeOfferByCampaignId returns false; other dialogs are closed outright.
     */
    private void closeDialog(String campaignId, String dialogClassId) {
        Class dialogClass = DialogManager.getDialogById(dialogClassId);
        if (dialogClass == null) {
            log.error("Unknown dialog class: {}", dialogClassId);
            return;
        }
        if (HeroOfferDialog.class.equals(dialogClass)) {
            HeroOfferDialog heroOfferDialog = DialogManager.get(HeroOfferDialog.class);
            if (!heroOfferDialog.removeOfferByCampaignId(campaignId)) {
                DialogManager.close(dialogClass);
            }
            return;
        }

        DialogManager.close(dialogClass);
    }

    /**
     * Hides the screen only when it is currently shown; an unknown id logs an error instead.
     */
    private void closeCustomScreen(String customScreenClassId) {
        Class<? extends ACustomScreen> customScreenClass = resolveCustomScreenClass(customScreenClassId);
        if (customScreenClass == null) {
            log.error("Unknown custom screen class: {}", customScreenClassId);
            return;
        }

        ACustomScreen customScreen = CustomScreenManager.get(customScreenClass);
        if (customScreen.isShown()) {
            customScreen.hide();
        }
    }

    /**
     * Null or blank ids give null without a map lookup; other ids are trimmed before lookup.
     */
    private Class<? extends ACustomScreen> resolveCustomScreenClass(String customScreenClassId) {
        if (customScreenClassId == null) return null;

        String trimmedCustomScreenId = customScreenClassId.trim();
        if (trimmedCustomScreenId.isEmpty()) return null;
        return customScreensById.get(trimmedCustomScreenId);
    }

    /**
     * setEmpty runs first so earlier offer content is cleared before presenter data, campaign id
     * and description data are set; actors that are not IPopupOfferDataConsumer are shown
     * unchanged.
     */
    private void applyDescriptionData(Object popupActor, PopupOfferPresenter popupOfferPresenter, String campaignId) {
        if (!(popupActor instanceof IPopupOfferDataConsumer)) return;

        IPopupOfferDataConsumer popupOfferDataConsumer = (IPopupOfferDataConsumer) popupActor;
        popupOfferDataConsumer.setEmpty();
        popupOfferDataConsumer.setPopupPresenterData(popupOfferPresenter.getPresenterData());
        popupOfferDataConsumer.setPopupCampaignId(campaignId);
        popupOfferDataConsumer.setPopupOfferData(popupOfferPresenter.getDescriptionData());
    }

    /**
     * Returns whether the popup was actually opened, which drives the queued callback's result.
     */
    private interface PopupShowAction {
        boolean show();
    }

    /**
     * Bundles the actor used for shown-state checks and data injection with its show and hide
     * actions; all three are required.
     */
    private static final class PopupTargetContext {
        private final Object popupActor;
        private final PopupShowAction showAction;
        private final Runnable hideAction;

        private PopupTargetContext(Object popupActor, PopupShowAction showAction, Runnable hideAction) {
            if (popupActor == null) {
                throw new IllegalArgumentException("popupActor can not be null");
            }
            if (showAction == null) {
                throw new IllegalArgumentException("showAction can not be null");
            }
            if (hideAction == null) {
                throw new IllegalArgumentException("hideAction can not be null");
            }
            this.popupActor = popupActor;
            this.showAction = showAction;
            this.hideAction = hideAction;
        }
    }

    /**
     * Immutable record of a queued popup; a null campaign id is stored as an empty string so
     * campaign comparisons in removePendingEntryForPresenter never hit a null receiver.
     */
    private static final class PendingPopupEntry {
        private final String queueKey;
        private final String campaignId;
        private final PopupOfferPresenterData.PopupOfferTargetType targetType;
        private final String targetId;

        private PendingPopupEntry(String queueKey, String campaignId, PopupOfferPresenterData.PopupOfferTargetType targetType, String targetId) {
            if (queueKey == null || queueKey.isEmpty()) {
                throw new IllegalArgumentException("queueKey can not be null or empty");
            }
            if (targetType == null) {
                throw new IllegalArgumentException("targetType can not be null");
            }
            if (targetId == null || targetId.isEmpty()) {
                throw new IllegalArgumentException("targetId can not be null or empty");
            }

            this.queueKey = queueKey;
            this.campaignId = campaignId == null ? "" : campaignId;
            this.targetType = targetType;
            this.targetId = targetId;
        }
    }
}
