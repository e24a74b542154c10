/*
 * Shows a short-lived indicator of a value change: an arrow beside the number. A zero or positive
 * value gets the green arrow and a "+" prefix and rises. A negative value gets the red arrow
 * turned upside down and falls. Each show takes a pooled entity from the EntitySystem and fills
 * two identical tables with the same value. The main table is opaque and the shadow table is at
 * 40% alpha. Both tables are placed with their left edge half the main table's width left of x and
 * are moved by actions. The shadow's action sequence ends by removing the entity, which detaches
 * both tables.
 */
package com.dralevia.zombieoutpost.ui.entities;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.CharArray;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.EntitySystem;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.entities.SimpleEntity;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.scene2d.CustomActions;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.GameUI;

public class ArrowTextEntity extends SimpleEntity {

    static {
        // Registers a constructor with the entity pool, so createEntity can hand back reused
        // instances; the two containers are built once per instance and refilled on each show.
        Pooling.ENTITY_POOL.addPool(ArrowTextEntity::new, ArrowTextEntity.class);
    }

    /**
     * Vertical travel in UI units: an up indicator starts at y and ends 200 higher, while a down
     * indicator starts 200 above y and ends at y.
     */
    private static final float offset = 200f;

    private final ArrowTextContainer mainContainer = new ArrowTextContainer();
    private final ArrowTextContainer shadowContainer = new ArrowTextContainer();

    public ArrowTextEntity() {

    }

    /**
     * Zero takes the up path, so animate(x, y, 0) shows "+0" with the green arrow.
     */
    public static void animate(float x, float y, int i) {
        if (i < 0) {
            SHOW_DOWN(x, y, i);
        } else {
            SHOW_UP(x, y, i);
        }
    }

    private static void SHOW_UP(float x, float y, int i) {
        ArrowTextEntity arrowTextEntity = API.get(EntitySystem.class).createEntity(ArrowTextEntity.class);

        arrowTextEntity.mainContainer.setUp(i);
        arrowTextEntity.shadowContainer.setUp(i);

        // Centering uses the main container's width, which setUp has just packed; the shadow holds
        // the same content, so it has the same width.
        arrowTextEntity.setPosition(x - arrowTextEntity.mainContainer.getWidth() / 2f, y);

        arrowTextEntity.mainContainer.getColor().a = 1f;
        // Alpha is set on every show, since a reused instance may still carry the alpha its
        // previous fade left behind.
        arrowTextEntity.shadowContainer.getColor().a = 0.4f;

        arrowTextEntity.addAnimation(true);
    }

    private static void SHOW_DOWN(float x, float y, int i) {
        ArrowTextEntity arrowTextEntity = API.get(EntitySystem.class).createEntity(ArrowTextEntity.class);

        arrowTextEntity.mainContainer.setDown(i);
        arrowTextEntity.shadowContainer.setDown(i);

        arrowTextEntity.setPosition(x - arrowTextEntity.mainContainer.getWidth() / 2f, y + offset);

        arrowTextEntity.mainContainer.getColor().a = 1f;
        arrowTextEntity.shadowContainer.getColor().a = 0.4f;

        arrowTextEntity.addAnimation(false);
    }

    /**
     * Both tables move for 0.8 s with fastSlow easing and then fade for 0.14 s, but the shadow
     * starts 0.04 s later, so it trails the main text. Only the shadow's sequence removes the
     * entity because it ends last, at 0.98 s against 0.94 s.
     */
    private void addAnimation(boolean up) {

        float alignTime = 0.8f;
        float fadeTime = 0.14f;

        mainContainer.addAction(Actions.sequence(
                Actions.moveBy(0,up ? offset : -offset, alignTime, Interpolation.fastSlow),
                CustomActions.fadeOut(fadeTime)
        ));

        shadowContainer.addAction(Actions.sequence(
                Actions.delay(0.04f),
                Actions.moveBy(0, !up ? -offset : offset, alignTime, Interpolation.fastSlow),
                CustomActions.fadeOut(fadeTime),
                Actions.run(this::remove)
        ));
    }

    @Override
    public void update(float delta) {

    }

    @Override
    public void setPosition(float x, float y) {
        // The entity position and both tables start aligned here; later moveBy actions shift only
        // the tables.
        super.setPosition(x, y);

        mainContainer.setPosition(x, y);
        shadowContainer.setPosition(x, y);
    }

    @Override
    public void remove() {
        // Both tables are detached from the UI, so a pooled instance leaves no actors on the
        // stage.
        super.remove();

        mainContainer.remove();
        shadowContainer.remove();
    }

    @Override
    public void create() {
        super.create();

        // The shadow is added before the main table, so the main table draws on top of it.
        GameUI.addActorEntityToUI(shadowContainer);
        GameUI.addActorEntityToUI(mainContainer);

    }

    /**
     * A single row holds a 50-unit arrow image, padded 5 from the top, followed by a label that
     * grows horizontally.
     */
    private static class ArrowTextContainer extends Table {

        private final ILabel text;
        private final Image arrowImage;

        public ArrowTextContainer() {

            this.text = Labels.make(GameFont.STROKED_24);
            this.arrowImage = new Image();

            this.arrowImage.setScaling(Scaling.fit);

            add(arrowImage).size(50).padTop(5);
            add(text).growX();
        }

        public void setDown(int i) {

            // The down arrow reuses an up-arrow drawable and turns it 180 degrees around its
            // center.
            arrowImage.setDrawable(Resources.getDrawable("ui-red-arrow-up"));
            arrowImage.setOrigin(Align.center);
            arrowImage.setRotation(180f);

            // A negative int already prints its own minus sign, so no prefix is added.
            text.setText(i);
            text.setColor(Color.valueOf("#ed5b5b"));

            pack();
        }

        public void setUp(int i) {
            arrowImage.setDrawable(Resources.getDrawable("ui-green-arrow-up"));
            arrowImage.setOrigin(Align.center);
            arrowImage.setRotation(0f);

            // A shared builder is cleared before use, so characters left by other callers cannot
            // leak into the text.
            CharArray charArray = MiscUtils.builder;
            charArray.setLength(0);

            text.setText(charArray.append("+").append(i));
            text.setColor(Color.valueOf("#9edd82"));

            // pack resizes the table to the new text, so getWidth gives the right width for
            // centering.
            pack();
        }

        @Override
        public void layout() {
            super.layout();

            // Layout can resize the 50-unit image, so the origin is recentered after each layout
            // to keep the 180-degree rotation pivoting on the image's middle.
            arrowImage.setOrigin(Align.center);
        }
    }
}
