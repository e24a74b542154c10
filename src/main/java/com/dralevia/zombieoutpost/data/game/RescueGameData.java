/*
 * Loads rescue enemy entries from XML, keyed by their id attribute, and builds a fixed shovel
 * reward payload at construction. Enemies are looked up by id afterwards. The payload is created
 * once, and every call to its getter returns that same instance.
 */
package com.dralevia.zombieoutpost.data.game;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.zombieoutpost.data.RescueEnemyInfo;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.shop.CurrencyPayload;

public class RescueGameData {
    private RewardPayload shovelSilentReturnPayload;
    private final ObjectMap<String, RescueEnemyInfo> enemyMap = new ObjectMap<>();

    public RewardPayload getShovelSilentReturnPayload() {
        return shovelSilentReturnPayload;
    }

    public RescueGameData(XmlReader.Element  e) {
        Array<XmlReader.Element> enemyElements = e.getChildrenByName("enemy");
        for(XmlReader.Element element : enemyElements) {
            RescueEnemyInfo info = new RescueEnemyInfo(element);
            // Entries are keyed by the id attribute, so duplicate ids keep the last entry, and
            // getEnemyVisualData returns null for an unknown id.
            enemyMap.put(element.getAttribute("id"), info);
        }

        generatePayloads();
    }

    private void generatePayloads() {
        // Builds a reward of 10 loot shovels with origin type "reward" and origin
        // "rescue_lose_return". The origin fields are set after the currency is added to the
        // reward list, and this still works because the list holds the same object.
        CurrencyPayload payload = new CurrencyPayload();
        payload.setType(CustomCurrency.LOOT_SHOVEL);
        payload.setCurrencyAmount(10);

        shovelSilentReturnPayload = new RewardPayload();
        shovelSilentReturnPayload.getRewards().add(payload);
        payload.setOriginType("reward");
        payload.setOrigin("rescue_lose_return");
    }

    public RescueEnemyInfo getEnemyVisualData(String id) {
        return enemyMap.get(id);
    }
}
