/*
 * Bunker club dialog for claiming accumulated subscription rewards. constructContent registers for
 * subscription events and builds the reward and warning segments. constructBottomSegment, reached
 * through constructContentWrapper, adds one claimable container per repeat-payload reward plus a
 * countdown row. On show and on every SubscriptionDataFetchedEvent, the saved reward accumulation
 * map is read by index to set each container's count and claimed state and to hide or show the
 * countdown. Meanwhile act refreshes the countdown text each frame and triggers a refetch once the
 * next claim time passes.
 */
package com.dralevia.zombieoutpost.ui.dialogs.shop.bunkerclub;

import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntIntMap;
import com.badlogic.gdx.utils.IntMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.sub.SubscriptionDataFetchedEvent;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.SubscriptionManager;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.TextOffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.SubscriptionsDialog;
import com.dralevia.zombieoutpost.ui.entities.SparkUIEntity;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;
import com.dralevia.zombieoutpost.ui.widgets.bunkerclub.BunkerSegmentWidget;
import com.dralevia.zombieoutpost.ui.widgets.reward.ClaimableRewardContainer;

public class BunkerClubClaimDialog extends BunkerClubDialog implements EventListener {

	private BunkerSegmentWidget rewardSegment;

	/**
	 * Containers in insertion order; position i matches reward index i because addReward is called
	 * in reward order.
	 */
	private Array<ClaimableRewardContainer> bunkerRewardClaimWidgets;
	/**
	 * The same containers keyed by reward index, used to switch claim states.
	 */
	private IntMap<ClaimableRewardContainer> claimButtonMap;

	/**
	 * Non-null only between show and hide; onSubStateChanged relies on this to recreate the spark
	 * only while shown.
	 */
	private SparkUIEntity claimSpark;

	private Table warningSegment;

	private ILabel timer;
	private Table timerWrapper;
	private Cell<Table> timerCell;

	@Override
	protected void constructContent(Table content) {

		// Registration lets onSubStateChanged receive SubscriptionDataFetchedEvent.
		API.get(EventModule.class).registerEventListener(this);

		bunkerRewardClaimWidgets = new Array<>();
		claimButtonMap = new IntMap<>();

		rewardSegment = new BunkerSegmentWidget(I18NKeys.CLAIM_YOUR_REWARD.getKey());
		Table rewardSegmentContent = rewardSegment.getContent();
		rewardSegmentContent.pad(18, 20, 36, 20);
		rewardSegmentContent.defaults().space(20);
		rewardSegment.left().defaults().left();

		warningSegment = new Table();
		warningSegment.setBackground(Squircle.SQUIRCLE_50.getDrawable(ColorLibrary.TEA.getColor()));

		// Super adds the spine row first, so rows run spine, rewards, warning, then the
		// unsubscribe button.
		super.constructContent(content);

		content.add(rewardSegment).growX();
		content.row();
		content.add(warningSegment).grow();
		content.row();


		TextOffsetButton textOffsetButton = new TextOffsetButton(OffsetButton.Style.ORANGE_BIG, GameFont.BOLD_40, "Unsubscribe");

		textOffsetButton.setOnClick(() -> {
			DialogManager.show(SubscriptionsDialog.class);
		});

		textOffsetButton.getLabelCell().pad(30);

		content.add(textOffsetButton);

	}

	@Override
	protected Table constructBottomSegment() {

		// Depends on rewardSegment and warningSegment created in constructContent, which it fills
		// with reward containers and the warning text.
		Table bottomSegment = new Table();

		timerWrapper = new Table();

		ILabel warningTitle = Labels.make(FontSize.SIZE_36, FontType.BOLD, ColorLibrary.DORADO.getColor(), I18NKeys.COME_BACK_IN.getKey());
		timer = Labels.make(FontSize.SIZE_36, FontType.BOLD, ColorLibrary.PICTON_BLUE.getColor(), "");

		timerWrapper.add(warningTitle).left();
		timerWrapper.add(timer).right();

		// The cell is kept so removeTimer and addTimer can swap the timer row in and out.
		timerCell = bottomSegment.add(timerWrapper).padTop(25);


		bottomSegment.setBackground(Squircle.SQUIRCLE_50_BTM.getDrawable(ColorLibrary.WHITE.getColor()));

		// The loop index becomes the reward key used by the accumulation map and by claimReward.
		Array<ARewardPayload> rewards = GameData.get().getBunkerClubData().getRepeatPayload().getRewards();
		for(int i = 0; i < rewards.size; i++) {
			ARewardPayload rewardPayload = rewards.get(i);
			addReward(rewardPayload, i);
		}


		ILabel textWarningLabel = Labels.make(FontSize.SIZE_24, FontType.STROKED, ColorLibrary.WHITE.getColor(), I18NKeys.BUNKER_CLUB_SUBSCRIPTION_WARNING.getKey());
		textWarningLabel.setAlignment(Align.center);

		warningSegment.pad(40);
		warningSegment.padLeft(80);
		warningSegment.padRight(80);
		warningSegment.add(textWarningLabel);

		reEvaluateWidgetCounts();
		reEvaluateClaimButtons();

		return bottomSegment;
	}

	private void reEvaluateClaimButtons() {
		// A positive accumulation for an index marks it claimable; an absent key reads as 0 and
		// marks it claimed, so with {0:2} reward 0 is claimable and reward 1 claimed.
		for(IntMap.Entry<ClaimableRewardContainer> e: claimButtonMap) {
			int index = e.key;
			ClaimableRewardContainer claimableRewardContainer = e.value;

			SaveData saveData = API.get(SaveData.class);

			if(saveData.get().getSubscriptionSaveData().getRewardAccumulationMap().get(index, 0) > 0) {
				claimableRewardContainer.setClaimableState();
			} else {
				claimableRewardContainer.setClaimedState();
			}
		}
	}

	/**
	 * Matches the parent layout except that the bottom segment gets a 10 margin with none on top
	 * and no 200 minimum height.
	 */
	@Override
	protected Table constructContentWrapper() {
		Table contentWrapper = new Table();
		contentWrapper.add(titleSegment).growX();
		contentWrapper.row();
		contentWrapper.stack(constructContentBackground(), content).grow().padLeft(10).padRight(10);
		contentWrapper.row();
		contentWrapper.add(constructBottomSegment()).growX().pad(10).padTop(0);
		return contentWrapper;
	}

	private void removeTimer() {
		// Dropping the actor and zeroing height and padding collapses the row so no blank gap
		// remains.
		timerCell.setActor(null).height(0).pad(0);

	}

	public void addTimer() {
		timerCell.setActor(timerWrapper).height(60).padTop(25).padBottom(35);

	}
	@Override
	public void show() {
		super.show();
		// Layout runs first so the spark is placed from current sizes, 200 left of the segment's
		// right edge and 40 below its top.
		layout();
		claimSpark = SparkUIEntity.show(rewardSegment, rewardSegment.getWidth() - 200, rewardSegment.getHeight() - 40, false);

		reEvaluateWidgetCounts();
		reEvaluateClaimButtons();
		invalidateTimerAvailability();
	}

	@EventHandler
	public void onSubStateChanged(SubscriptionDataFetchedEvent event) {
		// Only recreated while shown, since hide clears claimSpark.
		if(claimSpark != null) {
			claimSpark.remove();
			claimSpark = SparkUIEntity.show(rewardSegment, rewardSegment.getWidth() - 200, rewardSegment.getHeight() - 40, false);
		}

		reEvaluateWidgetCounts();
		reEvaluateClaimButtons();
		invalidateTimerAvailability();

	}

	private void reEvaluateWidgetCounts() {
		// Update data from current state of accumulation 
		IntIntMap rewardAccumulationMap = API.get(SaveData.class).get().getSubscriptionSaveData().getRewardAccumulationMap();
        Array<ARewardPayload> rewards = GameData.get().getBunkerClubData().getRepeatPayload().getRewards();

		for(int i = 0; i < bunkerRewardClaimWidgets.size; i++) {

			// Absent or zero accumulation is raised to 1: a payload count of 50 with accumulation
			// 3 shows 150, and with 0 shows 50.
			int accumulationCount = Math.max(rewardAccumulationMap.get(i, 0), 1);

			// Assumes there are at least as many rewards as widgets, which holds when the widgets
			// were built from this same list.
			ARewardPayload rewardPayload = rewards.get(i);

			// Baseline count is the reward payload count, multiplied by how many should be given.
			// we need to at-least multiply once to look like we are receiving it.
			int overrideCount = rewardPayload.getCount() * accumulationCount;
			bunkerRewardClaimWidgets.get(i).setOverrideCount(overrideCount);
		}

	}

	private void invalidateTimerAvailability() {
		// Hides the timer while there are rewards waiting to be claimed
		if(API.get(SaveData.class).get().getSubscriptionSaveData().getRewardsToClaim() > 0) {
			removeTimer();
		} else {
			addTimer();
		}
	}

	@Override
	public void act(float delta) {
		super.act(delta);

		SubscriptionManager subscriptionManager = API.get(SubscriptionManager.class);
		long timestampOfNextClaimMillis = subscriptionManager.getTimestampOfNextClaimMillis("com.dralevia.zombieoutpost.bunkersociety");

		PlatformUtils platformUtils = API.get(PlatformUtils.class);
		long l = platformUtils.Misc().currentTimeMillis();
		// Seconds remaining as a float; 90500 ms left gives 90.5, shown as 90 after the int cast
		// truncates.
		float diff = (timestampOfNextClaimMillis - l) / 1000f;
		// Once the claim time has passed, each frame shows the loading text and calls
		// refetchIfNotFetching until a later timestamp arrives.
		if(diff <= 0) {
			timer.setText("Loading next rewards");
			subscriptionManager.refetchIfNotFetching();
		} else {
			timer.setText(MiscUtils.formatSeconds((int) diff));
		}

	}

	@Override
	public void hide() {
		super.hide();
		// Expects show to have set claimSpark; clearing it stops event updates from recreating the
		// spark while hidden.
		claimSpark.remove();
		claimSpark = null;
		API.get(SubscriptionManager.class).recheckButtonVisibility();
	}

	private void addReward(ARewardPayload rewardPayload, int index) {
		WidgetsContainer<ClaimableRewardContainer> bunkerSegmentWidgets = rewardSegment.getContent();

		ClaimableRewardContainer claimableRewardContainer = new ClaimableRewardContainer();
		claimableRewardContainer.setReward(rewardPayload);
		claimableRewardContainer.setClaimableState();
		// index is captured so each container claims its own reward slot.
		claimableRewardContainer.setOnClaim(() -> {
			API.get(SubscriptionManager.class).claimReward(index);
		});

		bunkerSegmentWidgets.add(claimableRewardContainer);
		// The matching GameData payload records this container as its source actor.
		GameData.get().getBunkerClubData().getRepeatPayload().getRewards().get(index).setSourceActor(claimableRewardContainer);
		bunkerRewardClaimWidgets.add(claimableRewardContainer);
		claimButtonMap.put(index, claimableRewardContainer);
	}

}
