/*
 * Turns requirement XML into OfferRequirementGroupData groups. parseRequirementGroups clears the
 * caller's array and fills it with one group per requirement child. Each group takes its id from
 * that child and holds the results of OfferRequirementReader.parse for each of the child's own
 * elements. Groups without an id and requirements that parse to null are dropped silently.
 */
package com.dralevia.zombieoutpost.shop.and.offers.requirements;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.offers.campaigns.requirements.AOfferRequirementData;
import com.dralevia.engine.offers.campaigns.requirements.OfferRequirementGroupData;

public class OfferRequirementGroupReader {

    public static Array<OfferRequirementGroupData> parseRequirementGroups(XmlReader.Element xmlRequirements,
                                                                          Array<OfferRequirementGroupData> target) {
        // Cleared first, so the target ends empty when the XML is null and old groups never
        // survive a reparse.
        target.clear();

        if (xmlRequirements == null) return target;

        Array<XmlReader.Element> children = xmlRequirements.getChildrenByName("requirement");
        for (int i = 0; i < children.size; i++) {
            OfferRequirementGroupData group = parseRequirementGroup(children.get(i));
            if (group != null) target.add(group);
        }

        return target;
    }

    public static OfferRequirementGroupData parseRequirementGroup(XmlReader.Element requirementElement) {
        if (requirementElement == null) return null;

        String groupId = requirementElement.getAttribute("id", null);
        return parseRequirementGroup(groupId, requirementElement);
    }

    /**
     * A group with an id but with no element or no children is still returned, with an empty
     * requirement list.
     */
    public static OfferRequirementGroupData parseRequirementGroup(String groupId, XmlReader.Element requirementElement) {
        if (groupId == null || groupId.isEmpty()) return null;

        Array<AOfferRequirementData> requirements = new Array<>();
        if (requirementElement == null) return new OfferRequirementGroupData(groupId, requirements);

        Array<XmlReader.Element> children = requirementElement.getChildren();
        if (children == null) return new OfferRequirementGroupData(groupId, requirements);

        for (int i = 0; i < children.size; i++) {
            XmlReader.Element requirementChild = children.get(i);
            // Null results are left out, so a group can hold fewer requirements than its element
            // has children.
            AOfferRequirementData requirementData = OfferRequirementReader.parse(requirementChild);
            if (requirementData != null) requirements.add(requirementData);
        }

        return new OfferRequirementGroupData(groupId, requirements);
    }
}
