/*
 * Builds the trade gear screen: a character panel with one clickable widget per peaceful gear
 * slot, a profit badge showing the overall gear bonus as a percentage, tabbed gear lists below,
 * and two bottom buttons. constructContent assembles the layout and ends with updateEquipInfo,
 * which refreshes the slot widgets, the character preview and the badge from saved player data.
 * The page registers itself for events when it is created. Equip changes refresh at once only
 * while the page is open; otherwise they set a flag that show checks. Inventory updates either
 * refresh the affected list tab now or mark it for the next show.
 */
package com.dralevia.zombieoutpost.ui.pages;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.EventPriority;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.tutorial.TutorialFeatureManager;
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
import com.dralevia.zombieoutpost.logic.gear.TradeGearManager;
import com.dralevia.zombieoutpost.logic.notification.providers.ChestsPageNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.profit.modes.gear.PeacefulGearEquipUpgradeNotificationProvider;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.types.SourceType;
import com.dralevia.zombieoutpost.logic.tutorial.features.ChestsFeature;
import com.dralevia.zombieoutpost.ui.CharacterEquippedWidget;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.buttons.JuicyTextButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.gears.TradeGearEquipDialog;
import com.dralevia.zombieoutpost.ui.main.APage;
import com.dralevia.zombieoutpost.ui.widgets.ImageLabelWidget;
import com.dralevia.zombieoutpost.ui.widgets.containers.EquippedTradeGearSlot;
import com.dralevia.zombieoutpost.ui.widgets.gear.PeacefulGearTabLists;

public class TradeGearPage extends APage implements EventListener, IProfitModeGameplayPage {

    /**
     * Tab lists of owned gear per slot; it also hosts the profit badge layer as a child actor, and
     * clicks on empty slots switch its tab.
     */
    private PeacefulGearTabLists lists;

    private ImageLabelWidget profitWidget;

    /**
     * Filled by constructCharacterOverlayTable with one widget per PeacefulGearSlot.CACHED entry;
     * updateEquippedItems walks it to push the equipped items into the widgets.
     */
    private ObjectMap<PeacefulGearSlot, EquippedTradeGearSlot> equippedSlotWidgetMap;

    private CharacterEquippedWidget characterEquippedWidget;

    private JuicyTextButton openChestsButton;

    /**
     * Set when an equip change arrives while the page is not open, so show can rebuild the equip
     * info before the page is displayed.
     */
    private boolean equipInfoUpdateQueued = false;

    public TradeGearPage () {
        super();
        // Registration lets the annotated handlers below receive inventory and equip events.
        API.get(EventModule.class).registerEventListener(this);
    }

    public JuicyTextButton getOpenChestsButton () {
        return openChestsButton;
    }

    public PeacefulGearTabLists getLists () {
        return lists;
    }

    @Override
    protected void constructContent (Table parent) {
        // The map must exist before constructCharacterStandingPlace runs, because the overlay
        // table built inside it fills the map.
        equippedSlotWidgetMap = new ObjectMap<>();

        Table characterTopPanel = constructCharacterStandingPlace();

        Table profitLayer = constructProfitWidgetLayer();

        lists = new PeacefulGearTabLists();

        // The profit layer fills the lists and is top-aligned with negative top padding, so the
        // badge sits across the lists' upper edge rather than inside the tab content.
        lists.addActor(profitLayer);

        parent.setBackground(Resources.getDrawable("ui-white-pixel", ColorLibrary.WHITE.getColor()));

        parent.padBottom(12f);

        // The character panel has a fixed height of 700 and the lists take all the remaining
        // space.
        parent.add(characterTopPanel).height(700.0f).growX();
        parent.row();
        parent.add(lists).grow().spaceTop(45f).padLeft(27f).padRight(27f);

        // This runs last because it needs the slot widgets, the character widget and the profit
        // widget created above.
        updateEquipInfo();
    }

    private Table constructProfitWidgetLayer () {

        profitWidget = new ImageLabelWidget.Builder()
                .font(GameFont.STROKED_36)
                .iconPath("ui-profit-icon")
                .labelColor(ColorLibrary.WHITE.getColor())
                .iconSize(108)
                .iconPad(0, -20, 12, 0)
                .labelPad(0, 120, 0, 23)
                .labelAlignment(Align.right)
                .build();

        profitWidget.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#4a3427")));

        Table profitBackground = new Table();
        profitBackground.setBackground(Squircle.SQUIRCLE_80_TOP.getDrawable(ColorLibrary.WHITE.getColor()));

        profitBackground.add(profitWidget).height(90f).minWidth(335f).pad(30, 60, 0, 34);

        Table profitLayer = new Table();
        profitLayer.setFillParent(true);

        profitLayer.add(profitBackground).expandY().top().padTop(-150f);

        return profitLayer;
    }

    private Table constructCharacterStandingPlace () {
        Image bgImage = new Image(Resources.getDrawable("ui-avatar-background"));
        Image whiteImg = new Image(Resources.getDrawable("ui-white-pixel"));
        whiteImg.getColor().a = 0f;

        // The aspect ratio of the background art is kept on every resize so the art is not
        // stretched.
        float ratio = bgImage.getPrefWidth() / bgImage.getPrefHeight();

        Table characterTopPanel = new Table() {
            @Override
            protected void sizeChanged () {
                super.sizeChanged();

                // Scales the background to the panel height and centres it horizontally. For
                // example, with a ratio of 2 and a 1080 by 700 panel it becomes 1400 wide at x =
                // -160, overhanging each side by the same amount.
                bgImage.setHeight(getHeight());
                bgImage.setWidth(ratio * getHeight());
                bgImage.setX((getWidth() - bgImage.getWidth()) / 2f);

                whiteImg.setHeight(getHeight());
                whiteImg.setWidth(ratio * getHeight());
                whiteImg.setX((getWidth() - bgImage.getWidth()) / 2f);

            }
        };

        Table overlayTable = constructCharacterOverlayTable();
        overlayTable.setFillParent(true);

        characterTopPanel.addActor(bgImage);

        characterEquippedWidget = new CharacterEquippedWidget("character");

        Table tempTable = new Table();

        tempTable.setFillParent(true);

        // The character widget sits bottom-aligned in a fill-parent table with large top padding;
        // it is added between the background and the overlay, so the slot widgets draw above it.
        tempTable.add(characterEquippedWidget).bottom().size(900f).padTop(450f);

        characterTopPanel.addActor(tempTable);

        characterTopPanel.addActor(overlayTable);

        return characterTopPanel;
    }

    private Table constructCharacterOverlayTable () {

        Table overlayTable = new Table();

        for (PeacefulGearSlot slot : PeacefulGearSlot.CACHED) {
            EquippedTradeGearSlot widget = new EquippedTradeGearSlot(slot);

            // Clicking a filled slot opens the equip dialog for that item, and clicking an empty
            // slot switches the lists to that slot's tab. lists is read at click time, so it is
            // already set even though it is created after this panel.
            widget.setOnClick(() -> {
                if (widget.getSaveData() != null) {
                    DialogManager.get(TradeGearEquipDialog.class).setData(widget.getSaveData());
                    DialogManager.show(TradeGearEquipDialog.class);
                } else {
                    lists.selectTab(slot);
                }
            });

            equippedSlotWidgetMap.put(slot, widget);
        }

        // Head, body and hand go in a left column of 194-sized cells, and the accessory sits alone
        // at the top right.
        Table leftOverlay = new Table();
        leftOverlay.defaults().size(194f).spaceTop(25f);

        leftOverlay.add(equippedSlotWidgetMap.get(PeacefulGearSlot.HEAD));
        leftOverlay.row();
        leftOverlay.add(equippedSlotWidgetMap.get(PeacefulGearSlot.BODY));
        leftOverlay.row();
        leftOverlay.add(equippedSlotWidgetMap.get(PeacefulGearSlot.HAND));

        ILabel label = Labels.make(GameFont.STROKED_36, ColorLibrary.WHITE.getColor(), I18NKeys.TRADE_GEAR.getKey());
        label.setWrap(true);
        label.setAlignment(Align.center);

        Table labelContainer = new Table();
        labelContainer.add(label).width(624f).pad(20, 60, 0 , 60);

        Table middleOverlay = new Table();
        middleOverlay.top();
        middleOverlay.add(labelContainer).padTop(20f);

        Table rightOverlay = new Table();
        rightOverlay.defaults().expandY().right();

        rightOverlay.add(equippedSlotWidgetMap.get(PeacefulGearSlot.ACCESSORY)).top().size(194f).padTop(30f);

        overlayTable.add(leftOverlay).growY().left().padLeft(28f);
        overlayTable.add(middleOverlay).grow();
        overlayTable.add(rightOverlay).growY().right().padRight(28f);


        return overlayTable;
    }

    private void updateEquippedItems () {
        PlayerData playerData = API.get(SaveData.class).get();

        IntMap<ItemSaveData> equippedPeacefulGear = playerData.getEquippedPeacefulGear();

        PeacefulGearEquipUpgradeNotificationProvider notification = NotificationsManager.getNotification(PeacefulGearEquipUpgradeNotificationProvider.class);

        for (ObjectMap.Entry<PeacefulGearSlot, EquippedTradeGearSlot> entry : equippedSlotWidgetMap) {
            PeacefulGearSlot slot = entry.key;
            EquippedTradeGearSlot widget = entry.value;

            // Equipped gear is keyed by slot ordinal, so an empty slot yields null here and the
            // widget is given null.
            ItemSaveData itemSaveData = equippedPeacefulGear.get(slot.ordinal());

            widget.setData(itemSaveData);
            // Each slot's badge follows the upgrade notification provider's answer for the item
            // currently in that slot.
            widget.showNotification(notification.hasNotification(itemSaveData));
        }
    }

    private void recalculateGlobalRevenue () {

        // The bonus is taken into a pooled BigNumber and multiplied by 100 so it reads as a
        // percentage; for example 0.25 gives 25 before "%" is appended. The number goes back to
        // the pool once the text is built and must not be used after free.
        BigNumber number = BigNumber.pool(TradeGearManager.getPeacefulGearOverallBonus());
        number.multiply(100f);

        profitWidget.setText(MiscUtils.append(number.getFriendlyString(), "%").toString());

        number.free();
    }

    private void updateCharacter () {
        // The character id comes from the missions data, while the gear comes from the player's
        // equipped map.
        String character = API.get(SaveData.class).get().getMissionsData().getMissionGlobalPlayerData().getCharacter();

        PlayerData data = API.get(SaveData.class).get();

        characterEquippedWidget.updateForTradeGear(data.getEquippedPeacefulGear(), character);
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onInventoryUpdated (GearInventoryUpdatedEvent event) {
        // While the page is visible, the changed slot's list refreshes at once; otherwise the slot
        // is only marked and gets refreshed through lists.onShow in show.
        PeacefulGearSlot slot = event.getSlot();
        if (isShown()) {
            lists.onSlotItemsUpdated(event.getSlot());
        } else {
            lists.updateSlotOnNextShow(slot);
        }

        // The equipped slot widgets refresh only when the event reports that the inventory itself
        // changed, whether or not the page is visible.
        boolean inventoryModified = event.isInventoryModified();
        if (inventoryModified) {
            updateEquippedItems();
        }
    }

    @EventHandler()
    public void onItemEquipChanged (PeacefulItemEquipChanged event) {
        // When the page is not open the whole refresh is deferred to show through the queued flag.
        if (PageManager.isOpen(getClass())) {
            updateEquipInfo();
        } else {
            equipInfoUpdateQueued = true;
        }
    }

    /**
     * Refreshes the slot widgets, the character preview and the profit badge together. It is used
     * at construction, on equip changes while open, and from show when a change is queued.
     */
    private void updateEquipInfo () {
        updateEquippedItems();

        updateCharacter();

        recalculateGlobalRevenue();
    }

    @Override
    protected void constructBottomPanelContent (Table bottomPanelTable) {
        super.constructBottomPanelContent(bottomPanelTable);

        // Opens the source-target dialog for the peaceful gear source type.
        JuicyTextButton getMoreButton = new JuicyTextButton(OffsetButton.Style.BLUE_JUICY_50_20, GameFont.STROKED_28, I18NKeys.GET_MORE.getKey());
        getMoreButton.setOnClick(() -> {
            DialogManager.showSourceTarget(SourceType.PEACEFUL_GEAR);
        });

        openChestsButton = new JuicyTextButton(OffsetButton.Style.YELLOW_JUICY_50_20, GameFont.STROKED_28, I18NKeys.OPEN_CHESTS.getKey());

        NotificationsManager.registerButton(ChestsPageNotificationProvider.class, openChestsButton);

        // Both buttons share these defaults: at least 440 wide, 198 tall, 60 apart, and aligned to
        // the top of the panel.
        bottomPanelTable.top().defaults().padTop(38f).minWidth(440f).height(198f).space(60f);


        bottomPanelTable.add(getMoreButton);
        bottomPanelTable.add(openChestsButton);
    }


    private boolean isChestsFeatureActive () {
        return API.get(TutorialFeatureManager.class).getFeature(ChestsFeature.class).getState() == TutorialFeatureManager.FeatureState.ACTIVE;
    }

    @Override
    public void show () {
        // A queued equip refresh runs before the lists and the base page are shown, so the page
        // appears with current data.
        if (equipInfoUpdateQueued) {
            updateEquipInfo();
        }
        lists.onShow();
        super.show();
    }
}
