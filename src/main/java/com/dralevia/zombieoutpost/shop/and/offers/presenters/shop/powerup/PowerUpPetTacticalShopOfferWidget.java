/*
 * Builds a power-up shop offer card whose artwork shows one special reward, either as an animated
 * pet skeleton or as a static icon, next to a row of reward widgets. The base class calls the
 * construct and configure hooks to assemble the card. refreshContentSegment then sorts the
 * payload's rewards and picks which actor fills specialItemContainer. Each frame, and whenever the
 * data or campaign id changes, the description label is rewritten with the time left in the
 * campaign. The first time that countdown reaches zero, the widget asks the campaign manager to
 * re-evaluate the campaign.
 */
package com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.powerup;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;
import com.esotericsoftware.spine.Skin;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.offers.campaigns.OfferCampaignData;
import com.dralevia.engine.offers.campaigns.OffersManager;
import com.dralevia.engine.offers.campaigns.descriptors.AOfferDescriptionData;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.shop.PetPayload;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.offer.AShopPackOfferWidget;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.widgets.ANotchShopPackOfferWidget;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;
import com.dralevia.zombieoutpost.ui.widgets.reward.ARewardWidget;

public class PowerUpPetTacticalShopOfferWidget extends ANotchShopPackOfferWidget<PowerUpShopOfferPresenterData> {

	private Table specialTacticalIconWrapper;
	private Image specialTacticalIcon;
	private SpineActor specialAttachmentPetSpine;
	private Container<Actor> specialItemContainer;
	/**
	 * Set on the first expiry and never cleared here, so campaign evaluation runs at most once per
	 * widget instance.
	 */
	private boolean expirationHandled;

	@Override
	protected String getOfferTitleText() {
		// Falls back to an empty title while presenterData is still null.
		return presenterData != null ? presenterData.getTitle() : "";
	}

	@Override
	public void initialize(PowerUpShopOfferPresenterData presenterData) {
		super.initialize(presenterData);
		// cardCell may not exist yet; when it does, its height comes from presenter data, which
		// the reader defaults to 680.
		if (cardCell != null) {
			cardCell.height(presenterData.getCardHeight());
		}
	}

	/**
	 * Clearing the tracks, removing the skin and resetting slots to setup pose leaves no
	 * attachments from a previously shown pet on screen.
	 */
	private void setPetSpineEmpty() {
		specialAttachmentPetSpine.getState().clearTracks();
		specialAttachmentPetSpine.getSkeleton().setSkin((Skin) null);
		specialAttachmentPetSpine.getSkeleton().setSlotsToSetupPose();
	}

	/**
	 * A null or empty name keeps whatever skin is already applied. Otherwise the skeleton is reset
	 * first, and setSlotsToSetupPose after setSkin makes the slots pick up the new skin's
	 * attachments before the idle loop starts.
	 */
	private void setPetSpine(String name) {
		if (name == null || name.isEmpty()) {
			return;
		}
		setPetSpineEmpty();
		specialAttachmentPetSpine.getSkeleton().setSkin(name);
		specialAttachmentPetSpine.getSkeleton().setSlotsToSetupPose();
		specialAttachmentPetSpine.playAnimation("idle", true);
	}

	@Override
	protected Table constructArtOverlay() {
		specialTacticalIcon = new Image();
		specialTacticalIcon.setScaling(Scaling.fit);
		specialTacticalIconWrapper = new Table();
		specialTacticalIconWrapper.add(specialTacticalIcon).size(407, 356);


		// The pet faces the other way through the negative X scale around a centered origin, and
		// its idle animation plays at 0.4 speed.
		specialAttachmentPetSpine = new SpineActor();
		specialAttachmentPetSpine.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());
		specialAttachmentPetSpine.setFromAssetRepository("character-pets");
		specialAttachmentPetSpine.setOrigin(com.badlogic.gdx.utils.Align.center);
		specialAttachmentPetSpine.setScaleX(-1f);
		specialAttachmentPetSpine.setSpineScale(250, 195, 25);
		specialAttachmentPetSpine.playAnimation("idle", true);
		specialAttachmentPetSpine.getState().setTimeScale(0.4f);

		specialItemContainer = new Container<>();
		specialItemContainer.fill();

		Image background1x1 = new Image(Resources.getDrawable("bg-2"));

		background1x1.setScaling(Scaling.fit);

		Table artTable = new Table();
		artTable.setFillParent(true);
		// This container holds either the pet skeleton or the icon wrapper. refreshContentSegment
		// swaps them, and the container stays anchored to the bottom-left of the art area.
		artTable.add(specialItemContainer).expand().left().bottom().pad(0, 35, 60, 0);

		Table result = new Table();
		result.setFillParent(true);
		// The 937x530 background is shifted 135 px left of its cell, so it extends past the
		// overlay's left edge.
		result.add(background1x1).size(937, 530).expand().bottom().left().padBottom(4f).padLeft(-135f);
		result.addActor(artTable);
		return result;
	}

	@Override
	protected void assembleCardLayout() {
		super.assembleCardLayout();
		card.pad(35, 36 + 2, 52 + 1, 62 + 1);
		contentSegmentCell.spaceTop(34f);
		costButtonCell.spaceTop(16f);
		if (contentSegment != null) {
			// The content segment is aligned to the bottom-right only when it exists.
			contentSegmentCell.right().bottom();
		}
	}

	@Override
	protected Table constructValueBadgeLayer(String saleValue) {
		ILabel valueLabel = Labels.make(GameFont.STROKED_36, Color.valueOf("#8ceb2f"));
		valueLabel.setText(saleValue);
		ILabel valueLabelWord = Labels.make(GameFont.STROKED_20, I18NKeys.VALUE.getKey());

		Table saleValueLayer = new Table();

		saleValueLayer.setBackground(Resources.getDrawable("ui-hero-pack-badge"));
		saleValueLayer.add(valueLabel);
		saleValueLayer.row();
		saleValueLayer.add(valueLabelWord).padBottom(10f);

		Table table = new Table();
		table.setFillParent(true);

		// The 215x215 value badge sits in the top-right corner and overhangs it by 35 px on each
		// side.
		table.add(saleValueLayer).size(215 + 0, 215 + 0).expand().top().right().padTop(-35).padRight(-35);
		return table;
	}


	@Override
	protected Table constructContentDecorationLayout() {
		Image pattern1 = new Image(Resources.getDrawable("ui-offer-power-bg-pattern-3"));
		pattern1.setScaling(Scaling.fit);

		Image pattern1_d = new Image(Resources.getDrawable("ui-offer-power-bg-pattern-3"));
		pattern1.setScaling(Scaling.fit);

		Image pattern2 = new Image(Resources.getDrawable("ui-offer-power-bg-pattern-4"));
		pattern1_d.setScaling(Scaling.fit);

		Image pattern2_1 = new Image(Resources.getDrawable("ui-offer-power-bg-pattern-4"));
		pattern1_d.setScaling(Scaling.fit);

		Image pattern3 = new Image(Resources.getDrawable("permanent-profit-widget-pattern", Color.valueOf("#d9c09c")));
		pattern2.setScaling(Scaling.fit);

		// These images are added with addActor rather than as cells, so their sizes and positions
		// are fixed coordinates that table layout never changes. For example, pattern2 sits at
		// (1265, 225).
		pattern1.setSize(40, 68);
		pattern1_d.setSize(40, 67);
		pattern2.setSize(35, 40);
		pattern2_1.setSize(30, 40);
		pattern3.setSize(140, 145);

		pattern1.setPosition(598, 90);
		pattern1_d.setPosition(634, 90 + 15);
		pattern2.setPosition(1830 - 565, 675 - 450);
		pattern2_1.setPosition(1830 - 530, 675 - 465);
		pattern3.setPosition(196 + 1017, 575 - 572);

		Table table = new Table();
		table.setFillParent(true);

		table.addActor(pattern1);
		table.addActor(pattern1_d);
		table.addActor(pattern2);
		table.addActor(pattern2_1);
		table.addActor(pattern3);

		return table;
	}


	@Override
	protected Table constructTitleDecorationLayout() {

		Image bg = new Image(Squircle.SQUIRCLE_80_TOP.getDrawable(presenterData.getDecorationColor()));

		Table trianglesContainer = constructBannerTrianglesSegment();

		Table r = new Table();
		r.add(bg).growX().height(155f);
		r.row();
		r.add(trianglesContainer).expandY().top();
		return r;
	}


	private Table constructBannerTrianglesSegment() {
		Table result = new Table();
		// Eleven full triangles 115 px wide (1265 px) plus one 74 px half triangle give a strip
		// 1339 px wide.
		result.defaults().size(115, 72);
		for (int i = 0; i < 11; i++) {
			Image top1 = new Image(Resources.getDrawable("ui-offer-trio-bg-triangle-full", presenterData.getDecorationColor()));
			result.add(top1);
		}
		Image top1 = new Image(Resources.getDrawable("ui-offer-trio-bg-triangle-half", presenterData.getDecorationColor()));
		result.add(top1).size(74, 72);
		return result;

	}

	@Override
	protected void configurePackWidget(AShopPackOfferWidget.Builder builder) {
		// Without presenter data the builder keeps its own defaults.
		if (presenterData == null) return;
		builder.backgroundColor(presenterData.getBackgroundColor()).rewardWidth(172).rewardHeight(178).titleDecorationLayout(
				constructTitleDecorationLayout()).bottomDecorationLayout(new Table());
	}

	@Override
	public void setData(AOfferDescriptionData data) {
		super.setData(data);
		// The countdown is refreshed immediately so the label doesn't wait for the next act call.
		updateRemainingTime();
	}

	@Override
	public void setCampaignId(String campaignId) {
		super.setCampaignId(campaignId);
		updateRemainingTime();
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		// The time is recomputed every frame, so the label ticks down on its own.
		updateRemainingTime();
	}

	@Override
	protected void refreshContentSegment() {
		// Old children and background are removed before the payload check, so a null payload
		// leaves the segment empty and without a background.
		if (contentSegment == null) return;
		contentSegment.clearChildren();
		contentSegment.setBackground((Drawable) null);

		if (payload == null) return;

		// Both lists are cleared on each refresh, so repeated calls don't pile up duplicate
		// rewards.
		specialRewards.clear();
		remainingRewards.clear();


		for (ARewardPayload reward : payload.getRewards()) {
			// Each special reward overwrites the container's actor, so with several specials the
			// last one is the one shown in the artwork.
			if (reward.isSpecial()) {
				if (reward instanceof PetPayload) {
					setPetSpine(((PetPayload) reward).getName());
					specialItemContainer.setActor(specialAttachmentPetSpine);
				} else {
					specialTacticalIcon.setDrawable(reward.getIcon());
					specialItemContainer.setActor(specialTacticalIconWrapper);
				}
				specialRewards.add(reward);
			} else {
				remainingRewards.add(reward);
			}
		}

		WidgetsContainer rewardsContainer = WidgetsContainer.makeHorizontal();
		rewardsContainer.reserveCells(false);
		rewardsContainer.defaults().size(getRewardWidth(), getRewardHeight()).space(12f);

		// Special rewards go first and are drawn without their special styling. The remaining
		// rewards follow, and every widget gets the same size and 12 px spacing.
		for (ARewardPayload reward : specialRewards) {
			ARewardWidget widget = ARewardWidget.obtain(reward);
			widget.makeTouchdownConsumable();
			widget.setDrawSpecial(false);
			rewardsContainer.add(widget);
		}
		for (ARewardPayload reward : remainingRewards) {
			ARewardWidget widget = ARewardWidget.obtain(reward);
			widget.makeTouchdownConsumable();
			rewardsContainer.add(widget);
		}


		contentSegment.pad(17f, 20, 17f, 20);
		// A translucent black squircle sits behind the reward row.
		contentSegment.setBackground(Squircle.SQUIRCLE_50.getDrawable(Color.valueOf("00000050")));
		contentSegment.add(rewardsContainer);
		contentSegment.right();

	}

	private void updateRemainingTime() {
		if (descriptionLabel == null || campaignId == null || campaignId.isEmpty()) {
			return;
		}
		// A non-positive end timestamp means no end is known, and the label keeps its current
		// text.
		long endTimestampMillis = OffersManager.resolveEndTimestampMillisForCampaign(campaignId);
		if (endTimestampMillis <= 0L) {
			return;
		}
		long now = API.get(PlatformUtils.class).Misc().currentTimeMillis();
		// Integer division truncates. For example, 90,500 ms left shows 90 s, and 999 ms left
		// already shows 0 and triggers expiry. Times past the end clamp to 0.
		int seconds = Math.max(0, (int) ((endTimestampMillis - now) / 1000L));
		descriptionLabel.setText(MiscUtils.formatSeconds(seconds));
		if (seconds <= 0) {
			handleExpiration();
		}
	}

	private void handleExpiration() {
		if (expirationHandled) {
			return;
		}
		// The flag is set before the campaign checks, so a missing campaign is not looked up again
		// on every frame.
		expirationHandled = true;
		if (campaignId == null || campaignId.isEmpty()) {
			return;
		}
		OfferCampaignData campaignData = OffersManager.getCampaignData(campaignId);
		if (campaignData == null) {
			return;
		}
		OffersManager.get().getCampaignManager().evaluate(campaignData);
	}
}
