/*
 * Checks that a blueprint reward tile draws its count above the blueprint picture. The test
 * compares the count label's parent with the tile's last child, which is drawn last.
 */
package com.dralevia.zombieoutpost.ui.widgets.reward;

import static org.junit.Assert.assertSame;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.dralevia.run.NewPlayerGame;
import com.dralevia.run.ShadowAndroidGraphics;
import com.dralevia.run.ShadowJWise;
import com.dralevia.zombieoutpost.logic.gear.BlueprintPayload;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

/**
 * Reward tiles on the game as the start run brings it up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi", shadows = {ShadowAndroidGraphics.class, ShadowJWise.class})
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ARewardWidgetTest {

    private NewPlayerGame game;

    @After
    public void tearDown() throws Exception {
        if (game != null) game.close();
    }

    @Test
    public void aBlueprintTileDrawsItsCountOverTheBlueprint() throws Exception {
        game = new NewPlayerGame("reward-widget-test");

        // children draw in order: the count's layer must come after the blueprint container
        Actor[] layers = game.onGame(() -> {
            // A blueprint payload with the identifier "golden-watch" and a count of 2, obtained on
            // the game's thread.
            ARewardWidget<?> tile = ARewardWidget.obtain(new BlueprintPayload("golden-watch", 2));
            return new Actor[]{tile.getCountLabel().getParent(), tile.getChildren().peek()};
        });
        // The label's parent is the very object returned by peek, so the count's layer sits on
        // top.
        assertSame(layers[0], layers[1]);
    }
}
