/*
 * Spawns short-lived floating labels on the UI stage. Each flyText call takes a pooled Text,
 * records its start point, fills in its text and motion, and adds it to the stage; from then on
 * the label's own act drives it. Every frame act advances a 0-to-1 life value, pops the font scale
 * in, fades the label out, and moves it by its speed relative to the start point, with y flipped
 * against the stage height. At the end of its life the label leaves the stage and returns to the
 * pool.
 */
package com.dralevia.engine.logic.effects;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.ui.UI;
import com.dralevia.engine.utils.MiscUtils;

public class TextFlyEffects {
    static public Color damageColor = new Color(Color.valueOf("f5be50"));
    static public Color redDamageColor = new Color(Color.valueOf("9e0000"));
    static public Color greenHealColor = new Color(Color.valueOf("0a5900"));

    /**
     * The alpha of the given color is replaced every frame by act, so only its RGB part lasts.
     */
    public void flyText(String text, Color color, float x, float y) {
        Text text1 = Pools.obtain(Text.class);
        text1.setPosition(x, y);
        text1.set(text);
        text1.setColor(color);
        API.get(UI.class).getStage().addActor(text1);
    }

    public void flyText(Character character, int value, float x, float y) {
        Text text = Pools.obtain(Text.class);
        text.setPosition(x, y);
        text.set(value);
        API.get(UI.class).getStage().addActor(text);
    }

    public static class Text extends Label implements Pool.Poolable {

        /**
         * Life progress from 0 to 1, not opacity; opacity is derived as 1 minus this value.
         */
        float alpha = 0;
        private float duration = 1.1f;

        private Vector2 startPosition = new Vector2();
        private Vector2 offsetPosition = new Vector2();
        private Vector2 speed = new Vector2();

        private float scale = 1.0f;

        public Text(FontType fontType, int size) {
            super("", API.get(Resources.class).getLabelStyle(12, fontType));
        }

        private Text(){
            this(FontType.REGULAR, 10);
        }

        @Override
        public void setPosition(float x, float y) {
            // Only records the origin; the actor's real position is written through
            // super.setPosition in act.
            startPosition.set(x, y);
        }

        public void set(String text) {
            setText(text);
            speed.set(11, 0);
            speed.setAngleDeg(90);
            duration = 1.5f;
            scale = 2f;
        }

        public void set(int amount){
            duration = 0.8f;
            if (amount < 0){
                setText("-" + (-amount));
            } else {
                setText(amount + "");
            }
            // Speed 7 to 10 at 65 to 115 degrees, so successive numbers spread up to 25 degrees
            // either side of +y.
            speed.set(MathUtils.random(7f, 10f), 0);
            speed.setAngleDeg(MathUtils.random(65, 115));
            scale = 1.0f;
        }

        @Override
        public void act(float delta) {
            // With duration 0.8 and delta 1/60, life grows by about 0.0208 per frame, so the label
            // lasts about 48 frames.
            alpha += 1f / duration * delta;
            if (alpha >= 1){
                // Removal comes before freeing so the pool never hands out an actor that is still
                // on a stage, and the early return matters because getStage() is null after
                // remove().
                remove();
                Pools.free(this);
                return;
            }

            // alphaFlip reaches 1 after the first third of life; swingOut overshoots past 1 before
            // settling, so the text briefly exceeds its final size of 0.8 times scale, e.g. 1.6
            // for string labels.
            float alphaFlip = MathUtils.clamp(alpha * 3, 0, 1);
            setFontScale(Interpolation.swingOut.apply(alphaFlip) * 0.8f * scale);

            getColor().a = 1 - alpha;

            speed.y -= 20 * delta;

            MiscUtils.dampenVector(speed, 2, delta);

            offsetPosition.add(speed.x * delta, speed.y * delta);

            // stage coordinates are flipped vertically
            Vector2 vector2 = Pools.obtain(Vector2.class);
            vector2.set(startPosition).add(offsetPosition);
            vector2.y = getStage().getHeight() - vector2.y;

            super.setPosition(vector2.x, vector2.y);

            Pools.free(vector2);

            super.act(delta);
        }

        @Override
        public void reset() {
            // Pools.free calls this; duration, scale and text are left as they were, so each reuse
            // relies on a set call to restore them.
            alpha = 0;
            offsetPosition.setZero();
            speed.setZero();
        }
    }
}
