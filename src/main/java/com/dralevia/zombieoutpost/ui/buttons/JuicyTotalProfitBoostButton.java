/*
 * Provides the rewarded-ad button that grants the timed profit booster stored under the owner id
 * "rw-profit-booster". The button registers itself as an ad requester and as an event listener. It
 * turns on when the player holds ad tickets or the BOOST ad unit is ready. Booster and ticket
 * events keep its labels and enabled look current. A click starts the ad flow. The ads module then
 * calls rewardGranted, which activates the perk, updates the boost notification and plays a spine
 * effect that flies toward the total-boost widget.
 */
package com.dralevia.zombieoutpost.ui.buttons;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Timer;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Bone;
import com.dralevia.engine.ads.AdUnits;
import com.dralevia.engine.ads.IAds;
import com.dralevia.engine.ads.RequesterTicket;
import com.dralevia.engine.ads.RewardedAdRequesterInterface;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.TicketsCountUpdatedEvent;
import com.dralevia.engine.events.list.BoosterMultipliersUpdated;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.engine.logic.TimerManager;
import com.dralevia.engine.logic.boosters.BoosterManager;
import com.dralevia.engine.logic.boosters.IBoosterOwner;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.audio.AudioManager;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.GameParams;
import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.boost.BoostNotificationProvider;
import com.dralevia.zombieoutpost.logic.perks.PerkManager;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.TotalBoostWidget;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.widgets.JuicyOffsetButton;

public class JuicyTotalProfitBoostButton extends JuicyOffsetButton implements EventListener, RewardedAdRequesterInterface, IBoosterOwner {

    private static final String RW_PROFIT_BOOSTER = "rw-profit-booster";
    private static final String AD_UNIT_IDENTIFIER = "BOOST";

    private ILabel boostLabel;
    private ILabel plusTimeLabel;

    /**
     * A single effect actor is reused for every grant: it is attached to the button when the
     * effect plays and detached again when its animation completes.
     */
    private final SpineActor spineEffectActor = new SpineActor();

    // product and ticketReference implementation for Ad Ticket Ad flow
    private String product;
    private RequesterTicket ticketReference;

    @Override
    public String getProduct() {
        return product;
    }

    @Override
    public void setProduct(String product) {
        this.product = product;
    }

    @Override
    public RequesterTicket getTicketReference() {
        return ticketReference;
    }

    @Override
    public void setTicketReference(RequesterTicket ticketReference) {
        this.ticketReference = ticketReference;
    }

    public JuicyTotalProfitBoostButton() {
        super(Style.BLUE_JUICY_50_20);

        spineEffectActor.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());
        spineEffectActor.setFromAssetRepository("boost-vfx");
        // Any completed track removes the actor, so the effect plays once and does not stay on the
        // button between grants.
        spineEffectActor.getState().addListener(new AnimationState.AnimationStateAdapter() {
            @Override
            public void complete(AnimationState.TrackEntry entry) {
                super.complete(entry);
                spineEffectActor.remove();
            }
        });

        // The notification state is refreshed on both branches, so a click with no ad available
        // still updates the boost badge.
        setOnClick(() -> {
            IAds ads = API.get(PlatformUtils.class).Ads();

            // in success flow rewardGranted called
            if (isVisuallyEnabled()) {
                ads.showAd(this);
            } else {
                showAdUnableToast();
            }

            NotificationsManager.updateNotificationState(getNotificationProviderClass());
        });

        // The owner id doubles as the requester key, so the same string also names the perk and
        // the booster owner used in reevaluate and executeReward.
        API.get(PlatformUtils.class).Ads().registerRequester(this, getOwnerId(), AdUnits.getAdUnit(AD_UNIT_IDENTIFIER));

        // The enabled look is set once here, before any ad callback or ticket event arrives.
        refreshState();

        API.get(EventModule.class).registerEventListener(this);
    }

    private void showAdUnableToast() {
        UIUtils.getAdUnavailableClickRunnable(this).run();
    }

    @Override
    protected void buildInner(Table leftContainer) {
        super.buildInner(leftContainer);

        // Both labels are created here and only formatted later in reevaluate, so reevaluate must
        // not run before buildInner has built them.
        boostLabel = Labels.make(GameFont.STROKED_32, ColorLibrary.WHITE.getColor(), I18NKeys.BOOSTX.getKey());
        boostLabel.setEllipsis(true);

        plusTimeLabel = Labels.make(GameFont.STROKED_28, Color.valueOf("#8fff59"), I18NKeys.PLUS_TIME.getKey());

        Table table = new Table();
        table.add(boostLabel);
        table.row();
        table.add(plusTimeLabel);

        leftContainer.add(table).grow();
    }

    /**
     * Called on booster-multiplier events to redraw the multiplier and the time bonus from current
     * game data.
     */
    public void reevaluate() {
        float rawMulBoost = API.get(BoosterManager.class).getMulValue(BoosterManager.OWNER_SYSTEM_KEY.get(getOwnerId()));
        // The value is rounded to one decimal. For example, mul 2 and raw 1.25 give 2.5, shown as
        // "2.5". Mul 2 and raw 1.5 give 3.0, which the next check shows as "3".
        float finalValue = Math.round(getMultiplier() * rawMulBoost * 10f) / 10f;
        int intValue = (int) finalValue;
        // whole values are shown without a fraction
        if (finalValue == intValue) {
            boostLabel.format(intValue);
        } else {
            boostLabel.format(finalValue);
        }
        float duration = getDuration();
        // getDuration is in minutes and formatSeconds takes seconds. A 5-minute boost becomes 300
        // seconds here.
        plusTimeLabel.format(MiscUtils.formatSeconds((int)(duration * 60)));
    }

    /**
     * Tickets are checked first, so the button stays usable with tickets even when no ad is
     * loaded.
     */
    private void refreshState() {
        // if player has ad tickets we will just use it
        if (API.get(SaveData.class).get().adTickets > 0) {
            visuallyEnable();
        } else if(API.get(PlatformUtils.class).Ads().isAdUnitReady(AdUnits.getAdUnit(AD_UNIT_IDENTIFIER))) {
            visuallyEnable();
        } else {
            visuallyDisable();
        }
    }

    @Override
    public void rewardGranted() {
        // if ad ticket requester or rv requester has finished flow we granting our reward
        grantReward();
    }

    private void grantReward() {
        executeReward();
        NotificationsManager.updateNotificationState(getNotificationProviderClass());

        showEffect();
    }

    /**
     * The effect is delayed by 0.1 seconds on the libGDX timer and runs after the reward has
     * already been applied.
     */
    private void showEffect() {
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                AudioManager.controller().postGlobalEvent(2389703494L);

                spineEffectActor.playAnimation("animation");
                // The scale is anchored at the button centre, so the effect grows from the middle
                // of the button.
                spineEffectActor.setSpineScale(1f, getWidth() / 2f, getHeight() / 2f);

                addActor(spineEffectActor);
                // The button centre and the widget centre are both converted to stage coordinates.
                // Their difference is the offset from the button to the widget.
                Vector2 localWithOffset = new Vector2(getWidth() / 2f, getHeight() / 2f);
                Vector2 btnPosInStage = localToStageCoordinates(localWithOffset);

                TotalBoostWidget totalBoostWidget = GameUI.get().getTradeUILayout().getTotalBoostWidget();

                Vector2 iconBoundPos = new Vector2(totalBoostWidget.getWidth() / 2f, totalBoostWidget.getHeight() / 2f);
                Vector2 iconPosInStage = totalBoostWidget.localToStageCoordinates(iconBoundPos);
                iconPosInStage.x = iconPosInStage.x - btnPosInStage.x;
                iconPosInStage.y = iconPosInStage.y - btnPosInStage.y;

                Bone targetBone = spineEffectActor.getSkeleton().findBone("target");
                // The "target" bone is moved by that offset, so the animation ends over the
                // total-boost widget wherever the layout puts it.
                targetBone.setPosition(iconPosInStage.x, iconPosInStage.y);
            }
        }, 0.1f);
    }

    /**
     * The perk is activated with a fresh booster instance from game data and a duration capped by
     * getTimedPerkDuration.
     */
    private void executeReward() {
        PerkManager perkManager = API.get(PerkManager.class);

        perkManager.activateTimedPerk(this, RW_PROFIT_BOOSTER,
            API.get(GameData.class).getTimedPerk(RW_PROFIT_BOOSTER).generateBoosterInstance(), getTimedPerkDuration(), true);
    }

    public Class<? extends ANotificationProvider> getNotificationProviderClass() {
        return BoostNotificationProvider.class;
    }

    private float getMultiplier() {
        // Reads the "mul" attribute of the perk definition and falls back to 1 when it is absent.
        return API.get(GameData.class).getTimedPerk(RW_PROFIT_BOOSTER).getXml().getFloatAttribute("mul", 1f);
    }

    private float getDuration() {
        // Returns the base perk duration in minutes scaled by the ad-boost duration multiplier.
        return API.get(GameData.class).getTimedPerk(RW_PROFIT_BOOSTER).getDuration() * API.get(BoosterManager.class).getMulValue(GameParams.AD_BOOST_DUR_MULTIPLIER.get());
    }

    private float getTimedPerkDuration() {
        // min(one boost duration or time left until the max duration)
        return Math.min(getDuration(), (getMaxDuration() - API.get(TimerManager.class).getSecondsRemaining(RW_PROFIT_BOOSTER) / 60f));
    }

    @Override
    public String getOwnerId() {
        return RW_PROFIT_BOOSTER;
    }

    public float getMaxDuration() {
        return getDuration()* 10; // max it to 10 boost durations
    }

    @Override
    public void adReady() {
        refreshState();

        NotificationsManager.updateNotificationState(getNotificationProviderClass());
    }

    @Override
    public void adUnavailable() {
        refreshState();

        NotificationsManager.updateNotificationState(getNotificationProviderClass());
    }

    @EventHandler
    public void onBoosterMultipliersUpdated(BoosterMultipliersUpdated event) {
        reevaluate();
    }

    @EventHandler
    public void onTicketsCountUpdatedEvent(TicketsCountUpdatedEvent event) {
        refreshState();
    }

    // constant hash for this requester
    @Override
    public int hashCode() {
        return -366928497;
    }
}
