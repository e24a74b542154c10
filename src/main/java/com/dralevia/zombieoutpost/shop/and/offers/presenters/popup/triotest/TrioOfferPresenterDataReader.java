/*
 * Reads each offer child of a trio element into day-keyed title, bonus and bottom maps, then wraps
 * them with the queue group id in TrioOfferPresenterData.
 */
package com.dralevia.zombieoutpost.shop.and.offers.presenters.popup.triotest;

import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.popup.PopupOfferPresenterData;

public final class TrioOfferPresenterDataReader {

    private TrioOfferPresenterDataReader() {
    }

    public static TrioOfferPresenterData parse(String id, PopupOfferPresenterData.PopupOfferTargetType targetType,
                                               String campaignId, XmlReader.Element element) {
        IntMap<String> titles = new IntMap<>();
        IntMap<String> bonuses = new IntMap<>();
        IntMap<String> bottoms = new IntMap<>();

        String queueGroupId = element.getAttribute("queueGroupId", null);

        for (XmlReader.Element offerElement : element.getChildrenByName("offer")) {
            if (offerElement == null) {
                continue;
            }

            // A missing day attribute gives -1, and any day of zero or below skips the whole
            // offer.
            int day = offerElement.getIntAttribute("day", -1);
            if (day <= 0) {
                continue;
            }

            // Each text is stored only when its child exists and has text, so a day can appear in
            // some maps and not others; day 2 with a title and a bonus but no bottom puts key 2 in
            // titles and bonuses only. A later offer with the same day overwrites the earlier
            // entry.
            XmlReader.Element titleElement = offerElement.getChildByName("title");
            if (titleElement != null && titleElement.getText() != null) {
                titles.put(day, titleElement.getText());
            }

            XmlReader.Element bonusElement = offerElement.getChildByName("bonus");
            if (bonusElement != null && bonusElement.getText() != null) {
                bonuses.put(day, bonusElement.getText());
            }

            XmlReader.Element bottomElement = offerElement.getChildByName("bottom");
            if (bottomElement != null && bottomElement.getText() != null) {
                bottoms.put(day, bottomElement.getText());
            }
        }

        return new TrioOfferPresenterData(id, targetType, campaignId, titles, bonuses, bottoms, queueGroupId);
    }
}
