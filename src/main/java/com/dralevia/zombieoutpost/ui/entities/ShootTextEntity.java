/*
 * Throws a label out of a game-space point, moves it under gravity with horizontal drag, and fades
 * it to transparent before removing it. make obtains a pooled entity. start picks a random initial
 * velocity, converts the position to UI coordinates and adds the label to the game layer. update
 * then moves the label each frame until the timer runs out. The label is built once for each
 * instance and reused through the pool.
 */
package com.dralevia.zombieoutpost.ui.entities;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.CharArray;
import com.dralevia.engine.EntitySystem;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.logic.entities.SimpleEntity;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.GameUI;

public class ShootTextEntity extends SimpleEntity {

    private final Label label;
    private float timer;
    private float duration;

    private Vector2 velocity = new Vector2();
    private Vector2 tmp = new Vector2();

    private static final float gravity = 12.5f;

    private static final float horizontalVelocityRange = 4.1f;

    private static final float verticalVelocity = 7.3f;

    /**
     * One buffer is shared by every call to the int overload of make, so no new string is
     * allocated each time.
     */
    private static CharArray sb = new CharArray();

    static {
        Pooling.ENTITY_POOL.addPool(ShootTextEntity::new, ShootTextEntity.class);
    }

    public Label getLabel () {
        return label;
    }

    public ShootTextEntity() {
        label = Labels.make(FontSize.SIZE_28, FontType.BOLD, ColorLibrary.WHITE.getColor());
    }

    public static ShootTextEntity make(float x, float y, int payload, float duration, Color textColor) {
        sb.setLength(0);
        sb.append(payload);
        return make(x, y, sb, duration, textColor);
    }

    public static ShootTextEntity make(float x, float y, CharSequence payload, float duration, Color textColor) {
        ShootTextEntity shootTextEntity = API.get(EntitySystem.class).createEntity(ShootTextEntity.class);

        shootTextEntity.start(x, y, payload, duration, textColor);

        return shootTextEntity;
    }

    private void start(float x, float y, CharSequence payload, float duration, Color textColor) {
        position.set(x, y);

        label.setText(payload);
        label.setColor(textColor);
        this.duration = duration;
        // x is drawn from -4.1 to 4.1 and y from 0 to 7.3, in game units per second; the label is
        // only ever thrown sideways or upward.
        velocity.set(MathUtils.random(-horizontalVelocityRange, horizontalVelocityRange), MathUtils.random(0f, verticalVelocity));

        tmp.set(position);
        MiscUtils.gameToUI(tmp);
        label.setPosition(tmp.x, tmp.y);
        GameUI.addActorEntityToGame(label);
        timer = duration;
        label.getColor().a = 1f;
    }


    @Override
    public void update(float dt) {

        // Gravity is 12.5 units per second squared, so an upward speed of 7.3 peaks after about
        // 0.58 s. velocity.x is cut by 4% on each update call, whatever dt is.
        velocity.y -= gravity * dt;
        velocity.x *= 0.96f;

        timer -= dt;

        position.x += velocity.x * dt;
        position.y += velocity.y * dt;

        tmp.set(position);
        MiscUtils.gameToUI(tmp);
        label.setPosition(tmp.x, tmp.y);

        // Clamping to zero keeps the alpha below from going negative on the last frame; alpha is
        // still written after remove.
        if (timer <= 0f) {
            timer = 0f;
            remove();
        }

        // The fade is linear in the time left: with duration 2 and timer 0.5, alpha is 0.25.
        // duration must be above zero for this ratio.
        final float alpha = (timer / duration);
        label.getColor().a = alpha;
    }

    @Override
    public void remove() {
        super.remove();
        label.remove();
    }

    @Override
    public void reset() {
        super.reset();
        velocity.set(0,0);
        // Hidden while pooled; start sets alpha back to 1.
        label.getColor().a = 0f;
        duration = 0f;
        position.set(0,0);
    }
}
