/*
 * Shows an icon button with a countdown label beneath it, driven by a named timer in TimerManager.
 * Every frame, act writes the timer's remaining seconds into the label. It keeps the button
 * visible only while the timer is active and plays a bounce whenever the button reappears.
 */
package com.dralevia.zombieoutpost.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.CharArray;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.EventPriority;
import com.dralevia.engine.events.list.TimerFinishedEvent;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.logic.TimerManager;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.buttons.IconButton;

public class SimpleTimerIcon extends IconButton implements EventListener {

    private String uniqueId = "";

    private final Label timerLabel;
    private String timerKey;
    private CharArray sb;

    public SimpleTimerIcon(String drawable,String timerKey, Runnable onClick) {
        super(Resources.getDrawable("" + drawable));

        this.timerKey = timerKey;
        sb = new CharArray();

        // Starts a new table row so the countdown sits below the icon.
        row();

        timerLabel = Labels.make(GameFont.BOLD_24);

        Table timer = new Table();
        timer.setBackground(Squircle.SQUIRCLE_20.getDrawable(Color.valueOf("#00000099")));
        timer.add(timerLabel).pad(7).padTop(-7).padLeft(15).padRight(15);
        add(timer).padTop(5);

        API.get(EventModule.class).registerEventListener(this);

        setOnClick(onClick);
    }


    /**
     * With an empty timerKey, neither the label nor visibility is touched. Remaining seconds are
     * truncated to whole seconds, so 59.9 is formatted as 59. Hiding the button while the timer is
     * inactive means the next activation finds it hidden and triggers the bounce once.
     */
    @Override
    public void act(float delta) {
        super.act(delta);

        TimerManager manager = API.get(TimerManager.class);

        if (timerKey.length() > 0) {
            float timeLeft = manager.getSecondsRemaining(timerKey);
            timerLabel.setText(MiscUtils.formatSeconds((int) timeLeft));
            if (manager.isTimerActive(timerKey)) {
                if (!isVisible()) {
                    setVisible(true);
                    animate();
                }
            } else {
                setVisible(false);
            }
        }
    }

    private void animate() {
        MiscUtils.boinkActor(this);
    }

    @EventHandler(priority = EventPriority.LOW)
    public void onTimerFinishedEvent(TimerFinishedEvent event) {
        if (timerKey.equals(event.key)) {
            // done nothing for now
        }
    }

}
