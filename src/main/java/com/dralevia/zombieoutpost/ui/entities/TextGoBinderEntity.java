/*
 * Draws a bold text label in the game layer that follows a game object. bind gets an entity from
 * the entity system, and bindTo stores the object, offset, color and text and adds the label. Each
 * update recomputes the label position from the object's world transform, and remove detaches the
 * label along with the entity.
 */
package com.dralevia.zombieoutpost.ui.entities;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.dralevia.engine.EntitySystem;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.logic.entities.SimpleEntity;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.lorbenia.talos.runtime.scene.GameObject;
import com.lorbenia.talos.runtime.scene.components.TransformComponent;

public class TextGoBinderEntity extends SimpleEntity {

    private GameObject go;
    private Vector2 offset = new Vector2();

    private Label label = Labels.make(FontSize.SIZE_28, FontType.BOLD);

    public static TextGoBinderEntity bind(GameObject go, CharSequence text, Color color, float offsetX, float offsetY) {
        TextGoBinderEntity binderEntity = API.get(EntitySystem.class).createEntity(TextGoBinderEntity.class);
        binderEntity.bindTo(go, text, color, offsetX, offsetY);
        return binderEntity;
    }

    /**
     * The label is created once per instance and added to the game again on every bind, so remove
     * has to detach it again.
     */
    private void bindTo(GameObject go, CharSequence text, Color color, float offsetX, float offsetY) {
        this.go = go;
        offset.set(offsetX, offsetY);
        label.setColor(color);
        label.setText(text);
        GameUI.addActorEntityToGame(label);
    }

    @Override
    public void update(float delta) {
        // Zeroing tmp first makes localToWorld give the world position of the object's origin; the
        // offset is then added in game units, before the conversion to UI coordinates.
        tmp.setZero();
        TransformComponent.localToWorld(go, tmp);
        tmp.add(offset.x, offset.y);

        MiscUtils.gameToUI(tmp);

        // Centers the label horizontally on the point, with its bottom edge on the point; e.g. a
        // point at x 500 with a preferred width of 120 puts the label at x 440.
        label.setPosition(tmp.x - label.getPrefWidth() / 2f, tmp.y);
    }

    @Override
    public void remove() {
        super.remove();

        label.remove();
    }

    static {
        // Registers a factory with the entity pool so the entity system can create instances of
        // this class.
        Pooling.ENTITY_POOL.addPool(TextGoBinderEntity::new, TextGoBinderEntity.class);
    }

}
