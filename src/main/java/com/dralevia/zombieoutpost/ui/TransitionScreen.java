/*
 * Full-screen loading screen that plays a Spine animation over a moving zombie-head background,
 * with a progress bar, a text label and an error label. show picks one of two progress modes. In
 * logic-driven mode, setProgress gives a target and act moves the animation and the bar toward it.
 * In the other mode, the bar follows the animation's own track time. The finish runnable runs
 * once, from onDownloadOrAnimationComplete, after the flag for the current mode is set:
 * setLogicFinished in logic mode, the animation's complete listener otherwise. The runnable is
 * cleared after it runs, so it must be set again before the next completion.
 */
package com.dralevia.zombieoutpost.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.audio.AudioManager;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.customScreens.ACustomScreen;
import com.dralevia.zombieoutpost.ui.widgets.ZombieHeadMovingBackground;
import com.dralevia.zombieoutpost.ui.widgets.progress.bar.UniversalProgressBar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TransitionScreen extends ACustomScreen {

    private static final Logger log = LoggerFactory.getLogger(TransitionScreen.class);

    private UniversalProgressBar progressBar;
    private SpineActor spineActor;

    /**
     * The complete listener matches on this name, so only completion of the current animation
     * counts.
     */
    private String animationName = "loading-1";
    /**
     * Found in show and read in act for its duration, so act depends on show having run.
     */
    private Animation runningAnimation;

    private boolean logicDrivenProgress;

    private boolean animationComplete;
    private boolean logicComplete;

    private Runnable finishRunnable;

    /**
     * In logic mode this is a 0..1 target from setProgress. Otherwise act overwrites it each frame
     * with track time divided by duration, which can exceed 1.
     */
    private float percent;
    private ILabel textLabel;
    private ILabel errorLabel;

    /**
     * Smoothed track time in seconds, not a fraction; used only in logic mode.
     */
    private float percentInterpolation;

    /**
     * Stored so show can apply it again after restarting the animation; hide resets it to 1.
     */
    private float timeScale = 1f;

    public TransitionScreen() {
        super();

        setBackground(Resources.getDrawable("ui-white-pixel", Color.valueOf("#f4e7de")));

        constructContent();
    }

    public void setTimeScale(float timeScale) {
        this.timeScale = timeScale;
        // Takes effect at once on the running state, and the stored value carries over to the next
        // show.
        spineActor.getState().setTimeScale(timeScale);
    }

    protected void constructContent() {
        spineActor = new SpineActor();
        // This first asset is replaced in show, which loads the asset for the chosen transition.
        spineActor.setFromAssetRepository("travel-home");

        spineActor.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());

        ZombieHeadMovingBackground headBackground = new ZombieHeadMovingBackground();
        // Offset by the bottom panel's preferred height.
        headBackground.setOffsetY(GameUI.get().getBaseUILayout().getBottomPanel().getPrefHeight());

        Table overlayTable = constructOverlaySegment();

        add(spineActor);
        addActor(headBackground);
        addActor(overlayTable);

        // Sent behind the Spine actor and the overlay, which were added after it.
        headBackground.toBack();
    }

    private Table constructOverlaySegment() {
        progressBar = initProgressBar();

        textLabel = Labels.make(GameFont.BOLD_22);
        textLabel.setAlignment(Align.center);
        textLabel.setWrap(true);

        errorLabel = Labels.make(GameFont.BOLD_22);
        errorLabel.setAlignment(Align.center);
        errorLabel.setWrap(true);
        errorLabel.setVisible(false);


        Table table = new Table();
        table.setFillParent(true);

        table.add(progressBar).size(900, 80).expand().padTop(600);
        table.row();
        table.add(textLabel).width(800).padBottom(200);
        table.row();
        table.add(errorLabel).width(800).padBottom(200);

        return table;
    }

    private UniversalProgressBar initProgressBar() {
        UniversalProgressBar progressBar = new UniversalProgressBar.Builder(
                Squircle.SQUIRCLE_40.getRegionName(), ColorLibrary.PICTON_BLUE.getColor())
                .background(Squircle.SQUIRCLE_40.getRegionName(), ColorLibrary.WHITE.getColor())
                .border(Squircle.SQUIRCLE_40_BORDER.getRegionName(), ColorLibrary.DAVIS_GRAY.getColor())
                .shine(Squircle.SQUIRCLE_5.getRegionName(),Color.valueOf("#ffffff80"))
                .shadow(Squircle.SQUIRCLE_35_BOTTOM_SHADOW.getRegionName(), Color.valueOf("#00000026"))
                .maxProgress(1f)
                .build();

        progressBar.getShineCell().padLeft(30).padRight(30);

        return progressBar;
    }

    /**
     * Resets both completion flags, the progress and the error label. It then chooses the asset
     * and animation and starts that animation once, without looping, on track 0.
     */
    public void show(boolean logicDriven, boolean returningHome, boolean yourBase) {

        super.show();

        logicDrivenProgress = logicDriven;

        animationComplete = false;
        logicComplete = false;

        errorLabel.setVisible(false);

        percent = percentInterpolation = 0f;

        String file;
        // yourBase while not returning home uses ui-transition-screen. Every other combination
        // uses travel-home, with idle-2 only when returning home to somewhere other than yourBase,
        // and idle-1 otherwise.
        if (yourBase && !returningHome) {

            if (returningHome) {
                animationName = "loading-1";
            } else {
                animationName = "loading-2";
            }

            file = "ui-transition-screen";
        } else {
            if(returningHome && !yourBase) {
                animationName = "idle-2";
            } else {
                animationName = "idle-1";
            }
            file = "travel-home";
        }

        spineActor.setFromAssetRepository(file);

        runningAnimation = spineActor.findAnimation(animationName);

        // Completion of any animation other than the one named in animationName is ignored.
        spineActor.getState().addListener(new AnimationState.AnimationStateAdapter() {
            @Override
            public void complete(AnimationState.TrackEntry entry) {
                if (entry.getAnimation().getName().equals(animationName)) {
                    animationComplete = true;
                    onDownloadOrAnimationComplete();
                }
            }
        });

        // Resetting to the setup pose and clearing track 0 makes the new animation start from a
        // clean pose rather than where the last one stopped.
        spineActor.getSkeleton().setToSetupPose();

        spineActor.getState().clearTrack(0);
        spineActor.getState().setAnimation(0, animationName, false);
        // The stored time scale is applied again after the new animation is set.
        spineActor.getState().setTimeScale(timeScale);

        progressBar.setCurrentProgress(0f, true);

        // audio event ids for the travel sound
        if (returningHome) {
            AudioManager.controller().postGlobalEvent(4053174402L);
        } else {
            AudioManager.controller().postGlobalEvent(3378761912L);
        }
    }

    public void setErrorMessage(String error) {
        errorLabel.setText(error);
        errorLabel.setVisible(true);
    }

    /**
     * Both completion sources call this. Example: in logic mode, if the animation finishes first,
     * nothing runs until setLogicFinished sets logicComplete. Nulling the runnable stops it from
     * running a second time.
     */
    public void onDownloadOrAnimationComplete() {
        if (logicDrivenProgress) {
            if (logicComplete && finishRunnable != null) {
                finishRunnable.run();
                finishRunnable = null;
            }
        } else {
            if (animationComplete && finishRunnable != null) {
                finishRunnable.run();
                finishRunnable = null;
            }
        }
    }

    @Override
    public void hide() {
        super.hide();

        timeScale = 1f;
    }

    @Override
    public void act(float delta) {
        if (logicDrivenProgress) {
            // Example: percent 0.5 with a 4 s duration gives a target of 2 s. Each frame closes
            // 20% of the remaining gap (0, 0.4, 0.72, ...) whatever the delta, and the bar shows
            // 0.4 / 4 = 0.1 after the first frame.
            float dur = runningAnimation.getDuration();

            float target = percent * dur;
            percentInterpolation = Interpolation.linear.apply(percentInterpolation, target, 0.2f);

            // Setting the track time directly scrubs the animation to match progress instead of
            // letting it play freely.
            spineActor.getState().getCurrent(0).setTrackTime(percentInterpolation);

            progressBar.setCurrentProgress(percentInterpolation / dur);
        } else {
            float dur = runningAnimation.getDuration();
            // Example: a track time of 3 s on a 2 s animation gives 1.5, which is clamped to 1 for
            // the bar.
            percent = spineActor.getState().getCurrent(0).getTrackTime() / dur;

            float clamped = Math.min(percent, 1f);

            progressBar.setCurrentProgress(clamped);
        }
        // Runs after the track time is set, so the actors update from the new position.
        super.act(delta);
    }

    public void setProgress(float progress) {
        // Only act's logic-driven branch reads this, as a fraction of the animation's duration.
        percent = progress;
    }

    public void setLogicFinished() {
        logicComplete = true;
        onDownloadOrAnimationComplete();
    }

    public void setTransitionCompleteListener(Runnable finishRunnable) {
        this.finishRunnable = finishRunnable;
    }

    public void setProgressText(String message) {
        textLabel.setText(message);
    }
}
