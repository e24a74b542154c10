/*
 * Contract for turning one action XML element into action data; callers treat null as a failed
 * parse.
 */
package com.dralevia.zombieoutpost.shop.and.offers.actions;

import com.badlogic.gdx.utils.XmlReader;

public interface IOfferActionParser {

    IOfferActionData parse(XmlReader.Element element);
}
