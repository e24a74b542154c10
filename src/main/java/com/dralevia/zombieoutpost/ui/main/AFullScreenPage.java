/*
 * Base for full-screen pages: an opaque table that claims touches and holds a content table in one
 * growing cell, which it can swap to a loading view and back. Subclasses build their content in
 * constructContent. setLoadingState, limited by a reload cooldown, shows the loading view and
 * starts a 5-second timer in act. When the timer runs out, a connection-issue message and a retry
 * button appear, unless finishLoading swaps the content back first. show and hide track the shown
 * flag, fire page events and run one-shot callbacks.
 */
package com.dralevia.zombieoutpost.ui.main;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.TimeUtils;
import com.badlogic.gdx.utils.Timer;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.events.PageClosedEvent;
import com.dralevia.zombieoutpost.events.PageOpenedEvent;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.buttons.EasyOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.EasyTextButton;
import com.dralevia.zombieoutpost.ui.widgets.progress.bar.ProgressBarWithBorder;

public abstract class AFullScreenPage extends Table {
	protected Table content;
	protected Cell<Table> contentCell;

	protected Table loadingState;

	/**
	 * Currencies shown in the top panel for this page. initCurrencyArray fills it from the
	 * constructor, with SC, HC and RW by default.
	 */
	protected Array<ICurrency> topPanelCurrencyArray;

	protected boolean renderWorld = false;
	protected boolean hasTopPanel = true;

	protected ILabel loadingLabel;
	protected Cell<ILabel> loadingLabelCell;
	protected boolean loading;
	protected float loadingTime;
	protected ProgressBarWithBorder loadingProgressBar;
	protected EasyTextButton retryButton;
	/**
	 * Millisecond time of the last accepted setLoadingState call, with reloadCoolDown in seconds.
	 * The initial 0 lets the first call through.
	 */
	private long lastReloadTime = 0;
	protected int reloadCoolDown = 30;
	private Class<? extends AFullScreenPage> pageToOpenLater;
	private Runnable onShowComplete, onHide;
	private boolean shown;

	public AFullScreenPage() {
		setBackground(Resources.getDrawable("ui/ui-white-pixel", Color.valueOf("#69605Bff")));

		setTouchable(Touchable.enabled);
		// touchDown returns true, so this page claims every touch that lands on it, including
		// touches on the bare background.
		addListener(new ClickListener() {

			@Override
			public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
				return true;
			}

			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
			}
		});

		content = new Table();

		contentCell = add(content).grow();

		// constructContent runs inside this constructor, before any subclass field initializers.
		// Overrides therefore cannot rely on the subclass's own initialized fields.
		constructContent(content);

		initCurrencyArray();
	}

	@Override
	public void act (float delta) {
		super.act(delta);

		if (loading) {
			// loadingTime is advanced and its new value drives the bar. The bar's max is 5, so it
			// fills as the 5-second timeout approaches.
			float time = loadingTime += delta;

			loadingProgressBar.setCurrentProgress(time);

			if (loadingTime >= 5f) { // failed
				loading = false;

				// Moves the last reload time back by the whole cooldown so that a retry is allowed
				// at once. With the default 30, a failure 5 s after the call makes the elapsed
				// time 35 s, which is above 30.
				lastReloadTime -= reloadCoolDown * 1000L;

				loadingLabel.clearActions();

				// Fades the label out, swaps in the connection-issue text without the left pad,
				// and fades it back in. Only after that does the retry button become touchable and
				// fade into view.
				loadingLabel.addAction(Actions.sequence(
					Actions.fadeOut(0.2f, Interpolation.sine),
					Actions.run(()->{
						loadingLabel.setText(I18NKeys.CONNECTION_ISSUE.getKey());
						loadingLabelCell.padLeft(0);
					}),
					Actions.fadeIn(0.8f, Interpolation.sine),
					Actions.run(() -> {
					    retryButton.setTouchable(Touchable.enabled);
                        retryButton.addAction(Actions.fadeIn(0.5f, Interpolation.sine));
                    })
				));
			}

		}
	}

	protected abstract void constructContent (Table content);

	public void finishLoading () {
		finishLoading(null);
	}

	/**
	 * Stops the timeout and jumps the bar to full. 0.3 s later it puts content back in the cell
	 * and then runs task, if one was given.
	 */
	protected void finishLoading (Runnable task) {
		loading = false;

		loadingProgressBar.setCurrentProgress(loadingProgressBar.getMaxProgress());

		Timer.Task swapTask = new Timer.Task() {
			@Override
			public void run () {
				contentCell.setActor(content);
				// Content that is partly transparent is reset to 0 and faded in over 0.1 s. Fully
				// opaque content is shown as it is.
				if (content.getColor().a < 1f) {
					content.getColor().a = 0;
					content.addAction(Actions.fadeIn(0.1f, Interpolation.sine));
				}
				if (task != null) {
					task.run();
				}
			}
		};

		Timer.schedule(swapTask, 0.3f);
	}

	protected Table getCustomTopPanelViewTable(){
		return null;
	}

	public Class<? extends AFullScreenPage> getPageToOpenLater () {
		return pageToOpenLater;
	}

	public Array<ICurrency> getTopPanelCurrencyArray(){
		return topPanelCurrencyArray;
	}

	/**
	 * onHide runs at most once per setOnHide call, because it is cleared after running.
	 */
	public void hide () {
		shown = false;
		PageClosedEvent.fire(getClass());

		if (onHide != null) {
			onHide.run();
			onHide = null;
		}
	}

	protected void initCurrencyArray(){
		topPanelCurrencyArray = new Array<>();
		topPanelCurrencyArray.add(Currency.SC);
		topPanelCurrencyArray.add(Currency.HC);
		topPanelCurrencyArray.add(Currency.RW);
	}
	/** Can init loading state on your own, or not, then it gets initialized by default
	 *
	 */
	protected void initLoadingState(){
		loadingLabel = Labels.make(GameFont.BOLD_36, ColorLibrary.OUTER_SPACE.getColor(), I18NKeys.LOADING.getKey());

		loadingProgressBar = new ProgressBarWithBorder(
				"ui/ui-white-squircle-25",
				"ui/ui-white-squircle-25",
				"ui/ui-white-squircle-border-25",
				Color.valueOf("#6b6b6b"),
				ColorLibrary.PICTON_BLUE.getColor(),
				Color.valueOf("#404040")
		);
		loadingProgressBar.setSpeed(20f);
		loadingProgressBar.setMaxProgress(5f);

		retryButton = new EasyTextButton(EasyOffsetButton.Style.GREEN_PASTEL_35_25_8_30, GameFont.BOLD_36, I18NKeys.RETRY.getKey());
		retryButton.setTextColorAsBackground();

		loadingState = new Table();
		loadingState.setBackground(Resources.getDrawable("ui/ui-white-pixel", ColorLibrary.WHITE.getColor()));
		loadingState.padTop(300f);

		loadingLabelCell = loadingState.add(loadingLabel).minWidth(loadingLabel.getPrefWidth() + 15f);

		loadingState.row();

		loadingState.add(loadingProgressBar).growX().padLeft(170f).padRight(170f).spaceTop(30f);

		loadingState.row();

		loadingState.add(retryButton).minWidth(450f).height(200f).spaceTop(200f);
	}

	public boolean isHasTopPanel () {
		return hasTopPanel;
	}

	public boolean isShown () {
		return shown;
	}

	/**
	 * pageToOpenLater is used once: it is cleared after that page opens, so the next close goes to
	 * the main layout.
	 */
	public void onCloseButtonPressed(){
		Class<? extends AFullScreenPage> relatedPage = pageToOpenLater;
		if(relatedPage != null) {
			GameUI.showPage(relatedPage);
			pageToOpenLater = null;
		} else {
			GameUI.get().getMainLayout().showMain();
		}
	}

	/**
	 * Resetting to 0 makes the next setLoadingState pass the cooldown check.
	 */
	public void resetReloadCoolDown () {
		lastReloadTime = 0;
	}
	

	public void setHasTopPanel (boolean hasTopPanel) {
		this.hasTopPanel = hasTopPanel;
	}

	/**
	 * Builds the loading view on first use. The view is shown and the timer started only when more
	 * than reloadCoolDown seconds have passed since the last accepted call; otherwise nothing
	 * changes, not even the retry task. With the default 30, for example, a call 10 s after an
	 * accepted one is ignored.
	 */
	public void setLoadingState (Runnable retryTask) {

		if (loadingState == null) {
			initLoadingState();
		}

		boolean canRetry = false;

		float time = TimeUtils.millis() - lastReloadTime;

		float seconds = time / 1000f;

		if (seconds > reloadCoolDown) {
			canRetry = true;
			lastReloadTime = TimeUtils.millis();
		}

		if (canRetry) {
			retryButton.setOnClick(retryTask);

			contentCell.setActor(loadingState);
			startLoading();
		}
	}

	public void setOnHide (Runnable onHide) {
		this.onHide = onHide;
	}

	public void setOnShowComplete (Runnable onShowComplete) {
		this.onShowComplete = onShowComplete;
	}

	/**
	 * Sets the page that is shown when this page's close button is pressed.
	 *
	 * @param pageToOpenLater - the page to return to
	 */
	public void setPageToOpenLater (Class<? extends AFullScreenPage> pageToOpenLater) {
		this.pageToOpenLater = pageToOpenLater;
	}

	/**
	 * Runs and clears the one-shot onShowComplete, then puts content back in the cell, so a page
	 * left on its loading view shows its content again.
	 */
	public void show () {
		shown = true;
		PageOpenedEvent.fire(getClass());
		if (onShowComplete != null) {
			onShowComplete.run();
			onShowComplete = null;
		}
		contentCell.setActor(content);
	}

	/**
	 * Resets the timer and the bar to 0 and makes the label opaque with the loading text. It
	 * starts a one-second loop that cycles through zero to three dots. The retry button stays
	 * hidden and disabled until a timeout reveals it.
	 */
	protected void startLoading () {
		loading = true;
		loadingTime = 0f;

		loadingProgressBar.setCurrentProgress(0f, true);
		loadingLabelCell.padLeft(10f);
		loadingLabel.getColor().a = 1f;

		loadingLabel.setText(I18NKeys.LOADING.getKey());
		loadingLabel.format("");

		loadingLabel.clearActions();

		Action dotsAction = Actions.forever(Actions.sequence(
			Actions.delay(0.25f),
			Actions.run(() -> loadingLabel.format("")),
			Actions.delay(0.25f),
			Actions.run(() -> loadingLabel.format(".")),
			Actions.delay(0.25f),
			Actions.run(() -> loadingLabel.format("..")),
			Actions.delay(0.25f),
			Actions.run(() -> loadingLabel.format("..."))
		));

		loadingLabel.addAction(dotsAction);

		retryButton.getColor().a = 0;
		retryButton.setTouchable(Touchable.disabled);
	}
}
