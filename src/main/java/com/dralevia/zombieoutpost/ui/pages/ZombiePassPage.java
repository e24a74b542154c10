/*
 * Builds a full-screen page for a tiered reward pass. The page stacks a looping Spine banner, a
 * header with a progress bar, a tasks button and a countdown, a row of three tier indicators, and
 * a scrollable grid of three reward columns with a level column and a translucent locked overlay
 * on top. loadRewards fills the columns from game data and sets maxLevel. loadPage, run on a later
 * frame, reads save data, sets the unlocked level and places the overlay. act then eases the
 * overlay's height toward the unlocked level each frame and refreshes rows as its top edge crosses
 * them. Because setLevel rejects any level above maxLevel, loadRewards has to run before a nonzero
 * level is accepted.
 */
package com.dralevia.zombieoutpost.ui.pages;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Scaling;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Event;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.engine.logic.TimerManager;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.audio.AudioManager;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.ZombiePassSaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.game.ZombiePassGameData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.zombiepass.ZombiePassQuestsNotificationProvider;
import com.dralevia.zombieoutpost.logic.zombiepass.ZombiePassCurrency;
import com.dralevia.zombieoutpost.logic.zombiepass.ZombiePassSystem;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.buttons.EasyOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.EasyTextButton;
import com.dralevia.zombieoutpost.ui.dialogs.zombiepass.ZombiePassTasksDialog;
import com.dralevia.zombieoutpost.ui.main.AFullScreenPage;
import com.dralevia.zombieoutpost.ui.widgets.zombiepass.ZombiePassFreeColumn;
import com.dralevia.zombieoutpost.ui.widgets.zombiepass.ZombiePassLevelColumn;
import com.dralevia.zombieoutpost.ui.widgets.zombiepass.ZombiePassLevelWidget;
import com.dralevia.zombieoutpost.ui.widgets.zombiepass.ZombiePassPremiumColumn;
import com.dralevia.zombieoutpost.ui.widgets.zombiepass.ZombiePassProColumn;
import com.dralevia.zombieoutpost.ui.widgets.zombiepass.ZombiePassProgressBar;
import com.dralevia.zombieoutpost.ui.widgets.zombiepass.ZombiePassRewardWidget;
import com.dralevia.zombieoutpost.ui.widgets.zombiepass.ZombiePassTicket;
import com.dralevia.zombieoutpost.ui.widgets.zombiepass.ZombiePassTypeIndicatorWidget;

/**
 * The page registers itself with the EventModule when it is constructed.
 */
public class ZombiePassPage extends AFullScreenPage implements EventListener {

	/**
	 * After construction this and contentScrollPane hold the same pane: constructRewardsSegment
	 * stores it in contentScrollPane and returns it into this field.
	 */
	private CustomScrollPane rewardsScrollPane;
	private CustomScrollPane contentScrollPane;

	// Contents
	private ZombiePassProgressBar progressBar;
	private EasyTextButton tasksButton;
	private ILabel timerLabel;

	private ZombiePassFreeColumn zombiePassFreeColumn;
	private ZombiePassProColumn zombiePassProColumn;
	private ZombiePassPremiumColumn zombiePassPremiumColumn;

	private ZombiePassLevelColumn levelColumn;

	/**
	 * One third of the rewards segment width, recomputed in every act. The overlay's own act also
	 * reads it to place the padlock.
	 */
	private float firstColumnXPos;
	private Image freeProSeparator;
	private Image proEliteSeparator;

	// Level info
	private int unlockedLevel;
	/**
	 * The row whose widgets currently show the unlock state. It trails unlockedLevel by at most
	 * one row per frame while the overlay animates.
	 */
	private int visuallyShownLevel;

	private Table lockedOverlay;
	/**
	 * Overlay animation state: the height it eases from, the height it has now, and progress t
	 * running from 0 to 1.
	 */
	private float lockedLayerCurrentHeight = 0;
	private float lockedLayerStartHeight = 0;
	private float t = 0;

	// Sub-Elements
	private Table rewardsSegment;
	private Table topBanner;
	private ZombiePassTypeIndicatorWidget zombiePassFreeIndicatorWidget;
	private ZombiePassTypeIndicatorWidget zombiePassProIndicatorWidget;
	private ZombiePassTypeIndicatorWidget zombiePassPremiumIndicatorWidget;

	private SpineActor spineActor;

	// Dimens
	private final int bottomPadOffset = 100;
	private final int separatorWidth = 10;
	/**
	 * Half of the 10 px separator width, used to center each separator line on a column boundary.
	 */
	private final float separatorHalfWidth = separatorWidth / 2f;
	private final int levelWidgetSize = 140;
	private final int rewardWidgetSize = 262;
	private final int rewardWidgetSpace = 100;
	/**
	 * Row pitch: 262 + 100 = 362 px between the centers of consecutive rows. Every height-to-level
	 * conversion below uses this value.
	 */
	private final int widgetsOffsetFromWidgetCenter = rewardWidgetSize + rewardWidgetSpace; // how far to next widget
	private final float rewardWidgetHalfSpace = rewardWidgetSpace / 2f;
	/**
	 * Subtracted from the content height to get the level column's height.
	 */
	private final float offsetFromRewardsContentTop = 61f;

	/**
	 * The rewards segment is padded by minus this amount, so content and manually placed actors
	 * reach beyond the segment's bounds.
	 */
	private final int overScrollSize = 700;

	/**
	 * Number of reward rows, set by loadRewards. It is 0 until that runs, so setLevel accepts only
	 * 0 before then.
	 */
	private int maxLevel;

	public int getUnlockedLevel() {
		return unlockedLevel;
	}

	public ZombiePassProgressBar getProgressBar () {
		return progressBar;
	}

	public ZombiePassPage () {
		((EventModule) (API.get(EventModule.class))).registerEventListener(this);
	}

	public EasyTextButton getTasksButton () {
		return tasksButton;
	}

	public ZombiePassFreeColumn getZombiePassFreeColumn() {
		return zombiePassFreeColumn;
	}

	public ZombiePassProColumn getZombiePassProColumn() {
		return zombiePassProColumn;
	}

	public ZombiePassPremiumColumn getZombiePassPremiumColumn () {
		return zombiePassPremiumColumn;
	}

	public CustomScrollPane getContentScrollPane () {
		return contentScrollPane;
	}

	@Override
	protected void constructContent (Table table) {
		topBanner = constructTopBanner();
		Table zombiePassTypesContainer = constructTypeSegment();
		rewardsScrollPane = constructRewardsSegment();


		spineActor = new SpineActor();
		spineActor.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());
		spineActor.setFromAssetRepository("battle-pass");
		spineActor.setSize(1400f, 530f);
		// Two looping animations play on separate tracks 0 and 1, so both run at once.
		spineActor.getState().setAnimation(0, "animation", true);
		spineActor.getState().setAnimation(1, "animation2", true);

		// Maps named events fired by the animation to global audio events. Events with any other
		// name are ignored.
		spineActor.getState().addListener(new AnimationState.AnimationStateAdapter() {
			@Override
			public void event (AnimationState.TrackEntry entry, Event event) {
				super.event(entry, event);

				if (event.getData().getName().equals("talk-start")) {
					AudioManager.controller().postGlobalEvent(847735479);
				}
				else if (event.getData().getName().equals("talk-stop")) {
					AudioManager.controller().postGlobalEvent(204310045);
				}
				else if (event.getData().getName().equals("plane-appear")) {
					AudioManager.controller().postGlobalEvent(856468824);
				}
			}
		});

		Table spineContainer = new Table();
		spineContainer.add(spineActor);

		table.add(spineContainer).height(530f).growX();
		table.row();
		table.add(topBanner).height(176f).growX();
		table.row();
		table.add(zombiePassTypesContainer).growX();
		table.row();
		table.add(rewardsScrollPane).grow();

		zombiePassTypesContainer.setZIndex(1);
		rewardsScrollPane.setZIndex(0);
	}

	@Override
	protected void sizeChanged () {
		super.sizeChanged();

		float targetWidth = getWidth();

		float factor = targetWidth / spineActor.getWidth();

		float width = spineActor.getWidth() * factor;
		float height = spineActor.getHeight() * factor;

		float extraWidth = (getWidth() - width) / 2;

		extraWidth += spineActor.getWidth() / 2;

		float extraHeight = (530f - height) / 2;


		spineActor.setSpineScale(factor, extraWidth, extraHeight);

		// The banner's own sizeChanged is empty, so its relayout is requested here instead.
		topBanner.invalidateHierarchy();
	}

	/**
	 * @return table as header for Zombie Pass page
	 */
	private Table constructTopBanner () {
		// PROGRESS BAR
		progressBar = new ZombiePassProgressBar();
		// Tapping the bottle cap icon in the progress bar shakes the tasks button.
		progressBar.getBottleCapIcon().setOnClick(() -> MiscUtils.shakeActor(tasksButton, 20, 0f, 0.4f, 4));

		// TASKS BUTTON
		tasksButton = new EasyTextButton(EasyOffsetButton.Style.BLUE_WHITE_SMALL, GameFont.BOLD_28, I18NKeys.TASKS.getKey());
		tasksButton.setEnabledLabelColor(ColorLibrary.BDAZZLEDB_BLUE.getColor());
		tasksButton.setOnClick(() -> GameUI.showDialog(ZombiePassTasksDialog.class));

		// Links the tasks button to the quests notification provider.
		NotificationsManager.registerButton(ZombiePassQuestsNotificationProvider.class, tasksButton);

		// TIMER
		ILabel endsInTextLabel = Labels.make(GameFont.BOLD_28, ColorLibrary.DAVIS_GRAY.getColor(), I18NKeys.ENDS_IN.getKey());
		Image timerIcon = new Image(Resources.getDrawable("ui/ui-time-icon"));
		timerLabel = Labels.make(GameFont.BOLD_28, ColorLibrary.DAVIS_GRAY.getColor());
		timerLabel.setAlignment(Align.center);

		Table timerContainer = new Table();
		timerContainer.setBackground(Squircle.SQUIRCLE_40.getDrawable(ColorLibrary.WHITE.getColor()));
		timerContainer.padLeft(30).padRight(30).defaults().space(10f);
		timerContainer.add(endsInTextLabel);
		timerContainer.add(timerIcon).size(58f);
		timerContainer.add(timerLabel).grow().padBottom(5f);

		Table timerBanner = new Table();
		timerBanner.setBackground(Squircle.SQUIRCLE_50_TOP.getDrawable(ColorLibrary.DEEP_SAFFRON.getColor()));
		timerBanner.add(timerContainer).height(80f).pad(20, 20, 0, 20).grow();

		// HEADER
		Table bannerContainer = new Table() {
			@Override protected void sizeChanged () {
			}
		};
		Table alignmentTable = new Table();
		// A fill-parent overlay table pins the timer banner to the top edge. The -100 top pad
		// lifts it above the header, matching its 80 px height plus 20 px top pad.
		alignmentTable.setFillParent(true);
		alignmentTable.add(timerBanner).expand().top().padTop(-100f);

		bannerContainer.setBackground(Resources.getDrawable("ui/ui-white-pixel", ColorLibrary.DEEP_SAFFRON.getColor()));
		bannerContainer.add(progressBar).growX().padLeft(20f);
		bannerContainer.add(tasksButton).minWidth(500f).padRight(35f).spaceLeft(130f);
		bannerContainer.addActor(alignmentTable);

		return bannerContainer;
	}

	/**
	 * @return indicator widgets bar under top banner
	 */
	private Table constructTypeSegment () {
		Image bottomBorderLine = new Image(Resources.getDrawable("ui/ui-white-pixel", Color.BLACK));
		// A black strip at 35% alpha, 22 px tall. Pushing it down by its own height makes it sit
		// just below the indicator row, as a shadow.
		bottomBorderLine.getColor().a = 0.35f;
		Table outerTable = new Table();
		outerTable.setFillParent(true);
		outerTable.add(bottomBorderLine).height(22f).expand().fillX().bottom().padBottom(-22f);

		//create and add widgets
		zombiePassFreeIndicatorWidget = new ZombiePassTypeIndicatorWidget() {
			// The free tier's purchase button is left unconfigured.
			@Override protected void initPurchaseButton () {
			}

			@Override protected ZombiePassTicket initZombiePassTicket () {
				return ZombiePassTicket.FREE();
			}
		};

		zombiePassProIndicatorWidget = new ZombiePassTypeIndicatorWidget() {
			@Override protected void initPurchaseButton () {
				ZombiePassSystem zombiePassSystem = API.get(ZombiePassSystem.class);
				// Builds an IAP cost carrying the pro SKU from ZombiePassSystem. The click handler
				// passes this same Cost object back to the system.
				Cost cost = Cost.make(Currency.IAP, 0);
				cost.setSku(zombiePassSystem.getProSku());
				getPurchaseButton().setCost(cost);
				getPurchaseButton().setOnClick(() -> {
					zombiePassSystem.onProButtonClicked(cost);
				});
			}

			@Override protected ZombiePassTicket initZombiePassTicket () {
				return ZombiePassTicket.PRO();
			}
		};

		zombiePassPremiumIndicatorWidget = new ZombiePassTypeIndicatorWidget() {
			@Override protected void initPurchaseButton () {
				ZombiePassSystem zombiePassSystem = API.get(ZombiePassSystem.class);

				// The same purchase wiring as the pro tier, but with the premium SKU and the
				// premium click handler.
				Cost cost = Cost.make(Currency.IAP, 0);
				cost.setSku(zombiePassSystem.getPremiumSku());
				getPurchaseButton().setCost(cost);
				getPurchaseButton().setOnClick(() -> {
					zombiePassSystem.onPremiumButtonClicked(cost);
				});
			}

			@Override protected ZombiePassTicket initZombiePassTicket () {
				return ZombiePassTicket.PREMIUM();
			}
		};

		Table rowOfIndicatorWidget = new Table();
		rowOfIndicatorWidget.setBackground(Resources.getDrawable("ui/ui-white-pixel", ColorLibrary.WHITE.getColor()));
		rowOfIndicatorWidget.addActor(outerTable);
		// Each of the three indicators expands to an equal share of the row and is at least 345
		// wide.
		rowOfIndicatorWidget.defaults().expand().minWidth(345f);
		rowOfIndicatorWidget.add(zombiePassFreeIndicatorWidget);
		rowOfIndicatorWidget.add(zombiePassProIndicatorWidget);
		rowOfIndicatorWidget.add(zombiePassPremiumIndicatorWidget);

		return rowOfIndicatorWidget;
	}

	/**
	 * @return segment of rewards widgets and level widgets
	 */
	private CustomScrollPane constructRewardsSegment () {

		// Each reward column is given the 362 px row pitch, and the level column also gets the
		// level widget size.
		zombiePassFreeColumn = new ZombiePassFreeColumn(rewardWidgetSize + rewardWidgetSpace);
		zombiePassProColumn = new ZombiePassProColumn(rewardWidgetSize + rewardWidgetSpace);
		zombiePassPremiumColumn = new ZombiePassPremiumColumn(rewardWidgetSize + rewardWidgetSpace);

		levelColumn = new ZombiePassLevelColumn(levelWidgetSize, rewardWidgetSize + rewardWidgetSpace);

		lockedOverlay = constructLockedOverlay();

		freeProSeparator = new Image(Resources.getDrawable("ui/ui-white-pixel", ColorLibrary.SONIC_SILVER.getColor()));
		proEliteSeparator = new Image(Resources.getDrawable("ui/ui-white-pixel", ColorLibrary.SONIC_SILVER.getColor()));

		freeProSeparator.setWidth(separatorWidth);
		proEliteSeparator.setWidth(separatorWidth);

		rewardsSegment = new Table();
		// Cells get a -700 top pad and the table a -600 bottom pad (700 - 100), so the columns
		// extend past the segment's own bounds by those amounts.
		rewardsSegment.padBottom(-(overScrollSize - bottomPadOffset)).defaults().grow().padTop(-overScrollSize);
		rewardsSegment.add(zombiePassFreeColumn);
		rewardsSegment.add(zombiePassProColumn);
		rewardsSegment.add(zombiePassPremiumColumn);

		// These four actors are added outside the table's cell layout. act positions and sizes
		// them every frame.
		rewardsSegment.addActor(freeProSeparator);
		rewardsSegment.addActor(proEliteSeparator);
		rewardsSegment.addActor(levelColumn);
		rewardsSegment.addActor(lockedOverlay);


		// They start at -overScrollSize, the same margin that act adds into the separator and
		// level column heights.
		freeProSeparator.setY(-overScrollSize);
		proEliteSeparator.setY(-overScrollSize);
		levelColumn.setY(-overScrollSize);
		lockedOverlay.setY(-overScrollSize);

		// The pro column draws above the premium column.
		zombiePassProColumn.setZIndex(1);
		zombiePassPremiumColumn.setZIndex(0);

		contentScrollPane = WidgetLibrary.SCROLL_PANE(rewardsSegment);
		return contentScrollPane;
	}

	@Override
	public void act (float delta) {
		super.act(delta);

		float rewardsSegmentWidth = rewardsSegment.getWidth();
		float rewardsSegmentHeight = rewardsSegment.getHeight();

		// Three equal columns. For a 1080 wide segment, firstColumnXPos is 360, and the separators
		// sit at 355 and 715 after subtracting the 5 px half width.
		firstColumnXPos = rewardsSegmentWidth / 3;
		// Each separator spans the segment height plus both 700 px overscroll margins and the 100
		// px bottom pad.
		float heightOfBothSeparatorParts = rewardsSegmentHeight + overScrollSize + overScrollSize + bottomPadOffset;

		freeProSeparator.setX(firstColumnXPos - separatorHalfWidth);
		proEliteSeparator.setX(firstColumnXPos * 2 - separatorHalfWidth);
		freeProSeparator.setHeight(heightOfBothSeparatorParts);
		proEliteSeparator.setHeight(heightOfBothSeparatorParts);

		levelColumn.setX(firstColumnXPos);
		// Level column height = free column content height + 700 + 100 - 61. With 3200 px of
		// content that is 3939.
		float heightOfContentWithoutBottomPad = (zombiePassFreeColumn.getRewardsContentHeight() + overScrollSize + bottomPadOffset);
		float levelColumnHeight = heightOfContentWithoutBottomPad - offsetFromRewardsContentTop;
		levelColumn.setHeight(levelColumnHeight);

		// heightOfContent adds the 50 px half space. heightOfFirstBlock is the overlay height when
		// every level is unlocked. For example, 4000 - 10 × 362 = 380 with maxLevel 10.
		float heightOfContent = heightOfContentWithoutBottomPad + rewardWidgetHalfSpace;
		int heightOfFirstBlock = (int) (heightOfContent - maxLevel * widgetsOffsetFromWidgetCenter);

		// Within one row pitch above the fully unlocked height, overlay alpha ramps from 0 to 1
		// with sineIn. For example, a height of 561 against 380 gives 181 / 362 = 0.5, and
		// sineIn(0.5) ≈ 0.29.
		if (lockedLayerCurrentHeight > heightOfFirstBlock && lockedLayerCurrentHeight < heightOfFirstBlock + widgetsOffsetFromWidgetCenter) {
			lockedOverlay.getColor().a = Interpolation.sineIn.apply(0, 1, (lockedLayerCurrentHeight - heightOfFirstBlock) / (1f * widgetsOffsetFromWidgetCenter));
		}

		// The overlay animates unless every level is unlocked and it has already shrunk to the
		// fully unlocked height or below. t grows by 2 × delta, so each move lasts half a second
		// with a sineOut ease. When t reaches 1, resetLockBar makes the reached height the start,
		// which holds the overlay at the target.
		if (unlockedLevel != maxLevel || lockedLayerCurrentHeight > heightOfFirstBlock) {
			float targetCurrentHeight = heightOfContent - unlockedLevel * widgetsOffsetFromWidgetCenter;
			t = t + delta * 2;
			lockedLayerCurrentHeight = Interpolation.sineOut.apply(lockedLayerStartHeight, targetCurrentHeight, t);
			if (t >= 1) {
				resetLockBar();
			}

			lockedOverlay.setSize(rewardsSegmentWidth, lockedLayerCurrentHeight);
		}

		// Row refresh happens only while start and current heights differ. When the overlay grows,
		// it re-locks rows from visuallyShownLevel downward once its top passes that row's line.
		// When it shrinks, it steps up and unlocks the next row. Each branch handles at most one
		// row per frame. For example, a level column of 3939 with visuallyShownLevel 3 gives a
		// growing threshold of 3939 - 2 × 362 = 3215.
		if (lockedLayerCurrentHeight > lockedLayerStartHeight) {
			if (lockedLayerCurrentHeight > levelColumnHeight - (visuallyShownLevel - 1) * widgetsOffsetFromWidgetCenter) {
				updateRow(visuallyShownLevel);
				visuallyShownLevel = visuallyShownLevel - 1;
			}
		} else if (lockedLayerCurrentHeight < lockedLayerStartHeight) {
			if (lockedLayerCurrentHeight < levelColumnHeight - visuallyShownLevel * widgetsOffsetFromWidgetCenter) {
				visuallyShownLevel = visuallyShownLevel + 1;
				updateRow(visuallyShownLevel);
			}
		}

		TimerManager timerManager = API.get(TimerManager.class);

		// The countdown is redrawn every frame from the TimerManager entry for this key.
		// Fractional seconds are truncated before formatting.
		float secondsRemaining = timerManager.getSecondsRemaining("z_pass_timer");
		CharSequence timeFormatted = MiscUtils.formatSeconds((int) secondsRemaining);
		timerLabel.setText(timeFormatted);
	}

	/**
	 * Only the first reward of each tier's payload is shown. All three payloads must be present
	 * for the level, and each must hold at least one reward.
	 */
	private void addLevel (int level, RewardPayload rewardPayloadFree, RewardPayload rewardPayloadPro, RewardPayload rewardPayloadPremium) {
		zombiePassFreeColumn.addReward(level, rewardPayloadFree.getRewards().first());
		zombiePassProColumn.addReward(level, rewardPayloadPro.getRewards().first());
		zombiePassPremiumColumn.addReward(level, rewardPayloadPremium.getRewards().first());

		levelColumn.addLevel();
	}

	/**
	 * @return overlay that would be on top of groups of components that are locked.
	 */
	private Table constructLockedOverlay () {
		Image padlockImage = new Image(Resources.getDrawable("ui/zombiepass/ui-lock"), Scaling.fit);
		Image lockedLayerBoundingLine = new Image(Resources.getDrawable("ui/zombiepass/ui-locked-line"));

		float lockLineTopPad = 5f;
		// The padlock's center sits on firstColumnXPos horizontally. Vertically, for an 80 px tall
		// padlock the offset is (5 - 80) / 2 = -37.5, which centers it 2.5 px above the overlay's
		// top edge.
		float padlockOffsetX = padlockImage.getWidth() / 2;
		float padlockOffsetY = (lockLineTopPad - padlockImage.getHeight()) / 2; // set lock center to middle of top edge of floor block

		float lineHeight = lockedLayerBoundingLine.getHeight();

		// The padlock is repositioned after super.act on every frame, so it follows the overlay's
		// animated height and the column boundary.
		Table returnTable = new Table() {
			@Override
			public void act (float delta) {
				super.act(delta); // set bounds etc.

				float x = firstColumnXPos - padlockOffsetX;
				float y = getHeight() + padlockOffsetY;
				padlockImage.setPosition(x, y);
			}
		};
		// A translucent black fill shades the locked rows.
		returnTable.setBackground(Resources.getDrawable("ui/ui-white-pixel", Color.valueOf("#00000050")));

		// The negative top pad of half the line height centers the bounding line on the overlay's
		// top edge.
		returnTable.add(lockedLayerBoundingLine).expand().fillX().top().height(lineHeight).padTop(-lineHeight / 2);
		returnTable.addActor(padlockImage);
		return returnTable;
	}

	@Override
	public void show () {
		super.show();

		// Reloads save-driven state every time the page is shown, then posts the opening audio
		// event.
		loadPage();

		AudioManager.controller().postGlobalEvent(432051220);
	}

	@Override
	public void hide () {
		super.hide();

		// The first id is the same one the animation's talk-stop event posts.
		AudioManager.controller().postGlobalEvent(204310045);
		AudioManager.controller().postGlobalEvent(2501738592L);
		AudioManager.controller().postGlobalEvent(4085029348L);
	}

	public void loadPage () {
		// Deferred with postRunnable, so the body runs on a later frame on the render thread, not
		// inside the caller.
		Gdx.app.postRunnable(() -> {
			SaveData saveData = API.get(SaveData.class);
			ZombiePassSaveData zombiePassSaveData = saveData.get().getZombiePassSaveData();

			// This is the same formula as heightOfContent in act, so the initial overlay height
			// matches the animation target for the unlocked level.
			float contentHeight = zombiePassFreeColumn.getRewardsContentHeight() + overScrollSize + bottomPadOffset + rewardWidgetHalfSpace;

			setLevel(zombiePassSaveData.getZombiePassLevel());

			float firstLockedLayerHeight = contentHeight - unlockedLevel * widgetsOffsetFromWidgetCenter;

			float width = rewardsSegment.getWidth();
			lockedOverlay.setSize(width, firstLockedLayerHeight);

			// Start and current are set equal, so the overlay snaps into place on open instead of
			// animating.
			lockedLayerStartHeight = firstLockedLayerHeight;
			lockedLayerCurrentHeight = firstLockedLayerHeight;

			// Fully unlocked hides the overlay. Otherwise it is fully opaque, and act's fade takes
			// over near the top row.
			if (maxLevel == unlockedLevel) {
				lockedOverlay.getColor().a = 0f;
			} else {
				lockedOverlay.getColor().a = 1f;
			}

			// Syncing this with unlockedLevel lines up act's row-crossing thresholds with the
			// current overlay edge.
			visuallyShownLevel = unlockedLevel;

			// setLevel has already applied the saved level, so updateProgress normally finds no
			// level change here. It still refreshes the progress values.
			updateProgress();

			zombiePassFreeColumn.updateWidgets();
			zombiePassProColumn.updateWidgets();
			zombiePassPremiumColumn.updateWidgets();

			zombiePassFreeIndicatorWidget.setLocked(false);
			zombiePassProIndicatorWidget.setLocked(!zombiePassSaveData.isPro());
			zombiePassPremiumIndicatorWidget.setLocked(!zombiePassSaveData.isPremium());

			levelColumn.update();

			// Resets the scroll position to the top of the rewards.
			contentScrollPane.setScrollY(0f);
		});

	}

	public void loadRewards () {
		ZombiePassGameData zombiePassGameData = GameData.get().getZombiePassGameData();
		Array<ObjectMap<ZombiePassGameData.RewardType, RewardPayload>> rewards = zombiePassGameData.getRewards();

		zombiePassFreeColumn.resetContent();
		zombiePassProColumn.resetContent();
		zombiePassPremiumColumn.resetContent();

		// Entries are added in array order, so index i becomes level i, starting at 0. Each column
		// is cleared first, so repeated calls do not append duplicates.
		for (int i = 0; i < rewards.size; i++) {
			ObjectMap<ZombiePassGameData.RewardType, RewardPayload> levelRewards = rewards.get(i);
			RewardPayload freePayload = levelRewards.get(ZombiePassGameData.RewardType.FREE);
			RewardPayload proPayload = levelRewards.get(ZombiePassGameData.RewardType.PRO);
			RewardPayload premiumPayload = levelRewards.get(ZombiePassGameData.RewardType.PREMIUM);

			int level = i;
			addLevel(level, freePayload, proPayload, premiumPayload);
		}

		maxLevel = rewards.size;

		// If the page is visible, its save-driven state is rebuilt to match the new row count.
		if (isShown()) {
			loadPage();
		}
	}

	public void setLevel (int level) {
		// Valid levels run from 0 to maxLevel inclusive. Anything else is ignored without changing
		// the bar or the overlay.
		if (level < 0 || level > maxLevel) {
			return;
		}

		unlockedLevel = level;

		progressBar.setLevel(level);

		// The overlay's current height becomes the new animation start, so act eases from wherever
		// it stands toward the new level's height.
		resetLockBar();
	}

	public void updateRow (int row) {
		// Rows are 1-based and map to widget index row - 1. The maxLevel bound keeps the index
		// inside columns filled by loadRewards.
		if (row <= 0 || row > maxLevel) {
			return;
		}
		int rowInd = row - 1;

		Array<ZombiePassRewardWidget> freeWidgets = zombiePassFreeColumn.getWidgets();
		Array<ZombiePassRewardWidget> proWidgets = zombiePassProColumn.getWidgets();
		Array<ZombiePassRewardWidget> premiumWidgets = zombiePassPremiumColumn.getWidgets();

		Array<ZombiePassLevelWidget> levelWidgets = levelColumn.getLevelWidgets();

		ZombiePassRewardWidget freeWidget = freeWidgets.get(rowInd);
		ZombiePassRewardWidget proWidget = proWidgets.get(rowInd);
		ZombiePassRewardWidget premWidget = premiumWidgets.get(rowInd);
		ZombiePassLevelWidget levelWidget = levelWidgets.get(rowInd);

		ZombiePassSystem zombiePassSystem = API.get(ZombiePassSystem.class);
		ZombiePassSaveData zombiePassSaveData = API.get(SaveData.class).get().getZombiePassSaveData();
		boolean pro = zombiePassSaveData.isPro();
		boolean premium = zombiePassSaveData.isPremium();

		// A row is unlocked when its index is below unlockedLevel. With unlockedLevel 3, indices 0
		// to 2 are unlocked. The free reward is shown as claimed or claimable. Pro and premium are
		// shown that way only when that tier is owned, and otherwise locked.
		if (rowInd < unlockedLevel) {
			boolean free = zombiePassSystem.isPassRewardClaimed(rowInd, ZombiePassGameData.RewardType.FREE);
			boolean returnPro = zombiePassSystem.isPassRewardClaimed(rowInd, ZombiePassGameData.RewardType.PRO);
			boolean returnPremium = zombiePassSystem.isPassRewardClaimed(rowInd, ZombiePassGameData.RewardType.PREMIUM);

			// set states
			if (free) {
				freeWidget.setClaimed();
			} else {
				freeWidget.setToClaim();
			}

			if (pro) {
				if (returnPro) {
					proWidget.setClaimed();
				} else {
					proWidget.setToClaim();
				}
				proWidget.setLocked(false);
			} else {
				proWidget.setLocked(true);
			}

			if (premium) {
				if (returnPremium) {
					premWidget.setClaimed();
				} else {
					premWidget.setToClaim();
				}

				premWidget.setLocked(false);
			} else {
				premWidget.setLocked(true);
			}
			levelWidget.setLocked(false);
		} else {
			// For locked rows the level widget is locked, and every reward widget receives
			// setLocked(false, true).
			levelWidget.setLocked(true);
			freeWidget.setLocked(false, true);
			proWidget.setLocked(false, true);
			premWidget.setLocked(false, true);
		}
	}

	private void resetLockBar () {
		// Restarts the easing from the overlay's current height. The target is computed fresh in
		// act.
		t = 0;
		lockedLayerStartHeight = lockedLayerCurrentHeight;
	}

	/**
	 * updates progress bar and level
	 */
	public void updateProgress () {
		// Max progress is looked up for the level stored in the save, not for unlockedLevel.
		SaveData saveData = API.get(SaveData.class);
		GameData gameData = API.get(GameData.class);
		ZombiePassSaveData zombiePassSaveData = saveData.get().getZombiePassSaveData();
		ZombiePassGameData zombiePassGameData = gameData.getZombiePassGameData();

		progressBar.setCurrentProgress(zombiePassSaveData.getCurrentProgress());
		progressBar.setMaxProgress(zombiePassGameData.getMaxProgress(zombiePassSaveData.getZombiePassLevel()));

		int newLevel = zombiePassSaveData.getZombiePassLevel();

		if (unlockedLevel != newLevel) {
			setLevel(newLevel);

			// On a level change, the scroll pane centers the free reward of the highest unlocked
			// row. Level 0 has no such row and skips the scroll.
			if (unlockedLevel > 0) {
				rewardsScrollPane.centerActorY(zombiePassFreeColumn.getWidgets().get(unlockedLevel - 1));
			}
		}
	}

	/**
	 * Updates the lock state of a tier's indicator widget and refreshes its column.
	 *
	 * @param locked toggle to unlock tier
	 * @param reward type of reward
	 */
	public void setLocked (boolean locked, ZombiePassGameData.RewardType reward) {
		// Only the tier's indicator and its column are refreshed. Individual rows are not
		// re-evaluated through updateRow.
		if (reward.equals(ZombiePassGameData.RewardType.FREE)) {
			zombiePassFreeIndicatorWidget.setLocked(locked);
			zombiePassFreeColumn.updateWidgets();
		} else if (reward.equals(ZombiePassGameData.RewardType.PRO)) {
			zombiePassProIndicatorWidget.setLocked(locked);
			zombiePassProColumn.updateWidgets();
		} else if (reward.equals(ZombiePassGameData.RewardType.PREMIUM)) {
			zombiePassPremiumIndicatorWidget.setLocked(locked);
			zombiePassPremiumColumn.updateWidgets();
		}
	}

	@Override
	protected void initCurrencyArray () {
		super.initCurrencyArray();

		// Replaces whatever the superclass put in the top panel with the pass currency followed by
		// HC, in that order.
		topPanelCurrencyArray.clear();
		topPanelCurrencyArray.add(ZombiePassCurrency.CAP);
		topPanelCurrencyArray.add(Currency.HC);

	}
}
