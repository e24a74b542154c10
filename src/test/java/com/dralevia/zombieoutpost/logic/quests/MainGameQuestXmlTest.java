/*
 * Parses one quest element after EngineInit.init and builds it with AQuest.generateFor, which
 * picks MainGameTravelQuest from the class attribute. The quest for global level 4 must report
 * name travel-4, global level 4 and travel level 5.
 */
package com.dralevia.zombieoutpost.logic.quests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.EngineInit;
import com.dralevia.engine.logic.quests.AQuest;
import org.junit.Test;

/**
 * Main game quests are made from the quests XML by class name, as MainGameQuestsGameData.load does.
 */
public class MainGameQuestXmlTest {

    @Test
    public void travelQuestIsMadeByNameAndTargetsTheNextLevel() {
        EngineInit.init();
        XmlReader.Element element = new XmlReader().parse(
                "<quest class=\"MainGameTravelQuest\" name=\"travel-4\" global-level=\"4\"><reward/></quest>");

        AQuest quest = AQuest.generateFor(element);

        assertTrue(quest instanceof MainGameTravelQuest);
        assertEquals("travel-4", quest.getName());
        assertEquals(4, ((MainGameTravelQuest) quest).getGlobalLevel());
        assertEquals(5, ((MainGameTravelQuest) quest).getTravelLevel());
    }
}
