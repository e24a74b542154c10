/*
 * Builds one station card for the rush-mode renovation screen: a bordered segment with background
 * circles, station icon, slot info, manager tile, slot name and a stats popup, plus a renovate
 * button pinned under it. Instances come from the widget pool registered in the static block, so
 * one object is reconfigured many times. setData stores the slot index, reads level and save data
 * from the rush controller and then calls updateVariables. setLocked or setUnlocked switch colours
 * and visible parts, and the notification methods toggle badges. Every click handler reads the
 * shared index when it fires.
 */
package com.dralevia.zombieoutpost.ui.widgets.lte.awesome.renovation;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.CharArray;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.LevelData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.BalanceFormulas;
import com.dralevia.zombieoutpost.logic.lte.awesome.data.ASMStationData;
import com.dralevia.zombieoutpost.logic.lte.awesome.managers.StationManager;
import com.dralevia.zombieoutpost.logic.lte.awesome.stations.ASMStation;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.awesome.ASMStationRenovateNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.awesome.ASMStationUnlockNotificationProvider;
import com.dralevia.zombieoutpost.rush.asmrush.ASMRushController;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.dialogs.lte.StationStatsDialog;
import com.dralevia.zombieoutpost.ui.dialogs.lte.awesome.ASMManagerInfoDialog;
import com.dralevia.zombieoutpost.ui.dialogs.lte.awesome.ASMRenovateStatsDialog;
import com.dralevia.zombieoutpost.ui.dialogs.lte.awesome.ASMRenovationDialog;
import com.dralevia.zombieoutpost.ui.pages.missions.RarityStyle;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;
import com.dralevia.zombieoutpost.ui.widgets.NotificationWidget;

import java.util.Locale;

/**
 * The card's own press only clears a pending unlock notification. Its pressed scale stays 1 unless
 * updateUnlockNotification finds a badge to show.
 */
public class ASMRenovationWidget extends PressableTable {
    private static final int UNLOCKED_NOTIFICATION_WIDTH = 90;
    /**
     * Math.round turns this into 102. It also sets the badge's top padding further down.
     */
    private static final int UNLOCKED_NOTIFICATION_HEIGHT = Math.round(102.413795f);
    /**
     * The three sizes split the card. The station segment is 720 - 230 + 40 = 530 tall and padded
     * 230 - 40 = 190 from the bottom, so it overlaps the 230-tall button by 40.
     */
    private static final float TOTAL_HEIGHT = 720;
    private static final float BUTTON_HEIGHT = 230;
    private static final float BOTTOM_OFFSET = 40;

    static {
        // Registers the constructor with the widget pool, keyed by this class, so pooled instances
        // can be created on demand.
        Pooling.WIDGET_POOL.addPool(ASMRenovationWidget::new, ASMRenovationWidget.class);
    }

    /**
     * Both circle images are kept here so setLocked and setUnlocked can recolour them in one loop.
     */
    private final Array<Image> backgroundPatterns = new Array<>();
    /**
     * Slot index used to pick the level slot, the station, the manager id, the notifications and
     * the dialogs.
     */
    private int index;
    private BorderedTable stationSegment;

    private Image stationIcon;
    private Table statsPopup;

    private PressableTable levelStatsSegment;

    private ASMRenovationSlotInfoWidget renovationSlotInfoWidget;

    private ILabel priceLabel;
    private ILabel durationLabel;
    private ILabel maxLevelLabel;
    private ILabel maxMul;

    private ASMStationRenovateManagerWidget managerWidget;
    private NotificationWidget unlockedNotificationWidget;
    private ILabel slotNameLabel;
    /**
     * Cell under the slot name: setLocked empties it and setUnlocked puts statsPopup back.
     */
    private Cell<?> statsPopupCell;
    private ASMStationRenovateOffsetButton renovateButton;

    public ASMRenovationWidget () {
        // Must run before constructStationSegment, which places statsPopup, levelStatsSegment and
        // renovateButton. Those are created here, so the cells would otherwise receive null
        // actors.
        initRenovationComponents();

        stationSegment = constructStationSegment();

        // Bottom table to hold button
        final Table bottomTable = new Table();
        // Filling the parent and aligning to the bottom keeps the button at the card's lower edge,
        // independent of the station segment cell.
        bottomTable.setFillParent(true);
        bottomTable.bottom();
        bottomTable.row();
        bottomTable.add(renovateButton).colspan(2).growX().height(BUTTON_HEIGHT);

        // The 40 padding on the sides matches the 40 overlap, so the segment sits inset above the
        // wider button and its lower 40 px lie behind it.
        add(stationSegment).growX().height(TOTAL_HEIGHT - BUTTON_HEIGHT + BOTTOM_OFFSET).padLeft(BOTTOM_OFFSET).padRight(BOTTOM_OFFSET).padBottom(BUTTON_HEIGHT - BOTTOM_OFFSET);

        // Added as a plain actor after the cell content, so the button is drawn over the
        // overlapping part of the segment.
        addActor(bottomTable);

        setPressedScale(1f);

        // Clicking anywhere on the card clears the unlock notification for this slot, and only
        // when one is pending.
        setOnClick(() -> {
            if (ASMStationUnlockNotificationProvider.hasUnlockNotification(index)) {
                ASMStationUnlockNotificationProvider.hideNotification(index);
            }
        });
    }

    /**
     * Layers are stacked by the order of addActor calls: background circles, the icon cell, the
     * top segment, the border, then the notification layer on top.
     */
    private BorderedTable constructStationSegment() {
        Image circleUpImage = new Image(Resources.getDrawable("ui-asm-renovation-circle-up"), Scaling.fit);
        Image circleDownImage = new Image(Resources.getDrawable("ui-asm-renovation-circle-down"), Scaling.fit);

        backgroundPatterns.add(circleUpImage);
        backgroundPatterns.add(circleDownImage);

        Table backgroundSegment = new Table();
        backgroundSegment.setFillParent(true);
        // Each circle is drawn at twice its preferred size. expand with top-left and bottom-right
        // pins them to opposite corners.
        backgroundSegment.add(circleUpImage).size(circleUpImage.getPrefWidth() * 2f, circleUpImage.getPrefHeight() * 2f).expand().top().left();
        backgroundSegment.add(circleDownImage).size(circleDownImage.getPrefWidth() * 2f, circleDownImage.getPrefHeight() * 2f).expand().bottom().right();


        stationIcon = new Image();
        stationIcon.setScaling(Scaling.fit);


        renovationSlotInfoWidget = new ASMRenovationSlotInfoWidget();

        managerWidget = new ASMStationRenovateManagerWidget();

        slotNameLabel = Labels.make(GameFont.BOLD_36, ColorLibrary.WHITE.getColor());

        Table nameSegment = new Table();
        nameSegment.add(slotNameLabel);
        nameSegment.row();
        // The returned cell is kept so the popup can later be removed and restored without
        // rebuilding the table.
        statsPopupCell = nameSegment.add(statsPopup);


        Table nameContainerTable = new Table();
        nameContainerTable.setFillParent(true);
        nameContainerTable.add(nameSegment).expand().top().padTop(20);



        Table topSegment = new Table();

        topSegment.setFillParent(true);
        topSegment.top().pad(50f).defaults().expandX().space(50f).top();

        topSegment.add(renovationSlotInfoWidget).size(180f, 230f).left();
        topSegment.add(managerWidget).size(180f, 230f).right();
        topSegment.row();
        topSegment.add(levelStatsSegment).expandX().right().colspan(2).height(140f).width(420f);

        // Added as an actor rather than a cell, so the name block overlays the row centred at the
        // top instead of taking a column between the two tiles.
        topSegment.addActor(nameContainerTable);

        unlockedNotificationWidget = new NotificationWidget(UNLOCKED_NOTIFICATION_WIDTH, UNLOCKED_NOTIFICATION_HEIGHT);

        // The badge takes the lowest priority of the unlock notification provider.
        unlockedNotificationWidget.setPriority(NotificationsManager.getNotification(ASMStationUnlockNotificationProvider.class).getMinPriority());

        Table notificationContainer = new Table();
        notificationContainer.setFillParent(true);
        // Disabled so the badge layer, which fills the whole segment, does not swallow presses
        // meant for the widgets beneath.
        notificationContainer.setTouchable(Touchable.disabled);
        // With a height of 102 the top padding is 82. The -20 left padding pushes the badge 20 px
        // past the segment's left edge.
        notificationContainer.add(unlockedNotificationWidget).expand().left().top().padTop(UNLOCKED_NOTIFICATION_HEIGHT - 20).padLeft(-20);

        BorderedTable wholeSegment = new BorderedTable();

        // Scale 1 keeps the segment from shrinking on press.
        wholeSegment.setPressedScale(1f);

        wholeSegment.addActor(backgroundSegment);

        wholeSegment.add(stationIcon).expand().left().padLeft(200).padTop(70);

        wholeSegment.addActor(topSegment);

        // Called after the background, icon and top segment exist, so the border draws above them.
        // The notification layer is added afterwards, so it stays above the border.
        wholeSegment.bringBorderFront();

        wholeSegment.addActor(notificationContainer);

        return wholeSegment;
    }

    private void initRenovationComponents() {

        priceLabel = Labels.make(GameFont.BOLD_22, ColorLibrary.OUTER_SPACE.getColor()); // Default, will change
        priceLabel = Labels.make(GameFont.BOLD_22, ColorLibrary.OUTER_SPACE.getColor());
        Table costTable = UIUtils.wrapLabelAndIcon(priceLabel, Currency.SC.getDrawable() , 45);

        durationLabel = Labels.make(GameFont.BOLD_22, ColorLibrary.OUTER_SPACE.getColor()); // Default, will change
        Table durationTable = UIUtils.wrapLabelAndIcon(durationLabel, Resources.getDrawable("ui-time-icon-big"), 45);

        PressableTable statsButton = WidgetLibrary.BLUE_INFO_BUTTON();
        // Opens the renovate stats dialog for whichever index is current when the button is
        // pressed.
        statsButton.setOnClick(() -> {
            DialogManager.show(ASMRenovateStatsDialog.class).setData(index);
        });

        statsPopup = new Table();

        statsPopup.setBackground(Squircle.SQUIRCLE_35.getDrawable(ColorLibrary.WHITE.getColor()));
        statsPopup.pad(10, 30, 10, 30).defaults().space(30f);

        statsPopup.add(costTable);
        statsPopup.add(durationTable);
        statsPopup.add(statsButton).size(62f);


        // ----------------------- Stats seg ---------------

        maxLevelLabel = Labels.make(GameFont.STROKED_28, Color.valueOf("#f4e7de"), I18NKeys.MISSIONS_LV_N.getKey());
        maxMul = Labels.make(GameFont.STROKED_28, Color.valueOf("#96f094")); // Default, will be changed

        Image maxBadge = new Image(Resources.getDrawable("ui-max-badge"), Scaling.fit);

        PressableTable levelInfoButton = WidgetLibrary.BLUE_INFO_BUTTON();

        Table infoButtonContainerTable = new Table();
        infoButtonContainerTable.setFillParent(true);
        infoButtonContainerTable.add(levelInfoButton).expand().top().right().pad(10).size(50f);


        levelStatsSegment = new PressableTable();
        levelInfoButton.setPressedScale(0.95f);
        levelStatsSegment.setBackground(Squircle.SQUIRCLE_35.getDrawable(ColorLibrary.WHITE.getColor()));
        levelStatsSegment.pad(10, 30, 10, 30);

        levelStatsSegment.add(maxLevelLabel);
        levelStatsSegment.add(maxBadge).size(129, 66).spaceLeft(10);
        levelStatsSegment.row();
        levelStatsSegment.add(maxMul).colspan(2);

        levelStatsSegment.addActor(infoButtonContainerTable);

        levelStatsSegment.setOnClick(() -> {
            // Data is set on the dialog before it is shown, so it opens already filled for this
            // slot.
            DialogManager.get(StationStatsDialog.class).setData(index);
            DialogManager.show(StationStatsDialog.class);
        });

        // ----------------------- Renovate button ---------------

        renovateButton = new ASMStationRenovateOffsetButton();

        renovateButton.setOnClick(this::upgradeClicked);

        renovateButton.addNotificationWidget();

        // The button's badge takes the lowest priority of the renovate notification provider.
        renovateButton.getNotificationWidget().setPriority(NotificationsManager.getNotification(ASMStationRenovateNotificationProvider.class).getMinPriority());
    }

    public void setData(int index) {
        this.index = index;

        LevelData levelData = ASMRushController.get().getLevelData();
        // The slot name at this index is resolved to its slot entry to get the title key. The
        // translated title is upper-cased with Locale.ROOT, so the result does not depend on the
        // device language.
        final String slotTitle = levelData.getSlotByName(levelData.getSlots().get(index)).getTitle();
        final String title = API.get(Localization.class).getTranslatedKey(slotTitle).toString().toUpperCase(Locale.ROOT);

        slotNameLabel.setText(title);


        // With no stations saved yet, only the title is refreshed. Icon, max labels and variables
        // keep whatever a previous use of this pooled widget left.
        if (ASMRushController.get().getSaveState().getState().getStations().isEmpty()) {
            return;
        }

        // The index must be within the station list, which is read in the same order as the
        // level's slots.
        final ASMStation<?> station = (ASMStation<?>) ASMRushController.get().getSaveState().getState().getStations().get(index);

        this.stationIcon.setDrawable(Resources.getDrawable(station.getIconOverride()));

        // The size is taken from the drawable's minimum size, and the origin is centred before
        // scaling, so the 2x scale grows the icon around its middle.
        this.stationIcon.setSize(this.stationIcon.getDrawable().getMinWidth(), this.stationIcon.getDrawable().getMinHeight());

        this.stationIcon.setOrigin(Align.center);

        final float componentScale = 2f;
        this.stationIcon.setScale(componentScale);

        // With Align.center the current x and y are treated as the icon's centre point.
        this.stationIcon.setPosition(stationIcon.getX(), stationIcon.getY(), Align.center);

        final ASMStationData stationData = station.getData();

        this.maxMul.setText(stationData.getMulValueText(stationData.getMaxLevelIndex()));

        // The max level index is zero-based, so a max index of 9 formats the label with 10.
        this.maxLevelLabel.format(stationData.getMaxLevelIndex() + 1);

        updateVariables();
    }

    private void upgradeClicked() {
        DialogManager.show(ASMRenovationDialog.class).setData(index);
    }

    /**
     * Refreshes the slot info, button state, manager tile and the price and duration labels from
     * current save and balance data. It does nothing while the station list is empty.
     */
    public void updateVariables() {
        final Array stations = ASMRushController.get().getSaveState().getState().getStations();

        if (stations.isEmpty()) {
            return;
        }


        LevelData levelData = ASMRushController.get().getLevelData();

        String slotName = levelData.getSlots().get(index);
        final ASMStation station = (ASMStation) stations.get(index);

        renovationSlotInfoWidget.setData(station);


        // A station counts as maxed once its level reaches the max index. For example, level 9
        // with max index 9 locks the button into the maxed view.
        if (station.getLevel() >= station.getData().getMaxLevelIndex()) {
            renovateButton.setMaxed();
        } else {
            renovateButton.refresh(station.getRequiredCardsForLevelUp(), station.getCards(), station.getRequiredCurrencyForLevelUp());
        }

        // MiscUtils.builder is a shared buffer, so its length is reset before use and copied out
        // with toString. Index 0 gives the manager id "u1".
        CharArray builder = MiscUtils.builder;
        builder.setLength(0);
        builder.append("u").append(this.index + 1);

        String managerSlotId = builder.toString();
        StationManager manager = (StationManager) ASMRushController.get().getManagerSystem().getManager(managerSlotId);
        managerWidget.setData(manager);

        // A pooled number receives the profit per transaction for this slot. The price label shows
        // its friendly string.
        BigNumber resultProfit = BigNumber.pool();
        API.get(BalanceFormulas.class).getSlotProfitPerTransaction(slotName, resultProfit);
        priceLabel.setText(resultProfit.getFriendlyString());

        // The duration is looked up by the slot's position in the level and shown with an "s"
        // suffix.
        float slotDuration = API.get(BalanceFormulas.class).getSlotDuration(levelData.getSlotIndexByName(slotName));
        durationLabel.setText(MiscUtils.simplifyFloat(slotDuration) + "s");

        BigNumber profitPerSecond = BigNumber.pool(slotDuration);

        resultProfit.divide(profitPerSecond);

        // Both pooled numbers go back to the pool before returning.
        profitPerSecond.free();

        resultProfit.free();
    }

    /**
     * Greys out the card for a slot not yet open: station details are hidden, a fixed grey palette
     * is applied, the stats popup is removed and the button switches to its locked view.
     */
    public void setLocked() {
        stationIcon.setVisible(false);

        levelStatsSegment.setVisible(false);
        renovationSlotInfoWidget.setVisible(false);
        slotNameLabel.setColor(ColorLibrary.WHITE.getColor());

        managerWidget.setVisible(false);

        stationSegment.setBorderDrawable(Squircle.SQUIRCLE_35_BORDER_TOP.getDrawable(Color.valueOf("#595959")));
        stationSegment.setBackground(Squircle.SQUIRCLE_35_TOP.getDrawable(Color.valueOf("#808080")));
        for (Image backgroundPattern : backgroundPatterns) {
            backgroundPattern.setColor(Color.valueOf("#8a8a8a"));
        }

        statsPopupCell.setActor(null);

        renovateButton.setComingSoon();
        renovateButton.toFront();

    }

    /**
     * Restores the open look, with title, border, background and circle colours taken from the
     * rush controller. The manager tile is refreshed with the same "u" plus index+1 id used in
     * updateVariables.
     */
    public void setUnlocked() {
        levelStatsSegment.setVisible(true);
        stationIcon.setVisible(true);

        renovationSlotInfoWidget.setVisible(true);
        slotNameLabel.setColor(ASMRushController.get().getRenovationTitleColor());

        managerWidget.setVisible(true);

        stationSegment.setBorderDrawable(Squircle.SQUIRCLE_35_BORDER_TOP.getDrawable(ASMRushController.get().getRenovationBorderColor()));
        stationSegment.setBackground(Squircle.SQUIRCLE_35_TOP.getDrawable(ASMRushController.get().getRenovationBackgroundColor()));
        for (Image backgroundPattern : backgroundPatterns) {
            backgroundPattern.setColor(ASMRushController.get().getRenovationSpotColor());
        }

        {
            CharArray builder = MiscUtils.builder;
            builder.setLength(0);
            builder.append("u").append(this.index + 1);

            String managerSlotId = builder.toString();
            StationManager manager = (StationManager) ASMRushController.get().getManagerSystem().getManager(managerSlotId);
            managerWidget.setData(manager);
        }

        statsPopupCell.setActor(statsPopup);

        renovateButton.setRenovateView();
        renovateButton.toFront();

    }

    public void updateRenovateNotification() {
        // The badge is shown only while the renovate provider reports a notification for this
        // slot.
        renovateButton.getNotificationWidget().setVisible(ASMStationRenovateNotificationProvider.hasRenovateNotification(index));
    }

    public void updateUnlockNotification() {
        boolean hasUnlockNotification = ASMStationUnlockNotificationProvider.hasUnlockNotification(index);
        unlockedNotificationWidget.setVisible(hasUnlockNotification);
        if (hasUnlockNotification) {
            // The card shrinks slightly on press only while it has an unlock badge, which is when
            // a click has something to clear.
            setPressedScale(0.985f);
        }
        else {
            setPressedScale(1f);
        }

    }

    /**
     * Manager tile: it shows the manager portrait, level and rarity colours, or a grey locked
     * overlay when there is no unlocked manager. A click opens the manager info dialog.
     */
    private static class ASMStationRenovateManagerWidget extends BorderedTable {
        private StationManager manager;

        private final Image managerIcon;
        private final ILabel managerLevel;
        private final Table managerLevelWrapper;
        private final Table emptyViewOverlay;

        public ASMStationRenovateManagerWidget () {
            managerIcon = new Image();
            managerIcon.setScaling(Scaling.fillX);

            managerLevel = Labels.make(GameFont.STROKED_22, ColorLibrary.WHITE.getColor(), I18NKeys.LV_N.getKey());
            managerLevelWrapper = new Table();
            managerLevelWrapper.setBackground(Squircle.SQUIRCLE_35_BTM.getDrawable());
            managerLevelWrapper.add(managerLevel).padBottom(10);


            Image lockIcon = new Image(Resources.getDrawable("ui-asm-manager-empty"));
            emptyViewOverlay = new Table();
            emptyViewOverlay.setFillParent(true);
            emptyViewOverlay.add(lockIcon);

            // Negative padding lets the portrait overflow the tile by 70 above, 50 on each side
            // and 20 below.
            add(managerIcon).grow().pad(-70f, -50f, -20f, -50f);
            row();
            add(managerLevelWrapper).growX().height(60f).pad(-6).padTop(0);

            setOnClick(() -> {
                if (manager == null) {
                    return;
                }

                DialogManager.get(ASMManagerInfoDialog.class).show(manager);
            });
        }

        public void setData (StationManager manager) {
            this.manager = manager;

            // A null or locked manager still gets stored, but the empty view disables touch, so
            // the click handler is not reached.
            if (manager == null || manager.isLocked()) {
                setEmpty();
                return;
            }

            // Manager levels are zero-based, so level 0 is shown as 1.
            managerLevel.format(manager.getLevel() + 1);

            Drawable managerIconDrawable = Resources.getDrawable("asm/" + manager.getData().getIcon());
            managerIcon.setDrawable(managerIconDrawable);
            managerIcon.setVisible(true);

            RarityStyle style = manager.getRarity().getStyle();

            setBackground(Squircle.SQUIRCLE_35.getDrawable(style.getAccentColor()));
            setBorderDrawable(Squircle.SQUIRCLE_35_BORDER.getDrawable(style.getBorderColor()));

            managerLevelWrapper.setBackground(Squircle.SQUIRCLE_35_BTM.getDrawable(style.getBorderColor()));
            managerLevelWrapper.setVisible(true);

            // Touch is re-enabled here because setEmpty turns it off.
            setTouchable(Touchable.enabled);

            // Needed when the tile goes from empty to filled on reuse. Removing an overlay that is
            // not attached has no effect.
            emptyViewOverlay.remove();
        }

        @Override
        public void setEmpty () {
            setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#acacac")));
            setBorderDrawable(Squircle.SQUIRCLE_35_BORDER.getDrawable(ColorLibrary.WHITE.getColor()));

            managerLevelWrapper.setVisible(false);
            managerIcon.setVisible(false);

            setTouchable(Touchable.disabled);

            // If the overlay is already a child, Group.addActor removes it from its parent first,
            // so repeated calls do not stack copies.
            addActor(emptyViewOverlay);
        }
    }
}
