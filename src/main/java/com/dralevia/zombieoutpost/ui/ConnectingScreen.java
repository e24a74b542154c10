/*
 * Modal overlay shown while the game waits for a connection. It first shows a looping spinner with
 * animated dots and, once a timeout passes, swaps in a message with a "try again" button. Pressing
 * the button returns to the loading view with the current timeout and runs the retry callback.
 * SHOW is the intended entry point: it fetches the screen's instance from the screen manager,
 * stores the callback and restarts the loading view before showing it. Both views are built once
 * and reused.
 */
package com.dralevia.zombieoutpost.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.TextOffsetButton;
import com.dralevia.zombieoutpost.ui.customScreens.ACustomScreen;

public class ConnectingScreen extends ACustomScreen {
	/**
	 * Seconds the loading view stays up before the retry view replaces it when shown through SHOW.
	 */
	protected static final float TIMEOUT_DEFAULT = 4.5f;


	{
		// Instance initializer; it runs before the constructor body, giving a dimmed backdrop and
		// stopping the screen from being closed from outside.
		setBackground(Resources.getDrawable("ui-white-pixel", Color.valueOf("#000000bf")));

		allowExternalClose = false;
	}

	private final Table loadingView;
	private final Table retryView;

	/**
	 * Runs after the retry button has already switched back to the loading view; a null value just
	 * restarts the wait.
	 */
	protected Runnable retryRunnable;
	protected float timeoutSeconds = TIMEOUT_DEFAULT;

	private float timer = 0;

	public ConnectingScreen() {
		loadingView = constructLoadingView();
		retryView = constructRetryView();

		add(loadingView);

		setTouchable(Touchable.enabled);

		// Returning true from touchDown claims every touch, so nothing beneath the overlay reacts
		// while it is up.
		addListener(new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				// block clicks underneath
				return true;
			}
		});
	}

	/**
	 * A value set here lasts through retry presses, but SHOW replaces it with the default.
	 */
	public void setTimeoutSeconds(float timeoutSeconds) {
		this.timeoutSeconds = timeoutSeconds;
	}

	/**
	 * @see #SHOW(Runnable)
	 */
	@Deprecated
	@Override
	public void show() {
		// Calling this directly skips the callback and view reset that SHOW performs.
		super.show();
	}

	/**
	 * RUNNABLE: The runnable to execute when "Try again" button is clicked
	 */
	public static void SHOW(Runnable onRetry) {
		ConnectingScreen screen = CustomScreenManager.get(ConnectingScreen.class);
		screen.retryRunnable = onRetry;
		// Resets the timer and timeout so a reused instance never opens on the retry view or a
		// stale timer.
		screen.setLoadingView(TIMEOUT_DEFAULT);

		screen.show();
	}

	private Table constructRetryView() {
		Table root = new Table();

		ILabel connectTo = Labels.make(GameFont.BOLD_28, I18NKeys.CHECK_YOUR_INTERNET_INFO.getKey());
		connectTo.setAlignment(Align.center);
		connectTo.setWrap(true);

		TextOffsetButton tryAgain = new TextOffsetButton(OffsetButton.Style.BLUE_PASTEL_35_30, GameFont.BOLD_24, I18NKeys.TRY_AGAIN.getKey());

		// The view is switched before the callback so the retry attempt is shown as loading even
		// if the callback returns at once.
		tryAgain.setOnClick(() -> {
			setLoadingView(timeoutSeconds);

			if (retryRunnable != null) {
				retryRunnable.run();
			}
		});

		root.add(connectTo).width(700);
		root.row();
		root.add(tryAgain).spaceTop(40).height(180).minWidth(505);


		return root;
	}

	private Table constructLoadingView() {

		SpineActor spineActor = new SpineActor();
		spineActor.setFromAssetRepository("ui-connecting");
		spineActor.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());
		spineActor.playAnimation("connecting");

		ILabel connecting = Labels.make(GameFont.BOLD_40);
		connecting.setText(I18NKeys.CONNECTING.getKey());
		// Gives the label its text before the first animation step, which only comes after a 0.25
		// s delay.
		connecting.format("");

		// Cycles zero to three dots, one step every 0.25 s, so a full cycle takes 1 s and repeats
		// until the label is removed.
		connecting.addAction(Actions.forever(Actions.sequence(
				Actions.delay(.25f),
				Actions.run(() -> connecting.format("")),
				Actions.delay(.25f),
				Actions.run(() -> connecting.format(".")),
				Actions.delay(.25f),
				Actions.run(() -> connecting.format("..")),
				Actions.delay(.25f),
				Actions.run(() -> connecting.format("...")))));

		Table loadingView = new Table();
		loadingView.add(spineActor).spaceBottom(40);
		loadingView.row();
		loadingView.add(connecting);

		return loadingView;
	}

	@Override
	public void act(float delta) {
		super.act(delta);

		// The timer only advances while the loading view is attached; once the retry view replaces
		// it, counting stops until setLoadingView runs again.
		if (loadingView.hasParent()) {
			timer += delta;
			if (timer >= timeoutSeconds) {
				setRetryView();
			}
		}
	}

	/**
	 * The timer is zeroed so every return to loading gets the full timeout.
	 */
	public void setLoadingView(float refreshTimeout) {
		timeoutSeconds = refreshTimeout;
		timer = 0;

		clearChildren();
		add(loadingView);
	}

	public void setRetryView() {
		// Removing the loading view is what stops the timer in act.
		clearChildren();
		add(retryView);
	}
}
