/*
 * Checks that a win title started before the widget's first layout is sized and centred by that
 * layout. The animation starts first, then size and validate run. The last child, the title's
 * container, is measured, and its four numbers come back from onGame.
 */
package com.dralevia.zombieoutpost.ui.widgets.fight;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.dralevia.run.NewPlayerGame;
import com.dralevia.run.ShadowAndroidGraphics;
import com.dralevia.run.ShadowJWise;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

/**
 * The fight result's animated VICTORY/DEFEAT title on the game as the start run brings it up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi", shadows = {ShadowAndroidGraphics.class, ShadowJWise.class})
@ConscryptMode(ConscryptMode.Mode.OFF)
public class WinLoseAnimatedWidgetTest {

    private NewPlayerGame game;

    @After
    public void tearDown() throws Exception {
        if (game != null) game.close();
    }

    @Test
    public void theTitlePlayedBeforeTheFirstLayoutCoversTheWidgetAndGrowsFromItsCentre() throws Exception {
        game = new NewPlayerGame("win-lose-animated-widget-test");

        // as the fight page does: the win is played before the table is first laid out
        float[] title = game.onGame(() -> {
            WinLoseAnimatedWidget widget = new WinLoseAnimatedWidget();
            // Called before setSize and validate, so the layout must still reach a title that was
            // set up while the widget had no size.
            widget.playWinAnimation(false);
            widget.setSize(600, 400);
            widget.validate();
            // peek gives the last child, which is the title's container.
            Actor labelContainer = widget.getChildren().peek();
            return new float[]{labelContainer.getWidth(), labelContainer.getHeight(), labelContainer.getOriginX(), labelContainer.getOriginY()};
        });

        assertEquals(600, title[0], 0);
        assertEquals(400, title[1], 0);
        // The origin 300, 200 is half of 600 by 400, so a scale action grows the title from the
        // widget's centre.
        assertEquals(300, title[2], 0);
        assertEquals(200, title[3], 0);
    }
}
