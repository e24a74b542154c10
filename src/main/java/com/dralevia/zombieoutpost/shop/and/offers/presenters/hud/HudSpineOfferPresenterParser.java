/*
 * Parses HUD presenters whose button shows a spine. It reads the id, widget and action as the
 * default parser does. It also reads the spine element's text and its offsetX and offsetY
 * attributes, plus the skin and animationName elements. Only the id and widget are required, and
 * every spine field is optional.
 */
package com.dralevia.zombieoutpost.shop.and.offers.presenters.hud;

import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.zombieoutpost.shop.and.offers.actions.IOfferActionData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HudSpineOfferPresenterParser implements IHudOfferPresenterParser {

    private static final Logger log = LoggerFactory.getLogger(HudSpineOfferPresenterParser.class);

    @Override
    public HudOfferPresenterData parse(XmlReader.Element presenterElement) {
        String id = HudOfferPresenterParseUtils.parsePresenterId(presenterElement);
        if (id == null) {
            return null;
        }

        String buttonId = HudOfferPresenterParseUtils.parseButtonId(presenterElement, id);
        if (buttonId == null) {
            return null;
        }

        IOfferActionData actionData = HudOfferPresenterParseUtils.parseActionData(presenterElement, id);
        // The spine element may be null, and the helpers then give a null name and 0 offsets. For
        // example, <spine offsetX="12">hero</spine> yields spineName "hero", offsetX 12 and
        // offsetY 0.
        XmlReader.Element spineElement = presenterElement.getChildByName("spine");
        String spineName = HudOfferPresenterParseUtils.parseTrimmedText(spineElement);
        float spineOffsetX = HudOfferPresenterParseUtils.parseFloatAttribute(spineElement, "offsetX", 0f);
        float spineOffsetY = HudOfferPresenterParseUtils.parseFloatAttribute(spineElement, "offsetY", 0f);
        String skinName = HudOfferPresenterParseUtils.parseTrimmedText(presenterElement.getChildByName("skin"));
        String animationName = HudOfferPresenterParseUtils.parseTrimmedText(presenterElement.getChildByName("animationName"));

        // The declared return type is the parent class, so consumers must check for
        // HudSpineOfferPresenterData before reading spine fields.
        return new HudSpineOfferPresenterData(id, buttonId, spineName,
                spineOffsetX, spineOffsetY, skinName, animationName, actionData);
    }
}
