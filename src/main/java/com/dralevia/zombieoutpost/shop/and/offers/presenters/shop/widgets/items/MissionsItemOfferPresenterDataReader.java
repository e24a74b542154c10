/*
 * Parses a mission-item offer XML element into MissionsItemOfferPresenterData, falling back to
 * empty values wherever a piece is missing. A null root yields null, and the offer type comes from
 * the caller rather than from the XML.
 */
package com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.widgets.items;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.offers.campaigns.presenters.AOfferPresenterData;

public final class MissionsItemOfferPresenterDataReader {

    private MissionsItemOfferPresenterDataReader() {}

    public static AOfferPresenterData parse(String offerType, XmlReader.Element root) {
        if (root == null) return null;
        String id = root.getAttribute("id", "");
        String title = getChildText(root, "title", "");
        String saleValue = getChildText(root, "saleValue", "");
        // The asset attribute wins over an asset child element. For example, asset="a" with a
        // child <asset>b</asset> gives "a", and with neither present the result is empty.
        String asset = root.getAttribute("asset", getChildText(root, "asset", ""));
        XmlReader.Element showLimitEl = root.getChildByName("showLimit");
        // showLimit is true only when the element exists and its text parses as true, ignoring
        // case; a missing element or any other text gives false.
        boolean showLimit = showLimitEl != null && Boolean.parseBoolean(showLimitEl.getText());

        XmlReader.Element meta = root.getChildByName("meta");
        // The spine name and the descriptions are read only from inside meta, so without meta both
        // stay empty.
        String spine = meta != null ? getChildText(meta, "spine", "") : "";
        Array<String> descriptions = new Array<>();
        XmlReader.Element descriptionsEl = meta != null ? meta.getChildByName("descriptions") : null;
        if (descriptionsEl != null) {
            for (XmlReader.Element desc : descriptionsEl.getChildrenByName("description")) {
                descriptions.add(desc.getText());
            }
        }

        return new MissionsItemOfferPresenterData(id, offerType, title, saleValue, spine, descriptions, asset, showLimit);
    }

    private static String getChildText(XmlReader.Element parent, String name, String fallback) {
        XmlReader.Element child = parent.getChildByName(name);
        return child != null ? child.getText() : fallback;
    }
}
