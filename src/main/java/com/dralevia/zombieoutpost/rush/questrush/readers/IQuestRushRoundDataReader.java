/*
 * Contract for filling a QuestRushRoundData from a round's XML element.
 */
package com.dralevia.zombieoutpost.rush.questrush.readers;

import com.badlogic.gdx.utils.XmlReader;

public interface IQuestRushRoundDataReader {

    void read(QuestRushRoundData out, XmlReader.Element root);
}
