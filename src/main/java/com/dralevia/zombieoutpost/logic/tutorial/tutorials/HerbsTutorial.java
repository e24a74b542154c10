/*
 * Guides the player through the herbs and farm feature, driven by game events. It starts when the
 * level-complete rewards screen closes at global level 13 (step 1): it points at the profit-modes
 * button and then the herbs row. Entering the farm moves to step 2, which runs five scripted
 * conversations. Within step 2, localStep tracks the sub-stage: adding three tiles, planting three
 * seeds, skipping time, harvesting, and claiming. Each conversation's end sets up the next finger
 * hint. When localStep is 5, the herb-drop screen and the herbs page lead on to inventory, enhance
 * and equip. Closing the enhance screen sets step 3, the complete step.
 */
package com.dralevia.zombieoutpost.logic.tutorial.tutorials;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Timer;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventPriority;
import com.dralevia.engine.logic.tutorial.AbstractTutorial;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.ConversationEndEvent;
import com.dralevia.zombieoutpost.events.CustomScreenClosedEvent;
import com.dralevia.zombieoutpost.events.PageOpenedEvent;
import com.dralevia.zombieoutpost.events.nav.NavigationCompletedEvent;
import com.dralevia.zombieoutpost.farm.events.FarmForwardTimeEvent;
import com.dralevia.zombieoutpost.farm.events.FarmHarvestEvent;
import com.dralevia.zombieoutpost.farm.events.FarmPlantEvent;
import com.dralevia.zombieoutpost.farm.events.FarmTileAddEvent;
import com.dralevia.zombieoutpost.farm.logic.FarmManager;
import com.dralevia.zombieoutpost.farm.logic.FarmTile;
import com.dralevia.zombieoutpost.farm.ui.FarmBottomPanel;
import com.dralevia.zombieoutpost.farm.ui.page.HerbsPage;
import com.dralevia.zombieoutpost.farm.ui.screens.enhance.HerbsEnhanceScreen;
import com.dralevia.zombieoutpost.farm.world.Farm;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.HighlightSystem;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.buttons.BottomPanelButton;
import com.dralevia.zombieoutpost.ui.buttons.JuicyTextButton;
import com.dralevia.zombieoutpost.ui.buttons.NavigationBottomPanelButton;
import com.dralevia.zombieoutpost.ui.pages.ProfitModesPage;
import com.dralevia.zombieoutpost.ui.screens.ConversationScreen;
import com.dralevia.zombieoutpost.ui.screens.LevelCompleteRewardsDropScreen;
import com.dralevia.zombieoutpost.ui.screens.drop.HerbDropScreen;
import com.lorbenia.talos.runtime.scene.components.TransformComponent;

public class HerbsTutorial extends AbstractTutorial {
	
	/**
	 * These are scratch vectors reused by getTileUICoordinates, which returns tmpPositionVector
	 * itself rather than a new vector.
	 */
	private Vector2 tmpProjectionVector = new Vector2();
	private Vector2 tmpPositionVector = new Vector2();
	/**
	 * This counts time-skip presses during localStep 3. With three presses counted, the next press
	 * starts the farm_4 conversation.
	 */
	private int forwardTimeAmount = 0;
	
	/**
	 * Sub-stage inside step 2. 0 means none, 1 means adding tiles, 2 means planting, 3 means
	 * skipping time, 4 means harvesting and 5 means claiming or enhancing. Conversation ends and
	 * harvest progress set it.
	 */
	private int localStep = 0;

	@Override
	protected String getName () {
		return "herbs_tutorial";
	}

	@Override
	protected void evaluate () {

	}

	@Override
	protected int getCompleteStep () {
		// Step 3 is set only when HerbsEnhanceScreen closes during step 2.
		return 3;
	}

	private void showArrowOnTradeGearButton () {

		NavigationBottomPanelButton profitModesPageButton = GameUI.get().getBaseUILayout().getBottomPanel().getProfitModesPageButton();
		HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();

		highlightSystem.showArrow(UIUtils.findCell(profitModesPageButton), 90, 100);

		profitModesPageButton.addListener(new ClickListener() {
			@Override
			public void clicked (InputEvent event, float x, float y) {
				super.clicked(event, x, y);

				highlightSystem.disableHighlight();
				profitModesPageButton.removeListener(this);
			}
		});
	}

	private void showArrowOnTradeModeWidget () {

		ProfitModesPage.HerbsRowWidget herbsRowWidget = PageManager.get(ProfitModesPage.class).getHerbsRowWidget();
		HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();

		highlightSystem.showArrow(UIUtils.findCell(herbsRowWidget), 270, 150);

		herbsRowWidget.addListener(new ClickListener() {
			@Override
			public void clicked (InputEvent event, float x, float y) {
				super.clicked(event, x, y);

				highlightSystem.disableHighlight();
				herbsRowWidget.removeListener(this);
			}
		});
	}

	private void startConversation_1 () {
		ConversationScreen.play("farm_1");
	}

	private void showFingerOnTileToAdd (int tileIndex) {

		// Every tile is click-disabled and only the target is re-enabled, so the player can act
		// only on the highlighted tile. The others stay disabled until farm_3 ends.
		for (FarmTile farmTile : FarmManager.get().getTileManager().getTiles()) {
			farmTile.setClickDisabled(true);
		}

		FarmTile tile = FarmManager.get().getTileManager().getTile(tileIndex);

		tile.setClickDisabled(false);

		tmpPositionVector = getTileUICoordinates(tile);

		GameUI.getUIHighlightSystem().showFinger(tmpPositionVector.x, tmpPositionVector.y);
	}

	private void startConversation_2 () {
		ConversationScreen.play("farm_2");
	}

	private void showFingerOnTileToPutSeed (int tileIndex) {

		for (FarmTile farmTile : FarmManager.get().getTileManager().getTiles()) {
			farmTile.setClickDisabled(true);
		}

		FarmTile tile = FarmManager.get().getTileManager().getTile(tileIndex);

		tile.setClickDisabled(false);

		tmpPositionVector = getTileUICoordinates(tile);

		GameUI.getUIHighlightSystem().showFinger(tmpPositionVector.x, tmpPositionVector.y);
	}

	private void startConversation_3 () {
		ConversationScreen.play("farm_3");
	}

	private void showFingerOnForwardButton () {
		FarmBottomPanel.TimeSkipButton timeSkipButton = GameUI.get().getFarmUILayout().getBottomPanel().getTimeSkipButton();
		HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();

		highlightSystem.showOverlayFinger(UIUtils.findCell(timeSkipButton), 270, 150);


		timeSkipButton.addListener(new ClickListener() {
			@Override
			public void clicked (InputEvent event, float x, float y) {
				super.clicked(event, x, y);

				highlightSystem.disableHighlight();
				timeSkipButton.removeListener(this);
			}
		});
	}

	private void startConversation_4 () {
		ConversationScreen.play("farm_4");
	}

	private void showFingerOnTilesToHarvest () {

		FarmTile tile1 = FarmManager.get().getTileManager().getTile(0);
		FarmTile tile2 = FarmManager.get().getTileManager().getTile(2);

		// Both coordinates are copied because each call returns the same shared tmpPositionVector,
		// so the second call would overwrite the first.
		Vector2 startPos = new Vector2(getTileUICoordinates(tile1));
		Vector2 endPos = new Vector2(getTileUICoordinates(tile2));

		GameUI.getUIHighlightSystem().showMovingFinger(startPos, endPos, 1f);
	}

	private void startConversation_5 () {
		ConversationScreen.play("farm_5");
	}

	private void showFingerOnClaimButton () {
		JuicyTextButton claimButton = GameUI.get().getFarmUILayout().getMainLayout().getFarmCartProgressWidget().getClaimButton();
		HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();

		highlightSystem.showOverlayFinger(UIUtils.findCell(claimButton), 270, 150);


		claimButton.addListener(new ClickListener() {
			@Override
			public void clicked (InputEvent event, float x, float y) {
				super.clicked(event, x, y);

				highlightSystem.disableHighlight();
				claimButton.removeListener(this);
			}
		});
	}

	private void showFingerOnInventoryButton () {
		BottomPanelButton inventoryButton = GameUI.get().getFarmUILayout().getBottomPanel().getInventoryButton();
		HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();

		highlightSystem.showOverlayFinger(UIUtils.findCell(inventoryButton), 270, 150);


		inventoryButton.addListener(new ClickListener() {
			@Override
			public void clicked (InputEvent event, float x, float y) {
				super.clicked(event, x, y);

				highlightSystem.disableHighlight();
				inventoryButton.removeListener(this);
			}
		});
	}

	private void showArrowOnEquipButton () {
		JuicyTextButton equipButton = PageManager.get(HerbsPage.class).getBottomPanel().getQuickEquipButton();
		HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();

		highlightSystem.showArrow(UIUtils.findCell(equipButton), 90, 100);

		equipButton.addListener(new ClickListener() {
			@Override
			public void clicked (InputEvent event, float x, float y) {
				super.clicked(event, x, y);

				highlightSystem.disableHighlight();
				equipButton.removeListener(this);
			}
		});
	}

	private void showArrowOnEnhanceButton () {
		JuicyTextButton enhanceAllButton = PageManager.get(HerbsPage.class).getBottomPanel().getEnhanceAllButton();
		HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();

		highlightSystem.showArrow(UIUtils.findCell(enhanceAllButton), 90, 100);

		enhanceAllButton.addListener(new ClickListener() {
			@Override
			public void clicked (InputEvent event, float x, float y) {
				super.clicked(event, x, y);

				highlightSystem.disableHighlight();
				enhanceAllButton.removeListener(this);
				GameUI.get().setStageInputEnabled(false);

				Timer.schedule(new Timer.Task() {
					@Override
					public void run () {
						GameUI.get().setStageInputEnabled(true);
					}
				}, 0.5f);
			}
		});
	}

	/**
	 * The result is the shared tmpPositionVector, which the next call overwrites. Callers must use
	 * it or copy it before calling again.
	 */
	private Vector2 getTileUICoordinates (FarmTile tile) {
		TransformComponent transformComponent = tile.getTileGO().getComponent(TransformComponent.class);
		Vector2 pos = transformComponent.worldPosition;

		tmpProjectionVector.set(pos.x, pos.y);
		// Viewport.project turns the tile's world position into screen pixels with y measured from
		// the bottom.
		API.get(Farm.class).getViewport().project(tmpProjectionVector);

		// The y value is flipped to top-down screen coordinates, which screenToStageCoordinates
		// expects. For example, with a 1920-pixel-high screen, projected y 400 becomes 1520.
		tmpPositionVector.set(tmpProjectionVector.x, Gdx.graphics.getHeight() - tmpProjectionVector.y);
		GameUI.get().getRootUI().getStage().screenToStageCoordinates(tmpPositionVector);

		return tmpPositionVector;
	}

	@EventHandler (priority = EventPriority.LOWEST)
	public void onCustomScreenClosedEvent (CustomScreenClosedEvent event) {
		if (event.getAClass().equals(LevelCompleteRewardsDropScreen.class)) {
			
			PlayerData playerData = API.get(SaveData.class).get();
			int globalLevel = playerData.globalLevel;

			// The herbs flow starts only after the level-13 rewards screen. Any other level leaves
			// the step unchanged.
			if (globalLevel == 13) {
				showArrowOnTradeGearButton();
				setStep(1);
			}

		} else if (event.getAClass().equals(HerbDropScreen.class)) {
			
			// The herb drop screen is the result of claiming the cart after farm_5, which happens
			// only at localStep 5.
			if (localStep == 5) {
				showFingerOnInventoryButton();
			}
			
		} else if (event.getAClass().equals(HerbsEnhanceScreen.class)) {
			
			// Closing the enhance screen ends the tutorial only during the farm phase, by pointing
			// at equip and setting the final step.
			if (getStep() == 2) {
				showArrowOnEquipButton();
				setStep(3);
			}
			
		}
	}

	@EventHandler
	public void onPageOpen (PageOpenedEvent event) {
		
		if (event.getAClass().equals(ProfitModesPage.class)) {
			
			// The herbs-row hint appears only on the first visit in step 1. The 0.7 s delay, with
			// stage input off, lets the page finish opening before the arrow is placed.
			if (getStep() != 1) return;

			GameUI.get().setStageInputEnabled(false);
			Timer.schedule(new Timer.Task() {
				@Override
				public void run () {
					GameUI.get().setStageInputEnabled(true);
					showArrowOnTradeModeWidget();

				}
			}, 0.7f);

		} else if (event.getAClass().equals(HerbsPage.class)) {
			
			// The enhance hint is shown only after the cart claim of localStep 5. Earlier
			// herbs-page visits get no arrow.
			if (localStep != 5) return;

			GameUI.get().setStageInputEnabled(false);
			Timer.schedule(new Timer.Task() {
				@Override
				public void run () {
					GameUI.get().setStageInputEnabled(true);
					showArrowOnEnhanceButton();

				}
			}, 0.7f);
		}

	}

	@EventHandler (priority = EventPriority.LOWEST)
	public void onNavigationComplete (NavigationCompletedEvent event) {
		if (event.getState() == Navigation.NavigationState.FARM) {

			// This branch runs only on the first farm arrival in step 1. checkAndSetDay moves the
			// step to 2, so later farm visits don't restart the script.
			if (getStep() == 1) {
				checkAndSetDay();
				startConversation_1();
				DialogManager.closeAll();
				FarmManager.lockCameraDragManually();
			}

		}
	}

	@EventHandler (priority = EventPriority.LOWEST)
	public void onTileAdded (FarmTileAddEvent event) {
		if (localStep == 1) {

			// Adding tile 0 then tile 1 moves the finger on to the next tile. Adding tile 2
			// removes the finger and starts farm_2.
			if (event.getTile().getTileId() == 0) {
				showFingerOnTileToAdd(1);
			} else if (event.getTile().getTileId() == 1) {
				showFingerOnTileToAdd(2);
			} else if (event.getTile().getTileId() == 2) {
				GameUI.getUIHighlightSystem().forceHideFinger();
				startConversation_2();
			}

		}
	}

	@EventHandler (priority = EventPriority.LOWEST)
	public void onFarmPlantEvent (FarmPlantEvent event) {
		// Planting follows the same 0 → 1 → 2 sequence as tile adding, and ends in farm_3.
		if (localStep == 2) {

			if (event.getTile().getTileId() == 0) {
				showFingerOnTileToPutSeed(1);
			} else if (event.getTile().getTileId() == 1) {
				showFingerOnTileToPutSeed(2);
			} else if (event.getTile().getTileId() == 2) {
				GameUI.getUIHighlightSystem().forceHideFinger();
				startConversation_3();
			}

		}
	}

	@EventHandler
	public void onConversationEndEvent (ConversationEndEvent event) {
		// Conversation ends are handled only in the farm phase. Each id sets up the next action
		// and sets localStep after the hint is shown.
		if (getStep() != 2) return;

		if (event.getId().equals("farm_1")) {
			GameUI.get().setStageInputEnabled(false);
			showFingerOnTileToAdd(0);
			localStep = 1;
		} else if (event.getId().equals("farm_2")) {
			GameUI.get().setStageInputEnabled(false);
			showFingerOnTileToPutSeed(0);
			localStep = 2;
		} else if (event.getId().equals("farm_3")) {
			GameUI.get().setStageInputEnabled(true);
			// After farm_3, tile clicks come back for all tiles, undoing the restrictions from the
			// add and plant hints.
			for (FarmTile tile : FarmManager.get().getTileManager().getTiles()) {
				tile.setClickDisabled(false);
			}
			showFingerOnForwardButton();
			localStep = 3;
		} else if (event.getId().equals("farm_4")) {
			GameUI.get().setStageInputEnabled(false);
			showFingerOnTilesToHarvest();
			localStep = 4;
		} else if (event.getId().equals("farm_5")) {
			GameUI.get().setStageInputEnabled(true);
			showFingerOnClaimButton();
			FarmManager.unlockCameraDragManually();
		}
	}

	@EventHandler
	public void onFarmForwardTimeEvent (FarmForwardTimeEvent event) {
		if (localStep == 3) {
			// Trace: presses 1 to 3 re-show the finger after 1.1 s and raise the counter to 3.
			// Press 4 finds 3 >= 3 and starts farm_4.
			if (forwardTimeAmount >= 3) {
				startConversation_4();
			} else {
				GameUI.get().setStageInputEnabled(false);
				Timer.schedule(new Timer.Task() {
					@Override
					public void run () {
						GameUI.get().setStageInputEnabled(true);
						showFingerOnForwardButton();
					}
				}, 1.1f);
				forwardTimeAmount++;
			}


		}
	}

	@EventHandler
	public void onFarmHarvestEvent (FarmHarvestEvent event) {
		if (localStep == 4) {

			int cartMinItemsToClaim = FarmManager.getCartMinItemsToClaim();
			// Harvesting continues until the stored herb count reaches 2.5 times the cart minimum.
			// For example, a minimum of 4 needs 10 harvested herbs.
			if (FarmManager.getSaveData().getHarvestedHerbs().size >= cartMinItemsToClaim * 2.5f) {
				GameUI.getUIHighlightSystem().forceHideFinger();
				Timer.schedule(new Timer.Task() {
					@Override
					public void run () {
						startConversation_5();
					}
				}, 1.1f);
				// localStep becomes 5 right away, which blocks repeat triggers while the 1.1 s
				// delay before farm_5 runs.
				localStep = 5;
			}


		}
	}

	private void checkAndSetDay () {

		// The farm is rewound by 2 before the step becomes 2 and the first conversation starts.
		FarmManager.get().tryRewind(2);

		setStep(2);
	}
}
