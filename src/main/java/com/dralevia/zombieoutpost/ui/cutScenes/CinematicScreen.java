/*
 * Plays a Spine cinematic full screen over a black background: play loads the skeleton, registers
 * an optional completion callback and shows the screen, and show queues every animation of the
 * skeleton in order. Holding a touch on the background speeds playback up to four times, and
 * releasing it slows back to normal, with the same rate passed to cinematic audio. The screen
 * hides itself when the last queued animation completes, and each hide fires
 * CinematicFinishedEvent with the skeleton name.
 */
package com.dralevia.zombieoutpost.ui.cutScenes;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.audio.AudioManager;
import com.dralevia.zombieoutpost.events.CinematicFinishedEvent;
import com.dralevia.zombieoutpost.events.CinematicStartedEvent;
import com.dralevia.zombieoutpost.ui.CustomScreenManager;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.customScreens.ACustomScreen;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CinematicScreen extends ACustomScreen {

    private static final Logger log = LoggerFactory.getLogger(CinematicScreen.class);
    /**
     * Time scale reached when fully ramped; normal speed is 1.
     */
    private static final float MAX_TIME = 4f;
    private static final float RAMP_UP_DURATION = 0.25f;
    private static final float RAMP_DOWN_DURATION = 0.2f;

    private final SpineActor spineActor;

    private float rampProgress = 0f;
    private float timescale;
    private boolean pressin;

    public CinematicScreen() {
        super();
        Image bg = new Image(Resources.getDrawable("ui-white-pixel", Color.BLACK));
        bg.setFillParent(true);
        spineActor = new SpineActor();
        spineActor.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());
        // Touches pass through the skeleton to the background image, whose listener tracks whether
        // the screen is being held.
        spineActor.setTouchable(Touchable.disabled);
        addActor(bg);
        add(spineActor).growY();

        bg.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                pressin = true;
                // Returning true claims the touch, so touchUp is delivered for the same pointer
                // and can clear the flag.
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                pressin = false;
                super.touchUp(event, x, y, pointer, button);
            }
        });
    }

    /**
     * Resets speed state before loading; loading may throw, and play catches that.
     */
    private void setData(String skeletonAssetRoute) {
        timescale = 1;
        pressin = false;
        spineActor.setFromAssetRepository(skeletonAssetRoute);
    }

    @Override
    public void show() {
        super.show();

        Array<Animation> animations = spineActor.getSkeletonData().getAnimations();
        // An asset with no animations hides the screen at once, which still fires the finished
        // event.
        if (animations.isEmpty()) {
            log.warn("Bad cinematic asset, no anims");
            hide();
            return;
        }

        // peek returns the last animation in the array, the one whose completion ends the
        // cinematic.
        String finalAnimName = animations.peek().getName();
        for (Animation animation : animations) {
            // Queued without looping, so each animation plays once in array order.
            spineActor.addAnimation(animation.getName(), false);
        }

        spineActor.setOnAnimationComplete(finalAnimName, this::hide);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Ramp playback speed up while pressed, back down when released
        if (pressin) {
            // Holding for 0.25 seconds takes progress from 0 to 1; releasing takes it back to 0 in
            // 0.2 seconds.
            rampProgress = Math.min(rampProgress + delta / RAMP_UP_DURATION, 1);
        } else {
            rampProgress = Math.max(rampProgress - delta / RAMP_DOWN_DURATION, 0);
        }
        // pow2Out front-loads the change: at progress 0.5 the curve gives 0.75, so the scale is 1
        // + 3 × 0.75 = 3.25.
        timescale = Interpolation.pow2Out.apply(1, MAX_TIME, rampProgress);
        spineActor.getState().setTimeScale(timescale);
        AudioManager.setCinematicPlaybackSpeed(timescale);
    }

    @Override
    public void hide() {
        super.hide();
        CinematicFinishedEvent.fire(spineActor.getSkeletonData().getName());
    }

    public static void play(String spineAssetName) {
        play(spineAssetName, null);
    }

    public static void play(String spineAssetName, Runnable whenDone) {
        CinematicScreen cinSceen = CustomScreenManager.get(CinematicScreen.class);
        try {
            // If loading fails the screen is never shown, and whenDone, when given, runs
            // immediately instead.
            cinSceen.setData(spineAssetName);
        } catch (Exception e) {
            log.error("Failed to load cinematic {}", spineAssetName, e);
            if (whenDone != null) {
                whenDone.run();
            }
            return;
        }
        // whenDone may be null when called through the one-argument play.
        cinSceen.setOnHide(whenDone);
        CustomScreenManager.show(CinematicScreen.class);
        CinematicStartedEvent.fire(spineAssetName);
    }
}
