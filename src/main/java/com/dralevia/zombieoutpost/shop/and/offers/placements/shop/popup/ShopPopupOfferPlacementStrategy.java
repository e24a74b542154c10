/*
 * Shows shop offers in a popup dialog, either at once in FORCE mode or through the game-start
 * popup queue. pendingCampaignIds tracks the queued campaigns: place adds an id, and remove, a
 * successful show or a dropped campaign clears it, which makes the queued request report not
 * ready. Before any show, the campaign is rechecked for activation, requirements and constraints.
 * The content is either a borrowed base shop section or the presenter's shop widget.
 */
package com.dralevia.zombieoutpost.shop.and.offers.placements.shop.popup;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.ObjectSet;
import com.dralevia.engine.api.API;
import com.dralevia.engine.offers.campaigns.OfferCampaignData;
import com.dralevia.engine.offers.campaigns.OfferCampaignManager;
import com.dralevia.engine.offers.campaigns.OffersManager;
import com.dralevia.engine.offers.campaigns.presenters.AOfferPresenterData;
import com.dralevia.engine.offers.campaigns.presenters.IOfferPresenter;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.logic.GameStartPopupManager;
import com.dralevia.zombieoutpost.shop.and.offers.placements.PopupPlacementShowMode;
import com.dralevia.zombieoutpost.shop.and.offers.placements.shop.ShopOfferPlacementStrategy;
import com.dralevia.zombieoutpost.shop.and.offers.placements.shop.base.BaseShopPage;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.OfferPresenterTypes;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.popup.ShopOfferPopupDialog;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.ANewShopWidget;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.pages.BaseShopSections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShopPopupOfferPlacementStrategy implements ShopOfferPlacementStrategy<ShopPopupOfferPlacementData> {

    private static final Logger log = LoggerFactory.getLogger(ShopPopupOfferPlacementStrategy.class);

    /**
     * Holds each campaign id whose queued popup request is not yet shown or cancelled; the queued
     * lambdas read it to tell whether their request is still wanted.
     */
    private final ObjectSet<String> pendingCampaignIds = new ObjectSet<>();

    @Override
    public void place(String campaignId, ShopPopupOfferPlacementData placementData, IOfferPresenter presenter) {
        if (campaignId == null || campaignId.isEmpty()) {
            log.warn("Missing campaign id for shop popup placement.");
            return;
        }

        if (presenter == null) {
            log.warn("Missing presenter for shop popup placement.");
            return;
        }

        // FORCE skips the queue. Any pending entry is dropped, so an earlier queued request for
        // this campaign reports not ready and shows nothing.
        if (placementData != null && placementData.getShowMode() == PopupPlacementShowMode.FORCE) {
            pendingCampaignIds.remove(campaignId);
            showCampaignNow(campaignId, placementData, presenter, false);
            return;
        }

        // A campaign already waiting is not queued again, so repeated place calls produce one
        // request.
        if (pendingCampaignIds.contains(campaignId)) {
            return;
        }

        pendingCampaignIds.add(campaignId);

        GameStartPopupManager popupManager = API.get(GameStartPopupManager.class);
        final int popupWeight = placementData == null ? 0 : placementData.getWeight();
        popupManager.enqueuePopup(new GameStartPopupManager.StartupPopupRequest(
                popupWeight,
                () -> {
                    // Readiness check run by the queue: false once the id has been removed, or
                    // while the required page or navigation state is not current.
                    if (!pendingCampaignIds.contains(campaignId) || !isPlacementReady(placementData)) {
                        return false;
                    }

                    return GameStartPopupManager.canShow(DialogManager.get(ShopOfferPopupDialog.class));
                },
                () -> showPendingCampaign(campaignId, placementData, presenter)
        ));
    }

    @Override
    public void remove(String campaignId, ShopPopupOfferPlacementData placementData, IOfferPresenter presenter) {
        // Removing the id cancels a queued request even when no presenter is given.
        if (campaignId != null && !campaignId.isEmpty()) {
            pendingCampaignIds.remove(campaignId);
        }

        if (presenter == null) {
            return;
        }

        ShopOfferPopupDialog dialog = DialogManager.get(ShopOfferPopupDialog.class);
        Actor actor = presenter.getActor();
        // Either match is enough to hide the dialog: it is set to this campaign, or it displays
        // this presenter's actor.
        boolean matchesCampaign = campaignId != null && campaignId.equals(dialog.getCampaignId());
        boolean matchesActor = actor != null && actor == dialog.getOfferActor();
        if (!matchesCampaign && !matchesActor) {
            return;
        }

        dialog.hide();
    }

    /**
     * Runs when the queue shows the request. Returns true once the request is finished, whether
     * the popup opened or was dropped, and false only when the dialog failed to open, which leaves
     * the id pending.
     */
    private boolean showPendingCampaign(String campaignId, ShopPopupOfferPlacementData placementData, IOfferPresenter presenter) {
        if (!pendingCampaignIds.contains(campaignId)) {
            return true;
        }

        // Eligibility may have changed since the request was queued; an ineligible campaign is
        // dropped, and the check may also deactivate it.
        if (!isCampaignStillEligible(campaignId)) {
            pendingCampaignIds.remove(campaignId);
            return true;
        }

        ShopOfferPopupDialog dialog = DialogManager.get(ShopOfferPopupDialog.class);
        ShopPopupContent content = borrowPopupContent(campaignId, presenter);
        if (content == null) {
            pendingCampaignIds.remove(campaignId);
            return true;
        }

        dialog.setOfferContent(content, campaignId);

        if (DialogManager.show(dialog) == null) {
            dialog.clearOfferContent();
            log.warn("Failed to open shop popup dialog for campaign '{}'.", campaignId);
            return false;
        }

        // Cleared only after a successful show, so a failed attempt keeps the request valid.
        pendingCampaignIds.remove(campaignId);
        return true;
    }

    /**
     * Immediate path for FORCE mode, called with onlyIfHidden false. It does nothing unless the
     * placement is ready, the campaign is eligible and the dialog is not already shown, and unlike
     * the queued path it never touches pendingCampaignIds.
     */
    private void showCampaignNow(String campaignId, ShopPopupOfferPlacementData placementData, IOfferPresenter presenter,
                                 boolean onlyIfHidden) {
        if (!isPlacementReady(placementData) || !isCampaignStillEligible(campaignId)) {
            return;
        }

        ShopOfferPopupDialog dialog = DialogManager.get(ShopOfferPopupDialog.class);
        if (onlyIfHidden && dialog.isShown()) {
            return;
        }
        if (dialog.isShown()) {
            return;
        }

        ShopPopupContent content = borrowPopupContent(campaignId, presenter);
        if (content == null) {
            return;
        }

        dialog.setOfferContent(content, campaignId);
        if (DialogManager.show(dialog) == null) {
            dialog.clearOfferContent();
            log.warn("Failed to force-open shop popup dialog for campaign '{}'.", campaignId);
        }
    }

    /**
     * Borrows a base shop section when the campaign maps to one. Otherwise the presenter's actor
     * must be a shop widget, which is tagged with the campaign id and wrapped. A failed borrow
     * returns null with no fallback to the presenter's actor.
     */
    private ShopPopupContent borrowPopupContent(String campaignId, IOfferPresenter presenter) {
        String groupId = resolveBorrowedSectionId(campaignId);
        if (groupId != null) {
            ShopPopupContent borrowedSection = ShopPopupContent.obtainForBorrowedSection(
                    PageManager.get(BaseShopPage.class),
                    groupId
            );
            if (borrowedSection == null) {
                log.warn("Unable to borrow shop section '{}' for popup campaign '{}'.", groupId, campaignId);
                return null;
            }
            return borrowedSection;
        }

        Actor actor = presenter == null ? null : presenter.getActor();
        if (!(actor instanceof ANewShopWidget)) {
            String actorName = actor == null ? "null" : actor.getClass().getSimpleName();
            log.warn("Shop popup placement requires ANewShopWidget actor, found '{}'.", actorName);
            return null;
        }

        ANewShopWidget shopWidget = (ANewShopWidget) actor;
        shopWidget.setCampaignId(campaignId);
        return ShopPopupContent.obtainForActor(shopWidget);
    }

    /**
     * Returns the presenter id as a section group id only when the campaign data exists,
     * BaseShopSections has a definition for that id, and the presenter type is NO_OP; every other
     * case gives null and the presenter-actor path is used.
     */
    private String resolveBorrowedSectionId(String campaignId) {
        if (campaignId == null || campaignId.isEmpty()) {
            return null;
        }

        final OfferCampaignData campaignData = OffersManager.getCampaignData(campaignId);
        if (campaignData == null) {
            return null;
        }

        final String presenterId = campaignData.getPresenterId();
        if (!BaseShopSections.hasDefinition(presenterId)) {
            return null;
        }

        final AOfferPresenterData presenterData = OffersManager.getPresenterData(presenterId);
        if (presenterData == null || presenterData.getPresenterType() != OfferPresenterTypes.NO_OP) {
            return null;
        }

        return presenterId;
    }

    /**
     * Null data means no conditions. A set page class must be open, and a set navigation state
     * must equal the current one; both may apply together.
     */
    private boolean isPlacementReady(ShopPopupOfferPlacementData placementData) {
        if (placementData == null) {
            return true;
        }

        Class<? extends com.dralevia.zombieoutpost.ui.main.APage> pageClass = placementData.getPageClass();
        if (pageClass != null && !PageManager.isOpen(pageClass)) {
            return false;
        }

        Navigation.NavigationState navigationState = placementData.getNavigationState();
        if (navigationState == null) {
            return true;
        }

        return navigationState == Navigation.currentState();
    }

    private boolean isCampaignStillEligible(String campaignId) {
        OfferCampaignData campaignData = OffersManager.getCampaignData(campaignId);
        if (campaignData == null) {
            return false;
        }

        OfferCampaignManager campaignManager = OffersManager.get().getCampaignManager();
        if (!campaignManager.isActivated(campaignData)) {
            return false;
        }

        if (OffersManager.areRequirementsMet(campaignData) && OffersManager.areConstraintsMet(campaignData)) {
            return true;
        }

        // An activated campaign that no longer meets its requirements or constraints is
        // deactivated here, not merely rejected.
        campaignManager.deactivate(campaignData);
        return false;
    }
}
