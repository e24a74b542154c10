/*
 * Pops an emoji icon above a game object, plays its sound and keeps the icon attached to the
 * object while it animates. A call to show takes a pooled instance and resets it in set, and
 * update then converts a point above the object into UI coordinates on every frame. The image's
 * final action runs the optional callback and removes the entity.
 */
package com.dralevia.zombieoutpost.ui.entities;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.EntitySystem;
import com.dralevia.engine.api.API;
import com.dralevia.engine.logic.entities.SimpleEntity;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.scene2d.CustomActions;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.audio.AudioManager;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.utils.Emojis;
import com.lorbenia.talos.runtime.scene.GameObject;
import com.lorbenia.talos.runtime.scene.components.TransformComponent;

public class EmojiEntity extends SimpleEntity {

    private GameObject go;

    static {
        Pooling.ENTITY_POOL.addPool(EmojiEntity::new, EmojiEntity.class);
    }


    /**
     * Holds the image as a plain child so that container's position works as the anchor point.
     */
    private Table container = new Table();
    private Image image = new Image();

    public EmojiEntity() {
        image.setScaling(Scaling.fit);
        container.addActor(image);

        image.setSize(90, 90);

    }

    public static EmojiEntity show(GameObject go, Emojis.Emoji emoji) {
        return show(go, emoji, null);

    }
    public static EmojiEntity show(GameObject go, Emojis.Emoji emoji, Runnable callback) {
        EntitySystem system = API.get(EntitySystem.class);

        EmojiEntity entity = system.createEntity(EmojiEntity.class);
        entity.set(go, emoji, callback);

        AudioManager.controller().postGlobalEvent(emoji.getSoundID());

        return entity;
    }

    private void set(GameObject go, Emojis.Emoji emoji, Runnable callback) {
        this.go = go;

        GameUI.addActorEntityToGame(container);

        // Clears actions left over from a previous use of this pooled instance.
        container.clearActions();
        image.clearActions();
        // Centres the image horizontally on the container origin, so the anchor sits at its bottom
        // centre.
        image.setPosition(-image.getWidth()/2, 0);
        image.setDrawable(Resources.getDrawable(emoji.getRegion()));
        image.setScale(0);
        // Restores full alpha, because the previous animation ended by fading it out.
        image.getColor().set(1,1,1,1);
        // Scales from the bottom edge, so the pop grows upward from the anchor.
        image.setOrigin(Align.bottom);

        // Lasts 0.2 + 1.3 + 0.2 = 1.7 seconds before the callback and removal.
        image.addAction(Actions.sequence(
                Actions.scaleTo(1, 1, 0.2f, Interpolation.swingOut),
                Actions.delay(1.3f),
                CustomActions.fadeOut(0.2f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        if(callback != null) {
                            callback.run();
                        }
                        remove();
                    }
                })
        ));

        // Added as a separate action, so it runs alongside the scale-up and lifts the image 50
        // units.
        image.addAction(Actions.moveBy(0, 50, 0.2f, Interpolation.swingOut));

    }

    @Override
    public void remove() {
        super.remove();

        container.remove();
    }

    @Override
    public void update(float delta) {
        // One unit above the object's origin in its local space, mapped to world and then UI
        // coordinates.
        tmp.set(0, 1);
        TransformComponent.localToWorld(go, tmp);
        MiscUtils.gameToUI(tmp);
        container.setPosition(tmp.x, tmp.y);
    }


}
