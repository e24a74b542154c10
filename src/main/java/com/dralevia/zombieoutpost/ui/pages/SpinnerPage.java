/*
 * Runs a lucky-wheel page: a wheel of reward slices built from game data, a spin button that pays
 * its cost through a transaction, and an animation that stops the chosen slice under the top
 * arrow. The spin does not start from the button click itself but from onAdRewardGrantedEvent,
 * when the granted placement matches the spin cost's SKU. That handler calls spinAndGetReward,
 * which picks a weighted item, calls silentGrant on its reward and rotates the wheel, then runs
 * the grantReward runnable once the wheel stops. A full-screen skip layer and a skip-by-default
 * toggle can end the spin early, and both lead into that same runnable. act turns wheel rotation
 * into arrow flicks and haptics, and slot or booster events refresh the scalable soft-currency
 * labels.
 */
package com.dralevia.zombieoutpost.ui.pages;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.aq.SpinnerEvent;
import com.dralevia.engine.events.list.AdRewardGrantedEvent;
import com.dralevia.engine.events.list.BoosterMultipliersUpdated;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.haptics.HapticsManager;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.ParticleActor;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.engine.logic.tutorial.TutorialFeatureManager;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.engine.utils.WeightedEntry;
import com.dralevia.zombieoutpost.audio.AudioManager;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.SpinnerItemData;
import com.dralevia.zombieoutpost.data.TimedPerkData;
import com.dralevia.zombieoutpost.data.game.CostConfigurationGameData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.SlotUnlocked;
import com.dralevia.zombieoutpost.events.SlotUpgraded;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.BalanceFormulas;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.notification.providers.SpinnerSpinNotificationProvider;
import com.dralevia.zombieoutpost.logic.shop.AdTicketPayload;
import com.dralevia.zombieoutpost.logic.shop.ChestPayload;
import com.dralevia.zombieoutpost.logic.shop.CurrencyPayload;
import com.dralevia.zombieoutpost.logic.shop.HCPayload;
import com.dralevia.zombieoutpost.logic.shop.ScalableSCPayload;
import com.dralevia.zombieoutpost.logic.shop.TimedBoostPayload;
import com.dralevia.zombieoutpost.logic.tutorial.features.ArenaFeature;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.buttons.CostOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.CostState;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.main.APage;
import com.dralevia.zombieoutpost.ui.main.panels.bottom.ABottomPanel;
import com.dralevia.zombieoutpost.ui.main.panels.top.TopPanel;
import com.dralevia.zombieoutpost.ui.utils.AnimationUtils;
import com.dralevia.zombieoutpost.ui.widgets.JuicyBanner;
import com.dralevia.zombieoutpost.ui.widgets.ZombieHeadMovingBackground;

public class SpinnerPage extends APage implements EventListener {
    public static final String SKU = "com.dralevia.zombieoutpost.rw_spinner";
    private JuicyBanner banner;

    /**
     * Full-page catcher that is made touchable only while a spin is in progress; a tap on it cuts
     * the long spin short through completeAnimation.
     */
    private Table skipLayer;

    /**
     * Item data keyed by name, used to resolve overrideItem without a weighted pick.
     */
    private ObjectMap<String, SpinnerItemData> spinnerItemsMap;

    /**
     * Widget per item name; spinAndGetReward uses it to find the slice to rotate to after choosing
     * data.
     */
    private ObjectMap<String, SpinnerItemWidget> spinnerItemWidgetMap;

    /**
     * Weighted pool of every wheel item; spins filter a copy of it, so this pool keeps all
     * entries.
     */
    private Array<WeightedEntry<SpinnerItemData>> spinnerItems;

    private Group spinnerWheel;

    private Image spinnerArrowImage;

    private SpineActor spineActor;
    private Group spinnerDevice;

    /**
     * Widget of the slice chosen by the latest spin; completeAnimation and grantReward read it
     * after the long rotation has started.
     */
    private SpinnerItemWidget spinnerItemWidget;

    /**
     * Kept so the skip layer can check whether the long spin is still on the wheel and remove
     * exactly that action.
     */
    private SequenceAction spinnerWheelActionSequence;

    /**
     * Assigned inside spinAndGetReward while building the action sequence, so completeAnimation
     * can run the same reward step after a skip.
     */
    private Runnable grantReward;

    private CostOffsetButton costButton;

    private Cost rwCost;

    /**
     * Name of an item to land on for the next spin only; spinAndGetReward clears it after one use.
     */
    private String overrideItem = null;

    private boolean isTutorial = false;

    /**
     * Captured on click, before the transaction runs: true when the player had at least one ad
     * ticket, which makes the granted event report a "ticket" spin.
     */
    private boolean shouldSkipClaim;

    /**
     * Toggled by the skip segment; when true the long rotation takes zero seconds and the spin
     * sound is not posted.
     */
    private boolean skipByDefault = false;

    public CostOffsetButton getCostButton() {
        return costButton;
    }

    public SpinnerPage() {
        API.get(EventModule.class).registerEventListener(this);

        ZombieHeadMovingBackground background = new ZombieHeadMovingBackground();
        addActor(background);
        background.toBack();
    }

    public void setOverrideItem(String overrideItem) {
        this.overrideItem = overrideItem;
    }

    public void setTutorial(boolean tutorial) {
        isTutorial = tutorial;
    }

    @Override
    protected void constructContent(Table parent) {
        spinnerItems = new Array<>();
        spinnerItemsMap = new ObjectMap<>();
        spinnerItemWidgetMap = new ObjectMap<>();
        spinnerDevice = new Group();
        // The wheel group has the same 1200 size as the device and is centred inside it, so its
        // centre origin is the device centre, which is the pivot every slice rotates around.
        spinnerDevice.setSize(1200, 1200);

        spinnerWheel = new Group();

        spinnerWheel.setSize(1200, 1200);
        spinnerWheel.setOrigin(Align.center);

        spinnerWheel.setPosition(spinnerDevice.getWidth() / 2f - spinnerWheel.getWidth() / 2f, spinnerDevice.getHeight() / 2f - spinnerWheel.getHeight() / 2f);

        spinnerDevice.addActor(spinnerWheel);

        GameData gameData = API.get(GameData.class);

        int i = 0;
        // Each slice is placed 36 degrees after the previous one in the map's iteration order, so
        // ten items fill the circle; i also sets the alternating background shades by parity.
        for (SpinnerItemData spinnerItemData : gameData.getSpinnerItemsMap().values()) {
            // Tags the payload and each of its rewards with the "spinner" origin once at build
            // time; spinAndGetReward sets the origin again on the chosen reward.
            spinnerItemData.getPayload().setOrigin("spinner");

            for (ARewardPayload reward : spinnerItemData.getPayload().getRewards()) {
                reward.setOrigin("spinner");
            }

            WeightedEntry<SpinnerItemData> data = new WeightedEntry<>(spinnerItemData, spinnerItemData.getProbabilityWeight());
            spinnerItems.add(data);

            spinnerItemsMap.put(spinnerItemData.getName(), spinnerItemData);

            SpinnerItemWidget spinnerItemWidget = new SpinnerItemWidget(spinnerItemData);
            spinnerItemWidgetMap.put(spinnerItemData.getName(), spinnerItemWidget);

            if (i % 2 == 0) {
                spinnerItemWidget.setBgColor(Color.valueOf("#E0D1C7"));
            } else {
                spinnerItemWidget.setBgColor(Color.valueOf("#F4E7DE"));
            }

            spinnerItemWidget.setAngle(i * 36);
            i++;

            spinnerWheel.addActor(spinnerItemWidget);

            // The widget's bottom edge sits at the wheel centre and its origin is bottom-centre,
            // so the rotation from setAngle swings it around the hub like a pie slice.
            spinnerItemWidget.setPosition(spinnerWheel.getWidth() / 2f - spinnerItemWidget.getWidth() / 2f, spinnerWheel.getHeight() / 2f);
        }

        Image circleStrock = new Image(Resources.getDrawable("ui-spinner-circle-strock"));
        // The stroke ring is 50 larger than the device and re-centred, so it overhangs the wheel
        // by 25 on each side.
        circleStrock.setSize(spinnerDevice.getWidth() + 50, spinnerDevice.getHeight() + 50);

        circleStrock.setPosition(spinnerDevice.getWidth() / 2f - circleStrock.getWidth() / 2f, spinnerDevice.getHeight() / 2f - circleStrock.getHeight() / 2f);

        spinnerDevice.addActor(circleStrock);

        spinnerArrowImage = new Image(Resources.getDrawable("ui-spinner-arrow"));
        spinnerArrowImage.setScale(2f);
        // The arrow is scaled by 2 yet positioned by its unscaled size, hanging two thirds of its
        // height above the top edge of the device.
        spinnerArrowImage.setPosition(spinnerDevice.getWidth() / 2f - spinnerArrowImage.getWidth() / 2f, spinnerDevice.getHeight() - spinnerArrowImage.getHeight() / 3f);
        spinnerDevice.addActor(spinnerArrowImage);
        // The pivot sits 20 above the arrow's centre, so the flicks in act swing it around a point
        // above its middle.
        spinnerArrowImage.setOrigin(spinnerArrowImage.getWidth() / 2f, spinnerArrowImage.getHeight() / 2f + 20);

        Image center = new Image(Resources.getDrawable("ui-spinner-center"));

        center.setPosition(spinnerDevice.getWidth() / 2f - center.getWidth() / 2f, spinnerDevice.getHeight() / 2f - center.getHeight() / 2f);
        spinnerDevice.addActor(center);

        spineActor = new SpineActor();
        spineActor.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());
        spineActor.setFromAssetRepository("ui-spinner");
        spineActor.playAnimation("idle");
        float heightActor = 200f;
        spineActor.setScale(0.85f);
        spineActor.setSize(heightActor, heightActor);
        spineActor.setX(100);
        spinnerDevice.addActor(spineActor);

        // A sparkle emitter at the wheel centre; a separate "spinner-sparkle-select" emitter is
        // added at the same spot when a reward is granted.
        ParticleActor particleActor = ParticleActor.obtain("spinner-sparkle");
        particleActor.setPosition(spinnerDevice.getWidth() / 2f, spinnerDevice.getHeight() / 2f);
        spinnerDevice.addActor(particleActor);

        parent.top();

        banner = new JuicyBanner(I18NKeys.LUCKY_WHEEL.getKey());

        skipLayer = new Table();
        skipLayer.setFillParent(true);
        // Only acts while the spin sequence is still attached to the wheel; after it has finished
        // or been removed, taps do nothing, which stops completeAnimation from running twice.
        skipLayer.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                if (spinnerWheel.getActions().contains(spinnerWheelActionSequence, true)) {
                    spinnerWheel.removeAction(spinnerWheelActionSequence);
                    completeAnimation();
                }
            }
        });

        Table skipSegment = constructSkipAnimationSegment();

        // The banner, the wheel device and the skip toggle are stacked vertically with 70 spacing;
        // the skip layer is added as a free actor so it covers the whole table, not as a cell.
        parent.padTop(100).padBottom(200).defaults().space(70);
        parent.add(banner).size(Value.prefWidth, Value.prefHeight);
        parent.row();
        parent.add(spinnerDevice).expand();
        parent.row();
        parent.add(skipSegment).expand();

        parent.addActor(skipLayer);

        // Must run last: the cost button and rwCost it creates are read by the event handler and
        // by constructBottomPanelContent.
        initButtons();
    }

    /**
     * Reads the ticket count before performTransaction spends anything, which is why costButton's
     * click handler calls it first.
     */
    private boolean skipAd() {
        return API.get(ASaveData.class).get().adTickets > 0;
    }

    private void initButtons() {

        GameData gameData = API.get(GameData.class);
        // The spin cost comes from the SPIN entry of the cost configuration; its SKU is what
        // onAdRewardGrantedEvent compares against the event placement.
        rwCost = (Cost) gameData.getCostConfigData().getConfigMap().get(CostConfigurationGameData.CostConfigType.SPIN);

        costButton = CostOffsetButton.makeAboveText(OffsetButton.Style.GREEN_PASTEL_35_15, GameFont.BOLD_32, I18NKeys.SPIN.getKey());
        costButton.setShowRwLimitLabel(true);
        // In the FREE state the button text is overridden to the spin label instead of a count.
        costButton.setStateCountTextOverride(CostState.FREE, I18NKeys.SPIN.getKey());

        costButton.setCost(rwCost);
        costButton.setNotificationProvider(SpinnerSpinNotificationProvider.class);

        // Clicking only records the ticket state and starts the transaction; the wheel is spun
        // later by the matching AdRewardGrantedEvent.
        costButton.setOnClick(() -> {
            shouldSkipClaim = skipAd();
            API.get(ASaveData.class).performTransaction(rwCost, "spinner");
        });
    }

    @Override
    public void show() {
        super.show();
        AudioManager.controller().postGlobalEvent(4251852974L);
        banner.display(0.03f);

    }

    @Override
    public void hide() {
        super.hide();
        banner.resetAnimation();
        AudioManager.controller().postGlobalEvent(3155639631L);
    }

    /**
     * Finishes an interrupted spin by rotating forward to the chosen slice. Example: rotation 200
     * and slice angle 252 give (252 - 200 + 360) % 360 = 52 degrees over 52 / 180 ≈ 0.29 seconds,
     * then grantReward runs. The skip layer is disabled first so a second tap cannot interrupt
     * this short move.
     */
    private void completeAnimation() {
        skipLayer.setTouchable(Touchable.disabled);
        // complete animation before reward

        int currentAngle = (int) spinnerWheel.getRotation();
        int deltaAngle = (spinnerItemWidget.angle - currentAngle + 360) % 360;

        spinnerWheel.addAction(Actions.sequence(
                Actions.rotateBy(deltaAngle, deltaAngle / 180f, AnimationUtils.spinnerInterpolation),
                Actions.run(grantReward)
        ));
        AudioManager.controller().postGlobalEvent(2924869607L);
    }

    /**
     * Builds the "skip animation" toggle: a translucent circle that shows a check mark while
     * skipByDefault is true.
     */
    private Table constructSkipAnimationSegment() {
        final Image image = new Image(Resources.getDrawable("ui-daily-bonus-mark"));
        image.setVisible(false);
        Table circleBackground = new Table();
        circleBackground.setBackground(Resources.getDrawable("ui-white-circle", Color.valueOf("#00000080")));

        circleBackground.add(image).grow();

        ILabel skipTextLabel = Labels.make(GameFont.BOLD_32, I18NKeys.SKIP_ANIMATION.getKey());

        PressableTable skipAnimationSegment = new PressableTable();

        skipAnimationSegment.add(circleBackground).space(10).size(50);
        skipAnimationSegment.add(skipTextLabel);

        // Each press inverts skipByDefault and syncs the mark; the new value applies from the next
        // spin, as spinAndGetReward reads it when building the rotation.
        skipAnimationSegment.setOnClick(() -> {
            // flip flop
            skipByDefault = !skipByDefault;
            image.setVisible(skipByDefault);
        });

        return skipAnimationSegment;
    }

    /**
     * Picks and commits a reward, then animates the wheel onto it. Top and bottom panels stay
     * untouchable until the reward's grant callback re-enables them, and the skip layer accepts
     * taps for the duration of the spin.
     */
    public void spinAndGetReward() {
        skipLayer.setTouchable(Touchable.enabled);
        TopPanel topPanel = getTopPanel();
        ABottomPanel bottomPanel = getBottomPanel();
        topPanel.setTouchable(Touchable.disabled);
        bottomPanel.setTouchable(Touchable.disabled);


        if (!skipByDefault) {
            AudioManager.controller().postGlobalEvent(1699563831L);
        }

        SpinnerItemData spinnerItemData;
        // An override bypasses the level and arena filters below and is consumed so that only one
        // spin uses it.
        if (overrideItem != null) {
            spinnerItemData = spinnerItemsMap.get(overrideItem);

            overrideItem = null;
        } else {
            // Filters run on a copy so entries removed for this player stay in spinnerItems for
            // later spins; each filter checks only the first reward of an item.
            Array<WeightedEntry<SpinnerItemData>> copy = new Array<>(spinnerItems);

            PlayerData playerData = API.get(SaveData.class).get();
            if (playerData.globalLevel < 4) {
                // need to remove chest from possible spins
                Array<WeightedEntry<SpinnerItemData>> toRemove = new Array<>();
                for (WeightedEntry<SpinnerItemData> entry : copy) {
                    ARewardPayload payload = entry.getEntry().getPayload().getRewards().first();
                    if (payload instanceof ChestPayload) {
                        toRemove.add(entry);
                    }
                }
                copy.removeAll(toRemove, false);
            }

            // While the arena tutorial feature is active, items whose first reward is
            // fight-voucher currency are left out of the pick.
            if(API.get(TutorialFeatureManager.class).getFeature(ArenaFeature.class).getState() == TutorialFeatureManager.FeatureState.ACTIVE) {
                // we need to remove the fight vouchers
                Array<WeightedEntry<SpinnerItemData>> toRemove = new Array<>();
                for (WeightedEntry<SpinnerItemData> entry : copy) {
                    ARewardPayload payload = entry.getEntry().getPayload().getRewards().first();
                    if (payload instanceof CurrencyPayload) {
                        if(((CurrencyPayload) payload).getType() ==CustomCurrency.FIGHT_VOUCHER) {
                            toRemove.add(entry);
                        }
                    }
                }
                copy.removeAll(toRemove, false);
            }
            // Weighted pick over the filtered copy; the weights are the probability weights given
            // to each WeightedEntry at build time.
            spinnerItemData = MiscUtils.pickWeighted(copy);

        }

        // Only the first reward of the item is used; silentGrant is called here, before any
        // animation, and grantReward is called later inside the runnable once the wheel stops.
        ARewardPayload reward = spinnerItemData.getPayload().getRewards().first();
        reward.setOrigin("spinner");
        reward.setOriginType("rv");
        reward.silentGrant();

        spinnerItemWidget = spinnerItemWidgetMap.get(spinnerItemData.getName());

        int currentAngle = (int) spinnerWheel.getRotation();
        // Normalises the turn needed to bring the slice under the arrow. Example: slice angle 252
        // (slot 3), rotation 100: (252 - 100 + 540) % 360 - 180 = 152, not negative, so 152; with
        // the two extra turns the wheel ends at 972, which is 252 mod 360, and 252 + 108 = 360
        // points the slice up.
        int deltaAngle = (spinnerItemWidget.angle - currentAngle + 540) % 360 - 180;

        deltaAngle = deltaAngle < 0 ? deltaAngle + 360 : deltaAngle;

        // The spin button is hidden for the whole spin and shown again only inside grantReward.
        costButton.setVisible(false);

        spineActor.addAnimation("win", true);

        Interpolation interpolation = AnimationUtils.spinnerInterpolation;
        // Each spin uses one of two easing curves at random, so equal rotations do not always
        // decelerate the same way.
        if (MathUtils.randomBoolean()) {
            interpolation = AnimationUtils.spinnerInterpolation_1;
        }

        // Two full turns plus the offset, over 8 seconds, or over zero seconds when
        // skip-by-default is on, so the reward step runs on the next update. grantReward is
        // assigned within this expression so the skip path can reuse it.
        spinnerWheelActionSequence = Actions.sequence(

                Actions.rotateBy(720 + deltaAngle, skipByDefault ? 0 : 8, interpolation)
                ,

                Actions.run(grantReward = () -> {
                    spinnerItemWidget.startSelectedEffect();
                    ParticleActor particleActor = ParticleActor.obtain("spinner-sparkle-select");
                    particleActor.setPosition(spinnerDevice.getWidth() / 2f, spinnerDevice.getHeight() / 2f);
                    spinnerDevice.addActor(particleActor);

                    costButton.setVisible(true);

                    // The winning slice's icon is passed as the source actor before grantReward is
                    // called; panels and the idle animation are restored only in the completion
                    // callback.
                    reward.setSourceActor(spinnerItemWidget.icon);

                    reward.grantReward(() -> {
                        topPanel.setTouchable(Touchable.enabled);
                        bottomPanel.setTouchable(Touchable.enabled);
                        spineActor.addAnimation("idle", true);
                    });
                    skipLayer.setTouchable(Touchable.disabled);
                })
        );

        // The sequence is stored in a field before being added, so the skip layer's contains check
        // sees this exact instance.
        spinnerWheel.addAction(spinnerWheelActionSequence);
    }

    @EventHandler
    public void onAdRewardGrantedEvent(AdRewardGrantedEvent event) {
        // rwCost is set only in initButtons, so ad events arriving before the content is built are
        // ignored.
        if (rwCost == null) return;

        if (rwCost.getSku().equals(event.getPlacement())) {

            if (isTutorial) {
                isTutorial = false;
            }

            // Both branches spin the wheel; they differ only in the analytics label, which is "ad"
            // when the cost is not free and no ticket was held at click time, and "ticket"
            // otherwise.
            if (!costButton.getCost().isFree() && !shouldSkipClaim) {
                SpinnerEvent.fire("ad");
                spinAndGetReward();
            } else {
                SpinnerEvent.fire("ticket");
                spinAndGetReward();
            }
            // Saves right after starting the spin, at which point silentGrant has already been
            // called for the chosen reward.
            API.get(SaveData.class).save();
        }
    }


    /**
     * Wheel rotation at the last arrow flick; act compares the current rotation against it.
     */
    float rot;

    @Override
    public void act(float delta) {
        super.act(delta);

        // Every 35 degrees of travel since the last flick, the arrow is reset and flicked 10
        // degrees against the turn direction and back in 0.2 seconds. Example: rot 0 and rotation
        // 40 give amount 40, so the arrow tilts to -10. Haptics fire only while the wheel is still
        // animating.
        float amount = spinnerWheel.getRotation() - rot;
        if (Math.abs(amount) >= 35f) {
            rot = spinnerWheel.getRotation();

            if (spinnerWheel.hasActions()) {
                HapticsManager.light();
            }

            spinnerArrowImage.setRotation(0f);
            // Clearing the previous flick first stops fast spins from piling up arrow actions that
            // fight each other.
            spinnerArrowImage.clearActions();
            amount = amount < 0 ? 10 : -10;
            spinnerArrowImage.addAction(Actions.sequence(
                    Actions.rotateTo(amount, 0.1f),
                    Actions.rotateTo(0, 0.1f)
            ));
        }

    }

    /**
     * Only slices whose first reward is a ScalableSCPayload have a value that depends on game
     * progress, so only those labels are recomputed.
     */
    private void reEvaluate() {
        for (SpinnerItemWidget widget : spinnerItemWidgetMap.values()) {
            ARewardPayload payload = widget.data.getPayload().getRewards().first();
            if (payload instanceof ScalableSCPayload) {
                widget.reEvaluateSCNumber();
            }
        }
    }

    /**
     * Slot unlocks, slot upgrades and booster multiplier changes all trigger the same label
     * refresh.
     */
    @EventHandler
    public void onSlotUnlocked(SlotUnlocked slotUnlocked) {
        reEvaluate();
    }

    @EventHandler
    public void onSlotUpgraded(SlotUpgraded slotUpgraded) {
        reEvaluate();
    }

    @EventHandler
    public void onBoosterMultipliersUpdated(BoosterMultipliersUpdated updated) {
        reEvaluate();
    }

    @Override
    protected void constructBottomPanelContent(Table content) {
        // Relies on costButton already existing, which initButtons ensures at the end of
        // constructContent.
        content.add(costButton).minWidth(497f).height(185f).expand();
    }

    /**
     * One wheel slice: a scaled background wedge with a reward icon and a count label, built
     * according to the type of the item's first reward.
     */
    class SpinnerItemWidget extends Group {

        private SpinnerItemData data;
        private Image icon;
        private Label label;
        private Image bg;
        private Color tmpColor = new Color();
        private BigNumber SCRewardNumber;
        /**
         * The wheel rotation that puts this slice under the arrow, stored as 360 minus the slice's
         * own rotation.
         */
        private int angle;

        public SpinnerItemWidget(SpinnerItemData data) {
            this.data = data;

            ARewardPayload payload = data.getPayload().getRewards().first();
            // The checks run in this order, so a payload type that matches more than one branch
            // gets the first matching view.
            if (payload instanceof ScalableSCPayload) {
                buildHCCView();
            } else if (payload instanceof HCPayload) {
                buildHCView();
            } else if (payload instanceof CurrencyPayload) {
                buildCurrencyView(((CurrencyPayload) payload));
            } else if (payload instanceof AdTicketPayload) {
                buildAdTicketView();
            } else if (payload instanceof ChestPayload) {
                buildChestView();
            } else if (payload instanceof TimedBoostPayload) {
                buildBoostView();
            } else {
                // Unknown payloads are serialised to JSON and reported as a non-fatal to Firebase;
                // a failure while reporting is only printed, and a placeholder icon and label keep
                // the wheel usable.
                try {
                    Json json = new Json();
                    String text = json.toJson(data);
                    API.get(PlatformUtils.class).Firebase().recordNonFatal(new Exception("Invalid Payload: " + text), true);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                icon = new Image(Resources.getDrawable("ui-chmini-zombie"));

                label = Labels.make(FontSize.SIZE_40, FontType.BOLD, Color.valueOf("69605b"));
                label.setAlignment(Align.center);
                label.setText("Invalid Payload");
            }

            TextureRegion region = API.get(Resources.class).getRegion("ui-spinner-white-part");

            bg = new Image(region);
            bg.setScale(2);
            addActor(bg);

            // Image scale does not change the group's layout size, so the group is sized to twice
            // the region to match the scaled background.
            setWidth(region.getRegionWidth() * 2);
            setHeight(region.getRegionHeight() * 2);

            // Bottom-centre origin makes the slice rotate around the wheel hub, where
            // constructContent places its bottom edge.
            setOrigin(getWidth() / 2f, 0f);

            icon.setScaling(Scaling.fit);

            // The icon sits 50 below the top of the wedge, and the label 30 below the icon's
            // bottom, both centred horizontally.
            icon.setPosition(getWidth() / 2f - icon.getWidth() / 2f, getHeight() - icon.getHeight() - 50f);

            addActor(icon);

            label.setPosition(getWidth() / 2f - label.getWidth() / 2f, icon.getY() - 30f);

            addActor(label);
        }

        public void setBgColor(Color color) {
            bg.setColor(color);
        }

        /**
         * Used for ScalableSCPayload: the value depends on game state, so it is computed by
         * reEvaluateSCNumber here and again on every refresh event.
         */
        private void buildHCCView() {
            icon = new Image(data.getIconDrawable());

            label = Labels.make(FontSize.SIZE_40, FontType.BOLD, Color.valueOf("69605b"));
            label.setAlignment(Align.center);

            SCRewardNumber = BigNumber.pool(0);
            reEvaluateSCNumber();
        }


        private void buildHCView() {
            icon = new Image(data.getIconDrawable());

            label = Labels.make(FontSize.SIZE_40, FontType.BOLD, Color.valueOf("69605b"));
            label.setAlignment(Align.center);
            // Hard-currency, ad-ticket and chest views show a fixed integer taken from the first
            // reward.
            int hcCount = ((HCPayload) data.getPayload().getRewards().first()).getHcCount();
            label.setText(hcCount);
        }

        private void buildAdTicketView() {
            icon = new Image(data.getIconDrawable());

            label = Labels.make(FontSize.SIZE_40, FontType.BOLD, Color.valueOf("69605b"));
            label.setAlignment(Align.center);

            int ticketCount = ((AdTicketPayload) data.getPayload().getRewards().first()).getTickets();

            label.setText(ticketCount);
        }

        private void buildChestView() {
            icon = new Image(data.getIconDrawable());

            label = Labels.make(FontSize.SIZE_40, FontType.BOLD, Color.valueOf("69605b"));
            label.setAlignment(Align.center);

            ChestPayload chestPayload = (ChestPayload) data.getPayload().getRewards().first();
            int count = chestPayload.getCount();
            label.setText(count);
        }

        private void buildBoostView() {
            icon = new Image(data.getIconDrawable());

            label = Labels.make(FontSize.SIZE_40, FontType.BOLD, Color.valueOf("69605b"));
            label.setAlignment(Align.center);

            TimedBoostPayload timedPerkPayload = (TimedBoostPayload) data.getPayload().getRewards().first();
            String perkId = timedPerkPayload.getPerkId();
            TimedPerkData timedPerk = GameData.get().getTimedPerk(perkId);

            // The perk duration is multiplied by 60 and formatted as seconds for display.
            String formatted = MiscUtils.formatSeconds(((int) timedPerk.getDuration()) * 60).toString();
            label.setText(formatted);
        }

        /**
         * The parameter hides the data field: the icon comes from the currency payload, while
         * this.data is used to read the count.
         */
        private void buildCurrencyView(CurrencyPayload data) {
            icon = new Image(data.getMiniDrawable());

            label = Labels.make(FontSize.SIZE_40, FontType.BOLD, Color.valueOf("69605b"));
            label.setAlignment(Align.center);

            ARewardPayload rewards = this.data.getPayload().getRewards().first();

            label.setText(rewards.getCount());
        }

        /**
         * Resets the pooled number to zero, lets BalanceFormulas fill in the scalable amount,
         * keeps whatever instance it returns, then multiplies by the item's base multiplier before
         * formatting it.
         */
        private void reEvaluateSCNumber() {

            float baseMultiplier = ((ScalableSCPayload) data.getPayload().getRewards().first()).getBaseMultiplier();

            SCRewardNumber.set(0);
            SCRewardNumber = API.get(BalanceFormulas.class).getScalableSC(SCRewardNumber);

            SCRewardNumber.multiply(baseMultiplier);

            label.setText(SCRewardNumber.getFriendlyString());
        }

        /**
         * Example: slot 1 rotates 36 degrees and stores 324; a wheel at 324 plus the slice's 36
         * makes 360, so the slice points straight up.
         */
        public void setAngle(int angle) {
            this.angle = 360 - angle;
            setRotation(angle);
        }

        /**
         * Copies the current background colour first so the three highlight pulses, each a little
         * slower than the last, return to the slice's own shade.
         */
        public void startSelectedEffect() {
            tmpColor.set(bg.getColor());
            bg.addAction(Actions.sequence(
                    Actions.color(Color.valueOf("#ffc548"), 0.075f, Interpolation.pow2),
                    Actions.color(tmpColor, 0.1f, Interpolation.pow2),
                    Actions.color(Color.valueOf("#ffc548"), 0.085f, Interpolation.pow2),
                    Actions.color(tmpColor, 0.11f, Interpolation.pow2),
                    Actions.color(Color.valueOf("#ffc548"), 0.095f, Interpolation.pow2),
                    Actions.color(tmpColor, 0.12f, Interpolation.pow2)
            ));
        }
    }
}
