/*
 * Guides the player to tap a loot zombie on the trade screen. On the level named scrapyard2,
 * upgrading the bandaid slot to level 24 or more while navigation is in the trade state locks the
 * camera, enables constraints and spawns the zombie. When the zombie has almost arrived, the step
 * continues only if the "shop_coins" soft state is above 1; otherwise it completes at once. It
 * then pans the camera, saves state 1 and places a constraint that follows the zombie. On arrival
 * an arrow also tracks it, and a touch cleans up and completes the step.
 */
package com.dralevia.zombieoutpost.logic.tutorial.soft;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.logic.tutorial.ASoftTutorialStep;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.LootZombieAlmostArrivedEvent;
import com.dralevia.zombieoutpost.events.LootZombieArrivedEvent;
import com.dralevia.zombieoutpost.events.LootZombieTouchedEvent;
import com.dralevia.zombieoutpost.events.SlotUpgraded;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.game.World;
import com.dralevia.zombieoutpost.game.gamelogic.people.Zombie;
import com.dralevia.zombieoutpost.game.render.CameraController;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.TradePopupManager;
import com.lorbenia.talos.runtime.utils.Supplier;

public class LootZombieTutorial extends ASoftTutorialStep {

	/**
	 * Kept only in memory, so the lock and spawn happen once per session and the flag resets on
	 * restart.
	 */
	private boolean started = false;

	public LootZombieTutorial () {
		super("loot_zombie_step");
	}

	@EventHandler
	public void onSlotUpgrade(SlotUpgraded slotUpgraded) {
		if (API.get(Navigation.class).getState() != Navigation.NavigationState.TRADE) return;

		if (!GameData.get().getCurrentLevelData().getName().equalsIgnoreCase("scrapyard2")) {
			return;
		}

		if (!slotUpgraded.getSlotId().equalsIgnoreCase("bandaid")) return;

		// Example: new level 23 is ignored, while 24 or higher starts the sequence once.
		if (slotUpgraded.getNewLevel() >= 24) {
			if (!started) {
				started = true;

				tutorialManager.enableConstraints(0, 0, 0, 0, 0);
				tutorialManager.getTutorialConstraints().setTransparency(0.0f);
				API.get(World.class).getCameraController().setControls(false);

				API.get(World.class).getPeopleSystem().spawnLootZombieIfNotSpawned();
			}
		}
	}

	@EventHandler
	public void onLootZombieReady (LootZombieAlmostArrivedEvent lootZombieArrivedEvent) {
		SaveData saveData = API.get(SaveData.class);

		// Reads another step's saved state with default 0; a value of 0 or 1 completes this step
		// without showing anything.
		int shopCoinsState = saveData.get().softTutorialStates.get("shop_coins", 0);

		if (shopCoinsState > 1) {
			// can safely continue
		} else {
			reportStepComplete();
			return;
		}

		Zombie zombie = lootZombieArrivedEvent.getZombie();
		float worldX = zombie.getX();
		float worldY = zombie.getY();

		Vector2 uiPos = new Vector2();
		uiPos.set(worldX, worldY);

		MiscUtils.gameToUI(uiPos);

		CameraController cameraController = API.get(World.class).getCameraController();
		cameraController.setControls(false);

		TradePopupManager.hideAll();

		// move camera to it
		cameraController.moveTo(worldY, 0.3f, Interpolation.fade);

		// Saved state 1 makes onStart complete the step on a later start.
		softTutorialManager.setState(stepName, 1);

		// Recomputes the rectangle from the zombie's current position on each call, reusing one
		// Rectangle and one Vector2, so the returned rect changes in place on the next call.
		Supplier<Rectangle> rectSupplier = new Supplier<Rectangle>() {

			Rectangle rect = new Rectangle();
			Vector2 temp = new Vector2();
			@Override
			public Rectangle get () {
				// Example: zombie at (10, 5) gives a lower corner (8, 3.5) and an upper corner
				// (10, 5.5) in game units; both go through gameToUI, so width and height are
				// UI-space differences.
				float desiredRectSize = 2f;
				float offsetY = 0.5f;

				float g2uiX = zombie.getX() - desiredRectSize;
				float g2uiY = zombie.getY() - desiredRectSize + offsetY;

				temp.set(g2uiX, g2uiY);

				MiscUtils.gameToUI(temp);

				rect.x = temp.x;
				rect.y = temp.y;

				float newRectWidth = g2uiX + desiredRectSize;
				float newRectHeight = g2uiY + desiredRectSize;

				MiscUtils.gameToUI(temp.set(newRectWidth, newRectHeight));

				rect.width = temp.x - rect.x;
				rect.height = temp.y - rect.y;

				// Moves the origin up and right by half the converted size.
				rect.x += rect.width / 2f;
				rect.y += rect.height / 2f;

				return rect;
			}
		};

		tutorialManager.enableConstraints(rectSupplier, 10, true);
		tutorialManager.getTutorialConstraints().setTransparency(0.5f);

		GameUI.get().hideDialogs();
		// Dialogs are hidden and the trade UI returns to its main view before the zombie arrives.
		GameUI.get().getTradeUILayout().showMain();

	}

	@EventHandler
	public void onLootZombieArrived(LootZombieArrivedEvent lootZombieArrivedEvent) {
		Zombie zombie = lootZombieArrivedEvent.getZombie();


		// Reuses one vector so the arrow follows the zombie's UI position each time it is read.
		Supplier<Vector2> positionSupplier = new Supplier<Vector2>() {
			Vector2 vector2 = new Vector2();
			@Override
			public Vector2 get() {
				float worldX = zombie.getX();
				float worldY = zombie.getY();

				vector2.set(worldX, worldY);

				MiscUtils.gameToUI(vector2);

				return vector2;
			}
		};

		Supplier<Rectangle> rectSupplier = new Supplier<Rectangle>() {

			Rectangle rect = new Rectangle();
			Vector2 temp = new Vector2();
			@Override
			public Rectangle get () {
				// Example: zombie at (10, 5) gives a box from (9, 4) to (10, 5) in game units,
				// which ends at the zombie's position, then converted to UI space.
				float desiredRectSize = 1.0f;

				float g2uiX = zombie.getX() - desiredRectSize;
				float g2uiY = zombie.getY() - desiredRectSize;

				temp.set(g2uiX, g2uiY);

				MiscUtils.gameToUI(temp);

				rect.x = temp.x;
				rect.y = temp.y;

				float newRectWidth = desiredRectSize;
				float newRectHeight = desiredRectSize;

				MiscUtils.gameToUI(temp.set(g2uiX + newRectWidth, g2uiY + newRectHeight));

				rect.width = temp.x - rect.x;
				rect.height = temp.y - rect.y;

				return rect;
			}
		};

		TradePopupManager.hideAll();
		GameUI.get().hideDialogs();
		tutorialManager.showArrow(positionSupplier, 90.0f, 200.0f);

		tutorialManager.enableConstraints(rectSupplier, 10, true);
		// At this stage transparency is set to 0.0, while the almost-arrived stage uses 0.5.
		tutorialManager.getTutorialConstraints().setTransparency(0.0f);
	}

	@EventHandler
	public void onLootZombieTouched(LootZombieTouchedEvent lootZombieTouchedEvent) {
		// Cleanup runs before completion is reported, so the arrow and constraints are gone and
		// the camera works again.
		safeCleanup();
		reportStepComplete();
	}

	@Override
	protected void onStart () {
		super.onStart();

		// State 1 at start means a session ended after the camera and constraint stage; the step
		// completes instead of waiting for the zombie again.
		if (softTutorialManager.getState(stepName) == 1) {
			reportStepComplete();
		}
	}

	@Override
	protected void onComplete () {
		super.onComplete();
	}

	private void safeCleanup() {
		tutorialManager.hideArrow();
		// Transparency returns to 1.0 before constraints are disabled, undoing the 0.0 and 0.5
		// values set earlier.
		tutorialManager.getTutorialConstraints().setTransparency(1.0f);
		tutorialManager.disableConstraints();

		// re-enable camera controls
		API.get(World.class).getCameraController().setControls(true);
	}

	@Override
	public void lock () {

	}

	@Override
	public void unlock () {

	}

	@Override
	public void activate () {

	}

	@Override
	public void removeLimitations () {
		super.removeLimitations();
		// Runs the base behaviour, then the same cleanup as a zombie touch.
		safeCleanup();
	}
}
