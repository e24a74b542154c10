/*
 * Shows a green "+amount" number over a station in the trade overlay that pops in, rises and
 * shrinks away, then removes itself. make asks the entity system for a pooled instance, converts
 * the station position from game to UI coordinates, and start lays out and attaches the label
 * before animate queues the timeline. The final action of the timeline calls remove, which
 * detaches the table; reset clears alpha and position so the pooled instance can be reused.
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

public class ASMHealEntity extends SimpleEntity {

    static {
        // Runs when the class loads, registering the constructor so createEntity can hand out
        // pooled instances.
        Pooling.ENTITY_POOL.addPool(ASMHealEntity::new, ASMHealEntity.class);
    }

    /**
     * Container the label sits in; start enables its transform so scale and rotation apply to the
     * label.
     */
    private final Table transform = new Table();

    private final Label label = Labels.make(GameFont.STROKED_50, ColorLibrary.WHITE.getColor());
    private final Color color;

    public ASMHealEntity () {
        transform.add(label);
        color = ColorLibrary.MAY_GREEN.getColor();
    }

    public static ASMHealEntity make(GameObject station, BigNumber heal, float offset) {
        ASMHealEntity healEntity = API.get(EntitySystem.class).createEntity(ASMHealEntity.class);

        // tmp3 is a shared scratch vector overwritten on every call; offset shifts only the UI y.
        tmp3.set(station.getComponent(TransformComponent.class).position);
        MiscUtils.gameToUI(tmp3);
        healEntity.start(tmp3.x, tmp3.y + offset, heal.getFriendlyString());

        return healEntity;
    }

    private void start (float x, float y, CharSequence text) {
        position.set(x, y);
        label.setText("+" + text);

        label.setColor(color);

        transform.setTransform(true);

        // Layout must run before reading the width, or centering would use the width of the
        // previous text; for a width of 80 at x 300 the left edge lands at 260.
        transform.invalidateHierarchy();
        transform.layout();
        transform.setPosition(x - transform.getWidth() / 2, y);
        transform.setOrigin(Align.center);

        GameUI.get().getTradeOverlay().addActor(transform);

        // Alpha is restored because reset zeroes it, and scale starts at 0 so the pop grows from
        // nothing.
        label.getColor().a = 1f;
        transform.setScale(0f);

        animate(1f);
    }

    @Override
    public void update (float delta) {

    }

    /**
     * At speed 1 the label rises 100 over 1 s while it jumps to 1.34 by 1.3 with a 15 degree tilt
     * in 0.1 s, settles to 1.1 in 0.1 s, holds 0.8 s and shrinks to 0 over 0.25 s; the outer
     * parallel ends after the longer 1.25 s branch, then remove runs. Speed 2 halves every
     * duration.
     */
    protected void animate(float speed) {

        transform.addAction(sequence(
                parallel(Actions.moveBy(0f, 100f, 1f / speed), // moves it up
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
        // Detaching the table is needed because the overlay, not the entity, owns the drawn actor.
        super.remove();

        transform.remove();
    }

    @Override
    public void reset() {
        super.reset();

        // Leaves a reused instance invisible until start sets alpha back to 1.
        label.getColor().a = 0f;

        position.set(0f, 0f);
    }
}
