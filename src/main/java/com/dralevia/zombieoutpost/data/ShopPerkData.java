/*
 * Reads a shop perk's name and cost from XML and links it to the timed perk of the same name held
 * by GameData.
 */
package com.dralevia.zombieoutpost.data;

import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.zombieoutpost.data.game.GameData;

public class ShopPerkData {
    public String getName () {
        return name;
    }

    public Cost getCost() {
        return cost;
    }

    public TimedPerkData getTimedPerkData() { return timedPerkData;}

    public String name;
    private Cost cost;

    private TimedPerkData timedPerkData;

    /**
     * GameData must already be available from API when this runs, because the timed perk is
     * resolved once here and not on each getter call.
     */
    public ShopPerkData(XmlReader.Element element) {
        name = element.getAttribute("name");

        cost = Cost.make(element.getChildByName("cost"));

        GameData gameData = API.get(GameData.class);

        timedPerkData = gameData.getTimedPerk(name);
    }
}
