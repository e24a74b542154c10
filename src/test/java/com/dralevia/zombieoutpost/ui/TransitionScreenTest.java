/*
 * Drives the transition screen the way a downloading travel does and checks that its completion
 * listener fires exactly once after the animation ends. The setup runs on the game's thread
 * through onGame; the test then waits three seconds of real time while the game keeps running.
 */
package com.dralevia.zombieoutpost.ui;

import static org.junit.Assert.assertEquals;

import com.dralevia.run.NewPlayerGame;
import com.dralevia.run.ShadowAndroidGraphics;
import com.dralevia.run.ShadowJWise;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Travel on the game as the start run brings it up: a logic-driven transition, as a
 * travel that downloads its location plays it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi", shadows = {ShadowAndroidGraphics.class, ShadowJWise.class})
@ConscryptMode(ConscryptMode.Mode.OFF)
public class TransitionScreenTest {

    private NewPlayerGame game;

    @After
    public void tearDown() throws Exception {
        if (game != null) game.close();
    }

    @Test
    public void theAnimationEndingAfterTheLogicFinishesTheTransitionOnce() throws Exception {
        game = new NewPlayerGame("transition-screen-test");

        // the download reports full progress and its end; the animation then plays to its end
        AtomicInteger finished = new AtomicInteger();
        game.onGame(() -> {
            TransitionScreen screen = CustomScreenManager.get(TransitionScreen.class);
            screen.show(true, false, false);
            // The listener is attached before the progress and the logic flag are set, so a
            // completion triggered by those calls is still counted.
            screen.setTransitionCompleteListener(finished::incrementAndGet);
            screen.setProgress(1f);
            screen.setLogicFinished();
            return null;
        });
        // The deadline is wall-clock time, not a frame count. Waiting the full three seconds lets
        // a second completion, if one came, show up as a count of two.
        long end = System.nanoTime() + Duration.ofSeconds(3).toNanos();
        game.until(() -> System.nanoTime() > end);

        assertEquals(1, finished.get());
    }
}
