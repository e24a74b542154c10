/*
 * Starts the game for a new player and checks that a highlight given a pre-enable delay does not
 * attach its black layer until that delay has passed. The highlight is built on the game thread
 * through onGame. The test then lets real time pass with game.until and reads the layer's parent
 * state back through onGame.
 */
package com.dralevia.zombieoutpost.ui;

import static org.junit.Assert.assertFalse;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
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

/**
 * The dimming highlight on the game as the start run brings it up, over the root UI.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi", shadows = {ShadowAndroidGraphics.class, ShadowJWise.class})
@ConscryptMode(ConscryptMode.Mode.OFF)
public class UIHighlightSystemTest {

    private NewPlayerGame game;

    @After
    public void tearDown() throws Exception {
        if (game != null) game.close();
    }

    @Test
    public void aHighlightWithAPreEnableDelayDimsOnlyAfterTheDelay() throws Exception {
        game = new NewPlayerGame("ui-highlight-test");

        UIHighlightSystem highlight = game.onGame(() -> {
            UIHighlightSystem system = new UIHighlightSystem();
            Table holder = new Table();
            Actor actor = new Actor();
            // A sized cell in a table under the root UI gives the highlight a laid-out target
            // inside the game's own UI.
            Cell<Actor> cell = holder.add(actor).size(100);
            GameUI.get().getRootUI().addActor(holder);
            // The runnable does nothing, and the 5 second delay is what the test measures; the
            // one-second check falls well inside it.
            system.setPreEnableRunnable(() -> { }, 5f);
            system.highlight(actor, cell);
            return system;
        });
        // About one second of wall time passes while the game keeps running, short of the 5 second
        // delay.
        long end = System.nanoTime() + Duration.ofSeconds(1).toNanos();
        game.until(() -> System.nanoTime() > end);
        assertFalse("dimmed before the delay", game.onGame(() -> highlight.getHighlightBlackLayer().hasParent()));

        // Waits for the layer to gain a parent once the delay has run out.
        game.until(() -> game.onGame(() -> highlight.getHighlightBlackLayer().hasParent()));
    }
}
