/*
 * Shows the current main-game quest as a main-UI button with two layouts: an active view (quest
 * icon, wrapped description, a progress bar overlaid with a count label and a small reward icon)
 * and a claim view (quest icon, reward amount and reward icon). buildInner builds both tables up
 * front, and setActive or setCompleted swaps which one fills the container, switches between the
 * normal and green styles, and starts or stops a looping arrow animation. updateCurrentQuest and
 * updateProgress push quest data into the widgets, while act polls the quest system every frame to
 * show or hide the button and its progress parts. A click hands claiming to the quest system.
 */
package com.dralevia.zombieoutpost.ui.buttons;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.Timer;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.game.GameLogic;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.MainGameQuestSystem;
import com.dralevia.zombieoutpost.logic.quests.MainGameMaxSlotsQuest;
import com.dralevia.zombieoutpost.logic.quests.MainGameQuest;
import com.dralevia.zombieoutpost.logic.shop.ScalableSCPayload;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.widgets.progress.bar.ProgressBar;

public class QuestButton extends MainUIIconButton {

	private Table activeViewTable;

	private ProgressBar progressBar;

	private Label progressLabel;

	private Image questIcon;
	private ILabel questDescriptionLabel;

	private Table claimViewTable;
	private Image claimRewardIcon;

	private Table container;
	private Image claimQuestIcon;
	private Label rewardAmount;
	private Image rewardSmallIcon;
	private Image arrowImage;

	private boolean isClaimable;

	public Image getClaimRewardIcon () {
		return claimRewardIcon;
	}

	public QuestButton () {
		super(Style.QUEST_BUTTON, "ui/icons/ui-quest-icon");
	}

	@Override
	protected void buildInner (Table container) {
		// The container is kept because setActive and setCompleted clear and refill it, so
		// buildInner must run before either of them.
		this.container = container;
		icon = new Image(iconDrawable, Scaling.fit);

		arrowImage = new Image(Resources.getDrawable("ui/ui-little-arrow-up"), Scaling.fit);
		// A centred origin makes the scale actions in showArrow grow and shrink the arrow around
		// its middle.
		arrowImage.setOrigin(Align.center);

		activeViewTable = constructActiveView();
		claimViewTable = constructClaimView();

		container.pad(15f, 5f, 20f, 5f);

		// A 5-pixel strip drawn just above the button's top edge by drawBackground.
		backgroundTopFiller = new Image(Resources.getDrawable("ui/ui-white-pixel", Color.valueOf("#453e3a")));

		setOnClick(this::onClick);
	}

	private Image backgroundTopFiller;

	@Override
	protected void drawBackground (Batch batch, float parentAlpha, float x, float y) {
		super.drawBackground(batch, parentAlpha, x, y);

		// Size and position are reset on every draw, so the strip follows any resize or move of
		// the button.
		backgroundTopFiller.setSize(getWidth(), 5f);
		backgroundTopFiller.setPosition(x, y + getHeight());
		backgroundTopFiller.draw(batch, parentAlpha);
	}

	private void onClick () {
		MainGameQuestSystem questSystem = API.get(MainGameQuestSystem.class);

		// The button does not check its own claimable state; the quest system decides whether a
		// claim happens.
		questSystem.tryClaim();
	}

	private Table constructClaimView () {
		Table table = new Table();

		claimRewardIcon = new Image();
		claimRewardIcon.setScaling(Scaling.fit);

		claimQuestIcon = new Image();

		claimQuestIcon.setScaling(Scaling.fit);

		ILabel rewardLabel = Labels.make(GameFont.BOLD_36, ColorLibrary.OUTER_SPACE.getColor(),
			I18NKeys.REWARD.getKey());
		rewardLabel.setAlignment(Align.center);

		// Starts with the reward key text as a placeholder; updateRewardAmount overwrites it with
		// the reward count.
		rewardAmount = Labels.make(GameFont.BOLD_36, ColorLibrary.OUTER_SPACE.getColor(), I18NKeys.REWARD.getKey());
		rewardAmount.setAlignment(Align.right);

		Resources resources = API.get(Resources.class);
		Image dailyBonus = new Image(resources.obtainDrawable("ui/ui-daily-bonus-mark"));

		dailyBonus.setScaling(Scaling.fit);

		table.add(claimQuestIcon).size(110f).padLeft(30f);

		Table rewardTable = new Table();
		Table rewardComposition = new Table();
		rewardTable.add(rewardLabel).row();
		rewardTable.add(rewardComposition);

		rewardComposition.add(rewardAmount).padRight(10f);
		rewardComposition.add(claimRewardIcon).size(75f);

		table.add(rewardTable).growX().height(150f);

		table.add(dailyBonus).size(110f).padRight(30f);

		return table;
	}

	private Table constructActiveView () {
		Table table = new Table();

		questDescriptionLabel = Labels.make(GameFont.BOLD_28);
		questDescriptionLabel.setWrap(true);

		final Color progressColor = ColorLibrary.PICTON_BLUE.getColor();
		final Color backgroundColor = ColorLibrary.SILVER_CHALICE.getColor();

		progressBar = new ProgressBar("ui/ui-white-squircle-20", "ui/ui-white-squircle-20", backgroundColor,
			progressColor);
		progressBar.setSpeed(125f);

		questIcon = new Image();
		questIcon.setScaling(Scaling.fit);

		progressLabel = Labels.make(FontSize.SIZE_24, FontType.BOLD, ColorLibrary.SEALSKIN.getColor(), "");
		progressLabel.setAlignment(Align.center);

		rewardSmallIcon = new Image();
		rewardSmallIcon.setScaling(Scaling.fit);

		// construct

		Table topCutTable = new Table();
		topCutTable.add(questDescriptionLabel).expandX().left().growX().padRight(10f);

		Table rightTable = new Table();
		rightTable.add(rewardSmallIcon).size(70f).expandX().right().padLeft(25f);

		Table leftTable = new Table();
		leftTable.add(progressBar).height(45f).padRight(50f).growX();

		Table progressTable = new Table();
		// Stacks the bar, the centred count label and the right-aligned reward icon in one cell;
		// the bar's right padding leaves room so the icon does not cover its end.
		progressTable.stack(leftTable, progressLabel, rightTable).growX();

		Table rightPanelTable = new Table();
		rightPanelTable.add(topCutTable).growX();
		rightPanelTable.row();
		rightPanelTable.add(progressTable).growX().padTop(10f).padBottom(0f);

		table.add(questIcon).size(110f).padLeft(15f);
		table.add(rightPanelTable).padLeft(30f).growX();

		return table;
	}

	public void setCompleted (MainGameQuest currentQuest) {
		setStyle(Style.QUEST_BUTTON_GREEN);
		isClaimable = true;

		container.clearChildren();

		// Only the claim view stays in the container; the active view is detached but kept for
		// setActive.
		container.add(claimViewTable).grow();

		addActor(arrowImage);

		// The arrow is attached at once but only animated after 0.3 seconds, through libGDX's
		// Timer.
		Timer.schedule(new Timer.Task() {
			@Override
			public void run () {
				showArrow();
			}
		}, 0.3f);

		updateRewardAmount(currentQuest);
	}

	private void showArrow () {
		arrowImage.clearActions();

		// Rest position: centred horizontally and below the button, e.g. a 200-high button and a
		// 60-high arrow give y = -100 + 60 = -40.
		arrowImage.setX(getWidth() / 2f - arrowImage.getWidth() / 2f);
		arrowImage.setY(-1f * getHeight() / 2f + arrowImage.getHeight());

		// getX and getY are read while the actions are built, so they capture the rest position;
		// the arrow jumps to y -400, grows to 1.5 in 0.05 s, then rises back to rest while
		// shrinking to 1 over 0.5 s before wiggling starts.
		arrowImage.addAction(Actions
			.sequence(Actions.moveTo(arrowImage.getX(), -400f, 0f), Actions.scaleTo(1.5f, 1.5f, 0.05f),
				Actions.parallel(Actions.moveTo(arrowImage.getX(), arrowImage.getY(), 0.5f, Interpolation.slowFast),
					Actions.scaleTo(1f, 1f, 0.5f)), Actions.run(new Runnable() {
					@Override
					public void run () {
						wiggleArrow();
					}
				})));
	}

	public void setActive () {
		setStyle(Style.QUEST_BUTTON);

		isClaimable = false;

		container.clearChildren();

		container.add(activeViewTable).grow();

		arrowImage.clearActions();
		// Detaches the arrow that setCompleted added, after clearing actions so the wiggle loop
		// stops.
		arrowImage.remove();
	}

	private void wiggleArrow () {
		arrowImage.clearActions();
		// Dips to y -170, returns, dips to -70, returns, then calls itself again; the loop runs
		// until clearActions is called in setActive or showArrow.
		arrowImage.addAction(Actions
			.sequence(Actions.moveTo(arrowImage.getX(), -170f, 0.5f, Interpolation.pow2),
				Actions.moveTo(arrowImage.getX(), arrowImage.getY(), 0.3f),
				Actions.moveTo(arrowImage.getX(), -70f, 0.1f),
				Actions.moveTo(arrowImage.getX(), arrowImage.getY(), 0.1f), Actions.run(new Runnable() {
					@Override
					public void run () {
						wiggleArrow();
					}
				})));
	}

	public void updateProgress (MainGameQuest quest) {
		int required = quest.getRequiredProgress();
		float current = quest.getQuestProgress();

		// Progress is normalised to a percentage, e.g. 3 of 12 gives 25.
		progressBar.setMaxProgress(100f);
		progressBar.setCurrentProgress((current / required) * 100f);

		GameUI.get().getMainLayout().getTopPanel().getProgressBar().reEvaluateProgress(false);

		// The count label text is only refreshed for multi-step quests that are not max-slot
		// quests; getButtonState hides the label in the other cases.
		if (required > 1 && !(quest instanceof MainGameMaxSlotsQuest)) {
			progressLabel.setText(((int)current) + "/" + required);
		}
	}

	public void updateCurrentQuest (MainGameQuest quest) {
		updateProgress(quest);
		questIcon.setDrawable(quest.getIcon());
		claimQuestIcon.setDrawable(quest.getIcon());

		questDescriptionLabel.setText(quest.getDescription());

		// Only the first reward is shown, in both the small active-view icon and the claim view.
		final ARewardPayload firstReward = quest.getRewardPayload().getRewards().first();
		claimRewardIcon.setDrawable(firstReward.getIcon());
		rewardSmallIcon.setDrawable(firstReward.getIcon());

		updateRewardAmount(quest);
	}

	private void updateRewardAmount (MainGameQuest quest) {
		ARewardPayload reward = quest.getRewardPayload().getRewards().first();

		if (reward instanceof ScalableSCPayload) {
			rewardAmount.setText(reward.getCountText());
		} else {
			rewardAmount.setText(reward.getCountText());
		}
	}

	/**
	 * Runs every frame from act and controls visibility only: the button is hidden outside the
	 * main game or when there is no current quest.
	 */
	private void getButtonState () {
		GameLogic gameLogic = API.get(GameLogic.class);

		if (!gameLogic.isInMainGame()) {
			setVisible(false);
			return;
		}

		MainGameQuestSystem questSystem = API.get(MainGameQuestSystem.class);

		MainGameQuest currentQuest = questSystem.getCurrentQuest();

		if (currentQuest != null) {
			setVisible(true);

			if (currentQuest instanceof MainGameMaxSlotsQuest) {
				// this is one time quest - disable progress and small reward icon
				rewardSmallIcon.setVisible(false);
				progressLabel.setVisible(false);

				// A completed max-slot quest hides the whole button, so its claim view is never
				// seen.
				if (currentQuest.isQuestCompleteImpl()) {
					setVisible(false);
				} else {
					setVisible(true);
				}
			} else {
				rewardSmallIcon.setVisible(true);

				if (currentQuest.getRequiredProgress() > 1) {
					progressLabel.setVisible(true);
				} else {
					progressLabel.setVisible(false);
				}
			}
		} else {
			setVisible(false);
		}
	}

	@Override
	public void act (float delta) {
		super.act(delta);

		// Runs after super.act, so visibility reflects the quest state after this frame's actions.
		getButtonState();
	}

	public void animateComplete () {
		frontTable.clearActions();
		// Flashes the front table green for 0.3 s, then back to white in 0.1 s.
		frontTable.addAction(Actions.sequence(Actions.color(Color.valueOf("64ed1f"), 0.3f), Actions.color(Color.WHITE, 0.1f)));

		MiscUtils.boinkActor(this, 0.5f, 0f, 0.35f, false);

		questIcon.clearActions();
		// A centred origin makes the icon shrink to 0.2 and swing back to full size around its
		// middle.
		questIcon.setOrigin(Align.center);
		questIcon.addAction(Actions.sequence(Actions.scaleTo(0.2f, 0.2f, 0.1f), Actions.delay(0.2f), Actions.scaleTo(1.0f, 1.0f, 0.5f, Interpolation.swingOut)));
	}
}
