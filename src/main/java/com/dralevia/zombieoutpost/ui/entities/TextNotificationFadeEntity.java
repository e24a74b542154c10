/*
 * Shows a short toast in the UI layer that rises, fades out and then removes itself. SHOW gets an
 * entity, sets its text, resets and packs the container, centers it horizontally on x and starts
 * one action sequence. create adds the container to the UI and remove detaches it. The container's
 * actions drive all motion, so update does nothing.
 */
package com.dralevia.zombieoutpost.ui.entities;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.dralevia.engine.EntitySystem;
import com.dralevia.engine.api.API;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.entities.SimpleEntity;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.scene2d.CustomActions;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.communication.chat.widgets.TextContent;

public class TextNotificationFadeEntity extends SimpleEntity {

    /**
     * Vertical distance, in UI units, that the toast rises during its animation.
     */
    private static final float offset = 100f;
    private final Table container = new Table();
    private final TextContent textContent;


    static {
        Pooling.ENTITY_POOL.addPool(TextNotificationFadeEntity::new, TextNotificationFadeEntity.class);
    }

    /**
     * Builds the background, the centered label and the padding once per instance; SHOW only
     * changes the text.
     */
    public TextNotificationFadeEntity() {

        Drawable bg = Resources.getDrawable("ui-toast-bg");
        container.setBackground(bg);
        textContent = new TextContent(GameFont.BOLD_22);
        ILabel bodyLabel = textContent.getLabel();
        // Alignment 1 is center in libGDX's Align constants.
        bodyLabel.setAlignment(1);
        bodyLabel.setColor(ColorLibrary.OUTER_SPACE.getColor());
        textContent.setMaxLabelWidth(300f);
        container.pad(20, 45, 20, 45);
        container.add(textContent).grow();
    }

    public static void SHOW(float x, float y, String text) {
        TextNotificationFadeEntity toast = API.get(EntitySystem.class).createEntity(TextNotificationFadeEntity.class);
        toast.textContent.setText(text);

        Table container = toast.container;
        // Restores full opacity and drops leftover actions, since a reused container may still
        // hold the faded state and actions of an earlier toast.
        container.getColor().a = 1f;
        container.clearActions();
        // Packing sizes the container to its text, which the centering below needs; e.g. x 400
        // with a packed width of 200 places it at 300.
        container.pack();

        toast.setPosition(x - container.getWidth() / 2f, y);
        toast.addAnimation();
    }

    private void addAnimation() {
        // Waits 0.04s, rises by offset over 0.4s with a fast start, fades over 0.14s and then
        // removes the entity, about 0.58s in total.
        container.addAction(Actions.sequence(Actions.delay(0.04f), Actions.moveBy(0, TextNotificationFadeEntity.offset, 0.4f, Interpolation.fastSlow), CustomActions.fadeOut(0.14f), Actions.run(this::remove)));
    }


    @Override
    public void setPosition(float x, float y) {
        // Moves the container along with the entity; the rise later moves only the container.
        super.setPosition(x, y);

        container.setPosition(x, y);
    }

    @Override
    public void remove() {
        super.remove();

        container.remove();
    }

    @Override
    public void create() {
        super.create();

        GameUI.addActorEntityToUI(container);
    }

    @Override
    public void update(float delta) {

    }
}
