/*
 * Header panel that shows either a countdown to the next daily key recharge or an animated "keys
 * recharged" message that afterwards switches back to the countdown. The constructor builds every
 * child but adds none, so setNextRechargeView or setRechargedView must be called to fill the
 * panel. The widget registers itself for events, and a daily reset sets the recharged flag without
 * changing the view.
 */
package com.dralevia.zombieoutpost.ui.pages.missions.modes;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.timedresets.DailyResetEvent;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.data.TimeBasedResetType;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.widgets.TimerWidget;

public class KeysRechargeWidget extends Table implements EventListener {

    /**
     * Peak scale for the recharged label's pop; durations are in seconds.
     */
    private static final float RECHARGED_LABEL_SCALE = 1.3f;
    private static final float RECHARGED_LABEL_SCALE_UP_DURATION = 0.18f;
    private static final float RECHARGED_LABEL_SCALE_DOWN_DURATION = 0.14f;

    private final Image keysIcon;
    private final ILabel nextRechargetext;
    private final ILabel rechargedText;
    private final Table rechargedTextWrapper;
    private final TimerWidget timerWidget;

    /**
     * Set to true by onDailyReset and never cleared here; callers can reset it through
     * setRecharged.
     */
    private boolean recharged;

    public boolean isRecharged() {
        return recharged;
    }

    public void setRecharged(boolean recharged) {
        this.recharged = recharged;
    }

    public KeysRechargeWidget() {
        setBackground(Resources.getDrawable("ui-header-panel"));

        keysIcon = new Image(Resources.getDrawable("ui-missions-keys-recharge-icon"));
        keysIcon.setSize(128, 128);

        nextRechargetext = Labels.make(GameFont.STROKED_28, ColorLibrary.WHITE.getColor(), I18NKeys.NEXT_MISSION_KEYS_RECHARGE.getKey());

        rechargedText = Labels.make(GameFont.STROKED_32, Color.valueOf("#8fff59"), I18NKeys.KEYS_RECHARGED.getKey());
        rechargedText.setAlignment(Align.center);

        // The label is wrapped in its own table so the wrapper can be scaled around its centre
        // while transform is enabled.
        rechargedTextWrapper = new Table();
        rechargedTextWrapper.setOrigin(Align.center);
        rechargedTextWrapper.add(rechargedText);


        timerWidget = TimerWidget.MAKE_HORIZONTAL_WITH_ICON(GameFont.STROKED_28, GameFont.STROKED_28,
                Color.valueOf("#8fff59"), Color.valueOf("#8fff59"));

        // Registration lets the event module deliver DailyResetEvent to onDailyReset.
        API.get(EventModule.class).registerEventListener(this);

    }


    public void setNextRechargeView() {
        // Removes the recharged label row and the icon before the countdown row is added.
        clearChildren();

        add(nextRechargetext).padTop(15);
        add(timerWidget).padTop(15).padLeft(30);
        // The icon is a free actor rather than a cell, so it is placed by hand: x = 50, vertically
        // centred using the preferred height.
        addActor(keysIcon);

        // Stops a slide still running from setRechargedView so it cannot override the new
        // position.
        keysIcon.clearActions();
        keysIcon.setPosition(50, getPrefHeight() / 2f - keysIcon.getHeight() / 2f);

        // Clears the timer text, then points the timer at the daily reset and restarts it.
        timerWidget.setTimeLeftLabel("");
        timerWidget.setTimerKey(TimeBasedResetType.DAILY_RESET.getTimerKey());
        timerWidget.resume();

    }

    public void setRechargedView() {

        GameUI.getUIHighlightSystem().highlight(this);

        clearChildren();

        addActor(keysIcon);

        keysIcon.clearActions();
        // The icon starts with its left edge at the panel's horizontal middle and slides to x = 50
        // over 0.5 s.
        keysIcon.setPosition(getWidth() / 2f, getPrefHeight() / 2f - keysIcon.getHeight() / 2f);
        keysIcon.addAction(Actions.moveTo(50, keysIcon.getY(), 0.5f, Interpolation.pow2));


        add(rechargedTextWrapper).padTop(15);

        rechargedText.clearActions();
        rechargedTextWrapper.clearActions();
        // The label is hidden at scale 0. After a 0.35 s delay it grows to 1.3 over 0.18 s and
        // returns to 1 over 0.14 s, so it settles at about 0.67 s.
        rechargedTextWrapper.setScale(0.0f);

        rechargedTextWrapper.setTransform(true);
        rechargedTextWrapper.setOrigin(Align.center);

        // Transform is needed only while the wrapper is scaled, so it is turned off once the scale
        // is back at 1.
        rechargedTextWrapper.addAction(Actions.sequence(
                Actions.delay(0.35f),
                Actions.scaleTo(
                        RECHARGED_LABEL_SCALE,
                        RECHARGED_LABEL_SCALE,
                        RECHARGED_LABEL_SCALE_UP_DURATION,
                        Interpolation.sineOut),
                Actions.scaleTo(
                        1.0f,
                        1.0f,
                        RECHARGED_LABEL_SCALE_DOWN_DURATION,
                        Interpolation.sineIn),
                Actions.run(() -> rechargedTextWrapper.setTransform(false)),
                Actions.delay(1.0f),
                Actions.run(() -> MiscUtils.boinkActor(rechargedTextWrapper, 0.6f, 0.5f, 0.2f, false, () -> {
                    GameUI.getUIHighlightSystem().disableHighlight();
                    setNextRechargeView();
                }))
        ));
    }


    /**
     * Only records the reset; the view is left unchanged.
     */
    @EventHandler
    public void onDailyReset(DailyResetEvent event) {
        recharged = true;
    }
}
