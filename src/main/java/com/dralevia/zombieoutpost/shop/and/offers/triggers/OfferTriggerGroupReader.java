/*
 * Reads trigger groups from XML. Each triggers child of a root becomes a group, and
 * OfferTriggerReader turns each child of a group into trigger data. The group id and the optional
 * id, action, mode and cooldown attributes are then applied on top of what the type-specific
 * parser produced. Triggers that fail to parse are logged and left out, so a group can hold fewer
 * triggers than its element has children.
 */
package com.dralevia.zombieoutpost.shop.and.offers.triggers;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Null;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.XmlReader;
import com.badlogic.gdx.utils.XmlReader.Element;
import com.dralevia.engine.offers.campaigns.OfferActivationAction;
import com.dralevia.engine.offers.campaigns.triggers.AOfferTriggerData;
import com.dralevia.engine.offers.campaigns.triggers.OfferTriggerCooldownData;
import com.dralevia.engine.offers.campaigns.triggers.OfferTriggerCooldownReader;
import com.dralevia.engine.offers.campaigns.triggers.OfferTriggerGroupData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OfferTriggerGroupReader {
    private static final Logger log = LoggerFactory.getLogger(OfferTriggerGroupReader.class);

    /**
     * Clears the caller's map, refills it and returns it; a null root leaves it empty. Groups are
     * keyed by id, so a later group with a repeated id replaces the earlier one.
     */
    public static ObjectMap<String, OfferTriggerGroupData> parseTriggerGroups(Element root, ObjectMap<String, OfferTriggerGroupData> offerTriggerGroups) {
        offerTriggerGroups.clear();
        if (root == null) return offerTriggerGroups;

        for (XmlReader.Element group : root.getChildrenByName("triggers")) {
            OfferTriggerGroupData groupData = parseTriggerGroup(group);
            offerTriggerGroups.put(groupData.getId(), groupData);
        }

        return offerTriggerGroups;
    }

    public static OfferTriggerGroupData parseTriggerGroup(XmlReader.Element groupElement) {
        // This getAttribute call has no default, so in libGDX a group element without an id throws
        // instead of returning null.
        String groupId = groupElement.getAttribute("id");
        return parseTriggerGroup(groupId, groupElement);
    }

    public static OfferTriggerGroupData parseTriggerGroup(String groupId, @Null XmlReader.Element groupElement) {
        Array<AOfferTriggerData> triggers = new Array<>();
        // A null, childless or empty element yields a group with no triggers instead of null.
        if (groupElement == null || groupElement.getChildren() == null || groupElement.getChildren().isEmpty()) {
            return new OfferTriggerGroupData(groupId, triggers);
        }

        for (int i = 0; i < groupElement.getChildren().size; i++) {
            Element triggerElement = groupElement.getChildren().get(i);
            AOfferTriggerData trigger = OfferTriggerReader.parse(triggerElement);
            if (trigger == null) {
                log.error("Failed to parse trigger: {}", triggerElement.getText());
                continue;
            }

            // The group id must be set before the configure steps, because their error logs read
            // it back from the trigger.
            trigger.setGroupId(groupId);
            configureTriggerAttributes(triggerElement, trigger);
            triggers.add(trigger);
        }

        return new OfferTriggerGroupData(groupId, triggers);
    }

    private static void configureTriggerAttributes(@Null Element triggerElement, @Null AOfferTriggerData trigger) {
        if (triggerElement == null || trigger == null) return;

        configureTriggerActionId(triggerElement, trigger);
        configureTriggerAction(triggerElement, trigger);

        // The id is set before the cooldown check so that this attribute can satisfy the id rule;
        // otherwise only an id set by the type parser would.
        String id = triggerElement.getAttribute("id", null);
        if (id != null && !id.isEmpty()) {
            trigger.setId(id);
        }

        // The element name is passed as the trigger type; when this returns null, no cooldown is
        // set here.
        OfferTriggerCooldownData cooldown = OfferTriggerCooldownReader.readCooldown(triggerElement, triggerElement.getName());
        if (cooldown == null) return;

        if (trigger.getId() == null || trigger.getId().isEmpty()) {
            log.error("Trigger cooldown requires id. group='{}' type='{}'", trigger.getGroupId(), triggerElement.getName());
            return;
        }

        trigger.setCooldown(cooldown);
    }

    private static void configureTriggerActionId(@Null Element triggerElement, @Null AOfferTriggerData trigger) {
        if (triggerElement == null || trigger == null || !triggerElement.hasAttribute("action")) return;

        // The value is trimmed, so a blank action attribute is logged and the trigger keeps its
        // previous action id.
        String actionId = triggerElement.getAttribute("action", "").trim();

        if (actionId.isEmpty()) {
            log.error("Invalid trigger action id for trigger type='{}' group='{}'",
                    triggerElement.getName(), trigger.getGroupId());
            return;
        }

        trigger.setActionId(actionId);
    }

    private static void configureTriggerAction(@Null Element triggerElement, @Null AOfferTriggerData trigger) {
        if (triggerElement == null || trigger == null || !triggerElement.hasAttribute("mode")) return;

        // The mode text is mapped through fromString; an unknown value is logged and the parser's
        // activation action is left as it was.
        String action = triggerElement.getAttribute("mode", "");
        OfferActivationAction activationAction = OfferActivationAction.fromString(action);

        if (activationAction == null) {
            log.error("Invalid trigger action '{}' for trigger type='{}' group='{}'",
                    action, triggerElement.getName(), trigger.getGroupId());
            return;
        }

        trigger.setActivationAction(activationAction);
    }
}
