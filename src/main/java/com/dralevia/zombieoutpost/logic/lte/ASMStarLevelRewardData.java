/*
 * Builds a list of reward payloads, either from the child elements of an XML element or from two
 * fixed entries, and hands out one payload per game by taking gameNr modulo the list size. Card
 * entries marked station-bound get their exact card filled in only at request time, from the
 * station manager whose index matches the requested one. getRewardsFor reuses a single result
 * array, so each call overwrites what the previous call returned. loadFromXML or setSimple must
 * add at least one payload first, since an empty list makes the modulo divide by zero.
 */
package com.dralevia.zombieoutpost.logic.lte;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.zombieoutpost.data.rarity.PeacefulRarity;
import com.dralevia.zombieoutpost.logic.lte.awesome.ASMLteBalance;
import com.dralevia.zombieoutpost.logic.lte.awesome.data.ManagerData;
import com.dralevia.zombieoutpost.logic.lte.awesome.data.StationManagerData;
import com.dralevia.zombieoutpost.logic.shop.ManagerCardPayload;
import com.dralevia.zombieoutpost.logic.shop.RenovateCardPayload;
import com.dralevia.zombieoutpost.logic.shop.UpgradeCurrencyPayload;

import java.util.Locale;

public class ASMStarLevelRewardData {


    private Array<ARewardPayload> payloads = new Array<>();
    /**
     * Shared output buffer; callers must copy its contents if they need them after the next
     * getRewardsFor call.
     */
    private Array<ARewardPayload> result = new Array<>();

    /**
     * Appends to any payloads already present, keeping document order; children that starFactory
     * does not recognise are skipped.
     */
    public void loadFromXML(XmlReader.Element elements) {
        for (int i = 0; i < elements.getChildCount(); i++) {
            ARewardPayload star = starFactory(elements.getChild(i));
            if(star != null) {
                payloads.add(star);
            }
        }
    }

    private ARewardPayload starFactory(XmlReader.Element element) {
        String name = element.getName();

        if(name.equals("uc")) {
            UpgradeCurrencyPayload ucPayload = new UpgradeCurrencyPayload();
            // The element text must be a plain integer, or parseInt throws NumberFormatException.
            int value = Integer.parseInt(element.getText());
            ucPayload.setCount(value);
            return ucPayload;
        }

        if(name.equals("card")) {
            // A missing count attribute means one card; min and max are set equal so the count is
            // fixed.
            int count = element.getIntAttribute("count", 1);

            ManagerCardPayload cardPayload = new ManagerCardPayload();
            cardPayload.setMinCount(count);
            cardPayload.setMaxCount(count);

            String id = element.getText();
            // Text takes precedence over the rarity attribute, and rarity over station, so only
            // one way of choosing the card is set.
            if(id!=null && !id.trim().isEmpty()) {
                cardPayload.setExactCard(id);
            } else {
                if(element.hasAttribute("rarity")) {
                    // Upper-casing with Locale.ROOT lets lower-case XML match the constant name; a
                    // name with no constant makes valueOf throw IllegalArgumentException.
                    PeacefulRarity rarity = PeacefulRarity.valueOf(element.getAttribute("rarity").toUpperCase(Locale.ROOT));
                    cardPayload.setRarity(rarity);
                } else {
                    if (element.hasAttribute("station")) {
                        // the exact card is resolved from the station when rewards are requested
                        cardPayload.setStationBound(true);
                    }
                }
            }
            return cardPayload;
        }

        if(name.equals("rcard")) {

            // Any element text is ignored here; only the count is read.
            int count = element.getIntAttribute("count", 1);

            RenovateCardPayload renovatePayload = new RenovateCardPayload();
            renovatePayload.setMinCount(count);
            renovatePayload.setMaxCount(count);
            return renovatePayload;
        }

        // Unknown tags yield null, which loadFromXML drops.
        return null;
    }

    /**
     * Appends a currency entry and then a card entry with no exact card, rarity or station
     * binding.
     */
    public void setSimple(int ucCount, int cardCount) {
        UpgradeCurrencyPayload ucPayload = new UpgradeCurrencyPayload();
        ucPayload.setCount(ucCount);

        payloads.add(ucPayload);

        ManagerCardPayload cardPayload = new ManagerCardPayload();
        cardPayload.setMinCount(cardCount);
        cardPayload.setMaxCount(cardCount);

        payloads.add(cardPayload);
    }

    public Array<ARewardPayload> getRewardsFor(ASMLteBalance starData, int index, int gameNr) {
        result.clear();

        // gameNr must be non-negative, because % keeps the sign; with 3 payloads and gameNr 7 the
        // index is 1.
        int i = gameNr % payloads.size;

        ARewardPayload payload = payloads.get(i);

        if(payload instanceof ManagerCardPayload) {
            ManagerCardPayload cardPayload = ((ManagerCardPayload) payload);
            // The matched name is written into the stored payload itself, so it persists for later
            // calls; if no station manager has this index, the card keeps whatever it held before.
            if(cardPayload.isStationBound()) {
                // find by station index
                for(ManagerData data : starData.getManagers()) {
                    if(data instanceof StationManagerData) {
                        if(((StationManagerData) data).getIndex() == index) {
                            cardPayload.setExactCard(data.getName());
                            break;
                        }
                    }
                }
            }

        }

        // The result always holds exactly one payload, the same instance kept in payloads.
        result.add(payload);
        return result;
    }
}
