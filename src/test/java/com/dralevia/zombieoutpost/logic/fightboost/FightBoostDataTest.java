/*
 * Checks that a fight boost read from JSON gives its description translated. Before each test,
 * setUp starts the downloaded content and registers a Localization set to English, and tearDown
 * stops the content after each test.
 */
package com.dralevia.zombieoutpost.logic.fightboost;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Language;
import com.dralevia.engine.localization.Localization;
import com.dralevia.zombieoutpost.resources.DownloadedContent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A fight boost read from its JSON, as the boost list shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class FightBoostDataTest {

    @Before
    public void setUp() {
        DownloadedContent.start();
        API.Instance().register(Localization.class, new Localization()).setFromLanguage(Language.EN);
    }

    @After
    public void tearDown() {
        DownloadedContent.stop();
    }

    @Test
    public void descriptionWithoutVariablesIsTranslated() {
        FightBoostData boost = new FightBoostData();
        // The description is a single @ key with no placeholders, and the layer list is empty, so
        // the expected result is the key's plain English text.
        boost.read(new Json(), new JsonReader().parse(
                "{ id: owned, behaviour: { description: \"@OVERALL_OWNED_BOOST\", layers: [] } }"));

        assertEquals("Overall owned boost", boost.getDescription().toString());
    }
}
