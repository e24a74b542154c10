/*
 * Shop card that sells soft currency in an amount that scales with the current game state. On
 * description data it takes the first reward as a ScalableSCPayload, shows an hours caption
 * derived from that reward's base multiplier, and sets the count to the BalanceFormulas scalable
 * amount times that multiplier. Slot unlock, slot upgrade and booster multiplier events recompute
 * the count. For the quick cash tutorial campaign it binds a notification provider to the cost
 * button.
 */
package com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.widgets.items;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.list.BoosterMultipliersUpdated;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.offers.campaigns.descriptors.AOfferDescriptionData;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.events.SlotUnlocked;
import com.dralevia.zombieoutpost.events.SlotUpgraded;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.BalanceFormulas;
import com.dralevia.zombieoutpost.logic.notification.providers.shop.QuickCashTutorialNotificationProvider;
import com.dralevia.zombieoutpost.logic.shop.ScalableSCPayload;

import java.util.concurrent.TimeUnit;

import lombok.Getter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ShopCashWidget extends ASpecialCurrencyShopWidget {
    private static final Logger log = LoggerFactory.getLogger(ShopCashWidget.class);
	/**
	 * bindNotificationProvider compares the current campaign id with this value.
	 */
	private static final String QUICK_CASH_TUTORIAL_CAMPAIGN_ID = "com.base.quickCashTutorial";

	private ScalableSCPayload reward;

	/**
	 * A single instance reused by each evaluation, which resets it to zero before filling it.
	 */
	@Getter
	private BigNumber rewardNumber = BigNumber.pool(0);

	private ILabel hoursLabel;
	private Table hoursLabelWrapper;

	@Override
	protected void onPresenterDataSet(SimpleShopItemPresenterData presenterData) {
		hoursLabel = Labels.make(GameFont.BOLD_20, Color.valueOf("#514543"), I18NKeys.X_HOURS_WORTH_COINS.getKey());
		hoursLabel.setAlignment(Align.left);
		hoursLabel.setEllipsis(true);

		Image hoursLabelIcon = new Image(Resources.getDrawable("ui-time-icon"));
		hoursLabelWrapper = new Table();
		hoursLabelWrapper.setBackground(Squircle.SQUIRCLE_30.getDrawable(Color.valueOf("#d5c4b9")));
		hoursLabelWrapper.add(hoursLabelIcon).size(50);
		hoursLabelWrapper.pad(10);
		hoursLabelWrapper.add(hoursLabel).spaceLeft(10).width(260);

		super.onPresenterDataSet(presenterData);
	}

	@Override
	protected void onDescriptionDataSet(AOfferDescriptionData descriptionData) {
		super.onDescriptionDataSet(descriptionData);
		// Also called from onCampaignIdSet, so the binding happens whichever of the two values
		// arrives last.
		bindNotificationProvider();
		reward = extractReward();
		updateHoursLabel();
		reEvaluate();
	}

	@Override
	protected void onCampaignIdSet(String campaignId) {
		bindNotificationProvider();
	}

	private void bindNotificationProvider() {
		if (!QUICK_CASH_TUTORIAL_CAMPAIGN_ID.equals(getCampaignId())) return;
		// Skips the call when the same provider class is already set.
		if (costButton.getNotificationProvider() == QuickCashTutorialNotificationProvider.class) return;

		costButton.setNotificationProvider(QuickCashTutorialNotificationProvider.class);
	}

	/**
	 * Returns null after logging when the payload is missing or empty, or when its first reward
	 * has another type; the label methods then do nothing.
	 */
	private ScalableSCPayload extractReward() {
		if (payload == null || payload.getRewards().size == 0) {
			log.warn("Missing scalable SC reward payload for ShopCashWidget.");
			return null;
		}

		ARewardPayload rewardPayload = payload.getRewards().first();
		if (rewardPayload instanceof ScalableSCPayload) {
			return (ScalableSCPayload) rewardPayload;
		}

		log.warn("Unexpected reward payload type for ShopCashWidget: {}", rewardPayload.getClass().getSimpleName());
		return null;
	}

	private void updateHoursLabel() {
		if (reward == null || hoursLabel == null) return;

		// The base multiplier is read as seconds, so 7200 gives 2 hours; toHours truncates, so
		// 5400 gives 1.
		long hours = TimeUnit.SECONDS.toHours((long) reward.getBaseMultiplier());
		hoursLabel.format((int) hours);
	}

	private void reEvaluate() {
		if (rewardNumber == null || reward == null || countLabel == null) return;

		// The external multiplier is forced to 1, the formula writes into rewardNumber, and the
		// result is scaled by the base multiplier; for example, 50 times 3600 gives 180000.
		reward.setExternalMultiplier(1f);
		rewardNumber.set(0);
		API.get(BalanceFormulas.class).getScalableSC(rewardNumber);
		rewardNumber.multiply(reward.getBaseMultiplier());

		countLabel.setText(rewardNumber.getFriendlyString());
	}

	@Override
	protected void assembleInnerLayout() {
		Table currencyWrapper = new Table();
		currencyWrapper.defaults().space(10);
		currencyWrapper.add(currencyIcon).size(64);
		currencyWrapper.add(countLabel).padBottom(15);

		// The layout stacks the icon and count row, then the reward image, then the hours caption.
		inner.add(currencyWrapper).growX().height(100);
		inner.row();

		rewardImageWrapperCell = inner.add(rewardImageWrapper).grow().pad(20, 50, 20, 50);
		inner.row();

		inner.add(hoursLabelWrapper).spaceTop(10);
	}

    @Override
    protected String getTitle() {
		return "";
    }

	@Override
	protected Drawable getCurrencyIcon() {
		return Currency.SC.getDrawable();
	}

	/**
	 * Performs the same calculation as reEvaluate but returns the text, and returns an empty
	 * string until the reward and label exist.
	 */
	@Override
	protected String getCountLabelText() {
		if (rewardNumber == null || reward == null || countLabel == null) {
			return "";
		}

		reward.setExternalMultiplier(1f);
        rewardNumber.set(0);
        API.get(BalanceFormulas.class).getScalableSC(rewardNumber);
        rewardNumber.multiply(reward.getBaseMultiplier());
        return rewardNumber.getFriendlyString().toString();
	}

	@EventHandler
	public void onSlotUnlocked(SlotUnlocked event) {
		reEvaluate();
	}

	@EventHandler
	public void onSlotUpgraded(SlotUpgraded event) {
		reEvaluate();
	}

	@EventHandler
	public void onBoosterMultipliersUpdated(BoosterMultipliersUpdated event) {
		reEvaluate();
	}
}
