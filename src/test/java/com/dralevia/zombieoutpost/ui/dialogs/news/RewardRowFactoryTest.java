package com.dralevia.zombieoutpost.ui.dialogs.news;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.graphics.Color;
import com.dralevia.run.NewPlayerGame;
import com.dralevia.run.ScreenText;
import com.dralevia.run.ShadowAndroidGraphics;
import com.dralevia.run.ShadowJWise;
import com.dralevia.zombieoutpost.logic.shop.AvatarPayload;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

/**
 * The news dialog's reward rows on the game as the start run brings it up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi", shadows = {ShadowAndroidGraphics.class, ShadowJWise.class})
@ConscryptMode(ConscryptMode.Mode.OFF)
public class RewardRowFactoryTest {

    private NewPlayerGame game;

    @After
    public void tearDown() throws Exception {
        if (game != null) game.close();
    }

    @Test
    public void anAvatarRowNamesItsRewardAnAvatar() throws Exception {
        game = new NewPlayerGame("reward-row-test");

        // the row's labels: the reward's name (empty until set), then its type
        String texts = game.onGame(() -> ScreenText.labels(RewardRowFactory.createWidget(AvatarPayload.class, Color.WHITE)));
        assertEquals("|||Avatar|", texts);
    }
}
