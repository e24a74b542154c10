/*
 * Runs the arena PvP fight scene. The constructor loads the pvp scene once, wraps its container in
 * a GameObjectActor scaled to fit, and keeps references to the fighter slots, the dark overlay,
 * the win/lose Spine dialog and one background per league. setLeague picks the active background
 * and its crowd animation, and must run before resetAndStartFight. resetAndStartFight builds both
 * characters and any pets, slides them in from the sides, shows perk banners and posts the
 * caller's ready callback after four seconds. onFightResult may first show the winner's bubble,
 * then dims the scene, plays the win or lose dialog and hands control back to ArenaPvPPage when
 * the opening animation ends.
 */
package com.dralevia.zombieoutpost.ui.pages.missions;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.Timer;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Skeleton;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.logic.GameObjectActor;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.audio.AudioManager;
import com.dralevia.zombieoutpost.data.arena.IPlayerFightData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.missions.MissionItemData;
import com.dralevia.zombieoutpost.logic.ArenaManager;
import com.dralevia.zombieoutpost.logic.missions.MFighter;
import com.dralevia.zombieoutpost.logic.missions.MPetItem;
import com.dralevia.zombieoutpost.logic.missions.MStat;
import com.dralevia.zombieoutpost.logic.missions.MissionsManager;
import com.dralevia.zombieoutpost.logic.shim.fightsim.FightSimInput;
import com.dralevia.zombieoutpost.logic.shim.fightsim.FightSimResult;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.pages.ArenaPvPPage;
import com.dralevia.zombieoutpost.ui.widgets.arena.ArenaPVPBubble;
import com.lorbenia.talos.runtime.assets.GameAssetType;
import com.lorbenia.talos.runtime.scene.GameObject;
import com.lorbenia.talos.runtime.scene.Scene;
import com.lorbenia.talos.runtime.scene.components.CameraComponent;
import com.lorbenia.talos.runtime.scene.components.SpineRendererComponent;
import com.lorbenia.talos.runtime.scene.components.SpriteRendererComponent;
import com.lorbenia.talos.runtime.scene.components.TransformComponent;

public class PvpWorld extends MissionWorldAPI implements EventListener {

	private final ArenaPvPPage arenaPvPPage;
	private GameObject container;
	private GameObject inner;
	private GameObject cameraGO;
	private final GameObject meSlot;
	private final GameObject opponentSlot;
	private GameObject winLoseDialogGO;
	private final SpineRendererComponent winLoseSpineComponent;
	private final GameObject darkGO;
	private GameObject arenaCrownGO;
	/**
	 * Assigned only in setLeague; resetAndStartFight reads this and crownAnimationState, so a
	 * league must be chosen before the first fight.
	 */
	private SpineRendererComponent arenaCrowdSpine;
	private AnimationState crownAnimationState;
	/**
	 * Kept from resetAndStartFight so showFightEndDialog can find the opponent in its id map and
	 * pass the same input on to the page.
	 */
	private FightSimInput fightSimInput;
	/**
	 * Filled in MissionsManager.Leagues.LEAGUES order, so setLeague(i) selects the background for
	 * LEAGUES entry i.
	 */
	private final Array<GameObject> leagueBackgrounds = new Array<>();

	public PvpWorld (ArenaPvPPage arenaPvPPage) {
		this.arenaPvPPage = arenaPvPPage;

		// Loads synchronously, so constructing this world blocks until the scene asset is ready.
		scene = (Scene)API.get(Resources.class).getAssetOrLoadSync("pvp-scene", GameAssetType.SCENE).getResource();
		container = scene.root.getChildByName("container", false);
		inner = container.getChildByName("inner", false);

		cameraGO = container.getChildByName("camera", false);
		// Keeps the camera transform's own position vector and camera size objects, so the
		// viewport fields follow any later change to the camera.
		viewportPosition = cameraGO.getComponent(TransformComponent.class).position;
		viewportSize = cameraGO.getComponent(CameraComponent.class).size;

		gameObjectActor = new GameObjectActor();
		gameObjectActor.setGameObjectRenderer(GameUI.get().getGameObjectRenderer());
		gameObjectActor.setScaling(Scaling.fit);
		gameObjectActor.setFrom(container);

		meSlot = scene.root.getChildByName("meslot",  true);
		opponentSlot = scene.root.getChildByName("opponentslot",  true);
		winLoseDialogGO = scene.root.getChildByName("ui-pvp-win-lose",  true);
		winLoseSpineComponent = winLoseDialogGO.getComponent(SpineRendererComponent.class);
		winLoseSpineComponent.visible = false;

		darkGO = scene.root.getChildByName("dark", true);
		//Hide it at the start
		darkGO.getComponent(SpriteRendererComponent.class).visible = false;

		// Registers this world as an event listener for its whole lifetime.
		API.get(EventModule.class).registerEventListener(this);

		initialized = true;

		GameObject leagueBackgroundsGO = scene.root.getChildByName("league-backgrounds", true);
		for (MissionsManager.Leagues.LeaguesData leaguesData : MissionsManager.Leagues.LEAGUES) {
			// Searched only among direct children, so each background must sit right under
			// league-backgrounds and be named by getSceneName.
			leagueBackgrounds.add(leagueBackgroundsGO.getChildByName(leaguesData.getSceneName(), false));
		}
	}

	/**
	 * Leaves the banner hidden when the player has no booster; otherwise shows it and plays the
	 * perk's appear animation, then loops its idle one on the same track.
	 */
	private void setBanner (IPlayerFightData playerFightData, GameObject banner) {
		String boosterId = playerFightData.getBooster();
		if (boosterId == null) {
			return;
		}
		banner.setEditorVisible(true);

		String perkName = GameData.get().getStatPerkData(boosterId).getName();
		banner.getComponent(SpineRendererComponent.class).animationState.setAnimation(0, perkName+"-appear", false);
		banner.getComponent(SpineRendererComponent.class).animationState.addAnimation(0, perkName+"-idle", true, 0);
	}

	/**
	 * Returns false when the fighter has no bubble or the bubble declines to show, and true after
	 * showing it; the bubble hides itself one second later through an action on its own actor.
	 */
	private boolean showBubble (MissionFighter missionFighter) {
		ArenaPVPBubble arenaPVPBubble = missionFighter.getArenaPVPBubble();
		if (arenaPVPBubble == null) return false;
		if (!arenaPVPBubble.shouldShow()) return false;

		arenaPVPBubble.show();
		arenaPVPBubble.addAction(Actions.sequence(Actions.delay(1), Actions.run(arenaPVPBubble::hide)));
		return true;
	}

	@Override
	protected boolean removeOffScreenEntities () {
		return false;
	}

	@Override
	public void setCameraFollowing (boolean cameraFollowingToggle) {

	}

	/**
	 * Resets the scene for a new fight and runs the intro. Timeline: the walk-in lasts 2 s,
	 * banners (and bubbles if enabled) appear at 3 s and 3.3 s, and the ready callback is posted
	 * at 4 s.
	 */
	public void resetAndStartFight (FightSimInput fightSimInput, FightSimResult fightSimResult, Runnable onReadyToStartFightRunnable) {

		clear();

		this.fightSimInput = fightSimInput;

		// This is needed only for getting transforms up to date
		gameObjectActor.updateState(16);

		SpriteRendererComponent darkRenderer = darkGO.getComponent(SpriteRendererComponent.class);
		// Clears the overlay and dialog left visible by the previous fight's end screen.
		darkRenderer.color.a = 0;
		darkRenderer.visible = false;
		winLoseSpineComponent.visible = false;

		// Removes whatever the previous fight left in the slots.
		meSlot.clearChildren(new Array<>());
		opponentSlot.clearChildren(new Array<>());

		// Only the first fighter on each side is used, and it must be an MFighter.
		MFighter meFighter = (MFighter)fightSimInput.getLeft().first();
		MFighter opponentFighter = (MFighter)fightSimInput.getRight().first();

		IPlayerFightData meFightData = meFighter.getPlayerFightData();
		IPlayerFightData opponentFightData = opponentFighter.getPlayerFightData();

		// The ids "me" and "opponent" are the keys tryShowingWinnerBubble and showFightEndDialog
		// look up later.
		MissionCharacter me = new MissionCharacter("me", "characters/" + meFightData.getCharacter(), this, false);
		me.setArenaFighter(true);
		MissionCharacter opponent = new MissionCharacter("opponent", "characters/" + opponentFightData.getCharacter(), this, false);
		opponent.setArenaFighter(true);

		// for arena reset speed before each fight
		me.referenceSpeed = 1200;
		opponent.referenceSpeed = 1200;

		me.setupFromMissionData(meFightData);
		opponent.setupFromMissionData(opponentFightData);

		// Copies the slot positions; these become the end points of the walk-in below.
		me.position.set(meSlot.getComponent(TransformComponent.class).position);
		opponent.position.set(opponentSlot.getComponent(TransformComponent.class).position);

		if (meFightData.getEquippedItems().get(MissionItemData.ItemSlot.PET) != null) {
			MPetItem items = (MPetItem)meFightData.getEquippedItems().get(MissionItemData.ItemSlot.PET);
			items.getName();
			MissionPet missionPet = new MissionPet("me-pet", items.getSkinName(), this, true, items.getPrefab());
			missionPet.referenceSpeed = 1000;
			missionPet.position.set(meSlot.getComponent(TransformComponent.class).position);
			// Places the pet 200 units left of and 100 below its owner; the opponent's pet mirrors
			// this with +200.
			missionPet.setPreferredOffset(-200, -100);

			party.add(missionPet);
			fighters.put(missionPet.getId(), missionPet);

			container.addGameObject(missionPet.go);
			TransformComponent transformComponent = missionPet.go.getComponent(TransformComponent.class);
			// Positive x scale for the player's pet, negative for the opponent's, so the two sides
			// face each other.
			transformComponent.scale.set(160, 160);
		}

		if (opponentFightData.getEquippedItems().get(MissionItemData.ItemSlot.PET) != null) {
			MPetItem items = (MPetItem)opponentFightData.getEquippedItems().get(MissionItemData.ItemSlot.PET);
			MissionPet opponentMissionPet = new MissionPet("opponent-pet", items.getSkinName(), this, true, items.getPrefab());
			opponentMissionPet.spineRendererComponent.setSkin(items.getSkinName());
			opponentMissionPet.referenceSpeed = 1000;
			opponentMissionPet.position.set(opponentSlot.getComponent(TransformComponent.class).position);
			opponentMissionPet.setPreferredOffset(200, -100);

			party.add(opponentMissionPet);
			fighters.put(opponentMissionPet.getId(), opponentMissionPet);

			container.addGameObject(opponentMissionPet.go);
			TransformComponent transformComponent = opponentMissionPet.go.getComponent(TransformComponent.class);
			transformComponent.scale.set(-160, 160);
		}

		TransformComponent meTransform = me.go.getComponent(TransformComponent.class);
		TransformComponent opponentTransform = opponent.go.getComponent(TransformComponent.class);

		// 256 against -256 mirrors the opponent so both characters face the centre.
		meTransform.scale.set(256, 256);
		opponentTransform.scale.set(-256, 256);

		container.addGameObject(me.go);
		container.addGameObject(opponent.go);

		// The player and pets join the party; the opponent is only registered in fighters.
		party.add(me);
		fighters.put(me.getId(), me);
		fighters.put(opponent.getId(), opponent);

		//Setup the anims initially
		crownAnimationState.setEmptyAnimations(0);
		// Together with the empty animations this drops the previous fight's queued crowd and
		// lights animations before queuing new ones.
		arenaCrowdSpine.skeleton.setSlotsToSetupPose();

		crownAnimationState.addAnimation(0, "animation", true, 0f);
		// Track 1 queues the lights: off, switched on after a 1.5 s delay, held on, switched off
		// after another 1.5 s, then held off.
		crownAnimationState.addAnimation(1, "lights-1-off-idle", false, 0f);

		crownAnimationState.addAnimation(1, "lights-1", false, 1.5f);
		crownAnimationState.addAnimation(1, "lights-1-idle", true, 0f);
		crownAnimationState.addAnimation(1, "lights-1-off", false, 1.5f);
		crownAnimationState.addAnimation(1, "lights-1-off-idle", true, 0f);

		setGameActorOffsetToViewport();

		float meEndX = me.position.x;
		float opponentEndX = opponent.position.x;

		// Example: a slot at x = 300 gives meStartX = -700 and meEndX = 300; an opponent slot at
		// 1500 starts at 2500 and ends at 1500.
		me.position.x -= 1000;
		opponent.position.x += 1000;

		float meStartX = me.position.x;
		float opponentStartX = opponent.position.x;

		if (fighters.get("me-pet") != null) {
			MissionFighter mePet = fighters.get("me-pet");
			mePet.position.x = meStartX - mePet.getPreferredOffset().x;
		}
		if (fighters.get("opponent-pet") != null) {
			MissionFighter opponentPet = fighters.get("opponent-pet");
			opponentPet.position.x = opponentStartX - opponentPet.getPreferredOffset().x;
		}

		// Runs over 2 s. Example: at percent 0.5 with me going from -700 to 300, me is at -200,
		// and a pet with offset -200 is at -400.
		TemporalAction moveAction = new TemporalAction(2, Interpolation.linear) {
			@Override
			protected void update (float percent) {
				me.position.x = Interpolation.linear.apply(meStartX, meEndX, percent);
				opponent.position.x = Interpolation.linear.apply(opponentStartX, opponentEndX, percent);
				if (fighters.get("me-pet") != null) {
					MissionFighter mePet = fighters.get("me-pet");
					mePet.position.x = Interpolation.linear.apply(meStartX, meEndX, percent) + mePet.getPreferredOffset().x;
				}
				if (fighters.get("opponent-pet") != null) {
					MissionFighter opponentPet = fighters.get("opponent-pet");
					opponentPet.position.x = Interpolation.linear.apply(opponentStartX, opponentEndX, percent) + opponentPet.getPreferredOffset().x;
				}
			}
		};

		GameObject vbannerMe = scene.root.getChildByName("vbannerMe", true);
		GameObject vbannerOpponent = scene.root.getChildByName("vbannerOpponent", true);

		// Both banners start hidden; setBanner shows each only if that player has a booster.
		vbannerMe.setEditorVisible(false);
		vbannerOpponent.setEditorVisible(false);

		// Actions run on the page actor, so the banners follow the walk-in by 1 s and 0.3 s.
		arenaPvPPage.addAction(
			Actions.sequence(
				moveAction,
				Actions.delay(1f),
				Actions.run(() -> {
					setBanner(meFightData, vbannerMe);
				}),
				Actions.delay(0.3f),
				Actions.run(() -> {
					setBanner(opponentFightData, vbannerOpponent);
				})
			)
		);

		// Bubble widgets are created only when this flag is on, on the same timing as the banners.
		if (ArenaManager.ARENA_BUBBLE_SHOW_FIGHT_START) {
			initPVPBubbleWidget(me.getId());
			initPVPBubbleWidget(opponent.getId());
			arenaPvPPage.addAction(
				Actions.sequence(
					moveAction,
					Actions.delay(1),
					Actions.run(() -> {
						showBubble(me);
					}),
					Actions.delay(0.3f),
					Actions.run(() -> {
						showBubble(opponent);
					})
				)
			);
		}

		// Four seconds lets the walk-in and both banners finish; postRunnable hands the callback
		// to the application's main loop.
		Timer.schedule(new Timer.Task() {
			@Override
			public void run () {
				Gdx.app.postRunnable(onReadyToStartFightRunnable);
			}
		}, 4f);
	}

	@Override
	public void setGameActorOffsetToViewport () {
		// Example: camera at (100, 50) with shake offset (5, -3) puts the actor at (105, -53).
		float left = viewportPosition.x;
		float bottom = -viewportPosition.y;

		left += cameraShakeOffset.x;
		bottom += cameraShakeOffset.y;
		gameObjectActor.setPosition(left, bottom);
	}

	@Override
	public Group getEffectLayer () {
		// Looks the page up through GameUI instead of the page passed to the constructor.
		return GameUI.createOrGetPage(ArenaPvPPage.class).getEffectLayer();
	}

	@Override
	public void initUsernameWidgets (String id) {
		GameUI.createOrGetPage(ArenaPvPPage.class).initFighterUsernameWidget(id);
	}

	@Override
	public void initFighterHPBar (String id, float maxValue, float currentValue) {
		GameUI.createOrGetPage(ArenaPvPPage.class).initFighterHPBar(id, maxValue, currentValue);
	}

	@Override
	public void initPVPBubbleWidget (String id) {
		GameUI.createOrGetPage(ArenaPvPPage.class).initFighterPVPBubbleWidget(id);
	}

	@Override
	public void boinkEquip (MStat stat) {

	}

	private boolean tryShowingWinnerBubble (FightSimResult fightSimResult) {
		MissionFighter winner;
		// A fight result of 1 means the player won; any other value is treated as the opponent
		// winning.
		if (fightSimResult.getFightResult() == 1) {
			winner = fighters.get("me");
		} else {
			winner = fighters.get("opponent");
		}

		return showBubble(winner);
	}

	private void showFightEndDialog (FightSimResult fightSimResult) {
		// Restores normal speed so the end dialog does not play at the fight's time scale.
		setTimeScaleMultiplier(1f);

		IPlayerFightData opponentFightData = ((MFighter)fightSimInput.getIdMap().get("opponent")).getPlayerFightData();
		// Subtracts the rating change from the opponent's shown points. Example: 1000 points and a
		// change of 15 give 985.
		opponentFightData.setRankPoints(opponentFightData.getRankPoints() - fightSimResult.getRatingChange());

		// Widget removal is deferred to the main loop rather than done while the fighters map is
		// still in use here.
		Gdx.app.postRunnable(() -> {
			for (ObjectMap.Entry<String, MissionFighter> entry : fighters) {
				entry.value.removeHPBar();
				entry.value.removeUsernameWidget();
				entry.value.removePVPBubble();
			}
		});

		final SpriteRendererComponent darkRenderer = darkGO.getComponent(SpriteRendererComponent.class);
		darkRenderer.color.a = 0;
		darkRenderer.visible = true;

		// Eases the overlay alpha from 0 to 0.4 with fade interpolation.
		arenaPvPPage.addAction(new TemporalAction() {
			@Override
			protected void update (float percent) {
				darkRenderer.color.a = Interpolation.fade.apply(0f, 0.4f, percent);
			}
		});

		Skeleton new_rendererSkeleton = winLoseSpineComponent.skeleton;
		AnimationState animationState = winLoseSpineComponent.animationState;
		winLoseSpineComponent.visible = true;
		// Resets and poses the skeleton before it becomes visible, so the previous fight's last
		// frame is not drawn.
		new_rendererSkeleton.setSlotsToSetupPose();
		new_rendererSkeleton.update(0.1f);
		new_rendererSkeleton.updateWorldTransform();
		animationState.clearTracks();
		// Dropping old listeners keeps each fight from adding another listener, which would call
		// the page once per earlier fight.
		animationState.clearListeners();

		animationState.addListener(new AnimationState.AnimationStateAdapter() {
			@Override
			public void end (AnimationState.TrackEntry entry) {
				String animationName = entry.getAnimation().getName();
				boolean disposable = true;
				// Only the end of an opening animation counts; the looping idle entries never call
				// back the page.
				if (animationName.equals("win-opens")) {
					disposable = false;
				}
				if (animationName.equals("lose-opens")) {
					disposable = false;
				}

				if (!disposable) {
					arenaPvPPage.onWinLoseAnimationComplete(fightSimInput, fightSimResult, winLoseDialogGO);
				}
			}
		});

		// The opening plays once and the matching idle loops after it on track 0.
		if (fightSimResult.getFightResult() == 1) {
			animationState.addAnimation(0, "win-opens", false, 0);
			animationState.addAnimation(0, "win-idle", true, 0.0f);
		} else {
			animationState.addAnimation(0, "lose-opens", false, 0);
			animationState.addAnimation(0, "lose-idle", true, 0.0f);
		}

		if (fightSimResult.getFightResult() == 1) {
			// Posts the global audio event for a win; the other branch posts the one for a loss.
			AudioManager.controller().postGlobalEvent(4277490449L);
		} else {
			AudioManager.controller().postGlobalEvent(3564983562L);
		}
	}

	/**
	 * When the end bubble is enabled and shown, the dialog waits 1.2 s so the one-second bubble
	 * can finish; otherwise the dialog opens at once.
	 */
	public void onFightResult (FightSimResult fightSimResult) {
		//Before we exit this ui component, show the winner
		if (ArenaManager.ARENA_BUBBLE_SHOW_FIGHT_END && tryShowingWinnerBubble(fightSimResult)) {
			Timer.schedule(new Timer.Task() {
				@Override
				public void run () {
					showFightEndDialog(fightSimResult);
				}
			}, 1.2f);
		} else // Straight to showing the result
			showFightEndDialog(fightSimResult);
	}

	/**
	 * Activates only the background at leagueIndex and deactivates the rest. Example: index 2
	 * turns on the third background and takes its arena-crowd Spine; an index out of range
	 * deactivates all and keeps the previous crowd references.
	 */
	public void setLeague (int leagueIndex) {
		for (int i = 0; i < leagueBackgrounds.size; i++) {
			GameObject leagueBackground = leagueBackgrounds.get(i);
			if (i == leagueIndex) {
				leagueBackground.active = true;
				arenaCrownGO = leagueBackground.getChildByName("arena-crowd", true);
				arenaCrowdSpine = arenaCrownGO.getComponent(SpineRendererComponent.class);
				crownAnimationState = arenaCrowdSpine.animationState;
			} else {
				leagueBackground.active = false;
			}
		}
	}
}
