/*
 * A list screen for timed rush events, with two sections: active events, each backed by a
 * controller, and at most two upcoming events drawn from the calendar. Active controllers arrive
 * through addController and removeActiveController; each gets a pooled widget, and the widgets are
 * re-sorted into a table. Upcoming event ids are gathered by checkUpcoming, their preview assets
 * are downloaded one provider per id, and a widget is built only once a download succeeds. Inbox,
 * calendar, unlock and reload events keep the claim banner, the upcoming list and the providers
 * current. evaluateButton keeps the main HUD entry buttons in line with the feature state.
 */
package com.dralevia.zombieoutpost.rush.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.badlogic.gdx.utils.OrderedSet;
import com.badlogic.gdx.utils.Pools;
import com.dralevia.engine.EngineGlobal;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.DisposeNowBecauseWeReloadingEvent;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.InboxClaimedEvent;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.inbox.InboxClient;
import com.dralevia.engine.inbox.InboxDataModel;
import com.dralevia.engine.inbox.InboxItemDataModel;
import com.dralevia.engine.logic.tutorial.TutorialFeatureManager;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.scheduler.CalendarUpdatedEvent;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.engine.utils.GdxPromise;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.audio.AudioManager;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.game.RushConfig;
import com.dralevia.zombieoutpost.events.FeatureUnlockedEvent;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.CalendarManager;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.rush.RushListDialogNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.rush.RushRewardClaimNotificationProvider;
import com.dralevia.zombieoutpost.logic.shop.UnlockFeaturePayload;
import com.dralevia.zombieoutpost.logic.tutorial.features.RushEventFeature;
import com.dralevia.zombieoutpost.rush.RushPopupButtonManager;
import com.dralevia.zombieoutpost.rush.RushResourceDownloadType;
import com.dralevia.zombieoutpost.rush.questrush.QuestRushController;
import com.dralevia.zombieoutpost.rush.questrush.QuestRushModel;
import com.dralevia.zombieoutpost.rush.questrush.QuestRushResourceProvider;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.DynamicTableList;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.buttons.IconOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.MainUIIconButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.RushButtonWithTimer;
import com.dralevia.zombieoutpost.ui.calendar.CalendarDialog;
import com.dralevia.zombieoutpost.ui.main.layouts.BaseUILayout;
import com.dralevia.zombieoutpost.ui.utils.BWTable;
import com.dralevia.zombieoutpost.ui.widgets.rush.ActiveRushEventWidget;
import com.dralevia.zombieoutpost.ui.widgets.rush.RushEventWidget;
import com.dralevia.zombieoutpost.ui.widgets.rush.UpcomingRushEventWidget;

import java.util.Comparator;
import java.util.Iterator;

public class RushListDialog extends ARushDialog implements EventListener {

    /**
     * Cap on upcoming ids kept at once; it is also passed to the calendar query as the fetch
     * limit.
     */
    private static final int MAX_UPCOMING_SHOW_AMOUNT = 2;
    /**
     * Look-ahead window in milliseconds: 1000*60*60*48 = 172,800,000, which still fits in an int.
     * getUpcomingEvents adds it to the current time to set the latest start time accepted.
     */
    public static final int UPCOMING_SHOW_MAX_DATE = 1000 * 60 * 60 * 48; //48hr limit to show

    /**
     * Insertion order matters: when a new id pushes the size past MAX_UPCOMING_SHOW_AMOUNT,
     * checkUpcoming evicts the oldest entry via orderedItems().first().
     */
    private final OrderedSet<String> currentUpcomingList = new OrderedSet<>();
    /**
     * Lets show() run checkUpcoming once if no calendar or unlock event has triggered it yet.
     */
    private boolean initialCheckDone = false;

    /**
     * Empty cell above the scroll pane; setClaimCount either places claimWidget in it or collapses
     * it to zero size. Its parent table is also used to resize the scroll pane cell.
     */
    private Cell<?> claimWidgetCell;
    private RushEventClaimWidget claimWidget;

    private Table activeEventsTable;
    private Table upcomingEventsTable;

    private CustomScrollPane scrollPane;

    /**
     * Reused buffer for getUpcomingEvents, cleared before each checkUpcoming pass so no new array
     * is allocated per call.
     */
    private final Array<String> tempArray = new Array<>();

    /**
     * One widget per registered controller. reportTotalValue and reportRank look widgets up here,
     * and rebuildActiveTable reads its values.
     */
    private final ObjectMap<QuestRushController, ActiveRushEventWidget> activeWidgetsMap = new ObjectMap<>();

    /**
     * Guards addController against duplicates: Set.add returns false for a controller already
     * present, so a repeated call does nothing.
     */
    private final ObjectSet<QuestRushController> currentRegisteredControllers = new ObjectSet<>();

    /**
     * Preview resource providers whose download succeeded, keyed by event id. This class disposes
     * them in removeUpcoming and on reload.
     */
    private final ObjectMap<String, QuestRushResourceProvider> eventIdProviderMap = new ObjectMap<>();


    private final ObjectMap<String, UpcomingRushEventWidget> upcomingWidgetsMap = new ObjectMap<>();
    private final Array<ActiveRushEventWidget> activeSortArray = new Array<>();
    private final Array<UpcomingRushEventWidget> upcomingSortArray = new Array<>();

    /**
     * Event ids whose preview download has started but not finished, so
     * downloadUpcomingEventProviders does not start a second download for the same id.
     */
    private final ObjectSet<String> downloadInProgressUpcomingIds = new ObjectSet<>();

    /**
     * Shows the coming-soon label when evaluateButton finds no active and no upcoming widgets;
     * otherwise it holds nothing.
     */
    private Container<Label> inactiveStateContainer;
    private Label inactiveStateLabel;

    private IconOffsetButton shopButton;

    public IconOffsetButton getShopButton() {
        return shopButton;
    }

    public RushListDialog() {
        API.get(EventModule.class).registerEventListener(this);

    }

    public ObjectMap<QuestRushController, ActiveRushEventWidget> getActiveWidgetsMap() {
        return activeWidgetsMap;
    }

    /**
     * Any inbox claim can change the number of unclaimed rush rewards, so the count is recomputed
     * from the inbox.
     */
    @EventHandler
    public void onTransactionFinishForPayloadEvent(InboxClaimedEvent event) {
        resetClaimState();
    }

    /**
     * The upcoming list is refreshed from the calendar only while the rush feature is ACTIVE. A
     * LOCKED or UNLOCKED state leaves it untouched.
     */
    @EventHandler
    public void onCalendarReady(CalendarUpdatedEvent event) {
        TutorialFeatureManager tutorialFeatureManager = API.get(TutorialFeatureManager.class);
        RushEventFeature rushFeature = tutorialFeatureManager.getFeature(RushEventFeature.class);
        if(rushFeature.getState() == TutorialFeatureManager.FeatureState.ACTIVE) {
            checkUpcoming();
        }
    }
    /**
     * Unlocking rush events triggers an immediate upcoming check, without waiting for the next
     * calendar update.
     */
    @EventHandler
    public void onFeatureUnlocked(FeatureUnlockedEvent event) {
        if(event.getFeature() == UnlockFeaturePayload.Feature.RUSH_EVENTS) {
            checkUpcoming();
        }
    }

    /**
     * On reload every preview provider held in eventIdProviderMap is disposed.
     */
    @EventHandler
    public void onDisposeComingAtYaEyeBalls(DisposeNowBecauseWeReloadingEvent event) {
        for (ObjectMap.Entry<String, QuestRushResourceProvider> entry : this.eventIdProviderMap) {
            entry.value.dispose();
        }
    }


    /**
     * Builds the layout in a fixed order: the active table, the upcoming table and the inactive
     * placeholder are stacked inside a scroll pane. That pane sits under the reserved claim cell
     * in a rounded panel. Below the panel is a row with the calendar button, the inherited
     * currency widget and the shop button.
     */
    @Override
    protected void constructContent(Table contentHolder) {
        super.constructContent(contentHolder);

        Label comingSoonLabel = Labels.make(GameFont.BOLD_40, ColorLibrary.BASIC_BTN_STROKE.getColor(), I18NKeys.COMING_SOON.getKey());
        inactiveStateLabel = comingSoonLabel;
        inactiveStateContainer = new Container<>();

        activeEventsTable = new Table();
        // Each row gets a fixed 920x380 size with 62 spacing, so active and upcoming widgets line
        // up in the same column.
        activeEventsTable.top().padBottom(25).defaults().spaceTop(62).size(920, 380);

        upcomingEventsTable = new BWTable();
        upcomingEventsTable.top().padBottom(25).defaults().spaceTop(62).size(920, 380);

        {
            Table holder = new Table();
            holder.padLeft(30).padRight(30).padTop(20);

            holder.top();
            holder.add(activeEventsTable);
            holder.row();
            holder.add(upcomingEventsTable);
            holder.row();
            // The placeholder cell expands vertically and centres, so the coming-soon label fills
            // the space left when both tables are empty.
            holder.add(inactiveStateContainer).width(920).expandY().center().padBottom(130);


            scrollPane = WidgetLibrary.SCROLL_PANE(holder);
        }

        claimWidget = new RushEventClaimWidget();

        {
            Table eventsListHolder = new Table();
            eventsListHolder.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#c2b8b0")));
            eventsListHolder.pad(20, 22, 20, 22);

            // Left empty here; resetClaimState, via setClaimCount, decides whether the claim
            // widget appears.
            claimWidgetCell = eventsListHolder.add().pad(0, 20, 0, 20);
            eventsListHolder.row();

            eventsListHolder.add(scrollPane).height(1042).spaceTop(46).growX();

            Table buttonsHolder = new Table();

            Table calendarButtonsTable = constructCalendarButtonsTable();
            Table shopButtonsTable = constructShopButtonsTable();

            buttonsHolder.add(calendarButtonsTable).expandX().left();
            buttonsHolder.add(currencyWidget).growX().pad(50).height(80);
            buttonsHolder.add(shopButtonsTable).expandX().right();



            contentHolder.pad(-50,38, 42,38);
            contentHolder.add(eventsListHolder).grow();
            contentHolder.row();
            contentHolder.add(buttonsHolder).growX().spaceTop(60);
        }
    }

    /**
     * Single calendar button on the left of the bottom row.
     */
    private Table constructCalendarButtonsTable() {
        Table table = new Table();
        table.padLeft(10).padRight(10);
        table.defaults().expandX().size(202, 221);

        IconOffsetButton calendarButton = new IconOffsetButton(OffsetButton.Style.WHITE_GRAY_35_30, "ui-rush-calendar-icon");
        // The calendar dialog opens only when it reports a valid data set; otherwise the click
        // does nothing.
        calendarButton.setOnClick(() -> {
            if (DialogManager.get(CalendarDialog.class).isValidDataSet()) {
                DialogManager.show(CalendarDialog.class);
            }
        });

        table.add(calendarButton).left();

        return table;
    }

    /**
     * Single shop button on the right of the bottom row, also exposed through getShopButton.
     */
    private Table constructShopButtonsTable() {
        Table table = new Table();
        table.padLeft(10).padRight(10);
        table.defaults().expandX().size(202, 221);

        shopButton = new IconOffsetButton(OffsetButton.Style.WHITE_GRAY_35_30, "ui-rush-shop-icon");
        shopButton.setOnClick(() -> {
            DialogManager.show(RushShopDialog.class);
        });

        table.add(shopButton).right();

        return table;
    }

    /**
     * After the base show, scrolling is posted to run on a later frame. If any active widget has a
     * visible notification widget, the first one found in map iteration order is centred;
     * otherwise the view scrolls to the top. The return inside the loop skips the reset to top.
     */
    @Override
    public void show() {
        super.show();
        Gdx.app.postRunnable(() -> {
            for (ActiveRushEventWidget widget : activeWidgetsMap.values()) {
                if (widget.getNotificationWidget().isVisible()) {
                    scrollPane.centerActorY(widget);
                    return;
                }
            }
            scrollPane.setScrollY(0);
        });


        // Covers the case where no calendar or unlock event has run checkUpcoming before the first
        // show.
        if (!initialCheckDone) {
            checkUpcoming();
        }

        NotificationsManager.updateNotificationState(RushListDialogNotificationProvider.class);
        resetClaimState();
        reevaluateMusicOnShow();
    }

    @Override
    public void hide() {
        // Called before super.hide(), so isShown() inside reevaluateMusicOnHide still reflects the
        // state before hiding.
        reevaluateMusicOnHide();
        super.hide();
    }

    public void reevaluateMusicOnShow() {
        AudioManager.controller().postGlobalEvent(3493096842L);
    }

    /**
     * Posts one of two audio events depending on isShown() at the time of the call.
     */
    public void reevaluateMusicOnHide() {
        if (isShown()) {
            AudioManager.controller().postGlobalEvent(2148511437L);
        } else {
            AudioManager.controller().postGlobalEvent(3003534336L);
        }
    }

    /**
     * Counts inbox items that are unclaimed and whose metadata has type "rush". It writes that
     * count to the reward-claim notification provider and to the claim banner. If there is no
     * inbox model yet it returns early, and the notification and banner keep their previous
     * values.
     */
    public void resetClaimState() {
        InboxClient inboxClient = API.get(InboxClient.class);

        InboxDataModel currentInboxModel = inboxClient.getCurrentInboxModel();
        if (currentInboxModel == null) return;

        int count = 0;

        for (InboxItemDataModel item : currentInboxModel.getItems()) {
            if (!item.isClaimed()) {
                JsonValue metadataJson = item.getMetadataJson();
                // Items without metadata, or without a "type" key, are skipped instead of counted.
                if (metadataJson != null) {
                    if (metadataJson.has("type")) {
                        String key = metadataJson.getString("type");

                        if (key.equals("rush")) {
                            count++;
                        }
                    }

                }
            }
        }

        NotificationsManager.getNotification(RushRewardClaimNotificationProvider.class).setLastReportedAmount(count);

        NotificationsManager.updateNotificationState(RushRewardClaimNotificationProvider.class);

        setClaimCount(count);
    }

    /**
     * Sets HUD entry buttons by feature state. LOCKED removes both buttons. UNLOCKED shows only
     * the plain icon button, visually disabled, at the timer button's weight. Any other state
     * shows only the timer button and updates its countdown.
     */
    public void evaluateButton() {
        BaseUILayout baseUILayout = GameUI.get().getBaseUILayout();
        MainUIIconButton rushIconOffsetButton = baseUILayout.getRushIconOffsetButton();
        RushButtonWithTimer rushListDialogButton = baseUILayout.getRushListDialogButton();

        DynamicTableList list = rushListDialogButton.getList();


        PlayerData data = API.get(SaveData.class).get();
        TutorialFeatureManager tutorialFeatureManager = API.get(TutorialFeatureManager.class);

        TutorialFeatureManager.FeatureState featureState = tutorialFeatureManager.getFeature(RushEventFeature.class).getState();
        if (featureState == TutorialFeatureManager.FeatureState.LOCKED) {
            list.removeButton(rushIconOffsetButton);
            list.removeButton(rushListDialogButton);
        } else if (featureState == TutorialFeatureManager.FeatureState.UNLOCKED) {
            list.addButton(rushIconOffsetButton, rushListDialogButton.getWeight(), true);
            rushIconOffsetButton.visuallyDisable();
            list.removeButton(rushListDialogButton);
        } else {
            list.removeButton(rushIconOffsetButton);
            updateRushButtonTimer();
            list.addButton(rushListDialogButton, rushListDialogButton.getWeight(), true);

            // With no active and no upcoming widgets, the scroll pane cell is set to 800 high and
            // the coming-soon label is shown. Any other case only clears the label.
            if (activeWidgetsMap.isEmpty() && upcomingWidgetsMap.isEmpty()) {
                Table table = claimWidgetCell.getTable();
                table.getCell(scrollPane).height(800);
                inactiveStateContainer.setActor(inactiveStateLabel);
            } else {
                inactiveStateContainer.setActor(null);
            }
        }
    }

    /**
     * Uses activeSortArray.first(), which after rebuildActiveTable is the highest-priority active
     * event, and within equal priority the one ending soonest. If no event is active, the timer is
     * turned off.
     */
    private void updateRushButtonTimer() {
        RushButtonWithTimer rushListDialogButton = GameUI.get().getBaseUILayout().getRushListDialogButton();
        if (activeSortArray.isEmpty()) {
            rushListDialogButton.enableTimer(false);
        } else {
            ActiveRushEventWidget widget = activeSortArray.first();

            rushListDialogButton.enableTimer(true);
            rushListDialogButton.setUntilTimestamp(widget.getTargetTime());
            // Icon name is built from the model's view id, e.g. view id "abc" gives
            // "global/ui-calendar-abc-icon". If that drawable is missing, the GdxRuntimeException
            // is caught and the button's drawable is cleared.
            String drawableName = "global/ui-calendar-" + widget.getControllerRef().getModel().getViewId() + "-icon";
            try {
                rushListDialogButton.setEndingRushDrawable(Resources.getDrawable(drawableName));
            } catch (GdxRuntimeException e) {
                System.err.println("couldn't find drawable by name: " + drawableName);
                rushListDialogButton.setEndingRushDrawable(null);
            }
        }
    }

    /**
     * A positive count shows the banner, capped at 5 (a count of 7 displays 5). Zero or less
     * collapses the cell to size 0 with no padding, so it takes no space.
     */
    private void setClaimCount(int count) {
        if (count > 0) {
            claimWidgetCell.setActor(claimWidget).growX().height(140).padTop(20);
            claimWidget.setRewardAmount(Math.min(count, 5));
        } else {
            claimWidgetCell.setActor(null).size(0).pad(0);
        }
    }

    /**
     * Only a controller that is not yet registered passes the guard. Its widget is built and the
     * table is re-sorted before the pop animation, so the animation acts on a widget already in
     * the table. The controller's id is then dropped from the upcoming list, since the event is
     * now active, and checkUpcoming refills the freed slot.
     */
    public void addController(QuestRushController questRush) {
        if (currentRegisteredControllers.add(questRush)) {
            ActiveRushEventWidget widget = obtainActiveRushWidget(questRush);
            rebuildActiveTable();

            if (isShown()) {
                MiscUtils.boinkActor(widget, 0.21f, 0.5f);
            }
            evaluateButton();

            removeUpcoming(questRush.getId());
            checkUpcoming();

            NotificationsManager.getNotification(RushListDialogNotificationProvider.class).registerController(questRush, widget);
        }
    }

    /**
     * The widget is returned to the pool even if the controller was never registered. The table
     * rebuild, button update and notification unregistration run only when the controller was in
     * the registered set.
     */
    public void removeActiveController(QuestRushController questRush) {
        {
            ActiveRushEventWidget removedWidget = activeWidgetsMap.remove(questRush);
            if (removedWidget != null) {
                Pooling.WIDGET_POOL.free(removedWidget);
            }
        }

        if (currentRegisteredControllers.remove(questRush)) {
            rebuildActiveTable();
            evaluateButton();

            NotificationsManager.getNotification(RushListDialogNotificationProvider.class).unregisterController(questRush);
        }
    }

    /**
     * Rebuilds from scratch each time. The comparator sorts by ascending priority, with later end
     * time first on ties, and the reverse flips that. E.g. priorities 1 and 3 give 3 first; equal
     * priorities with end times 100 and 200 give 100 first. Widgets without a controller, model or
     * config entry sort to the end.
     */
    private void rebuildActiveTable() {
        activeEventsTable.clearChildren();
        activeSortArray.clear();

        for (ActiveRushEventWidget widget : activeWidgetsMap.values()) {
            activeSortArray.add(widget);
        }

        activeSortArray.sort(this.activeWidgetComparator);
        activeSortArray.reverse();

        for (ActiveRushEventWidget widget : activeSortArray) {
            activeEventsTable.add(widget);
            activeEventsTable.row();
        }
    }

    /**
     * New ids from the calendar are appended in order. Example: list holds A and B, and C arrives;
     * the size becomes 3, which exceeds 2, so A is removed together with its widget and provider.
     * Ids already present keep their place. Downloads then start for any ids still lacking a
     * provider.
     */
    public void checkUpcoming() {
        this.initialCheckDone = true;

        tempArray.clear();

        Array<String> upcomingEvents = getUpcomingEvents(tempArray);

        for (String event : upcomingEvents) {
            if (!this.currentUpcomingList.contains(event)) {
                this.currentUpcomingList.add(event);

                if (this.currentUpcomingList.size > MAX_UPCOMING_SHOW_AMOUNT) {
                    removeUpcoming(this.currentUpcomingList.orderedItems().first());
                }
            }
        }

        downloadUpcomingEventProviders();
    }

    /**
     * Skips ids that already have a provider or are already downloading. It also skips ids whose
     * rush name can't be derived or that have no config entry. Only ids whose config entry is
     * listed get a download.
     */
    private void downloadUpcomingEventProviders() {
        for (String eventId : this.currentUpcomingList) {
            if (this.eventIdProviderMap.containsKey(eventId)) continue;
            if (this.downloadInProgressUpcomingIds.contains(eventId)) continue;
            String rushName = QuestRushController.getRushNameFromEventId(eventId);
            if (rushName == null) {
                continue;
            }

            RushConfig rushConfig = GameData.get().getRushConfig();
            RushConfig.RushParam rushParam = rushConfig.getRushParam(rushName);
            if (rushParam == null) continue;
            if (rushParam.isListed()) {
                initDownload(eventId);
            }

        }
    }

    /**
     * A fresh model carries just the view id, so the provider fetches preview assets only. The id
     * is marked in progress before startDownload, so another check during the download won't start
     * a second one. Both callbacks post to the application thread before touching this object's
     * collections.
     */
    private void initDownload(String eventId) {
        String rushViewId = QuestRushController.getRushNameFromEventId(eventId);

        QuestRushModel model = new QuestRushModel();
        model.setViewId(rushViewId);

        QuestRushResourceProvider previewProvider = new QuestRushResourceProvider(model);

        GdxPromise<Void> promise = new GdxPromise<>();

        promise.then(new GdxPromise.OnSuccess<Void>() {
            @Override
            public void onSuccess(Void result) {
                Gdx.app.postRunnable(() -> {
                    // The id may have been evicted from the upcoming list while downloading; the
                    // result is then discarded and the in-progress mark cleared.
                    if (!RushListDialog.this.currentUpcomingList.contains(eventId)) {
                        previewProvider.dispose();
                        RushListDialog.this.downloadInProgressUpcomingIds.remove(eventId);
                        return;
                    }
                    // An empty skeleton map means the download produced nothing usable, so the
                    // provider is disposed and no widget is built.
                    if (previewProvider.getSkeletonMap().isEmpty()) {
                        previewProvider.dispose();
                        RushListDialog.this.downloadInProgressUpcomingIds.remove(eventId);
                        if (EngineGlobal.isDebugMode()) {
                            System.err.println("invalid files downloaded for resource provider");
                        }
                        return;
                    }





                    // Config is read again at completion, since listing is checked both before and
                    // after the download.
                    RushConfig rushConfig = GameData.get().getRushConfig();
                    RushConfig.RushParam rushParam = rushConfig.getRushParam(rushViewId);
                    if (rushParam == null) {
                        previewProvider.dispose();
                        return;
                    }
                    // Success path: the provider is stored first, because setupUpcomingWidget,
                    // reached through eventPreviewDownloaded, reads it from eventIdProviderMap.
                    if (rushParam.isListed()) {
                        RushListDialog.this.downloadInProgressUpcomingIds.remove(eventId);
                        RushListDialog.this.eventIdProviderMap.put(eventId, previewProvider);
                        RushListDialog.this.eventPreviewDownloaded(eventId);
                        RushPopupButtonManager popupButtonManager = API.get(RushPopupButtonManager.class);
                        popupButtonManager.evaluate();
                        return;
                    }

                    previewProvider.dispose();
                });
            }
        }, new GdxPromise.OnError() {
            @Override
            public void onError(Throwable e) {
                // On failure the in-progress mark is cleared, so a later checkUpcoming can retry
                // the id.
                Gdx.app.postRunnable(() -> {
                    RushListDialog.this.downloadInProgressUpcomingIds.remove(eventId);
                    previewProvider.dispose();
                });
            }
        });


        this.downloadInProgressUpcomingIds.add(eventId);
        previewProvider.startDownload(RushResourceDownloadType.PREVIEW_ASSETS, promise);
    }

    /**
     * Upcoming widgets are ordered by ascending target time, e.g. times 5000 and 8000 give the
     * 5000 widget first.
     */
    private void rebuildUpcomingTable() {
        upcomingEventsTable.clear();
        upcomingSortArray.clear();

        for (UpcomingRushEventWidget widget : upcomingWidgetsMap.values()) {
            upcomingSortArray.add(widget);
        }

        upcomingSortArray.sort(this.upcomingWidgetComparator);

        for (RushEventWidget widget : upcomingSortArray) {
            upcomingEventsTable.add(widget);
            upcomingEventsTable.row();
        }
    }

    /**
     * Tears down everything tied to an id: the list entry, the pooled widget and the provider,
     * then rebuilds the table. It is safe to call for ids that have no widget or provider yet.
     */
    private void removeUpcoming(String eventId) {
        this.currentUpcomingList.remove(eventId);

        UpcomingRushEventWidget remove = upcomingWidgetsMap.remove(eventId);
        if (remove != null) {
            Pools.free(remove);
        }

        QuestRushResourceProvider questRushResourceProvider = this.eventIdProviderMap.remove(eventId);
        if (questRushResourceProvider != null) {
            questRushResourceProvider.dispose();
        }

        rebuildUpcomingTable();
    }

    /**
     * Builds the widget only after its provider exists, rebuilds the sorted table, and plays the
     * pop animation only when the screen is visible.
     */
    private void eventPreviewDownloaded(String eventId) {
        UpcomingRushEventWidget widget = this.setupUpcomingWidget(eventId);
        rebuildUpcomingTable();
        if (isShown()) {
            MiscUtils.boinkActor(widget, 0.21f, 0.5f);
        }
        evaluateButton();
    }

    /**
     * The click handler opens the controller's own dialog. If the controller already has a widget
     * in the map, that entry is kept and the newly obtained widget is only returned.
     */
    private ActiveRushEventWidget obtainActiveRushWidget(QuestRushController questRush) {
        ActiveRushEventWidget activeRushEventWidget = Pooling.WIDGET_POOL.obtain(ActiveRushEventWidget.class);
        activeRushEventWidget.setController(questRush);
        activeRushEventWidget.setOnClick(questRush::openDialog);
        if (!this.activeWidgetsMap.containsKey(questRush)) {
            this.activeWidgetsMap.put(questRush, activeRushEventWidget);
        }
        return activeRushEventWidget;
    }

    /**
     * Expects a provider for eventId in eventIdProviderMap. The title comes from the calendar by
     * view id and is passed through MiscUtils.append with "@". The preview skeleton is the one
     * named "rush-preview".
     */
    private UpcomingRushEventWidget setupUpcomingWidget(String eventId) {
        QuestRushResourceProvider provider = eventIdProviderMap.get(eventId);

        String viewId = provider.getModel().getViewId();

        String title = CalendarManager.getTitleFromName(viewId);

        UpcomingRushEventWidget widget = Pooling.WIDGET_POOL.obtain(UpcomingRushEventWidget.class);
        widget.setSkeleton(provider.getSkeleton("rush-preview"));
        widget.setName(MiscUtils.append("@", title));
        widget.setEventId(eventId);

        upcomingWidgetsMap.put(eventId, widget);
        return widget;
    }

    /**
     * Fills container with at most MAX_UPCOMING_SHOW_AMOUNT "rush" event ids starting before now
     * plus 48 hours, and returns the same array.
     */
    private Array<String> getUpcomingEvents(Array<String> container) {
        CalendarManager.getUpcomingEventIdList(container, "rush", MAX_UPCOMING_SHOW_AMOUNT,
                API.get(PlatformUtils.class).Misc().currentTimeMillis() + UPCOMING_SHOW_MAX_DATE);
        return container;
    }

    @Override
    protected String getDialogTitle() {
        return MiscUtils.keyToUpperCase(I18NKeys.RUSH_EVENTS.getKey());
    }

    private final Comparator<UpcomingRushEventWidget> upcomingWidgetComparator = (widget, otherWidget) -> {
        return (int) (widget.getTargetTime() - otherWidget.getTargetTime());
    };

    /**
     * Orders widgets with a null controller, and then with a null model, before non-null ones.
     * Next it compares config priority, with a missing config entry counting as -1. Equal
     * priorities fall back to the later target time first. rebuildActiveTable reverses the whole
     * result.
     */
    private final Comparator<ActiveRushEventWidget> activeWidgetComparator = (widget, otherWidget) -> {
        QuestRushController controllerRef = widget.getControllerRef();
        QuestRushController otherControllerRef = otherWidget.getControllerRef();

        if (controllerRef == null || otherControllerRef == null) {
            return Boolean.compare(controllerRef != null, otherControllerRef != null);
        }

        QuestRushModel model = controllerRef.getModel();
        QuestRushModel otherModel = otherControllerRef.getModel();

        if (model == null || otherModel == null) {
            return Boolean.compare(model != null, otherModel != null);
        }
        RushConfig rushConfig = GameData.get().getRushConfig();
        RushConfig.RushParam rushParam = rushConfig.getRushParam(model.getViewId());
        RushConfig.RushParam otherRushParam = rushConfig.getRushParam(otherModel.getViewId());

        int priorityCompare = Integer.compare(rushParam == null ? -1 : rushParam.getPriority(), otherRushParam == null ? -1 : otherRushParam.getPriority());
        if (priorityCompare != 0) return priorityCompare;

        return Long.compare(otherWidget.getTargetTime(), widget.getTargetTime());
    };

    /**
     * Ignores null controllers and controllers without a widget. Otherwise it asks the widget to
     * re-read its progress.
     */
    public void reportTotalValue(QuestRushController controller) {
        if (controller == null) return;
        if (this.activeWidgetsMap.containsKey(controller)) {
            ActiveRushEventWidget widget = this.activeWidgetsMap.get(controller);
            widget.updateProgress();
        }
    }

    /**
     * Same lookup as reportTotalValue, but hands the given rank to the widget to refresh from.
     */
    public void reportRank(QuestRushController controller, int rank) {
        if (controller == null) return;
        if (this.activeWidgetsMap.containsKey(controller)) {
            ActiveRushEventWidget widget = this.activeWidgetsMap.get(controller);
            widget.refreshDataFromController(rank);
        }
    }
}
