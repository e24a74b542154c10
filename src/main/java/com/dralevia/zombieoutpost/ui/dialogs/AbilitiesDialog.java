/*
 * Ability screen that shows one of three views: a list of every ability, the active ability with
 * its remaining time, or a cooldown countdown. The constructor registers for ability events. show
 * and the three event handlers each set State and swap the content between the scrolling list and
 * the single DisplayView. Ability widgets are built once in constructContent and reused each time
 * the list is shown. While the dialog is on stage, DisplayView.act reads the shared state every
 * frame. It pulls seconds remaining from TimerManager into the progress bar and timer label.
 */
package com.dralevia.zombieoutpost.ui.dialogs;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.logic.TimerManager;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.AbilityData;
import com.dralevia.zombieoutpost.data.AbilityInstanceData;
import com.dralevia.zombieoutpost.data.SlotDataXML;
import com.dralevia.zombieoutpost.data.TimedPerkData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.AbilityCooldownFinishedEvent;
import com.dralevia.zombieoutpost.events.AbilityCooldownStartedEvent;
import com.dralevia.zombieoutpost.events.AbilityStartedEvent;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.perks.PerkManager;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.widgets.AbilityWidget;
import com.dralevia.zombieoutpost.ui.widgets.progress.bar.ProgressBarWithBorder;

public class AbilitiesDialog extends ADialog implements EventListener {

    /**
     * Cooldown length in minutes; act multiplies it by 60, giving a 600-second maximum for the
     * cooldown bar.
     */
    public static final int coolDownDuration = 10;

    /**
     * TimerManager context key whose running timer means the cooldown view is due when no ability
     * is active.
     */
    public static final String coolDownTimerKey = "abilityCooldownKey";

    private Table skillsContainer;

    private CustomScrollPane scrollPane;
    /**
     * Keyed by ability name, so a later ability with a duplicate name replaces the earlier widget;
     * iteration follows the map's hashing, not the order of getAbilityList.
     */
    private ObjectMap<String, AbilityWidget> widgetsMap;
    private DisplayView displayView;

    /**
     * Written by show and the event handlers, read each frame by DisplayView.act to pick which
     * timer to display.
     */
    private State state;

    public void setState(State state) {
        this.state = state;
    }

    public AbilitiesDialog() {
        // Registered at construction, so the event handlers run and rebuild content even while the
        // dialog is not shown.
        API.get(EventModule.class).registerEventListener(this);
    }

    @Override
    protected void constructContent(Table content) {
        // The map must exist before buildAbilitiesList fills it; the list view itself is only
        // assembled later by listSkills.
        widgetsMap = new ObjectMap<>();

        skillsContainer = new Table();
        skillsContainer.top().defaults().space(30).width(1080);
        scrollPane = new CustomScrollPane(skillsContainer);

        displayView = new DisplayView();

        buildAbilitiesList();
    }

    private void buildAbilitiesList() {
        for(AbilityData data : GameData.get().getAbilityList()) {
            AbilityWidget abilityWidget = new AbilityWidget();
            abilityWidget.setFrom(data);
            widgetsMap.put(data.getName(), abilityWidget);
        }
    }

    private void listSkills() {
        // The same widget instances are re-added on every call, so the old rows are cleared first
        // to avoid duplicates.
        skillsContainer.clearChildren();


        for (AbilityWidget abilityWidget : widgetsMap.values()) {
            // Each time the list is shown, any previous selection on a widget is cleared.
            abilityWidget.resetSelection();
            skillsContainer.add(abilityWidget).row();
        }


        // The scroll pane replaces whatever view was in content, for example the DisplayView after
        // a cooldown ends.
        content.clearChildren();
        content.add(scrollPane).grow().minHeight(700).pad(40, 63, 63, 63);
    }

    @Override
    protected String getDialogTitle() {
        return I18NKeys.DIALOG_TITLE_ABILITIES.getKey();
    }

    @EventHandler
    public void onAbilityCooldownStartedEvent(AbilityCooldownStartedEvent event) {
        setState(State.colldown);
        setDisplayView();
        displayView.displayTimer();
    }

    @EventHandler
    public void onAbilityCooldownFinishedEvent(AbilityCooldownFinishedEvent event) {
        setState(State.list);
        listSkills();
    }

    @EventHandler
    public void onAbilityStartedEvent(AbilityStartedEvent event) {
        setState(State.active);
        setDisplayView();
        displayView.displayItem(event.getName());
    }

    @Override
    public void show() {
        // Picks the view. An active ability whose name-keyed timer still runs gives the active
        // view. An active ability whose timer has ended gives the list. With no active ability, a
        // running cooldown timer gives the cooldown view, and otherwise the list is shown.
        TimerManager timerManager = API.get(TimerManager.class);
        AbilityInstanceData activeAbility = API.get(PerkManager.class).getActiveAbility();
        if (activeAbility != null) {
            if (timerManager.isContextTimerActive(activeAbility.getName())) {
                setState(State.active);
                setDisplayView();
                displayView.displayItem(activeAbility.getName());
            } else {
                setState(State.list);
                listSkills();
            }
        } else {
            // Check if cooldown active
            if (timerManager.isContextTimerActive(coolDownTimerKey)) {
                setState(State.colldown);
                setDisplayView();
                displayView.displayTimer();
            } else {
                setState(State.list);
                listSkills();
            }
        }

        // Laid out with the newly swapped children before the base show runs.
        layout();

        super.show();
    }

    private void setDisplayView() {
        content.clearChildren();
        content.add(displayView).width(1080).grow();
    }

    /**
     * Stored in State; act only updates the bar for the cooldown and active values, so the list
     * state leaves the bar alone.
     */
    private enum State {
        active, // display active view
        list, // display list of abilities
        colldown // cooldown
    }


    /**
     * One view shared by the active and cooldown states: icon, title, description and a bar with
     * the remaining time overlaid.
     */
    private class DisplayView extends Table {

        private final Drawable sandTimer = Resources.getDrawable("ui/ui-sand-clock-icon");
        private final Image icon;
        private final Image progressTimerIcon;
        private final ProgressBarWithBorder progressBar;
        private final Label timerLabel;
        private final Table progressBarWrapper;
        private final Label descriptionTitle;
        private final Label description;

        private String activeAbilityTimerKey;
        private float activeAbilityTimerMaxValue;

        private DisplayView() {
            icon = new Image();
            icon.setScaling(Scaling.fit);
            Table iconWrapper = new Table();
            iconWrapper.setBackground(Squircle.SQUIRCLE_50.getDrawable(ColorLibrary.GRAY.getColor()));
            iconWrapper.add(icon).grow().pad(30);


            progressTimerIcon = new Image(Resources.getDrawable("ui/ui-time-icon"));
            progressTimerIcon.setScaling(Scaling.fit);

            progressBar = new ProgressBarWithBorder("ui/ui-white-squircle-35", "ui/ui-white-squircle-35",
                    "ui/ui-white-squircle-border-35", ColorLibrary.WHITE.getColor(), ColorLibrary.PICTON_BLUE.getColor(),
                    ColorLibrary.OUTER_SPACE.getColor());
            // The bar always works on a 0-50 scale; setCurrentProgress maps the real seconds onto
            // it.
            progressBar.setMaxProgress(50);

            timerLabel = Labels.make(FontSize.SIZE_28, FontType.BOLD, ColorLibrary.OUTER_SPACE.getColor());
            timerLabel.setAlignment(Align.left);

            Table timerLabelWrapper = new Table();
            timerLabelWrapper.add(timerLabel).expandX().right().padRight(17).padBottom(17);

            progressBarWrapper = new Table();
            progressBarWrapper.defaults().space(15);
            progressBarWrapper.add(progressTimerIcon).size(70);
            // Stacking puts the timer label on top of the bar, right-aligned inside it.
            progressBarWrapper.stack(progressBar, timerLabelWrapper).width(700).height(65);

            descriptionTitle = Labels.make(FontSize.SIZE_36, FontType.BOLD, ColorLibrary.OUTER_SPACE.getColor());
            descriptionTitle.setAlignment(Align.center);

            description = Labels.make(FontSize.SIZE_28, FontType.BOLD, ColorLibrary.GRAY_MID.getColor());
            description.setAlignment(Align.center);
            description.setWrap(true);

            pad(0, 60, 100, 60);
            add(iconWrapper).size(510, 410).padBottom(15);
            row();
            add(descriptionTitle);
            row();
            add(description).width(500).spaceBottom(35);
            row();
            add(progressBarWrapper).width(500);
        }

        private void displayItem(String name) {
            // Assumes PerkManager has an active ability, since its instance is used without a null
            // check; the callers only get here after an ability started or was found active.
            AbilityData data = API.get(GameData.class).getAbilityMap().get(name);

            AbilityInstanceData abilityInstanceData = API.get(PerkManager.class).getActiveAbility();
            activeAbilityTimerKey = API.get(PerkManager.class).getAbilityTimerKey(abilityInstanceData.getName());


            // Loadable abilities take their icon from the level slot named by the instance's
            // param, loaded from ui/icons/<icon>; the others use the ability's own icon.
            if (data.isLoadable()) {
                String param = abilityInstanceData.getParam();
                SlotDataXML slotDataXML = GameData.get().getLevelData().getSlotByName(param);
                String iconName = slotDataXML.getIcon();
                icon.setDrawable(Resources.getDrawable("ui/icons/" + iconName));
            } else {
                icon.setDrawable(data.getIcon());
            }

            TimedPerkData timedPerk = data.getTimedPerk();
            // Duration is multiplied by 60 to get seconds; without a timed perk the max value from
            // the previous call is kept.
            if (timedPerk != null) {
                activeAbilityTimerMaxValue = timedPerk.getDuration() * 60;
            }

            descriptionTitle.setText(timedPerk != null ? timedPerk.getTitleOverride() : "");
            description.setText(data.getDescription());

            animate();
        }

        private void displayTimer() {
            icon.setDrawable(sandTimer);
            descriptionTitle.setText(I18NKeys.SKILLS_IN_COOLDOWN.getKey());
            description.setText(I18NKeys.NEXT_IN.getKey());

            animate();
        }

        private void setCurrentProgress(int currentProgress, float maxProgress) {
            progressBar.setMaxProgress(50);

            // Maps remaining time onto the 0-50 bar, so it empties as time runs out: 300 s left of
            // 600 gives 0.5 × 50 = 25.
            float pro = ((float) currentProgress / maxProgress) * 50;
            progressBar.setCurrentProgress(pro);
        }

        @Override
        public void act(float delta) {
            super.act(delta);

            if (state == State.colldown) {
                // The cast drops fractional seconds, so 12.7 s remaining shows and scales as 12.
                int contextSecondsRemaining = (int) API.get(TimerManager.class).getContextSecondsRemaining(coolDownTimerKey);
                int maxValue = coolDownDuration * 60;
                setCurrentProgress(contextSecondsRemaining, maxValue);
                timerLabel.setText(MiscUtils.formatSeconds(contextSecondsRemaining));
            } else if (state == State.active && activeAbilityTimerKey != null) {
                int contextSecondsRemaining = (int) API.get(TimerManager.class).getContextSecondsRemaining(activeAbilityTimerKey);
                float maxValue = activeAbilityTimerMaxValue;
                setCurrentProgress(contextSecondsRemaining, maxValue);
                timerLabel.setText(MiscUtils.formatSeconds(contextSecondsRemaining));
            }
        }

        private void animate() {

            // The icon grows from 0 to full size in 0.3 s with a swingOut overshoot, pivoting on a
            // fixed point 200, 200.
            icon.setScale(0f);
            icon.setOrigin(200, 200);
            icon.addAction(Actions.scaleTo(1f, 1f, 0.3f, Interpolation.swingOut));

            // Every text and bar element is made transparent before its fade, then fades in over
            // 0.2 s in a staggered order: title at 0.2 s, description at 0.3 s, bar at 0.4 s,
            // timer at 0.5 s.
            descriptionTitle.getColor().a = 0f;
            descriptionTitle.addAction(Actions.sequence(
                    Actions.delay(0.2f),
                    Actions.fadeIn(0.2f, Interpolation.pow2)
            ));

            description.getColor().a = 0f;
            description.addAction(Actions.sequence(
                    Actions.delay(0.3f),
                    Actions.fadeIn(0.2f, Interpolation.pow2)
            ));

            timerLabel.getColor().a = 0f;
            timerLabel.addAction(Actions.sequence(
                    Actions.delay(0.5f),
                    Actions.fadeIn(0.2f, Interpolation.pow2)
            ));

            progressBarWrapper.getColor().a = 0f;
            progressBarWrapper.addAction(Actions.sequence(
                    Actions.delay(0.4f),
                    Actions.fadeIn(0.2f, Interpolation.pow2)
            ));

        }
    }
}
