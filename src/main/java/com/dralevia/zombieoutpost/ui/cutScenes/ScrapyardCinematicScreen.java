/*
 * Plays the "cinematic-2" skeleton's "animation" in a loop over a black background, and hides the
 * screen when it first completes. act refits the skeleton every frame, scaling it up in proportion
 * to any screen width beyond 1440.
 */
package com.dralevia.zombieoutpost.ui.cutScenes;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Event;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.ui.GameUI;

@Deprecated
public class ScrapyardCinematicScreen extends CutsceneScreen {

    private SpineActor spineActor;
    private Rectangle boundBoxRect;

    public ScrapyardCinematicScreen() {
        setBackground(Resources.getDrawable("ui-white-pixel", Color.valueOf("#000000")));
        constructContent();
        setTouchable(Touchable.enabled);
        // Touchable is enabled so the screen receives touches, but the click only runs
        // ClickListener's own handling and has no skip or speed-up.
        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
            }
        });
    }



    protected void constructContent() {
        spineActor = new SpineActor();
        spineActor.setFromAssetRepository("cinematic-2");
        spineActor.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());


        add(spineActor);

        spineActor.getState().addListener(new AnimationState.AnimationStateListener() {
            @Override
            public void start (AnimationState.TrackEntry entry) {
            }

            @Override
            public void interrupt (AnimationState.TrackEntry entry) {
            }

            @Override
            public void end (AnimationState.TrackEntry entry) {
            }

            @Override
            public void dispose (AnimationState.TrackEntry entry) {
            }

            @Override
            public void complete (AnimationState.TrackEntry entry) {
                // The animation loops, so this fires at the end of its first pass, and that is
                // what closes the screen.
                hide();
            }

            @Override
            public void event (AnimationState.TrackEntry entry, Event event) {
            }
        });
    }

    @Override
    public void act (float deltaTime) {
        super.act(deltaTime);
        repositionSpine();
    }

    /**
     * For example, a screen 2160 wide gives a scale of 1.5. At 1440 or narrower, the scale is left
     * as it was.
     */
    private void repositionSpine() {

        boundBoxRect = spineActor.getBoundBoxRect();

        if (getWidth() > 1440) {
            float scale = getWidth() / 1440f;
            spineActor.setSpineScale(scale, 0, 0);
        }
    }

    @Override
    public void show(Runnable onShow) {
        super.show(onShow);
        // The second argument loops the animation; the complete listener, not the loop, decides
        // when the screen ends.
        spineActor.playAnimation("animation", true);


    }

    @Override
    public void hide() {
        super.hide();
    }
}
