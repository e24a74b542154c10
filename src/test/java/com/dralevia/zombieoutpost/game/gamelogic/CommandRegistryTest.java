/*
 * Runs a misspelled cheat through CheatExecutor with the game's CommandRegistry. It checks the
 * failure reported on the RawCommandEvent, including the closest command offered as a suggestion.
 */
package com.dralevia.zombieoutpost.game.gamelogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dralevia.engine.EngineGlobal;
import com.dralevia.engine.debug.CheatExecutor;
import com.dralevia.engine.debug.console.RawCommandEvent;

import org.junit.After;
import org.junit.Test;

public class CommandRegistryTest {

    /**
     * Re-inits EngineGlobal with false as the first argument, undoing the true this test starts
     * with, so later tests see the usual setting.
     */
    @After
    public void backToARelease() {
        EngineGlobal.init(false, "test.cheats", "0", false);
    }

    @Test
    public void aMistypedCheatIsReportedWithTheCommandMeant() {
        EngineGlobal.init(true, "test.cheats", "0", false);
        CheatExecutor executor = new CheatExecutor(new CommandRegistry());
        RawCommandEvent event = new RawCommandEvent();
        // The event is set before executeCheat, since the result is read from it afterwards.
        executor.setRawCommandEvent(event);

        executor.executeCheat("coinz 5");

        assertTrue(event.isFailure());
        assertTrue(event.getFailureMessage(), event.getFailureMessage().startsWith("Unknown command: coinz 5"));
        assertEquals("coins", event.getSuggestedCommand());
    }
}
