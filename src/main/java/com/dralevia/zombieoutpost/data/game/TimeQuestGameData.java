/*
 * Reads a quest list and two reward ladders from one XML root. Every quest element becomes an
 * AQuest with serial number 1, and each child of the daily and weekly reward elements becomes a
 * RequiredProgressPayloadData pairing a progress attribute with its payload. Quests are read
 * before rewards, and all three arrays keep document order.
 */
package com.dralevia.zombieoutpost.data.game;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.logic.quests.AQuest;

public class TimeQuestGameData {

    private final Array<AQuest> questsArray = new Array<>();
    private final Array<RequiredProgressPayloadData> dailyRewards = new Array<>();
    private final Array<RequiredProgressPayloadData> weeklyRewards = new Array<>();

    public enum RewardType {
        DAILY,
        WEEKLY;
    }

    public TimeQuestGameData(XmlReader.Element rootElement) {
        readQuests(rootElement);
        readRewards(rootElement);
    }

    public Array<AQuest> getQuestsArray() {
        return questsArray;
    }

    public Array<RequiredProgressPayloadData> getDailyRewards() {
        return dailyRewards;
    }

    public Array<RequiredProgressPayloadData> getWeeklyRewards() {
        return weeklyRewards;
    }

    private void readRewards(XmlReader.Element rootElement) {
        // The rewards, dailyReward and weeklyReward elements are all treated as required here.
        XmlReader.Element rewards = rootElement.getChildByName("rewards");

        XmlReader.Element dailys = rewards.getChildByName("dailyReward");
        XmlReader.Element weeklys = rewards.getChildByName("weeklyReward");

        readReward(dailys, dailyRewards);
        readReward(weeklys, weeklyRewards);
    }

    private void readReward(XmlReader.Element rewardElement, Array<RequiredProgressPayloadData> dest) {
        // Every child is read regardless of its tag name, and each must carry a progress
        // attribute, since getIntAttribute without a default throws when it is missing.
        for (XmlReader.Element reward: rewardElement.getChildren()) {
            XmlReader.Element payloadElement = reward.getChildByName("payload");
            RewardPayload rewardPayload = new RewardPayload(payloadElement);

            int progress = reward.getIntAttribute("progress");

            dest.add(new RequiredProgressPayloadData(progress, rewardPayload));
        }
    }

    private void readQuests(XmlReader.Element rootElement) {

        XmlReader.Element quests = rootElement.getChildByName("quests");

        Array<XmlReader.Element> quest = quests.getChildrenByName("quest");

        for (XmlReader.Element questXml: quest) {
            AQuest questData = AQuest.generateFor(questXml);

            questData.setSerialNumber(1);

            questsArray.add(questData);
        }
    }

}
