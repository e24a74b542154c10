/*
 * Builds the main screen's root table: a MainLayout area on top, and below it a bottom strip with
 * a trade button slot, a fight button and a chat preview row. As an event listener it keeps these
 * widgets current. Live-fight level and encounter changes refresh the fight button, and loot queue
 * changes re-check its "new gear" toast. Each completed navigation swaps the trade slot between
 * the roadmap and ongoing-trade buttons, and AFK state changes resync the supply-run timer. Both
 * trade buttons share formatTradeProgressLabels to render the current trade location. The fight
 * button keeps its unlocked click action aside, so locking and unlocking can swap it with an
 * unlock-toast action.
 */
package com.dralevia.zombieoutpost.ui.main.layouts;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Layout;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.LevelMetaData;
import com.dralevia.zombieoutpost.data.LocationData;
import com.dralevia.zombieoutpost.data.RoadmapBlockedRunState;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.TradeRoadmapAfkStateChangedEvent;
import com.dralevia.zombieoutpost.events.missions.loot.AddedToLootQueueEvent;
import com.dralevia.zombieoutpost.events.missions.loot.RemovedFromLootQueueEvent;
import com.dralevia.zombieoutpost.events.nav.NavigationCompletedEvent;
import com.dralevia.zombieoutpost.game.GameLogic;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.BalanceFormulas;
import com.dralevia.zombieoutpost.logic.RoadmapAfkData;
import com.dralevia.zombieoutpost.logic.TradeAfkManager;
import com.dralevia.zombieoutpost.logic.TradeLevelManager;
import com.dralevia.zombieoutpost.logic.livefight.LiveFightSaveData;
import com.dralevia.zombieoutpost.logic.livefight.LiveFightSystem;
import com.dralevia.zombieoutpost.logic.livefight.event.LiveFightEncounterChangedEvent;
import com.dralevia.zombieoutpost.logic.livefight.event.LiveFightLevelChangedEvent;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.TradeNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.looting.LootingPageNotificationProvider;
import com.dralevia.zombieoutpost.rush.roadmap.FlagshipRushButton;
import com.dralevia.zombieoutpost.shop.and.offers.ui.shop.utilities.AnimatedStarsLayer;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.HighlightSystem;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.TableWithPointer;
import com.dralevia.zombieoutpost.ui.ToastSystem;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.buttons.ChatPreviewWidget;
import com.dralevia.zombieoutpost.ui.buttons.IMainLayoutButton;
import com.dralevia.zombieoutpost.ui.buttons.JuicyTextButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.pages.missions.LootingPage;
import com.dralevia.zombieoutpost.ui.pages.trade.entrance.TradeRoadmapPage;
import com.dralevia.zombieoutpost.ui.widgets.peaceful.PeacefulDisplayWidget;
import com.dralevia.zombieoutpost.ui.widgets.progress.bar.UniversalProgressBar;

public class BaseMainLayout extends Table implements MainLayoutButtonRegistrar, EventListener {

	/**
	 * Holds the registered side buttons; both registerButton overloads forward to it.
	 */
	private final MainLayout mainLayout;

	private PeacefulDisplayWidget peacefulDisplayWidget;
	private FightButton fightButton;
	private TradeRoadmapButton tradeRoadmapButton;
	private OngoingTradeButton ongoingTradeButton;
	/**
	 * Holds whichever trade button is current; it stays empty until updateTradeButton first runs.
	 */
	private Container<JuicyTextButton> tradeButtonContainer;
	/**
	 * Only assigned through the setter; this class never adds it to its own layout.
	 */
	private FlagshipRushButton flagshipRushButton;

	/**
	 * One shared instance, so the after-disable hook can remove exactly the listener that
	 * highlightTradeButton added.
	 */
	private final ClickListener highlightListener = new ClickListener() {
		@Override
		public void clicked (InputEvent event, float x, float y) {
			GameUI.getUIHighlightSystem().disableHighlight();
		}
	};

	public MainLayout getMainLayout () {
		return mainLayout;
	}

	public FightButton getFightButton () {
		return fightButton;
	}

	public PeacefulDisplayWidget getPeacefulDisplayWidget () {
		return peacefulDisplayWidget;
	}

	public FlagshipRushButton getFlagshipRushButton () {
		return flagshipRushButton;
	}

	public void setFlagshipRushButton (FlagshipRushButton flagshipRushButton) {
		this.flagshipRushButton = flagshipRushButton;
	}

	/**
	 * Assigned inside constructBottomSegment, which the constructor calls, so it is non-null once
	 * construction finishes.
	 */
	private ChatPreviewSlot chatPreviewSlot;

	public BaseMainLayout () {
		// Registration is what routes the @EventHandler methods below to this instance.
		API.get(EventModule.class).registerEventListener(this);

		mainLayout = new MainLayout();

		mainLayout.getLeftSegment().padTop(50);

		// Besides building the strip, this call creates both trade buttons, the fight button and
		// the chat slot that the fields refer to.
		Table bottomSegment = constructBottomSegment();
		// The main layout takes all remaining space, inset 74 from the top and 24 on each side;
		// the bottom strip only grows horizontally.
		add(mainLayout).grow().padTop(74f).padLeft(24f).padRight(24f);
		row();
		add(bottomSegment).growX();

		// Created here but never added to this table; other code reaches it through
		// getPeacefulDisplayWidget.
		peacefulDisplayWidget = new PeacefulDisplayWidget();
	}

	private Table constructBottomSegment () {
		tradeRoadmapButton = new TradeRoadmapButton();

		ongoingTradeButton = new OngoingTradeButton();

		tradeButtonContainer = new Container<>();
		// fill() makes whichever button is swapped in stretch to the container's cell, which the
		// defaults below size to 500 by 250.
		tradeButtonContainer.fill();


		fightButton = new FightButton();

		Table container = new Table();
		// These defaults apply to both cells: each 500x250, 100 apart, pushed to the bottom of the
		// strip.
		container.defaults().width(500).height(250).space(100).expandY().bottom();
		container.add(tradeButtonContainer);
		container.add(fightButton);

		Table wrapper = new Table();
		wrapper.add(container).growX().padBottom(40);
		// Ending the row here means anything attachTo adds to wrapper sits below the buttons.
		wrapper.row();

		chatPreviewSlot = ChatPreviewSlot.attachTo(wrapper);

		return wrapper;
	}

	@Override
	public void registerButton (IMainLayoutButton button, int squareScale, int angle) {
		mainLayout.registerButton(button, squareScale, angle);
	}

	/**
	 * Same as the interface overload but passes hideUnderCornerSquares through to MainLayout.
	 */
	public void registerButton (IMainLayoutButton mainLayoutButton, int squareScale, int angle, boolean hideUnderCornerSquares) {
		mainLayout.registerButton(mainLayoutButton, squareScale, angle, hideUnderCornerSquares);
	}

	/**
	 * Returns null until updateTradeButton has placed one of the two buttons in the container.
	 */
	public JuicyTextButton getTradeButton () {
		return tradeButtonContainer.getActor();
	}

	public void setChatPreviewActor (ChatPreviewWidget widget) {
		chatPreviewSlot.setActor(widget);
	}

	public void setChatPreviewVisible (boolean isVisible) {
		chatPreviewSlot.setVisible(isVisible);
	}

	/**
	 * The hooks are all set before highlight() is called. The highlight ends on a click of the
	 * button, on a click of the black layer, or through the after-enable runnable given 2f.
	 */
	public void highlightTradeButton () {
		tradeButtonContainer.addListener(highlightListener);

		HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();
		highlightSystem.setAfterEnableRunnable(highlightSystem::disableHighlight, 2f);
		highlightSystem.setOnBlackLayerClicked(highlightSystem::disableHighlight);
		// Detaching the listener when the highlight ends means later clicks on the trade button no
		// longer call into the highlight system.
		highlightSystem.setAfterDisableRunnable(() -> tradeButtonContainer.removeListener(highlightListener));

		// The cell is looked up so the highlight and the arrow, at angle 90 and distance 100f,
		// match the button's laid-out bounds.
		Cell cell = UIUtils.findCell(tradeButtonContainer);
		highlightSystem.highlight(tradeButtonContainer, cell);
		highlightSystem.showArrow(tradeButtonContainer, cell, 90, 100f);
	}

	/**
	 * Both buttons are kept as fields and only swapped in the container, so each keeps its own
	 * state between swaps. The choice depends on whether the main game level is entered.
	 */
	public void updateTradeButton () {
		SaveData saveData = API.get(SaveData.class);
		if (saveData.get().getMainGameLevelData().isEntered()) {
			tradeButtonContainer.setActor(ongoingTradeButton);
			ongoingTradeButton.update();
		} else {
			tradeButtonContainer.setActor(tradeRoadmapButton);
			tradeRoadmapButton.update();
		}
	}

	/**
	 * Shared by both trade buttons. With no current level both labels are blanked. Otherwise
	 * numbers are shown 1-based: location index 0 and local level 2 are formatted as 1 and 3.
	 */
	private static void formatTradeProgressLabels (ILabel locationTitleLabel, ILabel locationNumbersLabel) {
		LevelMetaData currentLevel = TradeLevelManager.getCurrentLevelMetaDatum();
		if (currentLevel == null) {
			locationTitleLabel.setText("");
			locationNumbersLabel.setText("");
			return;
		}

		Localization localization = API.get(Localization.class);
		LocationData location = currentLevel.getLocationData();
		locationTitleLabel.setText(localization.getTranslatedKey(location.getTitle()), false);
		locationNumbersLabel.format(location.getIndex() + 1, currentLevel.getLocalLevel() + 1);
	}

	@EventHandler
	public void onLiveFightLevelChangedEvent (LiveFightLevelChangedEvent event) {
		fightButton.update();
	}

	@EventHandler
	public void onLiveFightEncounterChangedEvent (LiveFightEncounterChangedEvent event) {
		fightButton.update();
	}

	/**
	 * Both loot queue handlers share a name; the event type picks the overload, and each one
	 * re-checks the toast.
	 */
	@EventHandler
	public void onLootQueueChanged (AddedToLootQueueEvent event) {
		fightButton.reevaluateNewGearToast();
	}

	@EventHandler
	public void onLootQueueChanged (RemovedFromLootQueueEvent event) {
		fightButton.reevaluateNewGearToast();
	}

	/**
	 * The trade button is refreshed after every navigation, while the fight button is only
	 * refreshed on arrival at HOME.
	 */
	@EventHandler
	public void onNavigationCompletedEvent (NavigationCompletedEvent event) {
		updateTradeButton();
		if (event.getState() == Navigation.NavigationState.HOME) {
			fightButton.update();
		}
	}

	@EventHandler
	public void onTradeRoadmapAfkStateChangedEvent (TradeRoadmapAfkStateChangedEvent event) {
		if (tradeRoadmapButton == null) {
			return;
		}
		tradeRoadmapButton.syncSupplyRunTimerImmediately();
	}

	/**
	 * Trade button used before the main game level is entered. A timer bubble above it counts down
	 * a blocked supply run.
	 */
	public static class TradeRoadmapButton extends JuicyTextButton {
		private static final float SUPPLY_RUN_TIMER_REFRESH_INTERVAL_SECONDS = 1f;

		private ILabel locationLabel;
		private ILabel locationNumbersLabel;
		private final Table supplyRunTimerLayer;
		private final SupplyRunTimerToast supplyRunTimerToast;
		/**
		 * Accumulates frame deltas only while the timer bubble is visible; it is reset on each
		 * refresh.
		 */
		private float supplyRunTimerRefreshTimer;

		public TradeRoadmapButton () {
			super(OffsetButton.Style.YELLOW_50_28, GameFont.STROKED_36, I18NKeys.TRADE.getKey());

			// When the current shortcut skips the roadmap, a click travels straight away;
			// otherwise it opens the roadmap page.
			setOnClick(() -> {
				if (TradeLevelManager.shouldSkipRoadmapForCurrentTradeShortcut()) {
					TradeLevelManager.onTravelClicked();
					return;
				}
				PageManager.show(TradeRoadmapPage.class);
			});

			NotificationsManager.registerButton(TradeNotificationProvider.class, this);

			supplyRunTimerToast = new SupplyRunTimerToast();
			// The bubble and its layer ignore touches so they never block clicks on the button
			// underneath.
			supplyRunTimerToast.setTouchable(Touchable.disabled);
			supplyRunTimerToast.setVisible(false);

			supplyRunTimerLayer = new Table();
			supplyRunTimerLayer.setFillParent(true);
			supplyRunTimerLayer.setTouchable(Touchable.disabled);
			// The fill-parent layer pins the bubble to the button's top edge, and the negative pad
			// lifts it 115 units above.
			supplyRunTimerLayer.add(supplyRunTimerToast).expand().top().padTop(-115f);
			addActor(supplyRunTimerLayer);

			update();
		}

		@Override
		protected void buildInner (Table inner) {
			// label and labelCell come from the superclass build, so they are adjusted only after
			// it runs.
			super.buildInner(inner);

			label.setEllipsis(true);
			label.setAlignment(Align.center);

			// A fixed 380 width together with ellipsis truncates long titles instead of widening
			// the button.
			labelCell.width(380f).pad(0f).expand(false, false);

			Color color = Color.valueOf("#9e5f24");
			locationLabel = Labels.make(GameFont.BOLD_28, color);
			locationLabel.setAlignment(Align.center);
			locationLabel.setDynamic(true);

			locationNumbersLabel = Labels.make(GameFont.BOLD_28, color, I18NKeys.TRADE_LOC_NUMBERS.getKey());
			locationNumbersLabel.setAlignment(Align.center);

			inner.row();
			inner.add(locationLabel).height(40).width(440).spaceTop(2);

			inner.row();
			inner.add(locationNumbersLabel).height(50).padTop(2);
		}

		public void update () {
			formatTradeProgressLabels(locationLabel, locationNumbersLabel);
			refreshSupplyRunTimer();
		}

		@Override
		public void act (float delta) {
			super.act(delta);
			// Once the bubble is hidden this countdown stops, so only update or
			// syncSupplyRunTimerImmediately can show it again.
			if (!supplyRunTimerToast.isVisible()) {
				return;
			}

			supplyRunTimerRefreshTimer += delta;
			// At 60 frames per second this is about 60 frames between refreshes; resetting to zero
			// drops any overshoot.
			if (supplyRunTimerRefreshTimer < SUPPLY_RUN_TIMER_REFRESH_INTERVAL_SECONDS) {
				return;
			}
			supplyRunTimerRefreshTimer = 0f;
			refreshSupplyRunTimer();
		}

		private void refreshSupplyRunTimer () {
			TradeAfkManager tradeAfkManager = API.get(TradeAfkManager.class);
			// Without a registered manager the bubble stays hidden.
			if (tradeAfkManager == null) {
				supplyRunTimerToast.setVisible(false);
				return;
			}

			RoadmapAfkData afkData = tradeAfkManager.refreshRoadmapCardData();
			// Only a run in the IN_PROGRESS state shows a countdown; any other state hides it.
			if (afkData.getRoadmapBlockedRunState() != RoadmapBlockedRunState.IN_PROGRESS) {
				supplyRunTimerToast.setVisible(false);
				return;
			}

			supplyRunTimerToast.setTimerText(MiscUtils.formatSeconds(afkData.getRemainingSeconds()));
			supplyRunTimerToast.setVisible(true);
		}

		/**
		 * Resetting the accumulator first means the next periodic refresh comes a full second
		 * after this one.
		 */
		public void syncSupplyRunTimerImmediately () {
			supplyRunTimerRefreshTimer = 0f;
			refreshSupplyRunTimer();
		}

		private static class SupplyRunTimerToast extends TableWithPointer {
			private final ILabel timerLabel;

			public SupplyRunTimerToast () {
				super(TableWithPointer.Style.builder()
					.bubbleBackgroundPath("main-screen-fight-notification-bg")
					.bottomPointerDrawablePath("main-screen-fight-notification-bg-arrow")
					.build());

				timerLabel = Labels.make(GameFont.STROKED_24, Color.valueOf("#ffd336"));
				timerLabel.setAlignment(Align.center);

				Image timerIcon = new Image(Resources.getDrawable("ui-time-icon"), Scaling.fit);

				setPointerAlignment(Align.bottom);
				setPointerYOffset(28f);
				// The padding is top 6, left 28, bottom 18, right 28; the larger bottom leaves
				// room above the pointer.
				getBubble().pad(6f, 28f, 18f, 28f).defaults().space(10f).center();
				getBubble().add(timerIcon).size(42f);
				// The minimum width keeps the bubble from resizing on every tick as the digits
				// change.
				getBubble().add(timerLabel).minWidth(150f);
			}

			public void setTimerText (CharSequence text) {
				timerLabel.setText(text);
				// pack resizes the bubble to fit the new text.
				pack();
			}
		}
	}

	/**
	 * Trade button used once the main game level is entered. A progress bar is overlaid on top of
	 * it.
	 */
	public static class OngoingTradeButton extends JuicyTextButton {

		private final TradeLevelProgressBarLayer progressBarLayer;

		private ILabel locationTitleLabel;
		private ILabel locationNumbersLabel;

		public OngoingTradeButton () {
			super(OffsetButton.Style.YELLOW_50_28, GameFont.STROKED_36, I18NKeys.TRADE.getKey());

			progressBarLayer = new TradeLevelProgressBarLayer();
			addActor(progressBarLayer);

			setOnClick(() -> {
				// Travels directly when allowed; otherwise it falls back to the roadmap page.
				if (TradeLevelManager.canTravelToCurrentTrade()) {
					GameLogic.travelToCurrentTrade();
				} else {
					PageManager.show(TradeRoadmapPage.class);
				}
			});

			NotificationsManager.registerButton(TradeNotificationProvider.class, this);

			update();
		}

		@Override
		protected void buildInner (Table inner) {
			// Unlike the other buttons, the labels are made before super.buildInner, and their
			// color is taken from the style's enabled border.
			Color color = style.getEnabledBorderColor();

			locationTitleLabel = Labels.make(GameFont.BOLD_28, color);
			locationTitleLabel.setAlignment(Align.center);
			locationTitleLabel.setDynamic(true);

			locationNumbersLabel = Labels.make(GameFont.BOLD_28, color, I18NKeys.TRADE_LOC_NUMBERS.getKey());
			locationNumbersLabel.setAlignment(Align.center);

			super.buildInner(inner);

			label.setAlignment(Align.center);

			labelCell.width(380f).pad(0f).expand(false, false);

			inner.row();
			inner.add(locationTitleLabel).height(50f).width(440f).spaceTop(2);

			inner.row();
			inner.add(locationNumbersLabel).height(50).padTop(2);
		}

		public void update () {
			formatTradeProgressLabels(locationTitleLabel, locationNumbersLabel);
			progressBarLayer.updateProgress();
		}


		/**
		 * Fill-parent overlay that shows the level progress as a fraction from 0 to 1.
		 */
		public static class TradeLevelProgressBarLayer extends Table {
			private final UniversalProgressBar progressBar;

			public TradeLevelProgressBarLayer () {
				progressBar = new UniversalProgressBar.Builder(
					Squircle.SQUIRCLE_20.getRegionName(),
					ColorLibrary.PICTON_BLUE.getColor()
				)
					.background(Squircle.SQUIRCLE_20.getRegionName(), ColorLibrary.WHITE.getColor())
					.border(Squircle.SQUIRCLE_20_BORDER_6.getRegionName(), Color.valueOf("#4a3427"))
					.shadow(Squircle.SQUIRCLE_25_BOTTOM_SHADOW.getRegionName(), Color.valueOf("#00000066"))
					.shine(Squircle.SQUIRCLE_4.getRegionName(), Color.valueOf("#ffffff80"))
					.maxProgress(1f)
					.speed(0.2f)
					.build();

				setFillParent(true);
				// The 480 wide bar is pinned to the top edge and raised 55 units above the button.
				add(progressBar).width(480f).expandY().top().padTop(-55f);

			}

			private void updateProgress () {
				BalanceFormulas formulas = API.get(BalanceFormulas.class);
				SaveData saveData = API.get(SaveData.class);

				// The bar takes a ratio against maxProgress 1f: 30 current out of 120 max fills it
				// to 0.25.
				float maxProgress = formulas.calcProgressMax();
				float currProgress = saveData.getLevelProgressCurr();

				progressBar.setCurrentProgress(currProgress / maxProgress, true);
			}

		}
	}

	/**
	 * Fight button that opens the looting page. It supports locked and unlocked click actions and
	 * a floating "new gear" toast.
	 */
	public static class FightButton extends JuicyTextButton {

		private ILabel locationNameLabel;
		private ILabel levelNumbersLabel;

		/**
		 * The last action passed to setOnClick; unlock restores it after a lock.
		 */
		private Runnable onUnlockedTouchUp;
		private final Table newGearToastLayer;
		private final NewGearToastHost newGearToastHost;
		private final NewGearToast newGearToast;

		public FightButton () {
			super(OffsetButton.Style.PURPLE_50_28, GameFont.STROKED_36, I18NKeys.FIGHT.getKey());

			// This goes through the override below, so the action is remembered and only applied
			// while the button is visually enabled.
			setOnClick(() -> {
				PageManager.show(LootingPage.class, true);
			});

			NotificationsManager.registerButton(LootingPageNotificationProvider.class, this);

			newGearToast = new NewGearToast();
			newGearToastHost = new NewGearToastHost(newGearToast);

			newGearToastLayer = new Table();
			newGearToastLayer.setFillParent(true);
			// The layer is built here but attached only by reevaluateNewGearToast. It sits 130
			// units above the button's top, with a toast height of 100.
			newGearToastLayer.add(newGearToastHost).height(100).expand().top().padTop(-130);

			update();
		}

		@Override
		protected void buildInner (Table inner) {
			super.buildInner(inner);

			label.setEllipsis(true);
			label.setAlignment(Align.center);

			labelCell.width(380f).pad(0f).expand(false, false);


			Color color = Color.valueOf("#68508e");
			locationNameLabel = Labels.make(GameFont.BOLD_28, color);
			locationNameLabel.setAlignment(Align.center);
			locationNameLabel.setDynamic(true);

			levelNumbersLabel = Labels.make(GameFont.BOLD_28, color, I18NKeys.FIGHT_LOC_NUMBERS.getKey());
			levelNumbersLabel.setAlignment(Align.center);

			inner.row();
			inner.add(locationNameLabel).height(40).width(440).spaceTop(2);

			inner.row();
			inner.add(levelNumbersLabel).height(50).padTop(2);
		}

		/**
		 * The unlock text is built once, at lock time, and captured by the lambda, so later
		 * language changes do not update it.
		 */
		public void lockByGlobalLevel (int unlockLevel) {
			GameData gameData = GameData.get();

			String levelKey = gameData.getLevelTitleFromGlobalLevel(unlockLevel);

			Localization localization = API.get(Localization.class);
			String levelTranslation = (String) localization.getTranslatedKey(levelKey);

			String content = API.get(Localization.class).format(I18NKeys.UNLOCKS_AT.getKey(), levelTranslation).toString();

			lock(() -> {
				ToastSystem toastSystem = ToastSystem.getInstance();
				toastSystem.showButtonUnlockToast(this, content);
			});
		}

		public void lockBySlotLevel (int slotIndex, int slotLevel) {
			GameData gameData = GameData.get();
			String slotKey = gameData.getSlotKeyByIndex(slotIndex);
			CharSequence levelTranslation = API.get(Localization.class).getTranslatedKey(slotKey);

			// The slot level is shown 1-based: slotLevel 2 appears as 3.
			String content = API.get(Localization.class).format(I18NKeys.UNLOCKS_AT_SLOT_LEVEL.getKey(), levelTranslation, slotLevel + 1).toString();

			lock(() -> {
				ToastSystem toastSystem = ToastSystem.getInstance();
				toastSystem.showButtonUnlockToast(this, content);
			});
		}

		/**
		 * Calling super.setOnClick bypasses the override, so the stored unlocked action survives
		 * the lock.
		 */
		private void lock (Runnable clickAction) {
			visuallyDisable();
			super.setOnClick(clickAction);
		}

		/**
		 * Restores whatever action was last stored, or null if setOnClick was never called.
		 */
		public void unlock () {
			visuallyEnable();
			super.setOnClick(onUnlockedTouchUp);
		}

		/**
		 * While the button is locked, a new action is only remembered and takes effect on unlock.
		 */
		@Override
		public void setOnClick (Runnable onClickAction) {
			this.onUnlockedTouchUp = onClickAction;

			if (visuallyEnabled == true) {
				super.setOnClick(onClickAction);
			}
		}

		/**
		 * Marks the button disabled and greys it, but leaves the current click action in place.
		 */
		@Override
		public void disable () {
			enabled = false;
			visuallyDisable();
		}

		public void update () {
			updateLevel();
			reevaluateNewGearToast();
		}

		/**
		 * Whether the layer has a parent acts as the "shown" flag, so repeated queue events with
		 * items still pending do not replay the entry animation.
		 */
		public void reevaluateNewGearToast () {
			SaveData saveData = API.get(SaveData.class);
			int lootQueueSize = saveData.get().getMissionsData().getDropQueue().size;
			if (lootQueueSize > 0) {
				if (!newGearToastLayer.hasParent()) {
					addActor(newGearToastLayer);
					// The toast is hidden just before the boink call.
					newGearToast.setVisible(false);
					newGearToast.showNewGearToast(() -> {
						newGearToast.floatNewGearToast();
					});
				}
			} else {
				if (newGearToastLayer.hasParent()) {
					newGearToastLayer.remove();
					// Recentering after removal puts the toast back at its rest position for the
					// next time it appears.
					newGearToastHost.centerToast();
				}
			}
		}

		private void updateLevel () {
			LiveFightSaveData save = LiveFightSystem.getSave();

			// Saved values are zero-based. Location 0, level 4 and encounter 2 show as "1-5"
			// followed by 3.
			int location = save.getLocation() + 1;
			int level = save.getLevel() + 1;
			int encounter = save.getEncounter() + 1;

			Localization localization = API.get(Localization.class);
			CharSequence translatedTitle = localization.getTranslatedKey(LiveFightSystem.getCurrentLocationMeta().getTitle());
			locationNameLabel.setText(translatedTitle, false);

			CharSequence levelNumbers = MiscUtils.append(location, "-", level);
			levelNumbersLabel.format(levelNumbers, encounter);
		}

		/**
		 * Sizes itself from the toast's preferred size and positions the toast directly, rather
		 * than through a cell.
		 */
		private static class NewGearToastHost extends Table {

			private final NewGearToast newGearToast;

			public NewGearToastHost (NewGearToast newGearToast) {
				this.newGearToast = newGearToast;

				setTouchable(Touchable.disabled);
				addActor(newGearToast);
			}

			@Override
			public float getPrefWidth () {
				return newGearToast.getPrefWidth();
			}

			@Override
			public float getPrefHeight () {
				return newGearToast.getPrefHeight();
			}

			@Override
			public void layout () {
				super.layout();

				// Do not fight table layout; the toast animation moves the actor itself.
				if (newGearToast.getActions().isEmpty()) {
					centerToast();
				}
			}

			@Override
			protected void sizeChanged () {
				super.sizeChanged();
				// A size change recenters even during the float animation, because the old
				// coordinates no longer fit the new bounds.
				centerToast();
			}

			private void centerToast () {
				newGearToast.pack();
				// A host 300 wide with a toast 200 wide gives x = 50.
				newGearToast.setPosition(
					(getWidth() - newGearToast.getWidth()) / 2f,
					(getHeight() - newGearToast.getHeight()) / 2f
				);
			}
		}

		private static class NewGearToast extends TableWithPointer {
			/**
			 * The rest position captured when the float starts; the up-and-down motion oscillates
			 * around it.
			 */
			private float baseX, baseY;

			private Image newGearIcon;

			public NewGearToast () {
				super(TableWithPointer.Style.builder()
					.bubbleBackgroundPath("main-screen-fight-notification-bg")
					.bottomPointerDrawablePath("main-screen-fight-notification-bg-arrow")
					.build());

				Table content = constructContent();
				setPointerAlignment(Align.bottom);
				setPointerYOffset(28f);

				getBubble().add(content);

				// The stars are added after the bubble, so they draw over it.
				AnimatedStarsLayer layer = new AnimatedStarsLayer(); {
					layer.addStar(0.04f, 0.9f, 38);
					layer.addStar(0.7f, 0.8f, 30);
					layer.addStar(0.9f, 0.1f, 39);
				}
				addActor(layer);
			}

			private Table constructContent () {
				ILabel label = Labels.make(GameFont.STROKED_24, Color.valueOf("#ffd336"), I18NKeys.NEW_GEAR.getKey());

				newGearIcon = new Image(Resources.getDrawable("main-screen-fight-notification"));
				newGearIcon.setScaling(Scaling.fit);

				Table content = new Table();
				content.pad(5f, 30f, 20f, 30f).defaults().space(7f);
				content.add(label);
				content.add(newGearIcon).size(79f);

				return content;
			}

			public void showNewGearToast (Runnable onBoink) {
				// onBoink runs right after the boink is started, not when it finishes.
				MiscUtils.boinkActor(this, 0.3f, 0f, true);

				onBoink.run();
			}

			public void floatNewGearToast () {
				// Deferred to the next frame and validated parent-first, so getX and getY read the
				// laid-out position rather than a stale one.
				Gdx.app.postRunnable(() -> {
					if (getParent() instanceof Layout) {
						((Layout) getParent()).validate();
					}
					validate();

					float duration = 1.65f;
					float amplitude = 10f;

					baseX = getX();
					baseY = getY();
					// Moves between 10 units above and 10 below the base, 1.65 seconds each way,
					// with a full cycle of 3.3 seconds, until the actions are cleared.
					addAction(Actions.forever(Actions.sequence(
						Actions.moveTo(baseX, baseY + amplitude, duration, Interpolation.sine),
						Actions.moveTo(baseX, baseY - amplitude, duration, Interpolation.sine)
					)));

					// The icon wiggles in rotation on top of the vertical float.
					MiscUtils.wiggleRotateActor(newGearIcon, 4f, 0.2f, 2f, 3, Interpolation.sine);
				});
			}
		}
	}
}
