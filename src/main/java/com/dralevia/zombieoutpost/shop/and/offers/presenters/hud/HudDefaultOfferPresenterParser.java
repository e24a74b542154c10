/*
 * Default parser for HUD presenters. It reads the id, the widget button id and an optional action,
 * then builds plain HudOfferPresenterData.
 */
package com.dralevia.zombieoutpost.shop.and.offers.presenters.hud;

import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.zombieoutpost.shop.and.offers.actions.IOfferActionData;

public class HudDefaultOfferPresenterParser implements IHudOfferPresenterParser {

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

        // A missing or unparsable action leaves actionData null but still yields data. A missing
        // id or widget returns null earlier.
        IOfferActionData actionData = HudOfferPresenterParseUtils.parseActionData(presenterElement, id);
        return new HudOfferPresenterData(id, buttonId, actionData);
    }
}
