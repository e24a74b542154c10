/*
 * Builds the drone screen: an animated drone framed by part slots, the current loadout's name with
 * a change button, an obtained-parts counter, and a scrollable panel with the owned bonus and the
 * boosts of equipped parts. The bottom panel holds a guide button and a slot that shows either the
 * search button or a disabled "all found" button. Every refresh starts from DronesManager's
 * current loadout in updateData, which feeds the slots, counter, drone, name label, search button
 * and effects list. Event handlers rerun that refresh, some only while the page is shown, and
 * loadout or equip changes also replay the entrance animation.
 */
package com.dralevia.zombieoutpost.ui.pages.missions.drones;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.OrderedMap;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.drones.DronePart;
import com.dralevia.zombieoutpost.data.drones.DronePartData;
import com.dralevia.zombieoutpost.data.drones.DronePartType;
import com.dralevia.zombieoutpost.data.missions.save.ItemLoadoutSaveData;
import com.dralevia.zombieoutpost.events.missions.DroneSearchForPartCostChangedEvent;
import com.dralevia.zombieoutpost.events.missions.MissionCurrencyChangedEvent;
import com.dralevia.zombieoutpost.events.missions.drones.DroneEquippedEvent;
import com.dralevia.zombieoutpost.events.missions.drones.DronePartEnhancedEvent;
import com.dralevia.zombieoutpost.events.missions.drones.DronePartFoundEvent;
import com.dralevia.zombieoutpost.events.missions.drones.DroneUnequippedEvent;
import com.dralevia.zombieoutpost.events.missions.drones.DronesLoadoutChangedEvent;
import com.dralevia.zombieoutpost.events.missions.drones.DronesLoadoutTitleChangedEvent;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.fightboost.FightBoostData;
import com.dralevia.zombieoutpost.logic.fightboost.action.IMissionBooster;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.missions.managers.DronesManager;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.drones.DronesEnhanceNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.drones.DronesSearchNotificationProvider;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.IAnimatable;
import com.dralevia.zombieoutpost.ui.ToastSystem;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.buttons.CostOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.JuicyCostButton;
import com.dralevia.zombieoutpost.ui.buttons.JuicyIconButton;
import com.dralevia.zombieoutpost.ui.buttons.JuicyTextButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.DroneEquipDialog;
import com.dralevia.zombieoutpost.ui.dialogs.DronesGuideDialog;
import com.dralevia.zombieoutpost.ui.dialogs.loadout.DronesLoadoutChangeDialog;
import com.dralevia.zombieoutpost.ui.main.APage;
import com.dralevia.zombieoutpost.ui.pages.missions.IFightPage;
import com.dralevia.zombieoutpost.ui.pages.missions.RarityStyle;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;
import com.dralevia.zombieoutpost.ui.widgets.DroneSpine;
import com.dralevia.zombieoutpost.ui.widgets.InfoListBlock;
import com.dralevia.zombieoutpost.ui.widgets.NotificationWidget;
import com.dralevia.zombieoutpost.ui.widgets.ZombieHeadMovingBackground;
import com.dralevia.zombieoutpost.ui.widgets.containers.DronePartContainer;
import com.dralevia.zombieoutpost.ui.widgets.containers.components.InvLockedComponent;
import com.dralevia.zombieoutpost.ui.widgets.containers.components.RarityBackgroundComponent;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.BackgroundScaleProvider;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.IDataContainer;

import lombok.Getter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The event listener is registered in the constructor, so handlers can fire while the page is
 * hidden and before its content is built.
 */
public class DronesPage extends APage implements EventListener, IAnimatable, IFightPage {

    private static final Logger log = LoggerFactory.getLogger(DronesPage.class);

    private DroneSpine droneSpine;
    private ILabel loadoutNameLabel;
    private JuicyIconButton changeLoadoutButton;
    private ILabel obtainedPartsCounterLabel;
    private InfoListBlock<BoostInfoLabelContainer> equippedEffectsBlock;
    private ILabel overallOwnedBonusLabel;
    private Table leftSlotsSegment;
    private Table rightSlotsSegment;
    private Container<Actor> searchButtonContainer;
    private JuicyTextButton allObtainedButton;
    private JuicyTextButton guideButton;
    @Getter
    private SearchForPartButton searchForPartButton;
    /**
     * Insertion order follows DronePartType.CACHE, because initDronePartContainers fills it by
     * iterating that cache; updateDroneContainers relies on CACHE order to match loadout slot
     * indices.
     */
    private OrderedMap<DronePartType, DroneSlotContainer> dronePartContainersMap;

    public DronesPage() {
        // The moving background is added as a plain actor and pushed to the back, so it draws
        // behind the page content instead of taking a layout cell.
        ZombieHeadMovingBackground zombieHeadMovingBackground = new ZombieHeadMovingBackground();
        addActor(zombieHeadMovingBackground);
        zombieHeadMovingBackground.toBack();

        // Each time the page finishes showing, the data is refreshed and the slide-in replays
        // after a 0.1 second delay. Changes that arrived while the page was hidden are picked up
        // here.
        addOnShowComplete(() -> {
            updateData();
            animate(0.1f);
        });

        API.get(EventModule.class).registerEventListener(this);
    }

    @Override
    protected void initialize() {
        loadoutNameLabel = Labels.make(GameFont.BOLD_24, ColorLibrary.WHITE.getColor());

        changeLoadoutButton = new JuicyIconButton(OffsetButton.Style.BLUE_JUICY_30_6, "ui-change-set-icon");
        // The dialog gets the full list of loadouts before it is shown, so its contents match the
        // manager's state at the moment of the click.
        changeLoadoutButton.setOnClick(() -> {
            DronesLoadoutChangeDialog dialog = DialogManager.get(DronesLoadoutChangeDialog.class);
            dialog.setData(DronesManager.getLoadouts());
            DialogManager.show(DronesLoadoutChangeDialog.class);
        });

        droneSpine = new DroneSpine();

        // The slot containers must exist before constructDronePartContainersSegment places them by
        // part type.
        initDronePartContainers();
        initObtainedPartsCounterLabel();

        overallOwnedBonusLabel = Labels.make(GameFont.STROKED_24, Color.valueOf("#8ceb2f"), I18NKeys.BASE_STAT_BONUS_N.getKey());
        // Each effect row comes from libGDX Pools instead of being constructed, so rows can be
        // reused when updateEquippedEffects clears and rebuilds the list.
        equippedEffectsBlock = new InfoListBlock<>(I18NKeys.EQUIPPED_BOOSTS.getKey(), () -> Pools.obtain(BoostInfoLabelContainer.class));

        guideButton = new JuicyTextButton(OffsetButton.Style.YELLOW_JUICY_50_20, GameFont.STROKED_36, I18NKeys.GUIDE.getKey());
        guideButton.setOnClick(() -> {
            DronesGuideDialog dialog = DialogManager.get(DronesGuideDialog.class);
            dialog.updateData();
            DialogManager.show(dialog);
        });

        searchForPartButton = new SearchForPartButton();

        allObtainedButton = new JuicyTextButton(OffsetButton.Style.GREEN_JUICY_50_20, GameFont.STROKED_32, I18NKeys.ALL_FOUND.getKey());
        // This button looks disabled but stays clickable and shows a toast about the remaining
        // parts. updateSearchButtonContainer removes the click once every part is obtained.
        allObtainedButton.visuallyDisable();
        allObtainedButton.setOnClick(() -> {
            ToastSystem.getInstance().showToast(allObtainedButton, I18NKeys.DRONE_REMAINING_PARTS_INFO.getKey(), GameFont.BOLD_24);
        });

        // The container swaps its single actor between the search button and the "all found"
        // button; fill() makes whichever is set take the full cell size.
        searchButtonContainer = new Container<>();
        searchButtonContainer.fill();


        // Widgets are created before super.initialize(), because the construct methods below read
        // these fields when they place them.
        super.initialize();
    }

    /**
     * Creates one slot container per type in DronePartType.CACHE, keyed by type so the layout code
     * can place specific types.
     */
    private void initDronePartContainers() {
        dronePartContainersMap = new OrderedMap<>();
        for (DronePartType partType : DronePartType.CACHE) {
            DroneSlotContainer droneSlotContainer = new DroneSlotContainer(partType);
            dronePartContainersMap.put(partType, droneSlotContainer);
        }
    }

    private void initObtainedPartsCounterLabel() {
        obtainedPartsCounterLabel = Labels.make(GameFont.STROKED_36, Color.valueOf("#8ceb2f"));
    }

    @Override
    protected void constructContent(Table table) {
        Table previewSegment = constructPreviewSegment();
        Table statsSegment = constructStatsSegment();

        // The preview takes a fixed 1350 units of height, and the stats panel grows into whatever
        // height is left.
        table.add(previewSegment).height(1350f).growX().row();
        table.add(statsSegment).grow().pad(67, 32, 79, 32);
    }


    /**
     * Stacks the preview: a spine background filling the whole segment, then the header, the slot
     * layout with the drone and loadout-name overlays, and the obtained-parts counter at the
     * bottom.
     */
    private Table constructPreviewSegment() {
        SpineActor backgroundSpine = new SpineActor();
        backgroundSpine.setFromAssetRepository("drone-background");
        backgroundSpine.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());
        backgroundSpine.setScale(1.1f);
        backgroundSpine.playAnimation("animation");

        Table background = new Table();
        background.setFillParent(true);
        background.add(backgroundSpine).growY();

        Table titleSegment = constructTitleSegment();

        Table droneSpineLayer = constructDroneSpineLayer();
        Table changeLoadoutLayer = constructChangeLoadoutLayer();
        Table dronePartContainersSegment = constructDronePartContainersSegment();

        // These layers are fill-parent children added with addActor, so they overlay the slot
        // layout instead of becoming cells. Because the loadout layer is added last, it draws
        // above the drone.
        dronePartContainersSegment.addActor(droneSpineLayer);
        dronePartContainersSegment.addActor(changeLoadoutLayer);

        Table obtainedPartsSegment = constructObtainedPartsSegment();

        Table content = new Table();
        content.bottom();
        content.padLeft(22).padRight(22).padBottom(25f);
        // Added as a child rather than a cell, so with setFillParent it spans the whole preview
        // behind the cell content.
        content.addActor(background);
        content.add(titleSegment).minWidth(750).height(172).row();
        content.add(dronePartContainersSegment).spaceTop(40f).growX().row();
        content.add(obtainedPartsSegment).spaceTop(16f);

        return content;
    }

    private Table constructStatsSegment() {
        // This block holds a single fixed row with overallOwnedBonusLabel. Only the label's text
        // changes later, in updateEquippedEffects.
        InfoListBlock<Table> overallOwnedBonusesBlock = new InfoListBlock<>(I18NKeys.OVERALL_OWNED_BOOSTS.getKey(), Table::new);
        overallOwnedBonusesBlock.addRow().add(overallOwnedBonusLabel).left().padLeft(36).expandX();

        Table blocksLayer = new Table();
        blocksLayer.top().pad(34, 34, 70, 34);
        blocksLayer.defaults().space(25f);
        blocksLayer.add(overallOwnedBonusesBlock).growX().row();
        blocksLayer.add(equippedEffectsBlock).growX();

        BorderedTable background = new BorderedTable();
        background.setPressedScale(1f);
        background.setBackground(Squircle.SQUIRCLE_50.getDrawable(Color.valueOf("#f4e7de")));
        background.setBorderDrawable(Squircle.SQUIRCLE_50_BORDER.getDrawable(Color.valueOf("#d0c3bb")));
        // The blocks sit in a scroll pane, so a long list of equipped boosts scrolls inside the
        // rounded panel rather than stretching it.
        background.add(WidgetLibrary.SCROLL_PANE(blocksLayer)).grow();

        return background;
    }

    private Table constructDroneSpineLayer() {
        Table layer = new Table();
        layer.setFillParent(true);
        layer.add(droneSpine);

        return layer;
    }

    private Table constructTitleSegment() {
        ILabel titleLabel = Labels.make(GameFont.STROKED_36, ColorLibrary.WHITE.getColor(), I18NKeys.DRONE.getKey());

        Table background = new Table();
        background.setBackground(Resources.getDrawable("ui-header-panel"));
        background.add(titleLabel).padTop(20).padLeft(40).padRight(40);

        return background;
    }

    private Table constructChangeLoadoutLayer() {
        Table changeButtonLayer = new Table();
        changeButtonLayer.setFillParent(true);
        // The change button is pinned to the right edge of the name pill as an overlay, so it does
        // not push the label off centre.
        changeButtonLayer.add(changeLoadoutButton).size(100).expandX().right();

        Table background = new Table();
        background.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#00000033")));
        background.add(loadoutNameLabel);

        background.addActor(changeButtonLayer);

        Table layer = new Table();
        layer.setFillParent(true);
        // The name pill is anchored to the top of the preview and kept between 445 and 600 wide
        // whatever the name length.
        layer.add(background).minWidth(445).maxWidth(600).expand().top();

        return layer;
    }

    /**
     * Lays out two columns of three 284-square slots (blade, motor, camera on the left; battery,
     * base, chip on the right) with the controller slot between them at the bottom. The drone
     * overlay sits in that middle area.
     */
    private Table constructDronePartContainersSegment() {
        leftSlotsSegment = new Table();
        leftSlotsSegment.defaults().size(284).space(10f);
        leftSlotsSegment.add(dronePartContainersMap.get(DronePartType.BLADE)).row();
        leftSlotsSegment.add(dronePartContainersMap.get(DronePartType.MOTOR)).row();
        leftSlotsSegment.add(dronePartContainersMap.get(DronePartType.CAMERA)).row();

        rightSlotsSegment = new Table();
        rightSlotsSegment.defaults().size(284).space(10f);
        rightSlotsSegment.add(dronePartContainersMap.get(DronePartType.BATTERY)).row();
        rightSlotsSegment.add(dronePartContainersMap.get(DronePartType.BASE)).row();
        rightSlotsSegment.add(dronePartContainersMap.get(DronePartType.CHIP));

        Table content = new Table();
        content.add(leftSlotsSegment);
        content.add(dronePartContainersMap.get(DronePartType.CONTROLLER)).size(284).expand().bottom();
        content.add(rightSlotsSegment);

        return content;
    }

    private Table constructObtainedPartsSegment() {
        ILabel obtainedPartsCounterTitle = Labels.make(GameFont.STROKED_36, ColorLibrary.WHITE.getColor(), I18NKeys.OBTAINED_PARTS.getKey());

        Table content = new Table();
        content.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#00000059")));
        content.padLeft(36).padRight(36);
        content.add(obtainedPartsCounterTitle);
        content.add(obtainedPartsCounterLabel);

        return content;
    }

    @Override
    protected void initTopPanel() {
        super.initTopPanel();
        // After the base setup, the page uses the shared player-info top panel from the base UI
        // layout.
        topPanel = GameUI.get().getBaseUILayout().getPlayerInfoTopPanel();
    }

    @Override
    protected void initCurrencyArray() {
        // The top panel shows the hard currency and the gear-wheel mission currency.
        topPanelCurrencyArray.add(Currency.HC);
        topPanelCurrencyArray.add(CustomCurrency.GEAR_WHEEL);
    }

    @Override
    protected void constructBottomPanelContent(Table table) {
        super.constructBottomPanelContent(table);

        // The guide button and the search slot sit side by side at 500 by 214, anchored to the top
        // of the bottom panel.
        table.padLeft(75);
        table.defaults().expandY().top().padTop(38f).space(81f);
        table.add(guideButton).width(500).height(214);
        table.add(searchButtonContainer).width(500).height(214);
    }

    @EventHandler
    public void onDronesLoadoutTitleChanged(DronesLoadoutTitleChangedEvent event) {
        // Only the title changed, so the data is refreshed without replaying the entrance
        // animation.
        updateData();
    }

    @EventHandler
    public void onDronesLoadoutChanged(DronesLoadoutChangedEvent event) {
        // Loadout, equip and unequip changes refresh and animate even when the page is hidden. The
        // next show refreshes and animates again anyway.
        updateData();
        animate(0.1f);
    }

    @EventHandler
    public void onDroneEquipped(DroneEquippedEvent event) {
        updateData();
        animate(0.1f);
    }

    @EventHandler
    public void onDroneUnequipped(DroneUnequippedEvent event) {
        updateData();
        animate(0.1f);
    }

    @EventHandler
    public void onPartEnhanced(DronePartEnhancedEvent event) {
        // Enhancements and finds are ignored while hidden, because onShowComplete refreshes
        // everything when the page next appears.
        if (!isShown()) return;
        updateData();
    }

    @EventHandler
    public void onSearch(DronePartFoundEvent event) {
        if (!isShown()) return;
        updateData();
    }

    @EventHandler
    public void onCurrencyChanged(MissionCurrencyChangedEvent event) {
        if (!isShown()) return;

        // Only gear-wheel changes matter here. They rebuild the slots, which recomputes each
        // equipped slot's enhance notification; other currencies leave the page untouched.
        if (event.getCurrencyType() == CustomCurrency.GEAR_WHEEL) {
            updateDroneContainers(DronesManager.getCurrentLoadout());
        }
    }

    /**
     * Reads the current loadout once and pushes it to every section. The search button is
     * re-evaluated even when the "all found" button currently occupies its container.
     */
    private void updateData() {
        ItemLoadoutSaveData<String> loadoutSaveData = DronesManager.getCurrentLoadout();
        updateDroneContainers(loadoutSaveData);
        updateObtainedPartsCounterLabel();

        droneSpine.setData(loadoutSaveData);
        loadoutNameLabel.setText(loadoutSaveData.getTitle());

        updateSearchButtonContainer();

        searchForPartButton.reevaluate();

        updateEquippedEffects(loadoutSaveData);
    }

    /**
     * Three cases: when every part is obtained, the "all found" button is shown and its toast is
     * removed. When the only remaining parts are locked and cannot be drawn, the same button keeps
     * its toast explaining them. Otherwise the search button is shown.
     */
    private void updateSearchButtonContainer() {
        if (DronesManager.allPartsObtained()) {
            searchButtonContainer.setActor(allObtainedButton);
            allObtainedButton.setOnClick(null);
        } else if (DronesManager.hasOnlyLockedUndrawablePartsRemaining()) {
            searchButtonContainer.setActor(allObtainedButton);
        } else {
            searchButtonContainer.setActor(searchForPartButton);
        }
    }

    /**
     * Index i selects both the part type from CACHE and the loadout slot, so slot i must hold a
     * part of CACHE.get(i). For example, slot 0 belongs to CACHE's first type. A null slot shows
     * the empty view without a badge.
     */
    private void updateDroneContainers(ItemLoadoutSaveData<String> loadoutSaveData) {
        for (int i = 0; i < DronePartType.CACHE.size; i++) {
            DronePartType dronePartType = DronePartType.CACHE.get(i);

            DroneSlotContainer droneSlotContainer = dronePartContainersMap.get(dronePartType);
            String dronePartId = loadoutSaveData.getSlot(i);

            if (dronePartId == null) {
                droneSlotContainer.setEmpty();
                droneSlotContainer.showNotification(false);
            } else {
                droneSlotContainer.setData(DronesManager.getDroneSaveData(dronePartId));
                // An equipped slot's badge comes from the enhance notification provider for that
                // part type.
                droneSlotContainer.showNotification(NotificationsManager.getNotification(DronesEnhanceNotificationProvider.class).shouldShowNotif(dronePartType));
            }

            // Locking is applied after the data and does not depend on the slot being filled: a
            // type counts as locked while no part of it is owned.
            droneSlotContainer.setLocked(!DronesManager.ownsAny(dronePartType));
        }
    }

    private void updateObtainedPartsCounterLabel() {
        int currentlyObtainedPartsCount = DronesManager.getCurrentlyObtainedPartsCount();
        int maxPartsCount = DronesManager.getMaxPartsCount();

        // Renders as "current/max", for example 5 owned of 12 gives "5/12".
        obtainedPartsCounterLabel.setText(MiscUtils.append(currentlyObtainedPartsCount, "/", maxPartsCount));
    }

    private void updateEquippedEffects(ItemLoadoutSaveData<String> loadoutSaveData) {
        float overallOwnedBonus = DronesManager.getOverallOwnedBonus();

        // The percentage string fills the placeholder of the BASE_STAT_BONUS_N text set when the
        // label was made.
        overallOwnedBonusLabel.format(MiscUtils.formatPercent(overallOwnedBonus, true, true));

        // The list is rebuilt from scratch: old rows are released, then each equipped part adds
        // one row per global boost and one per fight boost. Empty slots are skipped.
        equippedEffectsBlock.freeRows();
        for (String id : loadoutSaveData.getSlots()) {
            if (id == null) continue;

            DronePartData partData = DronesManager.getPartData(id);
            for (IMissionBooster globalBoost : partData.getGlobalBoosts()) {
                BoostInfoLabelContainer infoLabelContainer = equippedEffectsBlock.addRow();
                infoLabelContainer.setData(globalBoost.getDescription());
            }

            for (FightBoostData fightBoost : partData.getFightBoosts()) {
                BoostInfoLabelContainer infoLabelContainer = equippedEffectsBlock.addRow();
                infoLabelContainer.setData(fightBoost.getDescription());
            }
        }

        // When no equipped part has boosts, for example when every slot is empty, the whole block
        // is hidden instead of showing an empty header.
        boolean hasEffects = equippedEffectsBlock.getRowsContainer().getWidgets().size > 0;
        equippedEffectsBlock.setVisible(hasEffects);
    }


    /**
     * Hides the slot columns and the drone so the animation can reveal them, and nothing flashes
     * in its final position first.
     */
    private void setupAnimation() {
        leftSlotsSegment.setVisible(false);
        rightSlotsSegment.setVisible(false);
        droneSpine.setVisible(false);
    }

    @Override
    public void animate(float delay) {
        setupAnimation();
        // The reveal is posted with Gdx.app.postRunnable, so it runs on the render thread at the
        // start of a later frame, after the hiding above has taken effect.
        Gdx.app.postRunnable(() -> {
            animateSlotSegments(delay, .35f);
            droneSpine.setVisible(true);
            droneSpine.animate(delay);
        });
    }

    /**
     * Guards against animation requested before constructDronePartContainersSegment has created
     * the columns, which an event can cause because the listener is registered in the constructor.
     */
    private void animateSlotSegments(float delay, float duration) {
        if (leftSlotsSegment == null || rightSlotsSegment == null) {
            return;
        }
        leftSlotsSegment.setVisible(true);
        rightSlotsSegment.setVisible(true);
        // The two columns receive mirrored offsets (300/30 and -300/-30), so they slide in from
        // opposite sides over the same 0.35 second duration.
        MiscUtils.slideActorIn(leftSlotsSegment, 300, 30f, delay, duration);
        MiscUtils.slideActorIn(rightSlotsSegment, -300, -30f, delay, duration);
    }

    /**
     * The cost comes from DronesManager at construction, and a click delegates to
     * DronesManager.searchForPart. The button is registered with the search notification provider
     * for its badge, and it listens for cost-change events to re-evaluate itself.
     */
    public static class SearchForPartButton extends JuicyCostButton implements EventListener {

        public SearchForPartButton() {
            super(new JuicyCostButton.Builder()
                    .style(OffsetButton.Style.BLUE_JUICY_50_20)
                    .font(GameFont.STROKED_24)
                    .additionalFont(GameFont.STROKED_28)
                    .layoutType(CostOffsetButton.LayoutType.TEXT_ABOVE_ICON_WITH_TEXT)
                    .text(I18NKeys.SEARCH_FOR_PART.getKey()));

            setCost(DronesManager.getPartSearchCost());
            setOnClick(DronesManager::searchForPart);

            NotificationsManager.registerButton(DronesSearchNotificationProvider.class, this);
            API.get(EventModule.class).registerEventListener(this);
        }

        @EventHandler
        public void onDroneSearchForPartCostChanged(DroneSearchForPartCostChangedEvent event) {
            reevaluate();
        }

        @Override
        public void reevaluate() {
            // Once every droppable part is obtained, the button is forced to look disabled.
            // Otherwise the base cost button decides its state.
            if (DronesManager.allDroppablePartsObtained()) {
                visuallyDisable();
            } else {
                super.reevaluate();
            }
        }
    }

    /**
     * A slot holds either the filled part view or the empty view in a single container. The lock
     * overlay and the notification badge are free actors drawn over it.
     */
    public static class DroneSlotContainer extends Table implements IDataContainer<DronePart>, IAnimatable {

        private final DronePartType partType;
        private final DronePartContainer dronePartContainer;
        private final DronePartEmptyView emptyView;
        private final InvLockedComponent lockedComponent;
        private final NotificationWidget.Wrapper notificationWrapper;
        private final Container<Actor> container;

        @Getter
        private DronePart data;

        public DroneSlotContainer(DronePartType partType) {
            this.partType = partType;

            setBackground(Resources.getDrawable("ui-drones-gear-item-bg", Color.valueOf("#00000033")));

            dronePartContainer = new DronePartContainer();

            emptyView = new DronePartEmptyView();
            emptyView.setData(partType);
            lockedComponent = new InvLockedComponent();

            container = new Container<>();
            container.fill();
            // The bottom padding is smaller than the other sides, so the inner view sits slightly
            // lower inside the gear background.
            add(container).pad(9f, 9f, 2f, 9f).grow();

            notificationWrapper = new NotificationWidget.Wrapper();
            notificationWrapper.addNotificationWidget(INotificationProvider.Priority.ORANGE);
            // The badge wrapper is added as a plain actor rather than a cell, so it overlays the
            // slot without affecting its layout.
            addActor(notificationWrapper);

            // New slots start in the empty state, with a click handler already attached.
            setEmpty();
        }

        public void showNotification(boolean show) {
            notificationWrapper.getNotificationWidget().setVisible(show);
        }

        @Override
        public void setData(DronePart data) {
            this.data = data;

            // A null part falls back to the empty view, so callers can pass lookup results
            // straight through.
            if (data == null) {
                setEmpty();
                return;
            }

            container.setActor(dronePartContainer);
            dronePartContainer.setData(data);
            // The click handler captures this part, so it is replaced on every setData call and
            // always opens the equip dialog for the current part.
            dronePartContainer.setOnClick(() -> {
                DroneEquipDialog droneEquipDialog = DialogManager.get(DroneEquipDialog.class);
                droneEquipDialog.setData(data);
                droneEquipDialog.show();
            });
        }

        public void setLocked(boolean locked) {
            if (locked) {
                // Group.addActor first detaches an actor from its old parent, so repeated lock
                // calls do not stack overlays. removeActor has no effect when the overlay is
                // absent.
                addActor(lockedComponent);
            } else {
                removeActor(lockedComponent);
            }
        }

        @Override
        public void setEmpty() {
            data = null;
            container.setActor(emptyView);
            // The handler is rebuilt on every setEmpty. If a part of this type is owned, the equip
            // dialog opens with the first owned part's save data. Otherwise an 800-wide toast
            // shows the unlock message formatted with the part type id.
            emptyView.setOnClick(() -> {
                if (DronesManager.ownsAny(partType)) {
                    DronePartData droneData = DronesManager.getFirstOwnedPartData(partType);
                    DronePart droneSaveData = DronesManager.getSaveData().getItem(droneData.getId());

                    DroneEquipDialog droneEquipDialog = DialogManager.get(DroneEquipDialog.class);
                    droneEquipDialog.setData(droneSaveData);
                    droneEquipDialog.show();
                } else {
                    String i18nKey = I18NKeys.UNLOCK_AFTER_OBTAINING_PART.getKey();
                    CharSequence localizedLockString = API.get(Localization.class).format(i18nKey, partType.getId());
                    ToastSystem.getInstance().showToast(this, localizedLockString, 800f, GameFont.BOLD_24, ColorLibrary.WHITE.getColor());
                }
            });
        }

        @Override
        public void animate(float delay) {
            // Empty slots do not bounce; only slots holding a part play the boink.
            if (data == null) return;

            MiscUtils.boinkActor(this, 0.3f, delay, false);
        }
    }

    /**
     * A wrapped, left-aligned line for one boost description. Long texts break over several lines
     * within the row's padding.
     */
    public static class BoostInfoLabelContainer extends Table {

        private final ILabel descriptionLabel;

        static {
            // Runs once when the class is initialised and registers a factory with the engine's
            // widget pool.
            Pooling.WIDGET_POOL.addPool(BoostInfoLabelContainer::new, BoostInfoLabelContainer.class);
        }

        public BoostInfoLabelContainer() {
            descriptionLabel = Labels.make(GameFont.BOLD_24, Color.valueOf("#453735"));
            descriptionLabel.setWrap(true);
            descriptionLabel.setAlignment(Align.left);

            add(descriptionLabel).pad(10f, 20f, 10f, 20f).grow();
        }

        public void setData(CharSequence description) {
            descriptionLabel.setText(description);
        }
    }

    /**
     * A pressable placeholder for an unfilled slot. It shows the rarity background of its part
     * type behind that type's empty-slot icon.
     */
    public static class DronePartEmptyView extends PressableTable implements IDataContainer<DronePartType> {

        private final RarityBackgroundComponent rarityBackgroundComponent;
        @Getter
        private final BackgroundScaleProvider scaleProvider;
        private final Image icon;

        public DronePartEmptyView() {
            rarityBackgroundComponent = new RarityBackgroundComponent();
            addActor(rarityBackgroundComponent);

            scaleProvider = new BackgroundScaleProvider(rarityBackgroundComponent);

            icon = new Image();
            icon.setScaling(Scaling.fit);
            // The icon is sized to 70% of this view's width and height, and Scaling.fit keeps its
            // aspect ratio inside that box.
            add(icon).size(Value.percentWidth(0.7f, this), Value.percentHeight(0.7f, this));
        }

        @Override
        public void setData(DronePartType partType) {
            // The icon is cleared first, so a null type leaves the view blank instead of keeping
            // the previous icon.
            setEmpty();

            if (partType == null) return;

            // The background style comes from the rarity DronesManager reports for this part type.
            RarityStyle rarityStyle = DronesManager.getRarity(partType).getStyle();
            rarityBackgroundComponent.setBackground(rarityStyle);

            icon.setDrawable(partType.getEmptyIcon());
        }

        @Override
        public void setEmpty() {
            // Only the icon is cleared; the rarity background keeps its last style.
            icon.setDrawable(null);
        }
    }
}
