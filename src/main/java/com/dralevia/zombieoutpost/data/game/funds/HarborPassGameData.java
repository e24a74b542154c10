/*
 * Extends the shared fund loading with a quest list and two cost and payload pairs from a
 * capPurchaseData element. load runs the base loading first, then reads quests, then reads the
 * purchase data. The quests and capPurchaseData children and their nested elements are required,
 * so a root without them throws NullPointerException.
 */
package com.dralevia.zombieoutpost.data.game.funds;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.logic.quests.AQuest;
import lombok.Getter;

public class HarborPassGameData extends AFundGameData {

    /**
     * The same quests as questsArray, keyed by name; a duplicate name keeps only the last quest
     * here, while the array keeps both.
     */
    @Getter
    private final ObjectMap<String, AQuest> questsMap = new ObjectMap<>();
    @Getter
    private final Array<AQuest> questsArray = new Array<>();
    @Getter
    private Cost<ICurrency> rwCost;
    @Getter
    private Cost<ICurrency> hcCost;
    @Getter
    private RewardPayload capRWRewardPayload;
    @Getter
    private RewardPayload capHCRewardPayload;

    @Override
    public void load(XmlReader.Element root) {
        super.load(root);
        readQuests(root);
        readPurchaseCapsData(root);
    }

    /**
     * Quests are appended without clearing; FundsGameData builds a new instance before each load.
     */
    private void readQuests(XmlReader.Element root) {
        Array<XmlReader.Element> questsEl = root.getChildByName("quests")
                .getChildrenByName("quest");
        for (XmlReader.Element questEl : questsEl) {
            AQuest quest = AQuest.generateFor(questEl);
            // Every quest gets serial number 1.
            quest.setSerialNumber(1);
            questsMap.put(quest.getName(), quest);
            questsArray.add(quest);
        }
    }

    /**
     * Reads two parallel entries, rwRewardData and hcRewardData, each with a cost and a payload.
     * Both payloads get the same origin and origin type.
     */
    private void readPurchaseCapsData(XmlReader.Element root) {
        XmlReader.Element purchaseCapsDataEl = root.getChildByName("capPurchaseData");

        XmlReader.Element rwCapDataEl = purchaseCapsDataEl.getChildByName("rwRewardData");
        rwCost = Cost.make(rwCapDataEl.getChildByName("cost"));
        capRWRewardPayload = new RewardPayload(rwCapDataEl.getChildByName("payload"));
        capRWRewardPayload.setOrigin("zombie-pass-cap-purchase");
        capRWRewardPayload.setOriginType("currency");

        XmlReader.Element hcCapDataEl = purchaseCapsDataEl.getChildByName("hcRewardData");
        hcCost = Cost.make(hcCapDataEl.getChildByName("cost"));
        capHCRewardPayload = new RewardPayload(hcCapDataEl.getChildByName("payload"));
        capHCRewardPayload.setOrigin("zombie-pass-cap-purchase");
        capHCRewardPayload.setOriginType("currency");
    }
}
