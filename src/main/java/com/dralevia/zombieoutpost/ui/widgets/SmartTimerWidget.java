/*
 * A label that, on every act, shows the seconds left on a named TimerManager timer, formatted by
 * MiscUtils.formatSeconds. Until setTimerKey is called, or while that timer is inactive, the label
 * keeps its last text.
 */
package com.dralevia.zombieoutpost.ui.widgets;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.CharArray;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.logic.TimerManager;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.ui.ColorLibrary;

public class SmartTimerWidget extends Table {

    private CharArray sb = new CharArray();

    private final Label timeLeftLabel;
    private String timerKey;
    private int duration;

    public SmartTimerWidget() {
        timeLeftLabel = Labels.make(FontSize.SIZE_28, FontType.BOLD, ColorLibrary.OUTER_SPACE.getColor());

        defaults().space(10);
        add(timeLeftLabel);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if(timerKey == null) return;
        TimerManager timerManager = API.get(TimerManager.class);
        if(!timerManager.isTimerActive(timerKey)) return;
        // The remaining time is cast to int, which drops the fraction: 12.9 seconds shows as 12.
        CharSequence timeLeft = MiscUtils.formatSeconds((int) timerManager.getSecondsRemaining(timerKey));
        timeLeftLabel.setText(timeLeft);
    }

    /**
     * Takes effect on the next act call; passing a null key stops updates.
     */
    public void setTimerKey(String timerKey, int duration) {
        this.timerKey = timerKey;
        this.duration = duration;
    }

}
