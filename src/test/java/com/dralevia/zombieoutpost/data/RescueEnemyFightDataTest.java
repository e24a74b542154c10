package com.dralevia.zombieoutpost.data;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.utils.XmlReader;

import org.junit.Test;

/**
 * A level's rescue enemy, read from its enemy element as LevelData reads it.
 */
public class RescueEnemyFightDataTest {

    @Test
    public void generatedFightDataCarriesTheEnemysAvatar() {
        XmlReader.Element enemy = new XmlReader().parse(
                "<enemy id=\"brute\" avatar=\"brute_avatar\"><fightData><stat name=\"HP\" val=\"500\"/></fightData></enemy>");

        assertEquals("brute_avatar", new RescueEnemyFightData(enemy).generateFightData().getAvatar());
    }
}
