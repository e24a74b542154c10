/*
 * Round configuration for a quest rush: its list of quests and one round reward, parsed from XML
 * by a reader picked by version.
 */
package com.dralevia.zombieoutpost.rush.questrush.readers;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.OrderedMap;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.zombieoutpost.rush.questrush.QuestRushQuestData;

import lombok.Data;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

@RequiredArgsConstructor
@Data
@ToString
public class QuestRushRoundData {

    /**
     * Maps the "version" attribute to its reader; versions 1 and 2 are registered.
     */
    private static final OrderedMap<Integer, IQuestRushRoundDataReader> readerMap;
    private static final IQuestRushRoundDataReader fallbackReader;

    static {
        readerMap = new OrderedMap<>();
        readerMap.put(1, new QuestRushRoundDataReaderV1());
        readerMap.put(2, new QuestRushRoundDataReaderV2());

        fallbackReader = readerMap.get(1);
    }

    private Array<QuestRushQuestData> quests = new Array<>();
    private RewardPayload roundReward;

    public RewardPayload getQuestReward(int cycle) {
        // Cycles beyond the last quest reuse the last quest, for example 3 quests and cycle 5 give
        // index 2; the list must hold at least one quest.
        int index = Math.min(cycle, quests.size - 1);
        return quests.get(index).getPayload();
    }

    public static QuestRushRoundData read(XmlReader.Element element) {
        final QuestRushRoundData out = new QuestRushRoundData();


        int version = element.getIntAttribute("version", 1);
        // A missing attribute reads as 1, and an unregistered version falls back to the version 1
        // reader.
        final IQuestRushRoundDataReader reader = readerMap.get(version, fallbackReader);

        reader.read(out, element);

        return out;
    }
}
