/*
 * Checks the arena leaderboard container when the player's rank drops from 1 to 30, below the
 * three loaded rows. The data comes from hand-written server answers. The container is first
 * settled at rank 1 and then animated to rank 30. The test counts the actions on the rows on the
 * following frame, then the rows left after a plain refresh. Every step runs on the game's thread
 * through onGame.
 */
package com.dralevia.zombieoutpost.ui.widgets.leaderboard;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.JsonReader;
import com.dralevia.run.NewPlayerGame;
import com.dralevia.run.ShadowAndroidGraphics;
import com.dralevia.run.ShadowJWise;
import com.dralevia.zombieoutpost.data.arena.leaderboard.ArenaLeaderboardData;
import com.dralevia.zombieoutpost.ui.pages.ArenaLeaderboardContainer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

/**
 * The arena leaderboard on the game as the start run brings it up, fed as ArenaManager feeds it:
 * a server answer, the rank last seen, then setData and the entry animation or finalizeState.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi", shadows = {ShadowAndroidGraphics.class, ShadowJWise.class})
@ConscryptMode(ConscryptMode.Mode.OFF)
public class LeaderboardContainerTest {

    private NewPlayerGame game;

    @After
    public void tearDown() throws Exception {
        if (game != null) game.close();
    }

    // Builds a server answer with the player at ownRank with 40 points, and three loaded rows a, b
    // and c at ranks 1 to 3 with 90, 80 and 70 points. injectPreviousData then records
    // lastSeenRank and the same 40 points as the previous state.
    private static void answer(ArenaLeaderboardData data, int ownRank, int lastSeenRank) {
        data.updateServerDetailedResponse(new JsonReader().parse("{\"myData\":{\"rank\":" + ownRank + ",\"points\":\"40\"},"
                + "\"leaderboard\":[{\"userId\":\"a\",\"rank\":1,\"points\":\"90\"},"
                + "{\"userId\":\"b\",\"rank\":2,\"points\":\"80\"},{\"userId\":\"c\",\"rank\":3,\"points\":\"70\"}]}"));
        data.injectPreviousData(lastSeenRank, "40");
    }

    @Test
    public void aRankFallingOutOfTheLoadedRowsMovesNoOtherPlayersRow() throws Exception {
        game = new NewPlayerGame("leaderboard-container-test");

        // Built on the game's thread, where its widgets are created.
        ArenaLeaderboardContainer container = game.onGame(ArenaLeaderboardContainer::new);
        // Plain data, created on the test's thread and afterwards touched only inside onGame.
        ArenaLeaderboardData data = new ArenaLeaderboardData();
        // first the player holds rank 1, then falls to 30 while the top three stay loaded
        game.onGame(() -> {
            answer(data, 1, 1);
            container.setData(data);
            // Settled with the player at rank 1 and last seen at 1, so the board starts with no
            // movement pending.
            container.finalizeState();
            answer(data, 30, 1);
            container.setData(data);
            // The answer now says 30 while the last seen rank is still 1, so animate has a fall to
            // play.
            container.animate();
            return null;
        });

        // the entry animation ran on the next frame: no loaded row is moved as the player's
        int animated = game.onGame(() -> {
            int n = 0;
            // Sums the pending actions of every row widget; any action means some row was being
            // moved.
            for (IntMap.Entry<ALeaderboardRowWidget> row : container.getWidgets()) n += row.value.getActions().size;
            return n;
        });
        assertEquals(0, animated);

        // a refresh without animation (a scroll to the end) settles the board with the three rows
        int rows = game.onGame(() -> {
            container.setData(data);
            container.finalizeState();
            // container.container is the inner group holding the rows; the count is expected to be
            // just the three loaded rows.
            return container.container.getChildren().size;
        });
        assertEquals(3, rows);
    }
}
