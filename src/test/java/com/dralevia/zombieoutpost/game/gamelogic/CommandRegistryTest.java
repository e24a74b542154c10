package com.dralevia.zombieoutpost.game.gamelogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dralevia.engine.EngineGlobal;
import com.dralevia.engine.EngineInit;
import com.dralevia.engine.debug.CheatExecutor;
import com.dralevia.engine.debug.console.RawCommandEvent;

import org.junit.After;
import org.junit.Test;

public class CommandRegistryTest {

    @After
    public void backToTheBuildType() {
        EngineInit.init();
    }

    @Test
    public void aMistypedCheatIsReportedWithTheCommandMeant() {
        EngineInit.init();
        EngineGlobal.init(true, EngineGlobal.getPackageName(), EngineGlobal.getVersion(), EngineGlobal.isBetaMode());
        CheatExecutor executor = new CheatExecutor(new CommandRegistry());
        RawCommandEvent event = new RawCommandEvent();
        executor.setRawCommandEvent(event);

        executor.executeCheat("coinz 5");

        assertTrue(event.isFailure());
        assertTrue(event.getFailureMessage(), event.getFailureMessage().startsWith("Unknown command: coinz 5"));
        assertEquals("coins", event.getSuggestedCommand());
    }
}
