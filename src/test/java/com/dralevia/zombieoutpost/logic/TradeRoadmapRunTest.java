package com.dralevia.zombieoutpost.logic;

import static org.junit.Assert.assertEquals;

import com.dralevia.engine.api.API;
import com.dralevia.run.NewPlayerGame;
import com.dralevia.run.ShadowAndroidGraphics;
import com.dralevia.run.ShadowJWise;
import com.dralevia.zombieoutpost.data.RoadmapBlockedRunState;
import com.dralevia.zombieoutpost.data.SaveData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

/**
 * The trade roadmap's crew run on the game as the start run brings it up: the real launcher on a
 * stand-in GL, a new player against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi", shadows = {ShadowAndroidGraphics.class, ShadowJWise.class})
@ConscryptMode(ConscryptMode.Mode.OFF)
public class TradeRoadmapRunTest {

    private NewPlayerGame game;

    @After
    public void tearDown() throws Exception {
        if (game != null) game.close();
    }

    @Test
    public void finishNowWithAnAdTicketBringsTheCrewBack() throws Exception {
        game = new NewPlayerGame("roadmap-run-test");

        // an ad ticket stands in for watching the ad
        game.onGame(() -> {
            TradeAfkManager tradeAfkManager = API.get(TradeAfkManager.class);
            tradeAfkManager.startRoadmapBlockedRun(100, null);
            API.get(SaveData.class).get().adTickets = 1;
            tradeAfkManager.requestRoadmapRwFinishNow(null);
            return null;
        });
        RoadmapBlockedRunState state = game.onGame(() -> API.get(TradeAfkManager.class).refreshRoadmapCardData().getRoadmapBlockedRunState());
        assertEquals(RoadmapBlockedRunState.READY_TO_COLLECT, state);
    }
}
