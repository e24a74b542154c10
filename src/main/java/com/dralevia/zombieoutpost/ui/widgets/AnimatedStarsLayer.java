/*
 * Fills its parent with three star images that spin forever and stay invisible until
 * `startSparking`. Star positions come from `CONFIGS`, with up to ±15 of random jitter. While
 * sparking, each star loops through reposition, fade in, hold, fade out and then a step to the
 * next config. After the end time, each star stops at the end of its current cycle, and the layer
 * goes idle once all three have stopped. Each star's user object holds its config index, shared by
 * `layout`, the cycle actions and `startSparking`.
 */
package com.dralevia.zombieoutpost.ui.widgets;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.scene2d.CustomActions;

/**
 * A layer that displays and animates stars.
 */
public class AnimatedStarsLayer extends Table {

    private static final float FADE_IN_DURATION = 0.2f;
    private static final float FADE_OUT_DURATION = 0.2f;
    private static final float HOLD_DURATION = 0.1f;
    private static final float INITIAL_DELAY_PER_STAR = 0.5f;
    /**
     * Each row holds x,y pairs for stars 0, 1 and 2, as fractions of the layer's width and height;
     * star i reads entries 2i and 2i+1.
     */
    private static final float[][] CONFIGS = {
            {0.05f, 0.30f, 0.50f, 0.70f, 0.95f, 0.40f}, // Config 1
            {0.10f, 0.60f, 0.40f, 0.20f, 0.90f, 0.75f}, // Config 2
            {0.20f, 0.80f, 0.55f, 0.35f, 0.85f, 0.10f}, // Config 3
    };
    private static final float[] STAR_SIZES = {
            40,
            38,
            36
    };

    private final Array<Image> stars;
    private boolean sparkingActive = false;
    /**
     * Wall-clock milliseconds after which stars stop at the end of their current cycle.
     */
    private long endTimeMillis = -1;
    private int starsEndedCount = 0;

    public AnimatedStarsLayer() {
        stars = new Array<>(3);
        setFillParent(true);

        // Create 3 stars
        for (int i = 0; i < 3; i++) {
            Image star = new Image(Resources.getDrawable("ui-rush-star"), Scaling.fit);
            float size = STAR_SIZES[i];
            star.setSize(size, size);
            star.setOrigin(Align.center);
            // Alpha is set to 0 and the tint is kept, so stars start hidden.
            star.setColor(star.getColor().r, star.getColor().g, star.getColor().b, 0);
            addActor(star);
            stars.add(star);

            // Add constant rotation to star
            star.addAction(Actions.forever(Actions.rotateBy(180f, 3f))); // 180 degrees in 3 seconds
        }
    }

    @Override
    public void layout() {
        super.layout();
        // Skipped while sparking, so a relayout does not move or hide stars mid-animation.
        if (sparkingActive) return;

        float w = getWidth();
        float h = getHeight();
        // Initial placement: assign random config per star if not already set
        for (int i = 0; i < stars.size; i++) {
            Image star = stars.get(i);
            // The config is picked once and kept; later layouts reuse it but draw new jitter.
            if (star.getUserObject() == null) {
                int cfg = MathUtils.random(CONFIGS.length - 1);
                star.setUserObject(cfg);
            }
            int cfg = (Integer) star.getUserObject();
            positionStarAtConfig(star, CONFIGS[cfg], i, w, h);
            star.setColor(star.getColor().r, star.getColor().g, star.getColor().b, 0);
        }
    }

    private void positionStarAtConfig(Image star, float[] config, int index, float w, float h) {
        float jitterX = MathUtils.random(-15f, 15f);
        float jitterY = MathUtils.random(-15f, 15f);
        int base = index * 2;
        // Example: config row 1, star 1, on a 400 by 200 layer gives x = 0.50*400 = 200 and y =
        // 0.70*200 = 140, each shifted by up to 15; the star is then centred on that point.
        float x = config[base] * w + jitterX;
        float y = config[base + 1] * h + jitterY;
        star.setPosition(x, y, Align.center);
    }

    private Action createConfigCycleActions(int index) {
        // The delay staggers the starts at 0, 0.5 and 1 second; each loop lasts 0.5 seconds (0.2
        // fade in, 0.1 hold, 0.2 fade out).
        return Actions.sequence(
                Actions.delay(index * INITIAL_DELAY_PER_STAR),
                Actions.forever(
                        Actions.sequence(
                                Actions.run(() -> {
                                    Image star = stars.get(index);
                                    int cfg = (Integer) star.getUserObject();
                                    // Reads the current size on each cycle, so a resize during
                                    // sparking is picked up.
                                    positionStarAtConfig(star, CONFIGS[cfg], index, getWidth(), getHeight());
                                    star.setColor(star.getColor().r, star.getColor().g, star.getColor().b, 0);
                                }),
                                CustomActions.fadeIn(FADE_IN_DURATION),
                                Actions.delay(HOLD_DURATION),
                                CustomActions.fadeOut(FADE_OUT_DURATION),
                                Actions.run(() -> {
                                    Image star = stars.get(index);
                                    int cfg = (Integer) star.getUserObject();
                                    // The end time is checked only after a fade-out, so a star can
                                    // run up to one 0.5 second cycle past the requested duration.
                                    if (sparkingActive && System.currentTimeMillis() < endTimeMillis) {
                                        // advance config
                                        cfg = (cfg + 1) % CONFIGS.length;
                                        star.setUserObject(cfg);
                                    } else {
                                        // stop and hide this star
                                        star.clearActions();
                                        star.setColor(star.getColor().r, star.getColor().g, star.getColor().b, 0);
                                        starsEndedCount++;

                                        // The last star to stop resets the shared state so
                                        // `startSparking` can run again.
                                        if (starsEndedCount == stars.size) {
                                            sparkingActive = false;
                                            starsEndedCount = 0;
                                        }
                                    }
                                })
                        )
                )
        );
    }

    /**
     * Starts the sparking animation for the given duration in seconds.
     */
    public void startSparking(float durationSeconds) {
        // A call during a run is ignored; it neither restarts nor extends the animation.
        if (sparkingActive) return;
        sparkingActive = true;
        // Example: 1.5 seconds adds 1500 ms to the current time.
        endTimeMillis = System.currentTimeMillis() + (long)(durationSeconds * 1000);
        starsEndedCount = 0;

        float w = getWidth();
        float h = getHeight();
        // Schedule a looped action for each star with staggered start
        for (int i = 0; i < stars.size; i++) {
            Image star = stars.get(i);
            int cfg = MathUtils.random(CONFIGS.length - 1);
            star.setUserObject(cfg);
            positionStarAtConfig(star, CONFIGS[cfg], i, w, h);
            star.setColor(star.getColor().r, star.getColor().g, star.getColor().b, 0);

            // Clearing first stops earlier cycles and rotations from stacking; the rotation is
            // then added back.
            star.clearActions();
            // Make sure the rotating action is active
            star.addAction(Actions.forever(Actions.rotateBy(180f, 3f)));
            // Add the pulse and move animation
            star.addAction(createConfigCycleActions(i));
        }
    }
}
