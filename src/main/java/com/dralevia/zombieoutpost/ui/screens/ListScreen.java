/*
 * Dims the screen, then reveals a list of table widgets one by one into a grid inside a centred
 * scroll pane, and ends by showing a bottom segment that holds a confirmation button. A subclass
 * calls setData with the widgets and grid sizes. That call resets all state, sizes the scroll pane
 * and posts startDisplay, which queues one SequenceAction that places each widget and pops it in.
 * Each pop-in also starts a horizontal slide that act advances frame by frame. Every click, on the
 * screen or the button, goes through skipOrCompleteDisplay, which either does nothing, skips the
 * rest of the reveal, or hides the screen, depending on timers kept in act.
 */
package com.dralevia.zombieoutpost.ui.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.scene2d.CustomActions;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.audio.AudioManager;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.buttons.JuicyTextButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.customScreens.ACustomScreen;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

public class ListScreen<T extends Table> extends ACustomScreen {


	protected final float topSafeInset = MiscUtils.getTopSafeInset();
	protected final float bottomSafeInset = MiscUtils.getBottomSafeInset();



	/**
	 * Seconds that must pass after resetScreen before a click can skip the reveal; the timer below
	 * counts up in act.
	 */
	protected final float requiredTimeForSkip = 0.7F;
	protected float requiredTimeForSkipTimer = 0.0F;
	/**
	 * Index of the first widget not yet placed; skipToDisplayIndex uses it to refuse jumps
	 * backwards.
	 */
	private int nextWidgetDisplayIndex = 0;
	/**
	 * Seconds during which skip requests are ignored; it is only raised by
	 * startSkipDisplayCooldown and counts down to 0 in act.
	 */
	private float skipDisplayCooldownRemaining = 0.0F;
	/**
	 * Alpha that show fades the black layer to; 0 or less keeps it transparent.
	 */
	protected float targetAlpha = 0.7F;




	protected final Image blackLayer;

	protected final CustomScrollPane scrollPane;
	protected final Table container;


	protected float animationSpeed = 0.25f;
	/**
	 * Computed once from animationSpeed's initial value (0.25 × 0.3 = 0.075 s), so a later change
	 * to animationSpeed does not change it.
	 */
	protected float widgetComeBackDuration = animationSpeed * 0.3f;

	protected float containerPadTop;

	protected Array<T> widgets;

	protected Table bottomSegment;

	protected float widgetHeight;
	protected float widgetWidth;
	protected float widgetVerticalSpace;
	protected float widgetHorizontalSpace;
	private int maxWidgetsPerRow;


	/**
	 * Width of the span that updateScrollPaneX centres on screen; act slides it from currentOffset
	 * to targetOffset.
	 */
	protected float currentOffset;
	protected float targetOffset;
	protected boolean movingLeft;
	protected float currentLeftMoveTime;

	protected SequenceAction displaySequence;
	protected boolean areItemsDisplayed;



	protected JuicyTextButton confirmationButton;

	public JuicyTextButton getConfirmationButton() {
		return this.confirmationButton;
	}

	protected float containerBottomOffset;

	public ListScreen(int topPadding) {
		// containerPadTop already contains the top inset, and sizeChanged subtracts topSafeInset
		// once more.
		containerPadTop = topPadding + topSafeInset;

		blackLayer = new Image(Resources.getDrawable("ui-white-pixel", Color.BLACK));
		blackLayer.setFillParent(true);
		blackLayer.getColor().a = 0f;
		addActor(blackLayer);

		// constructContainer and the init hooks below are overridable and run inside this
		// constructor, before any subclass field initializers.
		container = constructContainer();
		container.padTop(40).padLeft(50).padRight(50).padBottom(bottomSafeInset);

		scrollPane = WidgetLibrary.SCROLL_PANE(container);
		addActor(scrollPane);

		setTouchable(Touchable.enabled);
		initListener();

		initConfirmationButton();
		initBottomSegment();

		// The segment is filled here but stays off the stage until addBottomSegment.
		populateBottomSegment(bottomSegment);
	}

	protected void initBottomSegment() {
		bottomSegment = new Table();
	}

	protected void initConfirmationButton() {
		confirmationButton = new JuicyTextButton(OffsetButton.Style.GREEN_JUICY_50_20, GameFont.STROKED_36, I18NKeys.OKAY.getKey());
		confirmationButton.setOrigin(Align.center);
		// The button uses the same path as a click on the screen, so the same timers gate it.
		confirmationButton.setOnClick(this::skipOrCompleteDisplay);
		confirmationButton.addListener(UIUtils.getTouchdownConsumeListener());
	}

	protected void populateBottomSegment(Table bottomSegment) {
		bottomSegment.add(confirmationButton).size(420, 198f);
	}

	public ListScreen() {
		this(60);
	}

	protected Table constructContainer() {
		return new Table();
	}

	protected void initListener() {
		addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				if (!isClickTriggered(event)) return;

				onClickTriggered();
			}
		});
	}

	protected boolean isClickTriggered(InputEvent event) {
		return true;
	}

	protected void onClickTriggered() {
		skipOrCompleteDisplay();
	}

	protected boolean shouldBlockSkipDisplay() {
		return false;
	}

	/**
	 * Once every item is shown and 0.5 s have passed, a click hides the screen. A click before
	 * that falls through to the skip gates below, and when all of them pass it can run skipDisplay
	 * again.
	 */
	protected void skipOrCompleteDisplay() {
		if (areItemsDisplayed && postDisplayCompleteTimer >= postDisplayCompleteSkipCooldown) {
			hide();
			return;
		}
		if (requiredTimeForSkipTimer < requiredTimeForSkip || skipDisplayCooldownRemaining > 0f) {
			return;
		}
		// A subclass may consume the skip here, for example by calling skipToDisplayIndex to jump
		// only part of the way.
		if (tryHandlePartialSkip()) {
			return;
		}
		if (shouldBlockSkipDisplay()) {
			return;
		}
		skipDisplay();
	}

	protected boolean tryHandlePartialSkip() {
		return false;
	}


	protected void setData(Array<T> widgets, float widgetWidth, float widgetHeight, int maxWidgetsPerRow, int verticalSpace) {
		setData(widgets, widgetWidth, widgetHeight, maxWidgetsPerRow, verticalSpace, verticalSpace);
	}

	/**
	 * These defaults apply to the empty row cells that are added later. An empty list resets the
	 * screen and starts no reveal, and the stored sizes keep their previous values.
	 */
	protected void setData(Array<T> widgets, float widgetWidth, float widgetHeight, int maxWidgetsPerRow, int verticalSpace, int horizontalSpace) {
		container.defaults().height(widgetHeight).space(verticalSpace, horizontalSpace, verticalSpace, horizontalSpace);

		this.widgets = widgets;
		if (this.widgets.isEmpty()) {
			resetScreen();
			updateMaxWidth(widgets.size);
			return;
		}
		this.widgetWidth = widgetWidth;
		this.widgetHeight = widgetHeight;
		this.maxWidgetsPerRow = maxWidgetsPerRow;
		this.widgetVerticalSpace = verticalSpace;
		this.widgetHorizontalSpace = horizontalSpace;

		resetScreen();


		updateMaxWidth(widgets.size);

		// Deferred to the next frame through the render thread's runnable queue.
		Gdx.app.postRunnable(this::startDisplay);
	}

	protected void startDisplay() {
		queueDisplaySequence(0, true);
	}

	protected final int getNextWidgetDisplayIndex() {
		return nextWidgetDisplayIndex;
	}

	/**
	 * Places widgets before targetExclusiveIndex at once and restarts the animated sequence from
	 * there with no lead delay. It returns false when the reveal is finished, there is no data,
	 * the target is outside 0..size-1, or the target is behind. Example: with 10 widgets and 3
	 * shown, a call with 6 places indices 0–5 instantly and animates 6–9.
	 */
	protected final boolean skipToDisplayIndex(int targetExclusiveIndex) {
		if (areItemsDisplayed || widgets == null) {
			return false;
		}
		if (targetExclusiveIndex < 0 || targetExclusiveIndex >= widgets.size) {
			return false;
		}
		if (targetExclusiveIndex < nextWidgetDisplayIndex) {
			return false;
		}
		// The running sequence must go first, or it would keep placing widgets alongside the new
		// one.
		removeAction(displaySequence);
		forcefullyDisplayWidgetRange(targetExclusiveIndex);
		queueDisplaySequence(targetExclusiveIndex, false);
		return true;
	}

	protected final void startSkipDisplayCooldown(float seconds) {
		// Only ever lengthens the cooldown, and a negative input counts as 0: with 0.3 s left, a
		// call with 0.2 keeps 0.3.
		skipDisplayCooldownRemaining = Math.max(skipDisplayCooldownRemaining, Math.max(0f, seconds));
	}

	protected final void syncScrollPaneVisualState() {
		scrollPane.updateVisualScroll();
		scrollPane.layout();
	}

	/**
	 * For half of animationSpeed the widget scales up from 0, tilts to 10° and rises by yOffset.
	 * It then starts the horizontal slide, and over widgetComeBackDuration it rotates back and
	 * drops to its slot. With the defaults that is 0.125 s and then 0.075 s.
	 */
	protected SequenceAction getWidgetDisplayAction(T widget, float yOffset) {
		return sequence(
			parallel(
				Actions.scaleTo(1.0f, 1.0f, animationSpeed * 0.5f, Interpolation.sine),
				Actions.rotateTo(10f, animationSpeed * 0.5f, Interpolation.sine),
				Actions.moveTo(widget.getX(), widget.getY() + yOffset, animationSpeed * 0.5f, Interpolation.sine)
			),
			run(this::startMovingLeft),
			parallel(
				Actions.rotateTo(0f, widgetComeBackDuration, Interpolation.sine),
				Actions.moveTo(widget.getX(), widget.getY(), widgetComeBackDuration, Interpolation.sineOut)
			),
			run(() -> widget.setTransform(false))
		);
	}

	/**
	 * Pause after each widget in the queued sequence; the default is 0.1 s.
	 */
	protected float getWidgetDisplayDelay(T widget) {
		return animationSpeed * 0.4f;
	}

	protected void addWidget(T widget) {
		container.addActor(widget);
	}


	private final float postDisplayCompleteSkipCooldown = 0.5f;
	private float postDisplayCompleteTimer = 0.0f;

	@Override
	public void act(float delta) {
		super.act(delta);
		requiredTimeForSkipTimer += delta;
		if (skipDisplayCooldownRemaining > 0f) {
			skipDisplayCooldownRemaining = Math.max(0f, skipDisplayCooldownRemaining - delta);
		}
		if (areItemsDisplayed) {
			postDisplayCompleteTimer += delta;
		}

		// Interpolates the centred span over widgetComeBackDuration, so the pane shifts left as
		// columns fill. finishMovingLeft snaps it on the first frame after the time is reached.
		if (movingLeft) {
			if (currentLeftMoveTime >= widgetComeBackDuration) {
				finishMovingLeft();
			} else {
				currentLeftMoveTime += delta;

				float percent = currentLeftMoveTime / widgetComeBackDuration;
				float va = Interpolation.sine.apply(currentOffset, targetOffset, percent);

				scrollPane.setX((getWidth() - va) / 2f);
			}
		}
	}

	/**
	 * Starts from the previous target and sets the new one from the number of widgets present.
	 * Example: 3 children, 4 per row, width 200, spacing 20 and padding 100 give 3×200 + 2×20 +
	 * 100 = 740.
	 */
	private void startMovingLeft() {
		movingLeft = true;
		currentLeftMoveTime = 0.0f;

		currentOffset = targetOffset;

		float paddingLeft = container.getPadLeft();
		float paddingRight = container.getPadRight();
		float padding = paddingLeft + paddingRight;
		float widgetCount = container.getChildren().size;
		float widgetsPerRow = Math.min(widgetCount, maxWidgetsPerRow);

		float rawTargetSize = widgetsPerRow * widgetWidth + (widgetsPerRow - 1) * widgetHorizontalSpace;
		targetOffset = rawTargetSize + padding;
	}

	private void finishMovingLeft() {
		movingLeft = false;
		currentOffset = targetOffset;

		updateScrollPaneX();
	}

	@Override
	protected void sizeChanged() {
		super.sizeChanged();

		// containerPadTop already includes topSafeInset, so the top inset is subtracted twice.
		// Example: height 1600, padTop 100 and insets of 40 give 1420; the pane gets 710 and sits
		// 40 + 355 = 395 from the bottom.
		float heightToUse = getHeight() - containerPadTop - topSafeInset - bottomSafeInset;

		float targetHeight = 0.50F * heightToUse;

		scrollPane.setHeight(targetHeight);
		containerBottomOffset = bottomSafeInset + (heightToUse - targetHeight) / 2F;

		updateScrollPaneX();
		updateScrollPaneY();

		// Puts the segment 40% of the way up the gap under the pane: 40 + 0.4 × 355 = 182.
		float additionalBottomPadding = containerBottomOffset - bottomSafeInset;
		float bottomMarginToUse = bottomSafeInset + additionalBottomPadding * 0.4f;
		bottomSegment.setPosition((getWidth() - bottomSegment.getWidth()) / 2, bottomMarginToUse);
	}


	/**
	 * clearActions drops any running reveal sequence. Setting the offset to widgetWidth centres a
	 * single column, which is where the slide starts.
	 */
	protected void resetScreen() {
		clearActions();
		container.clear();

		currentOffset = targetOffset = widgetWidth;
		updateScrollPaneX();
		updateScrollPaneY();

		scrollPane.setScrollY(0);
		scrollPane.updateVisualScroll();

		// Detached until the reveal completes or is skipped.
		bottomSegment.remove();
		bottomSegment.clearActions();
		areItemsDisplayed = false;
		postDisplayCompleteTimer = 0.0f;
		requiredTimeForSkipTimer = 0.0f;
		nextWidgetDisplayIndex = 0;
		skipDisplayCooldownRemaining = 0.0f;
	}

	private void updateScrollPaneX() {
		scrollPane.setX((getWidth() - currentOffset) / 2f);
	}

	private void updateScrollPaneY() {
		scrollPane.setY(containerBottomOffset);
	}


	/**
	 * The pane gets the full width of the widest row. Example: 5 items, 4 per row, width 200,
	 * spacing 20 and padding 100 give 4×200 + 3×20 + 100 = 960.
	 */
	private void updateMaxWidth(int numberItems) {
		int widgetsPerRow = Math.min(numberItems, maxWidgetsPerRow);

		float paddingLeft = container.getPadLeft();
		float paddingRight = container.getPadRight();
		float padding = paddingLeft + paddingRight;

		float rawTargetSize = widgetsPerRow * widgetWidth + (widgetsPerRow - 1) * widgetHorizontalSpace;
		float finalSize = rawTargetSize + padding;

		scrollPane.setWidth(finalSize);
	}

	/**
	 * The button starts hidden and at 0.9 scale, fades and scales in after 0.7 s, then pulses.
	 */
	protected void buttonAnimation() {
		confirmationButton.setScale(0.9f);
		confirmationButton.getColor().a = 0f;
		confirmationButton.addAction(sequence(
			delay(0.7f),
			parallel(
				scaleTo(1.0f, 1.0f, 0.24f, Interpolation.sine),
				CustomActions.fadeIn(0.24f, Interpolation.sine)
			),
			delay(0.1f),
			run(new Runnable() {
				@Override
				public void run() {
					MiscUtils.pulseActor(confirmationButton, 0.03f, 0.7f);
				}
			})
		));
	}

	protected void addBottomSegment() {
		addActor(bottomSegment);
	}

	/**
	 * Marks the reveal complete at once, which starts the 0.5 s countdown before a click can hide
	 * the screen.
	 */
	protected void skipDisplay() {
		areItemsDisplayed = true;
		removeAction(this.displaySequence);
		bottomSegment.getColor().a = 1f;
		addBottomSegment();
		forcefullyDisplayAllItems();
	}

	public void forcefullyDisplayAllItems() {
		// Null widgets give 0, which only clears the container.
		forcefullyDisplayWidgetRange(widgets == null ? 0 : widgets.size);
	}

	/**
	 * The sequence is an optional 0.1 s lead delay, then for each widget from startingIndex a
	 * display step plus its delay. A final step marks completion, animates the button and attaches
	 * the bottom segment. Empty row cells are added now, taking the default height, while the
	 * widgets themselves are positioned by hand as loose actors.
	 */
	private void queueDisplaySequence(int startingIndex, boolean includeInitialDelay) {
		displaySequence = sequence();
		if (includeInitialDelay) {
			displaySequence.addAction(delay(0.1f));
		}
		float widgetFlightHeight = widgetHeight / 4f;
		for (int index = startingIndex; index < widgets.size; index++) {
			// With 4 per row, indices 0, 4 and 8 start rows.
			boolean newRow = index % maxWidgetsPerRow == 0;

			if (newRow) {
				container.add().row();
			}

			T widget = widgets.get(index);

			// Copies into final locals so the lambda can capture them.
			final int i = index;
			final boolean r = newRow;

			displaySequence.addAction(run(() -> displayWidget(i, widgetFlightHeight, r)));
			displaySequence.addAction(delay(getWidgetDisplayDelay(widget)));
		}

		displaySequence.addAction(run(() -> {
			areItemsDisplayed = true;

			buttonAnimation();
			addBottomSegment();
		}));

		addAction(displaySequence);
	}

	/**
	 * Sets the final grid spot and size, hidden at scale 0. The animation is built in the next
	 * frame, after this position is set, and its moveTo targets read that position.
	 */
	private void displayWidget(int index, float widgetFlightHeight, boolean newRow) {
		T widget = widgets.get(index);
		widget.setPosition(getWidgetTargetX(index), getWidgetTargetY(index));
		widget.setVisible(false);
		widget.setSize(widgetWidth, widgetHeight);
		widget.setOrigin(Align.center);
		widget.setTransform(true);
		widget.setScale(0.0f);
		widget.setRotation(0.0f);
		nextWidgetDisplayIndex = index + 1;

		Gdx.app.postRunnable(() -> {
			widget.setVisible(true);
			// sound event played when a widget pops in
			AudioManager.controller().postGlobalEvent(1081563622L);

			widget.addAction(getWidgetDisplayAction(widget, widgetFlightHeight));
		});
		addWidget(widget);

		// On a new row, scrolls so the row is in view. Example: height 200, spacing 20 and index 8
		// with 4 per row give row 3, 660 + 20 = 680; with a pane 500 high, scrollY becomes 180.
		if (newRow) {
			int rowIndex = index / maxWidgetsPerRow + 1;
			float upperMargin = rowIndex * (widgetHeight + widgetVerticalSpace);
			float additionalPad = widgetVerticalSpace;
			float minTopY = upperMargin + additionalPad;

			if (minTopY > scrollPane.getHeight()) {
				float diff = minTopY - scrollPane.getHeight();
				scrollPane.setScrollY(diff);
			}
		}
	}

	/**
	 * Rebuilds widgets 0..target-1 in their end state and cancels their actions. It stops the
	 * slide and centres the pane at its full width.
	 */
	private void forcefullyDisplayWidgetRange(int targetExclusiveIndex) {
		container.clear();

		if (widgets == null) {
			return;
		}

		int safeTarget = Math.max(0, Math.min(targetExclusiveIndex, widgets.size));
		for (int index = 0; index < safeTarget; index++) {
			boolean newRow = index % maxWidgetsPerRow == 0;
			if (newRow) {
				container.add().row();
			}

			T widget = widgets.get(index);
			widget.clearActions();
			widget.setPosition(getWidgetTargetX(index), getWidgetTargetY(index));
			widget.setSize(widgetWidth, widgetHeight);
			widget.setOrigin(Align.center);
			widget.setScale(1.0f);
			widget.setRotation(0.0f);
			widget.setTransform(false);
			widget.setVisible(true);

			addWidget(widget);

			if (newRow) {
				int rowIndex = index / maxWidgetsPerRow + 1;
				float upperMargin = rowIndex * (widgetHeight + widgetVerticalSpace);
				float additionalPad = widgetVerticalSpace;
				float minTopY = upperMargin + additionalPad;

				if (minTopY > scrollPane.getHeight()) {
					float diff = minTopY - scrollPane.getHeight();
					scrollPane.setScrollY(diff);
				}
			}
		}

		nextWidgetDisplayIndex = safeTarget;
		movingLeft = false;
		currentLeftMoveTime = 0.0f;
		currentOffset = targetOffset = scrollPane.getWidth();
		updateScrollPaneX();
	}

	/**
	 * Column × (width + spacing) after the left pad. Example: pad 50, width 200, spacing 20 and
	 * index 5 with 4 per row give 270.
	 */
	private float getWidgetTargetX(int index) {
		return container.getPadLeft() + (widgetWidth + widgetHorizontalSpace) * (index % maxWidgetsPerRow);
	}

	/**
	 * Rows go downward from upperMargin, the larger of the content height and a value that keeps
	 * the first row near the pane top. Example: 10 widgets at 4 per row make 3 rows, so the
	 * content height is 440; a pane 710 high with height 200 and padTop 100 gives 410, so
	 * upperMargin is 440 and index 5 lands at 220.
	 */
	private float getWidgetTargetY(int index) {
		int rowCount = (int) Math.ceil((float) widgets.size / maxWidgetsPerRow);

		float contentHeight = (rowCount - 1) * (widgetHeight + widgetVerticalSpace);
		float upperMargin = Math.max(contentHeight, scrollPane.getHeight() - widgetHeight - containerPadTop);

		return upperMargin - (widgetHeight + widgetVerticalSpace) * (index / maxWidgetsPerRow);
	}

	/**
	 * The alpha is reset each time, so every showing fades in again over 0.07 s.
	 */
	@Override
	public void show() {
		super.show();
		blackLayer.getColor().a = 0f;
		if (targetAlpha > 0.0f) {
			blackLayer.addAction(CustomActions.alpha(targetAlpha, 0.07F));
		}
	}

	private void test() {
		container.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("ff00ff70")));

		Table leftTable = new Table();
		leftTable.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("ffffffaa")));
		Table rightTable = new Table();
		rightTable.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.BLACK));

		Table mainTable = new Table();
		mainTable.setFillParent(true);

		mainTable.add(leftTable).grow();
		mainTable.add(rightTable).grow();

		addActor(mainTable);
	}
}
