/*
 * Shows a title label over a spine animation from the rewards-panel asset, with a fixed preferred
 * size of 1066 by 268. The State passed to the constructor picks the idle animation name and how
 * the label handles long text. display reveals the banner after an optional delay by playing the
 * one-shot animation and fading the label in; forceDisplay shows it at once with the looping idle
 * animation. Both first call resetAnimation, which hides the banner and cancels any pending
 * reveal.
 */
package com.dralevia.zombieoutpost.ui.widgets;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Timer;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.scene2d.CustomActions;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.GameUI;

public class JuicyBanner extends Table {

    private final SpineActor bannerActor;
    private final ILabel titleLabel;
    /**
     * One shared task; resetAnimation cancels it before display schedules it again, so it is never
     * pending twice.
     */
    private final Timer.Task animateBannerTask = new Timer.Task() {
        @Override
        public void run() {
            setVisible(true);
            bannerActor.playAnimation("animation", false);

            titleLabel.clearActions();
            // The label starts at 0.15 alpha rather than 0, and the final run pins alpha to
            // exactly 1 once the fade ends.
            titleLabel.getColor().a = 0.15f;
            titleLabel.addAction(Actions.sequence(CustomActions.fadeIn(0.12f), Actions.run(() -> {
                titleLabel.getColor().a = 1f;
            })));
        }
    };
    private String animationName;

    public enum State {
        REGULAR, FLIPPED
    }

    public JuicyBanner(State state){
        this.titleLabel = Labels.make(GameFont.STROKED_40, ColorLibrary.WHITE.getColor());
        titleLabel.setAlignment(Align.center);

        int labelWidth;
        int labelPadBottom;

        this.bannerActor = new SpineActor();
        bannerActor.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());
        bannerActor.setFromAssetRepository("rewards-panel");
        bannerActor.setSpineScale(1f, 0f, -120f);

        // REGULAR wraps long titles in a 750 wide label; FLIPPED cuts them with an ellipsis at
        // 620. A null state throws NullPointerException here.
        switch (state) {
            case REGULAR -> {
                this.animationName = "idle";
                titleLabel.setWrap(true);
                labelWidth = 750;
                labelPadBottom = 80;

            }
            case FLIPPED -> {
                this.animationName = "idle-flipped";
                titleLabel.setEllipsis(true);
                labelWidth = 620;
                labelPadBottom = 50;
            }
            // Any other state leaves animationName unset.
            default -> {
                labelWidth = 700;
                labelPadBottom = 70;
            }
        }

        Table bannerActorWrapper = new Table();
        // The spine actor sits in a fill-parent table added as a plain child, so it spans the
        // banner behind the label without taking part in the table's cell layout.
        bannerActorWrapper.setFillParent(true);
        bannerActorWrapper.add(bannerActor);

        addActor(bannerActorWrapper);
        add(titleLabel).width(labelWidth).padBottom(labelPadBottom);

        resetAnimation();
    }

    public JuicyBanner(String text){
        this(State.REGULAR);
        setTitle(text);
    }

    /**
     * A delay of zero or less runs the reveal at once on the calling thread; otherwise the Timer
     * runs it later.
     */
    public void display(float delay){
        resetAnimation();
        if(delay <= 0f){
            animateBannerTask.run();
        } else {
            Timer.schedule(animateBannerTask, delay);
        }
    }

    public void forceDisplay(){
        resetAnimation();
        setVisible(true);
        bannerActor.playAnimation(animationName, true);
        titleLabel.clearActions();
        titleLabel.getColor().a = 1f;
    }

    public void resetAnimation(){
        setVisible(false);
        animateBannerTask.cancel();
    }

    @Override
    public float getPrefHeight() {
        return 268f;
    }

    @Override
    public float getPrefWidth() {
        return 1066f;
    }

    public void setTitle(String text) {
        this.titleLabel.setText(text);
    }

    public void setBannerScale(float scale){
        bannerActor.setSpineScale(scale, 0f, -120f);
    }

    public void setLabelFont(GameFont font){
        titleLabel.setStyle(API.get(Resources.class).getLabelStyle(font.getFontName()));
    }
}
