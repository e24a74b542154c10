/*
 * Animates a profit bonus rising from one fraction to another. A badge pops in at the centre of
 * the UI effects container, rises, counts the shown multiplier up, then fades and removes itself.
 * The value shown is 1 plus the bonus, formatted as a percent, and the increase is shown as the
 * plain difference. show marks the ProfitJumpEntityManager as showing, takes a pooled entity,
 * starts its action sequence and posts an audio event; create adds the widget to the UI. remove
 * detaches the widget and clears the manager's flag, and reset restores the widget's alpha,
 * actions and the increase label for reuse from the pool.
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
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.EntitySystem;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.entities.SimpleEntity;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.audio.AudioManager;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.ProfitJumpEntityManager;

public class ProfitJumpEntity extends SimpleEntity {
    private static final float FADE_DURATION = 0.2f;
    private static final float HOLD_DURATION = 0.4f;
    private static final float JUMP_DURATION = 0.85f;
    private static final float JUMP_HEIGHT = 60f;
    private static final float ENTITY_WIDTH = 1400f;
    private static final float ENTITY_HEIGHT = 200f;

    private final Table widget;
    private final ILabel profitLabel;
    private final Table profitLabelWrapper;

    private final ILabel increaseLabel;

    static {
        Pooling.ENTITY_POOL.addPool(ProfitJumpEntity::new, ProfitJumpEntity.class);
    }

    public ProfitJumpEntity() {
        Image sideLeft = new Image(Resources.getDrawable("ui-power-up-bg-badge"));
        Image sideRight = new Image(Resources.getDrawable("ui-power-up-bg-badge"));
        // Flipping the scale around local x = 350 mirrors the right badge image against the left
        // one.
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
        // The increase label has a fixed 300 width, so the right-hand group's preferred width is
        // 72 + 10 + 300 = 382, and the aligner below pads it by -382.
        centralTable.add(increaseLabel).width(300f);

        Table aligner = new Table();
        aligner.setFillParent(true);
        // The negative pad pushes the group past the right edge of the content by its own width.
        aligner.add(centralTable).expand().align(Align.right).padRight(centralTable.getPrefWidth() * -1f);

        Image profitIcon = new Image(Resources.getDrawable("ui-profit-icon"));
        // The fit scaling keeps the icon's aspect ratio inside its 98 by 96 cell.
        profitIcon.setScaling(Scaling.fit);
        profitLabel = Labels.make(GameFont.STROKED_32, ColorLibrary.WHITE.getColor());

        profitLabelWrapper = new Table();
        profitLabelWrapper.add(profitLabel);

        Table content = new Table();
        content.padLeft(40f).padRight(40f);
        content.defaults().space(10f);
        content.add(profitIcon).size(98f, 96f);
        content.add(profitLabelWrapper);

        content.addActor(aligner);

        widget = new Table();
        widget.setTouchable(Touchable.disabled);
        widget.setSize(ENTITY_WIDTH, ENTITY_HEIGHT);
        // The centred origin and the transform flag on the next line are both needed for the
        // pop-in scale to grow from the middle.
        widget.setOrigin(ENTITY_WIDTH / 2f, ENTITY_HEIGHT / 2f);
        widget.setTransform(true);
        widget.addActor(sides);
        widget.add(content).width(400f).expandX().height(ENTITY_HEIGHT);
    }

    public static void show(float from, float to) {
        Table uiEffectsContainer = GameUI.get().getUiEffectsContainer();
        float x = uiEffectsContainer.getWidth() * 0.5f;
        float y = uiEffectsContainer.getHeight() * 0.5f;

        API.get(ProfitJumpEntityManager.class).setCurrentlyShowing(true);
        ProfitJumpEntity entity = API.get(EntitySystem.class).createEntity(ProfitJumpEntity.class);
        entity.start(x, y, from, to);
        AudioManager.controller().postGlobalEvent(184790308L);
    }

    private void start(float x, float y, float from, float to) {
        setData(from, to);

        // Shifting left by half of 1400 centres the badge horizontally; y puts its bottom edge at
        // the container's vertical centre.
        setPosition(x - ENTITY_WIDTH / 2f, y);
        // Pops from 20% to 120% and settles at 100% within 0.25 s, while the badge rises 60 units
        // over 0.85 s.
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
                                // The bonus moves linearly from from to to over an eased percent.
                                // For from 0.25 and to 0.5 at 0.5, current is 0.375, the main
                                // label formats 1.375, and the increase formats 0.125.
                                float currentProfit = Interpolation.linear.apply(from, to, percent);
                                float profitToAdd = to - currentProfit;
                                profitLabel.setText(MiscUtils.formatPercent(currentProfit + 1f, true, false));
                                // Clamped at zero, so the increase never shows negative when from
                                // is greater than to.
                                increaseLabel.setText(MiscUtils.formatPercent(Math.max(0f, profitToAdd), true, true));
                            }
                        }
                ),
                Actions.run(() -> {
                    // Shows the exact final multiplier, hides the increase label and pulses the
                    // wrapper.
                    String profit = MiscUtils.formatPercent(to + 1f, true, false);
                    profitLabel.setText(profit);
                    increaseLabel.setVisible(false);
                    MiscUtils.boinkActor(profitLabelWrapper, 1.4f, 0.1f, false);
                }),
                delay(HOLD_DURATION),
                fadeOut(FADE_DURATION, Interpolation.pow5In),
                run(this::remove)
        ));
    }

    private void setData(float from, float to) {
        // The same 1 + value form as the counter, so the first frame matches; for example, from
        // 0.25 gives 1.25.
        String profit = MiscUtils.formatPercent(1f + from, true, false);
        profitLabel.setText(profit);
        String increase = MiscUtils.formatPercent(to - from, true, true);
        increaseLabel.setText(increase);
    }

    @Override
    public void create() {
        super.create();
        GameUI.addActorEntityToUI(widget);
    }

    @Override
    public void setPosition(float x, float y) {
        super.setPosition(x, y);
        // Keeps the widget at the same coordinates as the entity.
        widget.setPosition(x, y);
    }

    @Override
    public void update(float dt) {
    }

    @Override
    public void remove() {
        super.remove();
        widget.remove();
        // Lets ProfitJumpEntityManager know that no profit jump is on screen any more.
        API.get(ProfitJumpEntityManager.class).setCurrentlyShowing(false);
    }

    @Override
    public void reset() {
        super.reset();
        // A pooled instance may be reset in the middle of its animation or after its fade, so
        // actions, alpha and the increase label are restored here.
        widget.clearActions();
        widget.getColor().a = 1f;
        increaseLabel.setVisible(true);
    }
}
