/*
 * Version 2 reader: each quest is read from its own "quest" element, so every quest can carry its
 * own data; the round reward is still read by the inherited version 1 step.
 */
package com.dralevia.zombieoutpost.rush.questrush.readers;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.zombieoutpost.rush.questrush.QuestRushQuestData;

public class QuestRushRoundDataReaderV2 extends QuestRushRoundDataReaderV1 {

    @Override
    protected void readQuests(QuestRushRoundData data, XmlReader.Element root) {
        final Array<QuestRushQuestData> quests = data.getQuests();
        quests.clear();

        XmlReader.Element questsEl = root.getChildByName("quests");
        Array<XmlReader.Element> questEls = questsEl.getChildrenByName("quest");
        for (XmlReader.Element questEl : questEls) {
            final QuestRushQuestData quest = new QuestRushQuestData().load(questEl);

            quests.add(quest);
        }
    }
}
