/*
 * Checks the trade screen's top progress bar after a new player travels to the current trade. Once
 * the bar has a width, it must be in the slot-progress state with a maximum of 100. The travel
 * starts on the game's thread, then the test lets the game run until layout has given the bar a
 * width.
 */
package com.dralevia.zombieoutpost.ui.widgets.progress.bar;

import static org.junit.Assert.assertEquals;

import com.dralevia.run.NewPlayerGame;
import com.dralevia.run.ShadowAndroidGraphics;
import com.dralevia.run.ShadowJWise;
import com.dralevia.zombieoutpost.game.GameLogic;
import com.dralevia.zombieoutpost.ui.GameUI;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

/**
 * The trade screen's top bar on the game as the start run brings it up: a new player's first trade
 * shows the slots' progress.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi", shadows = {ShadowAndroidGraphics.class, ShadowJWise.class})
@ConscryptMode(ConscryptMode.Mode.OFF)
public class TopBarProgressBarTest {

    private NewPlayerGame game;

    @After
    public void tearDown() throws Exception {
        if (game != null) game.close();
    }

    @Test
    public void aNewPlayersFirstTradeKeepsTheSlotProgressScaleWhenTheBarIsLaidOut() throws Exception {
        game = new NewPlayerGame("top-bar-progress-test");

        game.onGame(() -> {
            GameLogic.travelToCurrentTrade();
            return null;
        });
        // A width above zero marks the first layout. Each poll reads the bar through onGame, so
        // the read happens on the game's thread.
        game.until(() -> game.onGame(() -> tradeBar().getWidth() > 0));

        assertEquals(TopBarProgressBar.State.SLOT_PROGRESS, game.onGame(() -> tradeBar().getState()));
        // the slots' progress is shown out of 100
        assertEquals(100f, game.onGame(() -> tradeBar().getMaxProgress()), 0f);
    }

    private static TopBarProgressBar tradeBar() {
        // Looked up anew on each call, through the trade layout's main top panel.
        return GameUI.get().getTradeUILayout().getMainTopPanel().getProgressBar();
    }
}
