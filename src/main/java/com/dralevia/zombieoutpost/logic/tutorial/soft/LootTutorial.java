/*
 * Runs the level-two soft tutorial that unlocks looting, guides the player through equipping three
 * forced loot items, and ends with rescuing a caged character through the "hireStaff4" perk.
 * Progress is a single integer that softTutorialManager keeps under stepName. The event handlers
 * advance it from LOCKED_STEP to RESCUE_COMPLETE, and most of them return early unless SaveData
 * reports global level 2. Conversations chain the steps: the end of one conversation shows the
 * next dialog or arrow, and a one-shot click listener clears each arrow. When navigation reaches
 * the trade view at level 2, the plane and cage objects are hidden or re-animated to match the
 * saved step.
 */
package com.dralevia.zombieoutpost.logic.tutorial.soft;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Timer;
import com.esotericsoftware.spine.AnimationState;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventPriority;
import com.dralevia.engine.logic.tutorial.ASoftTutorialStep;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.LevelPerkData;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.ConversationEndEvent;
import com.dralevia.zombieoutpost.events.DialogClosed;
import com.dralevia.zombieoutpost.events.DialogShowComplete;
import com.dralevia.zombieoutpost.events.DialogShowStarted;
import com.dralevia.zombieoutpost.events.LevelPerkUnlockedEvent;
import com.dralevia.zombieoutpost.events.MissionItemEquippedEvent;
import com.dralevia.zombieoutpost.events.PageClosedEvent;
import com.dralevia.zombieoutpost.events.PageOpenedEvent;
import com.dralevia.zombieoutpost.events.SlotUpgraded;
import com.dralevia.zombieoutpost.events.WorkerSpawnEvent;
import com.dralevia.zombieoutpost.events.nav.NavigationCompletedEvent;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.game.World;
import com.dralevia.zombieoutpost.game.gamelogic.people.Worker;
import com.dralevia.zombieoutpost.game.gamelogic.people.WorkerBox;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.INavigable;
import com.dralevia.zombieoutpost.logic.missions.MissionsManager;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.missions.currency.MissionsCurrencyManager;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.UpgradeNotificationProvider;
import com.dralevia.zombieoutpost.ui.ConversationScreen;
import com.dralevia.zombieoutpost.ui.CustomScreenManager;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.HighlightSystem;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.ToastSystem;
import com.dralevia.zombieoutpost.ui.TradePopupManager;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.buttons.MainUIIconButton;
import com.dralevia.zombieoutpost.ui.buttons.NavigationBottomPanelButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.TextOffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.MissionsTutorialChooseCharacterDialog;
import com.dralevia.zombieoutpost.ui.dialogs.UpgradeDialog;
import com.dralevia.zombieoutpost.ui.entities.EmojiEntity;
import com.dralevia.zombieoutpost.ui.entities.FlyOutCurrency;
import com.dralevia.zombieoutpost.ui.main.layouts.BaseMainLayout;
import com.dralevia.zombieoutpost.ui.main.layouts.BaseUILayout;
import com.dralevia.zombieoutpost.ui.main.panels.top.TopPanel;
import com.dralevia.zombieoutpost.ui.pages.RescuePage;
import com.dralevia.zombieoutpost.ui.pages.missions.LootingPage;
import com.dralevia.zombieoutpost.ui.pages.missions.MissionLootDropDialog;
import com.dralevia.zombieoutpost.ui.pages.missions.RescueFightPage;
import com.dralevia.zombieoutpost.ui.utils.Emojis;
import com.dralevia.zombieoutpost.ui.widgets.upgrade.RescuePerkUnlockWidget;
import com.lorbenia.talos.runtime.routine.RoutineDefaultEventInterface;
import com.lorbenia.talos.runtime.scene.GameObject;
import com.lorbenia.talos.runtime.scene.Scene;
import com.lorbenia.talos.runtime.scene.components.SpineRendererComponent;
import com.lorbenia.talos.runtime.scene.components.SpriteRendererComponent;
import com.lorbenia.talos.runtime.scene.utils.propertyWrappers.PropertyWrapper;

import java.util.Locale;

public class LootTutorial extends ASoftTutorialStep  implements INavigable {
	/**
	 * These are level-gate constants. The tutorial is live only at global level 2, and looting
	 * opens there once the slot at index 2 reaches level 33. Any higher global level treats the
	 * tutorial as done.
	 */
	public static final int UNLOCK_LEVEL = 2;
	public static final int UNLOCK_SLOT_INDEX = 2;
	public static final int UNLOCK_SLOT_LEVEL = 33;

	/**
	 * Step values are stored as integers and compared with <, >= and ranges, so they must stay in
	 * this ascending order. For example, isRescueButtonLocked relies on RESCUE_STEP - 1 being
	 * equal to LOOT_ITEM_3_STEP.
	 */
	private static final int LOCKED_STEP = 0;
    private static final int LOOT_UNLOCKED_STEP = 1;
    private static final int LOOT_ITEM_1_STEP = 2;
	private static final int LOOT_ITEM_2_STEP = 3;
	private static final int LOOT_ITEM_3_STEP = 4;
	private static final int RESCUE_STEP = 5;
	private static final int RESCUE_COMPLETE = 6;
	/**
	 * KEY is passed to the base constructor, and isComplete reads the same key directly from
	 * softTutorialStates.
	 */
	public static final String KEY = "looting_tutorial";
	/**
	 * This is handed to the toast shown when the locked rescue button is tapped. It closes every
	 * dialog and simulates a hit on the scene's "shovel-message" log item.
	 */
	private Runnable shovelHintRunnable = new Runnable() {
		@Override
		public void run() {
			DialogManager.closeAll();
			API.get(World.class).getWorldInteraction().simulateLogItemHit("shovel-message");
		}
	};

	public LootTutorial () {
        super(KEY);
    }

    /**
     * Past level 2, the step is forced to RESCUE_COMPLETE without calling start(), unless the
     * stored state is exactly 2. At level 2 or below, start() runs.
     */
    @Override
	public void initOnStart() {
		PlayerData playerData = API.get(SaveData.class).get();
		if(playerData.globalLevel > UNLOCK_LEVEL) {
			if(softTutorialManager.getState(stepName)!=2){
				softTutorialManager.setState(stepName, RESCUE_COMPLETE, "rescue_complete");
			}
		} else {
			start();
		}
	}

	/**
	 * The rescue notification is first synced with isRescueButtonLocked. The UI mode then follows
	 * the global level: below 2 the loot button is locked by level; at 2 it stays locked by slot
	 * level until slot index 2 reaches 33; above 2 activate() opens it. Example: level 2 with the
	 * slot at 20 calls unlock(), and with the slot at 33 calls activate().
	 */
	@Override
    protected void onStart () {
		SaveData saveData = (SaveData) API.get(SaveData.class);
		int globalLevel = saveData.get().globalLevel;
		NotificationsManager.getNotification(UpgradeNotificationProvider.class).setRescueNotificationEnabled(!isRescueButtonLocked());

		if(globalLevel == UNLOCK_LEVEL){
			String slotName = GameData.get().getSlotNameByIndex(UNLOCK_SLOT_INDEX);
			// A slot with no saved level counts as 0, which keeps the loot button gated.
			int slotLevel = saveData.getSlotLevels().get(slotName, 0);
        	if(slotLevel < UNLOCK_SLOT_LEVEL){
        		unlock();
			}else{
        		activate();
			}
		} else if (globalLevel < UNLOCK_LEVEL) {
        	lock();
		} else if (globalLevel > UNLOCK_LEVEL) {
			activate();
		}
	}

    /**
     * lock, unlock and activate differ only in how the loot button is gated and whether player
     * info and the currency glossary show. The base layout's top panel is changed inside a
     * Gdx.app.postRunnable call, while the trade layout's panel changes immediately.
     */
    @Override
    public void lock(){
		BaseUILayout uiLayout = GameUI.get().getBaseUILayout();
		uiLayout.getBottomPanel().getLootButton().lockByGlobalLevel(UNLOCK_LEVEL);
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				uiLayout.getPlayerInfoTopPanel().hidePlayerInfo();
				TopPanel topPanel = uiLayout.getTopPanel();
				// The top panel can be null here, so the glossary toggle is skipped instead of
				// being called on null.
				if(topPanel != null) {
					topPanel.getCurrenciesContainer().disableGlossary();
				}
			}
		});
	    GameUI.get().getTradeUILayout().getMainTopPanel().getCurrenciesContainer().disableGlossary();
    }

    /**
     * This keeps the loot button locked, but by the slot requirement (index 2 at level 33) instead
     * of by the global level.
     */
    @Override
    public void unlock(){
		BaseUILayout uiLayout = GameUI.get().getBaseUILayout();
		uiLayout.getBottomPanel().getLootButton().lockBySlotLevel(UNLOCK_SLOT_INDEX, UNLOCK_SLOT_LEVEL);
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				uiLayout.getPlayerInfoTopPanel().hidePlayerInfo();
				TopPanel topPanel = uiLayout.getTopPanel();
				if(topPanel != null) {
					topPanel.getCurrenciesContainer().disableGlossary();
				}
			}
		});
	    GameUI.get().getTradeUILayout().getMainTopPanel().getCurrenciesContainer().disableGlossary();
    }

    /**
     * Opens the loot button and restores the player info and glossary that lock() or unlock() hid.
     */
    @Override
    public void activate () {
		BaseUILayout uiLayout = GameUI.get().getBaseUILayout();
		uiLayout.getBottomPanel().getLootButton().unlock();
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				uiLayout.getPlayerInfoTopPanel().showPlayerInfo();
				TopPanel topPanel = uiLayout.getTopPanel();
				if(topPanel != null) {
					topPanel.getCurrenciesContainer().enableGlossary(true);
				}
			}
		});
	    GameUI.get().getTradeUILayout().getMainTopPanel().getCurrenciesContainer().enableGlossary(true);
	}

    /**
     * Restores tutorial visuals after navigation at level 2. On HOME, it re-points at the looting
     * button while steps 1 to 3 are in progress. On TRADE, it replays "conv_rescue" at step 4 and
     * reapplies the opened cage and hidden zombie at step 6. For any step above 0 on TRADE, it
     * also hides the plane garbage and the shovel.
     */
    @EventHandler(priority = EventPriority.LOW)
	public void onNavigationComplete(NavigationCompletedEvent event){
		SaveData saveData = (SaveData) API.get(SaveData.class);
		int globalLevel = saveData.get().globalLevel;
		if(globalLevel != UNLOCK_LEVEL) return;

    	int step = softTutorialManager.getState(stepName);
		if(event.getState() == Navigation.NavigationState.HOME){
			if(step == LOCKED_STEP) return;
			if(step == LOOT_UNLOCKED_STEP || step == LOOT_ITEM_1_STEP || step == LOOT_ITEM_2_STEP){
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						showArrowOnLootingButton();
					}
				});
			}
			return;
		}

		if(event.getState() == Navigation.NavigationState.TRADE){
			if(step == LOCKED_STEP || step == LOOT_UNLOCKED_STEP || step == LOOT_ITEM_1_STEP || step == LOOT_ITEM_2_STEP){
				// looting still in progress, nothing to restore here
			} else if (step == LOOT_ITEM_3_STEP){
				// Every dialog is closed before the conversation shows. The conversation's end
				// event then places the arrow on the upgrade button.
				Gdx.app.postRunnable(() -> {
					DialogManager.closeAll();
					CustomScreenManager.get(ConversationScreen.class).show("conv_rescue");
				});
			} else if (step == RESCUE_STEP){
				// rescue arrow is shown when the upgrade dialog opens
			} else if (step == RESCUE_COMPLETE){
				setCageOpened();
				hideZombieFromPlane();
			}
			if(step > LOCKED_STEP){
				hidePlaneGarbage();
				hideShovelFromPlane();
			}
		}
	}

	/**
	 * Triggers the looting unlock once, at level 2 while still at LOCKED_STEP, when the upgraded
	 * slot is index 2 and has reached 33. The garbage routine plays only when the level is exactly
	 * 33, so an upgrade landing above 33 skips it. The loot button then opens, trade popups close
	 * and the tutorial moves to step 1.
	 */
	@EventHandler(priority = EventPriority.LOW)
	public void onSlotUpgradedEvent(SlotUpgraded event){
		SaveData saveData = (SaveData) API.get(SaveData.class);
		int globalLevel = saveData.get().globalLevel;
		if(globalLevel != UNLOCK_LEVEL) return;
		int step = softTutorialManager.getState(stepName);
		if(step != LOCKED_STEP) return;

		boolean requiredSlot = GameData.get().getSlotIndexByName(event.getSlotId()) == UNLOCK_SLOT_INDEX;
		int slotLevel = saveData.getSlotLevels().get(event.getSlotId(), 0);
		if(requiredSlot && slotLevel >= UNLOCK_SLOT_LEVEL){
			activate();
			if(slotLevel == UNLOCK_SLOT_LEVEL) hidePlaneGarbageWithRoutine();
			TradePopupManager.hideAll();
			startLootingTutorial();
		}
	}

    /**
     * When the upgrade dialog starts showing at level 2, the "hireStaff4" rescue button is
     * restyled. While isRescueButtonLocked holds, the button is greyed, its notification is off
     * and a click shows a shovel hint toast instead; otherwise it is re-enabled. At step 4 the
     * guided rescue arrow follows.
     */
    @EventHandler
	public void onDialogOpened(DialogShowStarted event){
    	SaveData saveData = (SaveData) API.get(SaveData.class);
		int globalLevel = saveData.get().globalLevel;
		if(globalLevel != UNLOCK_LEVEL) return;

		int step = softTutorialManager.getState(stepName);
    	if(event.getAClass() == UpgradeDialog.class){
			UpgradeDialog upgradeDialog = DialogManager.get(UpgradeDialog.class);
			// The widget map may lack this entry, and a null result skips the restyle.
			RescuePerkUnlockWidget rescuePerkUnlockWidget = (RescuePerkUnlockWidget) upgradeDialog.getRescueWidgetMap().get("hireStaff4");
			if(rescuePerkUnlockWidget != null){
				RescuePerkUnlockWidget.RescueButton button = rescuePerkUnlockWidget.getRescueButton();
				if(isRescueButtonLocked()){
					NotificationsManager.getNotification(UpgradeNotificationProvider.class).setRescueNotificationEnabled(false);
					button.visuallyDisable();
					button.setOnClick(() -> ToastSystem.getInstance().showToast(button, I18NKeys.RESCUE_UNLOCK_SHOVEL_INFO.getKey(), 520f, GameFont.BOLD_24, shovelHintRunnable));
				} else {
					NotificationsManager.getNotification(UpgradeNotificationProvider.class).setRescueNotificationEnabled(true);
					button.visuallyEnable();
				}
			}
			if(step == LOOT_ITEM_3_STEP){
				showArrowOnRescueButton();
			}
		}
	}

	/**
	 * The equip arrow appears for every loot drop from step 1 through 4. This includes drops after
	 * the third item, when equipping no longer advances the step.
	 */
	@EventHandler
	public void onDialogShowComplete(DialogShowComplete event){
		SaveData saveData = (SaveData) API.get(SaveData.class);
		int globalLevel = saveData.get().globalLevel;
		if(globalLevel != UNLOCK_LEVEL) return;

		int step = softTutorialManager.getState(stepName);
		if(event.getAClass() == MissionLootDropDialog.class){
			if(step >= LOOT_UNLOCKED_STEP && step <= LOOT_ITEM_3_STEP){
				showArrowOnEquipButton();
			}
		}
	}

	/**
	 * This handler has no level check. Closing the character dialog always places an arrow on the
	 * back button, and closing the upgrade dialog at RESCUE_STEP clears the rescue arrow.
	 */
	@EventHandler
	public void onDialogClosed(DialogClosed event){
		if(event.getAClass() == MissionsTutorialChooseCharacterDialog.class){
			showArrowOnBackButton();
		} else if(event.getAClass() == UpgradeDialog.class){
			int step = softTutorialManager.getState(stepName);
			if(step == RESCUE_STEP){
				HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();
				highlightSystem.disableHighlight();
			}
		}

	}

	/**
	 * Grants three shovels of the custom currency, then saves step 1 and opens "conv_3_2", whose
	 * end triggers flyShovel.
	 */
	private void startLootingTutorial(){
    	CustomCurrency currency = CustomCurrency.LOOT_SHOVEL;
		API.get(MissionsCurrencyManager.class).addCurrency(currency, 3, "loot_tutorial", "reward");
		softTutorialManager.setState(stepName, LOOT_UNLOCKED_STEP, "unlock_looting");
		CustomScreenManager.get(ConversationScreen.class).show("conv_3_2");
	}

	/**
	 * Chains the conversations: "conv_3_2" leads to flyShovel, "conv_3_3" to the character choice
	 * dialog, "conv_rescue" to the upgrade button arrow and "conv_pre_rescue" to the home base
	 * button arrow. This handler has no level check.
	 */
	@EventHandler
	public void onConversationEndEvent(ConversationEndEvent event){
    	if(event.getId().equals("conv_3_2")) {
    		flyShovel();
		} else if (event.getId().equals("conv_3_3")) {
			DialogManager.show(MissionsTutorialChooseCharacterDialog.class);
		} else if (event.getId().equals("conv_rescue")) {
			DialogManager.closeAll();
			showArrowOnUpgradeButton();
		} else if (event.getId().equals("conv_pre_rescue")) {
			showArrowOnHomePage();
		}
	}

	/**
	 * Shows "conv_3_3" immediately while the crashed plane plays "idle-to-empty" once on track 0.
	 * When that animation completes, the shovel is hidden from the plane and the shovel icon flies
	 * out toward the loot button. If no "plane-crash" object exists, only the conversation shows.
	 */
	private void flyShovel(){
		CustomScreenManager.get(ConversationScreen.class).show("conv_3_3");
		World world = (World) API.get(World.class);
		Scene activeScene = world.getActiveScene();
		Array<GameObject> crashedPlanes = activeScene.findGameObjects("plane-crash");
		if(crashedPlanes.size > 0){
			GameObject spawner = crashedPlanes.first();
			SpineRendererComponent component = spawner.getComponent(SpineRendererComponent.class);
			component.animationState.setAnimation(0, "idle-to-empty", false);
			// The listener stays attached to the animation state, so the name check limits it to
			// completions of "idle-to-empty".
			component.animationState.addListener(new AnimationState.AnimationStateAdapter() {
				@Override
				public void complete(AnimationState.TrackEntry entry) {
					super.complete(entry);
					if(entry.getAnimation().getName().equals("idle-to-empty")){
						hideShovelFromPlane();
						FlyOutCurrency.execute(Resources.getDrawable("ui/icons/ui-shovel-icon"), 0, 10, GameUI.get().getBaseUILayout().getBottomPanel().getLootButton(), 5,
								() -> {
								});
					}
				}
			});
		}
	}

	/**
	 * Opening the looting page at level 2 always sets the forced item for the current step. At
	 * step 1, the loot button arrow is also posted through Gdx.app.postRunnable.
	 */
	@EventHandler
	public void onPageOpenedEvent(PageOpenedEvent event){
		SaveData saveData = (SaveData) API.get(SaveData.class);
		int globalLevel = saveData.get().globalLevel;
		if(globalLevel != UNLOCK_LEVEL) return;

		if(event.getAClass() == LootingPage.class){
			if(softTutorialManager.getState(stepName) == LOOT_UNLOCKED_STEP){
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						showArrowOnLootButton();
					}
				});
			}
			setForcedItem();
		}
	}

	/**
	 * When a rescue fight page closes at step 6, the camera moves to the first worker box. Leaving
	 * the looting page at step 4 clears highlights, then a posted runnable marks the go-to-work
	 * button and places an arrow on it until its first click.
	 */
	@EventHandler
	public void onPageClosedEvent(PageClosedEvent event){
		SaveData saveData = (SaveData) API.get(SaveData.class);
		int globalLevel = saveData.get().globalLevel;
		if(globalLevel != UNLOCK_LEVEL) return;

		if(event.getAClass() == RescueFightPage.class){
			int step = softTutorialManager.getState(stepName);
			if(step == RESCUE_COMPLETE) centerCameraToBox();
		}

		if(event.getAClass() == LootingPage.class){
			int step = softTutorialManager.getState(stepName);
			if(step == LOOT_ITEM_3_STEP){
				HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();
				highlightSystem.disableHighlight();
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						BaseUILayout uiLayout = GameUI.get().getBaseUILayout();
						BaseMainLayout mainLayout = uiLayout.getMainLayout();
						BaseMainLayout.GoToWorkButton goToWorkButton = mainLayout.getGoToWorkButton();
						goToWorkButton.showNotification();
						highlightSystem.showArrow(UIUtils.findCell(goToWorkButton), 90, 100);
						goToWorkButton.addListener(new ClickListener(){
							@Override
							public void clicked(InputEvent event, float x, float y) {
								super.clicked(event, x, y);
								highlightSystem.disableHighlight();
								goToWorkButton.removeListener(this);
							}
						});
					}
				});
			}
		}
	}

	/**
	 * Maps the step to the skin the next loot drop is forced to: step 1 gives "handgun", step 2
	 * "baseball-bat" and step 3 "red-beanie"; other steps change nothing. At step 3, a player
	 * whose character is "mason" also gets "masons-beanie" unlocked.
	 */
	private void setForcedItem(){
        API.get(GameData.class).getMissionGameData();
		MissionsManager missionsManager = (MissionsManager)API.get(MissionsManager.class);

		if(softTutorialManager.getState(stepName) == LOOT_UNLOCKED_STEP){
			missionsManager.setForcedSkinID("handgun");
		} else if(softTutorialManager.getState(stepName) == LOOT_ITEM_1_STEP){
			missionsManager.setForcedSkinID("baseball-bat");
		} else if(softTutorialManager.getState(stepName) == LOOT_ITEM_2_STEP){
			SaveData saveData = (SaveData) API.get(SaveData.class);
			if(saveData.get().getMissionsData().getMissionGlobalPlayerData().getCharacter().equals("mason")){
				API.get(SaveData.class).get().getMissionsData().addUnlockedMilitaryGearSkins("masons-beanie");
			}
			missionsManager.setForcedSkinID("red-beanie");
		}
	}

	/**
	 * Each equip at level 2 advances one step and logs "equip_item_" plus the lower-cased slot
	 * name. At steps 1 and 2, it lifts the constraints set when the loot button was clicked,
	 * re-arrows the loot button and calls setForcedItem, which reads the new step. For example,
	 * equipping at step 1 saves step 2, so the next forced skin is "baseball-bat". The third equip
	 * saves step 4 and plays "conv_pre_rescue".
	 */
	@EventHandler
	public void onMissionItemEquippedEvent(MissionItemEquippedEvent event){
		SaveData saveData = (SaveData) API.get(SaveData.class);
		int globalLevel = saveData.get().globalLevel;
		if(globalLevel != UNLOCK_LEVEL) return;

		// Locale.ENGLISH makes the lower-casing independent of the device locale, so the logged
		// tag is the same in every language setting.
		String itemType = event.getItem().getSlot().name().toLowerCase(Locale.ENGLISH);
		if(softTutorialManager.getState(stepName) == LOOT_UNLOCKED_STEP){
			softTutorialManager.setState(stepName, LOOT_ITEM_1_STEP, "equip_item_" + itemType);
			tutorialManager.disableConstraints();
			showArrowOnLootButton();
			setForcedItem();
		} else if (softTutorialManager.getState(stepName) == LOOT_ITEM_1_STEP){
			softTutorialManager.setState(stepName, LOOT_ITEM_2_STEP, "equip_item_" + itemType);
			tutorialManager.disableConstraints();
			showArrowOnLootButton();
			setForcedItem();
		} else if (softTutorialManager.getState(stepName) == LOOT_ITEM_2_STEP){
			softTutorialManager.setState(stepName, LOOT_ITEM_3_STEP, "equip_item_" + itemType);
			tutorialManager.disableConstraints();
			CustomScreenManager.get(ConversationScreen.class).show("conv_pre_rescue");
		}
	}

	/**
	 * Unlocking "hireStaff4" at RESCUE_STEP finishes the tutorial: step 6 is saved, the cage
	 * opens, the zombie hides and complete() runs. Before step 6, any other perk unlock restyles
	 * the rescue button in a posted runnable, using the same rule as onDialogOpened.
	 */
	@EventHandler
	public void onLevelPerkUnlockedEvent(LevelPerkUnlockedEvent event){
		SaveData saveData = (SaveData) API.get(SaveData.class);
		int globalLevel = saveData.get().globalLevel;
		if(globalLevel != UNLOCK_LEVEL) return;

		if(event.getPerkName().equals("hireStaff4")){
			if(softTutorialManager.getState(stepName) == RESCUE_STEP){
				softTutorialManager.setState(stepName, RESCUE_COMPLETE, "rescue_complete");
				setCageOpened();
				hideZombieFromPlane();
				complete();
			}
		}
		// At RESCUE_COMPLETE or beyond, the rescue button is left as it is.
		if(softTutorialManager.getState(stepName) >= RESCUE_COMPLETE){
			return;
		}
		UpgradeDialog upgradeDialog = DialogManager.get(UpgradeDialog.class);
		if(upgradeDialog.getRescueWidgetMap().containsKey("hireStaff4")){
			RescuePerkUnlockWidget rescuePerkUnlockWidget = (RescuePerkUnlockWidget) upgradeDialog.getRescueWidgetMap().get("hireStaff4");
			if(rescuePerkUnlockWidget != null){
				RescuePerkUnlockWidget.RescueButton button = rescuePerkUnlockWidget.getRescueButton();
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						if(isRescueButtonLocked()){
							NotificationsManager.getNotification(UpgradeNotificationProvider.class).setRescueNotificationEnabled(false);
							button.visuallyDisable();
							button.setOnClick(() -> ToastSystem.getInstance().showToast(button, I18NKeys.RESCUE_UNLOCK_SHOVEL_INFO.getKey(), 520f, GameFont.BOLD_24, shovelHintRunnable));
						} else {
							button.visuallyEnable();
							NotificationsManager.getNotification(UpgradeNotificationProvider.class).setRescueNotificationEnabled(true);
						}
					}
				});
			}
		}
	}

	/**
	 * This handler has no level check. After the rescue, a spawning "sheriff" gets a love emoji if
	 * the people system finds that worker.
	 */
	@EventHandler
	public void onWorkerSpawnEvent(WorkerSpawnEvent event){
		if(softTutorialManager.getState(stepName) == RESCUE_COMPLETE && event.getCharName().equals("sheriff")){
			Worker sheriff = API.get(World.class).getPeopleSystem().getWorkerByName("sheriff");
			if(sheriff != null) EmojiEntity.show(sheriff.getGameObject(), Emojis.Emoji.LOVE);
		}
	}

	/**
	 * Moves the camera to the first worker box's grid Y position, passing 0.2 as the second
	 * argument of moveTo.
	 */
	private void centerCameraToBox(){
		World world = (World)API.get(World.class);
		WorkerBox box = (WorkerBox) world.getPeopleSystem().getWorkerBoxes().first();
		if(box != null){
			world.getCameraController().moveTo(box.getGridLocY(), 0.2f);
		}
	}

	/**
	 * Stage input stays off for 1.5 seconds. It is then restored as the arrow appears on the
	 * bottom panel's loot button, and a one-shot listener clears the arrow on the first click.
	 */
	private void showArrowOnLootingButton(){
		NavigationBottomPanelButton lootButton = GameUI.get().getBaseUILayout().getBottomPanel().getLootButton();
		GameUI.get().setStageInputEnabled(false);
		Timer.schedule(new Timer.Task() {
			@Override
			public void run() {
				GameUI.get().setStageInputEnabled(true);
				HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();
				highlightSystem.showArrow(UIUtils.findCell(lootButton), 90, 100);
				ClickListener clickListener = new ClickListener(){
					@Override
					public void clicked(InputEvent event, float x, float y) {
						highlightSystem.disableHighlight();
						lootButton.removeListener(this);
					}
				};
				lootButton.addListener(clickListener);
			}
		}, 1.5f);
	}

	/**
	 * Reduces the looting page to its loot button and places an arrow on it. Clicking the button
	 * enables tutorial constraints around it with zero transparency, and they stay on until the
	 * next equip event disables them.
	 */
	private void showArrowOnLootButton(){
		PageManager.get(LootingPage.class).showLootButtonOnly();
		OffsetButton button = PageManager.get(LootingPage.class).getLootButton();
		HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();
		highlightSystem.showArrow(UIUtils.findCell(button), 90, 100, true);
		button.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				highlightSystem.disableHighlight();
				button.removeListener(this);
				tutorialManager.enableConstraints(button, 0);
				tutorialManager.getTutorialConstraints().setTransparency(0);
			}
		});
	}

    /**
     * Places an arrow on the home base button of the base layout's bottom panel, cleared on its
     * first click.
     */
    private void showArrowOnHomePage(){
		NavigationBottomPanelButton lootButton = GameUI.get().getBaseUILayout().getBottomPanel().getHomeBaseButton();
		HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();
		highlightSystem.showArrow(UIUtils.findCell(lootButton), 90, 100);
		ClickListener clickListener = new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				highlightSystem.disableHighlight();
				lootButton.removeListener(this);
			}
		};
		lootButton.addListener(clickListener);
    }

	/**
	 * The arrow appears inside a posted runnable, while the one-shot listener that clears it is
	 * attached immediately.
	 */
	private void showArrowOnUpgradeButton(){
		MainUIIconButton lootButton = GameUI.get().getTradeUILayout().getUpgradeButton();
		HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();
		Gdx.app.postRunnable(() -> highlightSystem.showArrow(UIUtils.findCell(lootButton), 90, 100));
		lootButton.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				highlightSystem.disableHighlight();
				lootButton.removeListener(this);
			}
		});
	}

	/**
	 * Places an arrow on the equip button of the loot drop dialog until its first click.
	 */
	private void showArrowOnEquipButton(){
		MissionLootDropDialog dropDialog = DialogManager.get(MissionLootDropDialog.class);
		TextOffsetButton equipButton = dropDialog.getEquipButton();
		HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();
		highlightSystem.showArrow(UIUtils.findCell(equipButton), 90, 100, true);
		equipButton.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				highlightSystem.disableHighlight();
				equipButton.removeListener(this);
			}
		});
	}

	/**
	 * Scrolls the upgrade dialog to the "hireStaff4" widget and holds the rescue button disabled
	 * under constraints for half a second, then enables it with an arrow. The button's onClick is
	 * replaced so that it hides the dialog and opens RescuePage with that perk's data. The first
	 * click saves RESCUE_STEP, which onLevelPerkUnlockedEvent waits for.
	 */
	private void showArrowOnRescueButton(){
		UpgradeDialog upgradeDialog = DialogManager.get(UpgradeDialog.class);
		// The perk data is fetched before the null check and captured by the click lambda.
		LevelPerkData perkData = GameData.get().getCurrentLevelData().getPerkData("hireStaff4");
		RescuePerkUnlockWidget rescuePerkUnlockWidget = (RescuePerkUnlockWidget) upgradeDialog.getRescueWidgetMap().get("hireStaff4");
		if(rescuePerkUnlockWidget == null) return;
		RescuePerkUnlockWidget.RescueButton button = rescuePerkUnlockWidget.getRescueButton();
		upgradeDialog.scrollTo(rescuePerkUnlockWidget);
		tutorialManager.enableConstraints(button, 0);
		tutorialManager.getTutorialConstraints().setTransparency(0);
		button.disable();
		button.setOnClick(() -> {
			upgradeDialog.hide();
			PageManager.get(RescuePage.class).setData(perkData);
			PageManager.show(RescuePage.class);
		});
		Timer.schedule(new Timer.Task() {
			@Override
			public void run() {
				tutorialManager.disableConstraints();
				button.enable();
				HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();
				highlightSystem.showArrow(UIUtils.findCell(button), 90, 100);
				ClickListener clickListener = new ClickListener() {
					@Override
					public void clicked(InputEvent event, float x, float y) {
						super.clicked(event, x, y);
						highlightSystem.disableHighlight();
						button.removeListener(this);
						softTutorialManager.setState(stepName, RESCUE_STEP, "unlock_rescue");
					}
				};
				button.addListener(clickListener);
			}
		}, 0.5f);
	}

	/**
	 * Places an arrow on the trade layout's back button, cleared on its first click.
	 */
	private void showArrowOnBackButton(){
		OffsetButton otherButton = GameUI.get().getTradeUILayout().getBottomPanel().getBackButton();;
		HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();
		highlightSystem.showArrow(UIUtils.findCell(otherButton), 90, 100);
		otherButton.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				highlightSystem.disableHighlight();
				otherButton.removeListener(this);
			}
		});
	}

	/**
	 * This is true only at level 2 before LOOT_ITEM_3_STEP. RESCUE_STEP - 1 is 4, so at step 3 the
	 * check 3 < 4 keeps the button locked, while step 4 unlocks it. At any other level the button
	 * is never locked.
	 */
	private boolean isRescueButtonLocked(){
		SaveData saveData = (SaveData) API.get(SaveData.class);
		return saveData.get().globalLevel == UNLOCK_LEVEL && softTutorialManager.getState(stepName) < RESCUE_STEP - 1;
	}

	/**
	 * Deactivates only the first "plane-garbage" object; if none is found, the scene is unchanged.
	 */
	private void hidePlaneGarbage () {
		Scene activeScene = API.get(World.class).getActiveScene();

		Array<GameObject> planePieces = activeScene.findGameObjects("plane-garbage");
		if (planePieces.size > 0) {
			GameObject planeGarbage = planePieces.first();

			if (planeGarbage != null) {
				planeGarbage.active = false;
			}
		}
	}

    /**
     * Sets the plane's track 0 to the looping "empty" animation and deactivates the first
     * "shovel-message" object. Each part is skipped if its object is absent.
     */
    private void hideShovelFromPlane () {
		World world = (World) API.get(World.class);
		Scene activeScene = world.getActiveScene();

		Array<GameObject> crashedPlanes = activeScene.findGameObjects("plane-crash");
		if(crashedPlanes.size > 0) {
            crashedPlanes.first().getComponent(SpineRendererComponent.class).animationState.setAnimation(0, "empty", true);
		}

		Array<GameObject> shovelMessages = activeScene.findGameObjects("shovel-message");
		if(shovelMessages.size > 0){
			shovelMessages.first().active = false;
		}
	}

	/**
	 * Uses track 1, so hiding the zombie does not replace the track 0 animation set by
	 * hideShovelFromPlane.
	 */
	private void hideZombieFromPlane (){
		World world = (World) API.get(World.class);
		Scene activeScene = world.getActiveScene();

		Array<GameObject> crashedPlanes = activeScene.findGameObjects("plane-crash");
		if(crashedPlanes.size > 0) {
			crashedPlanes.first().getComponent(SpineRendererComponent.class).animationState.setAnimation(1, "zombie-hide", true);
		}

		Array<GameObject> zombieMessages = activeScene.findGameObjects("zombie-message");
		if(zombieMessages.size > 0){
			zombieMessages.first().active = false;
		}
	}

	/**
	 * Puts the first "sheriff-cage" object's track 0 on the looping "empty" animation.
	 */
	private void setCageOpened(){
		Scene activeScene = API.get(World.class).getActiveScene();

		Array<GameObject> crashedPlanes = activeScene.findGameObjects("sheriff-cage");
		if(crashedPlanes.size > 0) {
			crashedPlanes.first().getComponent(SpineRendererComponent.class).animationState.setAnimation(0, "empty", true);
		}
	}

	/**
	 * Runs only when the current level defines a "plane-garbage" routine. Each sprite under the
	 * first garbage object gets a Y offset of -100 before the routine starts. The routine runs on
	 * the scene root even when no garbage object was found, with empty completion and event
	 * callbacks.
	 */
	private void hidePlaneGarbageWithRoutine(){
		if(GameData.get().getCurrentLevelData().getRoutinesMap().containsKey("plane-garbage")){

			World world = (World) API.get(World.class);
			Scene activeScene = world.getActiveScene();

			Array<GameObject> planePieces = activeScene.findGameObjects("plane-garbage");
			if(planePieces.size > 0){
				GameObject planeGarbage = planePieces.first();
				Array<GameObject> pieces = new Array<>();
				planeGarbage.getChildrenByComponent(SpriteRendererComponent.class, pieces);

				// shift the sprites down before the routine animates them
				for (GameObject piece : pieces) {
					SpriteRendererComponent spriteRendererComponent = piece.getComponent(SpriteRendererComponent.class);
					spriteRendererComponent.fakeOffsetY = -100;
				}
			}


			world.getRoutineRunner().run("plane-garbage", activeScene.root, false, new Runnable() {
				@Override
				public void run() {

				}
			}, new RoutineDefaultEventInterface() {
				@Override
				public void onEventFromRoutines (String eventName, Array<PropertyWrapper<?>> eventParams) {
					super.onEventFromRoutines(eventName, eventParams);

				}
			});

		}
	}

	/**
	 * Reads the saved state without checking the global level, and a missing entry counts as 0.
	 * The tutorial counts as complete from RESCUE_STEP onward, which is before the perk unlock
	 * saves RESCUE_COMPLETE.
	 */
	public static boolean isComplete(){
		SaveData saveData = (SaveData) API.get(SaveData.class);
		return saveData.get().softTutorialStates.get(KEY, 0) >= RESCUE_STEP;
	}

    /**
     * Navigation is allowed only while isRegistered() returns false.
     */
    @Override
    public boolean canNavigate() {
        return !isRegistered();
    }
}
