/*
 * Base popup for power-up offers: subclasses build the layout and assign the protected widget
 * fields, and this class binds offer data into those widgets and runs the purchase. Data arrives
 * through setPopupPresenterData, setPopupCampaignId and setPopupOfferData, which forwards to
 * setData. setData reads presenterData, so presenter data must be set before offer data. Each
 * setData first clears the previous state, then fills the reward widgets, labels, timer and cost
 * button, and binds the cost and SKU into a PopupOfferPurchaseController created in initialize.
 * Once the show finishes, reward widgets bounce in one after another and the subclass intro
 * animation plays.
 */
package com.dralevia.zombieoutpost.shop.and.offers.presenters.popup.powerup;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.engine.offers.campaigns.OffersManager;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.audio.AudioManager;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.shop.and.offers.descriptors.simple.SimpleOfferDescriptionData;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.popup.IPopupOfferDataConsumer;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.popup.PopupOfferPurchaseController;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.IAnimatable;
import com.dralevia.zombieoutpost.ui.buttons.JuicyCostButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;
import com.dralevia.zombieoutpost.ui.widgets.TimerWidget;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.IDataContainer;
import com.dralevia.zombieoutpost.ui.widgets.reward.ARewardWidget;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class APowerUpOfferDialog extends ADialog
    implements IPopupOfferDataConsumer<PowerUpOfferPresenterData, SimpleOfferDescriptionData>,
               IDataContainer<SimpleOfferDescriptionData>,
               IAnimatable {

    protected static final String SPECIAL_REWARD_BONE = "power-offer-item";

    private static final Logger log = LoggerFactory.getLogger( APowerUpOfferDialog.class );

    /**
     * Placement, placement type and context that are handed to the purchase controller in
     * initialize.
     */
    private static final String DEFAULT_TRANSACTION_CONTEXT = "main";
    private static final String DEFAULT_TRANSACTION_PLACEMENT = "iap";
    private static final String DEFAULT_TRANSACTION_PLACEMENT_TYPE = "powerup";

    /**
     * Stagger for animate: widget i starts at initialDelay + i * 0.05, so with the 0.1 start delay
     * the fourth widget (i = 3) starts at 0.25.
     */
    private static final float REWARD_ANIMATION_SCALE_MAGNITUDE = .45f;
    private static final float REWARD_ANIMATION_START_DELAY = .1f;
    private static final float REWARD_ANIMATION_DELAY_STEP = .05f;
    private static final float REWARD_ANIMATION_DURATION = .1f;

    /**
     * Dereferenced without a null check in setData, so it must be set before any non-null offer
     * data with a reward payload arrives.
     */
    protected PowerUpOfferPresenterData presenterData;
    protected TimerWidget timerWidget;
    protected JuicyCostButton costButton;
    protected ILabel titleLabel;
    protected ILabel valueMulLabel;
    protected ILabel powerUpLabel;

    protected WidgetsContainer<ARewardWidget> rewardsContainer;

    /**
     * Labels and their wrapper tables are cached per bone name and reused. attachedDropRarityBones
     * records which wrappers currently hang on attachedDropRaritySpine, and only one spine is
     * tracked at a time.
     */
    private ObjectMap<String, ILabel> dropRarityLabelsByBone;
    private ObjectMap<String, Table> dropRarityLabelWrappersByBone;
    private Array<String> attachedDropRarityBones;
    private SpineActor attachedDropRaritySpine;
    private String campaignId;

    private PopupOfferPurchaseController purchaseController;

    /**
     * Runs animate once the dialog's show completes, so the rewards bounce only after the dialog
     * is on screen.
     */
    protected APowerUpOfferDialog () {
        addOnShowComplete(() -> {
            animate(REWARD_ANIMATION_START_DELAY);
        });
    }

    @Override
    protected void initialize() {
        // These collections and the controller are created before delegating to
        // super.initialize(), so they already exist during that call.
        this.dropRarityLabelsByBone = new ObjectMap<>();
        this.dropRarityLabelWrappersByBone = new ObjectMap<>();
        this.attachedDropRarityBones = new Array<>();

        // On success the controller calls onPurchaseSuccess, which hides the dialog. The second
        // callback lets it re-apply the cost button state.
        this.purchaseController = new PopupOfferPurchaseController(
            DEFAULT_TRANSACTION_PLACEMENT,
            DEFAULT_TRANSACTION_PLACEMENT_TYPE,
            DEFAULT_TRANSACTION_CONTEXT,
            this::onPurchaseSuccess,
            this::refreshCostButtonState
        );

        super.initialize();
    }

    @Override
    protected void constructOverlay (Table overlay) {
        overlay.add(closeButton).expand().top().right().pad(20f).padTop(25f);
    }

    @Override
    protected Drawable getDialogBackground () {
        return null;
    }

    @Override
    protected void constructTitleSegment (Table titleSegment) {
    }

    @Override
    protected Table constructContentWrapper () {
        // The content table itself serves as the content wrapper, with no extra container around
        // it.
        return content;
    }

    /**
     * Starts hidden; bindCostAndPurchaseData shows it only once a cost with a non-empty SKU is
     * bound. A click goes through startTransaction, which checks the controller before it starts a
     * purchase.
     */
    protected JuicyCostButton createCostButton () {
        JuicyCostButton button = new JuicyCostButton(OffsetButton.Style.GREEN_JUICY_50_20, GameFont.STROKED_40);
        button.setOnClick(this::startTransaction);
        button.setVisible(false);
        return button;
    }

    protected TimerWidget createTimerWidget () {
        return TimerWidget.MAKE_HORIZONTAL_WITH_ICON(GameFont.STROKED_28, Color.valueOf("#8ceb2f"));
    }

    /**
     * Loops introAnimation on track 0. Whenever the animation named by idleAnimation completes,
     * secondaryAnimation starts looping on track 1, so the second name acts as the trigger, not as
     * the animation that loops.
     */
    protected SpineActor createOfferPowerSpine (String introAnimation, String idleAnimation, String secondaryAnimation, float yOffset) {
        SpineActor actor = new SpineActor();
        actor.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());
        actor.setFromAssetRepository("offer-power");
        actor.setSpineScale(1, 0f, yOffset);
        actor.playAnimation(0, introAnimation, true);
        actor.setOnAnimationComplete(idleAnimation, () -> {
            actor.playAnimation(1, secondaryAnimation, true);
        });
        return actor;
    }

    /**
     * Null or empty inputs are ignored silently, and a bone missing from the skeleton is logged
     * and skipped. Moving to a different spine first detaches every label from the previous one.
     * Repeat calls for the same bone only replace the text and never attach the wrapper twice.
     */
    protected void attachDropRarityLabel (SpineActor spine, String boneName, CharSequence valueText) {
        if (spine == null || boneName == null || boneName.isEmpty() || valueText == null || valueText.length() == 0) {
            return;
        }
        if (spine.getSkeleton() == null || spine.getSkeleton().findBone(boneName) == null) {
            log.warn("Missing drop rarity label bone '{}'", boneName);
            return;
        }
        if (attachedDropRaritySpine != null && attachedDropRaritySpine != spine) {
            detachDropRarityLabels();
        }
        ILabel label = ensureDropRarityLabel(boneName);
        label.setText(valueText);
        // With identity set to false, contains compares bone names with equals.
        if (!attachedDropRarityBones.contains(boneName, false)) {
            spine.attachActorToBone(boneName, dropRarityLabelWrappersByBone.get(boneName));
            attachedDropRarityBones.add(boneName);
        }
        attachedDropRaritySpine = spine;
    }

    /**
     * Detaches the wrappers and blanks their texts, but keeps the labels cached in the maps for
     * later reuse.
     */
    protected void clearDropRarityLabelAttachment () {
        detachDropRarityLabels();
        for (ILabel label : dropRarityLabelsByBone.values()) {
            label.setText("");
        }
    }

    /**
     * Builds the label once per bone. The wrapper table, not the label, is what gets attached to
     * the bone.
     */
    private ILabel ensureDropRarityLabel (String boneName) {
        if (dropRarityLabelsByBone.containsKey(boneName)) {
            return dropRarityLabelsByBone.get(boneName);
        }
        ILabel label = Labels.make(GameFont.STROKED_20, ColorLibrary.WHITE.getColor(), "");
        Table wrapper = new Table();
        wrapper.add(label).padBottom(10f);
        dropRarityLabelsByBone.put(boneName, label);
        dropRarityLabelWrappersByBone.put(boneName, wrapper);
        return label;
    }

    /**
     * Only the bones recorded for the tracked spine are detached, and then the record is reset.
     */
    private void detachDropRarityLabels () {
        if (attachedDropRaritySpine == null) {
            return;
        }
        for (String boneName : attachedDropRarityBones) {
            attachedDropRaritySpine.detachActorFromBone(boneName);
        }
        attachedDropRarityBones.clear();
        attachedDropRaritySpine = null;
    }

    @Override
    public void setPopupPresenterData (PowerUpOfferPresenterData data) {
        this.presenterData = data;
    }

    /**
     * The timer is hidden first, so a null or empty id leaves it hidden. Otherwise
     * refreshTimerState may show it again for the new campaign.
     */
    @Override
    public void setPopupCampaignId (String campaignId) {
        this.campaignId = campaignId;
        hideTimer();
        if (campaignId != null && !campaignId.isEmpty()) {
            refreshTimerState();
        }
    }

    @Override
    public void setPopupOfferData (SimpleOfferDescriptionData data) {
        setData(data);
    }

    /**
     * clearState(false) keeps the campaign id, so refreshTimerState below can still resolve the
     * end time. Null data or a missing reward payload leaves the dialog in its cleared state.
     */
    @Override
    public void setData (SimpleOfferDescriptionData data) {
        clearState(false);

        if (data == null) {
            return;
        }

        RewardPayload rewardPayload = data.getRewardPayload();
        if (rewardPayload == null) {
            log.error("{} offer has no reward payload", getOfferLogName());
            return;
        }
        bindRewardWidgets(rewardPayload);
        titleLabel.setText(presenterData.getTitle());
        valueMulLabel.setText(presenterData.getSaleValue());
        powerUpLabel.format(presenterData.getPowerUpValue());
        refreshTimerState();
        bindCostAndPurchaseData(data, rewardPayload);
    }

    /**
     * A special reward is passed to the subclass hook and also gets an ordinary widget, with
     * special drawing turned off.
     */
    private void bindRewardWidgets (RewardPayload rewardPayload) {
        for (ARewardPayload reward : rewardPayload.getRewards()) {
            if (reward.isSpecial()) {
                bindSpecialReward(reward);
            }
            final ARewardWidget rewardWidget = ARewardWidget.obtain(reward);
            rewardWidget.setDrawSpecial(false);
            rewardsContainer.add(rewardWidget);
        }
    }

    /**
     * Without a cost or a SKU the button is disabled and hidden. The controller stays unbound,
     * because clearState already cleared it.
     */
    private void bindCostAndPurchaseData (SimpleOfferDescriptionData data, RewardPayload rewardPayload) {
        Cost<ICurrency> cost = data.getCost();
        if (cost == null) {
            log.error("{} offer has no cost", getOfferLogName());
            costButton.disable();
            costButton.setVisible(false);
            return;
        }

        String sku = cost.getSku();
        if (sku == null || sku.isEmpty()) {
            log.error("{} offer has no sku", getOfferLogName());
            costButton.disable();
            costButton.setVisible(false);
            return;
        }

        // The button is made visible before refreshCostButtonState, which skips hidden buttons.
        costButton.setCost(cost);
        costButton.setVisible(true);
        purchaseController.bindOfferData(cost, rewardPayload, data.getId(), sku, costButton);
        refreshCostButtonState();
    }

    @Override
    public void setEmpty () {
        clearState(true);
    }

    /**
     * purchaseController is not null-checked, so initialize must already have run. The widget
     * fields are checked because subclasses assign them.
     */
    private void clearState (boolean resetCampaignId) {
        if (resetCampaignId) {
            campaignId = null;
        }
        purchaseController.clearBoundOfferData();
        if (rewardsContainer != null) {
            rewardsContainer.freeChildren();
        }
        clearDropRarityLabelAttachment();
        onClearSpecialReward();
        if (costButton != null) {
            costButton.disable();
            costButton.setVisible(false);
        }
        hideTimer();
    }

    protected void startTransaction () {
        if (!purchaseController.canStartPurchase()) {
            return;
        }
        purchaseController.startPurchase();
    }

    /**
     * hide() posts its own audio event, and this method then posts a further global event.
     */
    protected void onPurchaseSuccess () {
        hide();
        AudioManager.controller().postGlobalEvent(2788491335L);
    }

    private void refreshCostButtonState () {
        if (costButton == null || !costButton.isVisible()) {
            return;
        }
        purchaseController.applyButtonState(costButton);
    }

    /**
     * An end timestamp of zero or less means no end time was resolved, so the timer is hidden.
     * Otherwise it counts toward that timestamp and is shown.
     */
    private void refreshTimerState () {
        if (timerWidget == null || campaignId == null || campaignId.isEmpty()) {
            return;
        }
        long endTimestampMillis = OffersManager.resolveEndTimestampMillisForCampaign(campaignId);
        if (endTimestampMillis <= 0L) {
            hideTimer();
            return;
        }
        timerWidget.setUntilTimestampMode(endTimestampMillis);
        timerWidget.resume();
        timerWidget.setVisible(true);
    }

    private void hideTimer () {
        if (timerWidget == null) {
            return;
        }
        timerWidget.stop();
        timerWidget.setVisible(false);
    }

    /**
     * clearActions makes a repeat call restart each bounce rather than stack it. The subclass
     * intro animation plays even when there is no rewards container.
     */
    @Override
    public void animate (float initialDelay) {
        if (rewardsContainer != null) {
            for (int i = 0; i < rewardsContainer.getWidgets().size; i++) {
                ARewardWidget rewardWidget = rewardsContainer.getWidgets().get(i);
                rewardWidget.clearActions();

                float delay = (i * REWARD_ANIMATION_DELAY_STEP) + initialDelay;

                MiscUtils.boinkActor(rewardWidget, REWARD_ANIMATION_SCALE_MAGNITUDE, delay, REWARD_ANIMATION_DURATION, false);
            }
        }
        playOfferIntroAnimation();
    }

    /**
     * Posts a global audio event after the base show.
     */
    @Override
    public void show () {
        super.show();
        AudioManager.controller().postGlobalEvent(372768754L);
    }

    /**
     * Posts a global audio event after the base hide. This also runs on a successful purchase.
     */
    @Override
    public void hide () {
        super.hide();
        AudioManager.controller().postGlobalEvent(4195786977L);
    }

    /**
     * Prefix used in this class's error logs.
     */
    protected abstract String getOfferLogName ();

    /**
     * Hook called from clearState on every reset. The default does nothing.
     */
    protected void onClearSpecialReward () {}

    /**
     * Called for each reward whose isSpecial() is true, before its regular widget is added.
     */
    protected abstract void bindSpecialReward (ARewardPayload reward);

    /**
     * Called at the end of animate.
     */
    protected abstract void playOfferIntroAnimation ();
}
