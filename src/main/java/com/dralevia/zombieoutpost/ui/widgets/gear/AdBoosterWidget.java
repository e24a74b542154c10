/*
 * Shows the ad profit booster row. It loads the timed perk data, then places one of two boost
 * buttons depending on whether navigation is in the ASM state. reEvaluate takes timerKey from the
 * chosen button. The timer event handlers compare event keys against it to show or hide the
 * progress bar. The bar then counts down in minutes with the remaining time as text.
 */
package com.dralevia.zombieoutpost.ui.widgets.gear;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.TimerFinishedEvent;
import com.dralevia.engine.events.list.TimerUpdatedEvent;
import com.dralevia.engine.logic.TimerManager;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.ui.buttons.ABoostButton;

public class AdBoosterWidget extends SimpleBoosterRowWidget implements EventListener {

    private final ABoostButton.MainBoostButtonWithoutTimer mainBoostButton;
    private final ABoostButton.ASMBoostButtonWithoutTimer asmboostButton;

    public ABoostButton.ASMBoostButtonWithoutTimer getAsmboostButton() {
        return asmboostButton;
    }

    public AdBoosterWidget() {
        super();
        // Registers in the constructor, so the annotated handlers below receive timer events for
        // this widget from then on.
        API.get(EventModule.class).registerEventListener(this);

        mainBoostButton = new ABoostButton.MainBoostButtonWithoutTimer();
        asmboostButton = new ABoostButton.ASMBoostButtonWithoutTimer();

        this.setData( GameData.get().getTimedPerk("rw-profit-booster"));
        this.boostIcon.setDrawable(Resources.getDrawable("ui-shop-ad-profit-increase-icon"));

        // Collapses the right-side cell to zero until reEvaluate puts a button in it.
        rightSideCell.size(0).pad(0).space(0);

        enableProgressBar(false);
    }

    public void reEvaluate() {
        ABoostButton boostButton = getBoostButton();

        // The key follows the button picked for the current navigation state, so events for the
        // other button's timer are ignored.
        timerKey = boostButton.getKey();
        // re-evaluate main button based on where it is

        rightSideCell.setActor(boostButton).size(385, 188).padRight(23).padTop(15).padBottom(15).spaceLeft(15);

        boostButton.reEvaluate();
        boostButton.reEvaluateIcon();

        // The bar is shown only while the chosen button's timer is active; its maximum comes from
        // that button's max duration.
        enableProgressBar(API.get(TimerManager.class).isTimerActive(boostButton.getKey()));

        progressBar.setMaxProgress(getBoostButton().getMaxDuration());
    }

    @EventHandler
    public void onBoostFinished(TimerFinishedEvent event) {
        if(this.timerKey.equals(event.key)) {
            enableProgressBar(false);
        }
    }

    @EventHandler
    public void onTimerStarted(TimerUpdatedEvent event) {
        // Runs on every TimerUpdatedEvent for the current key, turning the bar on.
        if(this.timerKey.equals(event.key)) {
            enableProgressBar(true);
        }
    }

    @Override
    protected void updateProgressBar() {
        float remainingSeconds = API.get(TimerManager.class).getSecondsRemaining(timerKey);

        // Progress is in minutes, so 150 seconds remaining gives 2.5; the text shows the formatted
        // seconds.
        progressBar.setCurrentProgress(remainingSeconds / 60f); // to minutes

        progressBar.setCustomText(MiscUtils.formatSeconds((int) remainingSeconds).toString());
    }

    private ABoostButton getBoostButton() {
        // Navigation's state picks the button, so calling reEvaluate after a state change swaps
        // which button is shown.
        return API.get(Navigation.class).getState() == Navigation.NavigationState.ASM ? asmboostButton : mainBoostButton;
    }
}
