/*
 * Plays the two row animations of a shovel upgrade list: a quick swipe ripple and a slower upgrade
 * sweep that also shines rows and pops a description. Both entry points first reset every row, and
 * the description if one is passed, so a call that lands mid-animation starts clean instead of
 * stacking actions. Rows join the upgrade sweep through two small interfaces: one supplies a shine
 * layer and the other reports whether the row is unlocked. WhiteSquircleLayer is a ready-made
 * shine layer that a row can overlay on itself.
 */
package com.dralevia.zombieoutpost.ui.dialogs.missions;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.SnapshotArray;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.render.PolygonSpriteBatchMultiTextureMULTIBIND;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.audio.AudioManager;

public final class ShovelUpgradeRowAnimation {

    /**
     * Boink magnitudes, delays and durations are in seconds or scale units and go straight to
     * MiscUtils; the top-to-bottom set drives the swipe and the bottom-to-top set drives the
     * upgrade.
     */
    private static final float ROW_BOINK_MAGNITUDE_TOP_TO_BOTTOM = 0.6f;
    private static final float ROW_BOINK_MAGNITUDE_BOTTOM_TO_TOP = 0.8f;
    private static final float FINAL_BOINK_MAGNITUDE = 0.8f;
    private static final float ROW_BOINK_START_DELAY = 0f;
    private static final float ROW_BOINK_ITERATION_DELAY_TOP_TO_BOTTOM = 0.03f;
    private static final float ROW_BOINK_ITERATION_DELAY_BOTTOM_TO_TOP = 0.1f;
    private static final float ROW_BOINK_DURATION = 0.13f;
    private static final float FINAL_BOINK_DURATION = 0.16f;
    private static final float SHINE_FADE_IN_DURATION = 0.07f;
    private static final float SHINE_FADE_OUT_DURATION = 0.05f;
    private static final float SHINE_MAX_ALPHA = 0.6f;
    private static final Color shineInColour = new Color(0.6f, 0.6f, 0.6f, 0f);
    private static final Color shineOutColour = new Color(0f, 0f, 0f, 0f);

    private ShovelUpgradeRowAnimation() {
    }

    /**
     * Resets all rows, then hands the whole container to MiscUtils.boinkChildren with the
     * top-to-bottom constants (magnitude 0.6, 0.03 s between rows, 0.13 s each) and posts the
     * swipe sound event.
     */
    public static void animateSwipe(Group rowsContainer) {
        resetAnimationState(rowsContainer, null);
        MiscUtils.boinkChildren(
                rowsContainer,
                ROW_BOINK_MAGNITUDE_TOP_TO_BOTTOM,
                ROW_BOINK_START_DELAY,
                ROW_BOINK_ITERATION_DELAY_TOP_TO_BOTTOM,
                ROW_BOINK_DURATION,
                false
        );
        AudioManager.controller().postGlobalEvent(1420363991L);
    }

    public static void animateUpgrade(Group rowsContainer, Actor description) {
        resetAnimationState(rowsContainer, description);

        // The delay grows only for rows that actually animate, so skipped locked rows leave no
        // gap: three unlocked rows start at 0, 0.1 and 0.2 s.
        float delay = ROW_BOINK_START_DELAY;
        SnapshotArray<Actor> children = rowsContainer.getChildren();
        // Walks children from last to first so the sweep runs bottom to top.
        for (int i = children.size - 1; i >= 0; i--) {
            Actor child = children.get(i);
            // Children that don't implement UnlockStateOwner always animate; only owners reporting
            // locked are skipped.
            if (child instanceof UnlockStateOwner) {
                UnlockStateOwner unlockStateOwner = (UnlockStateOwner) child;
                if (!unlockStateOwner.isUnlockedForUpgradeAnimation()) {
                    continue;
                }
            }

            MiscUtils.boinkActor(child, ROW_BOINK_MAGNITUDE_BOTTOM_TO_TOP, delay, ROW_BOINK_DURATION, false);
            // The shine gets the same delay as the row's boink so both start together.
            if (child instanceof ShineLayerOwner) {
                ((ShineLayerOwner) child).animateShineLayer(delay);
            }
            delay += ROW_BOINK_ITERATION_DELAY_BOTTOM_TO_TOP;
        }

        // After the loop, delay is one step past the last row (0.3 s for three rows), and one more
        // step is added, so the description pops at 0.4 s.
        if (description != null) {
            MiscUtils.boinkActor(description, FINAL_BOINK_MAGNITUDE, delay + ROW_BOINK_ITERATION_DELAY_BOTTOM_TO_TOP, FINAL_BOINK_DURATION, false);
        }
        AudioManager.controller().postGlobalEvent(1720698873L);
    }

    /**
     * Clears animation state on every child regardless of lock state, and resets shine layers,
     * before any new actions are queued.
     */
    private static void resetAnimationState(Group rowsContainer, Actor description) {
        SnapshotArray<Actor> children = rowsContainer.getChildren();
        for (int i = 0; i < children.size; i++) {
            Actor child = children.get(i);
            resetActorAnimationState(child);
            if (child instanceof ShineLayerOwner) {
                ((ShineLayerOwner) child).resetShineLayer();
            }
        }

        if (description != null) {
            resetActorAnimationState(description);
        }
    }

    /**
     * clearActions stops any boink in progress so a restart doesn't leave a half-scaled actor;
     * Groups also get transform off and origin at their corner, which returns them to plain
     * untransformed drawing.
     */
    private static void resetActorAnimationState(Actor actor) {
        actor.clearActions();
        actor.setScale(1f);
        actor.setVisible(true);
        if (actor instanceof Group) {
            ((Group) actor).setTransform(false);
            actor.setOrigin(0f, 0f);
        }
    }

    /**
     * Implemented by a row that has a shine overlay; animateShineLayer receives the row's boink
     * delay in seconds.
     */
    public interface ShineLayerOwner {
        void animateShineLayer(float delay);

        void resetShineLayer();
    }

    /**
     * Lets a row opt out of the upgrade sweep; animateSwipe ignores this interface.
     */
    public interface UnlockStateOwner {
        boolean isUnlockedForUpgradeAnimation();
    }

    /**
     * Full-size, non-touchable overlay that flashes a squircle over its parent row; touch is
     * disabled so clicks still reach the row underneath.
     */
    public static final class WhiteSquircleLayer extends Table {

        public WhiteSquircleLayer() {
            setFillParent(true);
            setTouchable(Touchable.disabled);
            setBackground(Squircle.SQUIRCLE_30.getDrawable(Color.valueOf("#f6a500")));
            getColor().set(shineOutColour);
        }

        /**
         * Alpha is zeroed first so a retrigger always fades in from invisible; after the delay the
         * colour moves to shineInColour over 0.07 s, then back to shineOutColour over 0.05 s, for
         * 0.12 s in all.
         */
        public void animate(float delay) {
            clearActions();
            getColor().a = 0f;
            addAction(Actions.sequence(
                    Actions.delay(delay),
                    Actions.color(shineInColour, SHINE_FADE_IN_DURATION),
                    Actions.color(shineOutColour, SHINE_FADE_OUT_DURATION)
            ));
        }

        /**
         * Stops any running flash and snaps the tint back to shineOutColour, as the constructor
         * does.
         */
        @Override
        public void reset() {
            clearActions();
            getColor().set(shineOutColour);
        }

        /**
         * The batch must be a PolygonSpriteBatchMultiTextureMULTIBIND; any other Batch makes the
         * cast throw ClassCastException.
         */
        @Override
        public void draw(Batch batch, float parentAlpha) {
            // Draw with non-premultiplied colours, then restore the batch setting.
            PolygonSpriteBatchMultiTextureMULTIBIND poly = ((PolygonSpriteBatchMultiTextureMULTIBIND) batch);
            poly.setPMAColours(false);
            super.draw(batch, parentAlpha);
            poly.setPMAColours(true);
        }
    }
}
