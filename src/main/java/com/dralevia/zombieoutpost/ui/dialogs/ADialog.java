/*
 * Base for modal dialogs: a full-screen dimmed backdrop table holding the dialog table, with rows
 * below it for extra content and an inline offer. initialize builds the parts in a fixed order
 * through overridable hooks, so each later step can use fields set by earlier ones. show resets a
 * scale-and-fade animation, blocks stage input until that animation ends, and fires start and
 * complete events and callbacks. hide unregisters the dialog and may open a queued one. Async
 * dialogs add a loading overlay driven from act; if finishLoading isn't called within five seconds
 * it turns into a connection-issue message with a retry button.
 */
package com.dralevia.zombieoutpost.ui.dialogs;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.TimeUtils;
import com.badlogic.gdx.utils.Timer;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.scene2d.CustomActions;
import com.dralevia.engine.ui.NativeTextFieldInputController;
import com.dralevia.zombieoutpost.events.DialogClosed;
import com.dralevia.zombieoutpost.events.DialogShowComplete;
import com.dralevia.zombieoutpost.events.DialogShowStarted;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.buttons.IconOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.TextOffsetButton;
import com.dralevia.zombieoutpost.ui.widgets.extracontent.ExtraContentWidget;
import com.dralevia.zombieoutpost.ui.widgets.progress.bar.ProgressBarWithBorder;

public abstract class ADialog extends Table {
	protected IconOffsetButton closeButton;
	protected Table dialog;
	protected Table content;
	protected Table titleSegment;
	protected Cell<Table> titleSegmentCell;
	protected Table overlayTable;
	protected ILabel titleLabel;
	protected Cell<ILabel> titleLabelCell;
	protected float showCoolDown = 0.3f;
	/**
	 * Length in seconds of both the fade-in and the scale-up that show plays.
	 */
	protected float duration = 0.08f;
	/**
	 * When true, a click landing on the backdrop itself hides the dialog; see initDialog.
	 */
	protected boolean selfHide = true;
	protected Table dialogBorder;

	private boolean loading = false;
	protected Table contentWrapper;
	protected Table loadingContent;
	protected ProgressBarWithBorder loadingProgressBar;
	protected ILabel loadingLabel;

	/**
	 * Millisecond timestamp of the last accepted setLoadingState call; with reloadCoolDown, in
	 * seconds, it throttles reloads.
	 */
	protected long lastReloadTime = 0;
	protected int reloadCoolDown = 30;

	protected TextOffsetButton retryButton;
	protected Cell<ExtraContentWidget> extraContentCell;
	private ExtraContentWidget extraContentWidget;

	/**
	 * Drawn in place of parentAlpha for the backdrop, so fades applied by parents don't change the
	 * dim layer; setBackgroundAlpha clamps it to 0..1.
	 */
	private float backgroundAlpha = 1f;

	/**
	 * Seconds since startLoading, advanced in act and fed directly to the progress bar, whose
	 * maximum is 5.
	 */
	private float loadingTime;

	private Runnable onLoadingFinished;
	private Cell<ILabel> loadingLabelCell;

	/**
	 * Delay in seconds handed to UIUtils.animateAppear when extra content is shown.
	 */
	private float extraContentDelay = 0.5f;
	protected final Array<ICurrency> topPanelCurrencyArray = new Array<>();
	/**
	 * Runs 0.3 s after finishLoading: it leaves the loading state, then calls the stored
	 * onLoadingFinished callback.
	 */
	private final Timer.Task task = new Timer.Task() {
		@Override
		public void run () {
			setMainState();
			// Content that is partly faded is restarted from fully transparent and faded in; fully
			// opaque content is left as it is.
			if (content.getColor().a < 1f) {
				content.getColor().a = 0f;
				content.addAction(CustomActions.fadeIn(0.1f, Interpolation.sine));
			}

			if (onLoadingFinished != null) {
				onLoadingFinished.run();
			}
		}
	};
	protected Cell<Actor> inlineOfferCell;
	/**
	 * Opened by hide or forceHide once this dialog has closed, then cleared so that it opens only
	 * once.
	 */
	protected Class<? extends ADialog> dialogToOpenLater;
	private Runnable onShowStart;
	private Runnable onShowComplete;

	private boolean analyticsSilent;
	private boolean shown;

	public IconOffsetButton getCloseButton() {
		return closeButton;
	}

	public Table getDialog() {
		return dialog;
	}

	public boolean isShown() {
		return shown;
	}

	public ADialog () {
		this(true);
	}

	/**
	 * Passing false skips initialize, and every part field stays null until initialize is called.
	 */
	public ADialog (boolean shouldInitialize) {
		if (shouldInitialize) {
			initialize();
		}
	}

	public boolean isSelfHide() {
		return selfHide;
	}

	public Cell<Actor> getInlineOfferCell() {
		return inlineOfferCell;
	}

	public void setDialogToOpenLater (Class<? extends ADialog> dialogToOpenLater) {
		this.dialogToOpenLater = dialogToOpenLater;
	}

	public boolean isAnalyticsSilent () {
		return analyticsSilent;
	}

	public void setAnalyticsSilent (boolean analyticsSilent) {
		this.analyticsSilent = analyticsSilent;
	}

	public void setLastReloadTime(long lastReloadTime) {
		this.lastReloadTime = lastReloadTime;
	}

	public void setExtraContentDelay (float extraContentDelay) {
		this.extraContentDelay = extraContentDelay;
	}

	public Runnable getOnShowStart() {
		return onShowStart;
	}

	public void setOnShowStart(Runnable onShowStart) {
		this.onShowStart = onShowStart;
	}

	public Runnable getOnShowComplete() {
		return onShowComplete;
	}

	public void setOnShowComplete(Runnable onShowComplete) {
		this.onShowComplete = onShowComplete;
	}

	public void addOnShowStart(Runnable runnable) {
		// Captures the current callback so the new one runs after it; repeated calls build a chain
		// in call order.
		Runnable onShowStart = this.onShowStart;
		setOnShowStart(() -> {
			if (onShowStart != null) {
				onShowStart.run();
			}
			runnable.run();
		});
	}
	/**
	 * Same chaining as addOnShowStart: the earlier callback runs first.
	 */
	public void addOnShowComplete(Runnable runnable) {
		Runnable onShowComplete = this.onShowComplete;
		setOnShowComplete(() -> {
			if (onShowComplete != null) {
				onShowComplete.run();
			}
			runnable.run();
		});
	}

	public Array<ICurrency> getTopPanelCurrencyArray() {
		return topPanelCurrencyArray;
	}

	protected void initialize() {
		// Order matters: constructOverlay needs closeButton, constructContentWrapper needs content
		// and titleSegment, and constructDialog stacks contentWrapper and overlayTable.
		initDialog();
		initCloseButton();
		constructOverlay(overlayTable = new Table());
		initTitleSegment();
		constructTitleSegment(titleSegment);
		initContentTable();
		constructContent(content);

		contentWrapper = constructContentWrapper();

		initDialogTable();
		constructDialog(dialog);

		constructLayout();

		initCurrencyArray();
	}

	protected void initContentTable() {
		content = new Table();
	}

	protected void initDialogTable() {
		dialog = new Table();
	}

	protected void initTitleSegment() {
		titleSegment = new Table();
	}

	protected void constructLayout() {
		// Three rows: the dialog, an empty cell that checkExtraContentAndAttach fills on show, and
		// the inline offer cell.
		dialogCell = add(dialog);
		row();
		extraContentCell = add();
		row();
		inlineOfferCell = add();
	}

	protected Cell<Table> dialogCell;

	@Override
	protected void drawBackground(Batch batch, float parentAlpha, float x, float y) {
		super.drawBackground(batch, backgroundAlpha, x, y);
	}

	protected void constructOverlay(Table overlayTable) {
		overlayTable.add(closeButton).expand().top().right().pad(20f).padTop(18f);
	}

	protected void initCloseButton () {
		closeButton = WidgetLibrary.CLOSE_BUTTON_SMALL();
		closeButton.setOnClick(this::hide);
	}

	/**
	 * Must run after constructContentWrapper because it adds to contentWrapper. Z-indices apply
	 * within each actor's own parent; the border and the title segment share contentWrapper, so
	 * the title draws above the border.
	 */
	protected Table initDialogBorder (Drawable drawable) {
		dialogBorder = new Table();
		dialogBorder.setBackground(drawable);
		dialogBorder.setFillParent(true);
		contentWrapper.addActor(dialogBorder);
		content.setZIndex(0);
		dialogBorder.setZIndex(1);
		if (titleSegment != null) {
			titleSegment.setZIndex(2);
		}
		return dialogBorder;
	}
	protected Table initDialogBorder () {
		return initDialogBorder(Squircle.SQUIRCLE_50_BORDER.getDrawable(Color.valueOf("#c2b8b0")));
	}

	protected void wrapTitle (float width) {
		titleLabel.setWrap(true);
		titleLabel.setAlignment(Align.center);
		titleLabelCell.width(width);
	}

	protected void initDialog() {
		setBackground(API.get(Resources.class).obtainDrawable("ui-white-pixel", Color.valueOf("#000000bf")));
		setTouchable(Touchable.enabled);
		setFillParent(true);
		addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				Actor target = event.getTarget();
				// Only clicks whose target is the backdrop itself count, so clicks on the
				// touchable dialog table or its children don't close it.
				if (target == ADialog.this && isSelfHide()) {
					hide();
				}
			}
		});
	}

	protected Table constructContentWrapper() {
		Table wrapper = new Table();
		wrapper.add(content).grow();

		Table segmentsTable = new Table();
		titleSegmentCell = segmentsTable.add(titleSegment).growX();
		segmentsTable.row();
		segmentsTable.add(wrapper).grow();

		// The loading overlay is added to wrapper as a fill-parent actor, not as a cell, so it
		// covers content without changing the layout.
		if (isAsync()) {
			loadingContent = createLoadingTable();

			loadingContent.setFillParent(true);
			wrapper.addActor(loadingContent);
		}

		// The dialog starts in the main state, and the loading overlay stays hidden until
		// setLoadingState.
		setMainState();

		return segmentsTable;
	}

	private Table createLoadingTable() {
		loadingLabel = Labels.make(GameFont.BOLD_36, ColorLibrary.OUTER_SPACE.getColor(), I18NKeys.LOADING.getKey());
		loadingProgressBar = new ProgressBarWithBorder("ui-white-squircle-25", "ui-white-squircle-25", "ui-white-squircle-border-25", Color.valueOf("#6b6b6b"), ColorLibrary.PICTON_BLUE.getColor(), Color.valueOf("#404040"));
		loadingProgressBar.setSpeed(20f);
		// A maximum of 5 matches the five-second timeout in act, since loadingTime seconds are
		// used directly as progress.
		loadingProgressBar.setMaxProgress(5f);

		retryButton = new TextOffsetButton(OffsetButton.Style.GREEN_PASTEL_35_30, GameFont.BOLD_36, I18NKeys.RETRY.getKey());
		retryButton.setTextColorAsBackground();

		Table table = new Table();
		table.padTop(300f);
		loadingLabelCell = table.add(loadingLabel).minWidth(loadingLabel.getPrefWidth() + 15f);
		table.row();
		table.add(loadingProgressBar).growX().padLeft(170f).padRight(170f).spaceTop(30f);
		table.row();
		table.add(retryButton).minWidth(450f).height(200f).spaceTop(200f);

		return table;
	}

	public void setLoadingState() {
		setLoadingState(null);
	}

	public void setLoadingState(Runnable onReloadListener) {
	    task.cancel();

		// Ignored unless more than reloadCoolDown seconds have passed since the last accepted
		// call. With 30, a call 10 s after the previous one does nothing further, although the
		// pending finish task above has already been cancelled.
		if ((TimeUtils.millis() - lastReloadTime) / 1000f > reloadCoolDown) {
			lastReloadTime = TimeUtils.millis();
			// This listener replaces the retry button's previous click action on every accepted
			// call.
			retryButton.setOnClick(onReloadListener);
			if (loadingContent != null) {
				loadingContent.setVisible(true);
			}
			content.setVisible(false);


			startLoading();
		}
	}

	public void setMainState() {
		if (loadingContent != null) {
			loadingContent.setVisible(false);
		}
		content.setVisible(true);
	}

	protected void constructDialog(Table dialog) {
		dialog.setBackground(getDialogBackground());
		dialog.setTouchable(Touchable.enabled);
		// The overlay is stacked over contentWrapper, so the close button sits in the top-right
		// corner above the content.
		dialog.stack(contentWrapper, overlayTable).grow();
	}

	protected Drawable getDialogBackground() {
		return Squircle.SQUIRCLE_50.getDrawable(ColorLibrary.WHITE.getColor());
	}
	protected abstract void constructContent(Table content);

	protected void constructTitleSegment(Table titleSegment) {
		titleLabel = Labels.make(getTitleFont(), getTitleFontColor());
		titleLabel.setText(getDialogTitle());
		titleLabelCell = titleSegment.add(titleLabel).pad(50f);
	}

	protected GameFont getTitleFont() {
		return GameFont.BOLD_40;
	}
	protected Color getTitleFontColor() {
		return ColorLibrary.OUTER_SPACE.getColor();
	}

	/**
	 * Read once, in constructTitleSegment; later changes go through setTitle.
	 */
	protected String getDialogTitle() {
		return "";
	}

	protected void setTitle(CharSequence title) {
		titleLabel.setText(title);
	}

	/**
	 * Order: clear leftover actions and re-enable input, reset to 0.9 scale and transparent with
	 * input disabled, fire start event and callback, register with DialogManager, attach extra
	 * content, then animate.
	 */
	public void show() {
        NativeTextFieldInputController.closeActiveInput();

		clearAnimations();
		resetDialogStartAnimationState();
		DialogShowStarted.fire(getClass());
		if(onShowStart != null) {
			onShowStart.run();
		}
		DialogManager.addDialog(this);
		shown = true;
		checkExtraContentAndAttach();

		// Without a parent the completion step is called directly instead of through the
		// animation, so input is re-enabled in both branches.
		if(dialog.hasParent()) {
			dialog.addAction(Actions.parallel(
					CustomActions.fadeIn(duration),
					Actions.sequence(
							Actions.scaleTo(1f, 1f, duration),
							Actions.run(this::onShowAnimationComplete)
					)
			));
		} else {
			onShowAnimationComplete();
		}
	}

	/**
	 * Runs on every show: a null from getExtraContent empties the cell, otherwise the widget is
	 * attached and animated in. The inline offer cell is widened to the larger of content's width
	 * and its actor's width; for example, 800 and 600 give 800.
	 */
	private void checkExtraContentAndAttach() {
		extraContentWidget = getExtraContent();
		if(extraContentWidget == null) {
			if(extraContentCell != null) {
				extraContentCell.clearActor();
			}
		} else {
			extraContentWidget.attached(this);
			extraContentCell.setActor(extraContentWidget).padTop(25f);
			showExtraContent();
		}
		if(inlineOfferCell != null) {
			float width = content.getPrefWidth();
			float width1 = inlineOfferCell.getActorWidth();
			inlineOfferCell.width(Math.max(width, width1));
		}
	}

	private void resetDialogStartAnimationState() {
		// pack gives the dialog its size first, so the center origin used for the 0.9 scale is
		// computed from real dimensions.
		dialog.pack();
		dialog.setTransform(true);
		dialog.setScale(0.9f);
		dialog.getColor().a = 0;
		dialog.setOrigin(Align.center);
		GameUI.get().setStageInputEnabled(false);
	}

	private void clearAnimations() {
		clearActions();
		if(dialog != null) {
			dialog.clearActions();
			dialog.setTransform(false);
		}
		if(extraContentWidget != null) {
			extraContentWidget.clearActions();
		}
		// Re-enabling input here matters because clearing actions also drops the pending run that
		// would re-enable it. Without this, interrupting a show animation would leave the stage
		// blocked.
		GameUI.get().setStageInputEnabled(true);

	}
	private void onShowAnimationComplete() {
		dialog.setTransform(false);
		GameUI.get().setStageInputEnabled(true);
		DialogShowComplete.fire(getClass());
		if(onShowComplete != null) {
			onShowComplete.run();
		}
	}

	/**
	 * Hook queried on each show; null means the extra content row stays empty.
	 */
	protected ExtraContentWidget getExtraContent() {
		return null;
	}

	protected void showExtraContent() {
		float width = Math.max(content.getPrefWidth(), extraContentWidget.getPrefWidth());
		extraContentCell.width(width);
		extraContentCell.setActor(extraContentWidget);
		UIUtils.animateAppear(extraContentWidget, extraContentDelay);
	}

	public void hideExtraContent() {
		if(extraContentCell == null) return;
		ExtraContentWidget actor = extraContentCell.getActor();
		if(actor == null) return;
		extraContentCell.setActor(null).pad(25f, 0,0,0);
	}

	@Override
	public void act(float delta) {
		super.act(delta);

		// While loading, loadingTime drives the bar. At 5 s loading stops and lastReloadTime is
		// moved back by the cooldown, so the next setLoadingState passes its check at once. For
		// example, an accepted call at 100 s stores 100000 ms, which is shifted to 70000; a retry
		// at 106 s then gives 36 s, which is more than 30.
		if (loading) {
			loadingTime += delta;
			loadingProgressBar.setCurrentProgress(loadingTime);

			if (loadingTime >= 5f) {
				loading = false;
				lastReloadTime -= reloadCoolDown * 1000L;

				loadingLabel.clearActions();
				// The label fades out, switches to the connection-issue text with its left padding
				// removed, and fades back in; then the hidden retry button fades in and becomes
				// touchable.
				loadingLabel.addAction(Actions.sequence(
						CustomActions.fadeOut(0.2f, Interpolation.sine),
						Actions.run(() -> {
							loadingLabel.setText(I18NKeys.CONNECTION_ISSUE.getKey());
							loadingLabelCell.padLeft(0);
						}),
						CustomActions.fadeIn(0.8f, Interpolation.sine),
						Actions.run(() -> {
							retryButton.setTouchable(Touchable.enabled);
							retryButton.addAction(CustomActions.fadeIn(0.5f, Interpolation.sine));
						})
				));

			}
		}
	}

	public void hide() {
		shown = false;
		clearAnimations();
		DialogManager.close(this);
		DialogClosed.fire(getClass());
		if(dialogToOpenLater != null) {
			DialogManager.show(dialogToOpenLater);
			dialogToOpenLater = null;
		}
		// Reset on every close, so a silent flag covers just one show-and-hide cycle.
		analyticsSilent = false;
	}

	/**
	 * Hides with ADialog's own steps, whatever a subclass's hide() adds or holds back.
	 */
	public void forceHide() {
		shown = false;
		clearAnimations();
		DialogManager.close(this);
		DialogClosed.fire(getClass());
		if(dialogToOpenLater != null) {
			DialogManager.show(dialogToOpenLater);
			dialogToOpenLater = null;
		}
		analyticsSilent = false;
	}

	public void hideCloseButton () {
		closeButton.setVisible(false);
	}

	public void showCloseButton () {
		closeButton.setVisible(true);
	}

	/**
	 * Called from constructContentWrapper during initialize, which with the default constructor
	 * runs before subclass fields are initialized.
	 */
	protected boolean isAsync() {
		return false;
	}

	/**
	 * Resets the timer and the bar, and restores the label's text and opacity. It then cycles the
	 * label's format argument through "", ".", ".." and "..." every 0.25 s, and hides the retry
	 * button and makes it untouchable until the timeout reveals it.
	 */
	protected void startLoading() {
		loading = true;
		loadingTime = 0;
		loadingProgressBar.setCurrentProgress(0, true);

		loadingLabelCell.padLeft(10f);
		loadingLabel.getColor().a = 1;
		loadingLabel.setText(I18NKeys.LOADING.getKey());
		loadingLabel.format("");

		loadingLabel.clearActions();
		loadingLabel.addAction(Actions.forever(Actions.sequence(
				Actions.delay(0.25f),
				Actions.run(() -> loadingLabel.format("")),
				Actions.delay(0.25f),
				Actions.run(() -> loadingLabel.format(".")),
				Actions.delay(0.25f),
				Actions.run(() -> loadingLabel.format("..")),
				Actions.delay(0.25f),
				Actions.run(() -> loadingLabel.format("...")))
		));

		retryButton.clearActions();
		retryButton.getColor().a = 0;
		retryButton.setTouchable(Touchable.disabled);
	}

	public void finishLoading() {
		finishLoading(null);
	}

	/**
	 * Stops the timeout, fills the bar, and reschedules task; any pending run is cancelled first,
	 * so the 0.3 s delay counts from the latest call and uses the latest callback.
	 */
	protected void finishLoading(Runnable onLoadingFinished) {
		this.onLoadingFinished = onLoadingFinished;

		loading = false;
		loadingProgressBar.setCurrentProgress(loadingProgressBar.getMaxProgress());
		task.cancel();
		Timer.schedule(task, 0.3f);
	}

	public void setBackgroundAlpha(float a) {
		backgroundAlpha = MathUtils.clamp(a, 0f, 1f);
	}

	/**
	 * Runs last in initialize, so subclasses can fill topPanelCurrencyArray here; it is empty by
	 * default.
	 */
	protected void initCurrencyArray () {
		// nothing to add
	}

}
