/*
 * Builds a clickable boost button that grants a timed profit perk, either straight away when
 * flagged free or after a rewarded ad whose rewardGranted callback reaches the same grant path.
 * The grant activates the perk through PerkManager, with a duration capped so the remaining time
 * never passes getMaxDuration, then plays a spine effect aimed at the total boost widget. Each
 * frame, act reads the TimerManager timer named by key to drive the progress bar, while a timer
 * popup slides above the button when time remains. The enabled look and icon follow the player's
 * ad tickets and ad-unit readiness, refreshed by events and ad callbacks. Subclasses supply
 * duration, cap, multiplier and notification provider.
 */
package com.dralevia.zombieoutpost.ui.buttons;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.Timer;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Bone;
import com.dralevia.engine.ads.AdUnits;
import com.dralevia.engine.ads.IAds;
import com.dralevia.engine.ads.RequesterTicket;
import com.dralevia.engine.ads.RewardedAdRequesterInterface;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.TicketsCountUpdatedEvent;
import com.dralevia.engine.events.aq.LTEStartedEvent;
import com.dralevia.engine.events.list.BoosterMultipliersUpdated;
import com.dralevia.engine.events.list.CoreDataReadyEvent;
import com.dralevia.engine.events.list.GamePauseEvent;
import com.dralevia.engine.events.list.GameResumedEvent;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.engine.logic.TimerManager;
import com.dralevia.engine.logic.boosters.BoosterManager;
import com.dralevia.engine.logic.boosters.IBoosterOwner;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.audio.AudioManager;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.GameParams;
import com.dralevia.zombieoutpost.logic.boosters.PerkBooster;
import com.dralevia.zombieoutpost.logic.lte.awesome.data.AsmBoostData;
import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.boost.ASMBoostNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.boost.BoostNotificationProvider;
import com.dralevia.zombieoutpost.logic.perks.PerkManager;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.TotalBoostWidget;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.widgets.TimerWidget;
import com.dralevia.zombieoutpost.ui.widgets.progress.bar.ProgressBar;

public abstract class ABoostButton extends OffsetButton implements EventListener, RewardedAdRequesterInterface, IBoosterOwner {

    /**
     * Passed to AdUnits.getAdUnit both when registering as an ad requester and when refreshState
     * checks readiness.
     */
    private static final String AD_UNIT_IDENTIFIER = "BOOST";

    private final ILabel boostLabel;
    private final ILabel plusTimeLabel;
    private final ILabel freeLabel;
    private final Image icon;

    private final TimerWidget timerWidget;
    private final Table labelsTable;
    private final PressableTable timerWrapper;

    protected final ProgressBar progressBar;

    private final SpineActor spineEffectActor;

    /**
     * key is at once the TimerManager timer name, the timed perk id, the booster owner id, the ads
     * requester key and the hashCode source.
     */
    protected String key;

    private String product;
    public String getKey() {
        return key;
    }

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    private RequesterTicket ticketReference;
    private Table mainTable;
    /**
     * When true, the next click grants the reward without an ad and clears the flag.
     */
    protected boolean free;

    public RequesterTicket getTicketReference() {
        return ticketReference;
    }
    public void setTicketReference(RequesterTicket ticketReference) {
        this.ticketReference = ticketReference;
    }

    public boolean isFree() {
        return free;
    }

    /**
     * Remaining seconds read on the previous act call, kept so act can spot the frame the timer
     * reaches zero.
     */
    private float secondsRemaining;

    public ABoostButton(GameFont font, GameFont labelsFont, String key) {
        this.key = key;

        EventModule eventModule = API.get(EventModule.class);
        eventModule.registerEventListener(this);

        BoosterManager boosterManager = API.get(BoosterManager.class);
        boosterManager.registerOwner(this);

        boostLabel = Labels.make(font, I18NKeys.BOOSTX.getKey());
        plusTimeLabel = Labels.make(labelsFont, I18NKeys.PLUS_TIME.getKey());
        freeLabel = Labels.make(labelsFont, ColorLibrary.GREENISH_PHILIPPINE_GRAY.getColor(), I18NKeys.FREE.getKey());

        boostLabel.setColor(Color.valueOf("#454545"));
        plusTimeLabel.setColor(Color.valueOf("#454545"));

        icon = new Image();
        icon.setScaling(Scaling.fit);

        timerWidget = TimerWidget.MAKE_HORIZONTAL_WITH_ICON(GameFont.BOLD_22,
                this::hideTimerLabel, Color.valueOf("#d7902b"),Color.valueOf("#d7902b")
        );
        // Ties the widget's countdown to the same timer that act reads for the progress bar.
        timerWidget.setTimerKey(key);

        labelsTable = new Table();
        labelsTable.add(boostLabel).padBottom(-5f);
        labelsTable.row();
        labelsTable.add(plusTimeLabel);

        progressBar = new ProgressBar(null,
                "ui-white-squircle-35",
                Color.WHITE,
                Color.valueOf("#43a6f260"));
        // Max progress is in minutes, matching act, which divides the remaining seconds by 60.
        progressBar.setMaxProgress(getMaxDuration());

        addListener(new ClickListener() {

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Records that a press began on this button; clicked checks it together with
                // paused.
                magicIOSHack = true;
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void clicked(InputEvent event, float x, float y) {
                //a click that was pressed before a pause and fires after it is skipped
                if(magicIOSHack && paused) {
                    // Both flags are cleared here, so only one such click is swallowed.
                    magicIOSHack = false;
                    paused = false;
                    return;
                }
                magicIOSHack = false;
                super.clicked(event, x, y);

                IAds ads = API.get(PlatformUtils.class).Ads();
                // The flag is cleared before granting, so the following click goes down the ad
                // path.
                if(free) {
                    setFree(false);
                    grantTheReward();
                } else {
                    if(isVisuallyEnabled()) {
                        // On success the ad system calls rewardGranted, which reaches the same
                        // grantTheReward as the free path.
                        ads.showAd(ABoostButton.this);
                    } else {
                        showAdUnableToast();
                    }
                }
                NotificationsManager.updateNotificationState(getNotificationProvider());
            }
        });
        build(Style.WHITE_GRAY_40_20);

        IAds ads = API.get(PlatformUtils.class).Ads();

        // Registration makes adReady and adUnavailable fire for the BOOST unit, each re-running
        // refreshState.
        ads.registerRequester(this, this.key, AdUnits.getAdUnit(AD_UNIT_IDENTIFIER));

        spineEffectActor = new SpineActor();

        spineEffectActor.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());
        spineEffectActor.setFromAssetRepository("boost-vfx");

        spineEffectActor.getState().addListener(new AnimationState.AnimationStateAdapter() {

            @Override
            public void complete(AnimationState.TrackEntry entry) {
                super.complete(entry);
                // The effect actor detaches itself when its animation completes, so showEffect can
                // add it again on the next grant.
                spineEffectActor.remove();
            }
        });

        // Starts disabled; refreshState then enables it if the player has ad tickets or the ad
        // unit is ready.
        visuallyDisable();
        refreshState();
        reEvaluateIcon();

        this.timerWrapper = new PressableTable();
        this.timerWrapper.setBackground(Squircle.SQUIRCLE_35_TOP.getDrawable(Color.valueOf("#453e3a")));
        this.timerWrapper.setOrigin(Align.bottom);
        this.timerWrapper.add(this.timerWidget).size(270, this.timerWidget.getPrefHeight() + 10);
        this.timerWrapper.setSize(this.timerWrapper.getPrefWidth(), this.timerWrapper.getPrefHeight());
        this.addActor(this.timerWrapper);

        // Sent behind the button's other children, so the popup slides out from behind the button.
        this.timerWrapper.toBack();
    }

    private void revealPopup() {
        if(this.currentState == State.REVEALED) {
            return;
        }
        // Snaps to the removed position first, clearing any running slide, so the reveal always
        // animates from half height up to the top edge.
        this.setTimerRemovedState();

        this.timerWrapper.addAction(Actions.sequence(
                Actions.moveTo(this.timerWrapper.getX(), this.getHeight(), 0.6f, Interpolation.swingOut),
                Actions.run(() -> this.setTimerRevealedState())
        ));
    }

    private void removePopup() {
        if(this.currentState == State.REMOVED) {
            return;
        }
        this.setTimerRevealedState();

        this.timerWrapper.addAction(Actions.sequence(
                Actions.moveTo(this.timerWrapper.getX(), this.getHeight() / 2f, 0.4f, Interpolation.swingIn),
                Actions.run(() -> this.setTimerRemovedState())
        ));
    }

    private boolean magicIOSHack = false;
    private boolean paused = false;

    @EventHandler
    public void onPause(GamePauseEvent event) {
        paused = true;
    }

    @EventHandler
    public void onResume(GameResumedEvent event) {
        paused = false;
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();

        this.updatePosition();
    }

    public enum State {
        REVEALED,
        REMOVED
    }

    /**
     * Null until the first reveal or removal; while it is null, updatePosition leaves Y untouched.
     */
    private State currentState;

    private void setTimerRevealedState() {
        this.currentState = State.REVEALED;

        this.timerWrapper.clearActions();
        this.updatePosition();
        // The popup accepts touches only while fully revealed.
        this.timerWrapper.setTouchable(Touchable.enabled);
    }

    private void setTimerRemovedState() {
        this.currentState = State.REMOVED;

        this.timerWrapper.clearActions();
        this.updatePosition();
        this.timerWrapper.setTouchable(Touchable.disabled);
    }

    private void updatePosition() {
        // Centred horizontally; recomputed on every resize through sizeChanged, so the popup
        // follows the button's size.
        this.timerWrapper.setX((this.getWidth() - this.timerWrapper.getPrefWidth()) * 0.5f);

        if (this.currentState == State.REVEALED) {
            this.timerWrapper.setY(this.getHeight());
        } else if (this.currentState == State.REMOVED) {
            this.timerWrapper.setY(this.getHeight() / 2f);
        }
    }

    private void showTimerLabel() {
        this.timerWidget.setActive(true);
        revealPopup();
    }

    protected void hideTimerLabel() {
        this.timerWidget.setActive(false);
        removePopup();
    }

    @Override
    protected void buildInner(Table over) {
        mainTable = new Table();
        mainTable.add(icon).minWidth(40).padLeft(5f).expand();

        Table table = new Table();
        table.row();
        table.add(labelsTable).grow().padRight(25);

        mainTable.add(table).spaceLeft(20);

        over.stack(progressBar, mainTable).grow();
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        TimerManager mgr = API.get(TimerManager.class);

        // Updates notifications once, on the frame the timer drops from positive to zero, not on
        // every idle frame.
        if(secondsRemaining > 0 && mgr.getSecondsRemaining(key) == 0) {
            //time ran out
            NotificationsManager.updateNotificationState(getNotificationProvider());
        }

        secondsRemaining = mgr.getSecondsRemaining(key);
        if (secondsRemaining > 0) {
            progressBar.setVisible(true);
            // Seconds become minutes, the unit of the max: 1500 seconds left with a 50-minute cap
            // fills half the bar.
            progressBar.setCurrentProgress(secondsRemaining / 60f);
        } else {
            progressBar.setVisible(false);
        }
    }

    @EventHandler
    public void onBoosterMultipliersUpdated(BoosterMultipliersUpdated event) {
        reEvaluate();
    }

    public void reEvaluate() {
        BoosterManager manager = API.get(BoosterManager.class);

        // The global multiplier is looked up under the system key mapped from this button's owner
        // id, then scales the subclass multiplier.
        float boosterGlobalMultiplier = manager.getMulValue(BoosterManager.OWNER_SYSTEM_KEY.get(getOwnerId()));
        float multiplier = getMultiplier() * boosterGlobalMultiplier;
        // Rounds to one decimal: 2 × 1.26 = 2.52 becomes round(25.2) / 10 = 2.5.
        multiplier = Math.round(multiplier * 10f) / 10f;
        formatBoostLabel(multiplier);

        float duration = getDuration();

        reEvaluateTimerLabel();

        // getDuration is in minutes, so 5 minutes is passed to formatSeconds as 300 seconds.
        plusTimeLabel.format(MiscUtils.formatSeconds((int) (duration * 60f)));
        progressBar.setMaxProgress(getMaxDuration());
    }

    protected void formatBoostLabel(float multiplier) {
        // Whole values show without a decimal part: 3.0 formats as 3, while 2.5 stays 2.5.
        if(multiplier == (int) multiplier) {
            boostLabel.format((int) multiplier);
        } else {
            boostLabel.format(multiplier);
        }
    }

    protected void setBoostLabelText(CharSequence masterString) {
        boostLabel.setText(masterString);
    }

    protected void reEvaluateTimerLabel() {

        TimerManager timerManager = API.get(TimerManager.class);

        // Read now; the posted runnable decides between show and hide using this captured value.
        float secondsRemaining = timerManager.getSecondsRemaining(key);

        Gdx.app.postRunnable(() -> {
            if(secondsRemaining > 0) {
                showTimerLabel();
            } else {
                hideTimerLabel();
            }
        });
    }

    @EventHandler
    public void onCoreDataReadyEvent(CoreDataReadyEvent event) {
        reEvaluateIcon();
    }

    @EventHandler
    public void onTicketsCountUpdatedEvent(TicketsCountUpdatedEvent event) {
        refreshState();
        reEvaluateIcon();
    }

    private void showAdUnableToast() {
        Runnable task = UIUtils.getAdUnavailableClickRunnable(this);
        task.run();
    }

    private void refreshState() {
        ASaveData<PlayerData> playerDataASaveData = API.get(SaveData.class);
        PlayerData playerData = playerDataASaveData.get();
        // Tickets alone enable the button, without checking ad readiness.
        if(playerData.adTickets > 0) {
            visuallyEnable();
            return;
        }
        IAds ads = API.get(PlatformUtils.class).Ads();
        if(ads.isAdUnitReady(AdUnits.getAdUnit(AD_UNIT_IDENTIFIER))) {
            visuallyEnable();
        }else {
            visuallyDisable();
        }
    }

    public void reEvaluateIcon() {
        ASaveData<PlayerData> playerDataASaveData = API.get(ASaveData.class);
        PlayerData playerData = playerDataASaveData.get();
        if(playerData.adTickets > 0) {
            // With tickets, the icon switches from the ad symbol to the RW currency drawable.
            icon.setDrawable(Currency.RW.getDrawable());
        } else {
            icon.setDrawable(API.get(Resources.class).obtainDrawable("ui-ads-icon"));
        }
    }

    private void grantTheReward() {
        executeReward();
        NotificationsManager.updateNotificationState(getNotificationProvider());
        // The perk is activated first, then notifications update, then the visual effect is
        // scheduled.
        showEffect();
    }

    private void executeReward() {
        PerkManager perkManager = API.get(PerkManager.class);
        // A fresh booster instance is generated from the timed perk data for each grant.
        PerkBooster booster = API.get(GameData.class).getTimedPerk(key).generateBoosterInstance();

        perkManager.activateTimedPerk(this, key, booster, getTimedPerkDuration(), true);
    }

    private float getTimedPerkDuration() {
        //here we check what is the final duration
        float duration = getDuration();

        TimerManager timerManager = API.get(TimerManager.class);
        float secondsRemaining = timerManager.getSecondsRemaining(key);

        //if our final duration overflows past max duration we cap it
        float finalDurationInMinutes = Math.min(duration, (getMaxDuration()) - (secondsRemaining / 60f));
        return finalDurationInMinutes;
    }

    private void showEffect() {
        // Runs 0.1 seconds later on the libGDX Timer rather than immediately.
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                AudioManager.controller().postGlobalEvent(2389703494L);

                spineEffectActor.playAnimation("animation");
                // Scaled about the button centre so the effect plays from the middle of the
                // button.
                spineEffectActor.setSpineScale(1f, getWidth() / 2f, getHeight() / 2f);
                addActor(spineEffectActor);

                Vector2 srcLoc = new Vector2(getWidth() / 2f, getHeight() / 2f);

                srcLoc = localToStageCoordinates(srcLoc);

                TotalBoostWidget totalBoostWidget = GameUI.get().getTradeUILayout().getTotalBoostWidget();
                Vector2 targetLoc = new Vector2(totalBoostWidget.getWidth() / 2f, totalBoostWidget.getHeight() / 2f);
                targetLoc = totalBoostWidget.localToStageCoordinates(targetLoc);

                // The target becomes an offset from the button centre in stage units: source (100,
                // 200) and widget centre (300, 800) give (200, 600), which is set on the effect's
                // "target" bone.
                targetLoc.x -= srcLoc.x;
                targetLoc.y -= srcLoc.y;

                Bone bone = spineEffectActor.getSkeleton().findBone("target");

                bone.setPosition(targetLoc.x, targetLoc.y);
            }
        }, 0.1f);
    }

    public void setFree(boolean free) {
        this.free = free;

        // The free layout drops the icon and shows freeLabel under the boost label; the other
        // branch restores the icon and plusTimeLabel. Both rebuild mainTable, which buildInner
        // creates.
        if(free) {
            mainTable.clearChildren();
            mainTable.setBackground(Resources.getDrawable("ui-white-squircle-35", Color.valueOf("#00000000")));

            labelsTable.clearChildren();
            labelsTable.add(boostLabel).row();
            labelsTable.add(freeLabel);

            mainTable.add(labelsTable).grow().pad(10, 50, 20, 50);
            // Only the free branch updates notifications here; the click path updates them itself
            // after clearing the flag.
            NotificationsManager.updateNotificationState(getNotificationProvider());
        } else {
            mainTable.clearChildren();
            mainTable.setBackground(Resources.getDrawable("ui-white-squircle-35", Color.valueOf("#00000000")));

            labelsTable.clearChildren();
            labelsTable.add(boostLabel).row();
            labelsTable.add(plusTimeLabel);

            mainTable.add(icon).padLeft(25).spaceRight(15);
            mainTable.add(labelsTable).grow().padRight(25).padBottom(20);
        }
    }

    @Override
    public void adReady() {
        // Both ad callbacks re-run refreshState, so the enabled look tracks ad availability.
        refreshState();
        NotificationsManager.updateNotificationState(getNotificationProvider());
    }

    @Override
    public void adUnavailable() {
        refreshState();
        NotificationsManager.updateNotificationState(getNotificationProvider());
    }

    /**
     * Enables regardless of tickets or ad readiness; a later refreshState from a ticket update or
     * ad callback can disable it again.
     */
    public void enableByTutorial() {
        visuallyEnable();
        NotificationsManager.updateNotificationState(getNotificationProvider());
    }

    @Override
    public void visuallyEnable() {
        super.visuallyEnable();
        icon.setColor(Color.WHITE);
    }

    @Override
    public void visuallyDisable() {
        super.visuallyDisable();
        icon.setColor(Color.RED);
    }

    /**
     * Durations are in minutes, both the amount per grant and the cap; getMultiplier is the base
     * before the global booster multiplier is applied.
     */
    protected abstract float getDuration();
    public abstract float getMaxDuration();
    protected abstract float getMultiplier();
    protected abstract Class<? extends ANotificationProvider> getNotificationProvider();

    @Override
    public void rewardGranted () {
        grantTheReward();
    }

    @Override
    public int hashCode () {
        // Hash follows key, the same value getOwnerId returns.
        return key.hashCode();
    }

    @Override
    public String getOwnerId() {
        return key;
    }

    /**
     * <p>Main Boost button.</p>
     */
    public static class MainBoostButton extends ABoostButton {

        public static final String RW_PROFIT_BOOSTER = "rw-profit-booster";

        public MainBoostButton() {
            super(GameFont.BOLD_28, GameFont.BOLD_28, RW_PROFIT_BOOSTER);
        }

        @Override
        protected float getMultiplier() {
            GameData gameData = API.get(GameData.class);
            // Reads the "mul" attribute from the timed perk XML, or 1 when it is absent.
            return gameData.getTimedPerk(RW_PROFIT_BOOSTER).getXml().getFloatAttribute("mul", 1f);
        }

        @Override
        protected Class<? extends ANotificationProvider> getNotificationProvider() {
            return BoostNotificationProvider.class;
        }

        @Override
        protected float getDuration() {
            GameData gameData = API.get(GameData.class);
            float duration = gameData.getTimedPerk(RW_PROFIT_BOOSTER).getDuration();

            BoosterManager boosterManager = API.get(BoosterManager.class);
            // Base perk duration scaled by the booster value stored under AD_BOOST_DUR_MULTIPLIER:
            // 5 minutes × 1.5 gives 7.5.
            float perkDurationMultiplier = boosterManager.getMulValue((GameParams.AD_BOOST_DUR_MULTIPLIER.get()));

            return duration * perkDurationMultiplier;
        }

        @Override
        public float getMaxDuration() {
            // Caps stacked time at ten grants' worth: 7.5 minutes per grant allows up to 75.
            return getDuration() * 10f;
        }
    }

    public static class MainBoostButtonWithoutTimer extends MainBoostButton {

        /**
         * Hides at once without reading the timer or posting a runnable, so reEvaluate never
         * reveals the popup.
         */
        @Override
        public void reEvaluateTimerLabel() {
            super.hideTimerLabel();
        }
    }

    public static class ASMBoostButtonWithoutTimer extends ASMBoostButton {

        @Override
        public void reEvaluateTimerLabel() {
            super.hideTimerLabel();
        }
    }

    public static class ASMBoostButton extends ABoostButton {
        public static final String RW_PROFIT_BOOSTER_LTE = "rw-profit-booster-lte";

        /**
         * Zero until setData runs, so before that getDuration, getMaxDuration and getMultiplier
         * all return 0.
         */
        private float duration;
        private float maxDuration;
        private float multiplier;

        public ASMBoostButton() {
            super(GameFont.BOLD_28, GameFont.BOLD_28, RW_PROFIT_BOOSTER_LTE);
        }

        @Override
        protected Class<? extends ANotificationProvider> getNotificationProvider() {
            return ASMBoostNotificationProvider.class;
        }

        @Override
        protected float getDuration() {
            return duration;
        }

        @Override
        public float getMaxDuration() {
            return maxDuration;
        }

        @Override
        protected float getMultiplier() {
            return multiplier;
        }

        @EventHandler
        public void onLTEStartedEvent(LTEStartedEvent event) {
            // A new LTE start drops any time left on this timer and hides the popup.
            API.get(TimerManager.class).removeTimer(RW_PROFIT_BOOSTER_LTE);

            hideTimerLabel();
        }

        public void setData(AsmBoostData asmBoostData) {
            this.duration = asmBoostData.getDuration();
            this.maxDuration = asmBoostData.getMaxDuration();
            this.multiplier = asmBoostData.getMultiplier();

            // Refreshes the bar's cap, which the base constructor set from the then-zero
            // maxDuration.
            progressBar.setMaxProgress(maxDuration);
        }
    }
}
