/*
 * Shows a main-layout button for whichever limited-time event has a running timer, with a
 * countdown under its icon, and hides the button when no event has one. The constructor registers
 * the button for events. Core data ready, event activation and timer finished each rerun
 * reEvaluate, which picks the event name, the timer key and the icon. act then reads that timer
 * key every frame to refresh the countdown. A click is forwarded through LTEManager to the active
 * event named by lteName, while list and weight are only stored for the layout that places the
 * button.
 */
package com.dralevia.zombieoutpost.ui.buttons;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.EventPriority;
import com.dralevia.engine.events.list.CoreDataReadyEvent;
import com.dralevia.engine.events.list.LTEActivatedEvent;
import com.dralevia.engine.events.list.TimerFinishedEvent;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.logic.TimerManager;
import com.dralevia.engine.logic.lte.ALimitedTimeEvent;
import com.dralevia.engine.logic.lte.LTEDescriptor;
import com.dralevia.engine.logic.lte.LTEManager;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.DynamicTableList;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

@Deprecated
public class LTEOpenButton extends Table implements EventListener, IMainLayoutButton {

    private DynamicTableList list;
    private int weight;

    /**
     * Until reEvaluate or an activation event sets this name, the lookup in triggerClick finds no
     * active event and clicks do nothing.
     */
    private String lteName = "";

    /**
     * This is the key of the timer shown in the countdown; while it is empty, act leaves the label
     * text unchanged.
     */
    private String timerKey = "";
    private String lastFiredEventKey = "";

    /**
     * The inner button starts with a placeholder pixel icon, and reEvaluate swaps in the chosen
     * descriptor's icon.
     */
    private MainUIIconButton buttonWrapper = new MainUIIconButton(EasyOffsetButton.Style.MAIN_UI_WHITE_BLUE, "ui/ui-white-pixel");

    private final Label timerLabel;

    public LTEOpenButton() {

        // grow lets the icon fill the 200-unit cell added below, minus 10 units of padding on each
        // side.
        buttonWrapper.getIconCell().grow().pad(10);
        buttonWrapper.setOffset(20f);

        // initialize timer

        timerLabel = Labels.make(GameFont.BOLD_28);

        Table timerTable = new Table();

        // The timer text sits on a rounded black backdrop with alpha 0x99, which is 153 of 255 or
        // about 60 percent opacity.
        Drawable squircle = Squircle.SQUIRCLE_20.getDrawable(Color.valueOf("#00000099"));
        timerTable.setBackground(squircle);
        timerTable.add(timerLabel).pad(7).padLeft(15).padRight(15);



        add(buttonWrapper).size(200f);
        row();
        add(timerTable).padTop(5f);
        // Registration is what lets the annotated handlers below receive events.
        API.get(EventModule.class).registerEventListener(this);

        // The listener sits on the whole table, so a click on the timer strip also counts as a
        // button click.
        addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                triggerClick();
            }
        });
        // The button is evaluated once at construction, so a button built after the data is ready
        // shows the right state without waiting for an event.
        reEvaluate();
    }

    public MainUIIconButton getButtonWrapper() {
        return buttonWrapper;
    }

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

    public void triggerClick() {
        LTEManager lteManager = API.get(LTEManager.class);
        // If no active event is stored under this name, including an empty name, the click is
        // ignored.
        ALimitedTimeEvent activeEvent = lteManager.getActiveMap().get(lteName);
        if(activeEvent != null) {
            activeEvent.mainUIButtonClicked();
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if(timerKey.length() > 0) {
            TimerManager timerManager = API.get(TimerManager.class);
            // Remaining seconds are truncated to whole seconds before formatting, so 59.9 shows as
            // 59.
            float timeRemaining = timerManager.getSecondsRemaining(timerKey);
            timerLabel.setText(MiscUtils.formatSeconds((int) timeRemaining));
        }
    }

    @EventHandler
    public void onCoreDataReadyEvent(CoreDataReadyEvent event) {
        reEvaluate();
    }

    @EventHandler
    public void onLTEActivatedEvent(LTEActivatedEvent event) {
        // The name is stored first, but reEvaluate may replace it with the first descriptor that
        // has a running timer.
        lteName = event.getName();
        reEvaluate();
    }

    @EventHandler (priority = EventPriority.LOW)
    public void onTimerFinishedEvent(TimerFinishedEvent event) {
        // Any finished timer triggers a full re-scan, not only the timer this button shows.
        reEvaluate();
    }


    private void reEvaluate() {
        PlatformUtils platformUtils = API.get(PlatformUtils.class);

        // The platform clock is formatted twice, once in the Los Angeles zone and once in the
        // default zone, and both results go to standard output; the rest of the method does not
        // use them.
        long currentTime = platformUtils.Misc().currentTimeMillis();
        Date dateInLA = new Date(currentTime);
        SimpleDateFormat dateFormatInLA = new SimpleDateFormat("yyyy-MM-dd-E HH:mm:ss");
        dateFormatInLA.setTimeZone(TimeZone.getTimeZone("America/Los_Angeles"));
        System.out.println("Date and time in LA: " + dateFormatInLA.format(dateInLA));

        Date dateInLocal = new Date(currentTime);
        SimpleDateFormat dateFormatInLocal = new SimpleDateFormat("yyyy-MM-dd-E HH:mm:ss");
        System.out.println("Date and time in LOCAL: " + dateFormatInLocal.format(dateInLocal));

        boolean eventIsAvailable = false;
        boolean scheduleDidNotAlreadyFire = false;

        TimerManager timerManager = API.get(TimerManager.class);
        ObjectMap<String, LTEDescriptor> lteMap = GameData.get().getLteMap();

        String scheduleKey = "null";
        String progressKey = "null";
        // For each descriptor, the progress timer is checked before the schedule timer, and the
        // first entry with either one active wins. For an event named X, the keys are
        // "lte-progress-X" and "lte-schedule-X".
        for(ObjectMap.Entry<String, LTEDescriptor> entry : lteMap) {
            String lteName = entry.key;
            scheduleKey = "lte-schedule-" + lteName;
            progressKey = "lte-progress-" + lteName;

            boolean progressOrScheduleStillRunning = timerManager.isTimerActive(progressKey);
            if(progressOrScheduleStillRunning) {
                eventIsAvailable = true;
                timerKey = progressKey;
                this.lteName = lteName;
                // This reset makes the branch below treat the progress key as the chosen one.
                scheduleDidNotAlreadyFire = false;
                break;
            } // if progress still running

            // If the loop ends without a match, this holds false and eventIsAvailable stays false.
            scheduleDidNotAlreadyFire = timerManager.isTimerActive(scheduleKey);
            if(scheduleDidNotAlreadyFire) {
                eventIsAvailable = true;
                timerKey = scheduleKey;
                this.lteName = lteName;
                break;
            } // if schedule still running
        }

        if(eventIsAvailable) {
            setVisible(true);

            // scheduleKey and progressKey still hold the chosen entry's keys, because the loop
            // broke right after setting them.
            if(scheduleDidNotAlreadyFire) {
                if (!lastFiredEventKey.equals(scheduleKey)) {
                    // did not fire yet
                    lastFiredEventKey = scheduleKey;
                }
            } else {
                if (!lastFiredEventKey.equals(progressKey)) {
                    // did not fire yet
                    lastFiredEventKey = progressKey;
                }
            }

            // lteName here is the field, which the loop set to the chosen entry, so the descriptor
            // lookup finds that entry.
            LTEDescriptor lteDescriptor = GameData.get().getLteMap().get(lteName);
            Drawable buttonIcon = lteDescriptor.getButtonIcon();
            buttonWrapper.setIcon(buttonIcon);
        } else {
            // The button is hidden when no descriptor has an active progress or schedule timer,
            // including when the map is empty.
            setVisible(false);
        }
    }
}
