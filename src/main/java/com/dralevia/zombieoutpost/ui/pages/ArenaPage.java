/*
 * Runs the arena page, which stacks three parts: a pedestal scene showing the top three
 * leaderboard players, a bordered leaderboard panel with a league button, and a fame points train,
 * above a bottom row of arena buttons. When an ArenaDataLoadedEvent arrives, the cached
 * arena-enter data goes to LeaderboardController for the list, league name and stars. The pedestal
 * is then reset, its season timer resumed and its league animation set, and each of ranks one to
 * three is requested from the server. The replies fill the matching rank label, character model
 * and pet slot. Both the page and its FightButton subscribe to events when they are created, and
 * act closes the page once the arena is no longer active.
 */
package com.dralevia.zombieoutpost.ui.pages;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Scaling;
import com.esotericsoftware.spine.AnimationState;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.logic.GameObjectActor;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.engine.utils.NetworkConnectivity;
import com.dralevia.zombieoutpost.audio.AudioManager;
import com.dralevia.zombieoutpost.data.PlayerGeneralData;
import com.dralevia.zombieoutpost.data.PlayerInfoData;
import com.dralevia.zombieoutpost.data.PlayerMilitaryData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.arena.IFightData;
import com.dralevia.zombieoutpost.data.arena.PlayerFightData;
import com.dralevia.zombieoutpost.data.arena.leaderboard.ArenaLeaderboardData;
import com.dralevia.zombieoutpost.data.arena.leaderboard.ArenaLeaderboardPlayerData;
import com.dralevia.zombieoutpost.data.arena.response.ArenaEnterResponseData;
import com.dralevia.zombieoutpost.events.ArenaDataLoadedEvent;
import com.dralevia.zombieoutpost.events.missions.MissionCurrencyChangedEvent;
import com.dralevia.zombieoutpost.game.gamelogic.WorldInteraction;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.ArenaManager;
import com.dralevia.zombieoutpost.logic.OfferSystem;
import com.dralevia.zombieoutpost.logic.leaderboard.RemoteSaveDataManager;
import com.dralevia.zombieoutpost.logic.missions.MissionsManager;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrencyBank;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.missions.arena.ArenaFightNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.missions.arena.ArenaRewardsNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.missions.arena.ArenaShopNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.missions.arena.FightLogNotificationProvider;
import com.dralevia.zombieoutpost.ui.ArenaInfoDialog;
import com.dralevia.zombieoutpost.ui.CharacterEquippedWidget;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.buttons.IconOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.TextOffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.SetUsernameDialog;
import com.dralevia.zombieoutpost.ui.dialogs.arena.ArenaRewardsDialog;
import com.dralevia.zombieoutpost.ui.dialogs.arena.LeaguesDialog;
import com.dralevia.zombieoutpost.ui.dialogs.missions.FightsHistoryDialog;
import com.dralevia.zombieoutpost.ui.dialogs.playerinfo.PlayerInfoDialogOpener;
import com.dralevia.zombieoutpost.ui.main.APage;
import com.dralevia.zombieoutpost.ui.utils.ActorBoundToGameObject;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;
import com.dralevia.zombieoutpost.ui.widgets.TimerWidget;
import com.dralevia.zombieoutpost.ui.widgets.arena.ArenaLeaderboardRankWidget;
import com.dralevia.zombieoutpost.ui.widgets.arena.FamePointsTrain;
import com.lorbenia.talos.runtime.RuntimeContext;
import com.lorbenia.talos.runtime.assets.GameAsset;
import com.lorbenia.talos.runtime.assets.GameAssetType;
import com.lorbenia.talos.runtime.scene.GameObject;
import com.lorbenia.talos.runtime.scene.Prefab;
import com.lorbenia.talos.runtime.scene.SceneLayer;
import com.lorbenia.talos.runtime.scene.components.SpineRendererComponent;
import com.lorbenia.talos.runtime.scene.components.TransformComponent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the three sub-controllers and the fight button as fields so the event handler and other
 * screens can reach them through the getters below.
 */
public class ArenaPage extends APage implements EventListener, IMissionModePage {
    private static final Logger log = LoggerFactory.getLogger(ArenaPage.class);

    /**
     * Created in constructBottomPanelContent, so it stays null until the bottom panel has been
     * built.
     */
    private FightButton fightButton;

    /**
     * Both controllers are created in constructContent rather than in the constructor, and
     * onArenaDataLoadedEvent dereferences them, so an arena-data event handled before the content
     * is built would find them null.
     */
    private PedestalController pedestalController;
    private LeaderboardController leaderboardController;
    private FamePointsTrain famePointsTrain;

    public FightButton getFightButton () {
        return fightButton;
    }

    public LeaderboardController getLeaderboardController () {
        return leaderboardController;
    }

    public PedestalController getPedestalController() {
        return pedestalController;
    }

    public FamePointsTrain getFamePointsTrain () {
        return famePointsTrain;
    }

    /**
     * Subscribes once at construction, before any content exists, so ArenaDataLoadedEvent and any
     * other handled events are routed to this page from then on.
     */
    public ArenaPage() {
        API.get(EventModule.class).registerEventListener(this);
    }

    @Override
    protected void constructContent(Table contentTable) {
        // Each controller is created before its segment is built, because each construct method
        // fills widgets the controller owns, such as cachedStars or the arenaView actor.
        pedestalController = new PedestalController();
        leaderboardController = new LeaderboardController();
        Table pedestalSegment = pedestalController.constructPedestalSegment();
        Table leaderboardSegment = leaderboardController.constructLeaderboardSegment();
        famePointsTrain = new FamePointsTrain();

        // Pedestal is 980 tall; the negative top pads pull the leaderboard up 80 and the train up
        // 40, so each part overlaps the one above it.
        contentTable.add(pedestalSegment).growX().height(980);
        contentTable.row();
        contentTable.add(leaderboardSegment).grow().padTop(-80);
        contentTable.row();
        contentTable.add(famePointsTrain).growX().height(330).padTop(-40);
    }

    private IconOffsetButton arenaShopButton;

    public IconOffsetButton getArenaShopButton() {
        return arenaShopButton;
    }

    @Override
    protected void constructBottomPanelContent(Table bottomPanel) {
        // The local names do not match the actions: visitButton opens ArenaRewardsDialog,
        // shopButton opens FightsHistoryDialog, and only arenaShopButton opens ArenaShopPage. Each
        // is registered with the notification provider for the screen it opens.
        IconOffsetButton visitButton = new IconOffsetButton(OffsetButton.Style.WHITE_GRAY_35_30, "ui-arena-rewards-icon");
        visitButton.setOnClick(() -> DialogManager.show(ArenaRewardsDialog.class));
        NotificationsManager.registerButton(ArenaRewardsNotificationProvider.class, visitButton);

        // FightButton registers itself with ArenaFightNotificationProvider in its own constructor,
        // so that provider is also covered by the state refresh below.
        fightButton = new FightButton();

        IconOffsetButton shopButton = new IconOffsetButton(OffsetButton.Style.WHITE_GRAY_35_30, "ui-arena-log-icon");
        shopButton.setOnClick(() -> DialogManager.show(FightsHistoryDialog.class));
        NotificationsManager.registerButton(FightLogNotificationProvider.class, shopButton);

        arenaShopButton = new IconOffsetButton(OffsetButton.Style.WHITE_GRAY_35_30, "ui-arena-shop-icon");
        arenaShopButton.setOnClick(() -> PageManager.show(ArenaShopPage.class));
        NotificationsManager.registerButton(ArenaShopNotificationProvider.class, arenaShopButton);

        // Refreshing the four providers right after registration makes the badges match the
        // current state as soon as the panel is built, without waiting for a later change.
        NotificationsManager.updateButtonsState(FightLogNotificationProvider.class);
        NotificationsManager.updateButtonsState(ArenaRewardsNotificationProvider.class);
        NotificationsManager.updateButtonsState(ArenaFightNotificationProvider.class);
        NotificationsManager.updateButtonsState(ArenaShopNotificationProvider.class);

        // These defaults apply to every cell added afterwards. The empty add() therefore produces
        // a blank 190-wide leading cell, and only the fight button overrides the width, to 416.
        bottomPanel.defaults().expandY().top()
                .padTop(38).space(37)
                .width(190)
                .height(192);
        bottomPanel.add();
        bottomPanel.add(visitButton);
        bottomPanel.add(fightButton).width(416);
        bottomPanel.add(shopButton);
        bottomPanel.add(arenaShopButton);
    }

    @Override
    protected void initTopPanel() {
        // The base setup runs first, and then the shared player-info top panel from the base UI
        // layout replaces whatever topPanel it assigned.
        super.initTopPanel();
        topPanel = GameUI.get().getBaseUILayout().getPlayerInfoTopPanel();
    }

    @Override
    protected void initCurrencyArray() {
        // Order matters here: the top panel shows hard currency first, then fight vouchers.
        topPanelCurrencyArray.add(Currency.HC);
        topPanelCurrencyArray.add(CustomCurrency.FIGHT_VOUCHER);
    }

    @Override
    public void show() {
        super.show();

        // The username check runs before the progress update and the audio event; it only posts a
        // deferred dialog, so the rest of show is not blocked.
        promptForInterestingUsername();

        famePointsTrain.updateProgress();

        AudioManager.controller().postGlobalEvent(1793573917L);
    }
    /**
     * Prompts only when SetUsernameDialog.shouldDenyName rejects the saved username. The dialog is
     * opened through Gdx.app.postRunnable, which defers it to the next frame. Both the shown state
     * and the open-dialog check are therefore repeated inside the runnable, since the page may
     * have been hidden, or the dialog opened, in the meantime.
     */
    private void promptForInterestingUsername () {
        String pendingUsername = API.get(SaveData.class).get().getUsername();
        boolean needsToSetUsername = SetUsernameDialog.shouldDenyName(pendingUsername, true);

        if (!needsToSetUsername) {
            return;
        }

        if (DialogManager.isOpen(SetUsernameDialog.class)) {
            return;
        }

        Gdx.app.postRunnable(() -> {
            if (!isShown()) {
                // early return if not shown anymore
                return;
            }

            if (DialogManager.isOpen(SetUsernameDialog.class)) {
                // early return if already open
                return;
            }

            DialogManager.show(SetUsernameDialog.class);
        });
    }

    @Override
    public void hide() {
        super.hide();

        AudioManager.controller().postGlobalEvent(4006870889L);

        // When the player leaves the page with zero fight vouchers, a relevancy report with fixed
        // arguments is sent to OfferSystem; with one or more vouchers nothing is reported.
        if (CustomCurrencyBank.getAmount(CustomCurrency.FIGHT_VOUCHER) == 0) {
            API.get(OfferSystem.class).reportRelevancy(10, 5, 2.0F);
        }
    }

    @EventHandler
    public void onArenaDataLoadedEvent(ArenaDataLoadedEvent event) {
        // Refreshes every part from ArenaManager's cached data. The leaderboard is animated into
        // its new state, and both controllers receive the league. pedestalController.clear() runs
        // before updateTopPlayers so stale fight data cannot answer pedestal clicks while the new
        // player info is still loading.
        ArenaManager arenaManager = API.get(ArenaManager.class);
        ArenaEnterResponseData data = arenaManager.getCachedArenaEnterData();
        leaderboardController.updateLeaderboard(arenaManager.getLeaderboardData(), true);
        leaderboardController.updateLeague(data);
        pedestalController.clear();
        pedestalController.updateSeasonTimer();
        pedestalController.updateLeague(data);
        pedestalController.updateTopPlayers(data.getLeaderboardResponseModel().getPlayersData());
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // Checked every frame; while the arena reports active, nothing else happens here.
        if (API.get(ArenaManager.class).getArenaInfo().isActive()) {
            return;
        }

        // arena is no longer active: close the page if it is the current one
        if (equals(PageManager.getCurrentPage())) {
            // Dialogs are closed before the page, so none is left open over whatever page
            // PageManager shows next. A page that is not current is left alone.
            DialogManager.closeAll();
            PageManager.close();
        }
    }

    /**
     * The main fight button. Below its text it shows the current fight voucher count, updated
     * whenever MissionCurrencyChangedEvent reports a change to FIGHT_VOUCHER, and a click opens
     * ArenaOpponentsDialog.
     */
    public static final class FightButton extends TextOffsetButton implements EventListener {

        /**
         * Used only for the count part of the label, and only when the count is zero.
         */
        private static final Color NOT_AVAILABLE_TEXT_COLOR = Color.valueOf("#fe3f3f");
        private ILabel countLabel;
        /**
         * Despite its name this holds a Color, taken from the style's enabled border color in
         * setStyle; it colors the count when one or more vouchers remain, and also the "/" part.
         */
        private Color availableTextColorHex;

        public FightButton () {
            super(OffsetButton.Style.YELLOW_35_20, GameFont.BOLD_32, I18NKeys.FIGHT_EXCLAMATION.getKey());
            setTextColorAsBackground();

            setOnClick(() -> DialogManager.show(ArenaOpponentsDialog.class));
            NotificationsManager.registerButton(ArenaFightNotificationProvider.class, this);

            // countLabel is assigned only in buildInner, so this call depends on buildInner having
            // run during the superclass construction.
            updateCurrentFightVouchers();

            API.get(EventModule.class).registerEventListener(this);
        }


        @Override
        protected void buildInner(Table inner) {
            // Builds a voucher row of icon and count, placed under the label row that
            // super.buildInner creates. The label cell's padding and expansion are then removed so
            // the text and the voucher row sit close together.
            Image voucherIconImage = new Image(Resources.getDrawable("ui-blue-voucher-icon"), Scaling.fit);
            countLabel = Labels.make(GameFont.BOLD_32);

            Table voucherTable = new Table();
            voucherTable.defaults().space(10);

            voucherTable.add(voucherIconImage).size(77, 52);
            voucherTable.add(countLabel).padBottom(5);

            // Runs after the voucher table is prepared but before inner.row(), so the text label
            // gets the first row and the voucher row the second.
            super.buildInner(inner);

            inner.row();
            inner.add(voucherTable).padTop(-10);

            // labelCell is only valid after super.buildInner, which is why these adjustments come
            // last.
            labelCell.pad(0);
            labelCell.expand(false, false);
        }

        @Override
        public void setStyle(OffsetButton.Style style) {
            super.setStyle(style);

            availableTextColorHex = style.getEnabledBorderColor();
        }

        /**
         * Builds a color-marked string of the form count, "/", 1. For example, count 0 gives a red
         * "0" followed by "/1" in the available color; count 1 gives "1/1" entirely in the
         * available color.
         */
        public void setFightVoucherCount (int count) {
            Color textColor = count == 0 ? NOT_AVAILABLE_TEXT_COLOR : availableTextColorHex;
            CharSequence str = MiscUtils.append(
                    ColorLibrary.getText(textColor),
                    count,
                    ColorLibrary.getText(availableTextColorHex),
                    "/",
                    1
            );
            countLabel.setText(str);
        }

        public void updateCurrentFightVouchers () {
            int value = CustomCurrencyBank.getAmount(CustomCurrency.FIGHT_VOUCHER);
            setFightVoucherCount(value);
        }

        @EventHandler
        public void onCurrencyChanged (MissionCurrencyChangedEvent event) {
            // Other custom currencies also raise this event, so it is filtered to FIGHT_VOUCHER
            // before the label is recomputed.
            if (event.getCurrencyType().equals(CustomCurrency.FIGHT_VOUCHER)) {
                updateCurrentFightVouchers();
            }
        }
    }

    /**
     * Owns the leaderboard list container, the league name label and the three league stars, and
     * builds the bordered segment that holds them.
     */
    public static final class LeaderboardController {
        private final ArenaLeaderboardContainer leaderboardContainer;
        private final ILabel arenaNameLabel;

        /**
         * Filled with exactly three star images in constructLeaderboardSegment; updateLeague shows
         * the first N of them.
         */
        private final Array<Image> cachedStars;

        public ArenaLeaderboardContainer getLeaderboardContainer() {
            return leaderboardContainer;
        }

        public ILabel getArenaNameLabel() {
            return arenaNameLabel;
        }

        private LeaderboardController () {
            this.leaderboardContainer = new ArenaLeaderboardContainer();

            this.arenaNameLabel = Labels.make(GameFont.BOLD_28, Color.valueOf("#524a46"));

            this.arenaNameLabel.setAlignment(Align.center);

            this.cachedStars = new Array<>(3);
        }

        private Table constructLeaderboardSegment() {
            Table starsTable = new Table();
            starsTable.defaults().space(8);
            // Three stars are created, one per possible star count, and later hidden as needed
            // rather than being added or removed.
            for (int i = 0; i < 3; i++) {
                Image starImage = new Image(Resources.getDrawable("ui-item-star"));
                starImage.setScaling(Scaling.fit);

                cachedStars.add(starImage);

                starsTable.add(starImage).size(40, 40);
            }

            Image arenaButtonIcon = new Image(Resources.getDrawable("ui-arena-map-icon"), Scaling.fit);

            BorderedTable leaguesButton = new BorderedTable();
            leaguesButton.setPressedScale(0.98f);
            leaguesButton.padLeft(60).padRight(35);
            leaguesButton.set(
                    Squircle.SQUIRCLE_35_TOP.getDrawable(Color.valueOf("#f4e7de")),
                    Squircle.SQUIRCLE_35_BORDER_TOP.getDrawable(Color.valueOf("#453e3b"))
            );

            leaguesButton.add(arenaButtonIcon).size(65);
            leaguesButton.add(arenaNameLabel).grow().spaceLeft(23);
            leaguesButton.add(starsTable).spaceLeft(17);

            leaguesButton.setOnClick(() -> DialogManager.show(LeaguesDialog.class));

            Table topTable = new Table();
            // topTable fills the bordered table and is added as a free actor rather than a cell.
            // With padTop(-102) and a height of 110, the leagues button therefore pokes above the
            // panel's top edge.
            topTable.setFillParent(true);

            topTable.add(leaguesButton).minWidth(563).height(110).expand().top().padTop(-102);

            BorderedTable borderedTable = new BorderedTable();
            // A pressed scale of 1 keeps the large panel from shrinking when touched, unlike the
            // leagues button, which shrinks to 0.98.
            borderedTable.setPressedScale(1f);
            borderedTable.setBackground(Squircle.SQUIRCLE_50_TOP.getDrawable(ColorLibrary.WHITE.getColor()));
            borderedTable.setBorderDrawable(Squircle.SQUIRCLE_50_BORDER_TOP.getDrawable(Color.valueOf("#453e3b")));

            borderedTable.padBottom(20);
            borderedTable.add(leaderboardContainer).grow();

            borderedTable.addActor(topTable);

            return borderedTable;
        }

        /**
         * With animate set, the container plays its transition into the new data; otherwise
         * finalizeState jumps straight to the final layout.
         */
        public void updateLeaderboard(ArenaLeaderboardData data, boolean animate) {
            leaderboardContainer.setData(data);

            if (animate) {
                leaderboardContainer.animate();
            } else {
                leaderboardContainer.finalizeState();
            }
        }

        /**
         * The label text comes from the passed league, but the star count is read from
         * ArenaManager's cached enter data. These agree when called from onArenaDataLoadedEvent,
         * which passes that same cached object. For example, a star count of 2 shows stars 0 and 1
         * and hides star 2.
         */
        private void updateLeague(ArenaEnterResponseData arenaEnterResponseData) {
            int league = arenaEnterResponseData.getLeague();
            String leagueNameKey = MissionsManager.Leagues.getLeagueNameKey(league);

            Localization localization = API.get(Localization.class);

            CharSequence cs = localization.getTranslatedKey(leagueNameKey);
            arenaNameLabel.setText(cs);

            int star = MissionsManager.Leagues.LeaguesData.getStarsCount(API.get(ArenaManager.class).getCachedArenaEnterData().getLeague());
            for (int i = 0; i < cachedStars.size; i++) {
                cachedStars.get(i).setVisible(i < star);
            }

        }
    }

    /**
     * Owns the pedestal scene: a copied leaderboard prefab shown as a UI actor, the league
     * background animation, the season timer, and one character, pet and rank widget for each of
     * the three top ranks.
     */
    public static final class PedestalController {
        private final GameObjectActor arenaView;

        private final SpineRendererComponent leagueSpineComponent;

        private final TimerWidget seasonTimerWidget;

        private final CharacterController characterController;
        private final PetController petController;
        private final RankController rankController;

        private PedestalController() {
            // The completion callback is empty, so the timer reaching zero triggers nothing here;
            // the arena-inactive check in act handles closing the page.
            this.seasonTimerWidget = TimerWidget.MAKE_HORIZONTAL(GameFont.BOLD_28, () -> {
            }, ColorLibrary.WHITE.getColor(), ColorLibrary.WHITE.getColor());
            seasonTimerWidget.setTimeLeftLabel(I18NKeys.SEASON_ENDS_IN.getKey());

            seasonTimerWidget.setTimerKey("arena-seasonal-end");

            Resources resources = API.get(Resources.class);

            // The prefab is loaded synchronously on first use and then copied, so this actor gets
            // its own scene instance to modify.
            GameAsset<?> prefab = resources.getAssetOrLoadSync("leaderboard", GameAssetType.PREFAB);

            arenaView = new GameObjectActor(MiscUtils.copyPrefab((Prefab) prefab.getResource()));
            arenaView.setScaling(Scaling.fit);

            // The click is tested with Gdx.input's screen coordinates rather than the listener's
            // local x and y, because checkCharHit unprojects through the UI viewport itself.
            arenaView.addListener(new ClickListener() {

                final Vector2 temp = new Vector2();
                final Vector2 temp2 = new Vector2();

                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);

                    characterController.checkCharHit(temp.set(Gdx.input.getX(), Gdx.input.getY()));
                }
            });

            GameObject g = arenaView.getGameObject();

            // The "leaderboard-bg" child carries the spine renderer whose animation updateLeague
            // switches per league.
            GameObject leagueNode = g.getChildByName("leaderboard-bg", true);

            leagueSpineComponent = leagueNode.getComponent(SpineRendererComponent.class);

            // These inner controllers read arenaView in their constructors, so they must be
            // created after arenaView has been assigned above.
            this.characterController = new CharacterController();
            this.petController = new PetController();
            this.rankController = new RankController();
        }

        /**
         * Stacks three fill-parent layers: the scene actor, then the info-button overlay, then the
         * timer overlay, so the later ones draw on top. The bottom pad of 80 leaves room for the
         * leaderboard, which overlaps this segment.
         */
        private Table constructPedestalSegment() {
            Table base = new Table();
            base.setFillParent(true);

            base.add(arenaView).padTop(-125).padLeft(-16).grow();

            Table buttonsTable = constructPedestalOverlay();
            Table infoTable = constructTimerOverlay();

            Table root = new Table();
            root.padBottom(80);

            root.addActor(base);
            root.addActor(buttonsTable);
            root.addActor(infoTable);

            return root;
        }

        private Table constructPedestalOverlay() {
            PressableTable infoButton = WidgetLibrary.BLUE_INFO_BUTTON();
            // refreshData is called on the dialog instance before it is shown, so it opens with
            // current arena info instead of whatever it held last time.
            infoButton.setOnClick(() -> {
                ArenaInfoDialog arenaInfoDialog = DialogManager.get(ArenaInfoDialog.class);
                arenaInfoDialog.refreshData();
                DialogManager.show(arenaInfoDialog);
            });


            Table result = new Table();
            result.setFillParent(true);
            result.defaults().expand();

            result.add(infoButton).top().right().padTop(10).padRight(35);


            return result;
        }

        private Table constructTimerOverlay() {
            Table bgTable = new Table();
            // A translucent dark squircle behind the white timer text keeps it readable over the
            // scene.
            bgTable.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#00000090")));

            bgTable.add(seasonTimerWidget).height(80).padLeft(30).padRight(30).expandX().left();

            Table result = new Table();
            result.setFillParent(true);
            result.defaults().expand();

            result.add(bgTable).minWidth(500).top().padTop(55);
            return result;
        }

        /**
         * The timer only resumes; its countdown target comes from the "arena-seasonal-end" key set
         * in the constructor.
         */
        private void updateSeasonTimer() {
            seasonTimerWidget.resume();
        }

        private void updateLeague(ArenaEnterResponseData arenaEnterResponseData) {
            int league = arenaEnterResponseData.getLeague();
            String leagueAnimationName = MissionsManager.Leagues.getLeagueAnimationName(league);

            // Track 0 loops the league's animation, replacing whatever animation was set for the
            // previous league.
            leagueSpineComponent.animationState.setAnimation(0, leagueAnimationName, true);
        }

        /**
         * Looks up ranks 1 to 3 in the IntMap keyed by rank. A missing rank empties that pedestal
         * slot at once. Otherwise the player's info is requested from the server, and the callback
         * fills slot i when it replies, or empties it on failure or cancellation. Replies can come
         * back in any order, and each one updates only its own slot.
         */
        public void updateTopPlayers(IntMap<ArenaLeaderboardPlayerData> playersData) {
            for (int i = 0; i < TOP_PLAYERS_COUNT; ++i) {
                int rank = i + 1;
                ArenaLeaderboardPlayerData arenaLeaderboardPlayerData = playersData.get(rank, null);
                if (arenaLeaderboardPlayerData == null) {
                    setTopPlayerData(i, null);
                } else {
                    PlayerGeneralData playerGeneralData = arenaLeaderboardPlayerData.getPlayerGeneralData();
                    // A copy of the loop index that the anonymous callback can capture, since the
                    // loop variable itself changes.
                    int index = i;
                    RemoteSaveDataManager.requestPlayerInfoData(playerGeneralData.getUserId(), new NetworkConnectivity.IServerCallback<PlayerInfoData>() {
                        @Override
                        public void handle(PlayerInfoData playerInfoData, int errorCode) {
                            PlayerMilitaryData plrMilitaryData = playerInfoData.getMilitaryGearData();
                            // Combines the fetched military gear data with the leaderboard's
                            // general data to produce the IFightData that all three widget
                            // controllers consume.
                            PlayerFightData playerFightData = new PlayerFightData();

                            playerFightData.setMilitaryGearData(plrMilitaryData);
                            playerFightData.setGeneralData(playerGeneralData);

                            setTopPlayerData(index, playerFightData.generateFightData());
                        }

                        @Override
                        public void failed(Throwable t) {
                            setTopPlayerData(index, null);
                        }

                        @Override
                        public void cancelled() {
                            setTopPlayerData(index, null);
                        }
                    });
                }
            }
        }

        /**
         * Takes a 0-based slot index and pushes the same fight data, or null, to the rank label,
         * the character model and the pet slot. Each sub-controller converts the index to its own
         * key.
         */
        private void setTopPlayerData(int i, IFightData fightData) {
            rankController.updatePlayerNameAndVipStatus(i, fightData);
            characterController.updateCharacterForRank(i, fightData);
            petController.handlePetSlot(i, fightData);
        }

        /**
         * Only the fight data used for click hit-testing is dropped; the displayed characters and
         * rank labels stay as they are until setTopPlayerData replaces them.
         */
        public void clear() {
            characterController.charactersDataMap.clear();
        }

        private final static int TOP_PLAYERS_COUNT = 3;
        private final static int PEDESTAL_LEADERBOARD_INTERSECTION_HEIGHT = 80;

        public final class CharacterController {
            /**
             * Both maps are keyed by rank 1 to 3, not by the 0-based slot index.
             */
            private final IntMap<CharacterEquippedWidget> characterWidgetsMap = new IntMap<>();
            private final IntMap<IFightData> charactersDataMap = new IntMap<>();

            private CharacterController() {
                characterWidgetsMap.clear();

                Array<GameObject> characterSlotsArray = new Array<>();

                GameObject g = arenaView.getGameObject();

                for (int i = 0; i < TOP_PLAYERS_COUNT; ++i) {
                    // Each rank gets its own character widget, whose prefab is parented under the
                    // scene node "character-N" so it stands on that pedestal.
                    CharacterEquippedWidget characterEquippedWidget = new CharacterEquippedWidget("character");

                    characterWidgetsMap.put(i + 1, characterEquippedWidget);

                    GameObject slot = g.getChildByName("character-" + (i + 1), true);

                    characterSlotsArray.add(slot);

                    attachPrefabToSlot(characterSlotsArray.get(i), characterEquippedWidget.getPrefabGO());
                }
            }

            /**
             * Null data hides the character by deactivating its prefab and stores null, so
             * checkCharHit skips that rank. Otherwise the character is shown and redressed with
             * the player's character and current gear loadout.
             */
            private void updateCharacterForRank(int i, IFightData fightData) {
                int rank = i + 1;
                CharacterEquippedWidget characterEquippedWidget = characterWidgetsMap.get(rank);

                charactersDataMap.put(rank, fightData);

                GameObject prefabGO = characterEquippedWidget.getPrefabGO();

                if (fightData == null) {
                    prefabGO.active = false;
                } else {
                    prefabGO.active = true;
                    characterEquippedWidget.updateWithOwnedCharacterData(fightData.getCharacter(),
                            fightData.getMilitaryGearSaveData().getCurrentLoadout());
                }
            }

            /**
             * Converts the screen point in place into UI viewport coordinates, then tests ranks 1
             * to 3 in order. Only ranks with fight data are tested, each against the character
             * prefab with the fixed extents passed to WorldInteraction.hitTest. The first hit
             * opens that player's info and stops, so overlapping characters resolve to the lower
             * rank number.
             */
            private void checkCharHit(Vector2 tempCoord) {
                MiscUtils.uiViewport.unproject(tempCoord);

                for (int i = 1; i <= TOP_PLAYERS_COUNT; i++) {
                    IFightData playerData = charactersDataMap.get(i);
                    CharacterEquippedWidget characterEquippedWidget = characterWidgetsMap.get(i);
                    if (playerData != null && WorldInteraction.hitTest(characterEquippedWidget.getPrefabGO(), tempCoord.x, tempCoord.y, 200, 400, 0, 200)) {
                        PlayerInfoDialogOpener.show(playerData.getUserId(), true);
                        return;
                    }
                }
            }

            /**
             * Lowers the prefab 23 units from its current position and moves its spine rendering
             * to the "UI" sorting layer before parenting it to the slot. The offset is relative,
             * so each call shifts it again; the constructor calls this once per widget.
             */
            private void attachPrefabToSlot(GameObject arenaSlot, GameObject prefabGO) {
                SceneLayer uiLayer = RuntimeContext.getInstance().sceneData.getSceneLayerByName("UI");

                SpineRendererComponent renderer = prefabGO.getComponent(SpineRendererComponent.class);
                TransformComponent transformComponent = prefabGO.getComponent(TransformComponent.class);
                transformComponent.position.set(transformComponent.position.x, transformComponent.position.y - 23);
                renderer.setSortingLayer(uiLayer);

                arenaSlot.addGameObject(prefabGO);
            }
        }

        public final class PetController {
            /**
             * Indexed by 0-based slot, matching the index that handlePetSlot receives.
             */
            private final Array<GameObject> animalSlots = new Array<>();

            private PetController() {
                GameObject g = arenaView.getGameObject();

                animalSlots.clear();

                for (int i = 0; i < TOP_PLAYERS_COUNT; ++i) {
                    GameObject slot = g.getChildByName("animal-" + (i + 1), true);
                    animalSlots.add(slot);
                }
            }

            private void handlePetSlot(int i, IFightData fightData) {
                GameObject gameObject = animalSlots.get(i);

                // Any previous pet under this slot is removed first, so a null result leaves the
                // slot empty.
                gameObject.clearChildren(new Array<>());

                if (fightData == null) {
                    return;
                }

                fightData.getPetsSaveData().getCurrentLoadout();

                log.error("GET THE PET? is it single? Who knows");
            }

            private void setPetAnimations(SpineRendererComponent spineRenderer) {
                AnimationState animationState = spineRenderer.animationState;
                spineRenderer.applyAnimation = false;
                animationState.clearTracks();
                spineRenderer.skeleton.setSlotsToSetupPose();
                animationState.setAnimation(0, "idle", true);

                animationState.addListener(new AnimationState.AnimationStateAdapter() {

                    int targetLoop = MathUtils.random(3, 8);
                    int loopCounter = 0;

                    @Override
                    public void complete(AnimationState.TrackEntry entry) {
                        super.complete(entry);

                        loopCounter += 1;
                        if (loopCounter > targetLoop) {
                            animationState.addAnimation(0, "extra", false, 0f);
                            animationState.addEmptyAnimation(0, 0.0f, 0f);
                            animationState.addAnimation(0, "idle", true, 0f);

                            loopCounter = 0;
                            targetLoop = MathUtils.random(3, 8);
                        }
                    }
                });

                animationState.update(MathUtils.random(3f));
            }
        }

        /**
         * Creates one rank label widget for each top rank, each following its scene node
         * "character-N-text", and passes the fight data to it.
         */
        public final class RankController {
            private final IntMap<ArenaLeaderboardRankWidget> rankWidgetMap = new IntMap<>();

            public RankController() {
                rankWidgetMap.clear();

                for (int i = 0; i < TOP_PLAYERS_COUNT; ++i) {
                    ArenaLeaderboardRankWidget arenaLeaderboardRankWidget = createAndBindRankWidget(arenaView, "character-" + (i + 1) + "-text");
                    rankWidgetMap.put(i + 1, arenaLeaderboardRankWidget);
                }
            }

            private void updatePlayerNameAndVipStatus(int i, IFightData fightData) {
                // Converts the 0-based slot index to the rank key used by rankWidgetMap.
                ArenaLeaderboardRankWidget arenaLeaderboardRankWidget = rankWidgetMap.get(i + 1);
                arenaLeaderboardRankWidget.setData(fightData);
            }

            /**
             * Wraps the rank widget in an ActorBoundToGameObject targeted at the named scene node
             * through the UI viewport, so the widget tracks that node's screen position. Both the
             * wrapper and the widget are then added to arenaView.
             */
            private ArenaLeaderboardRankWidget createAndBindRankWidget(GameObjectActor arenaView, String path) {
                ArenaLeaderboardRankWidget characterRankWidget = new ArenaLeaderboardRankWidget();

                ActorBoundToGameObject actorBoundToGameObject = new ActorBoundToGameObject(characterRankWidget);
                actorBoundToGameObject.setTarget(arenaView.getGameObject().getChildByName(path, true), MiscUtils.uiViewport);
                arenaView.addActor(actorBoundToGameObject);

                arenaView.addActor(characterRankWidget);

                return characterRankWidget;

            }
        }
    }
}
