/*
 * Turns campaign XML elements into OfferCampaignData records and resolves or builds the placement,
 * presenter, trigger, requirement and constraint data that each campaign points to. When a piece
 * is given as an attribute, it is looked up by id in OffersManager; when it is given as an inline
 * child, it is parsed and registered under an id made from the campaign id. The placement is read
 * first because whether a presenter or an offer may be left out depends on the placement type.
 * Registration happens while parsing goes on, so an inline placement or presenter is already
 * registered when a later check makes parseCampaign return null.
 */
package com.dralevia.zombieoutpost.shop.and.offers.compaigns;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.offers.campaigns.OfferCampaignData;
import com.dralevia.engine.offers.campaigns.OffersManager;
import com.dralevia.engine.offers.campaigns.constraints.OfferConstraintGroupData;
import com.dralevia.engine.offers.campaigns.placements.AOfferPlacementData;
import com.dralevia.engine.offers.campaigns.presenters.AOfferPresenterData;
import com.dralevia.engine.offers.campaigns.requirements.OfferRequirementGroupData;
import com.dralevia.engine.offers.campaigns.triggers.OfferTriggerGroupData;
import com.dralevia.zombieoutpost.shop.and.offers.constraints.OfferConstraintGroupReader;
import com.dralevia.zombieoutpost.shop.and.offers.placements.OfferPlacementReader;
import com.dralevia.zombieoutpost.shop.and.offers.placements.PopupPlacementShowMode;
import com.dralevia.zombieoutpost.shop.and.offers.placements.popup.PopupOfferPlacementData;
import com.dralevia.zombieoutpost.shop.and.offers.placements.shop.popup.ShopPopupOfferPlacementData;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.OfferPresenterReader;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.noop.NoOpOfferPresenterData;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.popup.PopupOfferPresenterData;
import com.dralevia.zombieoutpost.shop.and.offers.requirements.OfferRequirementGroupReader;
import com.dralevia.zombieoutpost.shop.and.offers.triggers.OfferTriggerGroupReader;
import com.dralevia.zombieoutpost.ui.pages.BaseShopSections;

import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OfferCampaignReader {

    private static final Logger log = LoggerFactory.getLogger(OfferCampaignReader.class);

    /**
     * Id of the shared fallback placement for popup presenters, registered the first time a
     * campaign needs it and reused after that.
     */
    private static final String DEFAULT_POPUP_PLACEMENT_ID = "placement.popup.default";

    /**
     * Appends to the passed array without clearing it. Campaigns that fail to parse are logged by
     * parseCampaign and left out, so the result can hold fewer entries than there are campaign
     * children.
     */
    public static Array<OfferCampaignData> parseCampaigns(XmlReader.Element rootElement,
                                                          Array<OfferCampaignData> result) {

        Iterator<XmlReader.Element> campaignIterator = rootElement.getChildrenByName("campaign").iterator();
        while (campaignIterator.hasNext()) {
            XmlReader.Element campaignElement = campaignIterator.next();
            OfferCampaignData campaignData = parseCampaign(campaignElement);
            if (campaignData != null) {
                result.add(campaignData);
            }
        }

        return result;
    }

    public static OfferCampaignData parseCampaign(XmlReader.Element campaignElement) {
        // The one-argument libGDX getAttribute throws when the attribute is absent, so a campaign
        // without an id fails with an exception rather than a logged null.
        String campaignId = campaignElement.getAttribute("id");

        // A null result is an error only when the campaign asked for a placement; with none, the
        // placement id may later fall back to the default popup placement.
        ParsedPlacementData placementData = parseExplicitPlacementData(campaignElement, campaignId);
        if (hasExplicitPlacement(campaignElement) && placementData == null) {
            log.error("Campaign {} has invalid placement.", campaignId);
            return null;
        }

        // Passing the placement lets a shop popup placement accept a section name as presenter
        // even when no presenter with that id is registered.
        AOfferPresenterData presenterData = parsePresenterData(campaignElement, campaignId, placementData == null ? null : placementData.placementData);
        if (presenterData == null) {
            log.error("Campaign {} has invalid presenter.", campaignId);
            return null;
        }

        String presenterId = presenterData.getId();
        // parseOfferId already logs a missing required offer, and the optional test is repeated
        // here to decide whether to abort. presenterData is non-null at this point, which
        // isOfferOptional relies on.
        String offerId = parseOfferId(campaignElement, campaignId, placementData == null ? null : placementData.placementData, presenterData);
        if (offerId == null && !isOfferOptional(campaignElement, placementData == null ? null : placementData.placementData, presenterData)) {
            log.error("Campaign {} has invalid offer.", campaignId);
            return null;
        }

        // An explicit placement wins. Otherwise only a popup presenter gets the default popup
        // placement, and any other presenter without a placement ends here with null.
        String placementId = parsePlacementId(campaignId, presenterData, placementData);
        if (placementId == null || placementId.isEmpty()) {
            log.error("Campaign {} has invalid placement.", campaignId);
            return null;
        }

        String triggerId;
        // Each of the three groups follows one rule: an attribute names an existing group id, and
        // otherwise a group is built from the matching child and registered as kind plus campaign
        // id. A campaign "starter" therefore gets "trigger.starter", "requirement.starter" and
        // "constraint.starter". The inline path runs even when the child is absent, in which case
        // null is passed to the group reader.
        if (campaignElement.hasAttribute("trigger")) {
            triggerId = campaignElement.getAttribute("trigger");
        } else {
            triggerId = "trigger." + campaignId;
            OfferTriggerGroupData triggerGroupData = OfferTriggerGroupReader.parseTriggerGroup(triggerId, campaignElement.getChildByName("triggers"));
            OffersManager.get().getTriggerManager().registerGroupData(triggerGroupData);
        }

        String requirementId;
        if (campaignElement.hasAttribute("requirement")) {
            requirementId = campaignElement.getAttribute("requirement");
        } else {
            requirementId = "requirement." + campaignId;
            OfferRequirementGroupData requirementGroupData =
                    OfferRequirementGroupReader.parseRequirementGroup(requirementId, campaignElement.getChildByName("requirements"));
            OffersManager.get().getRequirementManager().registerRequirementGroup(requirementGroupData);
        }

        String constraintId;
        if (campaignElement.hasAttribute("constraint")) {
            constraintId = campaignElement.getAttribute("constraint");
        } else {
            constraintId = "constraint." + campaignId;
            OfferConstraintGroupData constraintGroupData =
                    OfferConstraintGroupReader.parseConstraintGroup(constraintId, campaignId, campaignElement.getChildByName("constraints"));
            OffersManager.get().getConstraintManager().registerConstraintGroup(constraintGroupData);
        }

        return new OfferCampaignData(campaignId, offerId, presenterId, placementId, triggerId, requirementId, constraintId);
    }

    private static String parseOfferId(XmlReader.Element campaignElement, String campaignId,
                                       AOfferPlacementData placementData, AOfferPresenterData presenterData) {
        if (campaignElement.hasAttribute("offer")) {
            return campaignElement.getAttribute("offer");
        }
        if (isOfferOptional(campaignElement, placementData, presenterData)) {
            return null;
        }
        log.error("Campaign {} is missing offer.", campaignId);
        return null;
    }

    /**
     * A presenter attribute is looked up among registered presenters. An inline presenter child is
     * parsed as "presenter." plus the campaign id and registered. With neither, the method returns
     * null and parseCampaign rejects the campaign.
     */
    private static AOfferPresenterData parsePresenterData(XmlReader.Element campaignElement, String campaignId,
                                                          AOfferPlacementData placementData) {
        if (campaignElement.hasAttribute("presenter")) {
            String presenterId = campaignElement.getAttribute("presenter");
            AOfferPresenterData presenterData = OffersManager.getPresenterData(presenterId);
            // An unknown id is accepted only for a section shop popup campaign, where a no-op
            // presenter is registered under that id so later campaigns naming the same section
            // find it.
            if (presenterData == null && isPresenterOptional(campaignElement, placementData)) {
                return getOrCreateSectionPresenter(presenterId);
            }
            if (presenterData == null) {
                log.error("Campaign {} references unknown presenter: {}", campaignId, presenterId);
            }
            return presenterData;
        }

        XmlReader.Element presenterElement = campaignElement.getChildByName("presenter");
        if (presenterElement == null) {
            return null;
        }

        String presenterId = "presenter." + campaignId;
        AOfferPresenterData presenterData = OfferPresenterReader.parsePresenter(presenterElement, presenterId);
        if (presenterData == null) {
            return null;
        }

        OffersManager.get().getPresenterManager().registerPresenter(presenterData);
        return presenterData;
    }

    private static String parsePlacementId(String campaignId, AOfferPresenterData presenterData,
                                           ParsedPlacementData parsedPlacementData) {
        if (parsedPlacementData != null) {
            return parsedPlacementData.placementId;
        }

        if (!(presenterData instanceof PopupOfferPresenterData)) {
            return null;
        }

        // The default placement is looked up on each call and created only when missing, so only
        // the first popup campaign without a placement registers it.
        AOfferPlacementData existingPlacement = OffersManager.getPlacementData(DEFAULT_POPUP_PLACEMENT_ID);
        if (existingPlacement == null) {
            PopupOfferPlacementData defaultPopupPlacement =
                    new PopupOfferPlacementData(DEFAULT_POPUP_PLACEMENT_ID, 0, null, null, PopupPlacementShowMode.QUEUED);
            OffersManager.get().getPlacementManager().registerData(defaultPopupPlacement);
        }

        return DEFAULT_POPUP_PLACEMENT_ID;
    }

    /**
     * Either form counts even if it later fails to resolve, which lets parseCampaign tell a
     * campaign with no placement from one with a bad placement.
     */
    private static boolean hasExplicitPlacement(XmlReader.Element campaignElement) {
        return campaignElement.hasAttribute("placement") || campaignElement.getChildByName("placement") != null;
    }

    /**
     * The attribute is checked first, so when both an attribute and a child are present the child
     * is ignored. A child that fails to parse returns null without a log here, and parseCampaign
     * reports it.
     */
    private static ParsedPlacementData parseExplicitPlacementData(XmlReader.Element campaignElement, String campaignId) {
        if (campaignElement.hasAttribute("placement")) {
            String placementId = campaignElement.getAttribute("placement");
            AOfferPlacementData placementData = OffersManager.getPlacementData(placementId);
            if (placementData == null) {
                log.error("Campaign {} references unknown placement: {}", campaignId, placementId);
                return null;
            }
            return new ParsedPlacementData(placementId, placementData);
        }

        XmlReader.Element placementElement = campaignElement.getChildByName("placement");
        if (placementElement == null) {
            return null;
        }

        String placementId = "placement." + campaignId;
        AOfferPlacementData placementData = OfferPlacementReader.parse(placementId, placementElement);
        if (placementData == null) {
            return null;
        }

        OffersManager.get().getPlacementManager().registerData(placementData);
        return new ParsedPlacementData(placementId, placementData);
    }

    private static boolean isPresenterOptional(XmlReader.Element campaignElement, AOfferPlacementData placementData) {
        return isSectionShopPopupCampaign(campaignElement, placementData);
    }

    private static boolean isOfferOptional(XmlReader.Element campaignElement, AOfferPlacementData placementData,
                                           AOfferPresenterData presenterData) {
        if (isSectionShopPopupCampaign(campaignElement, placementData)) {
            return true;
        }
        return presenterData.isOfferOptional();
    }

    /**
     * True only when the explicit placement is a ShopPopupOfferPlacementData and the presenter
     * attribute names a section that BaseShopSections defines. Inline presenters never qualify
     * because the attribute is required.
     */
    private static boolean isSectionShopPopupCampaign(XmlReader.Element campaignElement, AOfferPlacementData placementData) {
        if (!(placementData instanceof ShopPopupOfferPlacementData)) {
            return false;
        }
        if (campaignElement == null || !campaignElement.hasAttribute("presenter")) {
            return false;
        }
        return BaseShopSections.hasDefinition(campaignElement.getAttribute("presenter"));
    }

    /**
     * Checks the registry again before creating, so repeated calls for the same id return the one
     * registered NoOpOfferPresenterData.
     */
    private static AOfferPresenterData getOrCreateSectionPresenter(String presenterId) {
        AOfferPresenterData presenterData = OffersManager.getPresenterData(presenterId);
        if (presenterData != null) {
            return presenterData;
        }
        NoOpOfferPresenterData noOpPresenterData = new NoOpOfferPresenterData(presenterId);
        OffersManager.get().getPresenterManager().registerPresenter(noOpPresenterData);
        return noOpPresenterData;
    }

    /**
     * Keeps the id the placement was resolved or registered under together with its data:
     * parseCampaign uses the data for type checks and the id for OfferCampaignData.
     */
    private static final class ParsedPlacementData {
        private final String placementId;
        private final AOfferPlacementData placementData;

        private ParsedPlacementData(String placementId, AOfferPlacementData placementData) {
            this.placementId = placementId;
            this.placementData = placementData;
        }
    }
}
