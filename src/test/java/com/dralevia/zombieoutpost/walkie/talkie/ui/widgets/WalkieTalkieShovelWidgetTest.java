/*
 * Starts the game for a new player, sets a shovel notification's count to 3, and checks that the
 * header widget it gives has a label reading x3. The check runs on the game thread, and only its
 * boolean result is returned.
 */
package com.dralevia.zombieoutpost.walkie.talkie.ui.widgets;

import static org.junit.Assert.assertTrue;

import com.dralevia.run.NewPlayerGame;
import com.dralevia.run.ScreenText;
import com.dralevia.run.ShadowAndroidGraphics;
import com.dralevia.run.ShadowJWise;
import com.dralevia.zombieoutpost.walkie.talkie.ui.notifications.WalkieTalkieShovelNotification;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

/**
 * The walkie-talkie's shovel notice on the game as the start run brings it up: its header shows
 * the shovel with the count over it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi", shadows = {ShadowAndroidGraphics.class, ShadowJWise.class})
@ConscryptMode(ConscryptMode.Mode.OFF)
public class WalkieTalkieShovelWidgetTest {

    private NewPlayerGame game;

    @After
    public void tearDown() throws Exception {
        if (game != null) game.close();
    }

    @Test
    public void theShovelNoticeShowsItsCount() throws Exception {
        game = new NewPlayerGame("walkie-shovel-test");

        boolean shown = game.onGame(() -> {
            WalkieTalkieShovelNotification notification = new WalkieTalkieShovelNotification();
            notification.setCount(3);
            // Matching |x3| requires a whole label, so x3 inside a longer text does not pass.
            return ScreenText.labels(notification.obtainHeaderWidget()).contains("|x3|");
        });
        assertTrue(shown);
    }
}
