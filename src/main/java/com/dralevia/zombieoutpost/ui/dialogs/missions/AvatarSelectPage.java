/*
 * Full-screen page where the player previews, unlocks and equips the character used in missions.
 * show() reads the equipped character from save data, rebuilds the owned carousel and the locked
 * grid from game data, then previews the equipped one. Clicking any avatar previews it: the gear
 * slots, description card and bottom button are refilled, and that button either equips an owned
 * character or buys a locked one. Limited characters join the locked grid only after an
 * asynchronous shop-item-list request reports their stock into charactersLimitMap. Events
 * registered at construction keep the preview, username and widget lists in step with unlocks,
 * skin changes and purchases.
 */
package com.dralevia.zombieoutpost.ui.dialogs.missions;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.OrderedMap;
import com.badlogic.gdx.utils.OrderedSet;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.EngineGameAdapter;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.EventPriority;
import com.dralevia.engine.events.list.billing.PurchaseTokenGrantedEvent;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.gameauth.GameAuthErrorCodes;
import com.dralevia.engine.gameauth.GameAuthHttpResponseCallback;
import com.dralevia.engine.gameauth.payloads.ShopItemListResponse;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.audio.AudioManager;
import com.dralevia.zombieoutpost.data.CharacterData;
import com.dralevia.zombieoutpost.data.MilitaryGearSkinData;
import com.dralevia.zombieoutpost.data.MissionGlobalPlayerData;
import com.dralevia.zombieoutpost.data.MissionsSaveData;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.missions.MissionItemData;
import com.dralevia.zombieoutpost.events.MissionItemSkinVisibilityChangeEvent;
import com.dralevia.zombieoutpost.events.UsernameChangedEvent;
import com.dralevia.zombieoutpost.events.missions.CharacterUnlockEvent;
import com.dralevia.zombieoutpost.events.missions.MilitaryGearSkinEquippedEvent;
import com.dralevia.zombieoutpost.events.missions.PlayerAvatarChangedEvent;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.leaderboard.BackendUtil;
import com.dralevia.zombieoutpost.logic.missions.MEquipItem;
import com.dralevia.zombieoutpost.logic.missions.MMilitaryGearItem;
import com.dralevia.zombieoutpost.logic.missions.MissionsManager;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.missions.currency.MissionCurrencyCost;
import com.dralevia.zombieoutpost.logic.missions.currency.MissionsCurrencyManager;
import com.dralevia.zombieoutpost.logic.shop.MilitaryGearItemSkinPayload;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.types.SourceType;
import com.dralevia.zombieoutpost.ui.CharacterEquippedWidget;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.PressableTable;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.buttons.CharacterUnlockButton;
import com.dralevia.zombieoutpost.ui.buttons.EasyCostButton;
import com.dralevia.zombieoutpost.ui.buttons.EasyOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.EasyTextButton;
import com.dralevia.zombieoutpost.ui.dialogs.InfoDialog;
import com.dralevia.zombieoutpost.ui.dialogs.SetUsernameDialog;
import com.dralevia.zombieoutpost.ui.main.AFullScreenPage;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;
import com.dralevia.zombieoutpost.ui.widgets.characeter.avatar.OwnedCharacterAvatarWidget;
import com.dralevia.zombieoutpost.ui.widgets.characeter.avatar.PurchasableCharacterAvatarWidget;
import com.dralevia.zombieoutpost.ui.widgets.characeter.avatar.SelectableCharacterAvatarWidget;
import com.dralevia.zombieoutpost.ui.widgets.missions.itemcontainers.MilitaryGearContainer;

import java.util.Comparator;
import java.util.Iterator;

public class AvatarSelectPage extends AFullScreenPage implements EventListener {

	/**
	 * A granted purchase token with this SKU unlocks whichever character is being previewed at
	 * that moment; see onPurchaseTokenGrantedEvent.
	 */
	private static final String UNLOCK_SKU = "com.dralevia.zombieoutpost.unlockmissioncharacter";

	private ILabel characterNameLabel;

	/**
	 * Keyed by limited character name; each value is a two-slot array where [0] is the claimed
	 * count and [1] is the maximum, so the label shows max - [0] as remaining. [0] only grows:
	 * readLimitedCharacters keeps the larger of stored and reported counts, and onCharacterUnlock
	 * increments it.
	 */
	private final ObjectMap<String, int[]> charactersLimitMap = new ObjectMap<>();
	private ILabel limitLabel;
	private ILabel characterAuthorLabel;
	private ILabel characterDescriptionLabel;
	private ILabel characterDescriptionLabelSmall;
	private ILabel usernameLabel;
	private Table ownedCharactersContainer;
	private CustomScrollPane ownedCharactersScrollPane;
	private CustomScrollPane lockedSegmentScrollPane;
	private PressableTable rightArrow;
	private PressableTable leftArrow;
	private EasyTextButton selectButton;
	private WidgetsContainer<PurchasableCharacterAvatarWidget> lockedCharactersContainer;
	private CharacterEquippedWidget characterEquippedWidget;

	/**
	 * Name of the character being previewed, which can differ from the equipped one. show() sets
	 * it to the equipped character before the first preview, and the select button and purchase
	 * handler act on it.
	 */
	private String currentSelectedName = "";
	/**
	 * Reset to zero on each locked repopulation and incremented per locked widget added; zero
	 * shows the all-unlocked message.
	 */
	private int lockedCharactersCounter;
	private Table allCharactersUnlockedLayer;
	private Table authorSegment;
	private Table limitAndAuthorInfoWrapper;
	private ILabel unlockLabel;
	/**
	 * Zero-based page indices of the owned carousel; page n sits at scroll x = n *
	 * SCROLL_PANE_WIDTH.
	 */
	private int maxCarouselCol;
	private int currentCarouselCol;
	/**
	 * One container per military gear slot, created in constructDisplayedCharacterSegment, so the
	 * map must exist before that runs (constructContent creates it first).
	 */
	private ObjectMap<MissionItemData.ItemSlot, MilitaryGearContainer> slotMap;

	private Table characterDescriptionContainer;
	/**
	 * Placeholders whose actors reEvaluateButton swaps between the select button and an unlock
	 * label plus purchase button.
	 */
	private Cell<Actor> buttonCell;
	private Cell<ILabel> unlockLabelCell;
	/**
	 * Every avatar widget currently shown, keyed by character name: owned ones first with the
	 * equipped character leading, then locked ones. Cleared on each repopulation and looked up by
	 * previewItem, selectCharacter and reEvaluateWidgetStates.
	 */
	private OrderedMap<String, SelectableCharacterAvatarWidget> allWidgets;
	private static final int AVATARS_SPACE = 48;
	/**
	 * Avatars per carousel page, used only to compute maxCarouselCol.
	 */
	private static final int PLACEHOLDER_AMOUNT = 4;
	public static final int AVATAR_SIZE = 240;
	/**
	 * Width of one carousel page: four 240-wide avatars, three 48 gaps and 24 of padding on each
	 * side give 960 + 144 + 48 = 1152, fitting inside 1153.
	 */
	private static final float SCROLL_PANE_WIDTH = 1153.0F;

	private static final int LOCKED_AVATARS_PER_ROW = 4;
	private static final int LOCKED_AVATARS_SPACE = 48;
	private final Comparator<CharacterData> characterComparator;

	{
		// Registers at construction, so every handler below fires whether or not the page is
		// shown; only the two skin handlers check isShown themselves.
		API.get(EventModule.class).registerEventListener(this);

		// Sorts by weight ascending: weights 10 and 30 give 10 - 30 = -20, so the weight-10
		// character is listed first in the locked grid.
		characterComparator = (o1, o2) -> {
			int weightO1 = o1.getWeight();
			int weightO2 = o2.getWeight();

			return weightO1 - weightO2;
		};
	}

	/**
	 * Called from each branch of the shop-list callback, so the all-unlocked message is decided
	 * only after limited characters have had their chance to be added.
	 */
	private void checkLockedCharactersCounter () {
		allCharactersUnlockedLayer.setVisible(lockedCharactersCounter == 0);
	}

	/**
	 * Stacks the owned carousel at a fixed 670 height, the locked grid taking whatever height
	 * remains, and the 300-high button area.
	 */
	private Table constructAllCharactersSegment () {
		Table ownedSegment = constructOwnedSegment();
		Table lockedSegment = constructLockedSegment();
		Table buttonSegment = constructButtonSegment();

		Table layoutTable = new Table();
		layoutTable.padBottom(20).padLeft(70).padRight(70);
		layoutTable.setBackground(Resources.getDrawable("ui/ui-white-pixel", ColorLibrary.TEA.getColor()));
		layoutTable.add(ownedSegment).growX().height(670).padTop(20);
		layoutTable.row();
		layoutTable.add(lockedSegment).grow().spaceTop(28);
		layoutTable.row();
		layoutTable.add(buttonSegment).growX().height(300).spaceTop(30);

		return layoutTable;
	}

	/**
	 * The label starts with the translated "by" key; setCharacterDescription formats the author
	 * name into it for limited characters that have one.
	 */
	private Table constructAuthorSegment () {
		characterAuthorLabel = Labels.make(GameFont.BOLD_24, com.dralevia.zombieoutpost.localization.I18NKeys.BY.getKey());
		characterAuthorLabel.setAlignment(Align.right);

		PressableTable infoButton = WidgetLibrary.INFO_BUTTON();

		infoButton.setOnClick(() -> {
			InfoDialog.show(I18NKeys.CHARACTER_AUTHOR_TITLE.getKey(), I18NKeys.CHARACTER_AUTHOR_INFO.getKey(), I18NKeys.OKAY.getKey());
		});

		Table layoutTable = new Table();
		layoutTable.add(characterAuthorLabel).growX();

		layoutTable.add(infoButton).size(60).padLeft(5).padRight(25);

		return layoutTable;
	}

	/**
	 * Both cells start empty; reEvaluateButton fills them depending on whether the previewed
	 * character is owned.
	 */
	private Table constructButtonSegment () {
		unlockLabel = Labels.make(GameFont.BOLD_36, ColorLibrary.SEALSKIN.getColor(),
																																								I18NKeys.UNLOCK_CHARACTER.getKey());
		unlockLabel.setAlignment(Align.top);

		Table layoutTable = new Table();
		unlockLabelCell = layoutTable.add(unlockLabel);
		layoutTable.row();
		buttonCell = layoutTable.add();

		return layoutTable;
	}

	/**
	 * Builds the top preview. Only the character widget takes part in the table layout; the
	 * username box and the gear-slot grid are added as fill-parent actors drawn over it. The
	 * limit/author wrapper is built here but attached to the description card by
	 * setCharacterDescription only for limited characters. initCharacterDescription must run first
	 * so the labels exist.
	 */
	private Table constructDisplayedCharacterSegment () {
		initCharacterDescription();

		Table limitSegment = constructLimitSegment();
		authorSegment = constructAuthorSegment();

		limitAndAuthorInfoWrapper = new Table();
		limitAndAuthorInfoWrapper.defaults().expandX();
		limitAndAuthorInfoWrapper.add(limitSegment).left().padLeft(10).height(75);
		limitAndAuthorInfoWrapper.add(authorSegment).right();

		usernameLabel = Labels.make(GameFont.BOLD_24, ColorLibrary.DARK_GUNMETAL.getColor());
		usernameLabel.setEllipsis(true);
		usernameLabel.setAlignment(Align.center);


		Table avatarTable = new Table();
		characterEquippedWidget = new CharacterEquippedWidget("character");

		avatarTable.add(characterEquippedWidget).grow();

		Table usernameWrapper = new Table();
		usernameWrapper.setFillParent(true);

		Image editTexture = new Image(Resources.getDrawable("ui/icons/ui-edit-icon", ColorLibrary.DARK_GUNMETAL.getColor()), Scaling.fit);


		PressableTable usernameEdit = new PressableTable();
		usernameEdit.setOnClick(() -> {
			GameUI.showDialog(SetUsernameDialog.class);
		});
		usernameEdit.setBackground(Resources.getDrawable("ui/ui-avatar-naming-space"));
		usernameEdit.add(usernameLabel).padBottom(22).width(373);
		usernameEdit.add(editTexture).right().size(50).padBottom(22);

		usernameWrapper.add(usernameEdit).size(520, 110).expand().top().padLeft(110);

		Table equipedItemWrapper = new Table();
		equipedItemWrapper.setFillParent(true);
		equipedItemWrapper.pad(40);
		// Counting from 1 splits the slots into two columns: slot 1 goes left, slot 2 goes right
		// and ends the row, slot 3 starts the next row on the left, and so on.
		int index = 1;
		for (MissionItemData.ItemSlot slot : MissionItemData.ItemSlot.MILITARY_GEAR_SLOTS) {
			MilitaryGearContainer container = new MilitaryGearContainer(slot);

			Cell<MilitaryGearContainer> cell = equipedItemWrapper.add(container).size(180).space(20).expandX();
			if (index % 2 == 0) {
				cell.right();
				equipedItemWrapper.row();
			} else {
				cell.left();
			}

			// Registered by slot so initCharacter and initEmptyCharacter can fill each container
			// from equipped items or reward skins.
			slotMap.put(slot, container);

			index++;
		}

		Table layoutTable = new Table();
		layoutTable.setBackground(Resources.getDrawable("ui/ui-avatar-background"));
		layoutTable.addActor(usernameWrapper);
		layoutTable.addActor(equipedItemWrapper);
		layoutTable.add(avatarTable).expandY().bottom().padBottom(10);

		return layoutTable;
	}

	/**
	 * The label is formatted with remaining and maximum counts by setCharacterDescription and
	 * onCharacterUnlock.
	 */
	private Table constructLimitSegment () {
		limitLabel = Labels.make(GameFont.BOLD_24, I18NKeys.LIMITED_N.getKey());
		limitLabel.setAlignment(Align.right);

		PressableTable infoButton = WidgetLibrary.INFO_BUTTON();

		infoButton.setOnClick(() -> {
			InfoDialog.show(I18NKeys.CHARACTER_LIMIT_TITLE.getKey(), I18NKeys.CHARACTER_LIMIT_INFO.getKey(), I18NKeys.OKAY.getKey());
		});

		Table layoutTable = new Table();
		layoutTable.setBackground(Squircle.SQUIRCLE_25.getDrawable(ColorLibrary.YELLOW_RED.getColor()));
		layoutTable.add(limitLabel).padLeft(25);

		layoutTable.add(infoButton).size(60).padLeft(15).padRight(15);


		return layoutTable;
	}

	/**
	 * Locked grid: four avatars per row in a vertically scrolling pane, with an all-unlocked
	 * message overlaid on the same area. The message stays hidden until
	 * checkLockedCharactersCounter finds no locked widgets.
	 */
	private Table constructLockedSegment () {
		ILabel lockedLabel = Labels.make(GameFont.BOLD_40, ColorLibrary.SEALSKIN.getColor(),
																				com.dralevia.zombieoutpost.localization.I18NKeys.ALL_CHARACTERS_UNLOCKED.getKey());
		lockedLabel.setAlignment(1);
		lockedLabel.setWrap(true);

		allCharactersUnlockedLayer = new Table();

		allCharactersUnlockedLayer.setFillParent(true);
		allCharactersUnlockedLayer.add(lockedLabel).expand().width(1050);
		allCharactersUnlockedLayer.setVisible(false);

		ILabel availableUnlocks = Labels.make(GameFont.BOLD_36, ColorLibrary.SEALSKIN.getColor(),
																					 com.dralevia.zombieoutpost.localization.I18NKeys.AVAILABLE_CHARACTERS.getKey());

		lockedCharactersContainer = new WidgetsContainer<>(LOCKED_AVATARS_PER_ROW, LOCKED_AVATARS_SPACE);
		lockedCharactersContainer.pad(15);

		Cell<PurchasableCharacterAvatarWidget> cell = lockedCharactersContainer.defaults().width(AVATAR_SIZE).top();
		cell.spaceLeft(LOCKED_AVATARS_SPACE).spaceBottom(31);

		lockedSegmentScrollPane = WidgetLibrary.SCROLL_PANE(lockedCharactersContainer);
		// Horizontal scrolling off, vertical on, because rows grow downwards.
		lockedSegmentScrollPane.setScrollingDisabled(true, false);

		Table scrollSegment = new Table();
		scrollSegment.setBackground(Squircle.SQUIRCLE_35.getDrawable(ColorLibrary.ROCKET_METALIC.getColor()));

		scrollSegment.add(lockedSegmentScrollPane).growY().padTop(15).padBottom(15);
		scrollSegment.addActor(allCharactersUnlockedLayer);


		Table layoutTable = new Table();
		layoutTable.defaults().space(20);
		layoutTable.add(availableUnlocks);
		layoutTable.row();
		layoutTable.add(scrollSegment).grow();
		return layoutTable;
	}

	/**
	 * Owned segment: the description card is raised by a -70 top pad to overlap the preview above
	 * it, followed by a paged carousel of owned avatars moved by the two arrows.
	 */
	private Table constructOwnedSegment () {
		characterDescriptionContainer = new Table();
		characterDescriptionContainer.top();
		characterDescriptionContainer.setBackground(Resources.getDrawable("ui/ui-biege-stroked-squircle"));

		ILabel ownedAvatars = Labels.make(GameFont.BOLD_36, ColorLibrary.SEALSKIN.getColor(),
																				 com.dralevia.zombieoutpost.localization.I18NKeys.OWNED_CHARACTERS.getKey());
		//carousel

		Image leftDrawable = new Image(Resources.getDrawable("ui/ui-little-arrow-left"), Scaling.fit);
		leftArrow = new PressableTable();
		leftArrow.add(leftDrawable).size(85);
		leftArrow.setClickBoxPad(15, 180);
		leftArrow.setOnClick(() -> {
			// Stops at the first page. Each step moves exactly one page: going from page 2 to page
			// 1 scrolls from x = 2306 to x = 1153.
			if (currentCarouselCol == 0) {
				return;
			}

			currentCarouselCol--;
			ownedCharactersScrollPane.setScrollX(currentCarouselCol*SCROLL_PANE_WIDTH);
			updateOwnedCharactersCarouselArrows();
		});

		ownedCharactersContainer = new Table();
		ownedCharactersContainer.padLeft(AVATARS_SPACE / 2).padRight(AVATARS_SPACE/2).padTop(15).padBottom(15);
		ownedCharactersContainer.defaults().size(AVATAR_SIZE).space(AVATARS_SPACE);

		// Hands the pane a gesture listener with no callbacks in place of its flick-scroll
		// listener, leaving the arrows to move between pages.
		ownedCharactersScrollPane = new CustomScrollPane(ownedCharactersContainer) {

			@Override
			protected ActorGestureListener getFlickScrollListener () {
				return new ActorGestureListener();
			}
		};

		ownedCharactersScrollPane.setScrollingDisabled(false, true);

		Image rightDrawable = new Image(Resources.getDrawable("ui/ui-little-arrow-right"), Scaling.fit);
		rightArrow = new PressableTable();
		rightArrow.add(rightDrawable).size(85);
		rightArrow.setClickBoxPad(15, 180);
		rightArrow.setOnClick(() -> {
			// Stops at the last page computed by repopulateOwnedCharacters.
			if (currentCarouselCol == maxCarouselCol) {
				return;
			}

			currentCarouselCol++;
			ownedCharactersScrollPane.setScrollX(currentCarouselCol*SCROLL_PANE_WIDTH);
			updateOwnedCharactersCarouselArrows();
		});

		Table carouselTable = new Table();
		carouselTable.add(leftArrow);
		carouselTable.add(ownedCharactersScrollPane).width(SCROLL_PANE_WIDTH);
		carouselTable.add(rightArrow);

		Table layoutTable = new Table();
		layoutTable.padBottom(20);
		layoutTable.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#A49791")));

		layoutTable.add(characterDescriptionContainer).height(350).growX().padTop(-70)
							 .padLeft(100)
							 .padRight(100);
		layoutTable.row();
		layoutTable.add(ownedAvatars).spaceTop(20).padLeft(15).padRight(15);
		layoutTable.row();
		layoutTable.add(carouselTable).growX();

		return layoutTable;
	}

	/**
	 * Preview for an owned character. The widget is drawn with the player's global equipped items,
	 * which are shared by every character. Each slot is cleared, and its click from any earlier
	 * preview removed, before the equipped item's icon and an info-dialog click are set.
	 */
	private void initCharacter (String name) {
		MissionsSaveData missionsData = API.get(SaveData.class).get().getMissionsData();
		characterEquippedWidget.updateWithOwnedCharacterData(name, missionsData.getMissionGlobalPlayerData().getEquippedItems());
		CharacterData characterData = GameData.get().getCharacterMap().get(name);

		for (MilitaryGearContainer militaryGearContainer : slotMap.values()) {
			militaryGearContainer.setEmpty();
		}

		for (ObjectMap.Entry<MissionItemData.ItemSlot, MilitaryGearContainer> itemSlotContainerEntry : slotMap) {
			itemSlotContainerEntry.value.setOnClick(null);
			MEquipItem mEquipItem = missionsData.getMissionGlobalPlayerData().getEquippedItems().get(itemSlotContainerEntry.key);
			if (mEquipItem == null) continue;

			itemSlotContainerEntry.value.setIcon(mEquipItem.getIcon());

			itemSlotContainerEntry.value.setOnClick(() -> {
				// The cast relies on every item found in a military gear slot being an
				// MMilitaryGearItem.
				MMilitaryGearItem item = (MMilitaryGearItem) mEquipItem;
				String skinName = item.getSkin();
				MilitaryGearSkinData militaryGearSkinData = GameData.get().getMilitaryGearSkinSMap().get(skinName);

				MilitaryGearItemInfoDialog dialog = GameUI.getDialog(MilitaryGearItemInfoDialog.class);
				dialog.setData(item);

				GameUI.showDialog(MilitaryGearItemInfoDialog.class);
			});
		}

		setCharacterDescription(characterData);



	}

	/**
	 * Labels are created once and reused for every preview. The fixed 1080 width lets a wrapped
	 * label report a preferred height for that width before it is placed, which
	 * setCharacterDescription compares against 245.
	 */
	private void initCharacterDescription () {
		characterNameLabel = Labels.make(GameFont.BOLD_28, ColorLibrary.SEALSKIN.getColor());
		characterNameLabel.setAlignment(Align.center);

		characterDescriptionLabel = Labels.make(GameFont.BOLD_28, ColorLibrary.SEALSKIN.getColor());
		characterDescriptionLabel.setWrap(true);
		characterDescriptionLabel.setAlignment(Align.center);
		characterDescriptionLabel.setWidth(1080);

		characterDescriptionLabelSmall = Labels.make(GameFont.BOLD_22, ColorLibrary.SEALSKIN.getColor());
		characterDescriptionLabelSmall.setWrap(true);
		characterDescriptionLabelSmall.setAlignment(Align.center);
		characterDescriptionLabelSmall.setWidth(1080);
	}

	/**
	 * Preview for a character not yet owned: the widget shows the character's own look, and the
	 * slots show the gear skins that its reward payload grants, each opening a SkinInfoDialog.
	 * Without a payload the slots stay empty.
	 */
	private void initEmptyCharacter (String name) {
		characterEquippedWidget.updateWithNewCharacterData(name);
		MissionsSaveData missionsData = API.get(SaveData.class).get().getMissionsData();
		missionsData.getMissionGlobalPlayerData().getEquippedItems();
		CharacterData characterData = GameData.get().getCharacterMap().get(name);

		setCharacterDescription(characterData);

		for (MilitaryGearContainer militaryGearContainer : slotMap.values()) {
			militaryGearContainer.setEmpty();
			militaryGearContainer.setOnClick(null);
		}

		RewardPayload payload = characterData.getPayload();

		for (MilitaryGearContainer militaryGearContainer : slotMap.values()) {
			if (payload == null) {
				militaryGearContainer.setEmpty();
				return;
			}
		}

		for (ARewardPayload reward : payload.getRewards()) {
			if (reward instanceof MilitaryGearItemSkinPayload) {
				MilitaryGearItemSkinPayload skinPayload = (MilitaryGearItemSkinPayload) reward;
				// The slot comes from the skin data itself, so each skin lands in the container
				// for its own slot.
				MissionItemData.ItemSlot slot = skinPayload.getSkinData().getSlot();

				slotMap.get(slot).setIcon(reward.getIcon());

				slotMap.get(slot).setOnClick(() -> {
					String skinName = skinPayload.getSkinName();
					MilitaryGearSkinData militaryGearSkinData = GameData.get().getMilitaryGearSkinSMap().get(skinName);
					SkinInfoDialog dialog = GameUI.getDialog(SkinInfoDialog.class);
					dialog.setData(militaryGearSkinData);
					GameUI.showDialog(SkinInfoDialog.class);
				});
			}

		}
	}

	/**
	 * Adds one pooled purchasable widget to the locked grid and counts it. The cost shown is the
	 * character's avatar cost when it has one, otherwise its mission-currency cost in black
	 * vouchers. Clicking previews the character and centres the widget vertically in the locked
	 * scroll pane.
	 */
	private void initLockedCharacterWidget (String name) {
		if (allWidgets.containsKey(name)) {
			Pools.free(allWidgets.get(name));
		}
		CharacterData characterData = GameData.get().getCharacterMap().get(name);

		PurchasableCharacterAvatarWidget characterWidget = Pools.obtain(PurchasableCharacterAvatarWidget.class);
		characterWidget.setOnClick(() -> {
			previewItem(characterWidget);
			reEvaluateWidgetStates();
			lockedSegmentScrollPane.centerActorY(characterWidget);
		});
		// An existing widget for the same name is returned to the pool above before the new one
		// replaces it in allWidgets.
		characterWidget.setData(name);
		Cost avatarCost = characterData.getAvatarCost();
		if (avatarCost == null) {
			characterWidget.setCost(characterData.getMissionCurrencyCost(), CustomCurrency.BLACK_VOUCHER);
		} else {
			characterWidget.setCost(avatarCost);
		}

		lockedCharactersContainer.add(characterWidget);
		allWidgets.put(name, characterWidget);
		lockedCharactersCounter++;
	}

	/**
	 * Owned widgets only preview on click; equipping goes through the select button.
	 */
	private void initOwnedCharacterWidget (String name) {
		if (allWidgets.containsKey(name)) {
			Pools.free(allWidgets.get(name));
		}

		OwnedCharacterAvatarWidget characterWidget = Pools.obtain(OwnedCharacterAvatarWidget.class);
		characterWidget.setData(name);
		characterWidget.setOnClick(() -> {
			previewItem(characterWidget);
		});
		ownedCharactersContainer.add(characterWidget);

		allWidgets.put(name, characterWidget);
	}

	private void initSelectButton () {
		selectButton = new EasyTextButton(EasyOffsetButton.Style.BLUE_HUGE, GameFont.BOLD_40, I18NKeys.SELECT.getKey());
		selectButton.setEnabledLabelColor(ColorLibrary.LOCHMARA.getColor());
		// Reads currentSelectedName when clicked, so the button always equips whatever is
		// previewed at that moment.
		selectButton.setOnClick(() -> {
			selectCharacter(currentSelectedName);
		});
	}

	/**
	 * Chooses the preview by ownership in save data: owned characters show the equipped gear,
	 * others show their reward skins. It then refreshes the bottom button and the highlight states
	 * of all widgets.
	 */
	private void previewItem (SelectableCharacterAvatarWidget item) {
		currentSelectedName = item.getCharacterName();

		if (API.get(SaveData.class).get().getMissionsData().getUnlockedCharacters().contains(currentSelectedName)) {
			initCharacter(currentSelectedName);
		} else {
			initEmptyCharacter(currentSelectedName);
		}

		reEvaluateButton(currentSelectedName);
		reEvaluateWidgetStates();
	}

	/**
	 * Owned characters get the select button, disabled when the character is already equipped, and
	 * the unlock label cell collapses to zero height. For locked characters a new purchase button
	 * is built on each call and the unlock label shows the translated title. A mission-currency
	 * cost is spent through MissionsCurrencyManager; an avatar cost goes to
	 * SaveData.performTransaction.
	 */
	private void reEvaluateButton (String name) {
		PlayerData playerData = API.get(SaveData.class).get();
		OrderedMap<String, CharacterData> characterMap = GameData.get().getCharacterMap();
		MissionsSaveData missionsData = playerData.getMissionsData();

		if (missionsData.getUnlockedCharacters().contains(name)) {
			buttonCell.setActor(selectButton).minWidth(460).height(200);
			unlockLabelCell.setActor(null).height(0);
			buttonCell.spaceTop(50);
			if (missionsData.getMissionGlobalPlayerData().getCharacter().equals(name)) {
				selectButton.disable();
			} else {
				selectButton.enable();
			}
		} else {
			CharacterData characterData = characterMap.get(name);

			Cost avatarCost = characterData.getAvatarCost();
			if (avatarCost == null) {
				MissionCurrencyCost missionCurrencyCost = characterData.getMissionCurrencyCost();
				CharacterUnlockButton characterLockedButton = new CharacterUnlockButton(EasyOffsetButton.Style.GREEN_BIG, missionCurrencyCost);
				characterLockedButton.setOffset(37);
				buttonCell.setActor(characterLockedButton).minWidth(460).height(200);
				characterLockedButton.setOnClick(() -> {
					MissionsCurrencyManager currencyManager = API.get(MissionsCurrencyManager.class);
					if (currencyManager.canAfford(missionCurrencyCost)) {
						// Spends the cost before unlocking. When it cannot be afforded, the source
						// dialog for black vouchers opens instead.
						currencyManager.purchase(missionCurrencyCost, "character-unlock", name);
						API.get(MissionsManager.class).unlockCharacter(name);
					} else {
						GameUI.showSourceTargetDialog(SourceType.BLACK_VOUCHER);
					}
				});
			} else {
				EasyCostButton characterLockedButton = new EasyCostButton(EasyOffsetButton.Style.GREEN_BIG, GameFont.BOLD_50);
				characterLockedButton.setCost(avatarCost);
				characterLockedButton.setOffset(37);
				buttonCell.setActor(characterLockedButton).minWidth(460).height(200);

				characterLockedButton.setOnClick(() -> {
					API.get(SaveData.class).performTransaction(characterLockedButton.getCost(), "unlock-mission-character", () -> {

					});
				});
			}
			String title = characterData.getTitle();
			unlockLabelCell.setActor(unlockLabel).height(90);
			CharSequence translatedKey = API.get(Localization.class).getTranslatedKey(title);
			unlockLabel.format(translatedKey);

			buttonCell.spaceTop(0);
		}
	}

	/**
	 * Resets every widget to normal, marks the equipped one as chosen, and marks the previewed one
	 * as selected only when its name differs without regard to case. With A equipped and B
	 * previewed, A is chosen and B selected; previewing A leaves A chosen only.
	 */
	private void reEvaluateWidgetStates () {
		PlayerData playerData = API.get(SaveData.class).get();
		String equippedName = playerData.getMissionsData().getMissionGlobalPlayerData().getCharacter();

		for (ObjectMap.Entry<String, SelectableCharacterAvatarWidget> selectableCharacterAvatarWidgetEntry : allWidgets) {
			selectableCharacterAvatarWidgetEntry.value.setNormalView();
		}

		SelectableCharacterAvatarWidget equippedItem = allWidgets.get(equippedName);
		equippedItem.setChosenView();

		if (!equippedName.equalsIgnoreCase(currentSelectedName)) {
			SelectableCharacterAvatarWidget selectedItem = allWidgets.get(currentSelectedName);
			selectedItem.setSelectedView();
		}
	}

	/**
	 * Merges server stock into charactersLimitMap, then adds a locked widget for each limited
	 * mission character that is not owned, not a zombie pass reward and still has stock. Stored
	 * [3,10] with a reported current of 2 stays [3,10], and 3 < 10 adds the widget; a reported
	 * current of 10 gives [10,10] and no widget. These widgets follow the weight-sorted ones, in
	 * character map order.
	 */
	private void readLimitedCharacters (ShopItemListResponse response) {
		ObjectMap<String, ShopItemListResponse.ShopItemData> characters = response.getCharacters();

		for (ObjectMap.Entry<String, ShopItemListResponse.ShopItemData> entry : characters) {
			String key = entry.key;
			int current = entry.value.getCurrent();
			int max = entry.value.getMax();
			if (!charactersLimitMap.containsKey(key)) {
				charactersLimitMap.put(key, new int[]{0,0});
			}

			charactersLimitMap.get(key)[0] = Math.max(charactersLimitMap.get(key)[0], current);
			charactersLimitMap.get(key)[1] = max;

		}

		//sanity check locked characters

		PlayerData playerData = API.get(SaveData.class).get();
		OrderedMap<String, CharacterData> characterMap = GameData.get().getCharacterMap();
		OrderedSet<String> unlockedCharacters = playerData.getMissionsData().getUnlockedCharacters();

		for (ObjectMap.Entry<String, CharacterData> entry : characterMap) {
			String key = entry.key;
			if (!entry.value.isMissionCharacter()) continue;
			if (unlockedCharacters.contains(key)) continue;
			if (entry.value.isZombiePassReward()) continue;
			if (!entry.value.isLimited()) continue;

			if (charactersLimitMap.containsKey(key)) {
				int[] limit = charactersLimitMap.get(key);
				if (limit[0] < limit[1]) {
					initLockedCharacterWidget(key);
				}
			}
		}
	}

	/**
	 * Clearing allWidgets first means it afterwards holds only the widgets just built; the owned
	 * pass runs before the locked one.
	 */
	private void repopulateAvatars () {
		allWidgets.clear();

		repopulateOwnedCharacters();
		repopulateLockedCharacters();
	}

	/**
	 * Returns the old locked widgets to the pool, then rebuilds the grid with every unowned,
	 * non-zombie-pass, non-limited mission character in weight order. It then requests the shop
	 * item list so limited characters can be added once their stock is known.
	 */
	private void repopulateLockedCharacters () {
		for (Actor child : lockedCharactersContainer.getChildren()) {
			Pools.free(child);
		}

		lockedCharactersContainer.clearChildren();
		// Hidden again until the request below settles, so the message never appears before
		// limited characters are counted.
		allCharactersUnlockedLayer.setVisible(false);

		lockedCharactersCounter = 0;
		PlayerData playerData = API.get(SaveData.class).get();
		OrderedMap<String, CharacterData> characterMap = GameData.get().getCharacterMap();
		OrderedSet<String> unlockedCharacters = playerData.getMissionsData().getUnlockedCharacters();

		Array<CharacterData> sorted = new Array<>();

		Iterator<ObjectMap.Entry<String, CharacterData>> mapIterator = characterMap.iterator();
		while (mapIterator.hasNext()) {
			sorted.add(mapIterator.next().value);
		}

		sorted.sort(this.characterComparator);

		for (CharacterData data : sorted) {
			String key = data.getName();
			if (!data.isMissionCharacter()) continue;
			if (unlockedCharacters.contains(key)) continue;
			if (data.isZombiePassReward()) continue;
			if (data.isLimited()) continue; //added later, once the limits are known

			initLockedCharacterWidget(key);
		}
		((EngineGameAdapter) Gdx.app.getApplicationListener()).getGameAuthStateMachine().getGameAuth()
				.getShopItemList(new GameAuthHttpResponseCallback<ShopItemListResponse>() {
					@Override
					public void onFail (ShopItemListResponse response, GameAuthErrorCodes errorCode, int httpCode) {
						checkLockedCharactersCounter();
					}

					@Override
					public void onResponse (ShopItemListResponse response) {
						// The widget work is posted to the render thread with postRunnable before
						// any UI is touched; a missing or unsuccessful response only re-checks the
						// counter.
						Gdx.app.postRunnable(() -> {
							if (response != null && response.isSuccess()) {
								readLimitedCharacters(response);
								checkLockedCharactersCounter();
							}
							else {
								checkLockedCharactersCounter();
							}
						});
					}

					@Override
					public void onRetry (int retryCount) {
						checkLockedCharactersCounter();
					}
				});
	}

	private void repopulateOwnedCharacters () {
		for (Actor child : ownedCharactersContainer.getChildren()) {
			Pools.free(child);
		}

		ownedCharactersContainer.clearChildren();

		PlayerData playerData = API.get(SaveData.class).get();
		MissionGlobalPlayerData missionGlobalPlayerData = playerData.getMissionsData().getMissionGlobalPlayerData();

		OrderedSet<String> unlockedCharacters = playerData.getMissionsData().getUnlockedCharacters();
		String equippedName = missionGlobalPlayerData.getCharacter();
		// The equipped character is added first so it leads the carousel; the loop then skips it,
		// comparing names without regard to case.
		initOwnedCharacterWidget(equippedName);

		Iterator<String> iterator = unlockedCharacters.iterator();

		while (iterator.hasNext()) {
			String unlockedCharacter = iterator.next();
			if (unlockedCharacter.equalsIgnoreCase(equippedName)) continue;
			initOwnedCharacterWidget(unlockedCharacter);
		}

		// Pages needed for all unlocked characters, minus one: 9 unlocked gives ceil(9 / 4) = 3
		// pages, so maxCarouselCol = 2; 4 unlocked gives 0, a single page.
		maxCarouselCol = ((int) Math.ceil(unlockedCharacters.size / (float) PLACEHOLDER_AMOUNT)) - 1;
	}

	/**
	 * Returns the carousel to page 0 and updates the arrows to match.
	 */
	private void scrollOwnedCarouselToStart () {
		ownedCharactersScrollPane.setScrollX(0);
		currentCarouselCol = 0;
		updateOwnedCharactersCarouselArrows();
	}

	/**
	 * Equips the named character. The name must already have a widget in allWidgets. It writes the
	 * name to save data and saves before previewing again, so the button and highlights reflect
	 * the new equipped state. It then fires PlayerAvatarChangedEvent and updates the character on
	 * the backend.
	 */
	private void selectCharacter (String name) {
		SelectableCharacterAvatarWidget widget = allWidgets.get(name);
		String newAvatarName = widget.getCharacterName();

		SaveData saveData = API.get(SaveData.class);
		PlayerData playerData = saveData.get();

		MissionGlobalPlayerData missionsData = playerData.getMissionsData().getMissionGlobalPlayerData();

		missionsData.setCharacter(newAvatarName);
		saveData.save();

		previewItem(widget);


		API.get(EventModule.class).quickFire(PlayerAvatarChangedEvent.class);

		BackendUtil.updateUserCharacter();
	}

	/**
	 * Shows the title in upper case and the translated description. The smaller 22-size label is
	 * used when the wrapped 28-size text would be taller than 245 or when the character is
	 * limited, since limited characters also need room for the limit row. For limited characters
	 * the label shows remaining and maximum: [3,10] reads as 7 of 10, and an unknown character
	 * reads 0 of 0.
	 */
	private void setCharacterDescription (CharacterData character) {
		characterNameLabel.setText(MiscUtils.keyToUpperCase(character.getTitle()));
		characterDescriptionLabel.setText(character.getTranslatedDescription());

		float prefHeight = characterDescriptionLabel.getPrefHeight();

		boolean limited = character.isLimited();
		ILabel descriptionLabel;
		if (prefHeight > 245 || limited) {
			characterDescriptionLabelSmall.setText(character.getTranslatedDescription());
			descriptionLabel = characterDescriptionLabelSmall;
		} else {
			descriptionLabel = characterDescriptionLabel;
		}

		// Clearing first also removes the limit/author row left by an earlier limited preview.
		characterDescriptionContainer.clearChildren();
		characterDescriptionContainer.add(characterNameLabel).pad(10,30,0,30).growX();
		characterDescriptionContainer.row();
		characterDescriptionContainer.add(descriptionLabel).pad(5,30,0, 30).growX();

		if (limited) {
			if (character.hasAuthor()) {
				characterAuthorLabel.format(character.getAuthor());
			}

			if (charactersLimitMap.containsKey(character.getName())) {
				int cur = charactersLimitMap.get(character.getName())[0];
				int max = charactersLimitMap.get(character.getName())[1];

				limitLabel.format(max-cur, max);
			} else {
				limitLabel.format(0, 0);
			}

			// The author part of the row is hidden rather than removed, so the limit badge keeps
			// its position.
			authorSegment.setVisible(character.hasAuthor());

			characterDescriptionContainer.row();
			characterDescriptionContainer.add(limitAndAuthorInfoWrapper).padBottom(10).growX().expandY().bottom();
		}
	}

	@Override
	protected void constructContent (Table table) {
		slotMap = new ObjectMap<>();
		allWidgets = new OrderedMap<>();
		initSelectButton();
		Table displayedSegment = constructDisplayedCharacterSegment();
		Table allCharactersSegment = constructAllCharactersSegment();
		table.setBackground(Squircle.SQUIRCLE_50_BTM.getDrawable(ColorLibrary.WHITE.getColor()));

		table.add(displayedSegment).growX().height(587).top();
		table.row();
		table.add(allCharactersSegment).grow().top();
	}

	public CustomScrollPane getOwnedCharactersScrollPane () {
		return ownedCharactersScrollPane;
	}

	@Override
	public void hide () {
		super.hide();

		// Posts a global audio event after the page is hidden.
		AudioManager.controller().postGlobalEvent(2641375662L);
	}

	@Override
	protected void initCurrencyArray () {
		super.initCurrencyArray();

		topPanelCurrencyArray.clear();
		topPanelCurrencyArray.add(Currency.SC);
		topPanelCurrencyArray.add(Currency.HC);
		topPanelCurrencyArray.add(CustomCurrency.BLACK_VOUCHER);
	}

	@EventHandler
	public void onCharacterUnlock (CharacterUnlockEvent event) {
		String name = event.getName();
		// repopulateAvatars first rebuilds every widget, so the new character has its owned widget
		// to be selected through (a zombie pass reward had no locked widget), and the widget
		// states and the button are evaluated on the new set.
		CharacterData characterData = GameData.get().getCharacterMap().get(name);
		// A limited unlock uses up one more unit of stock locally: [3,10] becomes [4,10], and the
		// label reads 6 of 10.
		if (characterData.isLimited()) {
			charactersLimitMap.get(name)[0]++;

			int cur = charactersLimitMap.get(name)[0];
			int max = charactersLimitMap.get(name)[1];

			limitLabel.format(max-cur, max);
		}

		repopulateAvatars();
		selectCharacter(name);
		// Puts the carousel back at page 0, since the rebuilt list may have fewer or more pages
		// than before.
		scrollOwnedCarouselToStart();
		reEvaluateWidgetStates();
		reEvaluateButton(name);
		updateOwnedCharactersCarouselArrows();
	}

	@EventHandler
	public void onMilitaryGearSkinEquippedEvent (MilitaryGearSkinEquippedEvent event) {
		// Refreshes the gear preview only while the page is visible, since the next show()
		// previews again anyway.
		if (this.isShown()) {
			if (currentSelectedName != null) {
				initCharacter(currentSelectedName);
			}
		}
	}

	@EventHandler
	public void onMissionItemSkinVisibilityChangeEvent (MissionItemSkinVisibilityChangeEvent event) {
		if (this.isShown()) {
			if (currentSelectedName != null) {
				initCharacter(currentSelectedName);
			}
		}
	}

	@EventHandler(priority = EventPriority.LOW)
	public void onPurchaseTokenGrantedEvent (PurchaseTokenGrantedEvent event) {
		if (event.getSku().equals(UNLOCK_SKU)) {
			MissionsManager missionsManager = API.get(MissionsManager.class);
			missionsManager.unlockCharacter(currentSelectedName);
		}
	}

	@EventHandler
	public void onUsernameChangedEvent (UsernameChangedEvent event) {
		refreshUsername();
	}

	/**
	 * Reads the name from save data each time; called by show() and whenever the username changes.
	 */
	public void refreshUsername () {
		String username = API.get(SaveData.class).get().getUsername();
		usernameLabel.setText(username);
	}

	@Override
	public void show () {
		PlayerData playerData = API.get(SaveData.class).get();
		currentSelectedName = playerData.getMissionsData().getMissionGlobalPlayerData().getCharacter();
		refreshUsername();
		super.show();

		repopulateAvatars();
		previewItem(allWidgets.get(currentSelectedName));
		ownedCharactersScrollPane.layout();
		scrollOwnedCarouselToStart();

		AudioManager.controller().postGlobalEvent(1790815084L);
	}

	/**
	 * Each arrow hides at its end of the range, so a single-page carousel shows neither arrow.
	 */
	public void updateOwnedCharactersCarouselArrows () {
		leftArrow.setVisible(currentCarouselCol != 0);
		rightArrow.setVisible(currentCarouselCol != maxCarouselCol);
	}
}
