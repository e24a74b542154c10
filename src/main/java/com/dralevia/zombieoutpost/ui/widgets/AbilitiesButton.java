/*
 * Round button that shows the ability slot in one of three looks: a plus icon when an ability can
 * be chosen, a ring filling over the running ability's duration, or a ring filling over the shared
 * cooldown. updateState reads the perk manager and the timer manager to pick the state and rebuild
 * the content. It runs at construction and on each ability, cooldown, level-start and core-data
 * event the button receives once registered. act moves the ring each frame from the remaining
 * timer seconds, and a tap opens the abilities dialog.
 */
package com.dralevia.zombieoutpost.ui.widgets;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.EventPriority;
import com.dralevia.engine.events.list.CoreDataReadyEvent;
import com.dralevia.engine.logic.TimerManager;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.AbilityData;
import com.dralevia.zombieoutpost.data.AbilityInstanceData;
import com.dralevia.zombieoutpost.data.SlotDataXML;
import com.dralevia.zombieoutpost.data.TimedPerkData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.AbilityCooldownFinishedEvent;
import com.dralevia.zombieoutpost.events.AbilityCooldownStartedEvent;
import com.dralevia.zombieoutpost.events.AbilityStartedEvent;
import com.dralevia.zombieoutpost.events.LevelStartedEvent;
import com.dralevia.zombieoutpost.logic.perks.PerkManager;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.PressableTable;
import com.dralevia.zombieoutpost.ui.dialogs.AbilitiesDialog;

public class AbilitiesButton extends PressableTable implements EventListener {
    /**
     * Timer key of the running ability, read each frame in act while the state is active.
     */
    private String activeAbilityTimerKey;
    private State state;

    private final float progressWidgetRadius = 80f;

    private final Image skillIcon;
    private final IconTorusProgressBar progressBar;

    public AbilitiesButton() {
        setBackground(Resources.getDrawable("ui/ui-circle-bottom-bg", ColorLibrary.WHITE.getColor()));
        setClickBoxOffset(20);
        // Content cells sit at the bottom of the button.
        defaults().expandY().bottom();

        skillIcon = new Image();
        skillIcon.setScaling(Scaling.fit);

        TextureRegion circle = API.get(Resources.class).getRegion("ui/ui-white-pixel");
        progressBar = new IconTorusProgressBar(circle, 0f, progressWidgetRadius);
        progressBar.setBackground(Resources.getDrawable("ui/ui-white-circle", ColorLibrary.GRAY.getColor()));

        // Registration lets the annotated handlers below receive events.
        API.get(EventModule.class).registerEventListener(this);

        updateState();
    }

    private void setActiveAbilityView(String abilityKey) {
        AbilityData abilityData = API.get(GameData.class).getAbilityMap().get(abilityKey);
        AbilityInstanceData activeAbility = API.get(PerkManager.class).getActiveAbility();
        activeAbilityTimerKey = API.get(PerkManager.class).getAbilityTimerKey(activeAbility.getName());

        // A loadable ability carries a parameter naming a level slot, so the ring shows that
        // slot's icon instead of the ability's own.
        if (abilityData.isLoadable()) {
            String turretKey = activeAbility.getParam();
            SlotDataXML slotByName = GameData.get().getLevelData().getSlotByName(turretKey);
            progressBar.setIcon(Resources.getDrawable("ui/icons/" + slotByName.getIcon()));
        } else {
            progressBar.setIcon(abilityData.getIcon());
        }

        progressBar.setForegroundColor(ColorLibrary.PICTON_BLUE.getColor());
        progressBar.getIconCell().pad(30f);

        TimedPerkData timedPerk = abilityData.getTimedPerk();
        if (timedPerk != null) {
            // The duration is scaled by 60 to match the seconds read in act, so a duration of 5
            // gives a max of 300. Without a timed perk the bar keeps its previous max.
            progressBar.setMax(timedPerk.getDuration() * 60f);
        }

        clearChildren();

        add(progressBar).size(160f).pad(10f);
    }

    private void setChoseView() {
        skillIcon.setDrawable(API.get(Resources.class).obtainDrawable("ui/icons/ui-round-plus"));

        clearChildren();
        add(skillIcon).size(180f);
    }

    private void setCoolDownView() {
        // Fixed scale for the cooldown ring: with 450 seconds remaining, act sets the value to 600
        // - 450 = 150.
        progressBar.setMax(600f);
        progressBar.setIcon(Resources.getDrawable("ui/ui-sand-clock-icon"));
        progressBar.setForegroundColor(ColorLibrary.OLD_SILVER.getColor());

        clearChildren();
        add(progressBar).size(160f).pad(10f);
    }


    @Override
    public void act(float delta) {
        super.act(delta);

        TimerManager timerManager = API.get(TimerManager.class);

        // The bar fills as time runs out: its value is the max minus the whole seconds left,
        // truncated by the int cast.
        if (state == State.cooldown) {
            int remainingSeconds = (int) timerManager.getContextSecondsRemaining("abilityCooldownKey");
            progressBar.setValue(progressBar.getMaxVal() - remainingSeconds);
        } else if (state == State.active) {
            if (activeAbilityTimerKey != null) {
                int remainingSeconds = (int) timerManager.getContextSecondsRemaining(activeAbilityTimerKey);
                progressBar.setValue(progressBar.getMaxVal() - remainingSeconds);
            }
        }
    }

    @Override
    protected void animateTouchDown() {
        super.animateTouchDown();

        // Set after the base animation, so scale and rotation pivot on the top edge.
        setOrigin(Align.top);
    }

    @EventHandler
    public void onAbilityCooldownFinishedEvent(AbilityCooldownFinishedEvent event) {
        updateState();
    }

    @EventHandler
    public void onAbilityCooldownStartedEvent(AbilityCooldownStartedEvent event) {
        updateState();
    }

    @EventHandler
    public void onAbilityStartedEvent(AbilityStartedEvent event) {
        updateState();
    }

    @EventHandler(priority = EventPriority.LOW)
    public void onCoreDataReadyEvent(CoreDataReadyEvent event) {
        updateState();
    }

    @EventHandler
    public void onLevelStarted(LevelStartedEvent event) {
        updateState();
    }

    public void setState(State state) {
        this.state = state;
    }

    @Override
    protected void touchedUp() {
        super.touchedUp();

        GameUI.showDialog(AbilitiesDialog.class);
    }

    /**
     * An active ability whose timer runs gives the active state. An active ability whose timer has
     * stopped, or no ability and no cooldown, gives the chooser. No ability with the cooldown
     * timer running gives cooldown. Each branch sets the state before rebuilding the view, since
     * act branches on it.
     */
    public void updateState() {
        TimerManager timerManager = API.get(TimerManager.class);
        PerkManager perkManager = API.get(PerkManager.class);

        AbilityInstanceData activeAbility = perkManager.getActiveAbility();

        if (activeAbility != null) {
            // active
            boolean isActive = timerManager.isContextTimerActive(activeAbility.getName());
            if (isActive) {
                setState(State.active);
                setActiveAbilityView(activeAbility.getName());
            } else {
                setState(State.choose);
                setChoseView();
            }
        } else {
            boolean cooldownActive = timerManager.isContextTimerActive("abilityCooldownKey");
            if (cooldownActive) {
                // cooldown
                setState(State.cooldown);
                setCoolDownView();
            } else {
                // chose a skill
                setState(State.choose);

                setChoseView();
            }
        }
    }

    private enum State {
        active, choose, cooldown
    }
}
