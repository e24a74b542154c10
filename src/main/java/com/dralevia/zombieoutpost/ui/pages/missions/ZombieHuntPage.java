/*
 * Runs the zombie hunt mission screen: an animated background scene, an enemy character, the
 * level's fight stats, the level rewards and a bottom panel of fight, sweep, claim and
 * video-reward buttons. constructContent and initBottomPanel must build the widgets before show
 * runs. show then reads the current level from ZombieHuntSystem and passes it to setData, which
 * refreshes the station label, the stats, the enemy skin, the rewards and the button layout in
 * that order. The background animation's "zombie-switch" event re-applies the enemy skin
 * mid-transition. act pins the enemy to a background bone every frame, and voucher changes re-run
 * only the button layout.
 */
package com.dralevia.zombieoutpost.ui.pages.missions;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectFloatMap;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.Skeleton;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.audio.AudioManager;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.game.ZombieHuntGameData;
import com.dralevia.zombieoutpost.events.missions.MissionCurrencyChangedEvent;
import com.dralevia.zombieoutpost.game.gamelogic.ZombieHuntSystem;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.fight.FighterStats;
import com.dralevia.zombieoutpost.logic.missions.FightBalanceFormulas;
import com.dralevia.zombieoutpost.logic.missions.MStat;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.notification.providers.missions.zombiehunt.RWZombieHuntNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.missions.zombiehunt.ZombieHuntFightNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.missions.zombiehunt.ZombieHuntSweepNotificationProvider;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.buttons.CostOffsetButton;
import com.dralevia.zombieoutpost.ui.main.APage;
import com.dralevia.zombieoutpost.ui.pages.IMissionModePage;
import com.dralevia.zombieoutpost.ui.pages.missions.zombhunt.RedeemRewardsMarblesWidget;
import com.dralevia.zombieoutpost.ui.pages.missions.zombhunt.ZombieHuntLevelRewardsWidget;
import com.dralevia.zombieoutpost.ui.widgets.fight.FighterPowerWidget;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import lombok.Getter;
import lombok.Setter;

public class ZombieHuntPage extends APage implements EventListener, IMissionModePage {

	/**
	 * Name of the Spine event, fired by the background skeleton's animations, that makes the page
	 * re-apply the enemy skin.
	 */
	private static final String TRANSITION_EVENT_NAME = "zombie-switch";
	private static final Logger log = LoggerFactory.getLogger(ZombieHuntPage.class);
	private MissionBottomPanel bottomPanel;
	private Table rewardsContainer;
	private ZombieHuntLevelRewardsWidget prevLevelRewards;
	private ZombieHuntLevelRewardsWidget currLevelRewards;

	/**
	 * One-shot flag: show plays the background transition once when it is set, then clears it.
	 */
	@Setter
	private boolean showTransition = false;

	@Getter
	private RedeemRewardsMarblesWidget redeemWidget;

	private ILabel stationLabel;

	private SpineActor sceneBackgroundActor;
	private SpineActor enemyActor;
	/**
	 * Bone of the background skeleton; act copies its world position to enemyActor each frame, so
	 * the enemy follows the background animation.
	 */
	private Bone zombiePositionBone;

	private FighterPowerWidget powerWidget;
	private Cell<Table> rewardsContainerCell;

	/**
	 * Registering here lets onCurrencyChanged receive events for the page's whole lifetime, not
	 * only while it is shown. The back action closes the page and posts the same audio event as
	 * hide.
	 */
	public ZombieHuntPage () {
		EventModule eventModule = API.get(EventModule.class);
		eventModule.registerEventListener(this);
		setOnBack(() -> {
			PageManager.close();
			AudioManager.controller().postGlobalEvent(3110287572L);
		});
	}

	public CostOffsetButton getFightButton () {
		return bottomPanel.getChallengeButton();
	}

	@Override
	public void hide () {
		super.hide();
		AudioManager.controller().postGlobalEvent(3110287572L);
	}

	@Override
	protected void constructContent (Table t) {

		sceneBackgroundActor = new SpineActor();
		sceneBackgroundActor.setFromAssetRepository("zombie-hunt-entrance");
		sceneBackgroundActor.addAnimation("idle-1", true);
		sceneBackgroundActor.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());
		// Any animation on the background state can fire the switch event. It resets the enemy to
		// the current skin and restarts its idle animation at that point of the transition.
		sceneBackgroundActor.getState().addListener(new AnimationState.AnimationStateAdapter() {
			@Override
			public void event (AnimationState.TrackEntry entry, Event event) {
				super.event(entry, event);
				if (TRANSITION_EVENT_NAME.equals(event.getData().getName())) {
					onTransitionSwitchEvent();
				}
			}
		});

		// Looked up once; findBone returns null when the skeleton has no bone of that name, and
		// act dereferences this bone every frame.
		zombiePositionBone = sceneBackgroundActor.getSkeleton().findBone("zombie-slot");

		ILabel ip1 = Labels.make(GameFont.STROKED_24, ColorLibrary.WHITE.getColor(), I18NKeys.ZOMBIE_HUNT_DESC.getKey());
		ip1.setWrap(true);
		ip1.setAlignment(Align.center);

		Table squircle50 = new Table();
		// The colour string is RGBA, so alpha 0x20 (32/255, about 12.5%) gives a faint dark panel
		// behind the description.
		squircle50.setBackground(Squircle.SQUIRCLE_50.getDrawable(Color.valueOf("#00000020")));
		squircle50.add(ip1).width(1200).pad(20, 27, 20, 27);

		enemyActor = new SpineActor();
		enemyActor.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());
		enemyActor.setFromAssetRepository("character-workers");
		enemyActor.setHeight(300);
		enemyActor.setSpineScale(270, 0, -290);

		powerWidget = new FighterPowerWidget();
		redeemWidget = new RedeemRewardsMarblesWidget();

		Table ts = constructTopSegment();

		rewardsContainer = constructLevelRewardsSegment();

		Table scrollTable = new Table();
		scrollTable.padBottom(240);
		scrollTable.setFillParent(true);
		// The negative top padding pulls the sign segment 280 units upward so it overlaps the top
		// of the page.
		scrollTable.add(ts).growX().height(634).padTop(-280).row();
		scrollTable.add(squircle50).row();
		scrollTable.add(redeemWidget).expandY().top().spaceTop(20).row();
		scrollTable.add(powerWidget).padBottom(20).height(105).row();
		// The cell is kept so updateButtonsLayout can empty it or put the rewards container back
		// without rebuilding the table.
		rewardsContainerCell = scrollTable.add(rewardsContainer).growX();

		// Actors draw in insertion order: background first, then the enemy over it, then the UI
		// table on top.
		addActor(sceneBackgroundActor);
		addActor(enemyActor);
		addActor(scrollTable);

	}

	/**
	 * Both reward widgets are created once, but the container stays empty; setRewards adds them on
	 * every refresh. The defaults apply to those later cells: each 497 wide with 136 spacing.
	 */
	private Table constructLevelRewardsSegment () {
		prevLevelRewards = new ZombieHuntLevelRewardsWidget();
		prevLevelRewards.setPrevious();
		currLevelRewards = new ZombieHuntLevelRewardsWidget();
		currLevelRewards.setCurrent();

		Table container = new Table();
		container.defaults().space(136).width(497);

		return container;
	}

	@Override
	protected void initBottomPanel () {
		// Assigned to both the superclass field and this class's field so the base page and this
		// page share one panel.
		super.bottomPanel = bottomPanel = new MissionBottomPanel.Builder()
				.countFormatter(CostOffsetButton.getCurrencySlashFormatter(CustomCurrency.ZOMBIE_HUNT_VOUCHER))
				.fightCost(GameData.get().getZombieHuntGameData().getFightCost())
				.sweepCost(GameData.get().getZombieHuntGameData().getSweepCost())
				.rwCost(GameData.get().getZombieHuntGameData().getRwCost())
				.fightOnClick(() -> {
					API.get(ZombieHuntSystem.class).performTransactionAndStartFight();
				})
				.sweepOnClick(() -> {
					// The sweep pays its cost first; only the success callback claims the previous
					// level's reward. The claim-previous button is set as the reward's source
					// actor, but claimPrevious is still called when no previous reward exists.
					API.get(SaveData.class).performTransaction(
							GameData.get().getZombieHuntGameData().getSweepCost(),
							"zombie-hunt",
							"zombie-hunt-sweep", () -> {
								RewardPayload previousMarbleReward = API.get(ZombieHuntSystem.class).getPreviousMarbleReward();
								if (previousMarbleReward != null) {
									previousMarbleReward.setSourceActor(bottomPanel.getClaimPreviousButton());
								}
								API.get(ZombieHuntSystem.class).claimPrevious(previousMarbleReward);
							});
				})
				.rwOnClick(() -> {
					// The video-reward cost is paid with no follow-up callback.
					API.get(ASaveData.class).performTransaction(GameData.get().getZombieHuntGameData().getRwCost(), "zombie-hunt");
				})
				.fightButtonNotificationProvider(ZombieHuntFightNotificationProvider.class)
				.sweepButtonNotificationProvider(ZombieHuntSweepNotificationProvider.class)
				.rwButtonNotificationProvider(RWZombieHuntNotificationProvider.class)
				.build();
	}

	@Override
	protected void constructBottomPanelContent (Table bottomPanelContent) {
		super.constructBottomPanelContent(bottomPanelContent);
	}

	private Table constructTopSegment () {

		ILabel title = Labels.make(GameFont.STROKED_50, ColorLibrary.WHITE.getColor(), I18NKeys.ZOMBIE_HUNT.getKey());
		title.setAlignment(Align.center);

		// Holds a number placeholder; setZombie formats it with the one-based station number.
		stationLabel = Labels.make(GameFont.STROKED_36, I18NKeys.STATION_N_ORANGE.getKey());
		stationLabel.setAlignment(Align.center);

		Image staticsSign = new Image(Resources.getDrawable("zombie-hunt-sign-1"));
		Image staticsSignHoles = new Image(Resources.getDrawable("zombie-hunt-sign"));

		Table signsTable = new Table();
		signsTable.setFillParent(true);
		signsTable.add(staticsSign).growX().height(400).row();
		// The negative padding lifts the holes image 150 units over the first sign, and toBack
		// draws it behind the other children of signsTable.
		signsTable.add(staticsSignHoles).padTop(-150).size(790, 424);
		staticsSignHoles.toBack();

		// signsTable fills this table as a free background actor; the title is pushed to the
		// bottom and the station label sits under it, 50 units above the edge.
		Table test = new Table();
		test.addActor(signsTable);
		test.add(title).expand().bottom().row();
		test.add(stationLabel).padBottom(50);

		return test;
	}

	private void onTransitionSwitchEvent () {
		setEnemySkin();
	}

	/**
	 * Tracks are cleared before the skin changes. setSlotsToSetupPose then resets every slot to
	 * its setup attachment, looked up through the new skin, before idle restarts.
	 */
	private void setEnemySkin (String s) {
		Skeleton skeleton = enemyActor.getSkeleton();
		enemyActor.getState().clearTracks();
		skeleton.setSkin(s);
		skeleton.setSlotsToSetupPose();
		enemyActor.playAnimation("idle");
	}

	private void setEnemySkin () {
		String enemySkinName = ZombieHuntSystem.getCurrentEnemySkinName();
		setEnemySkin(enemySkinName);

	}

	@Override
	protected void initCurrencyArray () {
		super.initCurrencyArray();
		topPanelCurrencyArray.clear();
		topPanelCurrencyArray.add(CustomCurrency.ZOMBIE_HUNT_VOUCHER);
		topPanelCurrencyArray.add(Currency.HC);
	}

	/**
	 * updateButtonsLayout runs after setRewards because it may detach the freshly filled rewards
	 * container again.
	 */
	public void setData (ZombieHuntGameData.ZombieHuntLevelData data) {
		setZombie(data);
		setRewards();
		updateButtonsLayout();
	}

	private void setZombie (ZombieHuntGameData.ZombieHuntLevelData data) {
		// The level index is zero-based, so level 0 is shown as station 1.
		stationLabel.format(ZombieHuntSystem.getCurrentLevel() + 1);

		// The stats object is handed back through FightBalanceFormulas.free after the widget
		// receives its map, so it is used only inside this call.
		FighterStats stats = FightBalanceFormulas.obtainStatsFromFightData(data.generateFightData());
		ObjectFloatMap<MStat> finalStats = stats.getFinalStats();
		updateStatBadges(finalStats);
		FightBalanceFormulas.free(stats);

		setEnemySkin();
	}

	protected void updateStatBadges (ObjectFloatMap<MStat> finalStats) {
		powerWidget.setData(finalStats);
	}

	/**
	 * Example: with no vouchers and the video reward outside its cooldown, only the video button
	 * shows and rewards are hidden. Otherwise rewards show, and the buttons depend on progress:
	 * all levels done gives claim only, zero wins gives fight only, and any other case gives
	 * claim-previous plus fight.
	 */
	private void updateButtonsLayout () {
		// Detaching first means the early return leaves the rewards hidden.
		rewardsContainerCell.setActor(null);
		boolean inCooldown = ZombieHuntSystem.getConfig().getRwCost().isInCooldown();
		if (!ZombieHuntSystem.canAffordFight() && !inCooldown) {
			bottomPanel.showRvOnly();
			return;
		}

		rewardsContainerCell.setActor(rewardsContainer);


		if (ZombieHuntSystem.allLevelsCompleted()) {
			// reward only mode
			bottomPanel.showPrevClaimOnly();
			bottomPanel.getClaimPreviousButton().getAdditionalTextLabel().setText(I18NKeys.CLAIM_CAMEL.getKey());

		} else if (ZombieHuntSystem.getWinCount() == 0) {
			bottomPanel.showFightOnly();
		} else {
			bottomPanel.showPrevAndFight();
			bottomPanel.getClaimPreviousButton().getAdditionalTextLabel().setText(I18NKeys.CLAIM_PREVIOUS.getKey());
		}
	}

	/**
	 * Rebuilt on every call. With all levels done, only the current widget shows, filled with the
	 * previous reward. Otherwise, e.g. winCount 2, the previous widget shows the previous reward
	 * and the current widget shows the current one; with zero wins, only the current widget
	 * appears.
	 */
	private void setRewards () {
		rewardsContainer.clearChildren();

		int winCount = ZombieHuntSystem.getWinCount();
		if (ZombieHuntSystem.allLevelsCompleted()) {
			currLevelRewards.setData(API.get(ZombieHuntSystem.class).getPreviousMarbleReward());
			rewardsContainer.add(currLevelRewards).expandY();
		} else {
			if (winCount > 0) {
				prevLevelRewards.setData(API.get(ZombieHuntSystem.class).getPreviousMarbleReward());
				rewardsContainer.add(prevLevelRewards).expandY();
			}
			currLevelRewards.setData(API.get(ZombieHuntSystem.class).getCurrentMarbleReward());
			rewardsContainer.add(currLevelRewards).expandY();
		}
	}

	@Override
	protected void initTopPanel () {
		super.initTopPanel();
		// Swaps the base top panel for the shared player-info panel and turns off its glossary.
		topPanel = GameUI.get().getBaseUILayout().getPlayerInfoTopPanel();
		topPanelGlossaryEnabled = false;
	}

	/**
	 * The transition is queued once, then idle loops after it. Clearing tracks and resetting the
	 * pose first stops the current idle from blending into it.
	 */
	private void playBackgroundTransitionAnimation () {
		sceneBackgroundActor.getState().clearTracks();
		sceneBackgroundActor.getSkeleton().setSlotsToSetupPose();
		sceneBackgroundActor.addAnimation("transition", false);
		sceneBackgroundActor.addAnimation("idle", true);
	}

	@Override
	public void act (float delta) {
		super.act(delta);
		// The bone position drives the enemy with a 25-unit downward offset.
		enemyActor.setPosition(zombiePositionBone.getWorldX(), zombiePositionBone.getWorldY() - 25);
	}

	@Override
	public void show () {
		super.show();
		ZombieHuntGameData.ZombieHuntLevelData currentLevelData = ZombieHuntSystem.getCurrentLevelData();
		setData(currentLevelData);

		if (showTransition) {
			playBackgroundTransitionAnimation();
			showTransition = false;
		}

		AudioManager.controller().postGlobalEvent(3606008802L);
	}

	@Override
	public void sizeChanged () {
		super.sizeChanged();
		// Recomputed on every resize so the background stays proportional, e.g. width 1000 and
		// height 2000 give 490 and -140.
		sceneBackgroundActor.setSpineScale(2.0f, getWidth() * 0.49f, getHeight() * -1 * 0.07f);
	}

	@EventHandler
	public void onCurrencyChanged (MissionCurrencyChangedEvent event) {
		// Ignored while hidden, since show rebuilds the whole layout anyway.
		if (!isShown()) return;
		if (event.getCurrencyType() == CustomCurrency.ZOMBIE_HUNT_VOUCHER) {
			updateButtonsLayout();
		}
	}
}
