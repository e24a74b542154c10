/*
 * Builds OfferConstraintGroupData from XML, either from a root that holds several "constraint"
 * group elements or from one element whose children are single constraints. Each child goes to
 * OfferConstraintReader according to its element name. Children the reader rejects are left out of
 * the group and do not fail it.
 */
package com.dralevia.zombieoutpost.shop.and.offers.constraints;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.offers.campaigns.constraints.AOfferConstraintData;
import com.dralevia.engine.offers.campaigns.constraints.OfferConstraintGroupData;

import java.util.Iterator;

public final class OfferConstraintGroupReader {

    private OfferConstraintGroupReader() {
    }

    /**
     * Clears the array first, so it holds only this root's groups, and a null root gives an empty
     * array.
     */
    public static Array<OfferConstraintGroupData> parseConstraintGroups(XmlReader.Element rootElement,
                                                                        Array<OfferConstraintGroupData> out) {
        out.clear();
        if (rootElement == null) {
            return out;
        }

        Iterator<XmlReader.Element> constraintIterator = rootElement.getChildrenByName("constraint").iterator();
        while (constraintIterator.hasNext()) {
            XmlReader.Element constraintGroupElement = constraintIterator.next();

            OfferConstraintGroupData constraintGroupData = parseConstraintGroup(constraintGroupElement);
            if (constraintGroupData != null) {
                out.add(constraintGroupData);
            }
        }

        return out;
    }

    public static OfferConstraintGroupData parseConstraintGroup(XmlReader.Element element) {
        if (element == null) {
            return null;
        }
        // Groups read this way carry no campaign id. The one-argument getAttribute throws if the
        // element has no id.
        return parseConstraintGroup(element.getAttribute("id"), null, element);
    }

    public static OfferConstraintGroupData parseConstraintGroup(String id, String campaignId, XmlReader.Element rootElement) {
        // A null or empty id is the only case that returns null. A null root still yields a group,
        // just with no constraints, which is what a campaign without a constraints child gets.
        if (id == null || id.isEmpty()) {
            return null;
        }

        Array<AOfferConstraintData> constraints = parseConstraints(id, campaignId, rootElement, new Array<AOfferConstraintData>());
        return new OfferConstraintGroupData(id, constraints);
    }

    public static Array<AOfferConstraintData> parseConstraints(String id, String campaignId,
                                                               XmlReader.Element rootElement,
                                                               Array<AOfferConstraintData> out) {
        out.clear();
        // Every child element is read whatever its name, because the name selects the constraint
        // type.
        if (rootElement == null || rootElement.getChildren() == null || rootElement.getChildren().isEmpty()) {
            return out;
        }

        Iterator<XmlReader.Element> constraintIterator = rootElement.getChildren().iterator();
        while (constraintIterator.hasNext()) {
            XmlReader.Element constraintElement = constraintIterator.next();

            AOfferConstraintData constraintData = OfferConstraintReader.parse(id, campaignId, constraintElement);
            if (constraintData != null) {
                out.add(constraintData);
            }
        }

        return out;
    }
}
