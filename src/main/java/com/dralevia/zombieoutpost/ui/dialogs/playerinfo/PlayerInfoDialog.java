/*
 * Shows a player's profile in a dialog with a shared header above two tabs: a fight view and a
 * trade view. constructContent builds every widget once. The tab callbacks then only swap which
 * header layer, level badge, stats strip, scroll pane and overlay are attached, so switching tabs
 * never rebuilds anything. Data comes either as a ready IPlayerInfoDialogData or as an account id;
 * requestData resolves an id from local save data or from the server. Either way the data lands in
 * the shared data field, and update pushes it into the widgets of both tabs at once.
 */
package com.dralevia.zombieoutpost.ui.dialogs.playerinfo;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;
import com.esotericsoftware.spine.Skin;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.engine.utils.NetworkConnectivity;
import com.dralevia.zombieoutpost.clans.ClanRole;
import com.dralevia.zombieoutpost.clans.ClanRoleBadgeWidget;
import com.dralevia.zombieoutpost.clans.ClansRoleManager;
import com.dralevia.zombieoutpost.data.PlayerInfoData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.missions.save.ItemLoadoutSaveData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.leaderboard.RemoteSaveDataManager;
import com.dralevia.zombieoutpost.logic.livefight.LiveFightSystem;
import com.dralevia.zombieoutpost.logic.missions.MStat;
import com.dralevia.zombieoutpost.logic.missions.MilitaryGear;
import com.dralevia.zombieoutpost.logic.missions.TacticalItem;
import com.dralevia.zombieoutpost.pets.data.Pet;
import com.dralevia.zombieoutpost.pets.ui.dialogs.info.PetInfoDialog;
import com.dralevia.zombieoutpost.specialization.data.SpecializationType;
import com.dralevia.zombieoutpost.ui.CharacterEquippedWidget;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.TableWithPointer;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.dialogs.AUniversalDialog;
import com.dralevia.zombieoutpost.ui.dialogs.info.tactical.TacticalInfoDialog;
import com.dralevia.zombieoutpost.ui.dialogs.missions.BaseStatsContainer;
import com.dralevia.zombieoutpost.ui.dialogs.missions.MilitaryGearItemInfoDialog;
import com.dralevia.zombieoutpost.ui.dialogs.missions.StatsDetailedInfoDialog;
import com.dralevia.zombieoutpost.ui.widgets.DroneSpine;
import com.dralevia.zombieoutpost.ui.widgets.ImageLabelWidget;
import com.dralevia.zombieoutpost.ui.widgets.SpineLabelWidget;
import com.dralevia.zombieoutpost.ui.widgets.UniversalPageTabsLayer;
import com.dralevia.zombieoutpost.ui.widgets.characeter.avatar.OnlineWidget;
import com.dralevia.zombieoutpost.ui.widgets.characeter.avatar.PlayerAvatarWidget;
import com.dralevia.zombieoutpost.ui.widgets.characeter.avatar.TitleWidget;
import com.dralevia.zombieoutpost.ui.widgets.loadout.display.BookLoadoutDisplayWidget;
import com.dralevia.zombieoutpost.ui.widgets.loadout.display.HerbLoadoutDisplayWidget;
import com.dralevia.zombieoutpost.ui.widgets.loadout.display.MilitaryGearsLoadoutWidget;
import com.dralevia.zombieoutpost.ui.widgets.loadout.display.MilitaryGearsLoadoutWidgetConfig;
import com.dralevia.zombieoutpost.ui.widgets.loadout.display.PetLoadoutDisplayWidget;
import com.dralevia.zombieoutpost.ui.widgets.loadout.display.TacticalLoadoutDisplayWidget;
import com.dralevia.zombieoutpost.ui.widgets.loadout.display.TradeGearLoadoutDisplayWidget;

public class PlayerInfoDialog extends AUniversalDialog {

    /**
     * Passed as the first argument of setSpineScale for each pooled pet actor built in
     * initMilitaryGearDisplayLayer.
     */
    private static final float PET_SCALE = 130;

    /**
     * Holds the profile currently shown. The item click handlers and the stats info button read it
     * when tapped, not when built, so they follow the latest setData or server response.
     */
    public final PlayerInfoDialogData data = new PlayerInfoDialogData();

    /**
     * Holds the fight tab first and the trade tab second; openTab relies on this order when it
     * maps InitialTab to selectFirstTab or selectSecondTab.
     */
    private final UniversalPageTabsLayer tabsLayer;

    // Display segment
    private Table displaySegment;
    private PlayerInfoWidget playerInfoWidget;
    /**
     * Shown in the header's level slot only in trade view, where setTradeView puts it into
     * levelWidgetContainer.
     */
    private Table tradeLevelWidget;
    private Table adventureLevelWidget;
    /**
     * Stacks the optional adventure badge above the mission badge and fills the header's level
     * slot in fight view.
     */
    private Table fightLevelWidget;
    /**
     * Fill-parent overlay that setFightView adds to displaySegment as a free actor rather than a
     * cell. It carries the character dummy, the drone and the pets.
     */
    protected Table militaryGearDisplayLayer;
    private Table tradeGearDisplayLayer;
    private CharacterEquippedWidget militaryGearPlayerDummy;
    private CharacterEquippedWidget tradeGearPlayerDummy;
    private ILabel tradeLevelLabel;
    private ILabel missionLevelLabel;
    private ILabel adventureLevelLabel;
    private ILabel namespaceLabel;
    private DroneSpine droneSpine;
    /**
     * Single slot whose actor is swapped between fightLevelWidget and tradeLevelWidget, so the two
     * badges never show together.
     */
    private Container<Table> levelWidgetContainer;
    private SpineLabelWidget powerWidget;
    private Table powerWidgetLayer;
    private ImageLabelWidget profitWidget;
    private Table profitWidgetLayer;
    /**
     * Kept so setAdventureLevel can empty this cell when there is no adventure level and put the
     * badge back later without rebuilding the column.
     */
    private Cell<Table> adventureLevelWidgetCell;

    /**
     * Fixed pool of five pet actors built once. updatePets reuses them by slot index instead of
     * creating actors per profile.
     */
    private Array<SpineActor> petsArray;
    private Table petsSegment;

    // Stats segment
    private Image specializationIcon;
    private Image specializationPattern;
    private Table powerInfoSegment;
    private Table statsWrapper;
    private Table infoContent;
    private BaseStatsContainer baseStatsSegment;

    // Fight content
    private MilitaryGearsLoadoutWidget militaryGearLoadout;
    private BookLoadoutDisplayWidget bookLoadout;
    private HerbLoadoutDisplayWidget herbLoadout;
    private TacticalLoadoutDisplayWidget tacticalLoadout;
    private PetLoadoutDisplayWidget petLoadout;
    private CustomScrollPane fightScrollPane;
    /**
     * Reassigned by setFightView each time the fight view is built, so it always points at the
     * cell that now holds the fight scroll pane.
     */
    protected Cell<CustomScrollPane> fightScrollPaneCell;

    // Trade content
    private TradeGearLoadoutDisplayWidget tradeGearLoadout;
    private TableWithPointer globalProfitSegment;
    private CustomScrollPane tradeScrollPane;
    /**
     * Reassigned by setTradeView on every switch to the trade view, in the same way as
     * fightScrollPaneCell.
     */
    protected Cell<CustomScrollPane> tradeScrollPaneCell;

    public PlayerInfoDialog() {
        makeTitleFancy();
        padTop(-50f);

        // Each provider supplies its tab's label content in both states. Only selection does work,
        // by calling setFightView or setTradeView; deselection is a no-op because the next view's
        // setup detaches the previous one itself.
        tabsLayer = new UniversalPageTabsLayer(new UniversalPageTabsLayer.IUniversalPageTabInfoProvider() {
            @Override
            public Table getSelectedContent() {
                String text = I18NKeys.FIGHT.getKey();
                return new UniversalPageTabsLayer.DefaultUniversalPageTabSelectedContent(text);
            }

            @Override
            public Table getDeselectedContent() {
                String text = I18NKeys.FIGHT.getKey();
                return new UniversalPageTabsLayer.DefaultUniversalPageTabDeselectedContent(text);
            }

            @Override
            public Runnable onSelect() {
                return () -> setFightView();
            }

            @Override
            public Runnable onDeselect() {
                return () -> {};
            }
        },
        new UniversalPageTabsLayer.IUniversalPageTabInfoProvider() {
            @Override
            public Table getSelectedContent() {
                String text = I18NKeys.TRADE.getKey();
                return new UniversalPageTabsLayer.DefaultUniversalPageTabSelectedContent(text);
            }

            @Override
            public Table getDeselectedContent() {
                String text = I18NKeys.TRADE.getKey();
                return new UniversalPageTabsLayer.DefaultUniversalPageTabDeselectedContent(text);
            }

            @Override
            public Runnable onSelect() {
                return () -> setTradeView();
            }

            @Override
            public Runnable onDeselect() {
                return () -> {};
            }
        });

        // Added straight to the dialog actor rather than into the content table, so the tabs sit
        // outside the content layout.
        dialog.addActor(tabsLayer);
    }

    @Override
    protected void constructContent(Table content) {
        displaySegment = constructDisplaySegment();

        // Tapping a gear fills the info dialog through DialogManager.get before show, so the
        // dialog opens with that gear.
        militaryGearLoadout = new MilitaryGearsLoadoutWidget(new MilitaryGearsLoadoutWidgetConfig(227, 224, 20, 20, 20, 20, 18f, 10f, 14f, 10f, 18f, 0f, 14f, 0f), (MilitaryGear gear) -> {
            DialogManager.get(MilitaryGearItemInfoDialog.class).setData(gear);
            DialogManager.show(MilitaryGearItemInfoDialog.class);
        });

        tacticalLoadout = new TacticalLoadoutDisplayWidget();

        tacticalLoadout.setOnItemClick((TacticalItem item) -> {
            // The inspection context is read from data at tap time, so the tactical dialog
            // reflects the profile currently open.
            DialogManager.get(TacticalInfoDialog.class).setData(item, data.getInspectionContext());
            DialogManager.show(TacticalInfoDialog.class);
        });

        petLoadout = new PetLoadoutDisplayWidget();
        petLoadout.setOnItemClick((Pet pet) -> {
            DialogManager.get(PetInfoDialog.class).setData(pet, data.getInspectionContext());
            DialogManager.show(PetInfoDialog.class);
        });

        bookLoadout = new BookLoadoutDisplayWidget();
        herbLoadout = new HerbLoadoutDisplayWidget();

        // Created empty here and filled only by setFightView or setTradeView, which clear and
        // rebuild its rows on each tab switch.
        infoContent = new Table();

        // These init calls must run before the tabs are assembled below and before any view
        // switch, because setFightView and setTradeView attach the segments and layers they
        // create.
        initTradeGearSegment();
        initPowerInfoSegment();
        initGlobalProfitSegment();

        initProfitWidgetLayer();
        initPowerWidgetLayer();

        initTradeGearDisplayLayer();
        initMilitaryGearDisplayLayer();

        // Fight tab body: military gear on top, then tacticals, then pets, each spanning the full
        // width.
        Table militaryGearTab = new Table();
        militaryGearTab.padTop(70);
        militaryGearTab.add(militaryGearLoadout).growX();
        militaryGearTab.row();
        militaryGearTab.add(tacticalLoadout).growX().spaceTop(30);
        militaryGearTab.row();
        militaryGearTab.add(petLoadout).growX().spaceTop(30);

        Table tradeGearTab = new Table();
        // The defaults give every row full width and the same spacing. The last row expands and
        // aligns top, so a short column stays at the top of its pane.
        tradeGearTab.padTop(30).defaults().growX().spaceTop(30);
        tradeGearTab.add(tradeGearLoadout);
        tradeGearTab.row();
        tradeGearTab.add(bookLoadout);
        tradeGearTab.row();
        tradeGearTab.add(herbLoadout).expandY().top();

        // Each tab body goes into its own scroll pane, so each tab keeps its own scroll position
        // and resetScrollPanesToTop handles them separately.
        fightScrollPane = WidgetLibrary.SCROLL_PANE(militaryGearTab);
        tradeScrollPane = WidgetLibrary.SCROLL_PANE(tradeGearTab);

        // Both sections share one fixed width. The header has a fixed height, while infoContent
        // holds whichever view is active.
        content.defaults().width(1393);
        content.add(displaySegment).height(674);
        content.row();
        content.add(infoContent);
    }

    private Table constructDisplaySegment() {
        playerInfoWidget = new PlayerInfoWidget();
        // childrenOnly lets touches reach the inner widgets while the card's own table ignores
        // them.
        playerInfoWidget.setTouchable(Touchable.childrenOnly);

        Image tradeLevelIcon = new Image(Resources.getDrawable("ui-icon-location-trade"));
        tradeLevelLabel = Labels.make(GameFont.STROKED_24, Color.WHITE);
        tradeLevelWidget = new Table();
        tradeLevelWidget.setBackground(Squircle.SQUIRCLE_50.getDrawable(Color.valueOf("#00000033")));
        tradeLevelWidget.defaults().space(50f);
        tradeLevelWidget.add(tradeLevelIcon).size(55, 65).padLeft(30);
        tradeLevelWidget.add(tradeLevelLabel).expand().right().padRight(30);

        Image missionLevelIcon = new Image(Resources.getDrawable("ui-looting-xp-icon"), Scaling.fit);
        missionLevelLabel = Labels.make(GameFont.STROKED_24, Color.WHITE);
        Table missionLevelWidget = new Table();
        missionLevelWidget.setBackground(Squircle.SQUIRCLE_50.getDrawable(Color.valueOf("#00000033")));
        missionLevelWidget.defaults().space(50f);
        missionLevelWidget.add(missionLevelIcon).size(55, 65).padLeft(30);
        missionLevelWidget.add(missionLevelLabel).expand().right().padRight(30);

        Image adventureLevelIcon = new Image(Resources.getDrawable("ui-trade-sweep-adventure-level-icon"), Scaling.fit);
        adventureLevelLabel = Labels.make(GameFont.STROKED_24, Color.WHITE);
        adventureLevelWidget = new Table();
        adventureLevelWidget.setBackground(Squircle.SQUIRCLE_50.getDrawable(Color.valueOf("#00000033")));
        // Unlike the trade and mission badges, this one uses 20 rather than 50 between icon and
        // label.
        adventureLevelWidget.defaults().space(20f);
        adventureLevelWidget.add(adventureLevelIcon).size(55, 65).padLeft(30);
        adventureLevelWidget.add(adventureLevelLabel).expand().right().padRight(30);

        fightLevelWidget = new Table();
        // The returned cell is kept in adventureLevelWidgetCell so setAdventureLevel can swap its
        // actor later.
        adventureLevelWidgetCell = fightLevelWidget.add(adventureLevelWidget);
        fightLevelWidget.row();
        fightLevelWidget.add(missionLevelWidget).expandX().right().space(10);

        levelWidgetContainer = new Container<Table>();
        levelWidgetContainer.fill();

        // Built from the realm key; update later calls format with the namespace id to fill in the
        // value.
        namespaceLabel = Labels.make(GameFont.STROKED_24, ColorLibrary.WHITE.getColor(), I18NKeys.REALM_N.getKey());

        Table namespaceLabelWrapper = new Table();

        namespaceLabelWrapper.add(namespaceLabel).padBottom(20f);
        namespaceLabelWrapper.row();
        namespaceLabelWrapper.add(levelWidgetContainer).expand().right();

        Table displaySegment = new Table();
        displaySegment.top().pad(28f, 32f, 28f, 32f);
        displaySegment.setBackground(Resources.getDrawable("ui-player-info-bg-art"));
        displaySegment.add(playerInfoWidget).height(274).minWidth(638f);
        // Empty expanding cell pushes the realm and level column to the right edge, away from the
        // player card.
        displaySegment.add().expandX();
        displaySegment.add(namespaceLabelWrapper).top();

        return displaySegment;
    }

    private void initTradeGearDisplayLayer() {
        tradeGearPlayerDummy = new CharacterEquippedWidget("character");

        Table dummyWrapper = new Table();
        dummyWrapper.setFillParent(true);
        // Anchored to the bottom center of the header, with a 50 gap below the character.
        dummyWrapper.add(tradeGearPlayerDummy).expand().bottom().padBottom(50f);

        tradeGearDisplayLayer = new Table();
        tradeGearDisplayLayer.setFillParent(true);
        tradeGearDisplayLayer.addActor(dummyWrapper);
    }

    private void initMilitaryGearDisplayLayer() {
        militaryGearPlayerDummy = new CharacterEquippedWidget("character");

        Table dummyWrapper = new Table();
        dummyWrapper.setFillParent(true);
        dummyWrapper.add(militaryGearPlayerDummy).expand().bottom().padBottom(50f);

        petsSegment = new Table();
        petsSegment.setFillParent(true);

        petsArray = new Array<>();
        // Five actors are pooled up front. updatePets indexes this array by loadout slot, so a
        // loadout is expected to have at most five slots.
        for (int i = 0; i < 5; i++) {
            SpineActor pet = new SpineActor();
            pet.setFromAssetRepository("character-pets");
            pet.addAnimation("idle", true);
            pet.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());
            pet.setSpineScale(PET_SCALE, 0, 0);

            petsArray.add(pet);
        }

        droneSpine = new DroneSpine();
        droneSpine.setSpineScale(0.8f, 0, -400);

        Table droneSpineWrapper = new Table();
        droneSpineWrapper.setFillParent(true);
        // The negative right padding shifts the drone right of the column's center.
        droneSpineWrapper.add(droneSpine).expand().top().padTop(100f).padRight(-500);

        militaryGearDisplayLayer = new Table();
        militaryGearDisplayLayer.setFillParent(true);
        // The addActor order sets drawing order: the dummy first, then the drone, then the pets on
        // top.
        militaryGearDisplayLayer.addActor(dummyWrapper);
        militaryGearDisplayLayer.addActor(droneSpineWrapper);
        militaryGearDisplayLayer.addActor(petsSegment);
    }

    private void initTradeGearSegment() {
        tradeGearLoadout = new TradeGearLoadoutDisplayWidget();
    }

    private void initProfitWidgetLayer() {
        profitWidget = new ImageLabelWidget.Builder().font(GameFont.STROKED_36)
                .iconPath("ui-profit-icon")
                .labelColor(ColorLibrary.WHITE.getColor())
                .iconSize(108).iconPad(0, -20, 12, 0).labelPad(0, 120, 0, 23)
                .labelAlignment(Align.right)
                .build();

        profitWidget.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#4a3427")));

        Table profitBg = new Table();
        profitBg.setBackground(Squircle.SQUIRCLE_80_TOP.getDrawable(ColorLibrary.WHITE.getColor()));
        profitBg.add(profitWidget).height(90f).minWidth(335).pad(30, 60, 0, 34f);

        profitWidgetLayer = new Table();
        profitWidgetLayer.setFillParent(true);
        // The negative top padding lifts the badge above the top edge of infoContent, so it
        // straddles the border between header and info area.
        profitWidgetLayer.add(profitBg).expandY().top().padTop(-90f);
    }

    private void initPowerWidgetLayer() {
        powerWidget = new SpineLabelWidget.Builder().font(GameFont.STROKED_36)
                .iconPath("ui-power-icon")
                .animation("idle-static")
                .labelColor(ColorLibrary.WHITE.getColor())
                .spineSize(108)
                .spineScale(1f, 15f, 6f)
                .labelPad(0, 120, 0, 23)
                .labelAlignment(Align.right)
                .build();

        powerWidget.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#4a3427")));

        Table powerBg = new Table();
        powerBg.setBackground(Squircle.SQUIRCLE_80_TOP.getDrawable(ColorLibrary.WHITE.getColor()));
        powerBg.add(powerWidget).height(90f).minWidth(335).pad(30, 60, 0, 34f);

        powerWidgetLayer = new Table();
        powerWidgetLayer.setFillParent(true);
        powerWidgetLayer.add(powerBg).expandY().top().padTop(-90f);
    }

    private void initGlobalProfitSegment() {
        // One color is shared by the bubble and its pointer so the two draw as one shape.
        Color color = Color.valueOf("#dccbc1");
        ILabel label = Labels.make(GameFont.STROKED_36, ColorLibrary.WHITE.getColor(), I18NKeys.GLOBAL_PROFIT.getKey());

        TableWithPointer.Style style = TableWithPointer.Style.builder()
                .bubbleBackgroundPath(Squircle.SQUIRCLE_30.getRegionName())
                .bubbleBackgroundColor(Color.valueOf("#dccbc1"))
                .bottomPointerDrawablePath("ui-book-author-tip-arrow")
                .bottomPointerColor(color)
                .build();

        globalProfitSegment = new TableWithPointer(style);
        globalProfitSegment.getBubble().add(label);
        globalProfitSegment.setPointerAlignment(Align.top);
        globalProfitSegment.setPointerYOffset(10f);
    }

    private void initPowerInfoSegment() {
        specializationIcon = new Image();
        specializationIcon.setScaling(Scaling.fit);

        specializationPattern = new Image(Resources.getDrawable("player-specialization-widgets-player-info-pattern"));

        Table patternWrapper = new Table();
        patternWrapper.setFillParent(true);
        // The pattern stretches to the full height at a fixed 500 width, pinned to the left edge
        // under the specialization icon.
        patternWrapper.add(specializationPattern).growY().width(500f).expandX().left();

        PressableTable infoButton = new PressableTable();
        infoButton.setBackground(Resources.getDrawable("ui-looting-stats-info-icon"));
        // Opens the detailed stats dialog with both getStats and getRawStats from data, taken at
        // tap time.
        infoButton.setOnClick(() -> DialogManager.show(StatsDetailedInfoDialog.class)
                .setData(data.getStats(), data.getRawStats()));

        baseStatsSegment = new BaseStatsContainer();

        statsWrapper = new Table();
        statsWrapper.setBackground(Squircle.SQUIRCLE_60.getDrawable(Color.valueOf("#dccbc1")));
        statsWrapper.addActor(patternWrapper);
        // The left padding leaves room for the specialization icon. That icon is a free actor
        // positioned by updateSpecializationIcon, not by a cell.
        statsWrapper.add(baseStatsSegment).grow().padLeft(175);
        statsWrapper.addActor(specializationIcon);

        powerInfoSegment = new Table();
        powerInfoSegment.add(statsWrapper).grow();
        powerInfoSegment.add(infoButton).size(118).spaceLeft(39f);
    }

    @Override
    protected String getDialogTitle() {
        return I18NKeys.PLAYER_DETAILS.getKey();
    }

    protected void setFightView() {
        // Both header layers are detached first, so only the fight layer is attached afterwards
        // whatever the previous view was.
        removeAllDisplayLayers();

        displaySegment.addActor(militaryGearDisplayLayer);
        levelWidgetContainer.setActor(fightLevelWidget);

        // reset drops all children, including the overlay added earlier with addActor, and the
        // table's own settings. That is why padding, alignment and defaults are set again right
        // after.
        infoContent.reset();
        infoContent.padTop(53).padBottom(40).top();
        infoContent.defaults().padLeft(60).padRight(60);
        infoContent.add(powerInfoSegment).padLeft(58).padRight(58).growX().height(116);
        infoContent.row();
        // The fixed height makes long loadouts scroll inside the pane. The returned cell is kept
        // in fightScrollPaneCell.
        fightScrollPaneCell = infoContent.add(fightScrollPane).growX().height(1210).spaceTop(10);
        // Added as a free actor after the rows, so it draws over them and is not placed by the
        // cell layout.
        infoContent.addActor(powerWidgetLayer);
    }

    protected void setTradeView() {
        removeAllDisplayLayers();

        displaySegment.addActor(tradeGearDisplayLayer);
        levelWidgetContainer.setActor(tradeLevelWidget);

        // clearChildren removes every child, including the previous view's overlay, but keeps
        // table settings; the settings are still reapplied to match setFightView.
        infoContent.clearChildren();
        infoContent.padTop(53).padBottom(40).top();
        infoContent.defaults().padLeft(60).padRight(60);
        infoContent.add(globalProfitSegment).minWidth(987).height(116);
        infoContent.row();
        tradeScrollPaneCell = infoContent.add(tradeScrollPane).growX().height(1210).spaceTop(10);
        infoContent.addActor(profitWidgetLayer);
    }

    private void removeAllDisplayLayers() {
        // removeActor on an actor that is not a child only returns false, so any starting state
        // ends with no layer attached.
        displaySegment.removeActor(militaryGearDisplayLayer);
        displaySegment.removeActor(tradeGearDisplayLayer);
    }

    public void setData(String gameAccountId) {
        setData(gameAccountId, null);
    }

    /**
     * The tab is chosen first, then the loading state is shown. The runnable given to
     * setLoadingState repeats the request for the same account, and the request also starts at
     * once.
     */
    public void setData(String gameAccountId, InitialTab initialTab) {
        openTab(initialTab);
        resetScrollPanesToTop();

        setLoadingState(() -> requestData(gameAccountId));
        requestData(gameAccountId);
    }

    public void setData(IPlayerInfoDialogData data) {
        setData(data, null);
    }

    /**
     * Loads the given data into the dialog's own instance through setFrom, then refreshes every
     * widget at once without any request or loading state.
     */
    public void setData(IPlayerInfoDialogData data, InitialTab initialTab) {
        openTab(initialTab);
        resetScrollPanesToTop();

        this.data.setFrom(data);

        update();
    }

    private void openTab(InitialTab initialTab) {
        // A null tab leaves whichever tab was selected before.
        if (initialTab == null) return;

        switch (initialTab) {
            case FIGHT:
                tabsLayer.selectFirstTab();
                break;
            case TRADE:
                tabsLayer.selectSecondTab();
                break;
        }
    }

    private void resetScrollPanesToTop() {
        // postRunnable defers this to the next frame on the application thread, after the tab
        // switch and the new content have had a chance to lay the panes out.
        Gdx.app.postRunnable(() -> {
            resetScrollPaneToTop(fightScrollPane);
            resetScrollPaneToTop(tradeScrollPane);
        });
    }

    private void resetScrollPaneToTop(CustomScrollPane scrollPane) {
        // Returns early if the pane has not been built yet.
        if (scrollPane == null) return;

        scrollPane.setScrollY(0f);
        // Makes the drawn position jump to the new scroll value instead of easing toward it.
        scrollPane.updateVisualScroll();
    }

    /**
     * Fills both tabs on every call, whichever one is visible, so a later tab switch needs no new
     * data. The specialization icon is updated last.
     */
    protected void update() {
        playerInfoWidget.setData(data);
        namespaceLabel.format(data.getDisplayNamespaceId());

        updateFightData(data);
        updateTradeData(data);
        updateSpecializationIcon(data);
    }

    /**
     * Scales the icon drawable to 70 percent, centers it vertically and places its center at 7
     * percent of the strip's width. For a 100 by 100 drawable on a 1000 by 116 strip, it becomes
     * 70 by 70 at x 70 - 35 = 35 and y 58 - 35 = 23. The result depends on statsWrapper's size
     * from its latest layout.
     */
    public void updateSpecializationIcon(IPlayerInfoDialogData data) {
        SpecializationType specializationType = data.getSpecializationType();
        String iconPath = getSpecializationIconPath(specializationType);
        Drawable image = Resources.getDrawable(iconPath);
        String color = getSpecializationColor(specializationType);

        float imageWidth = image.getMinWidth() * 0.7f;
        float imageHeight = image.getMinHeight() * 0.7f;
        float xOffset =  statsWrapper.getWidth() * 0.07f - 0.5f * imageWidth;
        float yOffset = statsWrapper.getHeight() * 0.5f - 0.5f * imageHeight;

        specializationIcon.setDrawable(image);
        specializationIcon.setSize(imageWidth, imageHeight);
        specializationIcon.setPosition(xOffset, yOffset);

        // Tints the background pattern with the specialization's color, or with the fallback color
        // when no specialization is set.
        Color patternColor = Color.valueOf(color);
        specializationPattern.setColor(patternColor);
    }

    /**
     * A null specialization gets a basic icon instead of being dereferenced.
     */
    private String getSpecializationIconPath(SpecializationType specializationType) {
        if (specializationType == null) {
            return "player-specialization-widgets-mini-icon-basic-pi";
        }

        return specializationType.getIconPath();
    }

    private String getSpecializationColor(SpecializationType specializationType) {
        if (specializationType == null) {
            return "#dccbc1";
        }

        return specializationType.getColor();
    }

    /**
     * Feeds the fight header (drone, pets, dummy, levels, power), the three base stats and the
     * three loadout widgets. A stat missing from the map is shown as 0.
     */
    private void updateFightData(IPlayerInfoDialogData data) {
        droneSpine.setData(data.getCurrentDronesLoadout());
        updatePets(data);

        militaryGearPlayerDummy.updateWithOwnedCharacterData(data.getCharacter(), data.getCurrentMilitaryGearLoadout());

        missionLevelLabel.setText(data.getMissionLevel());
        setAdventureLevel(data.getAdventureLevel());
        powerWidget.setText(data.getPower());

        // set stats
        baseStatsSegment.setStat(MStat.HP, data.getStats().get(MStat.HP, 0f), false, false);
        baseStatsSegment.setStat(MStat.ATK, data.getStats().get(MStat.ATK, 0f), false, false);
        baseStatsSegment.setStat(MStat.DEF, data.getStats().get(MStat.DEF, 0f), false, false);

        militaryGearLoadout.setData(data);
        tacticalLoadout.setData(data.getCurrentTacticalsLoadout());
        petLoadout.setData(data.getCurrentPetsLoadout());
    }

    /**
     * The encounter id is turned by LiveFightSystem into zero-based location, level and encounter
     * indices, which are shown one-based and joined with dashes. An address of location 0, level
     * 2, encounter 4 shows as 1-3-5.
     */
    private void setAdventureLevel(int encounterId) {
        // -1 means the player has no adventure level
        if (encounterId == -1) {
            // Emptying the kept cell hides the badge while leaving the mission badge row in place.
            adventureLevelWidgetCell.setActor(null);
            return;
        }

        LiveFightSystem.EncounterAddress encounterAddress = LiveFightSystem.toEncounterAddress(encounterId);
        int locationIndex = encounterAddress.getLocationIndex() + 1;
        int levelIndex = encounterAddress.getLevelIndex() + 1;
        int encounterIndex = encounterAddress.getEncounterIndex() + 1;

        String adventureLevel = MiscUtils.append(locationIndex, "-", levelIndex).toString();
        adventureLevelLabel.setText(MiscUtils.append(adventureLevel, "-", encounterIndex));

        adventureLevelWidgetCell.setActor(adventureLevelWidget);
    }

    /**
     * Every pooled actor loses its tracks and skin and returns to setup pose, and petsSegment is
     * emptied, so pets from a previous profile never linger. A null loadout leaves the segment
     * empty.
     */
    private void updatePets(IPlayerInfoDialogData data) {
        for (SpineActor pet : petsArray) {
            pet.getState().clearTracks();
            pet.getSkeleton().setSkin((Skin) null);
            pet.getSkeleton().setSlotsToSetupPose();
        }

        petsSegment.clear();

        ItemLoadoutSaveData<Pet> currentPetsLoadout = data.getCurrentPetsLoadout();

        if (currentPetsLoadout == null) return;

        Array<Pet> slots = currentPetsLoadout.getSlots();

        for (int i = 0; i < slots.size; i++) {
            Pet pet = slots.get(i);

            if (pet == null) {
                continue;
            }

            // Actor i serves slot i, so an empty slot leaves its actor unattached while the other
            // pets keep their slot positions.
            SpineActor petActor = petsArray.get(i);
            petActor.getSkeleton().setSkin(pet.getName());
            // The idle animation is added again because clearTracks above removed it.
            petActor.addAnimation("idle", true);
            petsSegment.addActor(petActor);
        }

        // Positions are set for every slot index, empty ones included.
        updatingPetsPositions(slots.size);
    }

    /**
     * Even slots go left of center and step further left; odd slots go right and step further
     * right, all at height 80. With a width of 1400 the bases are 400 and 900, giving slot 0 at
     * 400, slot 1 at 965, slot 2 at 270 and slot 3 at 1095. With four slots the z indices are 0,
     * 3, 2 and 1; setZIndex changes nothing for an actor without a parent.
     */
    private void updatingPetsPositions(int petsPerLoadoutSize) {
        for (int i = 0; i < petsPerLoadoutSize; i++) {
            SpineActor pet = petsArray.get(i);

            // getWidth is the dialog's own width, so the spread depends on its current laid-out
            // size.
            float basePositionX = getWidth() / 2f - (300f) ;
            float basePositionX2 = getWidth() / 2f + (200f);

            float x;
            int zIndex;
            if (i % 2 == 0) {
                x = basePositionX - i * 65f;
                zIndex = i;
            } else {
                x = basePositionX2 + i * 65f;
                zIndex = petsPerLoadoutSize  - i;
            }

            pet.setPosition(x, 80f);
            pet.setZIndex(zIndex);
        }
    }

    /**
     * Feeds the trade tab: the dummy wearing the equipped trade gear, the loadout rows, the trade
     * level badge and the profit badge.
     */
    private void updateTradeData(IPlayerInfoDialogData data) {
        tradeGearPlayerDummy.updateForTradeGear(data.getEquippedTradeGear(), data.getCharacter());

        tradeGearLoadout.setData(data.getCurrentTradeGearLoadout());

        // The trade level is shown through GameData's level formatting rather than as raw number
        // text.
        tradeLevelLabel.setText(GameData.get().getFormattedLevelNumber(data.getTradeLevel()));
        profitWidget.setText(data.getProfit());
        bookLoadout.setData(data.getCurrentBooksLoadout());
        herbLoadout.setData(data.getCurrentHerbsLoadout());
    }

    /**
     * For the player's own account, the data comes from local save data and the main state is set
     * synchronously. For any other account, RemoteSaveDataManager is asked, and handle applies the
     * result, refreshes the widgets and then sets the main state.
     */
    public void requestData(String gameAccountId) {
        SaveData saveData = API.get(SaveData.class);

        // equals is called on the current account's id, so a null gameAccountId simply counts as
        // another account and goes to the server.
        if (saveData.getCurrentGameAccount().getGameAccountId().equals(gameAccountId)) {
            data.setFromCurrentPlayerData();
            update();

            setMainState();
        } else {
            RemoteSaveDataManager.requestPlayerInfoData(gameAccountId, new NetworkConnectivity.IServerCallback<PlayerInfoData>() {
                @Override
                public void handle(PlayerInfoData collected, int updateCounter) {
                    data.setFrom(collected);
                    update();

                    setMainState();
                }

                @Override
                public void cancelled() {

                }

                @Override
                public void failed(Throwable e) {

                }
            });
        }
    }

    @Override
    public void hide() {
        super.hide();

        // Zeroes the inherited lastReloadTime after the base hide has run.
        lastReloadTime = 0L;
    }

    @Override
    protected boolean isAsync() {
        return true;
    }

    /**
     * Header card with the avatar on the left and a column of username, optional clan row and
     * title on the right. The clan role badge is attached around the avatar.
     */
    public static class PlayerInfoWidget extends Table {
        private final ILabel usernameLabel;
        private final OnlineWidget onlineWidget;
        private final Table usernameWrapper;
        private final ClanInfoWidget clanInfoWidget;
        private final ClanRoleBadgeWidget clanRoleBadgeWidget;
        private final TitleWidget titleWidget;
        private final PlayerAvatarWidget playerAvatarWidget;
        private final Table infoWrapper;

        public PlayerInfoWidget() {
            setBackground(Squircle.SQUIRCLE_60.getDrawable(Color.valueOf("#00000033")));

            usernameLabel = Labels.make(GameFont.STROKED_24, ColorLibrary.WHITE.getColor());
            usernameLabel.setDynamic(true);

            onlineWidget = new OnlineWidget();

            usernameWrapper = new Table();
            usernameWrapper.setBackground(Squircle.SQUIRCLE_25.getDrawable(Color.valueOf("#00000033")));
            // The online indicator sits beside the username inside the same rounded strip.
            usernameWrapper.add(usernameLabel).grow().padLeft(20f).padTop(5f).padBottom(15f);
            usernameWrapper.add(onlineWidget).size(40f).padLeft(5f).padRight(10f);

            clanInfoWidget = new ClanInfoWidget();
            clanInfoWidget.setBackground(Squircle.SQUIRCLE_25.getDrawable(Color.valueOf("#00000033")));

            clanRoleBadgeWidget = new ClanRoleBadgeWidget(GameFont.STROKED_16);
            clanRoleBadgeWidget.setVisible(false);

            titleWidget = new TitleWidget();

            playerAvatarWidget = new PlayerAvatarWidget();
            playerAvatarWidget.setTouchable(Touchable.disabled);

            infoWrapper = new Table();
            // Every row of the info column gets the same 58 height, spacing and full width unless
            // it overrides them, as the title row does.
            infoWrapper.defaults().height(58f).space(18f).growX();

            pad(18f, 35f, 20f, 30f);
            add(playerAvatarWidget).size(180f);
            add(infoWrapper).grow().spaceLeft(34f);
            // The badge is wrapped with the avatar using negative bottom padding so it sits at the
            // avatar's lower left. It stays hidden until setData finds a visible role.
            UIUtils.wrap(clanRoleBadgeWidget, playerAvatarWidget).left().bottom().padBottom(-101f).width(200f);
        }

        /**
         * Rebuilds the column from scratch on each call, so the clan row appears only when hasClan
         * is true; clearChildren keeps repeated calls from stacking rows.
         */
        private void reconstructUsernameTitleWrapper(boolean hasClan) {
            infoWrapper.clearChildren();

            infoWrapper.add(usernameWrapper);

            if (hasClan) {
                infoWrapper.row();
                infoWrapper.add(clanInfoWidget);
            }

            infoWrapper.row();
            infoWrapper.add(titleWidget).height(50f).padLeft(10f).spaceTop(22f);
        }

        public void setData(IPlayerInfoDialogData data) {
            // getVisibleChatRole may yield null, and in that case the badge is hidden below.
            ClanRole clanRole = ClansRoleManager.getVisibleChatRole(data.getClanRole(), false);

            titleWidget.setData(data.getTitleName());
            playerAvatarWidget.setData(data);
            clanRoleBadgeWidget.setRole(clanRole);
            clanRoleBadgeWidget.setVisible(clanRole != null);
            usernameLabel.setText(data.getUsername());
            onlineWidget.setData(data.getUserId());
            clanInfoWidget.setData(data);

            // The column is rebuilt last, after every widget already holds the new data.
            reconstructUsernameTitleWrapper(data.hasClanInfo());
        }

    }

    /**
     * Lets callers choose which tab opens with the data; passing null keeps the tab that was
     * selected.
     */
    public enum InitialTab {
        FIGHT, TRADE
    }

}
