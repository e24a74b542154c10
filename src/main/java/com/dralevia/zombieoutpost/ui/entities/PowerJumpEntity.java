/*
 * Animates a power increase. A badge pops in at the centre of the UI effects container, rises,
 * counts the shown power from the old value to the new one, then fades and removes itself. show
 * marks the PowerJumpEntityManager as showing, takes a pooled entity and starts its action
 * sequence; create adds the widget to the UI. The widget is a transform-enabled table that holds
 * two mirrored badge halves, the animated power icon with its value, and a "+increase" group
 * pushed out to the right. remove detaches the widget and clears the manager's flag, and reset
 * restores the widget's alpha, actions and the increase label for reuse from the pool.
 */
package com.dralevia.zombieoutpost.ui.entities;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveBy;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.parallel;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.EntitySystem;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.engine.logic.entities.SimpleEntity;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.audio.AudioManager;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.logic.missions.FightBalanceFormulas;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.PowerJumpEntityManager;

public class PowerJumpEntity extends SimpleEntity {
    private static final float FADE_DURATION = 0.2f;
    private static final float HOLD_DURATION = 0.4f;
    private static final float JUMP_DURATION = 0.85f;
    private static final float JUMP_HEIGHT = 60f;
    private static final float ENTITY_WIDTH = 1400f;
    private static final float ENTITY_HEIGHT = 200f;

    private final Table widget;
    private final ILabel powerLabel;
    private final Table powerLabelWrapper;

    private final ILabel increaseLabel;

    static {
        Pooling.ENTITY_POOL.addPool(PowerJumpEntity::new, PowerJumpEntity.class);
    }

    public PowerJumpEntity() {
        Image sideLeft = new Image(Resources.getDrawable("ui-power-up-bg-badge"));
        Image sideRight = new Image(Resources.getDrawable("ui-power-up-bg-badge"));
        // Flipping the scale around local x = 350 mirrors the right half, so the two badge images
        // face each other.
        sideRight.setOrigin(350f, 0);
        sideRight.setScaleX(-1);

        Table sides = new Table();
        sides.setFillParent(true);
        sides.add(sideLeft).grow();
        sides.add(sideRight).grow();

        Image looting = new Image(Resources.getDrawable("ui-looting-power-up"));
        increaseLabel = Labels.make(GameFont.STROKED_28, Color.valueOf("#9DD552"));

        Table centralTable = new Table();
        centralTable.defaults().space(10f);
        centralTable.add(looting).size(72f, 70f);
        centralTable.add(increaseLabel).minWidth(150f);

        Table aligner = new Table();
        aligner.setFillParent(true);
        // The negative right pad equals the group's preferred width, which is at least 72 + 10 +
        // 150 = 232 because of the minimum label width. This pushes the group past the right edge
        // of the content by its own width.
        aligner.add(centralTable).expand().align(Align.right).padRight(centralTable.getPrefWidth() * -1f);

        SpineActor powerActor = new SpineActor();
        powerActor.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());
        powerActor.setSpineScale(1f, -60f, -40f);
        powerActor.setFromAssetRepository("ui-power-icon");
        powerActor.addAnimation("idle-fire", true);

        powerLabel = Labels.make(GameFont.STROKED_32, ColorLibrary.WHITE.getColor());

        powerLabelWrapper = new Table();
        powerLabelWrapper.add(powerLabel);

        Table content = new Table();
        content.padLeft(40f).padRight(40f);
        content.defaults().space(10f);
        content.add(powerActor);
        content.add(powerLabelWrapper);

        content.addActor(aligner);

        widget = new Table();
        widget.setTouchable(Touchable.disabled);
        widget.setSize(ENTITY_WIDTH, ENTITY_HEIGHT);
        // Putting the origin at the centre makes the pop-in scaling grow outward from the middle
        // rather than from a corner.
        widget.setOrigin(ENTITY_WIDTH / 2f, ENTITY_HEIGHT / 2f);
        // A table applies scale to its children only when transform is enabled; without this,
        // scaleTo would have no visible effect.
        widget.setTransform(true);
        widget.addActor(sides);
        widget.add(content).expandX().height(ENTITY_HEIGHT);
    }

    public static void show(long from, long to) {
        Table uiEffectsContainer = GameUI.get().getUiEffectsContainer();
        // The x value is the horizontal centre of the container and the y value is its vertical
        // centre.
        float x = uiEffectsContainer.getWidth() * 0.5f;
        float y = uiEffectsContainer.getHeight() * 0.5f;

        // Set before the entity exists; remove sets it back to false at the end of the animation.
        API.get(PowerJumpEntityManager.class).setCurrentlyShowing(true);
        PowerJumpEntity entity = API.get(EntitySystem.class).createEntity(PowerJumpEntity.class);
        entity.start(x, y, from, to);
        AudioManager.controller().postGlobalEvent(184790308L);
    }

    private void start(float x, float y, long from, long to) {
        setData(from, to);

        // Shifting left by half the 1400 width centres the widget horizontally. For example, a
        // 1080-wide container gives x = 540 - 700 = -160, while y places the bottom edge at the
        // vertical centre.
        setPosition(x - ENTITY_WIDTH / 2f, y);
        // Starts at 20% size. It overshoots to 120% in 0.15 s and settles to 100% in 0.1 s, while
        // rising 60 units over 0.85 s.
        widget.setScale(0.2f);
        widget.addAction(sequence(
                parallel(
                        sequence(
                                scaleTo(1.2f, 1.2f, 0.15f, Interpolation.swingOut),
                                scaleTo(1f, 1f, 0.1f)
                        ),
                        moveBy(0f, JUMP_HEIGHT, JUMP_DURATION, Interpolation.sine),
                        new TemporalAction(JUMP_DURATION, Interpolation.sineIn) {
                            @Override
                            protected void update(float percent) {
                                // With sineIn easing, the count starts slowly and speeds up. For
                                // from 100 and to 200 at an eased percent of 0.5, the power shows
                                // 150 and the increase shows +50; the cast truncates any fraction.
                                long currentPower = (long) Interpolation.linear.apply(from, to, percent);
                                long powerToAdd = to - currentPower;
                                powerLabel.setText(FightBalanceFormulas.formatPower(currentPower));
                                // The clamp keeps the plus label from going negative when from is
                                // greater than to.
                                increaseLabel.setText(MiscUtils.append("+", FightBalanceFormulas.formatPower(Math.max(0L, powerToAdd))));
                            }
                        }
                ),
                Actions.run(() -> {
                    // Sets the exact final value, because the interpolated long may not land on
                    // to. It then hides the increase and pulses the wrapper rather than the label
                    // itself.
                    powerLabel.setText(FightBalanceFormulas.formatPower(to));
                    increaseLabel.setVisible(false);
                    MiscUtils.boinkActor(powerLabelWrapper, 1.4f, 0.1f, false);
                }),
                delay(HOLD_DURATION),
                fadeOut(FADE_DURATION, Interpolation.pow5In),
                run(this::remove)
        ));
    }

    /**
     * Fills both labels before the first frame, so the widget never shows stale text from a
     * previous use of the pooled instance.
     */
    private void setData(long from, long to) {
        powerLabel.setText(FightBalanceFormulas.formatPower(from));
        String increase = FightBalanceFormulas.formatPower(to - from);
        increaseLabel.setText(MiscUtils.append("+", increase));
    }

    @Override
    public void create() {
        super.create();
        GameUI.addActorEntityToUI(widget);
    }

    @Override
    public void setPosition(float x, float y) {
        super.setPosition(x, y);
        // Keeps the UI widget at the same coordinates as the entity; start relies on this to place
        // the badge.
        widget.setPosition(x, y);
    }

    @Override
    public void update(float dt) {
    }

    @Override
    public void remove() {
        super.remove();
        widget.remove();
        // Lets PowerJumpEntityManager know that no power jump is on screen any more.
        API.get(PowerJumpEntityManager.class).setCurrentlyShowing(false);
    }

    @Override
    public void reset() {
        super.reset();
        // A pooled instance may be reset in the middle of its animation; clearing actions,
        // restoring full alpha after the fade, and reshowing the increase label make the next
        // start begin clean.
        widget.clearActions();
        widget.getColor().a = 1f;
        increaseLabel.setVisible(true);
    }
}
