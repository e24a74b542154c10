/*
 * Strategy for turning a HUD presenter element into data, chosen per widget button id by
 * HudOfferPresenterReader.
 */
package com.dralevia.zombieoutpost.shop.and.offers.presenters.hud;

import com.badlogic.gdx.utils.XmlReader;

public interface IHudOfferPresenterParser {

    HudOfferPresenterData parse(XmlReader.Element presenterElement);
}
