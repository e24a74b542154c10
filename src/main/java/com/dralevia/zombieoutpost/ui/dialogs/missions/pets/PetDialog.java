/*
 * Shows the pets screen: a currency bar, a staged animation of the selected pet with its name,
 * rarity, level and feeding progress, its stats, feed and equip buttons, a scrollable grid of
 * owned pets, and summon and fuse buttons. The construct methods build each segment once and store
 * the widgets in fields. Clicking a grid slot, or calling showPet, passes the pet to setData,
 * which records it in currentSelected and refreshes every widget from it. The button callbacks
 * then act on currentSelected. A PetEvent reloads only the grid, and hide clears the selection so
 * the next show refreshes the view again.
 */
package com.dralevia.zombieoutpost.ui.dialogs.missions.pets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.GameObjectActor;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.MissionsSaveData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.missions.MissionItemData;
import com.dralevia.zombieoutpost.events.PetEvent;
import com.dralevia.zombieoutpost.game.entities.ActorGoBinder;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.missions.AutoLootSystem;
import com.dralevia.zombieoutpost.logic.missions.MPetItem;
import com.dralevia.zombieoutpost.logic.missions.MissionsManager;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.looting.pets.EquipPetNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.looting.pets.FeedPetsNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.looting.pets.GetMorePetsNotificationProvider;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.ToastSystem;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.TextOffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;
import com.dralevia.zombieoutpost.ui.pages.missions.MRarity;
import com.dralevia.zombieoutpost.ui.pages.missions.MissionBalance;
import com.dralevia.zombieoutpost.ui.widgets.ACurrencyWidget;
import com.dralevia.zombieoutpost.ui.widgets.extracontent.ACurrencyInlineOfferWidget;
import com.dralevia.zombieoutpost.ui.widgets.extracontent.ExtraContentWidget;
import com.dralevia.zombieoutpost.ui.widgets.missions.StarWidget;
import com.dralevia.zombieoutpost.ui.widgets.missions.itemcontainers.PetItemContainer;
import com.dralevia.zombieoutpost.ui.widgets.pets.LockToggleWidget;
import com.dralevia.zombieoutpost.ui.widgets.pets.PetCoreStatsWidget;
import com.dralevia.zombieoutpost.ui.widgets.pets.PetEnhanceButton;
import com.dralevia.zombieoutpost.ui.widgets.pets.PetUnlockAbleStatsWidget;
import com.dralevia.zombieoutpost.ui.widgets.pets.PetWidgetsContainer;
import com.dralevia.zombieoutpost.ui.widgets.progress.bar.JumpProgressBar;
import com.lorbenia.talos.runtime.assets.GameAssetType;
import com.lorbenia.talos.runtime.scene.GameObject;
import com.lorbenia.talos.runtime.scene.Prefab;
import com.lorbenia.talos.runtime.scene.components.DataComponent;
import com.lorbenia.talos.runtime.scene.components.SpineRendererComponent;
import com.lorbenia.talos.runtime.scene.components.TransformComponent;

import java.util.Iterator;

/**
 * The dialog registers itself as an event listener, so onPetEvent runs whenever a PetEvent is
 * fired, even while the dialog is hidden.
 */
@SuppressWarnings("FieldCanBeLocal")
public class PetDialog extends ADialog implements EventListener {

	/**
	 * Grid of pet slots. Its slots get their click handlers from loadWidgets, and it draws the
	 * selection, in-use, lock and notification layers.
	 */
	private PetWidgetsContainer petWidgetContainer;

	private ILabel petNameLabel;
	private ILabel petRarityLabel;
	private ILabel lvlLabel;

	private StarWidget starWidget;

	private PetUnlockAbleStatsWidget unlockAbleStats;

	private JumpProgressBar progressBar;
	private LockToggleWidget lockToggleWidget;
	private PetCoreStatsWidget coreStatsWidget;
	private GameObject petGO;
	/**
	 * Child object inside the copied background prefab. showPetAnim swaps the pet animation in and
	 * out under it.
	 */
	private GameObject petPlaceHolder;

	private PetEnhanceButton petEnhanceButton;
	private PetEnhanceButton petMaxEnhanceButton;
	private ILabel maxValueLabel;

	private ACurrencyWidget boneWidget;

	private ACurrencyInlineOfferWidget.PetBoneInlineWidget inlineWidget;

	private Image progressBarBoneIcon;
	private TextOffsetButton equipButton;
	private TextOffsetButton summonButton;
	private TextOffsetButton fuseButton;
	/**
	 * Cooldown in seconds for boinkPet. act counts it down, and a new bounce starts only once it
	 * reaches zero or below.
	 */
	private float boinkCounter;

	/**
	 * The pet whose details are on screen, or null when none is selected. Every button callback
	 * checks it before use.
	 */
	private MPetItem currentSelected;

	public MPetItem getCurrentSelected() {
		return currentSelected;
	}

	public TextOffsetButton getSummonButton() {
		return summonButton;
	}

	public PetDialog() {
		// Registering here is what routes PetEvent to onPetEvent.
		API.get(EventModule.class).registerEventListener(this);
		// summonButton is assigned only in constructLowerButtonsSegment, so this call gets
		// whatever that field holds once the superclass constructor has returned.
		NotificationsManager.registerButton(GetMorePetsNotificationProvider.class, summonButton);
		initDialogBorder();
	}

	@Override
	protected void constructContent(Table contentTable) {
		titleSegment.setBackground(Squircle.SQUIRCLE_50_TOP.getDrawable(Color.valueOf("#799f6c")));

		// Segments, tables
		Table currencyBar = constructCurrencyBar();
		Table petBackground = constructPetBackground();
		Table petDataContainer = constructStatsSegment();
		Table upgradeButtonsContainer = constructButtonSegment();
		Table petInventorySegment = constructPetsScrollPaneWrapper();
		// Each construct call stores its widgets in fields. Callbacks wired here, such as the lock
		// toggle and the enhance buttons, may refer to fuseButton before it is built. This works
		// because those callbacks only run later, on user input.
		Table bottomButtonsSegment= constructLowerButtonsSegment();

		// Content organization

		contentTable.padLeft(54).padRight(54).padBottom(15);

		contentTable.add(currencyBar).growX().padTop(26);

		contentTable.row();
		contentTable.add(petBackground).grow().spaceTop(33);

		contentTable.row();
		contentTable.add(petDataContainer).spaceTop(20).growX();

		contentTable.row();
		contentTable.add(upgradeButtonsContainer).spaceTop(24).growX();

		contentTable.row();
		// The inventory gets a fixed height of 630, so a long pet list scrolls inside its pane
		// instead of making the dialog taller.
		contentTable.add(petInventorySegment).height(630).spaceTop(20).growX();

		contentTable.row();
		contentTable.add(bottomButtonsSegment).spaceTop(16);
	}

	private Table constructCurrencyBar() {
		Table table = new Table();

		boneWidget = ACurrencyWidget.make(CustomCurrency.PET_BONES);

		table.defaults().expand().left().minWidth(240);
		table.add(boneWidget).height(80);

		return table;
	}

	// Visuals Segment
	private Table constructPetBackground() {
		Table container = new Table();

		// The background prefab is loaded synchronously and copied, so this dialog owns its own
		// scene objects.
		Prefab prefab = (Prefab) API.get(Resources.class).getAssetOrLoadSync("pet-bg", GameAssetType.PREFAB).getResource();
		GameObject petBgGO = MiscUtils.copyPrefab(prefab);

		// The lookup searches child objects recursively, so the placeholder may sit at any depth
		// in the prefab.
		petPlaceHolder = petBgGO.getChildByName("petPlaceHolder", true);

		container.add(new GameObjectActor(petBgGO)).grow();

		Table petInfoOverlay = constructPetInfoOverlay();
		// The overlay fills the container and is added as a child actor, not as a cell, so it
		// draws on top of the background scene.
		petInfoOverlay.setFillParent(true);

		container.addActor(petInfoOverlay);

		return container;
	}

	private Table constructPetInfoOverlay() {
		Table table = new Table();

		petNameLabel = Labels.make(GameFont.BOLD_28, ColorLibrary.WHITE.getColor());
		petRarityLabel = Labels.make(GameFont.BOLD_28);

		starWidget = StarWidget.MAKE_HORIZONTAL();

		Table nameAndRarity = new Table();

		nameAndRarity.add(petRarityLabel);
		nameAndRarity.add(starWidget).spaceLeft(10);

		Table nameTable = new Table();

		nameTable.add(petNameLabel).expandX().left();
		nameTable.row();
		nameTable.add(nameAndRarity).expandX().left();

		Table maxUpgradeSegment = constructMaxUpgradeSegment();

		Table topPanel = new Table();

		topPanel.add(nameTable).expandX().left();
		topPanel.add(maxUpgradeSegment).expandX().right();

		progressBar = JumpProgressBar.MAKE_SMALL_GRAY_BLUE();

		lvlLabel = Labels.make(GameFont.STROKED_28, I18NKeys.MISSIONS_LV_N.getKey());
		lvlLabel.setAlignment(Align.right);

		progressBarBoneIcon = new Image(CustomCurrency.PET_BONES.getDrawable(), Scaling.fit);

		Table progressBarBoneIconContainer = new Table();
		progressBarBoneIconContainer.setFillParent(true);
		// The negative left pad makes the currency icon hang over the left end of the progress
		// bar.
		progressBarBoneIconContainer.add(progressBarBoneIcon).expand().left().size(80).padLeft(-30);

		progressBar.addActor(progressBarBoneIconContainer);

		lockToggleWidget = new LockToggleWidget(81, 99);
		Table lockToggleContainer = new Table();
		lockToggleContainer.setFillParent(true);
		// The lock toggle sits in a fill-parent table added as an actor, so it is placed at the
		// bottom-right corner independently of the row layout.
		lockToggleContainer.add(lockToggleWidget).expand().bottom().right().size(140, 47).padRight(40).padBottom(40);

		// Toggling the lock saves the flag on the pet, redraws the grid's lock icons, and then
		// asks canBeFused again, because the lock can change whether the pet can be fused.
		lockToggleWidget.setOnToggle(() -> {
			if (currentSelected != null) {
				boolean toggled = lockToggleWidget.isToggled();
				currentSelected.setFuseLocked(toggled);

				petWidgetContainer.updateLockIcons();
				if (currentSelected.canBeFused()) {
					fuseButton.enable();
				} else {
					fuseButton.disable();
				}
			}
		});

		Table progressBarAndLevel = new Table();
		progressBarAndLevel.add(progressBar).size(555, 40).grow();
		progressBarAndLevel.add(lvlLabel);

		Table bottomPanel = new Table();
		bottomPanel.add(progressBarAndLevel).expandX().padLeft(75);

		table.add(topPanel).growX().top().padTop(21).padRight(30).padLeft(30);
		table.row();
		// This empty cell takes all spare height, which pushes the name panel to the top and the
		// progress bar to the bottom.
		table.add().grow(); // offset
		table.row();
		table.add(bottomPanel).growX().bottom().padBottom(38);

		table.addActor(lockToggleContainer);

		return table;
	}

	private Table constructMaxUpgradeSegment() {
		maxValueLabel = Labels.make(GameFont.STROKED_22, Color.valueOf("#96f094"), I18NKeys.UP_TO_X.getKey());

		Image maxBadge = new Image(Resources.getDrawable("ui/shop/ui-max-badge"), Scaling.fit);
		PressableTable infoPanel = WidgetLibrary.BLUE_INFO_BUTTON();
		// The info dialog receives currentSelected as it is at the moment of the click. This may
		// be null if nothing is selected.
		infoPanel.setOnClick(() -> {
			DialogManager.show(PetMaxUpgradeInfoDialog.class).setData(currentSelected);
		});

		Table container = new Table();
		container.defaults().space(10);
		container.add(maxValueLabel);
		container.add(maxBadge);
		container.add(infoPanel);

		return container;
	}

	@Override
	public void act(float delta) {
		// The cooldown is counted down by frame delta. For example, with 0.016-second frames, 0.05
		// drops below zero after four frames, which allows the next bounce.
		super.act(delta);

		if(boinkCounter > 0) {
			boinkCounter -= delta;
		}
	}

	private Table constructStatsSegment() {
		Table table = new Table();

		coreStatsWidget = new PetCoreStatsWidget(GameFont.STROKED_24);
		unlockAbleStats = new PetUnlockAbleStatsWidget();

		table.add(coreStatsWidget).width(416).height(241);
		table.add(unlockAbleStats).spaceLeft(31).height(241).width(808);

		return table;
	}

	private Table constructButtonSegment() {
		Table container = new Table();

		petMaxEnhanceButton = new PetEnhanceButton();
		// Both enhance buttons show the same toast, anchored on fuseButton, when pressed while
		// disabled.
		petMaxEnhanceButton.setDisabledRunnable(() -> {
			ToastSystem.getInstance().showToast(fuseButton, I18NKeys.FUSE_TO_FEED_INFO.getKey(), 500, GameFont.BOLD_28, Color.valueOf("#4b403c"));
		});
		petEnhanceButton = new PetEnhanceButton();
		petEnhanceButton.setDisabledRunnable(() -> {
			ToastSystem.getInstance().showToast(fuseButton, I18NKeys.FUSE_TO_FEED_INFO.getKey(), 500, GameFont.BOLD_28, Color.valueOf("#4b403c"));
		});
		NotificationsManager.registerButton(FeedPetsNotificationProvider.class, petEnhanceButton);
		NotificationsManager.registerButton(FeedPetsNotificationProvider.class, petMaxEnhanceButton);

		// After a feed, the panel refreshes only if a pet is still selected, because
		// updateUIOnUpgrade reads currentSelected without a null check.
		petMaxEnhanceButton.setPostEnhanceAction(() -> {
			if(currentSelected != null) {
				updateUIOnUpgrade();
			}
		});

		petEnhanceButton.setPostEnhanceAction(() -> {
			if(currentSelected != null) {
				updateUIOnUpgrade();
			}
		});

		equipButton = new TextOffsetButton(OffsetButton.Style.YELLOW_PASTEL_35_30, GameFont.BOLD_36, I18NKeys.EQUIP.getKey());
		// After equipping, the in-use marker in the grid is refreshed. reEvaluateEquipButton then
		// disables the button, because the selected pet now matches the equipped one.
		equipButton.setOnClick(() -> {
			if(currentSelected != null) {
				API.get(MissionsManager.class).equipPet(currentSelected);
				petWidgetContainer.updateInUseLayer();
				reEvaluateEquipButton();
			}
		});

		NotificationsManager.registerButton(EquipPetNotificationProvider.class, equipButton);

		container.defaults().height(200).growX();
		container.add(petMaxEnhanceButton).expandX().padRight(15);
		container.add(petEnhanceButton).expandX();
		container.add(equipButton).expandX().padLeft(15);
		return container;
	}

	private Table constructPetsScrollPaneWrapper() {
		petWidgetContainer = new PetWidgetsContainer(233, 4, 37);

		petWidgetContainer.pad(10);

		CustomScrollPane petScrollPane = new CustomScrollPane(petWidgetContainer);

		Table table = new Table();
		table.setBackground(Squircle.SQUIRCLE_40.getDrawable(Color.valueOf("#bebab7")));
		table.pad(25, 33, 25, 33);
		table.add(petScrollPane);

		return table;
	}

	private Table constructLowerButtonsSegment () {
		Table table = new Table();

		summonButton = new TextOffsetButton(OffsetButton.Style.BLUE_PASTEL_35_30, GameFont.BOLD_28, I18NKeys.SUMMON_PET.getKey());
		summonButton.getLabel().setWrap(true);
		summonButton.getLabel().setAlignment(Align.center);
		summonButton.getLabelCell().width(300);
		summonButton.setOnClick(() -> {
			DialogManager.show(PetsChestDialog.class);
		});

		fuseButton = new TextOffsetButton(OffsetButton.Style.GREEN_PASTEL_35_30, GameFont.BOLD_28, I18NKeys.FUSE.getKey());
		// The fuse button starts disabled and is enabled only by setData or the lock toggle, once
		// a fusable pet is selected.
		fuseButton.disable();
		// Touching fuse hides any toast left by the disabled enhance buttons, whose toast is
		// anchored on this button.
		fuseButton.setOnTouchDown(() -> {
			ToastSystem.getInstance().hideToast();
		});

		fuseButton.setOnClick(() -> {
			if(currentSelected == null) return;

			DialogManager.show(PetFuseDialog.class).setData(currentSelected);
		});

		table.defaults().size(410, 180);
		table.add(summonButton);
		table.add(fuseButton).spaceLeft(90);

		return table;
	}

	@Override
	protected void initCloseButton() {
		closeButton = WidgetLibrary.CLOSE_BUTTON_SMALL();
		// Closing goes through hide, so the selection is cleared as well.
		closeButton.setOnClick(this::hide);
	}

	@Override
	protected Table constructContentWrapper() {
		Table table = new Table();

		// The wrapper holds only the title strip, with a fixed height of 165, and the content
		// below it. No other chrome is added here.
		table.add(titleSegment).growX().height(165);
		table.row();
		table.add(content).grow();

		return table;
	}

	/**
	 * When the same item is passed again without forceRefresh, nothing is done. This avoids
	 * resetting the progress bar and restarting the animation on a repeat click. showPet passes
	 * true to rebuild the view anyway.
	 */
	private void setData(MPetItem mPetItem, boolean forceRefresh) {
		if (currentSelected == mPetItem && !forceRefresh) {
			return;
		}

		currentSelected = mPetItem;

		float maxStatValue = MissionBalance.Pets.getMaxStatValue(mPetItem.getRarity());
		// The label shows the highest stat value for this pet's rarity, formatted as a percent.
		maxValueLabel.format(MissionsManager.formatPercent(maxStatValue, false));

		updatePetName(mPetItem);
		updateLevelLabelAndStars(mPetItem);

		boolean fuseLocked = mPetItem.isFuseLocked();

		lockToggleWidget.set(fuseLocked);

		// Passing instant as true jumps the bar straight to the new pet's progress, with no
		// animation carried over from the previous pet.
		updateProgressBar(mPetItem, true);

		// The flag tells the max variant apart from the single-step variant. Both buttons get the
		// same pet.
		petEnhanceButton.setPet(mPetItem, false);
		petMaxEnhanceButton.setPet(mPetItem, true);

		updateStats(mPetItem);

		reEvaluateEquipButton();

		// The bar icon comes from the currency this pet is fed with, which is not always the
		// default bone icon set in constructPetInfoOverlay.
		CustomCurrency typeForPet = MissionBalance.Pets.getCurrencyTypeForPet(mPetItem);
		progressBarBoneIcon.setDrawable(typeForPet.getDrawable());

		showPetAnim(mPetItem.getPrefab(), mPetItem.getSkinName());

		if(mPetItem.canBeFused()) {
			fuseButton.enable();
		} else {
			fuseButton.disable();
		}

		petWidgetContainer.updateNotifications();
	}

	private void setData(MPetItem mPetItem) {
		setData(mPetItem, false);
	}

	/**
	 * Equip is disabled when the selected pet is the very same object as the equipped pet (an
	 * identity check, not equals), or while auto-loot is active. Otherwise it is enabled. It is
	 * public so that other code can re-check it after equipment or auto-loot changes.
	 */
	public void reEvaluateEquipButton() {
		MissionsSaveData missionsData = API.get(SaveData.class).get().getMissionsData();

		if(currentSelected == missionsData.getMissionGlobalPlayerData().getEquippedItems().get(MissionItemData.ItemSlot.PET)) {
			equipButton.disable();
		} else {
			if(API.get(AutoLootSystem.class).isActive()) {
				equipButton.disable();
			} else {
				equipButton.enable();
			}
		}
		petWidgetContainer.updateNotifications();
	}

	private void updateLevelLabelAndStars(MPetItem mPetItem) {
		// The stored level counts from zero, so level 0 shows as 1.
		lvlLabel.format(mPetItem.getLevel() + 1);
		starWidget.setStars(mPetItem.getRarity().getStars());
	}

	private void updateProgressBar(MPetItem mPetItem, boolean instant) {
		// For an instant update, any onJump callback left on the bar is cleared first.
		if (instant) progressBar.setOnJump(null);

		int upgradeCostForLevel = MissionBalance.Pets.getUpgradeCostForLevel(mPetItem.getLevel());
		int currentLevelUpProgressInBones = MissionBalance.Pets.getCurrentLevelUpProgressInBones(mPetItem.getBonesFed());

		// The fill speed scales with the level cost, so every level takes about the same time to
		// fill. For example, a cost of 100 gives a speed of 80.
		progressBar.setSpeed(upgradeCostForLevel * 0.8f);

		// At max level the bar is shown full, as cost out of cost, whatever bones have been fed.
		if (mPetItem.isMaxLevel()) {
			progressBar.setProgress(upgradeCostForLevel, upgradeCostForLevel, instant);
		} else {
			progressBar.setProgress(currentLevelUpProgressInBones, upgradeCostForLevel, instant);
		}
	}

	private void updateStats(MPetItem mPetItem) {
		coreStatsWidget.setPet(mPetItem);
		unlockAbleStats.setData(mPetItem);
	}

	private void updatePetName(MPetItem mPetItem) {
		petNameLabel.setText(mPetItem.getTitle());

		MRarity rarity = mPetItem.getRarity();
		petRarityLabel.setColor(ColorLibrary.RarityStyle.getTextColor(rarity));
		petRarityLabel.setText(rarity.getTitle());
	}

	private void updateUIOnUpgrade() {
		// Here instant is false, so the bar animates the gain from feeding.
		updateProgressBar(currentSelected, false);
		updateStats(currentSelected);
		updateLevelLabelAndStars(currentSelected);
		petEnhanceButton.setPet(currentSelected, false);
		petMaxEnhanceButton.setPet(currentSelected, true);
		// The matching grid slot, if there is one, gets the new level so the grid and the detail
		// panel agree.
		PetItemContainer widget = petWidgetContainer.findWidget(currentSelected);

		if(widget != null) {
			widget.setLevel(currentSelected.getLevel());
		}
		petWidgetContainer.updateNotifications();
	}

	private void showPetAnim(String prefab, String skinName) {
		// Old pet objects are removed before the new copy is added, so only one animation is ever
		// shown.
		petPlaceHolder.clearChildren(new Array<>());

		Resources resources = API.get(Resources.class);

		petGO = MiscUtils.copyPrefab((Prefab) resources.getAssetOrLoadSync(prefab, GameAssetType.PREFAB).getResource());

		SpineRendererComponent spineRendererComponent = petGO.getComponent(SpineRendererComponent.class);

		spineRendererComponent.setAndUpdateSkin(skinName);

		// The idle animation loops on track 0.
		spineRendererComponent.animationState.setAnimation(0, "idle", true);

		DataComponent dataComponent = petGO.getComponent(DataComponent.class);
		Float scaling = null;

		if(dataComponent != null) {
			scaling = dataComponent.getFloatOrNull("uiScaling");
		}

		if(scaling != null) {
			// The base scale of 215 is multiplied by the prefab's optional uiScaling value. For
			// example, 0.8 gives 172. When there is no data component or no value, 215 is used.
			spineRendererComponent.scale = 215 * scaling;
		} else {
			spineRendererComponent.scale = 215;
		}

		petPlaceHolder.addGameObject(petGO);
	}

	@Override
	public void show() {
		super.show();

		// Slots are reloaded on every show, so pets gained while the dialog was hidden appear.
		loadWidgets();

		// Only the first slot is checked. If it is empty, nothing is selected and the detail panel
		// keeps its previous contents.
		PetItemContainer container = (PetItemContainer) petWidgetContainer.getPetItemContainers().first();

		if(!container.isEmpty()) {
			petWidgetContainer.addSelectLayer(container);
			setData(container.getItemData());
		}
		petWidgetContainer.updateNotifications();
	}

	@Override
	public void hide() {
		super.hide();

		// Clearing the selection means the next show's setData call cannot hit the same-item early
		// return.
		currentSelected = null;
	}

	public void loadWidgets() {
		petWidgetContainer.loadAll();

		Iterator iterator = petWidgetContainer.getPetItemContainers().iterator();

		while (iterator.hasNext()) {
			PetItemContainer container = (PetItemContainer) iterator.next();
			// Click handlers are set again on every load. Each lambda captures its own slot, and
			// clicks on empty slots are ignored.
			container.setOnClick(() -> {
				if (container.getItemData() != null) {
					petWidgetContainer.addSelectLayer(container);
					setData(container.getItemData());
				}
			});
		}

		petWidgetContainer.updateLockIcons();
		petWidgetContainer.updateNotifications();
	}

	public void showPet(MPetItem mPetItem) {
		Iterator iterator = petWidgetContainer.getPetItemContainers().iterator();

		while (iterator.hasNext()) {
			PetItemContainer container = (PetItemContainer) iterator.next();
			// Slots are matched with equals, and only the first match is selected. If no slot
			// holds the pet, nothing changes.
			if(container.getItemData() != null && container.getItemData().equals(mPetItem)) {
				petWidgetContainer.addSelectLayer(container);
				setData(container.getItemData(), true);
				break;
			}
		}
	}

	@EventHandler
	public void onPetEvent(PetEvent e) {
		// Only the grid is reloaded. The detail panel keeps showing currentSelected until it is
		// selected again.
		loadWidgets();
	}

	@Override
	protected String getDialogTitle() {
		return I18NKeys.DIALOG_TITLE_PETS.getKey();
	}

	@Override
	protected Color getTitleFontColor() {
		return ColorLibrary.WHITE.getColor();
	}

	public GameObject getPetGo() {
		return petGO;
	}

	public void boinkPet () {
		if(boinkCounter <= 0) {
			boinkCounter = 0.05f;
			// The scale is reset to 1 before the sequence starts. The sequence lasts 0.08 seconds,
			// longer than the 0.05 cooldown, so without this reset a bounce started during the
			// previous one would build on its partly grown scale.
			petGO.getComponent(TransformComponent.class).scale.set(1,1);
			ActorGoBinder.addAction(petGO, Actions.sequence(Actions.scaleTo(1.15f, 1.15f, 0.06f), Actions.scaleTo(1f, 1f, 0.02f)));
		}
	}

	@Override
	protected ExtraContentWidget getExtraContent() {
		// The inline offer widget is created lazily on the first request and then reused, with the
		// currency bar's widget as its fly-out target.
		if(inlineWidget == null) {
			inlineWidget = new ACurrencyInlineOfferWidget.PetBoneInlineWidget();
			inlineWidget.setFlyOutTarget(boneWidget);
		}

		return inlineWidget;
	}
}
