/*
 * Builds the missions hub page: a keys recharge banner on top and, below it, a scrolling column of
 * one row per mission mode plus a coming-soon card. Each row shows a progress number, a reward
 * badge and a click action that opens that mode's page. Page show events drive the refresh: on
 * show start every row is hidden, on show complete the rows pull fresh data, and on the next frame
 * they slide in from the left while the container's layout is switched off. The arena row also
 * tracks its own loading and cooldown state from the arena manager and refreshes again whenever an
 * arena data loaded event arrives. A LoadingLayer overlay animates a dotted loading label over the
 * arena row while its first request is in flight.
 */
package com.dralevia.zombieoutpost.ui.pages.missions.modes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.arena.response.ArenaEnterResponseData;
import com.dralevia.zombieoutpost.events.ArenaDataLoadedEvent;
import com.dralevia.zombieoutpost.game.gamelogic.EndlessGraveyardSystem;
import com.dralevia.zombieoutpost.game.gamelogic.LibraryRunSystem;
import com.dralevia.zombieoutpost.game.gamelogic.ZombieHuntSystem;
import com.dralevia.zombieoutpost.game.gamelogic.fights.PetRunSystem;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.ArenaManager;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.missions.arena.ArenaNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.missions.graveyard.EndlessGraveyardNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.missions.libraryrun.LibraryRunNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.missions.petrun.PetRunNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.missions.zombiehunt.ZombieHuntNotificationProvider;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.IAnimatable;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.main.APage;
import com.dralevia.zombieoutpost.ui.pages.ArenaPage;
import com.dralevia.zombieoutpost.ui.pages.IMissionModePage;
import com.dralevia.zombieoutpost.ui.pages.ModeWidgetStyle;
import com.dralevia.zombieoutpost.ui.pages.missions.ComingSoonWidget;
import com.dralevia.zombieoutpost.ui.pages.missions.EndlessGraveyardPage;
import com.dralevia.zombieoutpost.ui.pages.missions.LibraryRunPage;
import com.dralevia.zombieoutpost.ui.pages.missions.ZombieHuntPage;
import com.dralevia.zombieoutpost.ui.pages.petrun.PetRunPage;
import com.dralevia.zombieoutpost.ui.widgets.TimerWidget;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;
import com.dralevia.zombieoutpost.ui.widgets.ZombieHeadMovingBackground;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.Lockable;
import com.dralevia.zombieoutpost.ui.widgets.modes.AMissionRowWidget;

public class MissionModesPage extends APage implements IAnimatable, IMissionModePage {

    /**
     * Fixed height of each mode row and of the coming-soon card. WIDGET_SPACE is the vertical gap
     * between them.
     */
    private static final int WIDGET_HEIGHT = 435;
    private static final int WIDGET_SPACE = 50;

    // Keys
    private KeysRechargeWidget keysRechargeWidget;

    // Missions
    private ArenaMissionRowWidget arenaMissionRowWidget;
    private ZombieHuntMissionsRowWidget zombieHuntMissionsRowWidget;
    private EndlessGraveyardMissionsRowWidget endlessGraveyardMissionsRowWidget;
    private LibraryRunMissionsRowWidget libraryRunMissionsRowWidget;
    private PetRunMissionsRowWidget petRunMissionsRowWidget;

    /**
     * Holds only the five mode rows. animate and setPreAnimateState walk this container, so the
     * coming-soon card, which is added outside it, is neither hidden nor slid in.
     */
    private WidgetsContainer<AMissionRowWidget> container;

    private CustomScrollPane scrollPane;

    public ArenaMissionRowWidget getArenaMissionRowWidget() {
        return arenaMissionRowWidget;
    }

    public ZombieHuntMissionsRowWidget getZombieHuntMissionsRowWidget() {
        return zombieHuntMissionsRowWidget;
    }

    public EndlessGraveyardMissionsRowWidget getEndlessGraveyardMissionsRowWidget() {
        return endlessGraveyardMissionsRowWidget;
    }

    public LibraryRunMissionsRowWidget getLibraryRunMissionsRowWidget() {
        return libraryRunMissionsRowWidget;
    }

    public PetRunMissionsRowWidget getPetRunMissionsRowWidget() {
        return petRunMissionsRowWidget;
    }

    public MissionModesPage() {

        // The background is shifted up by the bottom panel's preferred height, and toBack keeps it
        // behind content added later.
        ZombieHeadMovingBackground background = new ZombieHeadMovingBackground();
        background.setOffsetY(GameUI.get().getBaseUILayout().getBottomPanel().getPrefHeight());
        addActor(background);
        background.toBack();


        // Rows are made invisible before the show transition, so the slide-in in animate starts
        // from a blank column.
        addOnShowStart(() -> setPreAnimateState());

        // These lambdas read the row fields only when the page is shown, so the rows must already
        // have been built by constructContent by then.
        addOnShowComplete(() -> {
            // A locked arena row is skipped, so no arena request is sent for it. The other rows
            // only recompute their progress label from local game state.
            if (!arenaMissionRowWidget.isLocked()) {
                arenaMissionRowWidget.updateData(null);
            }
            zombieHuntMissionsRowWidget.reevaluate();
            endlessGraveyardMissionsRowWidget.reevaluate();
            libraryRunMissionsRowWidget.reevaluate();
            petRunMissionsRowWidget.reevaluate();

            // Posting defers the slide-in to the next frame, after the refreshed rows have been
            // laid out.
            Gdx.app.postRunnable(this::animate);
        });
    }

    @Override
    public void hide() {
        super.hide();
        // Clearing here also drops the pending delayed action from animate that turns the
        // container's layout back on. The next animate turns layout off and schedules it again.
        container.clearActions();
    }

    @Override
    public void show() {
        super.show();
        // When the recharge flag is set, the recharged view and the flag reset are both deferred
        // to the next frame, so the flag is cleared only after that view has been applied.
        // Otherwise the countdown to the next recharge is shown right away.
        if (keysRechargeWidget.isRecharged()) {
            Gdx.app.postRunnable(() -> {
                keysRechargeWidget.setRechargedView();
                keysRechargeWidget.setRecharged(false);
            });
        } else {
            keysRechargeWidget.setNextRechargeView();
        }
    }

    @Override
    protected void constructContent(Table content) {
        setBackground(Resources.getDrawable("ui-white-pixel", Color.valueOf("#373331")));

        keysRechargeWidget = new KeysRechargeWidget();

        arenaMissionRowWidget = new ArenaMissionRowWidget();
        zombieHuntMissionsRowWidget = new ZombieHuntMissionsRowWidget();
        endlessGraveyardMissionsRowWidget = new EndlessGraveyardMissionsRowWidget();
        libraryRunMissionsRowWidget = new LibraryRunMissionsRowWidget();
        petRunMissionsRowWidget = new PetRunMissionsRowWidget();
        ComingSoonWidget comingSoonWidget = new ComingSoonWidget();

        // Rows are added in display order from top to bottom: graveyard, pet run, zombie hunt,
        // library run, arena. Reordering these calls changes both the column order and the
        // slide-in order.
        container = new WidgetsContainer<>(1);
        container.defaults().space(WIDGET_SPACE).growX().height(WIDGET_HEIGHT);

        container.add(endlessGraveyardMissionsRowWidget);
        container.add(petRunMissionsRowWidget);
        container.add(zombieHuntMissionsRowWidget);
        container.add(libraryRunMissionsRowWidget);
        container.add(arenaMissionRowWidget);

        Table contentTable = new Table();

        // The 100 bottom padding leaves room under the last card at the end of the scroll.
        contentTable.pad(30, 30, 100, 30);
        contentTable.top().defaults().growX();
        contentTable.add(container);
        contentTable.row();
        contentTable.add(comingSoonWidget).height(WIDGET_HEIGHT).spaceTop(WIDGET_SPACE);

        scrollPane = WidgetLibrary.SCROLL_PANE(contentTable);

        content.top();
        // The keys banner sits outside the scroll pane, so it stays fixed while the mode rows
        // scroll under it.
        content.add(keysRechargeWidget).growX().padTop(75).padBottom(10).height(170).padLeft(15).padRight(15);
        content.row();
        content.add(scrollPane).grow();
    }

    /**
     * Each scrollTo method centres its row vertically in the scroll pane. Calling one before
     * constructContent has run would hit a null scrollPane.
     */
    public void scrollToZombieHunt() {
        scrollPane.centerActorY(zombieHuntMissionsRowWidget);
    }

    public void scrollToEndlessGraveyard() {
        scrollPane.centerActorY(endlessGraveyardMissionsRowWidget);
    }

    public void scrollToPetRun() {
        scrollPane.centerActorY(petRunMissionsRowWidget);
    }

    public void scrollToLibraryRun() {
        scrollPane.centerActorY(libraryRunMissionsRowWidget);
    }

    public void scrollToArena() {
        scrollPane.centerActorY(arenaMissionRowWidget);
    }

    @Override
    protected void initCurrencyArray() {
        topPanelCurrencyArray.add(
                Currency.HC,
                Currency.RW
        );
    }

    @Override
    protected void initTopPanel() {
        // super runs first and the top panel is then replaced with the shared player info panel
        // from the base layout, so the replacement is not overwritten.
        super.initTopPanel();
        topPanel = GameUI.get().getBaseUILayout().getPlayerInfoTopPanel();
        topPanelGlossaryEnabled = false;
    }

    @Override
    protected void initBottomPanel() {
        bottomPanel = GameUI.get().getBaseUILayout().getBottomPanel();
    }

    @Override
    public void animate(float delay) {

        // Visibility is restored here because setPreAnimateState hid every row on show start.
        for (AMissionRowWidget widget : container.getWidgets()) {
            widget.setVisible(true);
        }
        // With layout off, the table does not move the rows back to their cells while their
        // positions are being animated.
        container.setLayoutEnabled(false);

        MiscUtils.slideChildrenInFromLeft(container, 1500, 50, 0.06f, 0.4f);

        // The delay must match the last two arguments to slideChildrenInFromLeft. With the five
        // rows, it comes to (5 - 1) * 0.06 + 0.4 = 0.64 seconds, and only after that is layout
        // turned back on and the hierarchy invalidated so the rows settle into their cells.
        float duration = (container.getWidgets().size - 1) * 0.06f + 0.4f;
        container.addAction(Actions.delay(duration, Actions.run(() -> {
            container.setLayoutEnabled(true);
            container.invalidateHierarchy();
        })));
    }

    private void setPreAnimateState() {
        // Actions left from an interrupted slide are cleared as well, so a new animation starts
        // from a clean state.
        for (AMissionRowWidget widget : container.getWidgets()) {
            widget.setVisible(false);
            widget.clearActions();
        }
    }

    /**
     * Reports false while the row is not built yet. The same holds for the other is*Locked checks.
     */
    public boolean isEndlessGraveyardLocked() {
        if (endlessGraveyardMissionsRowWidget != null) {
            return endlessGraveyardMissionsRowWidget.isLocked();
        }

        return false;
    }

    public boolean isLibraryRunLocked() {
        if (libraryRunMissionsRowWidget != null) {
            return libraryRunMissionsRowWidget.isLocked();
        }

        return false;
    }

    public boolean isPetRunLocked() {
        if (petRunMissionsRowWidget != null) {
            return petRunMissionsRowWidget.isLocked();
        }

        return false;
    }

    public boolean isZombieHuntLocked() {
        if (zombieHuntMissionsRowWidget != null) {
            return zombieHuntMissionsRowWidget.isLocked();
        }
        return false;
    }

    /**
     * Arena entry row. Unlike the other rows, its state depends on whether the arena is currently
     * active, on whether data is loading, and on the cached enter data held by ArenaManager.
     */
    public static class ArenaMissionRowWidget extends AMissionRowWidget implements EventListener {

        private TimerWidget timerWidget;
        /**
         * loadedOnce is set on the first finished request and keeps later refreshes from showing
         * the loading overlay again. loading is true only while the overlay is attached.
         */
        private boolean loadedOnce;
        private boolean loading;
        /**
         * Dim overlay used while the arena is inactive. It is created once and attached or removed
         * as the view changes.
         */
        private final Table cooldownLayer;
        private final LoadingLayer loadingLayer;

        public boolean isLoading() {
            return loading;
        }

        public boolean isLoadedOnce() {
            return loadedOnce;
        }

        public ArenaMissionRowWidget() {
            titleLabel.setText(I18NKeys.ARENA.getKey());

            cooldownLayer = new Table();
            cooldownLayer.setBackground(Squircle.SQUIRCLE_60.getDrawable(Color.valueOf("#00000077")));
            cooldownLayer.setFillParent(true);

            loadingLayer = new LoadingLayer();

            setStyle(ModeWidgetStyle.ARENA);

            setOnClick(() -> PageManager.show(ArenaPage.class));

            NotificationsManager.registerButton(ArenaNotificationProvider.class, this);

            // The widget registers itself as an event listener so that onArenaDataLoadedEvent can
            // run.
            EventModule eventModule = API.get(EventModule.class);
            eventModule.registerEventListener(this);
        }

        @Override
        public String getProgressComponentKey() {
            return I18NKeys.RANK.getKey();
        }

        @Override
        public void constructTitleSegment(Table titleHolder) {
            timerWidget = TimerWidget.MAKE_HORIZONTAL_WITH_ICON(GameFont.STROKED_24, GameFont.STROKED_24, Color.valueOf("#f4e7de"), Color.valueOf("#ffdb63"));
            timerWidget.left();
            timerWidget.pad(6, 6, 9 ,24);
            timerWidget.getTimerIconCell().size(80);
            timerWidget.setBackground(Squircle.SQUIRCLE_40.getDrawable(Color.valueOf("#00000033")));

            titleHolder.row();
            titleHolder.add(timerWidget).spaceTop(10).top();
        }

        @Override
        public void constructRewardBadge(Table badgeHolder) {
            badgeHolder.setBackground(Resources.getDrawable("ui-missions-reward-arena"));
            badgeHolder.add(new Image(Currency.HC.getDrawable(), Scaling.fit)).size(78, 86);
        }

        @Override
        public CustomCurrency getCurrency() {
            return CustomCurrency.FIGHT_VOUCHER;
        }

        /**
         * A request is sent only while the arena is active, and only the first one shows the
         * loading layer. reevaluate runs at once either way, drawing the cached data or the
         * cooldown view. finishLoading runs again when the request completes, and the caller's
         * callback, if any, runs after it.
         */
        public void updateData(Runnable callback) {
            ArenaManager arenaManager = API.get(ArenaManager.class);
            if (arenaManager.getArenaInfo().isActive()) {
                if (!isLoadedOnce()) {
                    startLoading();
                }
                arenaManager.requestAllArena(new Runnable() {
                    @Override
                    public void run() {
                        finishLoading();
                        if (callback != null) {
                            callback.run();
                        }
                    }
                });
            }
            reevaluate();
        }

        public void reevaluate() {
            // A locked row keeps its locked look, and neither view is applied.
            if (isLocked()) {
                return;
            }

            ArenaManager arenaManager = API.get(ArenaManager.class);

            if (arenaManager.getArenaInfo().isActive()) {
                setActiveView();
            } else {
                setCooldownView();
            }
        }

        private void setActiveView() {

            // Both cooldown overlays are removed before the early return below, so the row is no
            // longer dimmed even when no cached data exists yet.
            removeBadgeCooldownLayer();

            cooldownLayer.remove();

            ArenaManager arenaManager = API.get(ArenaManager.class);
            ArenaEnterResponseData cachedData = arenaManager.getCachedArenaEnterData();

            // With no cached enter data, the rank and the timer keep whatever they showed before,
            // until a later reevaluate finds the data.
            if (cachedData == null) {
                return;
            }

            // The progress slot shows the arena rank taken from the cached enter data.
            progressModeComponent.setData(String.valueOf(cachedData.getRank()));

            timerWidget.getTimeLeftLabel().setText(I18NKeys.ENDS_IN.getKey());
            timerWidget.setTimerKey("arena-daily-end");
            timerWidget.resume();

            updateNotificationVisibility();
            bringRewardBadgeToFront();
        }

        private void setCooldownView() {
            // addActor also works when the layer is already attached, because scene2d re-adds an
            // existing child. Bringing the title segment to the front keeps the title and timer
            // above the dim layer.
            addActor(cooldownLayer);
            bringTitleSegmentToFront();

            // finishLoading calls reevaluate, which can land back here. The chain ends because
            // loading is already false on the second pass.
            if (isLoading()) {
                finishLoading();
            }

            // No rank is shown while the arena is inactive. The timer switches to a countdown to
            // the next start.
            progressModeComponent.setData("");

            timerWidget.getTimeLeftLabel().setText(I18NKeys.STARTS_IN.getKey());
            timerWidget.setTimerKey("arena-daily-start");
            timerWidget.resume();

            updateNotificationVisibility();
            bringRewardBadgeToFront();

            addBadgeCooldownLayer();
        }

        @Override
        public void setUnlocked() {
            timerWidget.setVisible(true);
            updateData(null);

            super.setUnlocked();
        }

        @Override
        public void setLocked() {
            super.setLocked();
            timerWidget.setVisible(false);
        }

        public void startLoading() {
            // The flag is set before the notification update, so clickBlocked already reports true
            // and the badge is hidden while the overlay is up.
            loading = true;
            addActor(loadingLayer);

            updateNotificationVisibility();
            bringRewardBadgeToFront();
        }

        public void finishLoading() {
            loading = false;
            // This method sets loadedOnce, so updateData shows no loading overlay on any later
            // call.
            loadedOnce = true;

            removeActor(loadingLayer);

            updateNotificationVisibility();
            reevaluate();
        }

        protected void updateNotificationVisibility() {
            // The notification marker is visible only when the row can actually be clicked.
            notificationWidgetWrapper.setVisible(!clickBlocked());
        }

        @Override
        protected boolean clickBlocked() {
            // Clicks are blocked while loading, while locked, or while the arena is inactive. Any
            // one of these is enough.
            return isLoading() || isLocked() || !API.get(ArenaManager.class).getArenaInfo().isActive();
        }

        @EventHandler
        public void onArenaDataLoadedEvent(ArenaDataLoadedEvent event) {
            reevaluate();
        }
    }

    public static class ZombieHuntMissionsRowWidget extends AMissionRowWidget {

        public ZombieHuntMissionsRowWidget() {
            titleLabel.setText(I18NKeys.ZOMBIE_HUNT.getKey());

            setStyle(ModeWidgetStyle.ZOMBIE_HUNT);

            setOnClick(() -> {
                if (!locked) {
                    PageManager.show(PageManager.get(ZombieHuntPage.class));
                }
            });

            NotificationsManager.registerButton(ZombieHuntNotificationProvider.class, this);
        }

        @Override
        public void constructRewardBadge(Table badgeHolder) {
            badgeHolder.setBackground(Resources.getDrawable("ui-missions-reward-zombie-hunt"));
            badgeHolder.defaults().space(23).size(85, 75);
            Image rareImage = new Image(Resources.getDrawable("ui-missions-zombie-hunt-chest-rare"), Scaling.fit);
            Image epicImage = new Image(Resources.getDrawable("ui-missions-zombie-hunt-chest-epic"), Scaling.fit);
            Image legendaryImage = new Image(Resources.getDrawable("ui-missions-zombie-hunt-chest-legendary"), Scaling.fit);

            badgeHolder.add(rareImage);
            badgeHolder.add(epicImage);
            badgeHolder.add(legendaryImage);
        }

        @Override
        public CustomCurrency getCurrency() {
            return CustomCurrency.ZOMBIE_HUNT_VOUCHER;
        }

        /**
         * The level is zero-based and is shown one-based, so level 0 is displayed as "1". The same
         * shift is used by the graveyard, library run and pet run rows.
         */
        public void reevaluate() {
            int realRank = ZombieHuntSystem.getCurrentLevel();
            progressModeComponent.setData(String.valueOf(realRank + 1));
        }
    }

    public static class EndlessGraveyardMissionsRowWidget extends AMissionRowWidget {

        public EndlessGraveyardMissionsRowWidget() {
            titleLabel.setText(I18NKeys.ENDLESS_GRAVEYARD.getKey());

            setStyle(ModeWidgetStyle.ENDLESS_GRAVEYARD);

            setOnClick(() -> {
                if (!locked) {
                    PageManager.show(EndlessGraveyardPage.class);
                }
            });

            NotificationsManager.registerButton(EndlessGraveyardNotificationProvider.class, this);
        }

        @Override
        public void constructRewardBadge(Table badgeHolder) {
            badgeHolder.setBackground(Resources.getDrawable("ui-missions-reward-graveyard-run"));
            badgeHolder.add(new Image(CustomCurrency.LOOT_SHOVEL.getDrawable(), Scaling.fit)).size(92);
        }

        @Override
        public CustomCurrency getCurrency() {
            return CustomCurrency.GRAVEYARD_KEY;
        }

        public void reevaluate() {
            int realRank = EndlessGraveyardSystem.getCurrentLevel();
            progressModeComponent.setData(String.valueOf(realRank + 1));
        }
    }

    public static class LibraryRunMissionsRowWidget extends AMissionRowWidget {

        public LibraryRunMissionsRowWidget() {
            titleLabel.setText(I18NKeys.LIBRARY_RUN.getKey());

            setStyle(ModeWidgetStyle.LIBRARY_QUEST);

            setOnClick(() -> {
                if (!isLocked()) {
                    PageManager.show(LibraryRunPage.class);
                }
            });

            NotificationsManager.registerButton(LibraryRunNotificationProvider.class, this);
        }

        @Override
        public void constructRewardBadge(Table badgeHolder) {
            badgeHolder.setBackground(Resources.getDrawable("ui-missions-reward-library-quest"));
            badgeHolder.add(new Image(CustomCurrency.LIBRARY_TICKET.getDrawable(), Scaling.fit)).size(95);
        }

        @Override
        public CustomCurrency getCurrency() {
            return CustomCurrency.LIBRARY_KEY;
        }

        public void reevaluate() {
            int realRank = LibraryRunSystem.getCurrentLevel();
            progressModeComponent.setData(String.valueOf(realRank + 1));
        }
    }

    public static class PetRunMissionsRowWidget extends AMissionRowWidget {

        public PetRunMissionsRowWidget() {
            titleLabel.setText(I18NKeys.PET_RUN.getKey());

            setStyle(ModeWidgetStyle.PET_RUN);

            setOnClick(() -> {
                if (!locked) {
                    PageManager.show(PetRunPage.class);
                }
            });

            NotificationsManager.registerButton(PetRunNotificationProvider.class, this);
        }

        @Override
        public void constructRewardBadge(Table badgeHolder) {
            badgeHolder.setBackground(Resources.getDrawable("ui-missions-reward-grass-farm"));
            badgeHolder.defaults().space(20);
            Image petVoucher = new Image(CustomCurrency.PET_VOUCHER.getDrawable(), Scaling.fit);
            Image tacticalVoucherImage = new Image(CustomCurrency.TACTICAL_VOUCHER.getDrawable(), Scaling.fit);
            Image gearWheelImage = new Image(CustomCurrency.GEAR_WHEEL.getDrawable(), Scaling.fit);

            badgeHolder.add(petVoucher).size(95, 80);
            badgeHolder.add(tacticalVoucherImage).size(95, 80);
            badgeHolder.add(gearWheelImage).size(90, 84);
        }

        @Override
        public CustomCurrency getCurrency() {
            return CustomCurrency.BARN_KEY;
        }

        /**
         * Pet run progress comes from the current station index of the PetRunSystem instance, with
         * the same one-based shift.
         */
        public void reevaluate() {
            PetRunSystem petRunSystem = API.get(PetRunSystem.class);
            int currentLevelIndex = petRunSystem.getCurrentStationIndex();
            progressModeComponent.setData(String.valueOf(currentLevelIndex + 1));
        }
    }

    public static class LoadingLayer extends Table {

        private final ILabel loadingLabel;

        /**
         * The layer uses the same translucent rounded fill as the arena cooldown overlay and
         * covers its whole parent.
         */
        public LoadingLayer() {
            setBackground(Squircle.SQUIRCLE_60.getDrawable(Color.valueOf("#00000077")));
            setFillParent(true);

            loadingLabel = Labels.make(GameFont.STROKED_40, ColorLibrary.WHITE.getColor(), I18NKeys.LOADING.getKey());
            // The label starts with three dots, so the width measured below is that of the widest
            // of the four dot states.
            loadingLabel.format("...");
            // One full cycle takes one second: no dots, one, two, three, each held for 0.25
            // seconds, and it repeats for as long as the label lives.
            loadingLabel.addAction(Actions.forever(Actions.sequence(
                    Actions.delay(0.25f),
                    Actions.run(() -> loadingLabel.format("")),
                    Actions.delay(0.25f),
                    Actions.run(() -> loadingLabel.format(".")),
                    Actions.delay(0.25f),
                    Actions.run(() -> loadingLabel.format("..")),
                    Actions.delay(0.25f),
                    Actions.run(() -> loadingLabel.format("..."))
            )));

            // The minimum width is pinned to the three-dot width plus 15, so the text does not
            // shift as the dots change.
            add(loadingLabel).minWidth(loadingLabel.getPrefWidth() + 15);
        }
    }
}
