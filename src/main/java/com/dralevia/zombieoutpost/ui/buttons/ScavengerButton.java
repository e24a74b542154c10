/*
 * Main-layout scavenger button built on a Spine skeleton, with an amount label, a timer progress
 * bar and an ad icon attached to bones; clicking it opens the scavenger screen. init resets the
 * visuals and queues an intro and a looping idle animation chosen by the reward's currency. Every
 * frame, act reads the current scheduler's leave timer, drains the bar and recolors it from green
 * through yellow to red. disappearWithAnimations plays the outro and removes the button from its
 * list once the outro completes, while ticket-count events swap the ad icon.
 */
package com.dralevia.zombieoutpost.ui.buttons;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.CharArray;
import com.badlogic.gdx.utils.Scaling;
import com.esotericsoftware.spine.AnimationState;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.data.TimerData;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.TicketsCountUpdatedEvent;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.engine.logic.TimerManager;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.scene2d.CustomActions;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.game.GameLogic;
import com.dralevia.zombieoutpost.game.gamelogic.AScavengerScheduler;
import com.dralevia.zombieoutpost.game.gamelogic.misc.AScavengerReward;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.DynamicTableList;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.widgets.progress.bar.UniversalProgressBar;

public class ScavengerButton extends PressableTable implements IMainLayoutButton, EventListener {
    /**
     * The owning list, which the outro listener uses to remove this button.
     */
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

    private final SpineActor spineActor;
    private final ILabel amountLabel;
    private final UniversalProgressBar progressBar;
    private final Image adIcon;
    private final Color pGreen = Color.valueOf("#2cc720");
    private final Color pYellow = Color.valueOf("#F3B41C");
    private final Color pRed = Color.valueOf("#F14730");
    /**
     * Scratch color that refreshProgressBarColor writes and act applies, so no Color is allocated
     * per frame.
     */
    private final Color pCurrent = new Color();

    private final Table labelProgressContainer;

    public ScavengerButton() {
        // Registered at construction so ticket-count events can refresh the ad icon.
        API.get(EventModule.class).registerEventListener(this);

        // spine actor
        spineActor = new SpineActor();
        spineActor.setFromAssetRepository("ui-scavenger-icon");
        spineActor.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());
        spineActor.setSpineScale(1.2f, -50f, 50f);
        // labels
        amountLabel = Labels.make(GameFont.STROKED_24, ColorLibrary.WHITE.getColor());
        amountLabel.setAlignment(Align.center);
        // progress bar
        progressBar = new UniversalProgressBar.Builder(Squircle.SQUIRCLE_15.getRegionName(), pGreen)
                .background(Squircle.SQUIRCLE_15.getRegionName(),  Color.valueOf("#cdc3ba"))
                .border(Squircle.SQUIRCLE_15_BORDER_6.getRegionName(), Color.valueOf("#4a3427"))
                .shine(Squircle.SQUIRCLE_2.getRegionName(), Color.valueOf("#ffffff80"))
                .iconPath("ui-white-pixel")
                .iconSize(45)
                .iconPad(-28,0)
                .iconAlignment(Align.left)
                .build();

        // ad icon
        adIcon = new Image();
        adIcon.setScaling(Scaling.fit);
        adIcon.setSize(55,55);
        // Wrapper table so the icon can be padded relative to its bone.
        Table adP = new Table();
        adP.add(adIcon).size(55).padBottom(30);

        /* Label and progress bar*/
        labelProgressContainer = new Table();
        labelProgressContainer.padBottom(100).padLeft(70);
        labelProgressContainer.add(amountLabel).growX().padLeft(3);
        labelProgressContainer.row();
        labelProgressContainer.add(progressBar).height(35).width(180).padLeft(25);

        // actor assemble
        add(spineActor).grow();
        // Attached actors follow the bones "progress-count" and "ad-icon" as the skeleton
        // animates.
        spineActor.attachActorToBone("progress-count", labelProgressContainer);
        spineActor.attachActorToBone("ad-icon", adP);
        // click listener
        setOnClick(() -> {
            GameLogic logic = API.get(GameLogic.class);
            logic.getScavengerScreen().show();
        });
    }


    @Override
    public void act(float delta) {
        super.act(delta);
        // get current scheduler
        GameLogic logic = API.get(GameLogic.class);
        AScavengerScheduler currentSchedulerOrNull = logic.getScavengerManager().getCurrentSchedulerOrNull();
        // With no active scheduler, the bar keeps whatever state it last had.
        if (currentSchedulerOrNull == null) return;
        // remaining / duration progress
        AScavengerScheduler.ScavengerData scavengerData = currentSchedulerOrNull.getScavengerData();
        // get timer
        TimerManager timerManager = API.get(TimerManager.class);
        String leaveTimerKey = scavengerData.getLeaveTimerKey();
        // validate timer presence
        TimerData leaveTimer = timerManager.getTimer(leaveTimerKey);
        if (leaveTimer != null) {
            // get and set progress
            long duration = leaveTimer.getDuration()/1000;
            float progress = timerManager.getSecondsRemaining(leaveTimerKey) / duration;
            progressBar.setCurrentProgress(progress);
            // get progress-color interp
            refreshProgressBarColor(progress);
            progressBar.setFillColor(pCurrent);
        } else {
            // Without a leave timer, the bar is shown empty.
            progressBar.setCurrentProgress(0);

        }
    }


    /**
     * Shows the amount without the "+" prefix that init adds.
     */
    public void refreshSC(BigNumber bigNumber) {
        amountLabel.setText(bigNumber.getFriendlyString());
    }

    public void init(AScavengerReward reward) {
        // builder2 is a shared scratch buffer, so it is cleared before use.
        final CharArray charArray = MiscUtils.builder2;
        charArray.setLength(0);
        charArray.append("+").append(reward.getFirstScAmount().getFriendlyString());

        // Tracks are cleared here before the intro is queued, then the idle animation loops after
        // it.
        onAppear();
        amountLabel.setText(charArray);
        // A positive HC amount selects the gem icon and animations; otherwise the coin ones are
        // used.
        if (reward.getHcAmount() > 0) {
            progressBar.getIcon().setDrawable(Currency.HC.getDrawable());
            spineActor.addAnimation("intro-gem", false);
            spineActor.addAnimation("idle-gem", true);
        } else {
            progressBar.getIcon().setDrawable(Currency.SC.getDrawable());
            spineActor.addAnimation("intro-coin", false);
            spineActor.addAnimation("idle-coin", true);
        }
    }

    /* Animation Logic */
    private void onAppear() {
        // setup
        setOrigin(Align.right);
        // fade in
        adIcon.getColor().a = 0;
        // Alpha is zeroed first so the fade starts from invisible, and clearActions cancels any
        // fade-out left over from disappearWithAnimations.
        adIcon.clearActions();
        adIcon.addAction(CustomActions.fadeIn(.25f));
        labelProgressContainer.getColor().a = 0;
        labelProgressContainer.clearActions();
        labelProgressContainer.addAction(CustomActions.fadeIn(.25f));
        // Drops a pending outro listener so an earlier disappearance cannot remove the button
        // after it has reappeared.
        spineActor.getState().clearListeners();
        reEvaluateAdIcon();
        // skeleton reset
        spineActor.getState().clearTracks();
        // A full setup pose resets bones and slots so the intro starts from rest.
        spineActor.getSkeleton().setToSetupPose();
    }

    /**
     * Label and icon fade out in 0.1 s while the outro animation plays.
     */
    public void disappearWithAnimations() {
        // fade out
        adIcon.getColor().a = 1;
        adIcon.clearActions();
        adIcon.addAction(CustomActions.fadeOut(.1f));

        labelProgressContainer.clearActions();
        labelProgressContainer.getColor().a = 1;
        labelProgressContainer.addAction(CustomActions.fadeOut(.1f));

        // play complete animation
        spineActor.getState().clearTracks();
        // Only slots are reset here; bones keep their current pose going into the outro.
        spineActor.getSkeleton().setSlotsToSetupPose();
        spineActor.addAnimation("outro", false);
        // After clearTracks the outro is the only queued animation, so its completion triggers
        // removal from the list, and the listener is then cleared so the removal runs once.
        spineActor.getState().addListener(new AnimationState.AnimationStateAdapter() {
            @Override
            public void complete(AnimationState.TrackEntry entry) {
                super.complete(entry);
                list.removeButton(ScavengerButton.this, false);
                spineActor.getState().clearListeners();
            }
        });
    }

    public void refreshProgressBarColor(float value) {
        // Clamped to 0..1. The upper half is remapped to 0..1 between yellow and green, so 0.75
        // gives 0.5; the lower half runs from red to yellow, so 0.25 gives 0.5.
        value = Math.min(Math.max(value, 0f), 1f);

        // define the color
        if (value > 0.5f) {
            // near full yellow-green
            getInterpolatedColor(pYellow, pGreen, (value - 0.5f) * 2, pCurrent);
        } else {
            // near empty red-yellow
            getInterpolatedColor(pRed, pYellow, value * 2, pCurrent);
        }
    }


    public void getInterpolatedColor(Color c1, Color c2, float progress, Color out) {
        progress = Math.min(Math.max(progress, 0f), 1f);

        // A cubic factor keeps the blend near c1 for most of the range: t = 0.5 gives 0.125, so
        // progress 0.75 is still 87.5% yellow.
        float factor = progress * progress * progress;
        float r = c1.r * (1f - factor) + c2.r * factor;
        float g = c1.g * (1f - factor) + c2.g * factor;
        float b = c1.b * (1f - factor) + c2.b * factor;
        float a = c1.a * (1f - factor) + c2.a * factor;

        out.set(r, g, b, a);
    }


    private void reEvaluateAdIcon() {
        // With any ad tickets the RW currency icon is shown; otherwise the ads icon is.
        if (API.get(SaveData.class).get().adTickets > 0) {
            adIcon.setDrawable(Currency.RW.getDrawable());
        } else {
            adIcon.setDrawable(Resources.getDrawable("ui-ads-icon"));
        }
    }


    @EventHandler
    public void onAdTicketsAdded(TicketsCountUpdatedEvent event) {
        reEvaluateAdIcon();
    }
}
