/*
 * Shows a full-screen popup when a consumable is activated, with an icon, a text body, a duration
 * readout and a draining progress bar. The constructor builds the whole widget tree once, because
 * instances are pooled and reused. A call to show takes an instance from the EntitySystem, and
 * init resets its animations and state and attaches it to the UI. After that, update runs each
 * frame, refreshing the countdown text from TimerManager and draining the bar, until the
 * background's action sequence calls remove.
 */
package com.dralevia.zombieoutpost.ui.entities;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.EntitySystem;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.TimerManager;
import com.dralevia.engine.logic.entities.SimpleEntity;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.scene2d.CustomActions;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.widgets.progress.bar.ProgressBar;

public class ConsumableActivationEntity extends SimpleEntity {

    static {
        // Registers a factory with the entity pool so that createEntity can hand out recycled
        // instances instead of building the layout again.
        Pooling.ENTITY_POOL.addPool(ConsumableActivationEntity::new, ConsumableActivationEntity.class);
    }

    private Table bg;
    private Table content;
    private Label text;
    private Image icon;
    /**
     * Key passed to TimerManager in update to look up the remaining time. It is set from the timer
     * argument of show.
     */
    private CharSequence name;
    private Label timerLabel;

    private ProgressBar progressBar;
    private CharSequence time;

    /**
     * Fraction of the bar drained per second at normal speed, so a full bar (1) would take about
     * 33 seconds to empty.
     */
    private final float progressBarSpeed = 0.03f;


    public ConsumableActivationEntity() {
        text = Labels.make(FontSize.SIZE_36, FontType.BOLD, ColorLibrary.PHILIPPINE_GRAY.getColor());

        text.setAlignment(Align.center);
        text.setWrap(true);

        icon = new Image();
        icon.setScaling(Scaling.fit);

        ILabel emeraldText = Labels.make(FontSize.SIZE_36, FontType.BOLD, ColorLibrary.MAY_GREEN.getColor(), I18NKeys.ACTIVATED.getKey());
        emeraldText.setAlignment(Align.center);

        Table emeraldLabelBg = new Table();
        emeraldLabelBg.setBackground(Resources.getDrawable("ui-biege-stroked-squircle-bottom-50", ColorLibrary.EMERALD_LIGHT.getColor()));

        emeraldLabelBg.add(emeraldText).pad(30, 50, 40, 50);

        Table bodyTable = new Table();
        bodyTable.setBackground(Resources.getDrawable("ui-white-squircle-bottom-35", ColorLibrary.TEA.getColor()));

        bodyTable.add(text).pad(50, 30, 50, 30).grow();

        Table durationSegment = constructDurationSegment();

        content = new Table();
        content.setBackground(Resources.getDrawable("ui-biege-stroked-squircle"));

        content.add(emeraldLabelBg);
        content.row();
        content.add(icon).size(400).padLeft(105).padRight(105).spaceTop(50);
        content.row();
        content.add(durationSegment).growX().padLeft(105).padRight(105).spaceTop(30);
        content.row();
        content.add(bodyTable).growX().spaceTop(60);

        bg = new Table();
        bg.setTouchable(Touchable.enabled);
        // A translucent black overlay. With touchable enabled, taps land on the overlay rather
        // than on actors beneath it.
        bg.setBackground(Resources.getDrawable("ui-white-pixel", Color.valueOf("#00000090")));
        bg.add(content).width(800).minHeight(750);
    }

    public static ConsumableActivationEntity show(Drawable icon, CharSequence text, CharSequence timer) {
        return show(icon, text, timer, null);
    }

    public static ConsumableActivationEntity show(Drawable icon, CharSequence text, CharSequence timer, Runnable callback) {
        EntitySystem entitySystem = API.get(EntitySystem.class);

        ConsumableActivationEntity entity = entitySystem.createEntity(ConsumableActivationEntity.class);
        entity.init(icon, text, timer, callback);

        return entity;
    }

    private void init(Drawable icon, CharSequence text, CharSequence timer, Runnable callback) {
        this.text.setText(text);
        this.icon.setDrawable(icon);

        this.bg.setWidth(GameUI.get().getUiEffectsContainer().getWidth());
        this.bg.setHeight(GameUI.get().getUiEffectsContainer().getHeight());
        // Alpha starts at 0 so the fade-in begins from invisible. Clearing actions stops a
        // sequence left over from an earlier use of this pooled instance.
        this.bg.getColor().a = 0;
        this.bg.clearActions();
        // Visible for 0.1 + 2 + 0.15 = 2.25 seconds in total. The callback runs after the fade-out
        // and before the entity is removed.
        this.bg.addAction(Actions.sequence(
                CustomActions.fadeIn(0.1f),
                Actions.delay(2),
                CustomActions.fadeOut(0.15f),
                Actions.run(() -> {
                    if (callback != null) callback.run();
                }),
                Actions.run(this::remove)
        ));

        content.clearActions();
        content.getColor().a = 0;
        content.setTransform(true);
        // The scale-up pivots around this origin.
        content.setOrigin(350, 375);

        // Starts collapsed so that scaleTo with swingOut pops the panel to full size with a slight
        // overshoot.
        content.setScale(0f);
        content.addAction(Actions.sequence(Actions.parallel(CustomActions.fadeIn(0.3f), Actions.scaleTo(1, 1, 0.3f, Interpolation.swingOut)), Actions.delay(1.65f), CustomActions.fadeOut(0.35f), Actions.run(() -> {
            content.setTransform(false);
        })));

        this.name = timer;
        // Restarts the short fast-drain phase that update uses for the first 0.42 seconds.
        boostTimer = boostTime;
        // Resets the bar to full for this showing, since a reused instance keeps the level it had
        // drained to.
        progressBar.setCurrentProgress(1, true);
        progressBar.invalidateHierarchy();
        MiscUtils.boinkActor(progressBar, 0.35f, 0.25f);

        GameUI.addActorEntityToUI(bg);
    }

    private Table constructDurationSegment() {
        Label label = Labels.make(FontSize.SIZE_28, FontType.BOLD, ColorLibrary.OLIVE_DRAB_CAMOUFLAGE.getColor(), I18NKeys.DURATION.getKey());
        label.setAlignment(Align.right);

        timerLabel = Labels.make(FontSize.SIZE_28, FontType.BOLD, ColorLibrary.OLIVE_DRAB_CAMOUFLAGE.getColor());
        timerLabel.setAlignment(Align.right);

        Table labelTable = new Table();
        labelTable.add(label).growX();
        labelTable.row();
        labelTable.add(timerLabel).growX();

        Image iconFront = new Image(Resources.getDrawable("ui-consumables-sand-clock-icon"), Scaling.fit);
        iconFront.setSize(87, 151);
        // Puts the sand-clock icon over the bar's left end. Its vertical offset is -151/2 + 35 =
        // -40.5.
        iconFront.setPosition(-20, -iconFront.getHeight()/2 + 35);

        progressBar = new ProgressBar("ui-timer-bar", "ui-white-squircle-25", ColorLibrary.WHITE.getColor(), ColorLibrary.EMERALD_LIGHT.getColor());

        progressBar.addActor(iconFront);

        progressBar.setFillPadding(10);
        // With a maximum of 1, progress values are fractions, which matches the drain rate in
        // progressBarSpeed.
        progressBar.setMaxProgress(1);

        Table segment = new Table();
        segment.add(labelTable).growX().padLeft(85);
        segment.row();
        segment.add(progressBar).growX();

        return segment;
    }

    @Override
    public void update(float delta) {
        TimerManager timerManager = API.get(TimerManager.class);
        // The label is refreshed every frame from the shared timer, so it keeps following the
        // countdown for as long as the popup is shown.
        time = MiscUtils.formatMillisecondsColon(timerManager.getSecondsRemaining(this.name));
        timerLabel.setText(time);

        // During the boost the bar drains at 0.03 × 5 = 0.15 per second, so 0.42 seconds remove
        // about 0.063. After that it drains at 0.03 per second.
        if(boostTimer > 0) {
            boostTimer -= delta;
            progressBar.setCurrentProgress(progressBar.getCurrentProgress() - (delta * progressBarSpeed) * boostTimeStrength);
        } else {
            progressBar.setCurrentProgress(progressBar.getCurrentProgress() - (delta * progressBarSpeed));
        }

    }

    private float boostTimer;
    private final float boostTime = 0.42f;
    private final float boostTimeStrength = 5f;


    @Override
    public void remove() {
        super.remove();

        // The entity system release in super does not detach scene2d actors, so the overlay is
        // removed from the stage here.
        bg.remove();
    }
}
