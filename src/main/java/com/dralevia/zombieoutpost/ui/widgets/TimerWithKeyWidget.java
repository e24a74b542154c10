/*
 * Drives a countdown ring widget from one TimerManager timer, named by the key passed to the
 * constructor. Each act call polls that timer: the widget is shown while the timer is active and
 * hidden otherwise. The remaining time and the progress fraction both read the same timer and fall
 * back to 0 when it is inactive. Tapping the widget opens the scavenger screen. The list and
 * weight fields only hold values for the main-layout button interface.
 */
package com.dralevia.zombieoutpost.ui.widgets;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.aq.RVShowEvent;
import com.dralevia.engine.logic.TimerManager;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.game.GameLogic;
import com.dralevia.zombieoutpost.ui.DynamicTableList;
import com.dralevia.zombieoutpost.ui.buttons.IMainLayoutButton;

public class TimerWithKeyWidget extends BasicTimerWidget implements IMainLayoutButton {

    private final String timerKey;
    private DynamicTableList list;
    private int weight;

    @Override
    public DynamicTableList getList() {
        return list;
    }

    @Override
    public void setList(DynamicTableList list) {
        this.list = list;
    }

    @Override
    public int getWeight() {
        return weight;
    }

    @Override
    public void setWeight(int weight) {
        this.weight = weight;
    }

    public TimerWithKeyWidget (String timerKey) {
        this.timerKey = timerKey;

        torusInnerRadius = 75f;
        torusOuterRadius = 90f;
    }

    @Override
    public void build () {
        super.build();
        showVideoIcon(false);
        showTime(true);
    }

    @Override
    public void act (float delta) {
        super.act(delta);
        boolean active = API.get(TimerManager.class).isTimerActive(timerKey);
        if (active) {
            // onAppear runs only on the hidden-to-visible transition, so it fires once per
            // activation instead of on every frame.
            if (!this.isVisible()) {
                this.setVisible(true);
                onAppear();
            }
        } else {
            this.setVisible(false);
        }
    }

    private void onAppear () {
        appear();

        SaveData saveData = API.get(SaveData.class);
        PlayerData playerData = saveData.get();
        // With zero ad tickets, an event is fired for "scavenger" tagged "LTE" or "main" depending
        // on whether the save is in LTE.
        if (playerData.adTickets == 0) {
            String inLTE = "main";
            if (saveData.inLTE()) {
                inLTE = "LTE";
            }
            RVShowEvent.fire("scavenger", inLTE);
        }
    }

    @Override
    protected void activate () {
        API.get(GameLogic.class).getScavengerScreen().show();
    }

    @Override
    protected boolean shouldGoApeshit () {
        // Progress is the fraction remaining, so this holds once under 30% of the duration is
        // left.
        return getProgress() < 0.3f;
    }

    @Override
    protected float getRemaining () {
        TimerManager timerManager = API.get(TimerManager.class);
        if (!timerManager.isTimerActive(timerKey)) {
            return 0;
        }
        return timerManager.getSecondsRemaining(timerKey);
    }

    @Override
    protected float getProgress () {
        TimerManager timerManager = API.get(TimerManager.class);
        if (!timerManager.isTimerActive(timerKey)) {
            return 0;
        }
        // The duration is divided by 1000 to match the seconds remaining, e.g. 60 s left of 240000
        // gives 60 / 240 = 0.25.
        return timerManager.getSecondsRemaining(timerKey) / (timerManager.getTimer(timerKey).getDuration() / 1000f);
    }

    @Override
    protected String getIconRegionName () {
        return "ui/ui-scavenger-icon";
    }
}
