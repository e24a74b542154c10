/*
 * Shows a dimmed full-screen result overlay with an animated win or lose banner above a swappable
 * lower area. The constructor builds both lower segments once; setWinView or setLoseView then
 * plays the banner animation and puts the matching segment into winLoseContainer. On a win,
 * setRewards refills the rewards row from the subclass's claimed payload, and
 * animateRewardsDisplay pops each reward widget in turn with a sound. Subclasses supply the exit
 * behaviour and the payload through the abstract hooks.
 */
package com.dralevia.zombieoutpost.ui.winlosetable;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.audio.AudioManager;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.buttons.JuicyTextButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.customScreens.ACustomScreen;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;
import com.dralevia.zombieoutpost.ui.widgets.fight.WinLoseAnimatedWidget;
import com.dralevia.zombieoutpost.ui.widgets.reward.ARewardWidget;

public abstract class AWinLoseScreen extends ACustomScreen {
	/**
	 * Timings are in seconds. The rise phase of each reward pop uses half of
	 * LIST_WIDGET_ANIMATION_SPEED, so 0.125s, and the settle phase uses
	 * LIST_WIDGET_RETURN_DURATION.
	 */
	private static final float LIST_WIDGET_ANIMATION_SPEED = 0.25f;
	private static final float LIST_WIDGET_RETURN_DURATION = 0.075f;

	/**
	 * Reward i appears after INITIAL + DISPLAY * i seconds, so the first shows at 0.1s and the
	 * third (i = 2) at 0.3s. The default height is both the cell height and the floor for the
	 * bounce offset.
	 */
	private static final float REWARD_WIDGET_INITIAL_DELAY = 0.1f;
	private static final float REWARD_WIDGET_DISPLAY_DELAY = 0.1f;
	private static final float REWARD_WIDGET_DEFAULT_HEIGHT = 175f;

	private final WinLoseAnimatedWidget winLoseWidget;
	protected final Table winButtons;
	protected final Table winSegment;
	private final Table loseButtons;
	private final Container<Table> winLoseContainer;
	/**
	 * Not final because it is assigned inside constructWinButtonsSegment rather than in the
	 * constructor body; setRewards and animateRewardsDisplay both rely on it having been created
	 * there.
	 */
	private WidgetsContainer<ARewardWidget<?>> rewardsContainer;

	public AWinLoseScreen () {
		winLoseWidget = new WinLoseAnimatedWidget();
		setTouchable(Touchable.enabled);

		winLoseContainer = new Container<>();
		winLoseContainer.fill();
		winButtons = new Table();
		winSegment = new Table();
		// winButtons must already exist here, because constructWinButtonsSegment adds the okay
		// button to it. This protected method is overridable and called from the constructor, so
		// an override runs before any subclass field initializers.
		constructWinButtonsSegment(winSegment);
		loseButtons = new Table();
		constructLoseButtonsSegment(loseButtons);
		// A black pixel with partial alpha, stretched over the whole screen, dims the page behind
		// it; the touchable setting above lets this table catch input.
		setBackground(Resources.getDrawable("ui-white-pixel", Color.valueOf("#000000bf")));
		top().setFillParent(true);
		add(winLoseWidget).height(834).padTop(50f);
		row();
		// This lower area holds whichever actor setWinView, setLoseView or setContent put in last.
		add(winLoseContainer).growX().expand().top().spaceTop(33f).padTop(500);
	}

	public WinLoseAnimatedWidget getWinLoseWidget () {
		return winLoseWidget;
	}

	protected void constructWinButtonsSegment (Table table) {
		ILabel rewardsLabel = Labels.make(GameFont.STROKED_32, ColorLibrary.WHITE.getColor(), I18NKeys.REWARDS.getKey());

		rewardsContainer = WidgetsContainer.makeHorizontal();
		rewardsContainer.defaults().size(170, REWARD_WIDGET_DEFAULT_HEIGHT).space(25f);
		Table rewardsTable = new Table();

		rewardsTable.setBackground(Squircle.SQUIRCLE_50.getDrawable(Color.valueOf("#00000060")));
		rewardsTable.add(rewardsLabel).padTop(16f);
		rewardsTable.row();
		rewardsTable.add(rewardsContainer).pad(16f, 77f, 36f, 77f);

		JuicyTextButton okayButton = new JuicyTextButton(OffsetButton.Style.YELLOW_JUICY_55_20, GameFont.STROKED_32, I18NKeys.OKAY.getKey());
		// The win okay button only calls onLeaveWin; unlike the lose button, it does not call hide
		// itself.
		okayButton.setOnClick(this::onLeaveWin);

		winButtons.defaults().expandX().width(497f).height(214f);
		winButtons.add(okayButton);

		table.padLeft(131f).padRight(131f);
		table.add(rewardsTable).minWidth(697f).padBottom(200f);
		table.row();
		table.add(winButtons);
	}

	protected void constructLoseButtonsSegment (Table table) {
		JuicyTextButton okayButton = new JuicyTextButton(OffsetButton.Style.BLUE_JUICY_55_20, GameFont.STROKED_32, I18NKeys.OKAY.getKey());
		// hide runs first, so onLeaveLose is called with the screen already hidden.
		okayButton.setOnClick(() -> {
			hide();
			onLeaveLose();
		});

		Table buttons = new Table();
		buttons.defaults().expandX().width(497f).height(214f);
		buttons.add(okayButton);

		table.pad(300f, 131f, 0f, 131f);
		table.add(buttons).growX().expandY().top().spaceTop(133f);
	}

	public void setContent (Table content) {
		// Content set here is replaced by the next setWinView or setLoseView call.
		winLoseContainer.setActor(content);
	}

	private void setRewards () {
		// Pending pop-in actions are cleared before freeChildren releases the old widgets, so a
		// sequence from an earlier showing stops acting on them.
		for (ARewardWidget<?> rewardWidget : rewardsContainer.getWidgets()) {
			rewardWidget.clearActions();
		}

		rewardsContainer.freeChildren();
		RewardPayload rewardPayload = getClaimedRewardPayload();
		// With no claimed payload, the rewards row is left empty.
		if (rewardPayload == null) return;

		for (ARewardPayload reward : rewardPayload.getRewards()) {
			ARewardWidget<?> add = ARewardWidget.obtain(reward);
			rewardsContainer.add(add);
		}
	}

	private void animateRewardsDisplay () {
		Array<ARewardWidget<?>> widgets = rewardsContainer.getWidgets();
		for (int i = 0; i < widgets.size; i++) {
			ARewardWidget<?> widget = widgets.get(i);
			// The offset is a quarter of the widget height, but never less than the 175 default: a
			// widget not yet laid out, with height 0, gets 175 / 4 = 43.75.
			float yOffset = Math.max(widget.getHeight(), REWARD_WIDGET_DEFAULT_HEIGHT) / 4f;
			widget.clearActions();
			// Each widget is reset to hidden, unrotated and zero scale about its centre, so the
			// pop-in starts from nothing even for a reused widget.
			widget.setVisible(false);
			widget.setOrigin(Align.center);
			widget.setTransform(true);
			widget.setRotation(0);
			widget.setScale(0);

			widget.addAction(Actions.sequence(
					Actions.delay(REWARD_WIDGET_INITIAL_DELAY + REWARD_WIDGET_DISPLAY_DELAY * i),
					Actions.run(() -> {
						widget.setVisible(true);
						AudioManager.controller().postGlobalEvent(1081563622);
					}),
					getRewardDisplayAction(widget, yOffset)
			));
		}
	}

	private SequenceAction getRewardDisplayAction (ARewardWidget<?> widget, float yOffset) {
		// The net vertical movement is zero. The widget moves up by yOffset over 0.125s while
		// scaling to full size and tilting to 10 degrees, then moves back down over 0.075s while
		// rotating to 0. Transform is turned off at the end, so the settled widget draws without
		// it.
		return Actions.sequence(
				Actions.parallel(
						Actions.scaleTo(1, 1, LIST_WIDGET_ANIMATION_SPEED / 2f, Interpolation.sine),
						Actions.rotateTo(10, LIST_WIDGET_ANIMATION_SPEED / 2f, Interpolation.sine),
						Actions.moveBy(0, yOffset, LIST_WIDGET_ANIMATION_SPEED / 2f, Interpolation.sine)
				),
				Actions.parallel(
						Actions.rotateTo(0, LIST_WIDGET_RETURN_DURATION, Interpolation.sine),
						Actions.moveBy(0, -yOffset, LIST_WIDGET_RETURN_DURATION, Interpolation.sineOut)
				),
				Actions.run(() -> widget.setTransform(false))
		);
	}

	public void setWinView () {
		// Rewards are rebuilt before the segment is shown and before animateRewardsDisplay, which
		// animates exactly the widgets that setRewards just added.
		setRewards();
		winLoseWidget.playWinAnimation();
		winLoseContainer.setActor(winSegment);
		animateRewardsDisplay();
	}

	public void setLoseView () {
		winLoseWidget.playLoseAnimation();
		winLoseContainer.setActor(loseButtons);
	}

	protected abstract void onLeaveWin ();

	protected abstract void onNextFight ();

	protected abstract void onLeaveLose ();

	protected abstract boolean hasReachedEnd ();

	protected abstract RewardPayload getClaimedRewardPayload ();
}
