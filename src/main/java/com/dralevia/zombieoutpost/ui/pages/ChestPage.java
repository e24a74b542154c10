/*
 * Builds the chest storage page: a title bar with an info button, a large Spine chest preview with
 * left and right arrows, an open button, and a horizontal strip of chest widgets. Nearly all state
 * flows through select(index), which updates the widget highlight, the arrows, the open button,
 * the title, the Spine animation and the scroll position. currentShownChestIndex indexes the
 * ordered keys of chestWidgetsMap, with -1 meaning nothing is shown. reevaluate syncs the strip
 * and its counts with the saved chest counts on show and on chest events. When nothing is selected
 * it posts selectFirstOwnedChest to the next frame.
 */
package com.dralevia.zombieoutpost.ui.pages;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.OrderedMap;
import com.badlogic.gdx.utils.Scaling;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Event;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.aq.ChestOpenEvent;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.engine.logic.buttonid.ButtonIDSystem;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.scene2d.CustomActions;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.audio.AudioManager;
import com.dralevia.zombieoutpost.data.ChestData;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.ChestListUpdated;
import com.dralevia.zombieoutpost.events.CustomScreenClosedEvent;
import com.dralevia.zombieoutpost.game.gamelogic.ChestManager;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationContainer;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.buttons.JuicyTextButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.AChestInfoDialog;
import com.dralevia.zombieoutpost.ui.main.APage;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;
import com.dralevia.zombieoutpost.ui.widgets.JuicyBanner;
import com.dralevia.zombieoutpost.ui.widgets.NotificationWidget;
import com.dralevia.zombieoutpost.ui.widgets.ZombieHeadMovingBackground;

public class ChestPage extends APage implements EventListener {

	/**
	 * Chest names that get a widget at construction, in this order. reevaluate skips them, so they
	 * are not removed when their count drops to zero.
	 */
	private static final Array<String> MAIN_CHESTS = new Array<>();

	static {
		MAIN_CHESTS.add("basic", "rare", "epic", "legendary");
	}

	private JuicyBanner banner;

	private ILabel chestTitleLabel;

	private Table chestsContainer;
	private CustomScrollPane chestScrollPane;
	/**
	 * Key order matches widget order in chestsContainer and defines the indices used by
	 * currentShownChestIndex, select and the arrows; rebuild relies on this.
	 */
	private OrderedMap<ChestData, ChestWidget> chestWidgetsMap;

	private SpineActor chestSpineActor;

	/**
	 * Stays -1 until the first select, which usually comes from the posted selectFirstOwnedChest
	 * call.
	 */
	private int currentShownChestIndex = -1;

	private OffsetButton leftArrow, rightArrow;

	private OpenChestButton openButton;

	public OpenChestButton getOpenButton() {
		return openButton;
	}

	public ChestPage () {
		// Registration makes the @EventHandler methods below receive chest list, chest open and
		// screen closed events.
		API.get(EventModule.class).registerEventListener(this);

		ZombieHeadMovingBackground background = new ZombieHeadMovingBackground();
		addActor(background);
		// toBack keeps the moving background behind every actor added afterwards.
		background.toBack();
	}

	@Override
	protected void constructContent (Table content) {
		Table titleSegment = constructTitleSegment();
		Table displayedSegment = constructDisplayedSegment();
		// constructChestsSegment creates chestsContainer and chestWidgetsMap, which initChests
		// needs, so it must run before initChests.
		chestScrollPane = constructChestsSegment();

		content.padBottom(73);

		content.add(titleSegment).grow();
		content.row();
		content.add(displayedSegment).growX().spaceTop(70f);
		content.row();
		content.add(chestScrollPane).growX().padLeft(41).padRight(41);

		initChests();
	}

	private Table constructTitleSegment () {
		chestTitleLabel = Labels.make(GameFont.BOLD_40);

		PressableTable infoButton = WidgetLibrary.BLUE_INFO_BUTTON();
		infoButton.setOnClick(() -> {
			// Without this guard, getChestData would clamp -1 to 0 and show info for a chest that
			// is not displayed.
			if (currentShownChestIndex == -1) {
				return;
			}
			ChestData data = getChestData(currentShownChestIndex);

			AChestInfoDialog infoDialog = ChestManager.getInfoDialog();
			infoDialog.setData(data);

			DialogManager.show(infoDialog);
		});

		banner = new JuicyBanner(I18NKeys.CHEST_STORAGE.getKey());

		Table titleTable = new Table();
		titleTable.setBackground(Squircle.SQUIRCLE_95_BOTTOM.getDrawable(Color.valueOf("00000060")));
		titleTable.padTop(20f).defaults().space(44f);
		titleTable.add(chestTitleLabel).padLeft(84f);
		titleTable.add(infoButton).size(62);

		Table titleSegment = new Table();
		// The negative bottom pad makes the banner overlap the dark title table; banner.toFront
		// below draws it on top of that overlap.
		titleSegment.add(banner).size(Value.prefWidth, Value.prefHeight).padBottom(-80);
		titleSegment.row();
		titleSegment.add(titleTable).height(315).uniformX().fillX().padLeft(79).padRight(79);

		banner.toFront();

		return titleSegment;
	}

	private Table constructDisplayedSegment () {
		chestSpineActor = new SpineActor();
		chestSpineActor.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());

		leftArrow = new OffsetButton(OffsetButton.Style.CHEST_PAGE_ARROW_LEFT);
		leftArrow.setSize(80, 125);
		leftArrow.setOnClick(() -> {
			// select ignores indices outside the strip, so pressing the arrow at an edge does
			// nothing; passing false resets the arrows without the bounce.
			select(currentShownChestIndex - 1, false);
		});
		leftArrow.setClickBoxPad(80);

		rightArrow = new OffsetButton(OffsetButton.Style.CHEST_PAGE_ARROW_RIGHT);
		rightArrow.setSize(80, 125);
		rightArrow.setOnClick(() -> {
			select(currentShownChestIndex + 1, false);
		});
		rightArrow.setClickBoxPad(80);

		Table arrowsTable = new Table();
		arrowsTable.setFillParent(true);
		arrowsTable.defaults().size(Value.prefWidth, Value.prefHeight).expand().bottom();
		arrowsTable.add(leftArrow).left().padLeft(116);
		arrowsTable.add(rightArrow).right().padRight(116);

		Table spineParentTable = new Table();
		spineParentTable.add(chestSpineActor);
		spineParentTable.addActor(arrowsTable);
		spineParentTable.addListener(new ActorGestureListener() {
			@Override
			public void fling (InputEvent event, float velocityX, float velocityY, int button) {
				super.fling(event, velocityX, velocityY, button);
				// A fast swipe to the right (positive velocityX) goes to the previous chest,
				// matching the left arrow. Flings under 1400 in either direction are ignored.
				float minVelocity = 1400f;
				if (velocityX > minVelocity) {
					select(currentShownChestIndex - 1, true);
				} else if (velocityX < -minVelocity) {
					select(currentShownChestIndex + 1, true);
				}
			}
		});
		// Enabling touch on the table lets the gesture listener receive flings over its empty
		// area, not only over its children.
		spineParentTable.setTouchable(Touchable.enabled);

		openButton = new OpenChestButton();

		Table displayedSegment = new Table();
		displayedSegment.defaults().space(105f);
		displayedSegment.add(spineParentTable).growX().height(700).expand().bottom();
		displayedSegment.row();
		displayedSegment.add(openButton).minWidth(500f).height(230f);

		return displayedSegment;
	}

	private CustomScrollPane constructChestsSegment () {
		chestsContainer = new Table();
		chestsContainer.padTop(95f).defaults().space(60f);

		//use an ordered map so it keeps the order that the widgets are added
		chestWidgetsMap = new OrderedMap<>();

		return WidgetLibrary.SCROLL_PANE_HORIZONTAL(chestsContainer);
	}

	/**
	 * Loads the chest's skeleton, applies its skin if it has one, and attaches a listener that
	 * turns Spine events into sounds and chains the shake loop after the appear animation.
	 */
	private void updateChestSpineActor (ChestData data) {
		chestSpineActor.setFromAssetRepository(data.getSpineName());
		if (data.getSkinName() != null) {
			chestSpineActor.getSkeleton().setSkin(data.getSkinName());
		}
		chestSpineActor.setSpineScale(0.8f, 0, -500);
		chestSpineActor.getState().addListener(new AnimationState.AnimationStateAdapter() {
			@Override
			public void event (AnimationState.TrackEntry entry, Event event) {
				super.event(entry, event);

				onChestAnimEvent(event.getData().getName());
			}

			@Override
			public void start (AnimationState.TrackEntry entry) {

			}

			@Override
			public void interrupt (AnimationState.TrackEntry entry) {

			}

			@Override
			public void complete (AnimationState.TrackEntry entry) {
				// Once the one-shot appear animation completes, the looping shake animation is
				// started.
				if (entry.getAnimation().getName().equals("chest-appears")) {
					chestSpineActor.playAnimation("chest-shakes", true);
				}
			}
		});
	}

	private void initChests () {
		for (String chestName : MAIN_CHESTS) {
			addChest(chestName);
		}
	}

	/**
	 * Appends to both the container and the map, so the widget order and the map order stay the
	 * same; added chests go after the existing ones.
	 */
	private void addChest (String chestName) {
		ChestData data = GameData.get().getChestMap().get(chestName);

		ChestWidget chestWidget = new ChestWidget(data);
		chestsContainer.add(chestWidget);
		chestWidgetsMap.put(data, chestWidget);
	}

	/**
	 * Shifts currentShownChestIndex so it keeps pointing at the same chest. For example, if index
	 * 3 is shown and index 1 is removed, it becomes 2. If the shown chest itself is removed, it
	 * becomes -1, so the reevaluate that called this posts a new first-owned selection. A name not
	 * in the map gives index -1 and changes nothing.
	 */
	private void removeChest (String chestName) {
		ChestData data = GameData.get().getChestMap().get(chestName);
		int removedChestIndex = getChestIndex(data);
		if (removedChestIndex == currentShownChestIndex) {
			currentShownChestIndex = -1;
		} else if (removedChestIndex != -1 && removedChestIndex < currentShownChestIndex) {
			currentShownChestIndex--;
		}
		if (!chestWidgetsMap.containsKey(data)) {
			return;
		}
		chestWidgetsMap.remove(data);
		rebuild();
	}

	/**
	 * Re-adds the remaining widgets in map order after a removal, so indices and the visual strip
	 * match again.
	 */
	private void rebuild () {
		chestsContainer.clearChildren();
		for (OrderedMap.Entry<ChestData, ChestWidget> entry : chestWidgetsMap) {
			chestsContainer.add(entry.value);
		}
	}

	private int getChestIndex (ChestData data) {
		return chestWidgetsMap.orderedKeys().indexOf(data, true);
	}

	/**
	 * Clamping turns -1 into 0 and any index past the end into the last chest. For example, with 5
	 * chests, index 7 gives the data at index 4.
	 */
	private ChestData getChestData (int index) {
		int indexClamped = MathUtils.clamp(index, 0, chestWidgetsMap.orderedKeys().size - 1);

		return chestWidgetsMap.orderedKeys().get(indexClamped);
	}

	private ChestWidget getChestWidget (int index) {
		ChestData chestData = getChestData(index);
		return chestWidgetsMap.get(chestData);
	}

	/**
	 * Indices outside the strip and the already shown index are ignored. The previous widget is
	 * deselected before currentShownChestIndex changes, because getChestWidget(prevIndex) needs
	 * the old value. The index is also set before the arrow update, because updateArrowVisibility
	 * reads it.
	 */
	public void select (int index, boolean animateArrows) {
		if (index < 0) {
			return;
		}
		if (index >= chestWidgetsMap.orderedKeys().size) {
			return;
		}
		int prevIndex = currentShownChestIndex;
		if (prevIndex == index) {
			return;
		}
		if (prevIndex != -1) {
			getChestWidget(prevIndex).deselect();
		}
		currentShownChestIndex = index;

		ChestWidget selectedWidget = getChestWidget(index);
		selectedWidget.select();
		if (animateArrows) {
			animateArrows();
		} else {
			clearArrowsAnimationState();
		}

		ChestData data = getChestData(index);
		openButton.setData(data);

		chestTitleLabel.setColor(data.getRarity().getStyle().getAccentColor());
		chestTitleLabel.setText(data.getTitle());

		updateChestSpineActor(data);
		// The appear animation plays once, and the shake loop is queued after it on the same
		// track; the complete listener also starts the shake.
		chestSpineActor.playAnimation("chest-appears", false);
		chestSpineActor.addAnimation("chest-shakes", true);

		// Scrolls the strip so the chosen widget is centered horizontally.
		chestScrollPane.centerActorX(selectedWidget);
	}

	public void select (ChestData data) {
		// Data that is not in the strip gives index -1, which select ignores.
		select(getChestIndex(data), true);
	}

	/**
	 * Picks the first widget in strip order whose saved count is above zero, else index 0. For
	 * example, with basic at 0 and rare at 2, it selects index 1.
	 */
	private void selectFirstOwnedChest () {
		PlayerData player = API.get(SaveData.class).get();
		ObjectIntMap<String> chestMap = player.getChests();
		int index = 0;
		if (chestMap.notEmpty()) {
			for (ObjectMap.Entry<ChestData, ChestWidget> entry : chestWidgetsMap) {
				ChestData data = entry.key;
				if (chestMap.get(data.getName(), 0) == 0) {
					continue;
				}
				index = getChestIndex(data);
				break;
			}
		}
		select(index, true);
	}

	private void onChestAnimEvent (String eventName) {
		if (eventName.equals("chest-appears")) {
			// Posts a global audio event by numeric ID for each named Spine event; other event
			// names make no sound.
			AudioManager.controller().postGlobalEvent(3008905312L);
		} else if (eventName.equals("chest-jump")) {
			AudioManager.controller().postGlobalEvent(1631127835L);
		}
	}

	@Override
	public void show () {
		reevaluate();

		banner.forceDisplay();

		chestSpineActor.unpauseAnimation();

		super.show();
	}

	/**
	 * The first loop adds or removes extra chests: names missing from GameData, names in
	 * MAIN_CHESTS and names starting with "asm" are skipped. A count of zero removes the widget
	 * and a positive count adds it. The second loop refreshes every widget's count, including the
	 * main chests, and treats names absent from the save as 0.
	 */
	private void reevaluate () {
		PlayerData playerData = API.get(SaveData.class).get();
		ObjectIntMap<String> chestMap = playerData.getChests();
		ObjectMap<String, ChestData> dataMap = GameData.get().getChestMap();
		for (ObjectIntMap.Entry<String> entry : chestMap) {
			String chestName = entry.key;
			int count = entry.value;
			ChestData data = dataMap.get(chestName);
			if (data == null) {
				continue;
			}
			if (MAIN_CHESTS.contains(chestName, false)) {
				continue;
			}
			if (chestName.startsWith("asm")) {
				continue;
			}
			if (count == 0) {
				if (chestWidgetsMap.containsKey(data)) {
					removeChest(chestName);
				}
				continue;
			}
			if (!chestWidgetsMap.containsKey(data)) {
				addChest(chestName);
			}
		}

		for (OrderedMap.Entry<ChestData, ChestPage.ChestWidget> entry : chestWidgetsMap) {
			ChestData data = entry.key;
			int count = chestMap.get(data.getName(), 0);

			entry.value.setCount(count);
		}
		if (currentShownChestIndex == -1) {
			// Posting to the next frame defers the first selection until the current event or show
			// call returns.
			Gdx.app.postRunnable(this::selectFirstOwnedChest);
		} else {
			// Refreshes the open button so its text and mode follow the new count of the shown
			// chest.
			openButton.setData(getChestData(currentShownChestIndex));
		}
	}

	@EventHandler
	public void onChestListUpdated (ChestListUpdated e) {
		reevaluate();
	}

	@EventHandler
	public void onChestOpenEvent (ChestOpenEvent e) {
		reevaluate();
	}

	@EventHandler
	public void onCustomScreenClosedEvent (CustomScreenClosedEvent event) {
		// Only the close of ChestOpenScreen resumes the preview animation that the open button
		// paused.
		if (ChestOpenScreen.class.equals(event.getAClass())) {
			chestSpineActor.unpauseAnimation();
		}
	}

	private static final float ARROW_SHOW_ANIMATION_DURATION = 0.3f;
	private static final float ARROW_SHOW_ANIMATION_OFFSET_X = 30f;

	/**
	 * Clearing first keeps repeated flings from stacking offsets. Each visible arrow jumps 30
	 * units toward the center, then swings back over 0.3s, and the final run recomputes
	 * visibility.
	 */
	private void animateArrows () {
		clearArrowsAnimationState();
		if (leftArrow.isVisible()) {
			SequenceAction sequence = Actions.sequence(
					Actions.moveBy(ARROW_SHOW_ANIMATION_OFFSET_X, 0f),
					Actions.moveBy(-ARROW_SHOW_ANIMATION_OFFSET_X, 0f, ARROW_SHOW_ANIMATION_DURATION, Interpolation.swingOut),
					Actions.run(this::clearArrowsAnimationState));
			leftArrow.addAction(sequence);
		}
		if (rightArrow.isVisible()) {
			SequenceAction sequence = Actions.sequence(
					Actions.moveBy(-ARROW_SHOW_ANIMATION_OFFSET_X, 0f),
					Actions.moveBy(ARROW_SHOW_ANIMATION_OFFSET_X, 0f, ARROW_SHOW_ANIMATION_DURATION, Interpolation.swingOut),
					Actions.run(this::clearArrowsAnimationState));
			rightArrow.addAction(sequence);
		}
	}

	/**
	 * Besides stopping any bounce in progress, this recomputes which arrows apply to the current
	 * index; animateArrows relies on this for its visibility checks.
	 */
	private void clearArrowsAnimationState () {
		leftArrow.clearActions();
		rightArrow.clearActions();
		updateArrowVisibility();
	}

	private void updateArrowVisibility () {
		if (currentShownChestIndex == -1) {
			leftArrow.setVisible(false);
			rightArrow.setVisible(false);
			return;
		}
		int chestsCount = chestWidgetsMap.orderedKeys().size;
		int lastValidIndex = chestsCount - 1;

		// The first chest hides the left arrow, the last chest hides the right arrow, and any
		// chest in between shows both.
		if (currentShownChestIndex == 0) {
			// if first chest is shown
			leftArrow.setVisible(false);
			rightArrow.setVisible(true);
		} else if (currentShownChestIndex == lastValidIndex) {
			// if last chest is shown
			leftArrow.setVisible(true);
			rightArrow.setVisible(false);
		} else {
			// if any of in-between chests is shown
			leftArrow.setVisible(true);
			rightArrow.setVisible(true);
		}
	}

	/**
	 * One strip entry per chest: an icon above a count badge. It is raised 16 units with the
	 * orange badge faded in while selected, and shows a notification marker while its count is
	 * above zero.
	 */
	private class ChestWidget extends PressableTable implements INotificationContainer {

		private static final int COUNTER_WRAPPER_HEIGHT = 114;

		private final ILabel countLabel;

		private final BorderedTable countBackground;

		private SequenceAction currentAction;

		private boolean selected;

		private NotificationWidget.Wrapper notificationWidgetWrapper;

		public ChestWidget (ChestData data) {
			Image chestImage = new Image(data.getIcon(), Scaling.fit);
			chestImage.setAlign(Align.bottom);

			countLabel = Labels.make(GameFont.STROKED_32, ColorLibrary.WHITE.getColor());
			countLabel.setAlignment(Align.center);

			Table countTable = new Table();
			countTable.add(countLabel);

			countBackground = new BorderedTable();
			countBackground.setBackground(Squircle.SQUIRCLE_30.getDrawable(Color.valueOf("#ffbb4b")));
			countBackground.setBorderDrawable(Squircle.SQUIRCLE_30_BORDER.getDrawable(Color.valueOf("#9e5f24")));

			Table countWrapper = new Table();
			countWrapper.setBackground(Squircle.SQUIRCLE_30.getDrawable(Color.valueOf("00000080")));
			countWrapper.stack(countBackground, countTable).grow().padBottom(16);

			notificationWidgetWrapper = new NotificationWidget.Wrapper();
			notificationWidgetWrapper.setNotificationAlignment(Align.bottomRight);
			notificationWidgetWrapper.setNotificationOffsetX(20f);
			notificationWidgetWrapper.setNotificationOffsetY(94f);

			// The negative pad overlaps the icon with the counter, and chestImage.toFront draws
			// the icon above it.
			add(chestImage).bottom().size(200).padBottom(-20f);
			row();
			add(countWrapper).growX().height(COUNTER_WRAPPER_HEIGHT);

			chestImage.toFront();

			addActor(notificationWidgetWrapper);

			// Clicking the selected widget does nothing; other clicks go through the page's
			// select, so the preview, title, button and arrows update together.
			setOnClick(() -> {
				if (selected) {
					return;
				}
				ChestPage.this.select(data);
			});
			setTouchable(Touchable.enabled);

			// Widgets start with a count of 0, lowered and with the badge hidden, until reevaluate
			// sets their real counts.
			setCount(0);
			setDeselectedView();
		}

		public void setCount (int amount) {
			countLabel.setText(MiscUtils.append("x", amount));
			if (amount > 0) {
				showNotification();
			} else {
				hideNotification();
			}
		}

		/**
		 * When already selected, it only snaps to the final raised view. Otherwise it marks itself
		 * selected, snaps to the lowered start, then rises to y 16 over 0.2s and fades the badge
		 * in over 0.16s.
		 */
		public void select () {
			if (selected) {
				setSelectedView();
				return;
			}

			selected = true;

			setDeselectedView();

			float duration = 0.2f;
			addAction(currentAction = Actions.sequence(
					Actions.moveTo(getX(), 16f, duration, Interpolation.swingOut),
					Actions.run(this::setSelectedView)
			));

			duration = 0.16f;
			countBackground.addAction(CustomActions.fadeIn(duration));
		}

		/**
		 * Mirror of select: it snaps to the raised view, then drops to y 0 and fades the badge
		 * out, each over 0.03s.
		 */
		public void deselect () {
			if (!selected) {
				setDeselectedView();
				return;
			}

			selected = false;

			setSelectedView();

			float duration = 0.03f;
			addAction(currentAction = Actions.sequence(
					Actions.moveTo(getX(), 0f, duration, Interpolation.swingIn),
					Actions.run(this::setDeselectedView)
			));

			duration = 0.03f;
			countBackground.addAction(CustomActions.fadeOut(duration));
		}

		/**
		 * Removing the pending move keeps a late tween from overwriting the snapped Y. A
		 * zero-length fadeIn shows the badge at once.
		 */
		private void setSelectedView () {
			removeAction(currentAction);

			countBackground.clearActions();

			setY(16f);
			countBackground.addAction(CustomActions.fadeIn(0f));
		}

		private void setDeselectedView () {
			removeAction(currentAction);

			countBackground.clearActions();

			setY(0);
			countBackground.addAction(CustomActions.fadeOut(0f));
		}

		@Override
		public void addNotificationWidget (NotificationWidget widget) {
			notificationWidgetWrapper.addNotificationWidget(widget);
		}

		/**
		 * The notification widget is created the first time the count becomes positive, then
		 * reused and only toggled visible.
		 */
		private void showNotification () {
			if (notificationWidgetWrapper.getNotificationWidget() == null) {
				notificationWidgetWrapper.addNotificationWidget();
			}
			notificationWidgetWrapper.getNotificationWidget().setVisible(true);
		}

		private void hideNotification () {
			if (notificationWidgetWrapper.getNotificationWidget() == null) {
				return;
			}
			notificationWidgetWrapper.getNotificationWidget().setVisible(false);
		}
	}

	/**
	 * One button for the shown chest. It reads "buy" when the saved count is 0 and "open x N"
	 * otherwise, and registers with ButtonIDSystem under a different ID in each mode.
	 */
	public class OpenChestButton extends JuicyTextButton {
		private static final String OPEN_BUTTON_ID = "chestPageOpenButton";
		private static final String BUY_BUTTON_ID = "chestPageBuyButton";

		private String currentButtonId;

		private ChestData currentData;

		public OpenChestButton () {
			super(OffsetButton.Style.YELLOW_50_28, GameFont.STROKED_36, I18NKeys.OPEN_X_N.getKey());

			// The bottom pad on the label cell moves the text up within the button.
			labelCell.padBottom(30f);

			setOnClick(() -> {
				// currentData is null until the page first selects a chest; a zero count means buy
				// mode, where this click does nothing.
				if (currentData == null) {
					return;
				}

				int count = getChestCountToOpen();
				if (count == 0) {
					return;
				}

				reevaluate();

				// The paused preview resumes when ChestOpenScreen closes or when the page is shown
				// again.
				chestSpineActor.pauseAnimation();

				ChestManager.grantAndShowRewards(currentData, count, "chest", () -> {

				});
			});
		}

		/**
		 * The key text is reset before format, so the new count replaces the number left by an
		 * earlier call.
		 */
		private void setCount (int count) {
			label.setText(I18NKeys.OPEN_X_N.getKey());
			label.format(count);
		}

		private void setBuyText () {
			label.setText(I18NKeys.BUY_CHEST.getKey());
		}

		public void setData (ChestData data) {
			currentData = data;
			reevaluate();
		}

		@Override
		public void visuallyEnable () {
			super.visuallyEnable();

			label.setStyle(API.get(Resources.class).getLabelStyle(GameFont.STROKED_36));
		}

		@Override
		public void visuallyDisable () {
			super.visuallyDisable();

			label.setStyle(API.get(Resources.class).getLabelStyle(GameFont.BOLD_36));
		}

		private void reevaluate () {
			int count = getCurrentCount();

			String buttonId;
			if (count == 0) {
				buttonId = BUY_BUTTON_ID;
			} else {
				buttonId = OPEN_BUTTON_ID;
			}

			// The ID is swapped only when the mode changes, so repeated setData calls in the same
			// mode keep the existing registration.
			if (!buttonId.equals(currentButtonId)) {
				API.get(ButtonIDSystem.class).removeRegisteredButton(this);
				setButtonIdentifierAndRegister(buttonId);

				currentButtonId = buttonId;
			}
			setVisuallyEnabled(true);

			if (count == 0) {
				setBuyText();
			} else {
				// The label shows the batch size that a click opens, not the full count.
				count = getChestCountToOpen();
				setCount(count);
			}
		}

		/**
		 * Batches are tiered: under 10 opens all, from 10 to 49 opens 10, and 50 or more opens 50.
		 * For example, 7 gives 7, 37 gives 10 and 120 gives 50.
		 */
		private int getChestCountToOpen () {
			int count = getCurrentCount();
			if (count < 10) {
				return count;
			} else if (count < 50) {
				return 10;
			}
			return 50;
		}

		/**
		 * Reads the saved count on every call, so it is never stale; currentData must be set
		 * first.
		 */
		private int getCurrentCount () {
			PlayerData player = API.get(SaveData.class).get();
			ObjectIntMap<String> chests = player.getChests();

			return chests.get(currentData.getName(), 0);
		}
	}
}
