/*
 * Shows the player's peaceful gear: a character preview over a background, one EquipGearWidget per
 * slot around it, a total revenue bonus readout and the tabbed item lists below. The page
 * registers itself for events when its content is built; inventory changes update the lists at
 * once or on next show, and equip changes refresh slots, character and revenue at once or, when
 * the page is not open, at next show through a flag. updateEquipInfo is the common refresh path
 * and needs the slot widgets, character widget and profit label that constructContent builds.
 */
package com.dralevia.zombieoutpost.ui.pages;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.EventPriority;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.ItemSaveData;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.gears.PeacefulGearSlot;
import com.dralevia.zombieoutpost.events.PeacefulItemEquipChanged;
import com.dralevia.zombieoutpost.events.missions.GearInventoryUpdatedEvent;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.BalanceFormulas;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.gear.PeacefulGearEquipUpgradeNotificationProvider;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.types.SourceType;
import com.dralevia.zombieoutpost.ui.CharacterEquippedWidget;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.buttons.IconOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.gears.GlobalGearProfitDialog;
import com.dralevia.zombieoutpost.ui.dialogs.gears.OwnedGearInfoDialog;
import com.dralevia.zombieoutpost.ui.main.APage;
import com.dralevia.zombieoutpost.ui.main.panels.bottom.ABottomPanel;
import com.dralevia.zombieoutpost.ui.widgets.gear.PeacefulGearTabLists;
import com.dralevia.zombieoutpost.ui.widgets.missions.itemcontainers.gear.EquipGearWidget;

public class PeacefulGearPage extends APage implements EventListener {

	/**
	 * One widget per slot in PeacefulGearSlot.CACHED, filled in constructCharacterOverlayTable and
	 * looked up by slot for layout and refresh.
	 */
	private ObjectMap<PeacefulGearSlot, EquipGearWidget> equippedSlotWidgetMap;
	private CharacterEquippedWidget characterEquippedWidget;

	private PeacefulGearTabLists lists;

	private ILabel globalProfitLabel;

	/**
	 * Set when an equip change arrives while the page is not open; show checks it to refresh
	 * before appearing.
	 */
	private boolean equipInfoUpdateQueued = false;

	public PeacefulGearTabLists getLists () {
		return lists;
	}

	@Override
	protected void constructContent(Table table) {
		// Registered here, so the page receives gear events from construction on, whether or not
		// it is shown.
		API.get(EventModule.class).registerEventListener(this);
		equippedSlotWidgetMap = new ObjectMap<>();

		Table characterStandingPlace = constructCharacterStandingPlace();
		lists = new PeacefulGearTabLists();

		table.setBackground(Resources.getDrawable("ui/ui-white-pixel", ColorLibrary.WHITE.getColor()));
		table.padBottom(12);

		table.add(characterStandingPlace).height(700).growX();
		table.row();
		table.add(lists).grow().spaceTop(45).padLeft(27).padRight(27);

		// Runs after every widget exists, so the first view already reflects the saved gear.
		updateEquipInfo();
	}

	private Table constructCharacterStandingPlace () {
		Image bgImage = new Image(Resources.getDrawable("ui/ui-avatar-background"));
		Image whiteImg = new Image(Resources.getDrawable("ui/ui-white-pixel"));
		// White layer at 40% alpha drawn over the background art.
		whiteImg.getColor().a = 0.4f;
		// Aspect ratio of the background art, used in sizeChanged to fit the art to the container
		// height.
		float ratio = bgImage.getPrefWidth() / bgImage.getPrefHeight();

		Table container = new Table() {
			@Override
			protected void sizeChanged() {
				// Both images take the full container height at the art's aspect and are centered
				// horizontally; e.g. art of 1000 by 700 in a 1080 by 700 container gives width
				// 1000 at x 40. The white layer's x uses the background width, which equals its
				// own since both come from the same ratio.
				super.sizeChanged();
				bgImage.setHeight(getHeight());
				bgImage.setWidth(ratio * getHeight());
				bgImage.setX((getWidth()-bgImage.getWidth()) / 2f);

				whiteImg.setHeight(getHeight());
				whiteImg.setWidth(ratio * getHeight());
				whiteImg.setX((getWidth()-bgImage.getWidth()) / 2f);
			}
		};

		Table overlayTable = constructCharacterOverlayTable();
		overlayTable.setFillParent(true);

		// Child order sets drawing order: background, white layer, character, then slot buttons
		// and header on top.
		container.addActor(bgImage);
		container.addActor(whiteImg);

		characterEquippedWidget = new CharacterEquippedWidget("character");

		Table chars = new Table();
		chars.setFillParent(true);

		// Bottom alignment with padTop 550 places the 500-unit character in the lower part of the
		// 700-high area.
		chars.add(characterEquippedWidget).bottom().size(500).padTop(550);

		container.addActor(chars);

		container.addActor(overlayTable);

		return container;
	}

	private Table constructCharacterOverlayTable() {
		Table container = new Table();

		for (PeacefulGearSlot slot : PeacefulGearSlot.CACHED) {
			EquipGearWidget button = new EquipGearWidget(slot);
			equippedSlotWidgetMap.put(slot, button);

			// Filled slots open the item's info dialog and empty ones switch the lists to that
			// slot's tab; the lambda reads the widget's data at click time, so it follows later
			// setData calls.
			button.setOnClick(() -> {
				if(button.getItemSaveData() != null) {
					OwnedGearInfoDialog.SHOW(button.getItemSaveData());
				} else {
					lists.selectTab(slot);
				}
			});
		}

		Table leftTable = new Table();

		// The left column stacks head, body and hand at 194 units each; accessory and the info
		// button go in the right column.
		leftTable.defaults().size(194).spaceTop(25);

		leftTable.add(equippedSlotWidgetMap.get(PeacefulGearSlot.HEAD));
		leftTable.row();
		leftTable.add(equippedSlotWidgetMap.get(PeacefulGearSlot.BODY));
		leftTable.row();
		leftTable.add(equippedSlotWidgetMap.get(PeacefulGearSlot.HAND));

		Table centerTable = new Table();
		ILabel headerLabel = Labels.make(GameFont.BOLD_36, Color.valueOf("#48403e"), I18NKeys.PEACEFUL_GEAR.getKey());
		headerLabel.setAlignment(Align.center);
		Table profitContainer = constructGlobalProfitSegment();

		centerTable.top();

		centerTable.add(headerLabel);
		centerTable.row();
		centerTable.add(profitContainer).growX().height(74);

		IconOffsetButton infoButton = new IconOffsetButton(OffsetButton.Style.BLUE_PASTEL_35_30, "ui/ui-info-icon");
		infoButton.setOnClick(() -> {
			DialogManager.showSourceTarget(SourceType.PEACEFUL_GEAR);
		});

		Table rightTable = new Table();
		rightTable.defaults().expandY().right();
		rightTable.add(equippedSlotWidgetMap.get(PeacefulGearSlot.ACCESSORY)).top().size(194).padTop(30);
		rightTable.row();
		rightTable.add(infoButton).width(154).padBottom(30).bottom();

		container.add(leftTable).growY().left().padLeft(28);
		container.add(centerTable).grow();
		container.add(rightTable).growY().right().padRight(28);

		return container;
	}

	private Table constructGlobalProfitSegment () {
		ILabel titleLabel = Labels.make(GameFont.STROKED_24, Color.valueOf("#96f094"), I18NKeys.TOTAL_REVENUE_INCREASE.getKey());
		globalProfitLabel = Labels.make(GameFont.BOLD_40,  ColorLibrary.OUTER_SPACE.getColor());

		Image statIcon = new Image(Resources.getDrawable("ui/icons/ui-revenue-increase-icon"), Scaling.fit);

		Table tableFor = new Table();
		tableFor.setFillParent(true);

		// padLeft(-15) lets the icon stick out past the left edge of the white box.
		tableFor.add(statIcon).expand().left().padLeft(-15).size(100, 100);

		PressableTable infoButton = WidgetLibrary.BLUE_INFO_BUTTON();

		infoButton.setOnClick(() -> {
			DialogManager.show(GlobalGearProfitDialog.class);
		});

		Image borderImage = new Image(Squircle.SQUIRCLE_42_BORDER.getDrawable(Color.valueOf("#48403d")));
		borderImage.setFillParent(true);

		// These layers are added over the row content, so they ignore touches and presses reach
		// the info button beneath.
		borderImage.setTouchable(Touchable.disabled);
		tableFor.setTouchable(Touchable.disabled);

		Table segment = new Table();
		segment.top();

		Table localViewContainer = new Table();
		localViewContainer.padLeft(15);
		localViewContainer.setBackground(Squircle.SQUIRCLE_40.getDrawable(ColorLibrary.WHITE.getColor()));
		// An empty growing cell on the left pushes the percentage and info button to the right,
		// clear of the icon layer.
		localViewContainer.add().growX();
		localViewContainer.add(globalProfitLabel).spaceLeft(10).padRight(40).expandX();
		localViewContainer.add(infoButton).size(62).padRight(20);
		localViewContainer.pad(8);
		localViewContainer.addActor(borderImage);
		localViewContainer.addActor(tableFor);

		segment.add(titleLabel);
		segment.row();
		segment.add(localViewContainer).minWidth(685).spaceTop(15);

		return segment;
	}

	private void updateEquippedItems() {
		// Equipped gear is keyed by slot ordinal, matching key.ordinal() below; an empty slot
		// gives null, which is passed to the widget as is.
		IntMap<ItemSaveData> equipped = API.get(SaveData.class).get().getEquippedPeacefulGear();

		PeacefulGearEquipUpgradeNotificationProvider upgradeNotificationProvider = NotificationsManager.getNotification(PeacefulGearEquipUpgradeNotificationProvider.class);

		for (ObjectMap.Entry<PeacefulGearSlot, EquipGearWidget> entry : equippedSlotWidgetMap) {
			PeacefulGearSlot key = entry.key;
			EquipGearWidget value = entry.value;

			ItemSaveData itemSaveData = equipped.get(key.ordinal());
			value.setData(itemSaveData);

			// The item, possibly null, is passed straight to the provider to decide the slot's
			// badge.
			boolean showBadge = upgradeNotificationProvider.hasNotification(itemSaveData);

			value.showNotification(showBadge);
		}
	}

	private void recalculateGlobalRevenue () {
		PlayerData playerData = API.get(SaveData.class).get();

		BalanceFormulas balanceFormulas = API.get(BalanceFormulas.class);

		// The profit is cast to int before formatting, so 12.7 becomes 12 and is shown as "+" plus
		// the formatted number plus "%".
		String s = MiscUtils.formatNumber((int) balanceFormulas.getPlayerTotalGlobalProfit(playerData));
		globalProfitLabel.setText("+" + s + "%");
	}

	private void updateCharacter () {
		// The character id comes from the missions data while the gear comes from player data,
		// both read from SaveData.
		String character = API.get(SaveData.class).get().getMissionsData().getMissionGlobalPlayerData().getCharacter();

		PlayerData playerData = API.get(SaveData.class).get();

		IntMap<ItemSaveData> equippedItems = playerData.getEquippedPeacefulGear();

		characterEquippedWidget.updateForPeacefulGear(equippedItems, character);
	}

	@EventHandler(priority = EventPriority.LOWEST)
	public void onInventoryUpdated(GearInventoryUpdatedEvent event) {
		PeacefulGearSlot slot = event.getSlot();

		// Lists update at once only while shown; otherwise the slot is recorded so lists.onShow
		// can update it later.
		if(isShown()) {
			lists.onSlotItemsUpdated(event.getSlot());
		} else {
			lists.updateSlotOnNextShow(slot);
		}

		// Slot widgets are refreshed only when the event reports the inventory as modified.
		if(event.isInventoryModified()) {
			updateEquippedItems();
		}
	}

	@EventHandler
	public void onItemEquipChanged(PeacefulItemEquipChanged event) {
		// Uses PageManager's open state, while onInventoryUpdated uses isShown.
		if(PageManager.isOpen(getClass())) {
			updateEquipInfo();
		} else {
			equipInfoUpdateQueued = true;
		}
	}

	private void updateEquipInfo() {
		updateEquippedItems();
		updateCharacter();
		recalculateGlobalRevenue();
	}

	@Override
	public void show() {
		// A pending equip refresh runs before the lists' onShow and before super.show.
		if(equipInfoUpdateQueued) {
			updateEquipInfo();
		}

		lists.onShow();

		super.show();
	}

	@Override
	public ABottomPanel getBottomPanel() {
		// In the base layout the page uses that layout's bottom panel instead of the default one.
		if(GameUI.get().isBaseLayout()) {
			return GameUI.get().getBaseUILayout().getBottomPanel();
		}
		return super.getBottomPanel();
	}
}
