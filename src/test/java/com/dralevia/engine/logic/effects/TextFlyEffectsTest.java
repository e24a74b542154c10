/*
 * Brings up a new player's game, flies "+5" from the game thread, waits about 300 ms, then scans
 * the UI stage for a flying text showing "+5". Each onGame call runs its lambda on the game thread
 * and hands back its result.
 */
package com.dralevia.engine.logic.effects;

import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.dralevia.run.NewPlayerGame;
import com.dralevia.run.ShadowAndroidGraphics;
import com.dralevia.run.ShadowJWise;
import com.dralevia.zombieoutpost.ui.GameUI;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import java.time.Duration;

/**
 * Floating labels on the game as the start run brings it up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi", shadows = {ShadowAndroidGraphics.class, ShadowJWise.class})
@ConscryptMode(ConscryptMode.Mode.OFF)
public class TextFlyEffectsTest {

    private NewPlayerGame game;

    @After
    public void tearDown() throws Exception {
        // The game is null when its constructor threw, so only a started game gets closed.
        if (game != null) game.close();
    }

    @Test
    public void aFlyingTextFloatsOnTheUIStage() throws Exception {
        game = new NewPlayerGame("text-fly-test");

        game.onGame(() -> {
            new TextFlyEffects().flyText("+5", Color.WHITE, 100, 100);
            return null;
        });
        // The deadline is fixed once, so frames keep running for 300 ms of real time before the
        // stage is read.
        long end = System.nanoTime() + Duration.ofMillis(300).toNanos();
        game.until(() -> System.nanoTime() > end);

        assertTrue("no flying text on the stage", game.onGame(() -> {
            for (Actor actor : GameUI.get().getStage().getActors()) {
                // Only the stage's top-level actors are searched, so the text must sit directly on
                // the stage; contentEquals compares the characters of whatever CharSequence the
                // label holds.
                if (actor instanceof TextFlyEffects.Text && "+5".contentEquals(((TextFlyEffects.Text) actor).getText())) return true;
            }
            return false;
        }));
    }
}
