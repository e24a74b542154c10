/*
 * Runs the live-fight part of the tutorial. When the scrapyard cutscene ends, the boss runs away
 * and a dark layer covers the lower 45% of the stage. An angry emoji appears at 2 s, and at 3.6 s
 * the layer fades out and the "pve_tutorial_1" conversation plays; when it ends, a wave starts.
 * During looting, the number of filled loadout slots picks a forced skin and disables the drop
 * button until the loot-drop dialog closes. Each gear equip moves the step up by one, up to the
 * complete step of 5.
 */
package com.dralevia.zombieoutpost.logic.tutorial.tutorials;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Timer;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.logic.tutorial.AbstractTutorial;
import com.dralevia.engine.logic.tutorial.TutorialFeatureManager;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.CinematicFinishedEvent;
import com.dralevia.zombieoutpost.events.ConversationEndEvent;
import com.dralevia.zombieoutpost.events.DialogClosed;
import com.dralevia.zombieoutpost.events.MissionItemLootStartedEvent;
import com.dralevia.zombieoutpost.events.PageClosedEvent;
import com.dralevia.zombieoutpost.events.PageOpenedEvent;
import com.dralevia.zombieoutpost.events.missions.militarygear.MilitaryGearEquippedEvent;
import com.dralevia.zombieoutpost.logic.livefight.LiveFightSystem;
import com.dralevia.zombieoutpost.logic.livefight.world.LiveFighterCharacterEntity;
import com.dralevia.zombieoutpost.logic.loot.SkinManager;
import com.dralevia.zombieoutpost.logic.missions.MilitaryGear;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.pages.missions.LootingPage;
import com.dralevia.zombieoutpost.ui.pages.missions.MissionLootDropDialog;
import com.dralevia.zombieoutpost.ui.screens.ConversationScreen;
import com.dralevia.zombieoutpost.ui.utils.Emojis;
import com.dralevia.zombieoutpost.ui.utils.SmoothDarkActor;

public class RealTimeFightTutorial extends AbstractTutorial {

	/**
	 * Created lazily by ensurePreConversationDarkLayer; null means it has not been built yet or
	 * has been removed, and the next show rebuilds it.
	 */
	private SmoothDarkActor preConversationDarkLayer;

	@Override
	protected String getName() {
		return "realtime-fight-tutorial";
	}

	@Override
	protected int getCompleteStep() {
		return 5;
	}

	@Override
	protected void evaluate() {
		removePreConversationDarkLayer();
	}

	private void bossRunAway() {
		LiveFightSystem.get().getStateMachine().triggerBossRunAway();

		// Input stays off until the fade-out callback turns it back on, about 3.6 s plus the 0.12
		// s fade.
		GameUI.get().setStageInputEnabled(false);

		showPreConversationDarkLayer();

		// The two timers run independently, so the emoji at 2 s always shows before the fade
		// starts at 3.6 s.
		Timer.schedule(new Timer.Task() {
			@Override
			public void run() {
				fadeOutPreConversationDarkLayer(() -> {
					ConversationScreen.play("pve_tutorial_1");
					GameUI.get().setStageInputEnabled(true);
				});
			}
		}, 3.6f);

		Timer.schedule(new Timer.Task() {
			@Override
			public void run() {
				LiveFighterCharacterEntity playerCharacterEntity = LiveFightSystem.get().getWorld().getPlayerCharacterEntity();
				LiveFightSystem liveFightSystem = API.get(LiveFightSystem.class);

				liveFightSystem.getView().getUiLayer().showEmoji(playerCharacterEntity, Emojis.Emoji.ANGRY);
			}
		}, 2f);
	}

	/**
	 * Can be called repeatedly: the actor is built only once, starting invisible, fully
	 * transparent and untouchable so it never catches touches; bounds are recomputed on every
	 * call, and the actor is added to the root UI only when it has no parent.
	 */
	private void ensurePreConversationDarkLayer() {
		if (preConversationDarkLayer == null) {
			preConversationDarkLayer = new SmoothDarkActor();
			preConversationDarkLayer.setTouchable(Touchable.disabled);
			preConversationDarkLayer.setFillParent(false);
			preConversationDarkLayer.setTransitionTopSize(350);
			preConversationDarkLayer.setTransitionBottomSize(0);
			preConversationDarkLayer.setColor(0, 0, 0, 0);
			preConversationDarkLayer.setVisible(false);
		}

		updatePreConversationDarkLayerBounds();
		if (preConversationDarkLayer.getParent() == null) {
			GameUI.get().getRootUI().addActor(preConversationDarkLayer);
		}
	}

	private void updatePreConversationDarkLayerBounds() {
		// Without a stage, the previous bounds are kept.
		if (preConversationDarkLayer == null || GameUI.get().getRootUI().getStage() == null) {
			return;
		}
		float stageWidth = GameUI.get().getRootUI().getStage().getWidth();
		float stageHeight = GameUI.get().getRootUI().getStage().getHeight();
		// The y offset is always 0, so the layer sits at the bottom; on a 1920-high stage it is
		// 864 high.
		preConversationDarkLayer.setPosition(0, stageHeight * 0);
		preConversationDarkLayer.setSize(stageWidth, stageHeight * 0.45f);
	}

	private void showPreConversationDarkLayer() {
		ensurePreConversationDarkLayer();
		// Clearing actions stops any running fade, including a pending fade-out and its callback,
		// so alpha restarts at 0 and rises to 0.7 over 0.12 s.
		preConversationDarkLayer.clearActions();
		preConversationDarkLayer.setVisible(true);
		preConversationDarkLayer.setColor(0, 0, 0, 0);
		preConversationDarkLayer.addAction(Actions.alpha(0.7f, 0.12f));
	}

	private void fadeOutPreConversationDarkLayer(Runnable onFinished) {
		// With no attached layer, the callback runs at once, so the conversation and input
		// re-enable still happen.
		if (preConversationDarkLayer == null || preConversationDarkLayer.getParent() == null) {
			if (onFinished != null) {
				onFinished.run();
			}
			return;
		}

		preConversationDarkLayer.clearActions();
		// After fading out, the layer stays attached but hidden; only
		// removePreConversationDarkLayer detaches it.
		preConversationDarkLayer.addAction(Actions.sequence(
			Actions.alpha(0f, 0.12f),
			Actions.run(() -> {
				preConversationDarkLayer.setVisible(false);
				if (onFinished != null) {
					onFinished.run();
				}
			})
		));
	}

	private void removePreConversationDarkLayer() {
		// Does nothing when already removed, so both evaluate and the final equip step can call
		// it.
		if (preConversationDarkLayer == null) {
			return;
		}
		preConversationDarkLayer.clearActions();
		preConversationDarkLayer.remove();
		preConversationDarkLayer = null;
	}

	@EventHandler
	public void onMissionItemLootStartedEvent(final MissionItemLootStartedEvent missionItemLootStartedEvent) {
		// Counts the non-null loadout slots to choose a skin: 0 gives "shotgun", 1 "baseball-bat",
		// 2 "red-beanie", 3 "faded-camouflage-gloves", 4 "tattered-jacket". With five or more,
		// nothing is forced and the drop button is left alone.
		int count = 0;

		for (MilitaryGear militaryGear : API.get(SaveData.class).get()
			.getMissionsData()
			.getMilitaryGearSaveData()
			.getCurrentLoadout()
			.getSlots()) {
			if (militaryGear != null) {
				count++;
			}
		}

		if (count == 0) {
			API.get(SkinManager.class).setTutorialForcedSkinId("shotgun");
			// The drop button is disabled so the looted item cannot be dropped; onDialogClosed
			// re-enables it.
			DialogManager.get(MissionLootDropDialog.class).getDroppedItemBlock().getDropButton().disable();
		} else if (count == 1) {
			API.get(SkinManager.class).setTutorialForcedSkinId("baseball-bat");
			DialogManager.get(MissionLootDropDialog.class).getDroppedItemBlock().getDropButton().disable();
		} else if (count == 2) {
			API.get(SkinManager.class).setTutorialForcedSkinId("red-beanie");
			DialogManager.get(MissionLootDropDialog.class).getDroppedItemBlock().getDropButton().disable();
		} else if (count == 3) {
			API.get(SkinManager.class).setTutorialForcedSkinId("faded-camouflage-gloves");
			DialogManager.get(MissionLootDropDialog.class).getDroppedItemBlock().getDropButton().disable();
		} else if (count == 4) {
			API.get(SkinManager.class).setTutorialForcedSkinId("tattered-jacket");
			DialogManager.get(MissionLootDropDialog.class).getDroppedItemBlock().getDropButton().disable();
		}
	}

	@EventHandler
	public void onDialogClosed(final DialogClosed dialogClosed) {
		// Runs on every close of the loot-drop dialog, whatever the step: it restores the drop
		// button and unpauses the fight.
		if (dialogClosed.getAClass().equals(MissionLootDropDialog.class)) {
			DialogManager.get(MissionLootDropDialog.class).getDroppedItemBlock().getDropButton().enable();

			LiveFightSystem.get().setPaused(false);
		}
	}

	@EventHandler
	public void onMilitaryGearEquippedEvent(MilitaryGearEquippedEvent event) {
		// Each equip raises the step by one; at step 5 no branch matches, so later equips change
		// nothing. Reaching 5 also removes the dark layer.
		if (getStep() == 0) {
			setStep(1);
		} else if (getStep() == 1) {
			setStep(2);
		} else if (getStep() == 2) {
			setStep(3);
		} else if (getStep() == 3) {
			setStep(4);
		} else if (getStep() == 4) {
			setStep(5);
			removePreConversationDarkLayer();
		}
	}

	@EventHandler
	public void onConversationEndEvent(ConversationEndEvent conversationEndEvent) {
		// Starts the wave and turns the looting reminder's finger hints back on; they were turned
		// off when the cutscene ended.
		if (conversationEndEvent.getId().equals("pve_tutorial_1")) {
			LiveFightSystem.get().getStateMachine().startWave();
			API.get(TutorialFeatureManager.class).getTutorial(LootingPageReminderTutorial.class).enableFingerHints();
		}
	}

	@EventHandler
	public void onCinematicFinishedEvent(CinematicFinishedEvent cinematicFinishedEvent) {
		if (cinematicFinishedEvent.getId().equals("scrapyard-cutscene")) {
			// bossRunAway only schedules timers, so the step becomes 1 before the emoji or
			// conversation appear.
			bossRunAway();
			setStep(1);
			API.get(TutorialFeatureManager.class).getTutorial(LootingPageReminderTutorial.class).disableFingerHints();
		}
	}

	@EventHandler
	public void onPageClosed(final PageClosedEvent pageClosedEvent) {

	}

	@EventHandler
	public void onPageOpen(final PageOpenedEvent pageOpenedEvent) {
		if (pageOpenedEvent.getAClass().equals(LootingPage.class)) {
			// The wave starts only after the cutscene has moved the step past 0; the home-base
			// button is locked each time the looting page opens.
			if (getStep() != 0) {
				LiveFightSystem.get().getStateMachine().startWave();
			}
			PageManager.get(LootingPage.class).getBottomPanel().lockHomeBaseButtonUntilFirstTrade();
		}
	}
}
