/*
 * Displays a power figure beside an icon and, on a change, counts the number up or down to the new
 * value over a fixed time while an up or down arrow pops in and out. setupAnimation seeds a
 * running value at the new power minus the difference and arms the counter. act then adds equal
 * increments once per time step until the step count is reached, stops, and plays the arrow's exit
 * animation. The widget can also show the difference in parentheses beside the number, and the
 * constructor registers it with the event module.
 */
package com.dralevia.zombieoutpost.ui.widgets.missions;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.scene2d.CustomActions;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.logic.missions.FightBalanceFormulas;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.GameUI;

public class PowerWidget extends Table implements EventListener {
    public SpineActor getPowerIcon() {
        return powerIcon;
    }

    private int animationStepsDone;

    private float boinkCooldown;
    /**
     * Amount added to the shown value per step. It is a double so that differences smaller than
     * the step count are still spread across the steps.
     */
    private double changePerHit;

    private long powerAmount;
    /**
     * Running, possibly fractional, value shown during the count; it is rounded only for display.
     */
    private double prevPowerTemp;

    /**
     * Seconds between steps, set to ANIMATION_DURATION / CHANGE_COUNT: 0.13 s per step, 1.3 s in
     * all.
     */
    private float timeStep;

    private final float MAX_BOINK_COOLDOWN = 0.12f;

    private final float ANIMATION_DURATION = 1.3f;
    
    private float timer = 0;
    private final int CHANGE_COUNT = 10;
    private boolean animationRunning = false;
    private final Table content;
    private SpineActor powerIcon;
    private Label powerLabel;
    private Label differenceLabel;
    private Table labelWrapper;
    private Image greenArrowImage;
    private Image redArrowImage;
    private Table arrowWrapper;
    private Table iconWrapper;


    /**
     * The arrow wrapper is added as a free child filling this table rather than as a cell, so the
     * arrow overlays the content at the right edge instead of taking layout space.
     */
    public PowerWidget(GameFont textStyle, int iconSize, int padding) {
        EventModule eventModule = API.get(EventModule.class);
        eventModule.registerEventListener(this);

        setBackground(Squircle.SQUIRCLE_50_TOP.getDrawable(ColorLibrary.WHITE.getColor()));

        content = new Table();

        content.setBackground(Resources.getDrawable("ui-white-squircle-40-top", Color.valueOf("#99826F")));


        powerIcon = new SpineActor();
        powerIcon.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());
        powerIcon.setFromAssetRepository("ui-power-icon");
        powerIcon.setSpineScale(0.9f, 40, 0);
        powerIcon.addAnimation("idle-static", false);

        powerLabel = Labels.make(textStyle, ColorLibrary.WHITE.getColor(), "0");


        differenceLabel = Labels.make(textStyle, ColorLibrary.MAY_GREEN.getColor(), "0");


        labelWrapper = new Table();
        labelWrapper.add(powerLabel).expand().left();

        Drawable arrow = Resources.getDrawable("ui-simple-arrow-up", Color.valueOf("#a4d386"));

        greenArrowImage = new Image(arrow, Scaling.fit);
        greenArrowImage.setSize(iconSize, iconSize);

        final Drawable red = Resources.getDrawable("ui-simple-arrow-down", Color.valueOf("#ea494e"));
        redArrowImage = new Image(red, Scaling.fit);
        redArrowImage.setSize(iconSize, iconSize);

        arrowWrapper = new Table();
        arrowWrapper.setFillParent(true);
        arrowWrapper.defaults().expand().right();



        iconWrapper = new Table();
        iconWrapper.add(powerIcon).grow();

        content.pad(padding, 100, padding, 100);

        content.add(iconWrapper).size(iconSize, iconSize).expand().right();
        content.add(labelWrapper).width(250).expand();

        add(content).pad(10, 10, 0, 10).grow();

        addActor(arrowWrapper);
    }

    public PowerWidget() {
        this(GameFont.BOLD_40, 80, 15);
    }

    public void setPower(long power) {
        this.powerAmount = power;
        powerLabel.setText(FightBalanceFormulas.formatPower(powerAmount));
    }

    public void setPower(String power){
        this.powerLabel.setText(power);
    }

    /**
     * Resets only the counters. The label keeps whatever the last step wrote, and any arrow stays
     * in place.
     */
    protected void stopAnimation() {
            animationStepsDone = 0;
            timer = 0;
            animationRunning = false;
    }

    /**
     * Unlike the natural end of the count, this removes the arrow at once, without its exit
     * animation.
     */
    public void cancelAnimation(){
        stopAnimation();
        arrowWrapper.clearChildren();
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (animationRunning) {
            timer += delta;

            // The timer is reset to zero rather than reduced by timeStep, so at most one step
            // fires per frame and any leftover time is dropped.
            if(timer >= timeStep) {
                triggerChange(changePerHit);
                animationStepsDone++;
                timer = 0;
            }

            // Checked in the same frame as the step, so the tenth step and the stop happen
            // together. The arrow, if present, is then animated out, and its own action removes
            // it.
            if (animationStepsDone == CHANGE_COUNT) {

                stopAnimation();

                if(arrowWrapper.getChildren().size > 0) {
                    removeArrowAnimation((Image) arrowWrapper.getChild(0));
                }
            }
        }
    }

    /**
     * The arrow starts invisible at scale 0, fades in while growing to 1.2 over 0.3 s, then
     * settles to 1 over 0.1 s. The red arrow scales from its top centre and the green one from its
     * bottom centre, so each grows toward the way it points. Earlier actions are cleared so that a
     * repeated change restarts the pop.
     */
    private void playArrowAnimation(Image arrowImage) {
        arrowImage.getColor().a = 0;
        arrowImage.setScale(0);

        if (arrowImage == redArrowImage) {
            arrowImage.setOrigin(arrowImage.getWidth() / 2, arrowImage.getHeight());
        } else {
            arrowImage.setOrigin(arrowImage.getWidth() / 2, 0);
        }

        SequenceAction seq = Actions.sequence(
                Actions.parallel(
                        CustomActions.fadeIn(0.3f),
                        Actions.scaleTo(1.2f, 1.2f, 0.3f, Interpolation.fastSlow)
                ),
                Actions.parallel(
                        Actions.scaleTo(1f,1f, 0.1f, Interpolation.slowFast)
                )
        );

        arrowImage.clearActions();
        arrowImage.addAction(seq);
    }

    /**
     * Pulses to 1.1, then fades and shrinks to 0 over 0.3 s, and only then empties the wrapper, so
     * the arrow is detached once it is invisible.
     */
    private void removeArrowAnimation(Image arrowImage) {
        arrowImage.getColor().a = 1;
        arrowImage.setOrigin(arrowImage.getWidth() / 2, 0f);

        SequenceAction seq = Actions.sequence(
                new ParallelAction(
                        Actions.scaleTo(1.1f,1.1f, 0.1f, Interpolation.bounce)
                ),
                new ParallelAction(
                    CustomActions.fadeOut(0.3f),
                    Actions.scaleTo(0,0,0.3f, Interpolation.swing)
                ),
                Actions.run(() -> {
                    arrowWrapper.clearChildren();
                })
        );

        arrowImage.addAction(seq);
    }

    /**
     * Both arrows are sized to the label's current height. A positive difference picks the green
     * arrow, and anything else picks the red one.
     */
    private void addArrow(long difference) {
        arrowWrapper.clearChildren();

        greenArrowImage.setSize(powerLabel.getHeight(), powerLabel.getHeight());
        redArrowImage.setSize(powerLabel.getHeight(), powerLabel.getHeight());

        if (difference > 0) {
            arrowWrapper.add(greenArrowImage).padRight(45).padTop(6);
            playArrowAnimation(greenArrowImage);
        } else {
            arrowWrapper.add(redArrowImage).padRight(52).padTop(10);
            playArrowAnimation(redArrowImage);
        }
    }

    /**
     * A difference of zero is ignored. For example, difference 50 with calculatePower() returning
     * 1000 seeds 950, adds 5.0 every 0.13 s, and reaches 1000 after 10 steps. The power-up clip
     * plays only for gains.
     */
    public void setupAnimation(long difference) {
        if (difference == 0) {
            return;
        }
        animationStepsDone = 0;

        powerAmount = FightBalanceFormulas.calculatePower();
        prevPowerTemp = powerAmount - difference;

        addArrow(difference);

        animationRunning = true;
        boinkCooldown = 0;
        changePerHit = (double) difference / CHANGE_COUNT;
        timeStep = ANIMATION_DURATION/CHANGE_COUNT;

        if (difference >=0) {
            powerIcon.addAnimation("power-up", false);
        }
    }

    /**
     * Rounds the running value and clamps it at 0 before formatting, so 12.6 shows as 13 and a
     * negative running value shows as 0.
     */
    public void triggerChange(double difference) {
        prevPowerTemp += difference;
        long displayedPower = Math.max(0, Math.round(prevPowerTemp));
        powerLabel.setText(FightBalanceFormulas.formatPower(displayedPower));
    }

    public void removeBackground() {
        content.setBackground((Drawable) null);
        setBackground((Drawable) null);
    }

    /**
     * The sign is written by hand and the magnitude is formatted from the absolute value, so -1500
     * gives "(-", the formatted 1500, then ")". The whole content block is made transparent, then
     * fades in over 0.2 s after a 0.1 s delay.
     */
    public void showDifferenceLabel(long difference) {
        labelWrapper.clearChildren();
        labelWrapper.add(powerLabel);
        labelWrapper.add(differenceLabel).padLeft(20);

        if (difference >= 0) {
            differenceLabel.setText("(+" + FightBalanceFormulas.formatPower(difference) + ")");
        } else {
            differenceLabel.setText("(-" + FightBalanceFormulas.formatPower(Math.abs(difference)) + ")");
        }

        content.getColor().a = 0;
        content.clearActions();
        content.addAction(
                Actions.sequence(
                        Actions.delay(0.1f),
                        Actions.parallel(
                                CustomActions.fadeIn(0.2f)
                        )
                )
        );
    }

    /**
     * Puts the power label back on its own, growing to fill the wrapper.
     */
    public void hideDifferenceLabel() {
        labelWrapper.clearChildren();
        labelWrapper.add(powerLabel).grow();
    }
}
