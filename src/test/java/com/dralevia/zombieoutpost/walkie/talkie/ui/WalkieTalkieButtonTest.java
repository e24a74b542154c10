/*
 * Starts the game for a new player and lays out the walkie-talkie button, hiding its bottom label
 * and then resizing the button. It checks that the label, once shown again, is centred under the
 * wrapper that holds the inner button. Both horizontal centres are computed on the game thread and
 * compared within half a unit.
 */
package com.dralevia.zombieoutpost.walkie.talkie.ui;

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
 * The walkie-talkie button on the game as the start run brings it up: its timer label sits
 * centred under the button.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi", shadows = {ShadowAndroidGraphics.class, ShadowJWise.class})
@ConscryptMode(ConscryptMode.Mode.OFF)
public class WalkieTalkieButtonTest {

    private NewPlayerGame game;

    @After
    public void tearDown() throws Exception {
        if (game != null) game.close();
    }

    @Test
    public void aLabelShownAgainAfterTheButtonWasLaidOutAnewSitsUnderTheButton() throws Exception {
        game = new NewPlayerGame("walkie-button-test");

        float[] centres = game.onGame(() -> {
            WalkieTalkieButton button = new WalkieTalkieButton();
            button.setSize(300, 150);
            // The first layout at width 300 places the label for that width before it is hidden.
            button.validate();
            button.showBottomLabel("05:00");
            button.hideBottomLabel();
            // laid out at a new width while the label is hidden
            button.setSize(500, 150);
            button.validate();
            // Shown again only after the layout at width 500, so the label must pick up the new
            // width rather than keep its old position.
            button.showBottomLabel("05:00");
            button.validate();
            // The label is taken to be the button's last child.
            Actor label = button.getChildren().peek();
            Actor wrapper = button.getButton().getParent();
            return new float[]{wrapper.getX() + wrapper.getWidth() / 2, label.getX() + label.getWidth() / 2};
        });

        // A half-unit tolerance allows for float rounding of the two centres.
        assertEquals(centres[0], centres[1], 0.5f);
    }
}
