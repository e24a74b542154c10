/*
 * Checks that TargetListener fires each arrival callback once, even when a callback calls set() to
 * aim the listener at a new target. The test moves the shared position vector by hand and calls
 * update(), so no frame loop runs. EventModule and AudioController are registered in API before
 * the listener is built.
 */
package com.dralevia.zombieoutpost.ui.pages.missions;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.math.Vector2;
import com.dralevia.engine.EngineGlobal;
import com.dralevia.engine.api.API;
import com.dralevia.engine.audio.AudioController;
import com.dralevia.engine.events.EventModule;
import com.dralevia.run.ShadowJWise;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A mission fighter's moves: the arrival callback of one run starts the next run,
 * as an attack's lunge hands over to the run back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowJWise.class)
public class TargetListenerTest {

    @After
    public void tearDown() {
        // Disposes API so the next test's registrations start from an empty registry.
        API.Instance().dispose();
    }

    @Test
    public void arrivalCallbackThatStartsTheNextRunFiresOnce() {
        EngineGlobal.init(false, "test.missions", "0", false);
        API.Instance().register(EventModule.class, new EventModule());
        API.Instance().register(AudioController.class, new AudioController());

        TargetListener listener = new TargetListener();
        Vector2 position = new Vector2(0, 0);
        Vector2 enemy = new Vector2(500, 0);
        Vector2 start = new Vector2(0, 0);
        // Index 0 counts arrivals at the enemy and index 1 arrivals back at the start; an array
        // lets the lambdas change them.
        int[] arrivals = new int[2];

        listener.set(() -> {
            arrivals[0]++;
            // The nested set passes the same position vector, so the listener keeps tracking the
            // object that moves; only the target and the callback change.
            listener.set(() -> arrivals[1]++, position, start, 0);
        }, position, enemy, 0);

        // Moves exactly onto the target. After this update the first callback has run and re-aimed
        // the listener at start, still 500 units away, so the second callback has not fired.
        position.set(enemy);
        listener.update();
        assertEquals(1, arrivals[0]);
        assertEquals(0, arrivals[1]);

        position.set(start);
        // After the return to start, only the second callback runs. The first stays at one, so
        // replacing the callback from inside itself did not run it again.
        listener.update();
        assertEquals(1, arrivals[0]);
        assertEquals(1, arrivals[1]);
    }
}
