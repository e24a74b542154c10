/*
 * An HP bar whose green fill shows current health as a fraction of max HP. A red layer drawn
 * behind it trails toward the same target at a fixed speed, so lost health stays visible briefly
 * as red. HPBarWidget turns raw HP into a 0–1 progress value and holds the HP number for the
 * label. The inner HPProgressBar moves the red level each frame and sizes its red nine-patch to
 * match.
 */
package com.dralevia.zombieoutpost.ui.pages.missions;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.MaskedNinePatch;
import com.dralevia.zombieoutpost.ui.widgets.progress.bar.UniversalProgressBar;

public class HPBarWidget extends Table {
    private final HPProgressBar progressBar;

    private float maxHP;

    private float currentHp;

    private final Vector2 tmp = new Vector2();
    private final Vector2 offset = new Vector2();

    public HPBarWidget(float width) {
        progressBar = new HPProgressBar();
        add(progressBar).width(width).height(37);
    }

    public void init(float defaultHp, float maxHP) {
        // Max progress is fixed at 1, so every progress value below is a fraction of maxHP. The
        // initial HP is applied instantly so the red layer starts level with the fill.
        progressBar.setMaxProgress(1);

        this.maxHP = maxHP;
        setHp(defaultHp, true);
    }

    public void setHp(float hp) {
        setHp(hp, false);
    }

    public void setHp(float hp, boolean immediately) {
        updateProgress(hp, immediately);
    }

    /**
     * Stops any running actions and restores unit scale and a centered position and origin, so a
     * new animation starts from a neutral state.
     */
    public void resetProgressBarForAnimation() {
        progressBar.clearActions();
        progressBar.setScale(1f);
        progressBar.setPosition(0f, 0f, Align.center);
        progressBar.setOrigin(Align.center);
    }

    private void updateProgress(float newHp, boolean instant) {
        this.currentHp = newHp;

        // Zero or negative HP empties the bar. Any positive HP shows at least 0.1: 30 of 1000 HP
        // gives 0.03, which is raised to 0.1 so a living target never looks empty.
        if (currentHp <= 0) {
            progressBar.setCurrentProgress(0f, instant);
        } else {
            progressBar.setCurrentProgress(Math.max(0.1f, newHp / maxHP), instant);
        }
        progressBar.updateProgressBar();
    }

    public class HPProgressBar extends UniversalProgressBar {
        private final MaskedNinePatch dynamicProgressBarNP;

        /**
         * Red level in the same 0–1 range as the fill; update moves it toward targetProgress.
         */
        protected float currentRedProgress;

        /**
         * Progress units per second; at 5, a full bar of red drains in 0.2 seconds.
         */
        private float redSpeed = 5f; // universal speed
        private boolean animate = true;

        public HPProgressBar() {
            super(new UniversalProgressBar.Builder(Squircle.SQUIRCLE_15.getRegionName(), Color.valueOf("#59cf50"))
                .background(Squircle.SQUIRCLE_15.getRegionName(), Color.valueOf("#4a3427"))
                .border(Squircle.SQUIRCLE_15_BORDER_6.getRegionName(), Color.valueOf("#4a3427"))
                .shadow(Squircle.SQUIRCLE_15_BOTTOM_SHADOW.getRegionName(), Color.valueOf("#00000026"))
                .shine(Squircle.SQUIRCLE_2.getRegionName(), Color.valueOf("#ffffff80"))
                .label(Labels.make(GameFont.STROKED_20, ColorLibrary.WHITE.getColor()))
                .labelPad(-30, 0, 0, 0)
                .updateLabelAutomatically(false)
                .maxProgress(1f)
            );

            TextureAtlas.AtlasRegion region = API.get(Resources.class).getRegion(Squircle.SQUIRCLE_15.getRegionName());
            dynamicProgressBarNP = new MaskedNinePatch(region, Color.valueOf("#ba2f2f"));
        }

        public float getCurrentRedProgress() {
            return currentRedProgress;
        }

        public void setRedSpeed(float redSpeed) {
            this.redSpeed = redSpeed;
        }

        @Override
        protected void drawProgress(Batch batch, float drawX, float drawY, float parentAlpha) {
            // The red patch is drawn first, so the green fill from the parent covers it and only
            // the part past the fill shows as red.
            dynamicProgressBarNP.draw(batch, drawX, drawY, parentAlpha);
            super.drawProgress(batch, drawX, drawY, parentAlpha);
        }

        @Override
        protected void sizeChanged() {
            super.sizeChanged();

            // The red patch copies the fill's size after each resize, then offsets are recomputed
            // so the red width stays correct.
            dynamicProgressBarNP.setHeight(progressBarNP.getHeight());
            dynamicProgressBarNP.setWidth(progressBarNP.getWidth());
            updateProgressBar();
        }

        @Override
        public void setCurrentProgress(float progress, boolean instant) {
            // Non-instant: red snaps to the target held before this call and then trails from
            // there in update. Instant: red is copied from targetProgress after the parent has
            // applied the change, so no red trail appears.
            if (!instant) {
                currentRedProgress = targetProgress;
            }
            super.setCurrentProgress(progress, instant);

            if (instant) {
                currentRedProgress = targetProgress;
            }
        }

        @Override
        protected void update(float delta) {
            if (animate) {
                float distance = Math.abs(targetProgress - currentRedProgress); // distance to target
                // A speed of zero or less gives infinite time, so the step below is zero and the
                // red stays still. With distance 0.5 and speed 5, the time is 0.1 s; a 0.016 s
                // frame moves red by 0.08.
                timeToReachTarget = redSpeed > 0 ? distance / redSpeed : Float.POSITIVE_INFINITY; // time to reach

                // If the frame is long enough to cover the rest of the distance, red lands exactly
                // on the target instead of overshooting.
                if (delta >= timeToReachTarget) {
                    currentRedProgress = targetProgress;
                } else {
                    float progressDifference = distance / timeToReachTarget * delta; // difference in progress

                    if (currentRedProgress < targetProgress) {
                        currentRedProgress += progressDifference;
                    } else {
                        currentRedProgress -= progressDifference;
                    }
                }
            }

            // The label shows the raw HP from the outer widget each frame, not the progress
            // fraction.
            label.setText(BigNumber.getFriendlyString(HPBarWidget.this.currentHp));
            super.update(delta);
        }

        @Override
        public void updateProgressBar() {
            if (maxProgress <= 0) {
                dynamicProgressBarNP.setRightOffset(dynamicProgressBarNP.getWidth());
            } else {
                // The red patch is clipped from the right by the unfilled share. With maxProgress
                // 1, red 0.6 and width 300, the offset is 120, leaving 180 visible. A max of zero
                // or less hides it entirely.
                float rightOffset = (maxProgress - currentRedProgress) / maxProgress * dynamicProgressBarNP.getWidth();
                dynamicProgressBarNP.setRightOffset(rightOffset);
            }

            super.updateProgressBar();
        }

        /**
         * Turning animation off freezes the red level where it is until setCurrentProgress moves
         * it.
         */
        public void animate(boolean animate) {
            this.animate = animate;
        }
    }
}
