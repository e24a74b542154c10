/*
 * Checks that touching the middle of the multiplier slider's track selects the middle milestone.
 * The widget is laid out in a table on its own 1000 by 400 stage and given the milestones 1, 5 and
 * 10. It is then touched at its centre, converted to screen coordinates, and the selection
 * listener's value comes back from onGame.
 */
package com.dralevia.zombieoutpost.ui.widgets;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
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

/**
 * The draw dialogs' multiplier slider on the game as the start run brings it up: a tap on its
 * track picks the milestone under the finger.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi", shadows = {ShadowAndroidGraphics.class, ShadowJWise.class})
@ConscryptMode(ConscryptMode.Mode.OFF)
public class DrawMultiplierWidgetTest {

    private NewPlayerGame game;

    @After
    public void tearDown() throws Exception {
        if (game != null) game.close();
    }

    @Test
    public void aTapOnTheTrackOfALaidOutSliderSelectsTheMilestoneUnderIt() throws Exception {
        game = new NewPlayerGame("draw-multiplier-test");

        int selected = game.onGame(() -> {
            // laid out in a dialog's table, as the draw dialogs hold it, on a stage of 1000x400
            Stage stage = new Stage(new ScreenViewport(), GameUI.get().getRootUI().getStage().getBatch());
            // Passing true centres the camera, so stage and screen coordinates differ only by the
            // flipped y axis.
            stage.getViewport().update(1000, 400, true);
            DrawMultiplierWidget widget = new DrawMultiplierWidget();
            Table segment = new Table();
            segment.setFillParent(true);
            segment.add(widget).width(750f);
            stage.addActor(segment);
            // Layout must run before width and height are read below; without it the widget is 0
            // wide and the touch lands on its corner.
            segment.validate();
            // A one-element array, so the listener lambda can write the chosen value.
            int[] chosen = new int[1];
            widget.setSelectionListener(value -> chosen[0] = value);
            widget.setData(IntArray.with(1, 5, 10), 1);

            // the track's middle is the middle milestone
            Vector2 point = stage.stageToScreenCoordinates(widget.localToStageCoordinates(new Vector2(widget.getWidth() / 2, widget.getHeight() / 2)));
            stage.touchDown((int) point.x, (int) point.y, 0, Input.Buttons.LEFT);
            // Read right after touchDown in the same call, so the selection must happen on touch
            // down, not on release.
            return chosen[0];
        });

        assertEquals(5, selected);
    }
}
