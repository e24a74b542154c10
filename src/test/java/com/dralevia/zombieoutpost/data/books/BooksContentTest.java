/*
 * Loads the book config from the downloaded content, which is started before the test and stopped
 * after it. It then checks the probability matrix against every chest level the draw can reach.
 */
package com.dralevia.zombieoutpost.data.books;

import static org.junit.Assert.assertTrue;

import com.dralevia.zombieoutpost.resources.DownloadedContent;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.logic.missions.managers.ChestLevelTracker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The downloaded book config gives every chest level the draw reaches (up to past the last
 * threshold) a rarity with a chance, which the draw dialog's book spine shows.
 */
@RunWith(RobolectricTestRunner.class)
public class BooksContentTest {

    @Before
    public void setUp() {
        DownloadedContent.start();
    }

    @After
    public void tearDown() {
        DownloadedContent.stop();
    }

    @Test
    public void everyChestLevelHasARarityToDraw() {
        GameData.get().loadBooksData();
        BooksGameData config = GameData.get().getBooksGameData();
        // The level reached with the largest int is the highest chest level any count can give, so
        // the loop covers every level from 0 up to it, inclusive.
        int maxLevel = ChestLevelTracker.calculateLevel(Integer.MAX_VALUE, config.getChestLevels());
        for (int level = 0; level <= maxLevel; level++) {
            boolean drawable = false;
            for (float[] rarity : config.getProbabilityMatrix()) {
                // Each row is a rarity indexed by chest level. A row too short for this level
                // counts as no chance instead of reading past its end.
                drawable |= rarity.length > level && rarity[level] > 0;
            }
            assertTrue("chest level " + level, drawable);
        }
    }
}
