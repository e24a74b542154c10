/*
 * A pooled entity that shows a short text, usually an abbreviated number, at a point on a given
 * scene2d group and plays a one-shot animation on it. The label moves up, pops in with a scale and
 * rotation, fades, shrinks, and then the entity removes itself. Every static make overload ends in
 * one of two makers. Each obtains an instance from the EntitySystem, calls reset and then start,
 * and start queues the whole timeline on the label. AnimationProperties and Data are pooled
 * builders from DATA_POOL. A make overload frees only the properties it obtained itself;
 * properties passed in by the caller stay the caller's to free.
 */
package com.dralevia.zombieoutpost.ui.entities;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.CharArray;
import com.badlogic.gdx.utils.Pool;
import com.dralevia.engine.EntitySystem;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.DynamicLabelController;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.entities.SimpleEntity;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.scene2d.CustomActions;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.ColorLibrary;

public class MTShootEntity extends SimpleEntity {

    private static final float DEFAULT_ANIMATION_DURATION = 1.0f;
    private static final float SCALE_OUT_DURATION = .25f;
    private static final float DEFAULT_MOVE_OFFSET_Y = 100f;
    private static final int DEFAULT_HEIGHT = 80;

    private static final float DEFAULT_APPEAR_ROTATION = 15f;
    private static final float DEFAULT_FADE_OUT_DURATION = .25f;
    private static final float DEFAULT_FADE_OUT_DELAY = .2f;

    private static final Interpolation DEFAULT_INTERPOLATION = Interpolation.fastSlow;

    private static final float DEFAULT_ROTATE_DURATION = .1f;
    private static final float DEFAULT_DELAY_BEFORE_OUTRO = .8f;

    private static final float DEFAULT_SCALE_UP_X = 1.34f;
    private static final float DEFAULT_SCALE_UP_Y = 1.30f;
    private static final float DEFAULT_SCALE_DOWN_X = 1.1f;
    private static final float DEFAULT_SCALE_DOWN_Y = 1.1f;
    private static final float DEFAULT_OUTRO_SCALE_X = 0.0f;
    private static final float DEFAULT_OUTRO_SCALE_Y = 0.0f;

    static {
        // Runs when the class is initialized and registers the constructor, so
        // createEntity(MTShootEntity.class) can obtain pooled instances.
        Pooling.ENTITY_POOL.addPool(MTShootEntity::new, MTShootEntity.class);
    }

    /**
     * One label per entity, kept across pool reuse; start adds it to the effect layer again and
     * remove detaches it.
     */
    private final ILabel label = Labels.make(GameFont.STROKED_50, ColorLibrary.WHITE.getColor());

    public ILabel getLabel() {
        return label;
    }

    public MTShootEntity() {
        // The label is fitted by height, so start sets the height first and then takes its width
        // from the glyph layout.
        label.setDynamic(true);
        label.setFitMode(DynamicLabelController.FitMode.HEIGHT);
    }

    public static MTShootEntity make(Group effectLayer, float x, float y, int number, Color color) {
        // The shared buffer is cleared and refilled on each call before it is passed on as the
        // label text.
        sb.setLength(0);
        sb.append(MiscUtils.numberToAbbreviation(number));
        // A duration of 1 goes through the duration overload, which sets moveUpDuration to 1, the
        // same as DEFAULT_ANIMATION_DURATION.
        return make(effectLayer, x, y, sb, DEFAULT_HEIGHT, color, 1);
    }

    public static MTShootEntity make(Group effectLayer, float x, float y, int number, Color color, AnimationProperties animationProperties) {
        sb.setLength(0);
        sb.append(MiscUtils.numberToAbbreviation(number));
        return make(effectLayer, x, y, sb, DEFAULT_HEIGHT, color, animationProperties);
    }

    public static MTShootEntity make(Group effectLayer, float x, float y, CharSequence number, float height, Color color, float duration) {
        // The builder returns a pooled instance reset to defaults, so only the move duration
        // differs from the default timeline.
        AnimationProperties animationProperties = AnimationProperties.builder().moveUpDuration(duration).build();
        MTShootEntity numberShootEntity = make(effectLayer, x, y, number, height, color, animationProperties);
        // Freeing here is possible because animate has already passed every value into the created
        // actions, and the properties are never exposed to the caller.
        Pooling.DATA_POOL.free(animationProperties);
        return numberShootEntity;
    }

    public static MTShootEntity make(Group effectLayer, float x, float y, CharSequence number, float height, Color color, AnimationProperties animationProperties) {
        // Null selects the default timeline. Only properties obtained here are returned to the
        // pool at the end.
        boolean defaultProperties = animationProperties == null;

        if (defaultProperties) {
            animationProperties = AnimationProperties.builder().build();
        }

        EntitySystem entitySystem = API.get(EntitySystem.class);
        MTShootEntity damageLabelEntity = entitySystem.createEntity(MTShootEntity.class);
        // Clears actions and alpha left over from the instance's previous use before start builds
        // the new timeline.
        damageLabelEntity.reset();
        damageLabelEntity.start(effectLayer, x, y, number, height, color, animationProperties);

        if (defaultProperties) {
            Pooling.DATA_POOL.free(animationProperties);
        }
        return damageLabelEntity;
    }

    public static MTShootEntity make(Data data) {
        // The Data is not freed here or in the overload, so the caller still owns it.
        return make(data, null);
    }

    public static MTShootEntity make(Data data, AnimationProperties animationProperties) {
        boolean defaultProperties = animationProperties == null;

        if (defaultProperties) {
            animationProperties = AnimationProperties.builder().build();
        }

        // Data.reset already defaults to white, so this fallback only applies when color(null) was
        // set explicitly.
        Color color = data.color == null ? ColorLibrary.WHITE.getColor() : data.color;

        EntitySystem entitySystem = API.get(EntitySystem.class);
        MTShootEntity damageLabelEntity = entitySystem.createEntity(MTShootEntity.class);
        damageLabelEntity.reset();
        // data.effectLayer must have been set, because start calls addActor on it.
        damageLabelEntity.start(data.effectLayer, data.x, data.y, data.text, data.labelHeight, color, animationProperties);

        if (defaultProperties) {
            Pooling.DATA_POOL.free(animationProperties);
        }
        return damageLabelEntity;
    }

    /**
     * Scale starts at 0 so the label stays invisible until the scale-up action runs. The width
     * comes from the laid-out glyph width, so centering matches the text.
     */
    private void start(Group effectLayer, float x, float y, CharSequence number, float height, Color color, AnimationProperties animationProperties) {
        position.set(x, y);
        //Reset label
        label.clearActions();
        label.setScale(0);
        label.setHeight(height);
        label.setText(number);
        label.layout();
        label.setWidth(label.getGlyphLayout().width);
        label.setPosition(position.x, position.y, Align.center);
        effectLayer.addActor(label);
        label.setColor(color);
        // setColor copies the given color, alpha included, so the alpha is forced to 1 here to
        // undo the 0 that reset left.
        label.getColor().a = 1;
        label.validate();
        // Centered again after validate, so Align.center uses the size the label settles on after
        // validation.
        label.setPosition(position.x, position.y, Align.center);
        animate(animationProperties);
        // Brings the label above siblings already in the effect layer.
        label.toFront();
    }

    protected void animate(AnimationProperties animationProperties) {
        // Default timeline: the label moves 100 up over 1.0 s with fastSlow, and the fade runs
        // from 0.2 s to 0.45 s. The scale branch is 0.1 up, 0.1 down, 0.8 delay and 0.25 shrink,
        // about 1.25 s. The parallel therefore ends after about 1.25 s and then remove runs. Both
        // scale steps use DEFAULT_ROTATE_DURATION, so the rotateDuration property changes only the
        // rotation steps.
        label.addAction(Actions.sequence(
                Actions.parallel(
                        Actions.moveBy(0, animationProperties.getMoveByY(), animationProperties.getMoveUpDuration(), animationProperties.getTextMoveInterpolation()),
                        Actions.sequence(Actions.delay(animationProperties.getFadeOutDelay()), CustomActions.fadeOut(animationProperties.getFadeOutDuration())),
                        Actions.sequence(
                                Actions.parallel(
                                        Actions.scaleTo(animationProperties.getScaleUpX(), animationProperties.getScaleUpY(), DEFAULT_ROTATE_DURATION, Interpolation.sineIn),
                                        Actions.rotateTo(animationProperties.getAppearRotation(), animationProperties.getRotateDuration())
                                ),
                                Actions.parallel(
                                        Actions.scaleTo(animationProperties.getScaleDownX(), animationProperties.getScaleDownY(), DEFAULT_ROTATE_DURATION, Interpolation.sineOut),
                                        Actions.rotateTo(0f, animationProperties.getRotateDuration())
                                ),
                                Actions.delay(animationProperties.getDelayBeforeOutro()),
                                Actions.scaleTo(animationProperties.getOutroScaleX(), animationProperties.getOutroScaleY(), SCALE_OUT_DURATION)
                        )
                ),
                Actions.run(this::remove)
        ));
    }

    /**
     * Does no per-frame work; all motion comes from the actions queued on the label.
     */
    @Override
    public void update(float dt) {

    }

    @Override
    public void remove() {
        // Called by the final run action of the timeline. It also detaches the label from its
        // group.
        super.remove();
        label.remove();
    }

    @Override
    public void reset() {
        super.reset();
        // Alpha 0 and no actions keep a pooled instance hidden and inert until start runs again.
        label.getColor().a = 0;
        label.clearActions();
        position.set(0, 0);
    }

    /**
     * A mutable, pooled builder. builder() obtains and resets an instance, the setters chain on
     * it, and build returns that same object. Whoever called builder() should free it to DATA_POOL
     * once make has returned.
     */
    public static class AnimationProperties implements Pool.Poolable {
        private float moveByY;
        private float moveUpDuration;
        private float appearRotation;
        private float fadeOutDuration;
        private float fadeOutDelay;
        private Interpolation textMoveInterpolation;

        private float rotateDuration;
        private float delayBeforeOutro;

        private float scaleUpX, scaleUpY, scaleDownX, scaleDownY, outroScaleX, outroScaleY;

        {
            // New instances carry the defaults even when they are created directly and not through
            // builder().
            reset();
        }

        static {
            // A static method call initializes the class first, so this registration is done
            // before builder() calls obtain.
            Pooling.DATA_POOL.addPool(AnimationProperties::new, AnimationProperties.class);
        }

        public float getMoveByY() {
            return moveByY;
        }

        public float getMoveUpDuration() {
            return moveUpDuration;
        }

        public float getAppearRotation() {
            return appearRotation;
        }

        public float getFadeOutDuration() {
            return fadeOutDuration;
        }

        public float getFadeOutDelay() {
            return fadeOutDelay;
        }

        public Interpolation getTextMoveInterpolation() {
            return textMoveInterpolation;
        }

        public float getRotateDuration() {
            return rotateDuration;
        }

        public float getDelayBeforeOutro() {
            return delayBeforeOutro;
        }

        public float getScaleUpX() {
            return scaleUpX;
        }

        public float getScaleUpY() {
            return scaleUpY;
        }

        public float getScaleDownX() {
            return scaleDownX;
        }

        public float getScaleDownY() {
            return scaleDownY;
        }

        public float getOutroScaleX() {
            return outroScaleX;
        }

        public float getOutroScaleY() {
            return outroScaleY;
        }

        public static AnimationProperties builder() {
            AnimationProperties animationProperties = Pooling.DATA_POOL.obtain(AnimationProperties.class);
            animationProperties.reset();
            return animationProperties;
        }

        public AnimationProperties moveByY(float moveByY) {
            this.moveByY = moveByY;
            return this;
        }

        public AnimationProperties moveUpDuration(float moveUpDuration) {
            this.moveUpDuration = moveUpDuration;
            return this;
        }

        public AnimationProperties duration(float duration) {
            // Alias of moveUpDuration.
            return moveUpDuration(duration);
        }

        public AnimationProperties appearRotation(float appearRotation) {
            this.appearRotation = appearRotation;
            return this;
        }

        public AnimationProperties fadeOutDuration(float fadeOutDuration) {
            this.fadeOutDuration = fadeOutDuration;
            return this;
        }

        public AnimationProperties fadeOutDelay(float fadeOutDelay) {
            this.fadeOutDelay = fadeOutDelay;
            return this;
        }

        public AnimationProperties textMoveInterpolation(Interpolation textMoveInterpolation) {
            this.textMoveInterpolation = textMoveInterpolation;
            return this;
        }

        /**
         * Affects only the two rotateTo steps; the matching scale steps always take
         * DEFAULT_ROTATE_DURATION.
         */
        public AnimationProperties rotateDuration(float rotateDuration) {
            this.rotateDuration = rotateDuration;
            return this;
        }

        public AnimationProperties delayBeforeOutro(float delayBeforeOutro) {
            this.delayBeforeOutro = delayBeforeOutro;
            return this;
        }

        /**
         * The peak scale of the pop-in; scaleDown sets where it settles before the outro.
         */
        public AnimationProperties scaleUp(float x, float y) {
            this.scaleUpX = x;
            this.scaleUpY = y;
            return this;
        }

        public AnimationProperties scaleDown(float x, float y) {
            this.scaleDownX = x;
            this.scaleDownY = y;
            return this;
        }

        /**
         * The final scale of the outro; the default 0 shrinks the label to nothing.
         */
        public AnimationProperties outroScale(float x, float y) {
            this.outroScaleX = x;
            this.outroScaleY = y;
            return this;
        }

        @Override
        public void reset() {
            moveByY = DEFAULT_MOVE_OFFSET_Y;
            moveUpDuration = DEFAULT_ANIMATION_DURATION;
            appearRotation = DEFAULT_APPEAR_ROTATION;
            fadeOutDuration = DEFAULT_FADE_OUT_DURATION;
            fadeOutDelay = DEFAULT_FADE_OUT_DELAY;
            textMoveInterpolation = DEFAULT_INTERPOLATION;

            rotateDuration = DEFAULT_ROTATE_DURATION;
            delayBeforeOutro = DEFAULT_DELAY_BEFORE_OUTRO;

            scaleUpX = DEFAULT_SCALE_UP_X;
            scaleUpY = DEFAULT_SCALE_UP_Y;
            scaleDownX = DEFAULT_SCALE_DOWN_X;
            scaleDownY = DEFAULT_SCALE_DOWN_Y;
            outroScaleX = DEFAULT_OUTRO_SCALE_X;
            outroScaleY = DEFAULT_OUTRO_SCALE_Y;
        }

        public AnimationProperties build() {
            // Returns this and makes no copy, so the result is the pooled object itself.
            return this;
        }
    }

    /**
     * A pooled parameter bundle for make(Data), built the same way as AnimationProperties.
     */
    public static class Data implements Pool.Poolable {
        private Group effectLayer;
        private float x;
        private float y;
        private CharSequence text;
        private float labelHeight = DEFAULT_HEIGHT;
        private Color color = ColorLibrary.WHITE.getColor();

        static {
            Pooling.DATA_POOL.addPool(Data::new, Data.class);
        }

        public static Data builder() {
            Data data = Pooling.DATA_POOL.obtain(Data.class);
            // reset clears the fields of the previous use, so effectLayer is null until it is set
            // again.
            data.reset();
            return data;
        }

        public Data effectLayer(Group effectLayer) {
            this.effectLayer = effectLayer;
            return this;
        }

        public Data position(float x, float y) {
            this.x = x;
            this.y = y;
            return this;
        }

        public Data text(CharSequence label) {
            this.text = label;
            return this;
        }

        public Data labelHeight(float height) {
            this.labelHeight = height;
            return this;
        }

        public Data color(Color color) {
            this.color = color;
            return this;
        }

        @Override
        public void reset() {
            effectLayer = null;
            x = y = 0;
            text = null;
            labelHeight = DEFAULT_HEIGHT;
            color = ColorLibrary.WHITE.getColor();
        }

        public Data build() {
            return this;
        }
    }

    /**
     * One buffer shared by the int overloads and refilled on every call.
     */
    private static final CharArray sb = new CharArray();
}
