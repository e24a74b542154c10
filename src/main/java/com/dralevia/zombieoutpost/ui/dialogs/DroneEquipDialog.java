/*
 * Extends the drone part info dialog with equip, unequip and enhance actions, and adds a
 * scrollable strip and arrow buttons for browsing every part of the same type. Choosing a part
 * from the strip or the arrows loads it through setGameData or setData(DronePart), depending on
 * whether the player owns it. setGameData rebuilds the strip, sets the title and picks the bottom
 * buttons segment. Owned parts show equip or unequip beside enhance, or the maxed button at max
 * level. Parts the player does not own show the locked segment, whose reserved cell may hold a
 * go-to-obtain button.
 */
package com.dralevia.zombieoutpost.ui.dialogs;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.drones.DronePart;
import com.dralevia.zombieoutpost.data.drones.DronePartData;
import com.dralevia.zombieoutpost.data.drones.DronePartType;
import com.dralevia.zombieoutpost.data.drones.DronesSaveData;
import com.dralevia.zombieoutpost.events.missions.drones.DronePartEnhancedEvent;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.ItemOriginInfoDialogAttachmentManager;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.missions.managers.DronesManager;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.drones.DronesEnhanceNotificationProvider;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.buttons.IconButton;
import com.dralevia.zombieoutpost.ui.buttons.JuicyCostButton;
import com.dralevia.zombieoutpost.ui.buttons.JuicyTextButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.info.DroneInfoDialog;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;
import com.dralevia.zombieoutpost.ui.widgets.ItemOriginDialogAttachment;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;
import com.dralevia.zombieoutpost.ui.widgets.universal.inventory.item.container.DroneInventoryItemContainer;

public class DroneEquipDialog extends DroneInfoDialog {

    private BorderedTable navigationSegment;
    private Cell<BorderedTable> navigationExtraContentCell;
    private WidgetsContainer<DroneInventoryItemContainer> dronePartsWidgetsContainer;
    private ILabel navigationTitleLabel;
    private Container<Table> enhanceButtonContainer;

    private Table unlockedButtonsSegment;
    private Table lockedButtonsSegment;
    private Table goToObtainSegment;
    private JuicyCostButton enhanceButton;
    private JuicyTextButton maxedButton;
    private Container<JuicyTextButton> equipButtonContainer;
    private JuicyTextButton equipButton;
    private JuicyTextButton removeButton;
    private Container<Table> buttonsContainer;

    /**
     * Position of the shown part within its type's ordered list, set in setGameData. The arrows
     * step it by one, and the enhance handler reloads from it.
     */
    private int displayedDronePartIndex = 0;

    @Override
    protected void constructContent(Table content) {
        // Holds either the unlocked or the locked buttons segment; setButtonsSegmentData swaps
        // between them for each part shown.
        buttonsContainer = new Container<>();
        buttonsContainer.setBackground(Squircle.SQUIRCLE_90_BOTTOM.getDrawable(Color.valueOf("#d3c4b9")));
        buttonsContainer.fill();
        unlockedButtonsSegment = constructUnlockedButtonsSegment();
        lockedButtonsSegment = constructLockedButtonsSegment();
        goToObtainSegment = constructGoToObtainSegment();
        Table arrowsOverlay = constructArrowsOverlay();

        super.constructContent(content);

        content.row();
        // The buttons band sits in its own row under the base content, 285 high and as wide as the
        // content.
        content.add(buttonsContainer).growX().height(285);

        displaySegment.addActor(arrowsOverlay);
    }

    @Override
    protected Table constructContentWrapper() {
        return super.constructContentWrapper();
    }

    private Table constructUnlockedButtonsSegment() {
        equipButtonContainer = new Container<>(equipButton);
        equipButtonContainer.fill();

        // Ignores clicks while no saved part is loaded; otherwise it equips the part and closes
        // the dialog.
        equipButton = new JuicyTextButton(OffsetButton.Style.YELLOW_JUICY_50_20, GameFont.STROKED_32, I18NKeys.EQUIP.getKey());
        equipButton.setOnClick(() -> {
            if (data == null) return;
            DronesManager.equipPart(data);
            DialogManager.close(this);
        });

        removeButton = new JuicyTextButton(OffsetButton.Style.BLUE_JUICY_50_20, GameFont.STROKED_32, I18NKeys.UNEQUIP.getKey());
        // Unequips the loaded part through the loadout manager and then closes the dialog.
        removeButton.setOnClick(() -> {
            API.get(DronesManager.class).getLoadoutManager().unequip(data);
            DialogManager.close(this);
        });

        enhanceButton = JuicyCostButton.makeAboveText(OffsetButton.Style.GREEN_JUICY_50_20, GameFont.STROKED_24, GameFont.STROKED_32, I18NKeys.ENHANCE.getKey());
        // Enhance leaves the dialog open; the view is refreshed by onDronePartEnhancedEvent when
        // that event arrives.
        enhanceButton.setOnClick(() -> {
            API.get(DronesManager.class).performPartUpgradeTransaction(data);
        });

        maxedButton = new JuicyTextButton(OffsetButton.Style.BLUE_JUICY_50_20, GameFont.STROKED_32, I18NKeys.MAXED.getKey());
        // Shown in place of the enhance button once the part reaches max level, greyed out so it
        // reads as not usable.
        maxedButton.setVisuallyEnabled(false);

        enhanceButtonContainer = new Container<>();
        enhanceButtonContainer.setActor(enhanceButton);
        enhanceButtonContainer.fill();

        Table wrapperTable = new Table();
        // The equip and enhance slots are each 360 by 213, with 184 pixels between them.
        wrapperTable.defaults().size(360f, 213f).space(184f);
        wrapperTable.add(equipButtonContainer);
        wrapperTable.add(enhanceButtonContainer);

        return wrapperTable;
    }

    private Table constructLockedButtonsSegment() {
        Table table = new Table();

        // Stored in the inherited itemOriginAttachmentReservedCell field; reevaluateGetFromSegment
        // places the go-to-obtain segment here when the part has no origin data.
        itemOriginAttachmentReservedCell = table.add().growX();

        return table;
    }

    @Override
    public void applyChangesToAttachmentWidget(ItemOriginDialogAttachment.Widget<?> widget) {
        widget.setVisible(true);
        widget.set(null, null);
        widget.getWrapper().setBackground((Drawable) null);
        widget.setColumnView();
    }

    private Table constructGoToObtainSegment() {
        JuicyTextButton gotoObtainButton = new JuicyTextButton(OffsetButton.Style.GREEN_JUICY_50_20, GameFont.STROKED_32, I18NKeys.GO_TO_OBTAIN.getKey());

        // Here go-to-obtain only hides the dialog.
        gotoObtainButton.setOnClick(this::hide);

        Table wrapperTable = new Table();
        wrapperTable.defaults().minWidth(360f).height(213f);
        wrapperTable.add(gotoObtainButton);

        return wrapperTable;
    }

    @Override
    protected void initialize() {
        navigationSegment = constructNavigationSegment();
        super.initialize();
    }

    @Override
    protected void constructLayout() {
        // Lays out three stacked rows: the dialog, the navigation strip, and the extra content
        // cell. The navigation cell stays empty until showNavigationExtraContent or
        // showNavigateExtraContent fills it.
        dialogCell = add(dialog);
        row();
        navigationExtraContentCell = add();
        row();
        extraContentCell = add();
    }

    protected void showNavigationExtraContent() {
        // The strip is made as wide as the wider of the content and itself. A content width of
        // 1200 against a strip width of 1300 gives 1300, and the strip sits 25 pixels below the
        // dialog.
        float width = Math.max(content.getPrefWidth(), navigationSegment.getPrefWidth());
        navigationExtraContentCell.width(width);
        navigationExtraContentCell.padTop(25f);
        navigationExtraContentCell.setActor(navigationSegment);
    }

    private BorderedTable constructNavigationSegment() {
        navigationTitleLabel = Labels.make(GameFont.STROKED_32, ColorLibrary.WHITE.getColor());
        navigationTitleLabel.setEllipsis(true);
        navigationTitleLabel.setAlignment(Align.center);

        Table titleOverlay = new Table();
        titleOverlay.setBackground(Squircle.SQUIRCLE_90_TOP.getDrawable(Color.valueOf("#bdada2")));
        titleOverlay.add(navigationTitleLabel).width(1160f);

        dronePartsWidgetsContainer = WidgetsContainer.makeHorizontal();
        // Part tiles run horizontally inside a scroll pane, each 209 by 215 with 30 pixels between
        // them.
        dronePartsWidgetsContainer.pad(35f, 60f, 35f, 60f).defaults().space(30).size(209, 215f);

        CustomScrollPane scrollPane = new CustomScrollPane(dronePartsWidgetsContainer);

        BorderedTable table = new BorderedTable();
        table.setBackground(Squircle.SQUIRCLE_90.getDrawable(Color.valueOf("#f4e7de")));
        table.setBorderDrawable(Squircle.SQUIRCLE_90_BORDER.getDrawable(Color.valueOf("#2d1d1a")));
        table.setPressedScale(1f);
        table.defaults().growX();
        // The negative top pad lifts the title band 5 pixels; bringBorderFront then draws the
        // border over both rows.
        table.add(titleOverlay).height(135).padTop(-5f);
        table.row();
        table.add(scrollPane).height(290);
        table.bringBorderFront();

        return table;
    }

    public void setData(int index) {
        // Needs data already set, because the part type comes from the currently loaded part's id.
        DronePartType ownedPartType = DronesManager.getConfig().getPartData(data.getId()).getPartType();
        Array<DronePartData> partTypeArray = DronesManager.getConfig().getPartOrderedMap().get(ownedPartType);
        // MiscUtils.mod brings the arrow buttons' index of one before or one after the list back
        // into the list's range before get.
        index = MiscUtils.mod(index, partTypeArray.size);
        DronePartData dronePartData = partTypeArray.get(index);
        // Parts the player does not own load from the config entry; owned parts load from their
        // saved state.
        if(!DronesManager.ownsItem(dronePartData.getId())) {
            setGameData(dronePartData);
        } else {
            DronePart droneSaveData = DronesManager.getDroneSaveData(dronePartData.getId());
            setData(droneSaveData);
        }
    }
    @Override
    public void setData(DronePart dronePart) {
        super.setData(dronePart);

        // Runs after the base update and chooses between the equip and unequip buttons from the
        // current loadout.
        reevaluateButtonState(dronePart);
    }
    @Override
    public void setGameData(DronePartData dronePartData) {
        super.setGameData(dronePartData);

        DronePartType type = dronePartData.getPartType();
        // Array.indexOf with identity set to true matches only the same config instance and
        // returns -1 when it is absent.
        displayedDronePartIndex = DronesManager.getConfig().getPartOrderedMap().get(type).indexOf(dronePartData, true);
        updateBottomNavigationContainers(dronePartData);
        // The strip title shows the part type's enum constant name.
        navigationTitleLabel.setText(type.name());

        setButtonsSegmentData(dronePartData);

        showNavigationExtraContent();

        // Applied last, after the strip and buttons are set, and only for parts the player does
        // not own.
        if(!DronesManager.ownsItem(dronePartData.getId())) {
            setNonObtainedView();
        }

    }

    private void reevaluateButtonState(DronePart dronePart) {
        DronesSaveData dronesSaveData = DronesManager.getSaveData();
        boolean isEquipped = DronesManager.isEquipped(dronePart.getId(), dronesSaveData);

        // The remove (unequip) button takes the equip slot while the part is equipped.
        if (isEquipped) {
            equipButtonContainer.setActor(removeButton);
        } else {
            equipButtonContainer.setActor(equipButton);
        }
    }

    private void updateBottomNavigationContainers(DronePartData selectedDronePart) {
        DronesEnhanceNotificationProvider notification = NotificationsManager.getNotification(DronesEnhanceNotificationProvider.class);

        DronePartType partType = selectedDronePart.getPartType();
        Array<DronePartData> partTypeArray = DronesManager.getConfig().getPartOrderedMap().get(partType);

        // The strip is cleared and rebuilt from the part type's list on every call, using widgets
        // from the shared widget pool.
        dronePartsWidgetsContainer.freeChildren();

        for (DronePartData dronePartData : partTypeArray) {

            DroneInventoryItemContainer widget = Pooling.WIDGET_POOL.obtain(DroneInventoryItemContainer.class);
            widget.setData(dronePartData);
            // Each tile captures its own config entry. An owned part reloads from its save data;
            // any other part loads from config.
            widget.setOnClick(() -> {
                if(DronesManager.ownsItem(dronePartData.getId())) {
                    DronePart droneSaveData = DronesManager.getDroneSaveData(dronePartData.getId());
                    setData(droneSaveData);
                } else {
                    setGameData(dronePartData);
                }
            });

            // Highlights the tile whose id matches the part being shown.
            if (dronePartData.getId().equals(selectedDronePart.getId())) {
                widget.select();
            }

            // Only owned parts can show the enhance notification badge.
            if (DronesManager.ownsItem(dronePartData.getId())) {
                DronePart droneSaveData = DronesManager.getDroneSaveData(dronePartData.getId());
                boolean showNotif = notification.shouldShowNotif(droneSaveData);
                widget.showNotification(showNotif);
            } else {
                widget.showNotification(false); // not owned means not showing notif
            }

            dronePartsWidgetsContainer.add(widget);
        }
    }

    @Override
    public void show() {
        super.show();

        // On every show the strip is placed in its cell again and fades in over 0.08 seconds.
        showNavigateExtraContent();
    }

    protected void showNavigateExtraContent() {
        float width = Math.max(content.getPrefWidth(), navigationSegment.getPrefWidth());
        navigationExtraContentCell.width(width);
        navigationExtraContentCell.setActor(navigationSegment);
        UIUtils.animateAppear(navigationSegment, 0.08f);
    }

    private void setButtonsSegmentData(DronePartData gameData) {
        if(DronesManager.ownsItem(gameData.getId())) {
            // The owned path reads data for the cost and the badge, so data must already hold this
            // part's saved state.
            buttonsContainer.setActor(unlockedButtonsSegment);
            updateEnhanceButtonCost();

            DronesEnhanceNotificationProvider notification = NotificationsManager.getNotification(DronesEnhanceNotificationProvider.class);
            boolean showUpgradeNotif = notification.shouldShowNotif(data);
            enhanceButton.showNotification(showUpgradeNotif);


        } else {
            buttonsContainer.setActor(lockedButtonsSegment);
            reevaluateGetFromSegment(gameData);
        }
    }

    private void reevaluateGetFromSegment(DronePartData gameData) {
        ItemOriginInfoDialogAttachmentManager manager = API.get(ItemOriginInfoDialogAttachmentManager.class);
        // The go-to-obtain segment is placed only when the origin manager has no data for this id;
        // otherwise the cell is left as it is.
        if (manager.getData(gameData.getId()) == null) {
            itemOriginAttachmentReservedCell.setActor(goToObtainSegment);
        }
    }

    private void updateEnhanceButtonCost() {

        DronesManager dronesManager = API.get(DronesManager.class);
        // When the level is at or above the config maximum, the maxed button replaces enhance;
        // with a maximum of 10, level 10 shows maxed.
        if(data.getLevel() >= DronesManager.getConfig().getMaxPartLevel()) {
            enhanceButtonContainer.setActor(maxedButton);
            return;
        }
        enhanceButtonContainer.setActor(enhanceButton);

        // The cost is computed from the loaded part and shown as that many gear wheels, so an
        // upgrade cost of 1500 displays 1500.
        long upgradeCost = dronesManager.getPartUpgradeCost(data);

        Cost cost = Cost.make(CustomCurrency.GEAR_WHEEL, 0);
        cost.setCount(upgradeCost);

        enhanceButton.setCost(cost);
    }

    private Table constructArrowsOverlay() {
        IconButton leftArrowButton = new IconButton(Resources.getDrawable("ui-main-buttons-left-arrow"));
        // A click box pad of 100 enlarges each arrow's tap area beyond its icon.
        leftArrowButton.setClickBoxPad(100);
        leftArrowButton.setOnClick(() -> {
            setData(displayedDronePartIndex-1);
        });
        IconButton rightArrowButton = new IconButton(Resources.getDrawable("ui-main-buttons-right-arrow"));
        rightArrowButton.setClickBoxPad(100);
        rightArrowButton.setOnClick(() -> {
            setData(displayedDronePartIndex+1);
        });

        Table wrapperTable = new Table();
        wrapperTable.setFillParent(true);
        // The arrows are pushed to opposite sides over the display segment, each inset 165 pixels
        // from its edge.
        wrapperTable.defaults().expandX().pad(0, 165f, 0, 165f);
        wrapperTable.add(leftArrowButton).left();
        wrapperTable.add(rightArrowButton).right();

        return wrapperTable;
    }

    @EventHandler
    public void onDronePartEnhancedEvent(DronePartEnhancedEvent event) {
        // Reloading by index reads the part's save data again, so the new level reaches the view;
        // cost, level text and stat bonus are then updated from that data.
        setData(displayedDronePartIndex);
        updateEnhanceButtonCost();
        setDroneLevel(data.getLevel());

        updateOwnedStatBonus();
    }
}
