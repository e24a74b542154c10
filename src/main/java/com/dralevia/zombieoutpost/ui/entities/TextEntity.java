/*
 * Shows a stroked label at a game-space point that fades in, then rises by a given height while
 * fading out, and removes itself. make converts the point to UI coordinates and obtains a pooled
 * entity. It then sets the text, height, duration and colour, places the label and queues an
 * action sequence whose last step calls remove. create adds the label to the game layer, and
 * remove detaches it.
 */
package com.dralevia.zombieoutpost.ui.entities;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.parallel;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.EntitySystem;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.logic.entities.SimpleEntity;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.scene2d.CustomActions;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.GameUI;

public class TextEntity extends SimpleEntity {

    private final Label label;
    private float height;
    private float duration;

    static {
        Pooling.ENTITY_POOL.addPool(TextEntity::new, TextEntity.class);
    }

    public Label getLabel () {
        return label;
    }

    public TextEntity() {
        label = Labels.make(FontSize.SIZE_28, FontType.STROKED, ColorLibrary.WHITE.getColor());
        // Bottom alignment anchors the text's lower edge at the label's position.
        label.setAlignment(Align.bottom);
    }

    public static TextEntity make (float x, float y, CharSequence payload, float height, float duration, Color textColor) {
        // The converted point is kept in tmp and read back by setPosition below.
        tmp.set(x, y);
        MiscUtils.gameToUI(tmp);
        TextEntity entity = API.get(EntitySystem.class).createEntity(TextEntity.class);
        entity.configure(payload, height, duration, textColor);
        entity.setPosition(tmp.x, tmp.y);
        entity.animate();
        return entity;
    }

    public static TextEntity make (float x, float y, CharSequence payload, float height, float duration) {
        // Falls back to white text.
        return make(x, y, payload, height, duration, Color.WHITE);
    }

    @Override
    public void setPosition(float x, float y) {
        super.setPosition(x, y);
        label.setPosition(x, y);
    }

    @Override
    public void setPosition(Vector2 position) {
        super.setPosition(position);
        label.setPosition(position.x, position.y);
    }

    private void configure(CharSequence payload, float height, float duration, Color textColor) {
        label.setText(payload);
        this.height = height;
        this.duration = duration;
        label.setColor(textColor);
    }

    private void animate () {
        // Only the fade-in scales with duration. The rise and fade-out take a fixed 1 s each and
        // run in parallel, so duration 5 gives 0.5 s of fade-in and 1.5 s in all.
        float fadeInTime = duration * 0.1f;
        float fadeOutTime = 1f;

        // The steps run in order: fade-in, then the rise and fade-out together, then remove.
        label.addAction(
                Actions.sequence(
                        CustomActions.fadeIn(fadeInTime, Interpolation.pow4Out),
                        parallel(
                                Actions.moveBy(0, height, 1, Interpolation.linear),
                                CustomActions.fadeOut(fadeOutTime, Interpolation.slowFast)
                        ),
                        Actions.run(this::remove)
                )
        );
    }

    @Override
    public void update(float dt) {

    }

    @Override
    public void create() {
        super.create();
        // The label goes to the game layer, not the UI layer that SimpleActorEntity uses.
        GameUI.addActorEntityToGame(label);
    }

    @Override
    public void remove() {
        super.remove();
        label.remove();
    }

    @Override
    public void reset() {
        // Only the base reset runs; text, colour and position are all set again by make.
        super.reset();
    }
}
