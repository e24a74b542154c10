/*
 * Walks the player at global level 1 from a fully upgraded trade area to completing it, ending in
 * a shovel reward animation. Once the summed slot levels reach the threshold in checkMaxSlots, an
 * arrow points at the travel button, either half a second after arriving in trade or right after a
 * slot upgrade there. Opening the trade roadmap page then places a finger on its complete button,
 * and clicking it runs the garbage routine, empties the shovel spine and flies a shovel icon to
 * the currencies panel. A final timer sets step 1, shows the trade UI, completes the level and
 * re-enables input.
 */
package com.dralevia.zombieoutpost.logic.tutorial.tutorials;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.badlogic.gdx.utils.Timer;
import com.esotericsoftware.spine.AnimationState;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.logic.tutorial.AbstractTutorial;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.PageOpenedEvent;
import com.dralevia.zombieoutpost.events.SlotUpgraded;
import com.dralevia.zombieoutpost.events.nav.NavigationCompletedEvent;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.game.World;
import com.dralevia.zombieoutpost.logic.TradeLevelManager;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.HighlightSystem;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.TradePopupManager;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.buttons.JuicyTextButton;
import com.dralevia.zombieoutpost.ui.buttons.TravelButton;
import com.dralevia.zombieoutpost.ui.entities.FlyOutCurrency;
import com.dralevia.zombieoutpost.ui.pages.trade.entrance.TradeRoadmapPage;
import com.dralevia.zombieoutpost.ui.widgets.funds.CurrenciesContainer;
import com.lorbenia.talos.runtime.routine.RoutineDefaultEventInterface;
import com.lorbenia.talos.runtime.scene.GameObject;
import com.lorbenia.talos.runtime.scene.Scene;
import com.lorbenia.talos.runtime.scene.components.SpineRendererComponent;
import com.lorbenia.talos.runtime.scene.components.SpriteRendererComponent;
import com.lorbenia.talos.runtime.scene.utils.propertyWrappers.PropertyWrapper;

import java.util.Iterator;

public class LandfillShovelTutorial extends AbstractTutorial {

	private final int SLOT_LEVEL = 49;
	private final String SLOT_ID = "walkie-talkie";
	/**
	 * Current click listener on the roadmap's complete button, replaced each time the finger is
	 * shown.
	 */
	private ClickListener completeListener;

	/**
	 * Compares the sum of every saved slot level against the slot count times one less than the
	 * level's max level. For example, 4 slots with max level 50 need a total of 4 * 49 = 196; a
	 * total of 195 returns false, and 196 or more returns true.
	 */
	private boolean checkMaxSlots() {
		int presetMaxLevel = GameData.get().getCurrentLevelData().getMaxLevel();

		int slotsTotalNeed = (GameData.get().getCurrentLevelData().getSlots().size) * (presetMaxLevel - 1);

		int totalLevels = 0;
		// Sums every entry of the saved slot-level map, not only the slots listed for the current
		// level.
		for (ObjectIntMap.Entry<String> stringEntry : API.get(SaveData.class).getSlotLevels().get()) {
			totalLevels += stringEntry.value;
		}

		if(totalLevels < slotsTotalNeed) return false;

		return true;
	}

	@EventHandler
	public void onNavigationComplete(NavigationCompletedEvent event) {
		SaveData saveData = API.get(SaveData.class);
		PlayerData pd = saveData.get();

		if(pd.globalLevel != 1) return;

		if(event.getState() == Navigation.NavigationState.TRADE) {
			// If criteria met, invoke:
			if(checkMaxSlots()) {
				// Input is blocked for 0.5 seconds after arriving in trade, then restored just
				// before the arrow is shown.
				GameUI.get().setStageInputEnabled(false);
				Timer.schedule(new Timer.Task() {
					@Override
					public void run() {
						GameUI.get().setStageInputEnabled(true);
						showArrowOnTravelButton();
					}
				}, 0.5f);
			}
		}
	}

	@EventHandler
	public void onSlotUpgraded(SlotUpgraded event) {
		if(API.get(Navigation.class).getState() != Navigation.NavigationState.TRADE) return;
		SaveData saveData = API.get(SaveData.class);
		PlayerData pd = saveData.get();

		if(pd.globalLevel != 1) return;

		// If criteria met, invoke:
		if(checkMaxSlots()) showArrowOnTravelButton();
	}

	@EventHandler
	public void onPageOpen(PageOpenedEvent event) {
		SaveData saveData = API.get(SaveData.class);
		PlayerData pd = saveData.get();

		if(pd.globalLevel != 1) return;

		// If criteria met, invoke:
		if(!checkMaxSlots()) return;

		// Only the trade roadmap page gets the finger, after the same 0.5-second input lock used
		// on arrival.
		if(event.getAClass().equals(TradeRoadmapPage.class)) {
			GameUI.get().setStageInputEnabled(false);
			Timer.schedule(new Timer.Task() {
				@Override
				public void run() {
					GameUI.get().setStageInputEnabled(true);
					showArrowONCompleteButton();
				}
			}, 0.5f);
		}
	}

	private void showArrowONCompleteButton() {
		final JuicyTextButton completeButton = PageManager.get(TradeRoadmapPage.class).getCompleteButton();

		if(completeButton == null) return;

		HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();
		highlightSystem.showOverlayFinger(UIUtils.findCell(completeButton), 0);

		// Detaching the old listener first keeps repeated page openings from stacking click
		// handlers.
		if(completeListener != null) completeButton.removeListener(completeListener);
		completeButton.addListener(completeListener = new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Input goes off at the click and stays off through the garbage routine and the
				// shovel animation until the final timer in showShovelFlyout turns it back on.
				GameUI.get().setStageInputEnabled(false);
				super.clicked(event, x, y);
				highlightSystem.disableHighlight();
				completeButton.removeListener(this);

				runRoutineAndGetShovels();

				// Pages and the trade UI layout close right after the animation starts; the final
				// timer shows the layout again.
				PageManager.closeAll();
				GameUI.get().getTradeUILayout().hide();
			}
		});
	}

	private void showArrowOnTravelButton() {
		// Clears all trade popups before the arrow is placed on the travel button.
		TradePopupManager.hideAll();

		final TravelButton travelBtn = GameUI.get().getTradeUILayout().getTravelBtn();
		HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();
		highlightSystem.showArrow(UIUtils.findCell(travelBtn), 0, 100);

		travelBtn.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				highlightSystem.disableHighlight();
				travelBtn.removeListener(this);
			}
		});
	}

	private void runRoutineAndGetShovels() {
		// Without a garbage routine in the current level data, the routine and the offsets are
		// skipped, but the shovel flyout still runs.
		if(GameData.get().getCurrentLevelData().getRoutinesMap().containsKey("garbage")) {
			World world = API.get(World.class);
			Scene activeScene = world.getActiveScene();
			Array<GameObject> garbageContainers = activeScene.findGameObjects("garbage");
			// Only the first object named garbage is adjusted: each of its sprite-renderer
			// children gets fakeOffsetY set to -100 before the routine starts.
			if(garbageContainers.size > 0) {
				GameObject foundContainer = garbageContainers.first();
				Array<GameObject> spriteChildren = new Array<>();
				foundContainer.getChildrenByComponent(SpriteRendererComponent.class, spriteChildren);
				Iterator<GameObject> iterator = spriteChildren.iterator();
				while (iterator.hasNext()) {
					GameObject next = iterator.next();
					next.getComponent(SpriteRendererComponent.class).fakeOffsetY = -100;
				}
			}

			// The routine runs on the scene root with an empty completion callback and an event
			// interface that only defers to its default behaviour; the flyout below is started
			// without waiting for it.
			world.getRoutineRunner().run("garbage", activeScene.root, false, () -> {

			}, new RoutineDefaultEventInterface() {
				@Override
				public void onEventFromRoutines(String eventName, Array<PropertyWrapper<?>> data) {
					super.onEventFromRoutines(eventName, data);
				}
			});
		}

		showShovelFlyout();
	}

	private void showShovelFlyout() {
		Array<GameObject> shovels = API.get(World.class).getActiveScene().findGameObjects("garbage-shovel");
		// Without a garbage-shovel object in the active scene, none of the flyout or completion
		// steps run.
		if(shovels.size > 0) {
			final GameObject shovel = shovels.first();
			SpineRendererComponent scrapShovelSpineComp = shovel.getComponent(SpineRendererComponent.class);
			// Queues idle-to-empty and then empty on track 0; with a delay of 0, empty starts when
			// the first animation finishes.
			scrapShovelSpineComp.animationState.setAnimation(0, "idle-to-empty", false);
			scrapShovelSpineComp.animationState.addAnimation(0, "empty", false, 0);

			// The listener is on the whole animation state, so it sees every completed entry; the
			// name check limits the reward to the empty animation.
			scrapShovelSpineComp.animationState.addListener(new AnimationState.AnimationStateAdapter() {
				@Override
				public void complete(AnimationState.TrackEntry entry) {
					super.complete(entry);
					if(entry.getAnimation().getName().equals("empty")) {
						Drawable drawable = Resources.getDrawable("ui-loot-shovel-icon");

						CurrenciesContainer currenciesContainer = GameUI.get().getTradeUILayout().getMainTopPanel().getCurrenciesContainer();
						FlyOutCurrency.execute(drawable, shovel.getTransformComponent().worldPosition.x, shovel.getTransformComponent().worldPosition.y + 2f, currenciesContainer.getGlossaryWidget(), 20, () -> {});

						Timer.schedule(new Timer.Task() {
							@Override
							public void run() {
								// The end of tutorial:
								setStep(1);
								GameUI.get().getTradeUILayout().show();

								//Here we ask to complete the level:
								TradeLevelManager.completeCurrentLevel();
								GameUI.get().setStageInputEnabled(true);
							}
						}, 1);
					}
				}
			});
		}
	}

	@Override
	protected String getName() {
		return "landfill-shovel-tutorial";
	}

	@Override
	protected void evaluate() {

	}

	@Override
	protected int getCompleteStep() {
		return 1;
	}
}
