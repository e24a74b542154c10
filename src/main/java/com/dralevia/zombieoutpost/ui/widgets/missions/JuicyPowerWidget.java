/*
 * Shows the player's power total on a background with a Spine power icon, and can animate a
 * change. setupAnimation reads the new total from FightBalanceFormulas, rewinds the counter to the
 * old value and shows a green or red arrow. act then moves the label to the new total in ten equal
 * steps and fades the arrow out when done. setPower sets the label at once without animating, and
 * cancelAnimation stops the count and drops the arrow at once. The widget registers itself as an
 * event listener when constructed.
 */
package com.dralevia.zombieoutpost.ui.widgets.missions;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.scene2d.CustomActions;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.missions.FightBalanceFormulas;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.UIUtils;

public class JuicyPowerWidget extends PressableTable implements EventListener {

    private SpineActor powerIcon;
    private final Label powerLabel;
    private final Table arrowWrapper;

    /**
     * Seconds since the last counting step while an animation runs.
     */
    private float timer = 0;

    /**
     * Number of steps a change is split into; the last step lands the label on the new total.
     */
    private final int CHANGE_COUNT = 10;

    private double changePerHit;
    /**
     * Value being counted, kept as a double so fractional steps add up. For example, a change of 7
     * moves it 0.7 per step, and the label shows the rounded value.
     */
    private double prevPowerTemp;
    private float timeStep;
    private long powerAmount;
    private int animationStepsDone;
    private final Image greenArrowImage;
    private final Image redArrowImage;
    private boolean animationRunning = false;

    public SpineActor getPowerIcon() {
        return powerIcon;
    }

    public JuicyPowerWidget() {
        this(GameFont.STROKED_32, 80);
        setPressedScale(0.96f);
    }

    public JuicyPowerWidget(GameFont font, int size) {
        API.get(EventModule.class).registerEventListener(this);

        setBackground(Resources.getDrawable("ui-looting-power-bg"));

        powerIcon = new SpineActor();
        powerIcon.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());
        powerIcon.setFromAssetRepository("ui-power-icon");
        powerIcon.setSpineScale(.9f, 40, 0);
        powerIcon.addAnimation("idle-static", false);

        powerLabel = Labels.make(font, ColorLibrary.WHITE.getColor(), "0");
        powerLabel.setAlignment(Align.center);

        Drawable drawableGreen = Resources.getDrawable("ui-looting-power-up");
        greenArrowImage = new Image(drawableGreen, Scaling.fit);
        greenArrowImage.setSize(size, size);

        Drawable drawableRed = Resources.getDrawable("ui-looting-power-down");
        redArrowImage = new Image(drawableRed, Scaling.fit);
        redArrowImage.setSize(size, size);


        arrowWrapper = new Table();
        // Both wrappers fill the whole widget and float over the table layout. This puts the arrow
        // at the right edge and the icon at the left without affecting the label's cell.
        arrowWrapper.setFillParent(true);
        arrowWrapper.defaults().expand().right();

        Table horizontalWrapper = new Table();
        horizontalWrapper.setFillParent(true);
        horizontalWrapper.padLeft(42);

        horizontalWrapper.add(powerIcon).size(size, size).padBottom(10).expandX().left();


        UIUtils.wrap(Labels.make(GameFont.STROKED_22, ColorLibrary.WHITE.getColor(), MiscUtils.keyToUpperCase(I18NKeys.POWER.getKey())), this).top().padTop(-15);


        addActor(horizontalWrapper);

        add(powerLabel).growX().padBottom(12);
        addActor(arrowWrapper);
    }

    public void setPower(long amount) {
        powerAmount = amount;
        powerLabel.setText(FightBalanceFormulas.formatPower(amount));
    }

    public void setPower(String powerText) {
        powerLabel.setText(powerText);
    }

    protected void stopAnimation() {
        animationStepsDone = 0;
        timer = 0;
        animationRunning = false;
    }

    public void cancelAnimation() {
        stopAnimation();

        // Unlike the natural end of a count, this removes the arrow at once, with no fade-out.
        arrowWrapper.clearChildren();


    }

    @Override
    public void act(float delta) {
        super.act(delta);

        if (animationRunning) {

            timer += delta;

            // timer is reset to 0 rather than reduced by timeStep, so each step waits at least
            // 0.13 s and ten steps take about 1.3 s or a little longer.
            if (timer >= timeStep) {

                triggerChange(changePerHit);
                animationStepsDone++;

                timer = 0;
            }

            // The completion check runs on the same frame as the tenth step, so the final value is
            // already shown when the arrow starts fading.
            if (animationStepsDone == CHANGE_COUNT) {
                stopAnimation();

                if (arrowWrapper.getChildren().size > 0) {
                    removeArrowAnimation((Image) arrowWrapper.getChild(0));
                }
            }
        }
    }

    private void playArrowAnimation(Image arrow) {

        // Starts transparent and at zero scale so the sequence below pops it in.
        arrow.getColor().a = 0;
        arrow.setScale(0);
        // The red arrow scales from its top edge and the green one from its bottom edge.
        if (arrow == redArrowImage) {
            arrow.setOrigin(arrow.getWidth() / 2, arrow.getHeight());
        } else {
            arrow.setOrigin(arrow.getWidth() / 2, 0);
        }

        SequenceAction sequence = Actions.sequence(
                Actions.parallel(
                        CustomActions.fadeIn(0.3f),
                        Actions.scaleTo(1f, 1f, 0.3f, Interpolation.swingOut)
                ),
                Actions.parallel(
                        Actions.scaleTo(1f, 1f, 0.1f, Interpolation.slowFast)
                )
        );

        arrow.clearActions();
        arrow.addAction(
                sequence
        );
    }

    private void removeArrowAnimation(Image arrow) {

        arrow.getColor().a = 1f;
        arrow.setOrigin(arrow.getWidth() / 2, 0);


        SequenceAction sequence = Actions.sequence(
                new ParallelAction(
                        Actions.scaleTo(1.1f, 1.1f, 0.1f, Interpolation.bounce)
                ),
                new ParallelAction(
                        CustomActions.fadeOut(0.3f),
                        Actions.scaleTo(0f, 0f, 0.3f, Interpolation.swing)
                ),
                Actions.run(()->{

                    // Runs after the fade, so the arrow leaves the layout only once it is
                    // invisible.
                    arrowWrapper.clearChildren();
                })
        );

        arrow.addAction(
                sequence
        );
    }

    private void addArrow(long delta) {
        arrowWrapper.clearChildren();


        // Both arrows are sized to the label's current height so they match the number.
        greenArrowImage.setSize(powerLabel.getHeight(), powerLabel.getHeight());
        redArrowImage.setSize(powerLabel.getHeight(), powerLabel.getHeight());



        // A positive change shows the green arrow and a negative one the red arrow; setupAnimation
        // returns early for zero, so zero never reaches here.
        if (delta > 0) {

            arrowWrapper.add(greenArrowImage).padRight(40).padBottom(10);
            playArrowAnimation(greenArrowImage);
        } else {
            arrowWrapper.add(redArrowImage).padRight(40).padBottom(10);
            playArrowAnimation(redArrowImage);
        }
    }

    public void setupAnimation(long delta) {
        // With no change there is nothing to animate, and the label and arrow are left as they
        // are.
        if (delta == 0) {
            return;
        }

        animationStepsDone = 0;
        powerAmount = FightBalanceFormulas.calculatePower();
        // The count starts from the old value. For example, a new total of 1000 with delta 250
        // starts at 750, and a changePerHit of 25 brings it back to 1000 after ten steps. The
        // label first changes at the first step, to 775.
        prevPowerTemp = powerAmount - delta;

        addArrow(delta);

        animationRunning = true;
        changePerHit = delta / (double)CHANGE_COUNT;
        timeStep = 0.13f;
        // Only gains play the icon's power-up animation; losses only show the red arrow.
        if (delta >= 0) {
            powerIcon.addAnimation("power-up", false);
        }
    }

    public void triggerChange(double delta) {
        prevPowerTemp += delta;
        // Rounds to whole power and clamps at 0 so the label never shows a negative total.
        long value = Math.max(0, Math.round(prevPowerTemp));
        powerLabel.setText(FightBalanceFormulas.formatPower(value));
    }
}
