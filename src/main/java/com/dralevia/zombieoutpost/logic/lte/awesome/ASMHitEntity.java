/*
 * Shows a red "-amount" damage number over a station in the trade overlay that pops, floats up and
 * shrinks, then removes itself. make obtains a pooled instance from the entity system, maps the
 * station position to UI coordinates and calls start, which lays out the label, attaches its table
 * and queues animate. The last action of the timeline calls remove, which detaches the table, and
 * reset hides the label and zeroes the position so the pool can reuse the instance.
 */
package com.dralevia.zombieoutpost.logic.lte.awesome;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.parallel;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.rotateTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.EntitySystem;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.logic.entities.SimpleEntity;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.lorbenia.talos.runtime.scene.GameObject;
import com.lorbenia.talos.runtime.scene.components.TransformComponent;

public class ASMHitEntity extends SimpleEntity {

    static {
        // Registered when the class loads so createEntity can pool and reuse instances of this
        // type.
        Pooling.ENTITY_POOL.addPool(ASMHitEntity::new, ASMHitEntity.class);
    }

    /**
     * Wraps the label; start turns on its transform so scaling and rotation affect the label.
     */
    private final Table transform = new Table();

    private final Label label = Labels.make(GameFont.STROKED_50, ColorLibrary.WHITE.getColor());
    private final Color color;

    public ASMHitEntity() {
        transform.add(label);
        color = ColorLibrary.RED_LIGHT.getColor();
    }

    public static ASMHitEntity make(GameObject station, BigNumber damage, float offset) {
        ASMHitEntity hitEntity = API.get(EntitySystem.class).createEntity(ASMHitEntity.class);

        // tmp3 is shared scratch storage, overwritten on each call; offset moves only the UI y
        // position.
        tmp3.set(station.getComponent(TransformComponent.class).position);
        MiscUtils.gameToUI(tmp3);
        hitEntity.start(tmp3.x, tmp3.y + offset, damage.getFriendlyString());

        return hitEntity;
    }

    private void start(float x, float y, CharSequence text) {
        position.set(x, y);
        label.setText("-" + text);

        label.setColor(color);

        transform.setTransform(true);

        // Forcing layout first makes getWidth reflect the new text, so the label centers on x; a
        // 60-wide label at x 200 starts at 170.
        transform.invalidateHierarchy();
        transform.layout();
        transform.setPosition(x - transform.getWidth() / 2, y);
        transform.setOrigin(Align.center);

        GameUI.get().getTradeOverlay().addActor(transform);

        // Alpha must be set back to 1 because reset zeroes it, and scale 0 lets the pop grow from
        // nothing.
        label.getColor().a = 1f;
        transform.setScale(0f);

        animate(1f);
    }

    @Override
    public void update(float delta) {

    }

    /**
     * With speed 1 the label moves up 100 over 1 s while it scales to 1.34 by 1.3 and tilts 15
     * degrees in 0.1 s, eases to 1.1 in 0.1 s, waits 0.8 s and shrinks to 0 in 0.25 s; the
     * parallel finishes at 1.25 s and then remove is called. Larger speeds shorten every step
     * proportionally.
     */
    protected void animate(float speed) {

        transform.addAction(sequence(
                parallel(Actions.moveBy(0f, 100f, 1f / speed),
                        sequence(
                                parallel(scaleTo(1.34f, 1.3f, 0.1f / speed, Interpolation.sineIn), rotateTo(15f, 0.1f / speed)),
                                parallel(scaleTo(1.1f, 1.1f, 0.1f / speed, Interpolation.sineOut), rotateTo(0f, 0.1f / speed)),
                                Actions.delay(0.8f / speed), scaleTo(0f, 0f, 0.25f / speed))
                ),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        remove();
                    }
                })
        ));
    }

    @Override
    public void remove() {
        // The table lives in the overlay, so it is detached separately from the entity.
        super.remove();

        transform.remove();
    }

    @Override
    public void reset() {
        super.reset();

        // Keeps a pooled instance invisible until start restores alpha.
        label.getColor().a = 0f;

        position.set(0f, 0f);
    }
}
