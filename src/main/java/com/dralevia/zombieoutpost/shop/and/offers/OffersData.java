/*
 * Builds the offer system's configuration from one XML root element. Each named child section is
 * parsed by its reader into data objects, and each object is registered with the matching
 * sub-manager of the OffersManager singleton. The sections go in a fixed order, all inside the
 * constructor: descriptions, presenters, actions, placements, triggers, requirements, constraints,
 * then campaigns. An initialization event fires only after the last one. Actions differ in that
 * the whole section is handed to the action registrar instead of being parsed and registered item
 * by item here. The object keeps no state, so constructing it is the whole effect.
 */
package com.dralevia.zombieoutpost.shop.and.offers;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.offers.campaigns.OfferCampaignData;
import com.dralevia.engine.offers.campaigns.OffersManager;
import com.dralevia.engine.offers.campaigns.constraints.OfferConstraintGroupData;
import com.dralevia.engine.offers.campaigns.descriptors.AOfferDescriptionData;
import com.dralevia.engine.offers.campaigns.placements.AOfferPlacementData;
import com.dralevia.engine.offers.campaigns.presenters.AOfferPresenterData;
import com.dralevia.engine.offers.campaigns.requirements.OfferRequirementGroupData;
import com.dralevia.engine.offers.campaigns.triggers.OfferTriggerGroupData;
import com.dralevia.zombieoutpost.shop.and.offers.actions.OfferActionRegistrar;
import com.dralevia.zombieoutpost.shop.and.offers.compaigns.OfferCampaignReader;
import com.dralevia.zombieoutpost.shop.and.offers.constraints.OfferConstraintGroupReader;
import com.dralevia.zombieoutpost.shop.and.offers.descriptors.OfferDescriptionReader;
import com.dralevia.zombieoutpost.shop.and.offers.events.OfferDataInitializedEvent;
import com.dralevia.zombieoutpost.shop.and.offers.placements.OfferPlacementReader;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.OfferPresenterReader;
import com.dralevia.zombieoutpost.shop.and.offers.requirements.OfferRequirementGroupReader;
import com.dralevia.zombieoutpost.shop.and.offers.triggers.OfferTriggerGroupReader;

public class OffersData {

    /**
     * Runs the whole load on construction. In libGDX, getChildByName returns null when a section
     * is absent, and that null is passed straight on to the init method, so whether a missing
     * section is tolerated depends on its reader.
     */
    public OffersData(XmlReader.Element root) {

        XmlReader.Element descriptionsElement = root.getChildByName("descriptions");
        initDescriptions(descriptionsElement);

        XmlReader.Element presentersElement = root.getChildByName("presenters");
        initPresenters(presentersElement);

        XmlReader.Element actionsElement = root.getChildByName("actions");
        initActions(actionsElement);

        XmlReader.Element placementsElement = root.getChildByName("placements");
        initPlacements(placementsElement);

        XmlReader.Element triggersElement = root.getChildByName("triggers");
        initTriggers(triggersElement);

        XmlReader.Element requirementsElement = root.getChildByName("requirements");
        initRequirements(requirementsElement);

        XmlReader.Element constraintsElement = root.getChildByName("constraints");
        initConstraints(constraintsElement);

        // Campaigns are read last, so by the time they are registered, the descriptions,
        // presenters, placements, trigger groups, requirement groups and constraint groups have
        // already been registered with their managers.
        XmlReader.Element campaignsElement = root.getChildByName("campaigns");
        initCampaign(campaignsElement);

        // Fired only after all eight sections are processed. If any reader or registration throws,
        // the constructor aborts and the event is never fired.
        OfferDataInitializedEvent.fire();
    }

    /**
     * The reader is given a fresh empty collection to fill and returns it. The loop then registers
     * every parsed item in the order the reader produced it, and the other array-based sections
     * below follow the same pattern.
     */
    private void initDescriptions(XmlReader.Element descriptionsElmenet) {
        Array<AOfferDescriptionData> descriptors = OfferDescriptionReader.parseDescriptions(descriptionsElmenet, new Array<>());

        for (AOfferDescriptionData descriptionData : descriptors) {
            // OffersManager.get() is called once per item; each call reaches the singleton's
            // descriptor manager.
            OffersManager.get().getDescriptorManager().registerData(descriptionData);
        }
    }

    /**
     * Passes the whole actions element to OfferActionRegistrar, which does its own reading and
     * registration; nothing is collected here.
     */
    private void initActions(XmlReader.Element actionsElement) {
        OfferActionRegistrar.refreshRegisteredActions(actionsElement);
    }

    private void initPresenters(XmlReader.Element presenters) {
        Array<AOfferPresenterData> presenterData = OfferPresenterReader.parsePresenters(presenters, new Array<>());
        for (AOfferPresenterData presenter : presenterData) {
            OffersManager.get().getPresenterManager().registerPresenter(presenter);
        }
    }

    private void initPlacements(XmlReader.Element placementsElement) {
        Array<AOfferPlacementData> placements = OfferPlacementReader.parsePlacements(placementsElement, new Array<>());
        for (AOfferPlacementData placement : placements) {
            OffersManager.get().getPlacementManager().registerData(placement);
        }
    }

    /**
     * Trigger groups come back as a map rather than an array, and only the values are registered,
     * so the string keys are ignored here. Iteration over a libGDX ObjectMap does not follow
     * insertion order, so groups reach the trigger manager in map order, not file order.
     */
    private void initTriggers(XmlReader.Element triggersElement) {
        ObjectMap<String, OfferTriggerGroupData> triggersDataMap = OfferTriggerGroupReader.parseTriggerGroups(triggersElement, new ObjectMap<>());
        for (ObjectMap.Entry<String, OfferTriggerGroupData> groupEntry : triggersDataMap) {
            OfferTriggerGroupData groupData = groupEntry.value;

            OffersManager.get().getTriggerManager().registerGroupData(groupData);
        }
    }

    private void initRequirements(XmlReader.Element requirementsElement) {
        Array<OfferRequirementGroupData> groups = OfferRequirementGroupReader.parseRequirementGroups(requirementsElement, new Array<>());

        for (OfferRequirementGroupData group : groups) {
            OffersManager.get().getRequirementManager().registerRequirementGroup(group);
        }

    }

    private void initConstraints(XmlReader.Element constraintsElement) {
        Array<OfferConstraintGroupData> constraintGroupsData = OfferConstraintGroupReader.parseConstraintGroups(constraintsElement, new Array<>());

        for (OfferConstraintGroupData group : constraintGroupsData) {
            OffersManager.get().getConstraintManager().registerConstraintGroup(group);
        }
    }

    private void initCampaign(XmlReader.Element campaignsElement) {
        Array<OfferCampaignData> campaigns = OfferCampaignReader.parseCampaigns(campaignsElement, new Array<>());

        for (OfferCampaignData campaign : campaigns) {
            OffersManager.get().getCampaignManager().registerCampaign(campaign);
        }
    }
}
