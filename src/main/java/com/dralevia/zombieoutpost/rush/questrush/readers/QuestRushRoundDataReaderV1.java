/*
 * Version 1 reader: it builds quests by pairing reward payloads with requirement numbers, then
 * reads a single round reward. The two steps are protected so a subclass can replace one of them
 * and keep the other.
 */
package com.dralevia.zombieoutpost.rush.questrush.readers;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.zombieoutpost.logic.lte.awesome.ASMUtils;
import com.dralevia.zombieoutpost.rush.questrush.QuestRushQuestData;

public class QuestRushRoundDataReaderV1 implements IQuestRushRoundDataReader {
    @Override
    public void read(QuestRushRoundData data, XmlReader.Element root) {
        readQuests(data, root);
        readRoundRewards(data, root);
    }

    protected void readQuests(QuestRushRoundData data, final XmlReader.Element root) {
        XmlReader.Element questRewardsEl = root.getChildByName("questReward");

        Array<RewardPayload> questRewards = new Array<>();
        Array<XmlReader.Element> payloadElements = questRewardsEl.getChildrenByName("payload");
        for (XmlReader.Element payloadElement : payloadElements) {
            questRewards.add(new RewardPayload(payloadElement));
        }

        XmlReader.Element element = root.getChildByName("quests");
        // One tracker key, from the "target" attribute, is shared by every quest in the round.
        String questTrackerKey = element.getAttribute("target");
        String text = element.getText();
        // Requirements come as one text block of numbers, matched by position with the payloads
        // above.
        Array<BigNumber> requirements = ASMUtils.stringToBN(text);

        final Array<QuestRushQuestData> quests = data.getQuests();

        // Clearing first means reading again replaces the quests instead of adding to them.
        quests.clear();
        // Extra entries on the longer side are dropped, for example 4 payloads and 3 requirements
        // give 3 quests.
        int count = Math.min(questRewards.size, requirements.size);
        for (int i = 0; i < count; i++) {
            final RewardPayload rewardPayload = questRewards.get(i);
            final BigNumber requirement = requirements.get(i);

            final QuestRushQuestData quest = new QuestRushQuestData();
            quest.setPayload(rewardPayload);
            BigNumber qr = quest.getRequirement();
            // Copies the value into the quest's existing requirement number instead of replacing
            // that object.
            qr.set(requirement);
            quest.setTrackerKey(questTrackerKey);

            quests.add(quest);
        }
    }

    protected void readRoundRewards(QuestRushRoundData data, XmlReader.Element root) {
        XmlReader.Element roundRewardsEl = root.getChildByName("roundReward");
        // The whole "roundReward" element is parsed as one payload.
        final RewardPayload roundReward = new RewardPayload(roundRewardsEl);

        data.setRoundReward(roundReward);
    }

}
