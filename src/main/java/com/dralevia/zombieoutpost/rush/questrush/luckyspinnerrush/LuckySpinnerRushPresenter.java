/*
 * Drives the lucky-spinner screen of a quest rush: it builds the spinner wheel, spin buttons,
 * milestone rewards, reward-chance list and quest dialog from the rush descriptor, and keeps them
 * in step with the controller's save state. A spin goes through the controller's token check, the
 * wheel widget's reward roll, reward grants, slot drop counting and the wheel animation, and then
 * token consumption updates the counters and labels. Spine actors found anywhere in the view are
 * sorted by the animations they own and played at show, spin start and spin end. The nested
 * presenters show the main reward, each milestone reward and per-rarity drop chances recomputed
 * from the state model on every apply.
 */
package com.dralevia.zombieoutpost.rush.questrush.luckyspinnerrush;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntIntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.SnapshotArray;
import com.esotericsoftware.spine.AnimationState;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.engine.sceneuix.AUIXPresenter;
import com.dralevia.engine.sceneuix.UIXScene;
import com.dralevia.engine.sceneuix.elements.UIXImage;
import com.dralevia.engine.sceneuix.elements.UIXLabel;
import com.dralevia.engine.sceneuix.elements.UIXScroll;
import com.dralevia.engine.sceneuix.elements.UIXSpine;
import com.dralevia.engine.sceneuix.elements.UIXTable;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.leaderboard.LeaderboardDetailedResponseDataModel;
import com.dralevia.zombieoutpost.data.lucky.spinner.LuckySpinnerRewardsData;
import com.dralevia.zombieoutpost.events.missions.MissionCurrencyChangedEvent;
import com.dralevia.zombieoutpost.game.GameLogic;
import com.dralevia.zombieoutpost.game.gamelogic.TransactionManager;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.rush.GlobalRushControllerNotificationProvider;
import com.dralevia.zombieoutpost.rush.questrush.QuestRushController;
import com.dralevia.zombieoutpost.rush.questrush.QuestRushDialog;
import com.dralevia.zombieoutpost.rush.questrush.QuestRushModel;
import com.dralevia.zombieoutpost.rush.questrush.QuestRushStateModel;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.dialogs.EmptyDialog;
import com.dralevia.zombieoutpost.ui.uix.components.UIXJuicyCostButton;
import com.dralevia.zombieoutpost.ui.widgets.LuckySpinnerWidget;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;
import com.dralevia.zombieoutpost.ui.widgets.ZombieHeadMovingBackground;
import com.dralevia.zombieoutpost.ui.widgets.leaderboard.ALeaderboardOwnWidget;
import com.dralevia.zombieoutpost.ui.widgets.leaderboard.ALeaderboardRowWidget;
import com.dralevia.zombieoutpost.ui.widgets.leaderboard.juicy.JuicyLeaderboardOwnRowWidget;
import com.dralevia.zombieoutpost.ui.widgets.leaderboard.juicy.JuicyLeaderboardRowWidget;
import com.dralevia.zombieoutpost.ui.widgets.reward.ClaimableRewardContainer;
import com.dralevia.zombieoutpost.ui.widgets.reward.IClaimableContainer;

/**
 * Registers itself on the EventModule when built, so spinner currency changes anywhere refresh the
 * token label and the button notifications.
 */
public class LuckySpinnerRushPresenter extends QuestRushDialog.RushPresenter implements EventListener {

	/**
	 * Token cost and count label of the single-spin button; spin() passes the same number to the
	 * wheel roll and to token consumption.
	 */
	private final int singleSpinCount = 1;
	/**
	 * Token cost and count label of the multi-spin button, used like singleSpinCount.
	 */
	private final int multipleSpinCount = 10;

	private LuckySpinnerMainRewardPresenter mainRewardPresenter;
	private LuckySpinnerWidget spinnerWidget;
	/**
	 * Full-size touchable overlay that is added to the dialog only while a spin animates, so a tap
	 * anywhere ends the animation at once; onSpinComplete removes it.
	 */
	private Table skipLayer;
	private UIXJuicyCostButton singleSpinButton;
	private UIXJuicyCostButton multipleSpinButton;
	private LuckySpinnerRewardListDialogPresenter rewardListDialog;
	private LuckySpinnerQuestsDialogPresenter questDialog;
	private UIXTable trainRewardsContainer;
	private final Array<LuckySpinnerTrainRewardPresenter> trainRewardPresenters = new Array<>();
	/**
	 * Spines that own a "spin" animation; they play it from spin start until onSpinComplete puts
	 * them back to "idle".
	 */
	private final Array<SpineActor> spinesToLoopOnSpin = new Array<>();
	/**
	 * Spines that own a "pop-up" animation, played once each time the dialog starts showing.
	 */
	private final Array<SpineActor> spinesToPopUpOnShow = new Array<>();
	/**
	 * Spines that own a "single-spin" animation, started and stopped together with
	 * spinesToLoopOnSpin.
	 */
	private final Array<SpineActor> spinesToSpinOnSpin = new Array<>();

	public Array<LuckySpinnerTrainRewardPresenter> getTrainRewardPresenters() {
		return trainRewardPresenters;
	}

	public UIXTable getTrainRewardsContainer() {
		return trainRewardsContainer;
	}

	public LuckySpinnerRushPresenter(QuestRushDialog dialog) {
		super(dialog);
		API.get(EventModule.class).registerEventListener(this);
	}

	/**
	 * The order matters: the spinner and the train presenters must exist before the counters and
	 * label refreshes that follow read or update them, and the spin buttons must be found before
	 * refreshSpinButtons sets their notification state.
	 */
	@Override
	public void initFromDescriptor(QuestRushController controller) {
		super.initFromDescriptor(controller);

		initBackgroundAnimation();
		initSpinner();
		initSpinButtons();
		initTrain();
		initSpinSpines();
		updateSpinTokenCountLabel();
		refreshSpinButtons();
		updateTotalSpinsLabel();
		updateTrainRewardStatus();
	}

	/**
	 * Builds the quests dialog content even when the scene has no quest button, so getQuestsScroll
	 * and the quest countdown still have a view to use.
	 */
	@Override
	protected void initQuests () {
		UIXScene sceneRef = view().getSceneRef();

		UIXTable questButton = get("questButton", UIXTable.class);
		UIXTable questButtonContent;

		UIXTable content = (UIXTable) (questDialog = sceneRef.makeFromLibrary("questsDialogContent", LuckySpinnerQuestsDialogPresenter.class, false))
				.elem();

		UIXTable questContainer = content.get("questContainer", UIXTable.class);
		initQuests(questContainer);

		if (questButton == null) {
			return;
		}

		questButtonContent = questButton.get("questButtonContent", UIXTable.class);

		// Each click bounces the button content, then shows a generic EmptyDialog holding the
		// prebuilt quests content instead of building new content each time.
		questButton.addListener(new ClickListener() {
			@Override
			public void clicked (InputEvent event, float x, float y) {
				if (questButtonContent != null) {
					MiscUtils.boinkActor(questButtonContent, 0.2f, 0);
				}
				super.clicked(event, x, y);

				DialogManager.show(EmptyDialog.class).setContent(content);
				// deferred to the next frame
				Gdx.app.postRunnable(dialog::scrollToFirstClaimableQuest);
			}
		});
	}

	/**
	 * Puts a moving zombie-head pattern over the "zombie-head" table, reusing that table's own
	 * background drawable, tinting it and taking out the gradient overlay; nothing happens if the
	 * scene lacks the table.
	 */
	private void initBackgroundAnimation () {
		UIXTable zombieHead = findView("zombie-head", UIXTable.class);
		if (zombieHead == null) {
			return;
		}
		ZombieHeadMovingBackground zombieHeadMovingBackground = new ZombieHeadMovingBackground();
		zombieHeadMovingBackground.setBackground(zombieHead.getBackground());
		zombieHeadMovingBackground.patternSpace(300, 190);
		zombieHeadMovingBackground.tint(Color.valueOf("#372a24"));
		zombieHeadMovingBackground.removeActor(zombieHeadMovingBackground.getGradientOverlay());
		zombieHead.addActor(zombieHeadMovingBackground);
	}

	/**
	 * Builds the wheel inside "spinnerContainer": the main-reward view sits in the centre slot,
	 * the slot layout comes from initLuckySpinnerConfig, and per-slot drop counts from the save
	 * state are loaded so limited slots start with the right counts.
	 */
	private void initSpinner () {
		UIXTable spinnerContainer = get("spinnerContainer", UIXTable.class);
		if (spinnerContainer == null) {
			return;
		}

		LuckySpinnerMainRewardPresenter luckySpinnerMainRewardPresenter = constructLuckySpinnerMainRewardPresenter();
		LuckySpinnerWidget.LuckySpinnerConfig luckySpinnerConfig = initLuckySpinnerConfig();

		spinnerWidget = new LuckySpinnerWidget();

		spinnerWidget.setMainSlotContent(luckySpinnerMainRewardPresenter.view());
		spinnerWidget.initSlots(luckySpinnerConfig);
		spinnerWidget.setSlotsDropCount(getSaveState().getSlotsDropCount());

		spinnerContainer.add(spinnerWidget).grow();

		// skip layer
		{
			// Made here but not attached; spin() adds it over the dialog for the length of each
			// animation.
			skipLayer = new Table();
			skipLayer.setFillParent(true);
			skipLayer.setTouchable(Touchable.enabled);
			skipLayer.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					// Taps between spins do nothing, so the overlay cannot end an animation that
					// is not running.
					if (!spinnerWidget.isAnimating()) {
						return;
					}
					spinnerWidget.completeAnimation();
				}
			});
		}

		LuckySpinnerRewardsData spinnerRewardsData = rushDescriptor.getUnifiedRewards().getSpinnerData();

		{
			// The reward-chance list is built once and reused; apply() later refreshes its chances
			// from the state model.
			rewardListDialog = view().getSceneRef()
					.makeFromLibrary("rewardListDialogContent", LuckySpinnerRewardListDialogPresenter.class, false);
			rewardListDialog.setData(spinnerRewardsData);

			UIXTable rewardChanceInfoButton = luckySpinnerMainRewardPresenter.get("rewardChanceInfoButton", UIXTable.class);
			if (rewardChanceInfoButton != null) {
				rewardChanceInfoButton.addListener(new ClickListener() {
					@Override
					public void clicked(InputEvent event, float x, float y) {
						super.clicked(event, x, y);

						DialogManager.show(EmptyDialog.class).setContent(rewardListDialog.view());
					}
				});
			}
		}

		{
			// Returning here ends initSpinner, which is safe only because the skip toggle is its
			// last step.
			UIXTable skipSegment = luckySpinnerMainRewardPresenter.get("skipSegment", UIXTable.class);
			if (skipSegment == null) {
				return;
			}
			skipSegment.setTouchable(Touchable.enabled);
			UIXImage checkMark = skipSegment.get("checkMark", UIXImage.class);
			checkMark.setVisible(spinnerWidget.isSkipByDefault());

			// Each tap flips the widget's skip-by-default flag and sets the check mark to the new
			// value, so the two stay in step.
			skipSegment.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					super.clicked(event, x, y);
					MiscUtils.boinkActor(skipSegment, -0.1f, 0, 0.2f, false);
					boolean skipByDefault = spinnerWidget.isSkipByDefault();
					spinnerWidget.setSkipByDefault(!skipByDefault);
					checkMark.setVisible(!skipByDefault);
				}
			});
		}
	}

	/**
	 * Makes one milestone presenter per train reward in descriptor order, each tied to the
	 * controller so it can claim; the container and list are cleared first so a repeat call does
	 * not add duplicates.
	 */
	private void initTrain () {
		trainRewardsContainer = get("trainRewardsContainer", UIXTable.class);
		if (trainRewardsContainer == null) {
			return;
		}

		Array<LuckySpinnerRewardsData.TrainRewardData> trainRewardsData = rushDescriptor.getUnifiedRewards().getSpinnerData()
				.getTrainRewardsData();

		LuckySpinnerRushController controller = getController();
		trainRewardsContainer.clearChildren();
		trainRewardPresenters.clear();

		UIXScene sceneRef = view().getSceneRef();

		for (LuckySpinnerRewardsData.TrainRewardData trainRewardData : trainRewardsData) {
			LuckySpinnerTrainRewardPresenter presenter = sceneRef.makeFromLibrary("trainReward", LuckySpinnerTrainRewardPresenter.class, false);
			presenter.setData(trainRewardData);
			presenter.initController(controller);
			trainRewardsContainer.add(presenter.view());
			trainRewardPresenters.add(presenter);
		}

		// Run here as well as after each spin, so the remaining-spins label is right as soon as
		// the train exists.
		updateSpinsLeftForFinalTrainRewardLabel();
	}

	/**
	 * Clears the three spine lists before walking the whole view again, so repeated init does not
	 * add the same spine twice.
	 */
	private void initSpinSpines () {
		spinesToLoopOnSpin.clear();
		spinesToSpinOnSpin.clear();
		spinesToPopUpOnShow.clear();

		fetchAllSpinSpines((Group) elem.view());

		// Plays "pop-up" on every matching spine each time the dialog starts showing, not only the
		// first time.
		dialog.addOnShowStart(() -> {
			for (SpineActor spineActor : spinesToPopUpOnShow) {
				spineActor.playAnimation("pop-up", false);
			}
		});
	}

	/**
	 * Walks the actor tree depth first: direct children are sorted by fetchSpinSpines, then every
	 * child Group is searched the same way.
	 */
	private void fetchAllSpinSpines (Group group) {

		SnapshotArray<Actor> children = group.getChildren();

		fetchSpinSpines(children);

		for (Actor actor : children) {
			if (actor instanceof Group) {
				Group childGroup = (Group) actor;
				fetchAllSpinSpines(childGroup);
			}
		}
	}

	/**
	 * A spine that owns more than one of the three animations is added to each matching list.
	 */
	private void fetchSpinSpines (SnapshotArray<Actor> children) {
		for (Actor actor : children) {
			if (!(actor instanceof SpineActor)) {
				continue;
			}

			SpineActor spine = (SpineActor) actor;

			if (spine.findAnimation("spin") != null) {
				spinesToLoopOnSpin.add(spine);
			}

			if (spine.findAnimation("pop-up") != null) {
				spinesToPopUpOnShow.add(spine);
			}

			if (spine.findAnimation("single-spin") != null) {
				spinesToSpinOnSpin.add(spine);
			}

			// After "single-spin", "pop-up" or "spin" completes, the spine goes back to a looping
			// "idle"; other animation names are left alone.
			spine.getState().addListener(new AnimationState.AnimationStateAdapter() {
				@Override
				public void complete (AnimationState.TrackEntry entry) {
					super.complete(entry);
					String animationName = entry.getAnimation().getName();
					switch (animationName) {
						case "single-spin":
						case "pop-up":
						case "spin":
							spine.playAnimation("idle", true);
					}
				}
			});
		}
	}

	/**
	 * Both buttons charge the spinner currency, with costs of 1 and 10 tokens; a missing button is
	 * skipped, and the shared "currencyIcon" shows the currency's drawable.
	 */
	private void initSpinButtons () {
		singleSpinButton = get("singleSpinButton", UIXJuicyCostButton.class);

		ICurrency spinnerCurrency = getController().getSpinnerCurrency();

		if (singleSpinButton != null) {
			singleSpinButton.setCost(Cost.make(spinnerCurrency, singleSpinCount));
			singleSpinButton.getAdditionalTextLabel().format(singleSpinCount);
			singleSpinButton.setOnClick(() -> {
				spin(singleSpinCount);
			});
		}

		multipleSpinButton = get("multipleSpinButton", UIXJuicyCostButton.class);

		if (multipleSpinButton != null) {
			multipleSpinButton.setCost(Cost.make(spinnerCurrency, multipleSpinCount));
			multipleSpinButton.getAdditionalTextLabel().format(multipleSpinCount);
			multipleSpinButton.setOnClick(() -> {
				spin(multipleSpinCount);
			});
		}

		UIXImage currencyIcon = get("currencyIcon", UIXImage.class);
		if (currencyIcon != null) {
			currencyIcon.setDrawable(spinnerCurrency.getDrawable());
		}
	}

	/**
	 * After the base class builds the rows, every juicy row, the own row and the in-line own row
	 * named "rewards-own-leaderboard-row" get the spinner currency's drawable as their points
	 * icon, so scores show as spins.
	 */
	@Override
	public void setLeaderboardData(LeaderboardDetailedResponseDataModel leaderboardData) {
		super.setLeaderboardData(leaderboardData);

		Drawable currencyDrawable = getController().getSpinnerCurrency().getDrawable();

		for (ALeaderboardRowWidget value : leaderboard.getWidgets().values()) {
			if (value instanceof JuicyLeaderboardRowWidget) {
				JuicyLeaderboardRowWidget juicyLeaderboardRowWidget = (JuicyLeaderboardRowWidget) value;
				juicyLeaderboardRowWidget.setPointsDrawable(currencyDrawable);
			}
		}

		ALeaderboardOwnWidget ownWidget = leaderboard.getOwnWidget();
		if (ownWidget instanceof JuicyLeaderboardOwnRowWidget) {
			JuicyLeaderboardOwnRowWidget juicyLeaderboardOwnRowWidget = (JuicyLeaderboardOwnRowWidget) ownWidget;
			juicyLeaderboardOwnRowWidget.setPointsDrawable(currencyDrawable);
		}

		JuicyLeaderboardOwnRowWidget inLineOwnRowWidget = findView("rewards-own-leaderboard-row", JuicyLeaderboardOwnRowWidget.class);
		if (inLineOwnRowWidget != null) {
			inLineOwnRowWidget.setPointsDrawable(currencyDrawable);
		}
	}

	/**
	 * The state model for this rush is always a LuckySpinnerRushStateModel; passing it on lets the
	 * milestones redraw their claimed state and the reward list recompute its chances.
	 */
	@Override
	public void apply(QuestRushStateModel stateModel) {
		super.apply(stateModel);
		LuckySpinnerRushStateModel luckySpinnerRushStateModel = (LuckySpinnerRushStateModel) stateModel;

		for (LuckySpinnerTrainRewardPresenter trainRewardPresenter : trainRewardPresenters) {
			trainRewardPresenter.apply(luckySpinnerRushStateModel);
		}

		if (rewardListDialog != null) {
			rewardListDialog.apply(luckySpinnerRushStateModel);
		}
	}

	/**
	 * Also stores the presenter in mainRewardPresenter, which updateSpinsLeftForMainRewardLabel
	 * needs later.
	 */
	private LuckySpinnerMainRewardPresenter constructLuckySpinnerMainRewardPresenter () {
		LuckySpinnerRewardsData spinnerRewardsData = rushDescriptor.getUnifiedRewards().getSpinnerData();
		int spinsLeftForMainReward = getSpinsLeftForMainReward();

		mainRewardPresenter = view().getSceneRef()
				.makeFromLibrary("luckySpinnerMainReward", LuckySpinnerMainRewardPresenter.class, false);
		LuckySpinnerRushController controller = (LuckySpinnerRushController) dialog.getController();
		mainRewardPresenter.setData(spinnerRewardsData.getMainRewardData(), spinsLeftForMainReward,
				controller.isMainRewardDropLimitReached());

		// Uses the icon of the main reward's first payload, at a fixed 500 by 500 size with fit
		// scaling, as the image attached to the spine bone.
		Image rewardIcon = new Image(spinnerRewardsData.getMainRewardData().getReward().getRewards().first().getIcon(), Scaling.fit);
		rewardIcon.setSize(500, 500);

		rewardIcon.setVisible(false);

		UIXSpine spinnerSpine = mainRewardPresenter.get("spinner-spine", UIXSpine.class);

		// The icon is taken off the bone when showing starts and put back with a bounce when
		// showing completes, so it shows up only once the dialog is fully open.
		dialog.addOnShowStart(() -> spinnerSpine.detachActorFromBone("spinner-reward"));

		dialog.addOnShowComplete(() -> {
			MiscUtils.boinkActor(rewardIcon, 0.2f, 0.1f, true);
			spinnerSpine.attachActorToBone("spinner-reward", rewardIcon);
		});

		return mainRewardPresenter;
	}

	/**
	 * Makes one slot config per wheel reward, reading wheel data from index 0: a fancy reward
	 * takes a 2 by 1 slot and a plain one a 1 by 1 slot.
	 */
	private LuckySpinnerWidget.LuckySpinnerConfig initLuckySpinnerConfig () {
		Array<LuckySpinnerWidget.SlotConfig> slotConfigs = new Array<>();

		LuckySpinnerRewardsData spinnerRewardsData = rushDescriptor.getUnifiedRewards().getSpinnerData();
		int rows = spinnerRewardsData.getRows();
		int cols = spinnerRewardsData.getCols();
		Array<LuckySpinnerRewardsData.WheelRewardData> wheelRewardsData = spinnerRewardsData.getWheelRewardsData();

		// each fancy slot takes two cells, so the slot count shrinks as they are found
		int number = 0;
		// The loop bound is (cols + rows) * 2 - 4 minus the fancy slots found so far. For example,
		// 4 rows and 5 columns give 14; if index 3 is fancy the bound drops to 13, so indices 0 to
		// 12 are read and 13 slots fill the 14 cells.
		for (int i = 0; i < (cols + rows) * 2 - 4 - number; i++) {
			LuckySpinnerRewardsData.WheelRewardData wheelRewardData = wheelRewardsData.get(i);
			if (wheelRewardData.isFancy()) {
				number += 1;
				LuckySpinnerWidget.SlotConfig slotConfig = new LuckySpinnerWidget.SlotConfig(2, 1);
				slotConfigs.add(slotConfig);
			} else {
				LuckySpinnerWidget.SlotConfig slotConfig = new LuckySpinnerWidget.SlotConfig(1, 1);
				slotConfigs.add(slotConfig);
			}
		}

		LuckySpinnerWidget.LuckySpinnerConfig luckySpinnerConfig = new LuckySpinnerWidget.LuckySpinnerConfig();
		luckySpinnerConfig.setSlotsConfig(slotConfigs);
		luckySpinnerConfig.setData(spinnerRewardsData);

		return luckySpinnerConfig;
	}

	/**
	 * Formats the remaining event time once and writes it to each countdown label that exists in
	 * the scene, and to the quest dialog's own countdown.
	 */
	@Override
	protected void updateMainCountdown () {
		int timeInSecondsLeftTillEventEnd = getTimeInSecondsLeftTillEventEnd();
		CharSequence countdownString = MiscUtils.formatSeconds(timeInSecondsLeftTillEventEnd);

		updateCountdown("mainCountdown", countdownString);
		updateCountdown("mainCountdownRankRewards", countdownString);
		updateCountdown("mainCountdownLuckySpinner", countdownString);
		updateCountdown("mainCountdownRankPlayers", countdownString);
		updateCountdown("mainCountdownOffers", countdownString);

		if (questDialog != null) {
			UIXLabel questCountdown = questDialog.get("questCountdown", UIXLabel.class);
			questCountdown.setText(countdownString);
		}
	}

	/**
	 * Labels whose text is a format pattern take the time through format(); when format() throws,
	 * the time is set as plain text instead.
	 */
	private void updateCountdown (String mainCountdown, CharSequence countdownString) {
		UIXLabel view = findView(mainCountdown, UIXLabel.class);
		if (view == null) {
			return;
		}
		try {
			view.format(countdownString);
		} catch (Exception e) {
			view.setText(countdownString);
		}
	}

	/**
	 * Events for other currencies are ignored; for the spinner currency the token count and the
	 * buttons' affordability notifications are refreshed.
	 */
	@EventHandler
	public void onMissionCurrencyChangedEvent (MissionCurrencyChangedEvent event) {
		if (event.getCurrencyType().equals(getController().getSpinnerCurrency())) {
			updateSpinTokenCountLabel();
			refreshSpinButtons();
		}
	}

	/**
	 * Runs one purchase of spinCount spins: guard checks, the reward roll, grants and slot counts,
	 * the animation, then token consumption.
	 */
	private void spin (int spinCount) {
		if (spinnerWidget == null) {
			return;
		}

		// A second tap while the wheel is still turning is ignored, so rewards are never rolled
		// for a spin whose animation has not ended.
		if (spinnerWidget.isAnimating()) {
			return;
		}

		LuckySpinnerRushController controller = getController();
		// When the player cannot pay, the game logic is told the currency transaction failed, and
		// nothing is rolled or charged.
		if (!controller.canSpin(spinCount)) {
			API.get(GameLogic.class).onMissionCurrencyTransactionFailed(controller.getSpinnerCurrency());
			return;
		}

		// Read before consumeSpinToken moves the guaranteed counter, so the roll sees how many
		// spins were left before this purchase.
		int spinsLeftForMainReward = getSpinsLeftForMainReward();
		QuestRushModel model = controller.getModel();
		String eventId = model.getEventId();
		String eventName = QuestRushDialog.constructEventName(model.getViewId(), model.getDescriptorId());

		IntIntMap slotMap = getSaveState().getSlotsDropCount();

		// The wheel widget picks spinCount rewards; resetGuaranteedDrop is passed in so the widget
		// can set the guaranteed counter in the save state back to zero.
		Array<LuckySpinnerRewardsData.WheelRewardData> rewards = spinnerWidget
				.calculateRewardsForSpins(spinCount, this::resetGuaranteedDrop, spinsLeftForMainReward);

		for (LuckySpinnerRewardsData.WheelRewardData reward : rewards) {
			// Analytics attributes are set before the grant, and the drop event is sent from the
			// grant's completion callback.
			LuckySpinnerRushController.AnalyticsHandler.setupWheelRewardAnalyticsAttributes(reward, eventId, eventName, bucketId);

			API.get(TransactionManager.class).grantReward(reward.getReward(), () -> {
				LuckySpinnerRushController.AnalyticsHandler.fireWheelRewardDrop(reward, model.getEventId(), eventName, bucketId);
			}, true);

			// Adds one to the drop count of the reward's slot, starting from 0 for a slot with no
			// drops yet; these counts feed canBeDropped and the remaining-quantity labels.
			slotMap.getAndIncrement(reward.getSlot(), 0, 1);
		}

		// Added before the animation starts so a tap can skip it; onSpinComplete removes it.
		dialog.addActor(skipLayer);

		onSpinStart();

		// onSpinComplete runs when the animation ends, either naturally or through
		// completeAnimation from the skip layer.
		spinnerWidget.animateSpin(this::onSpinComplete);

		// Tokens are taken after the rewards are rolled and the animation is started.
		consumeSpinToken(spinCount);
	}

	protected void onSpinStart () {
		for (SpineActor spineActor : spinesToLoopOnSpin) {
			spineActor.playAnimation("spin");
		}

		for (SpineActor spineActor : spinesToSpinOnSpin) {
			spineActor.playAnimation("single-spin");
		}
	}

	/**
	 * Reloads the save state's slot drop counts into the widget so limited slots reflect this
	 * spin's drops, takes off the skip layer and sets both spin-driven spine groups back to
	 * "idle".
	 */
	protected void onSpinComplete () {
		spinnerWidget.setSlotsDropCount(getSaveState().getSlotsDropCount());

		skipLayer.remove();

		for (SpineActor spineActor : spinesToLoopOnSpin) {
			spineActor.playAnimation("idle");
		}

		for (SpineActor spineActor : spinesToSpinOnSpin) {
			spineActor.playAnimation("idle");
		}
	}

	/**
	 * The controller's save state is always this rush's LuckySpinnerRushStateModel.
	 */
	private LuckySpinnerRushStateModel getSaveState () {
		return (LuckySpinnerRushStateModel) getController().getSaveState();
	}

	private LuckySpinnerRushController getController () {
		return (LuckySpinnerRushController) dialog.getController();
	}

	/**
	 * Passed to the wheel widget in spin(), which calls it to restart the guaranteed main-reward
	 * count from zero.
	 */
	private void resetGuaranteedDrop () {
		LuckySpinnerRushStateModel saveState = getSaveState();
		saveState.setGuaranteedRewardCounter(0);
	}

	/**
	 * Spins still needed for the guaranteed main reward, the required count minus the counter. For
	 * example, 50 required and a counter of 45 gives 5.
	 */
	private int getSpinsLeftForMainReward() {
		LuckySpinnerRushStateModel saveState = getSaveState();
		int guaranteedRewardCounter = saveState.getGuaranteedRewardCounter();
		int requiredRewardsForMainDrop = rushDescriptor.getUnifiedRewards().getSpinnerData().getRequiredSpinsForGuaranteedWheelReward();
		return requiredRewardsForMainDrop - guaranteedRewardCounter;
	}

	/**
	 * Spends the tokens, adds spinCount to the rush's total value, moves the guaranteed counter
	 * forward, refreshes the labels that depend on these, and finally reports the save state as
	 * changed so it is stored.
	 */
	private void consumeSpinToken (int spinCount) {
		LuckySpinnerRushController controller = getController();
		LuckySpinnerRushStateModel saveState = getSaveState();

		// Checked again here, and nothing is charged if the player can no longer pay.
		if (!controller.canSpin(spinCount)) {
			return;
		}

		controller.consumeSpinToken(spinCount);
		// A pooled BigNumber carries the spin count into updateTotalValue and is freed right
		// after.
		BigNumber totalValue = BigNumber.pool();
		totalValue.set(spinCount);
		controller.updateTotalValue(totalValue, false);
		totalValue.free();

		int guaranteedRewardCounter = saveState.getGuaranteedRewardCounter();
		LuckySpinnerRewardsData spinnerRewardsData = rushDescriptor.getUnifiedRewards().getSpinnerData();
		int requiredRewardsForMainDrop = spinnerRewardsData.getRequiredSpinsForGuaranteedWheelReward();
		guaranteedRewardCounter += spinCount;
		// The stored counter wraps at the requirement, which must be positive since it is the
		// modulo divisor. For example, 50 required, a counter of 45 and a 10-spin purchase give
		// 55, which is stored as 5.
		saveState.setGuaranteedRewardCounter(guaranteedRewardCounter % requiredRewardsForMainDrop);

		// Uses the unwrapped sum, so the main-reward analytics event fires whenever this purchase
		// reaches or passes the requirement; in the example above, 55 >= 50 fires it.
		if (guaranteedRewardCounter >= requiredRewardsForMainDrop) {
			LuckySpinnerRushController.AnalyticsHandler.fireMainWheelRewardDrop(spinnerRewardsData.getMainRewardData(), saveState.getTotalValue().toNativeInt());
		}

		updateTotalSpinsLabel();
		updateTrainRewardStatus();
		updateSpinsLeftForFinalTrainRewardLabel();
		updateSpinsLeftForMainRewardLabel();

		// Called last so the reported state already has the new counter and total.
		controller.reportSaveStateChanged();
	}

	/**
	 * Shows the controller's current spinner token count in "spinnerVoucherCountLabel", if that
	 * label exists.
	 */
	private void updateSpinTokenCountLabel () {
		UIXLabel spinTokenCountLabel = get("spinnerVoucherCountLabel", UIXLabel.class);
		if (spinTokenCountLabel == null) {
			return;
		}

		spinTokenCountLabel.setText(getController().getSpinTokenCount());
	}

	private void refreshSpinButtons () {
		applySpinButtonState(singleSpinButton, singleSpinCount);
		applySpinButtonState(multipleSpinButton, multipleSpinCount);
	}

	/**
	 * Shows the button's notification only while the controller says spinCount spins can be paid
	 * for.
	 */
	private void applySpinButtonState (UIXJuicyCostButton button, int spinCount) {
		if (button == null) {
			return;
		}

		boolean canSpin = getController().canSpin(spinCount);
		button.showNotification(canSpin);
	}

	/**
	 * Shows the rush's total spin value in its friendly string form.
	 */
	private void updateTotalSpinsLabel () {
		UIXLabel totalSpinsLabel = get("totalSpinsLabel", UIXLabel.class);
		if (totalSpinsLabel == null) {
			return;
		}

		LuckySpinnerRushStateModel saveState = getSaveState();
		totalSpinsLabel.setText(saveState.getTotalValue().getFriendlyString());
	}

	/**
	 * Every milestone gets the total spin count as an int, and each one decides whether it is in
	 * progress, claimable or claimed.
	 */
	private void updateTrainRewardStatus () {
		BigNumber totalValue = getSaveState().getTotalValue();
		int totalSpins = totalValue.toNativeInt();
		for (LuckySpinnerTrainRewardPresenter trainRewardPresenter : trainRewardPresenters) {
			trainRewardPresenter.updateProgress(totalSpins);
		}
	}

	/**
	 * Both labels must exist or nothing is changed, because they swap visibility.
	 */
	private void updateSpinsLeftForFinalTrainRewardLabel () {
		UIXLabel spinsLeftForFinalTrainRewardsLabel = get("spinsLeftForFinalTrainRewardLabel", UIXLabel.class);
		UIXLabel allTrainRewardsAchievedLabel = get("allTrainRewardsAchievedLabel", UIXLabel.class);

		if (spinsLeftForFinalTrainRewardsLabel == null) {
			return;
		}

		if (allTrainRewardsAchievedLabel == null) {
			return;
		}

		int totalSpins = getSaveState().getTotalValue().toNativeInt();
		LuckySpinnerRewardsData spinnerRewardsData = rushDescriptor.getUnifiedRewards().getSpinnerData();
		int maxTrainRewardRequirement = spinnerRewardsData.getMaxTrainRewardRequirement();

		// For example, a final requirement of 200 with 150 spins done shows 50; at 200 or more the
		// value is 0 or less.
		int remainingSpins = maxTrainRewardRequirement - totalSpins;
		spinsLeftForFinalTrainRewardsLabel.format(remainingSpins);

		// Once nothing remains, the achieved label replaces the countdown label.
		boolean allTrainRewardsUnlocked = remainingSpins <= 0;

		allTrainRewardsAchievedLabel.setVisible(allTrainRewardsUnlocked);
		spinsLeftForFinalTrainRewardsLabel.setVisible(!allTrainRewardsUnlocked);
	}

	/**
	 * Relies on mainRewardPresenter, which initSpinner creates.
	 */
	private void updateSpinsLeftForMainRewardLabel () {
		LuckySpinnerRushController controller = (LuckySpinnerRushController) dialog.getController();
		mainRewardPresenter.setSpinsLeftForMainReward(getSpinsLeftForMainReward(), controller.isMainRewardDropLimitReached());
	}

	@Override
	public UIXScroll getQuestsScroll () {
		return questDialog.get("questRewardScroll", UIXScroll.class);
	}

	@Override
	protected Class<? extends ALeaderboardOwnWidget> getLeaderboardOwnRowWidgetClass () {
		return JuicyLeaderboardOwnRowWidget.class;
	}

	/**
	 * One milestone reward on the spin train, showing progress, claimable or claimed from the
	 * total spin count and the collected indices in the state model.
	 */
	public static class LuckySpinnerTrainRewardPresenter extends AUIXPresenter<UIXTable, LuckySpinnerRushStateModel> {

		private LuckySpinnerRushController controller;
		private LuckySpinnerRewardsData.TrainRewardData data;
		/**
		 * The last total spin count passed in, kept so apply() can redraw with fresh claimed data
		 * without a new count.
		 */
		private int progress;
		private final ClaimableRewardContainer claimableRewardContainer = new ClaimableRewardContainer();

		public LuckySpinnerRewardsData.TrainRewardData getData () {
			return data;
		}

		/**
		 * Tapping the claim container always goes to claim().
		 */
		public LuckySpinnerTrainRewardPresenter() {
			claimableRewardContainer.setOnClaim(this::claim);
		}

		/**
		 * Puts the claimable container into "rewardContainer" and keeps the controller for claims
		 * and notification updates.
		 */
		public void initController(LuckySpinnerRushController controller) {
			this.controller = controller;
			UIXTable rewardContainer = get("rewardContainer", UIXTable.class);
			rewardContainer.clearChildren();
			rewardContainer.add(claimableRewardContainer).grow();
		}

		/**
		 * Only the first payload of the train reward is shown in the container.
		 */
		public void setData (LuckySpinnerRewardsData.TrainRewardData data) {
			this.data = data;
			claimableRewardContainer.setReward(data.getReward().getRewards().first());
		}

		/**
		 * Claimed wins over everything else; otherwise the state is progress below the requirement
		 * and claimable at or above it. For example, a requirement of 100 shows progress at 80 and
		 * claimable at 100.
		 */
		public void updateProgress (int progress) {
			this.progress = progress;

			if (isClaimed()) {
				setClaimed();
				updateLabels(IClaimableContainer.State.CLAIMED);
				return;
			}

			int requirement = data.getRequirement();
			if (progress < requirement) {
				claimableRewardContainer.disableAllViews();
				updateLabels(IClaimableContainer.State.PROGRESS);
				return;
			}

			claimableRewardContainer.setClaimableState();
			updateLabels(IClaimableContainer.State.CLAIMABLE);
			// Each time a milestone becomes claimable the global rush notification is refreshed
			// for this controller.
			NotificationsManager.getNotification(GlobalRushControllerNotificationProvider.class).update(controller);
		}

		public void setClaimed () {
			claimableRewardContainer.setClaimedState();
			updateLabels(IClaimableContainer.State.CLAIMED);
		}

		/**
		 * All three labels are hidden first, and then only the one for the state is shown; the
		 * progress label is filled with progress and requirement.
		 */
		public void updateLabels (IClaimableContainer.State state) {
			UIXLabel progressLabel = get("progressLabel", UIXLabel.class);
			UIXLabel claimedLabel = get("claimedLabel", UIXLabel.class);
			UIXLabel claimLabel = get("claimLabel", UIXLabel.class);

			progressLabel.setVisible(false);
			claimedLabel.setVisible(false);
			claimLabel.setVisible(false);

			switch (state) {
				case CLAIMABLE:
					claimLabel.setVisible(true);
					break;
				case CLAIMED:
					claimedLabel.setVisible(true);
					break;
				case PROGRESS:
					progressLabel.setVisible(true);
					progressLabel.format(progress, data.getRequirement());
					break;
			}
		}

		/**
		 * Does nothing once this milestone is collected; otherwise it asks the controller to claim
		 * all train rewards, not only this one.
		 */
		public void claim () {
			if (isClaimed()) {
				return;
			}

			controller.claimAllTrainRewards();
		}

		/**
		 * Redraws with the stored progress once dataCache holds the new collected indices.
		 */
		@Override
		public void apply (LuckySpinnerRushStateModel dataCache) {
			super.apply(dataCache);
			updateProgress(progress);
		}

		/**
		 * Before the first apply there is no cache, so the milestone counts as unclaimed.
		 */
		private boolean isClaimed () {
			if (dataCache == null) {
				return false;
			}

			return dataCache.getCollectedTrainRewards().contains(data.getIndex());
		}
	}

	/**
	 * Centre slot of the wheel: it shows how many spins are left for the guaranteed main reward,
	 * or a claimed label once the drop limit is reached, and opens reward details on touch.
	 */
	public static class LuckySpinnerMainRewardPresenter extends AUIXPresenter<UIXTable, LuckySpinnerRushStateModel> {

		/**
		 * The main reward's drop limit; a value of 1 picks the "after" wording of the spins-left
		 * label.
		 */
		private int limit;

		/**
		 * Picks a visibility with the limit not yet reached; setData then calls
		 * setSpinsLeftForMainReward, which applies the real flag.
		 */
		private void setLimit (int limit) {
			this.limit = limit;
			updateLabelsVisibility(false);
		}

		/**
		 * All three labels must exist or nothing changes; they are hidden first, and then only the
		 * claimed label or one of the spin-info labels is shown.
		 */
		private void updateLabelsVisibility (boolean dropLimitReached) {
			UIXLabel mainRewardSpinInfoLabel = get("mainRewardSpinInfoLabel", UIXLabel.class);
			UIXLabel mainRewardSpinInfoAfterLabel = get("mainRewardSpinInfoAfterLabel", UIXLabel.class);
			UIXLabel mainRewardSpinInfoLabelClaimed = get("mainRewardSpinInfoLabelClaimed", UIXLabel.class);

			if (mainRewardSpinInfoLabel == null) {
				return;
			}

			if (mainRewardSpinInfoAfterLabel == null) {
				return;
			}

			if (mainRewardSpinInfoLabelClaimed == null) {
				return;
			}

			mainRewardSpinInfoLabel.setVisible(false);
			mainRewardSpinInfoAfterLabel.setVisible(false);
			mainRewardSpinInfoLabelClaimed.setVisible(false);

			if (dropLimitReached) {
				mainRewardSpinInfoLabelClaimed.setVisible(true);
			} else {
				if (limit == 1) {
					mainRewardSpinInfoAfterLabel.setVisible(true);
				}else if (limit != 1) {
					mainRewardSpinInfoLabel.setVisible(true);
				}
			}
		}

		/**
		 * Both spin-info labels get the count so either can be shown, and visibility is then
		 * picked from the flag and the limit.
		 */
		public void setSpinsLeftForMainReward (int spinsLeft, boolean dropLimitReached) {
			UIXLabel mainRewardSpinInfoLabel = get("mainRewardSpinInfoLabel", UIXLabel.class);
			UIXLabel mainRewardSpinInfoAfterLabel = get("mainRewardSpinInfoAfterLabel", UIXLabel.class);

			if (mainRewardSpinInfoLabel != null) {
				mainRewardSpinInfoLabel.format(spinsLeft);
			}

			if (mainRewardSpinInfoAfterLabel != null) {
				mainRewardSpinInfoAfterLabel.format(spinsLeft);
			}

			updateLabelsVisibility(dropLimitReached);
		}

		public void setData(LuckySpinnerRewardsData.WheelRewardData mainRewardData, int spinsLeftForMainReward, boolean dropLimitReached) {
			// Must come before setSpinsLeftForMainReward, since the label choice reads limit.
			setLimit(mainRewardData.getLimit());

			ARewardPayload rewardPayload = mainRewardData.getReward().getRewards().first();

			initClickListener(rewardPayload);

			setSpinsLeftForMainReward(spinsLeftForMainReward, dropLimitReached);
		}

		/**
		 * Shows the main reward's details from touch-down instead of a full click, using the
		 * runnable built from its first payload.
		 */
		private void initClickListener (ARewardPayload rewardPayload) {
			UIXTable mainRewardClickListenerLayer = get("mainRewardClickListenerLayer", UIXTable.class);
			if (mainRewardClickListenerLayer == null) {
				return;
			}

			Runnable clickRunnable = UIUtils.getOnRewardClickRunnable(mainRewardClickListenerLayer, rewardPayload, false);

			mainRewardClickListenerLayer.addListener(new ClickListener() {
				@Override
				public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
					clickRunnable.run();
					return super.touchDown(event, x, y, pointer, button);
				}
			});
		}
	}

	public static class LuckySpinnerQuestsDialogPresenter extends AUIXPresenter<UIXTable, LuckySpinnerRushStateModel> {
	}

	/**
	 * Reward-chance list: it groups the wheel rewards into rarity segments and shows each reward's
	 * drop chance and remaining quantity for the current state.
	 */
	public static class LuckySpinnerRewardListDialogPresenter extends AUIXPresenter<UIXTable, LuckySpinnerRushStateModel> {

		private LuckySpinnerRewardsData spinnerRewardsData;

		private final Array<DropsByRaritySegmentPresenter> dropsByRaritySegmentPresenters = new Array<>();

		/**
		 * Rebuilds the segments from scratch, clearing both the content table and the presenter
		 * list, so it can be called again with new data.
		 */
		public void setData (LuckySpinnerRewardsData spinnerRewardsData) {
			this.spinnerRewardsData = spinnerRewardsData;

			UIXTable dropsByRarityContent = get("dropsByRarityContent", UIXTable.class);
			dropsByRarityContent.clearChildren();

			UIXScene sceneRef = view().getSceneRef();

			Array<LuckySpinnerRewardsData.WheelRewardData> wheelRewardsData = spinnerRewardsData.getWheelRewardsData();

			// Groups wheel rewards by rarity value and keeps the descriptor order within each
			// group.
			ObjectMap<Integer, Array<LuckySpinnerRewardsData.WheelRewardData>> rewardsGroupedByRarity = new ObjectMap<>();

			for (LuckySpinnerRewardsData.WheelRewardData wheelRewardData : wheelRewardsData) {
				int rarity = wheelRewardData.getRarity();

				if (!rewardsGroupedByRarity.containsKey(rarity)) {
					rewardsGroupedByRarity.put(rarity, new Array<>());
				}

				rewardsGroupedByRarity.get(rarity).add(wheelRewardData);
			}

			dropsByRaritySegmentPresenters.clear();

			// Sorted in ascending order and walked from the end, so segments are added from the
			// highest rarity value down. For example, rarities 1, 3 and 2 give segments 3, 2, 1.
			Array<Integer> raritiesSorted = rewardsGroupedByRarity.keys().toArray();
			raritiesSorted.sort();

			for (int i = raritiesSorted.size - 1; i >= 0; i--) {
				int rarity = raritiesSorted.get(i);
				Array<LuckySpinnerRewardsData.WheelRewardData> rewardsOfRarity = rewardsGroupedByRarity.get(rarity);

				DropsByRaritySegmentPresenter dropsByRaritySegmentPresenter = sceneRef
						.makeFromLibrary("rewardListDialogDropsByRaritySegment", DropsByRaritySegmentPresenter.class, false);
				dropsByRaritySegmentPresenter.setData(rarity, rewardsOfRarity);

				dropsByRaritySegmentPresenters.add(dropsByRaritySegmentPresenter);

				UIXTable dropsByRaritySegment = dropsByRaritySegmentPresenter.view();
				dropsByRarityContent.add(dropsByRaritySegment).growX().row();
			}
		}

		/**
		 * Works out once whether the next draw is the guaranteed main reward and the total weight
		 * of droppable rewards, then passes both to every segment.
		 */
		@Override
		public void apply (LuckySpinnerRushStateModel dataCache) {
			super.apply(dataCache);

			boolean guaranteedMainRewardOnNextDraw = isGuaranteedMainRewardOnNextDraw(dataCache);
			float totalActiveChanceWeight = calculateActiveTotalDropWeight(dataCache, guaranteedMainRewardOnNextDraw);

			for (DropsByRaritySegmentPresenter dropsByRaritySegmentPresenter : dropsByRaritySegmentPresenters) {
				dropsByRaritySegmentPresenter.apply(dataCache, totalActiveChanceWeight, guaranteedMainRewardOnNextDraw);
			}
		}

		/**
		 * Sums the weights of rewards whose slot is under its drop limit. For example, weights 10,
		 * 30 and 60 with the 30 slot used up give 70. It returns 0 when the next draw is
		 * guaranteed.
		 */
		private float calculateActiveTotalDropWeight (LuckySpinnerRushStateModel stateModel, boolean guaranteedMainRewardOnNextDraw) {
			if (spinnerRewardsData == null) {
				return 0;
			}

			if (guaranteedMainRewardOnNextDraw) {
				return 0;
			}

			float total = 0;

			Array<LuckySpinnerRewardsData.WheelRewardData> wheelRewardsData = spinnerRewardsData.getWheelRewardsData();
			for (LuckySpinnerRewardsData.WheelRewardData wheelRewardData : wheelRewardsData) {
				if (canBeDropped(wheelRewardData, stateModel)) {
					total += wheelRewardData.getWeight();
				}
			}

			return total;
		}

		/**
		 * True only when the main reward can still drop and exactly one spin is left before the
		 * guarantee. For example, 50 required with a counter of 49 gives true.
		 */
		private boolean isGuaranteedMainRewardOnNextDraw (LuckySpinnerRushStateModel stateModel) {
			if (spinnerRewardsData == null) {
				return false;
			}

			if(!canBeDropped(spinnerRewardsData.getMainRewardData(), stateModel)) {
				return false;
			}

			int spinsLeftForMainReward = spinnerRewardsData.getRequiredSpinsForGuaranteedWheelReward() - stateModel.getGuaranteedRewardCounter();

			return spinsLeftForMainReward == 1;
		}

		/**
		 * Rewards without a limit can always drop; limited ones can drop while their slot's drop
		 * count, 0 if the slot never dropped, is below the limit. For example, limit 3 with 3
		 * drops gives false.
		 */
		private static boolean canBeDropped (LuckySpinnerRewardsData.WheelRewardData wheelRewardData, LuckySpinnerRushStateModel stateModel) {
			if (!wheelRewardData.hasLimit()) {
				return true;
			}

			int slot = wheelRewardData.getSlot();
			int dropCount = stateModel.getSlotsDropCount().get(slot, 0);
			int limit = wheelRewardData.getLimit();

			if (dropCount >= limit) {
				return false;
			}

			return true;
		}

		/**
		 * One rarity section holding a widget for each reward of that rarity and a title taken
		 * from the resolved draw rarity.
		 */
		public static class DropsByRaritySegmentPresenter extends AUIXPresenter<UIXTable, LuckySpinnerRushStateModel> {

			private final Array<LimitedRewardPresenter> limitedRewardPresenters = new Array<>();
			private final WidgetsContainer<UIXTable> widgetsContainer = new WidgetsContainer<>(3, 20);

			public DropsByRaritySegmentPresenter() {
				widgetsContainer.center().left().defaults().width(300).growY();
			}

			/**
			 * Replaces the previous reward widgets and presenters, so repeated calls do not add
			 * up.
			 */
			public void setData(int rarity, Array<LuckySpinnerRewardsData.WheelRewardData> rewards) {
				UIXTable rewardsContainer = get("rewardsContainer", UIXTable.class);
				rewardsContainer.clearChildren();
				rewardsContainer.add(widgetsContainer).grow();

				limitedRewardPresenters.clear();

				UIXScene sceneRef = view().getSceneRef();

				for (LuckySpinnerRewardsData.WheelRewardData reward : rewards) {
					LimitedRewardPresenter limitedRewardPresenter = sceneRef
							.makeFromLibrary("rewardListDialogDropByRarityWidget", LimitedRewardPresenter.class, false);
					limitedRewardPresenter.setData(reward);

					limitedRewardPresenters.add(limitedRewardPresenter);
					widgetsContainer.add(limitedRewardPresenter.view());
				}

				UIXLabel rarityLabel = get("rarityLabel", UIXLabel.class);
				if (rarityLabel != null) {
					rarityLabel.setText(LuckySpinnerRushController.resolveDrawRarity(rarity).getTitle());
				}
			}

			@Override
			public void apply (LuckySpinnerRushStateModel dataCache) {
				super.apply(dataCache);
			}

			/**
			 * Stores the state through the one-argument apply, then gives each reward presenter
			 * the shared total weight and guarantee flag.
			 */
			public void apply (LuckySpinnerRushStateModel dataCache, float totalActiveChanceWeight, boolean guaranteedMainRewardOnNextDraw) {
				apply(dataCache);

				for (LimitedRewardPresenter limitedRewardPresenter : limitedRewardPresenters) {
					limitedRewardPresenter.apply(dataCache, totalActiveChanceWeight, guaranteedMainRewardOnNextDraw);
				}
			}

			/**
			 * One reward entry in the chance list, showing its chance and, for limited rewards,
			 * how many are left out of the limit.
			 */
			public static class LimitedRewardPresenter extends AUIXPresenter<UIXTable, LuckySpinnerRushStateModel> {

				private LuckySpinnerRewardsData.WheelRewardData reward;

				/**
				 * The reward widget is shown at 200 units with its own limit badge hidden, because
				 * the quantity label shows the remaining count.
				 */
				public void setData (LuckySpinnerRewardsData.WheelRewardData reward) {
					this.reward = reward;

					UIXTable rarityRewardContainer = get("rarityRewardContainer", UIXTable.class);

					if (rarityRewardContainer != null) {
						rarityRewardContainer.clearChildren();

						LuckySpinnerRushRewardWidgetWrapper<?> luckySpinnerRushRewardWidgetWrapper = LuckySpinnerRushRewardWidgetWrapper
								.make(reward, false);
						luckySpinnerRushRewardWidgetWrapper.hideLimit();

						rarityRewardContainer.add(luckySpinnerRushRewardWidgetWrapper).size(200f);
					}
				}

				@Override
				public void apply (LuckySpinnerRushStateModel dataCache) {
					super.apply(dataCache);
				}

				/**
				 * Does nothing until setData has given it a reward.
				 */
				public void apply (LuckySpinnerRushStateModel dataCache, float totalActiveChanceWeight, boolean guaranteedMainRewardOnNextDraw) {
					apply(dataCache);

					if (reward == null) {
						return;
					}

					{
						UIXLabel chanceLabel = get("chanceLabel", UIXLabel.class);
						if (chanceLabel != null) {
							float chance = calculateChance(dataCache, totalActiveChanceWeight, guaranteedMainRewardOnNextDraw);
							chanceLabel.format(formatChance(chance));
						}
					}

					{
						// The quantity row is emptied on each apply and the wrapper is put back
						// only for limited rewards.
						UIXTable quantityContainer = get("quantityContainer", UIXTable.class);
						quantityContainer.clearChildren();

						UIXTable quantityLabelWrapper = get("quantityLabelWrapper", UIXTable.class);

						if (quantityLabelWrapper != null) {
							UIXLabel quantityLabel = quantityLabelWrapper.get("quantityLabel", UIXLabel.class);

							// Remaining amount is the limit minus the slot's drop count. For
							// example, limit 3 with 1 drop shows 2 of 3.
							int limit = reward.getLimit();
							quantityLabel.format(limit - dataCache.getSlotsDropCount().get(reward.getSlot(), 0), limit);

							if (limit != 0) {
								quantityContainer.add(quantityLabelWrapper);
							}
						}

					}
				}

				/**
				 * The guarantee check must come first: the total weight is 0 when the next draw is
				 * guaranteed, so the weight path would give 0 even for the main reward.
				 */
				private float calculateChance (LuckySpinnerRushStateModel dataCache, float totalActiveChanceWeight, boolean guaranteedMainRewardOnNextDraw) {
					if (guaranteedMainRewardOnNextDraw) {
						if (reward.isMain()) {
							return 1;
						} else {
							return 0;
						}
					}

					// With no droppable weight every chance is 0, which also keeps the division
					// below from dividing by zero.
					if (totalActiveChanceWeight <= 0) {
						return 0;
					}

					if (!canBeDropped(reward, dataCache)) {
						return 0;
					}

					// For example, weight 10 out of an active total of 70 gives about 0.143.
					float rewardWeight = reward.getWeight();

					return rewardWeight / totalActiveChanceWeight;
				}

				/**
				 * Chances under one percent get three fraction digits and others two. For example,
				 * 0.005 is 0.5 percent and uses three.
				 */
				private String formatChance (float chanceDecimal) {
					float percents = chanceDecimal * 100;
					int fractionDigits = percents < 1 ? 3 : 2;
					return MiscUtils.formatPercent(chanceDecimal, false, false, fractionDigits);
				}
			}
		}
	}
}
