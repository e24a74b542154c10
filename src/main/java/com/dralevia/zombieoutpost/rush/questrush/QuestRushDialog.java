/*
 * Shows a quest rush event as a dialog whose layout is parsed from a UIX XML file supplied by the
 * controller. The nested RushPresenter fills that layout with one quest table per round, ranking
 * reward rows, pedestals, a leaderboard, an own-rank row, a free offer and paid offers, then
 * refreshes them whenever save state is applied. show() builds everything once, refreshes the
 * offers tab dot, applies the controller's save state, picks and animates a tab and replays the
 * header spine intro. The dialog listens on the event bus: payload transactions refresh the free
 * offer dot, and purchase results clear the shared purchaseArmed flag that keeps paid offer
 * buttons disabled while a purchase is pending. Leaderboard responses are cached on the dialog so
 * presenter views built later can replay them.
 */
package com.dralevia.zombieoutpost.rush.questrush;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.CharArray;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.IntSet;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.SnapshotArray;
import com.badlogic.gdx.utils.XmlReader;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Event;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.TransactionFinishForPayloadEvent;
import com.dralevia.engine.events.list.billing.PurchaseConsumedEvent;
import com.dralevia.engine.events.list.billing.PurchaseFailedEvent;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.data.ContextDataType;
import com.dralevia.engine.logic.data.RushContextWrapper;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.sceneuix.AUIXPresenter;
import com.dralevia.engine.sceneuix.UIXParentElement;
import com.dralevia.engine.sceneuix.UIXScene;
import com.dralevia.engine.sceneuix.elements.UIXButton;
import com.dralevia.engine.sceneuix.elements.UIXImage;
import com.dralevia.engine.sceneuix.elements.UIXLabel;
import com.dralevia.engine.sceneuix.elements.UIXScroll;
import com.dralevia.engine.sceneuix.elements.UIXSpine;
import com.dralevia.engine.sceneuix.elements.UIXTable;
import com.dralevia.engine.sceneuix.elements.UIXTabs;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.audio.AudioManager;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.UnifiedRewardsData;
import com.dralevia.zombieoutpost.data.game.URSData;
import com.dralevia.zombieoutpost.data.leaderboard.ALeaderboardDetailedResponseDataModel;
import com.dralevia.zombieoutpost.data.leaderboard.BarrierData;
import com.dralevia.zombieoutpost.data.leaderboard.LeaderboardData;
import com.dralevia.zombieoutpost.data.leaderboard.LeaderboardDetailedResponseDataModel;
import com.dralevia.zombieoutpost.data.leaderboard.LeaderboardPlayerData;
import com.dralevia.zombieoutpost.game.gamelogic.TransactionManager;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.CalendarManager;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.rush.GlobalRushControllerNotificationProvider;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.ANavigator;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.URSManager;
import com.dralevia.zombieoutpost.rush.asmrush.ASMRushController;
import com.dralevia.zombieoutpost.rush.questrush.readers.QuestRushRoundData;
import com.dralevia.zombieoutpost.rush.roadmap.FlagshipRushExternalPage;
import com.dralevia.zombieoutpost.rush.ui.RushListDialog;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.ToastSystem;
import com.dralevia.zombieoutpost.ui.buttons.CostOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.JuicyCostButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.CurrencyInfoDialog;
import com.dralevia.zombieoutpost.ui.dialogs.PointsInfoDialog;
import com.dralevia.zombieoutpost.ui.uix.MVPUIXDialog;
import com.dralevia.zombieoutpost.ui.uix.components.UIXJuicyTextButton;
import com.dralevia.zombieoutpost.ui.uix.components.UIXLeaderboardContainer;
import com.dralevia.zombieoutpost.ui.uix.components.UIXPedestal;
import com.dralevia.zombieoutpost.ui.uix.components.UIXProgress;
import com.dralevia.zombieoutpost.ui.uix.components.UIXRewardsRow;
import com.dralevia.zombieoutpost.ui.widgets.NotificationWidget;
import com.dralevia.zombieoutpost.ui.widgets.leaderboard.ALeaderboardOwnWidget;
import com.dralevia.zombieoutpost.ui.widgets.leaderboard.LeaderboardContainer;
import com.dralevia.zombieoutpost.ui.widgets.leaderboard.Pedestal;
import com.dralevia.zombieoutpost.ui.widgets.leaderboard.defaults.DefaultLeaderboardOwnRowWidget;

import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registers itself with the EventModule in its constructor and stays registered until dispose() is
 * called, so each instance must be disposed to stop receiving purchase and transaction events.
 */
public class QuestRushDialog extends MVPUIXDialog<QuestRushStateModel, QuestRushDialog.RushPresenter>
        implements EventListener {

    /**
     * Private but static, so the nested presenter classes such as QuestItemPresenter log through
     * it as well.
     */
    private static final Logger log = LoggerFactory.getLogger(QuestRushDialog.class);

    /**
     * Ids of the tab box and the table holding its buttons; the tab box's presence is what
     * hasTabs() tests.
     */
    protected final static String MAIN_TAB_BOX = "mainTabBox";
    protected final static String MAIN_TAB_BUTTON_CONTAINER = "mainTabButtonContainer";
    /**
     * Used both as the tab id when selecting the rank rewards tab and as the key of its entry in
     * tabAnimationsMap.
     */
    protected final static String RANK_REWARDS_TAB_ID = "rank-rewards";

    /**
     * View ids looked up in the parsed UIX scene; a missing view makes the matching init or
     * animation step return early rather than fail.
     */
    protected final static String OFFERS_CONTAINER = "offersContainer";
    protected final static String OFFERS_SCROLL = "offersScroll";
    /**
     * QUESTS_SCROLL_PANE has the same value as RushPresenter.QUEST_REWARD_SCROLL, so the quests
     * tab animation and getQuestsScroll() resolve the same scroll view.
     */
    protected final static String QUESTS_CONTAINER = "questContainer";
    protected final static String RANKING_REWARD_CONTAINER = "rankingRewardsContainer";
    /**
     * Name of the library template instantiated once per rank split in initRewards().
     */
    protected final static String RANKING_REWARDS_ROW = "rankingRewardRow"; //leaderboard row reward definition
    protected final static String QUESTS_SCROLL_PANE = "questRewardScroll";
    protected final static String RANKING_REWARDS_SCROLL = "roundRewardScroll";
    /**
     * Set as the origin of the free offer payload when it is claimed;
     * onTransactionFinishForPayloadEvent only refreshes the tab dot for payloads carrying this
     * origin.
     */
    protected final static String FREE_OFFER_CLAIM_ORIGIN = "reward_claim_from_rush";

    /**
     * Must be set before the first show(), because init() and fetchUIXXML() read the dialog UIX
     * file handle and save state from it.
     */
    protected QuestRushController controller;

    /**
     * One wrapper per UIXButton child of the tab button container, in child order;
     * updateOfferTab() only drives the last entry.
     */
    protected final Array<NotificationWidget.Wrapper> tabNotificationWidgets = new Array<>();

    /**
     * Guards the one-time build in show(); set only after init() completes.
     */
    private boolean initialized = false;

    // Tab animations
    private final ObjectMap<String, Runnable> tabAnimationsMap = new ObjectMap<>();

    /**
     * Holds the last value given to updateTC() so a presenter rebuilt by reloadContainer()
     * receives it in initFromDescriptor().
     */
    private final BigNumber tcCache = new BigNumber();
    /**
     * Forwards every spine event fired by the header animation to the audio controller, using the
     * event's name as the global audio event.
     */
    private final AnimationState.AnimationStateAdapter headerSpineSoundListener = new AnimationState.AnimationStateAdapter() {
        @Override
        public void event(AnimationState.TrackEntry entry, Event event) {
            super.event(entry, event);
            AudioManager.controller().postGlobalEvent(event.getData().getName());
        }
    };
    /**
     * Last leaderboard response received; presenter init methods replay it into freshly built
     * pedestals, leaderboard and own row widget.
     */
    private LeaderboardDetailedResponseDataModel leaderboardResponseCache;
    /**
     * True from the moment a paid offer purchase starts until a purchase failed or consumed event
     * arrives; while true, each offer cost button's update logic keeps it disabled.
     */
    private boolean purchaseArmed = false;

    /**
     * The animation runnables only capture references here and read controller and presenter when
     * they run, so neither needs to exist yet.
     */
    public QuestRushDialog() {
        API.get(EventModule.class).registerEventListener(this);
        initScrollAnimations();
    }

    public QuestRushController getController() {
        return controller;
    }

    public void setController(QuestRushController controller) {
        this.controller = controller;
    }

    @Override
    protected void initialize() {

    }

    @Override
    protected Table constructContentWrapper() {
        Table contentWrapper = new Table();
        contentWrapper.add(content).grow();
        return contentWrapper;
    }

    /**
     * Builds the pieces in dependency order: the wrapper adds content, constructDialog adds the
     * wrapper and constructLayout adds the dialog, so reordering these calls would add null
     * actors. Notifications and tab hooks come last because they look up views in the built
     * content.
     */
    public void init() {
        initDialog();
        initCloseButton();

        overlayTable = new Table();
        constructOverlay(overlayTable);

        initTitleSegment();
        constructTitleSegment(titleSegment);

        content = new Table();
        constructContent(content);

        contentWrapper = constructContentWrapper();

        dialog = new Table();
        dialog.setTouchable(Touchable.enabled);
        constructDialog(dialog);

        constructLayout();

        initNotifications();
        initTabs();
        initialized = true;
    }

    /**
     * Only wires the tab-selected callback; both the button container and the tab box must exist,
     * otherwise tabs keep their default behaviour without entrance animations.
     */
    private void initTabs() {
        UIXTable tabButtonContainer = presenter.findView(MAIN_TAB_BUTTON_CONTAINER, UIXTable.class);

        if (tabButtonContainer == null) {
            return;
        }

        UIXTabs uixTabs = presenter.findView(MAIN_TAB_BOX, UIXTabs.class);

        if (uixTabs == null) {
            return;
        }

        uixTabs.setOnTabSelected(this::onTabSelected);

    }

    /**
     * Overridable hook; the default plays the entrance animation registered for the selected tab
     * id, if any.
     */
    protected void onTabSelected(String tabId) {
        animateTab(tabId);
    }

    /**
     * Removing the old wrappers first lets this run again without stacking a second dot on each
     * tab button.
     */
    protected void initNotifications() {
        UIXTable tabButtonContainer = presenter.findView(MAIN_TAB_BUTTON_CONTAINER, UIXTable.class);


        for (NotificationWidget.Wrapper tabNotificationWidget : tabNotificationWidgets) {
            tabNotificationWidget.remove();
        }

        tabNotificationWidgets.clear();

        if (tabButtonContainer == null) {
            return;
        }
        SnapshotArray<Actor> children = tabButtonContainer.getChildren();


        // Children that are not UIXButtons are skipped, so an index into tabNotificationWidgets
        // counts tab buttons only, not every child of the container.
        for (int i = 0; i < children.size; i++) {
            Actor child = children.get(i);
            if (!(child instanceof UIXButton uixButton)) continue;

            NotificationWidget.Wrapper notificationWidget = new NotificationWidget.Wrapper();
            notificationWidget.addNotificationWidget(INotificationProvider.Priority.RED);
            notificationWidget.setNotificationOffsetX(+15f);
            notificationWidget.setNotificationAlignment(Align.right);
            // Dots start hidden; updateOfferTab() decides whether the last one shows.
            notificationWidget.setVisible(false);

            uixButton.addActor(notificationWidget);
            tabNotificationWidgets.add(notificationWidget);
        }


    }

    @Override
    protected void constructLayout() {
        this.add(this.dialog);
    }

    @Override
    protected void constructDialog(Table dialog) {
        dialog.add(this.contentWrapper);
    }

    /**
     * Save state is applied before super.show() so the first visible frame already reflects
     * current progress. The offer dot is refreshed on every show, not only on the first.
     */
    @Override
    public void show() {
        if (!initialized) {
            init();
        }
        updateOfferTab();
        applyData(controller.getSaveState());
        super.show();

        // Lazily select first tab if not already selected
        if (hasTabs()) {
            UIXTabs tabs = presenter.findView(MAIN_TAB_BOX, UIXTabs.class);
            if (getMainTabName().equals(tabs.getCurrentTabId())) {
                animateTab(getMainTabName());
            } else {
                selectFirstTab();
            }
        } else {
            animateTab(getMainTabName());
        }

        UIXSpine spine = presenter.findView("header-spine", UIXSpine.class);

        reevaluateMusicOnShow();
        if (spine != null) {
            // Clearing tracks and resetting slots to setup pose restarts the header intro from its
            // first frame instead of continuing the previous idle loop.
            spine.getState().clearTracks();
            spine.getSkeleton().setSlotsToSetupPose();
            String viewId = controller.getModel().getViewId();
            // The full "start" animation plays only on the first show for this presenter; later
            // shows use "start-fast". Hyphens in the view id become underscores in the audio event
            // name, so a view id of "quest-rush" posts "rush_anim_played_quest_rush".
            if (!presenter.firstTimeShown) {
                spine.addAnimation("start", false);
                presenter.firstTimeShown = true;

                AudioManager.controller().postGlobalEvent("rush_anim_played_" + viewId.replace("-", "_"));
            } else {
                spine.addAnimation("start-fast", false);

                AudioManager.controller().postGlobalEvent("rush_anim_played_fast_" + viewId.replace("-", "_"));
            }

            // Queued after the intro, so idle loops once the start animation ends.
            spine.addAnimation("idle", true);
            // Removing before adding keeps exactly one copy of the sound listener on the state
            // however many times the dialog is shown.
            spine.getState().removeListener(headerSpineSoundListener);
            spine.getState().addListener(headerSpineSoundListener);
        }
        controller.registerDynamicInAppPurchaseProcessors();
    }

    @Override
    public void hide() {
        // Music is re-evaluated after the base hide has run.
        super.hide();

        reevaluateMusicOnHide();
    }

    /**
     * Delegates to the rush list dialog's music only when that dialog, the flagship rush page and
     * the ASM rush are all inactive, leaving music to them when any is active. The opened event
     * always fires, with hyphens in the view id turned into underscores.
     */
    protected void reevaluateMusicOnShow() {
        if (!DialogManager.isOpen(RushListDialog.class) && !PageManager.isOpen(FlagshipRushExternalPage.class) && !ASMRushController.isInside()) {
            DialogManager.get(RushListDialog.class).reevaluateMusicOnShow();
        }
        String viewId = controller.getModel().getViewId();
        AudioManager.controller().postGlobalEvent("rush_event_opened_" + viewId.replace("-", "_"));
    }

    public void reevaluateMusicOnHide() {
        if (!DialogManager.isOpen(RushListDialog.class) && !PageManager.isOpen(FlagshipRushExternalPage.class) && !ASMRushController.isInside()) {
            DialogManager.get(RushListDialog.class).reevaluateMusicOnHide();
        }
        AudioManager.controller().postGlobalEvent(4180717294L);
    }

    /**
     * Assumes child 0 of the button container is the main tab's UIXButton; an empty container or a
     * non-button child throws, and the exception is only printed.
     */
    protected void selectFirstTab() {
        UIXTabs tabs = presenter.findView(MAIN_TAB_BOX, UIXTabs.class);
        UIXTable tabButtonContainer = presenter.findView(MAIN_TAB_BUTTON_CONTAINER, UIXTable.class);
        if (tabs != null && tabButtonContainer != null) {
            try {
                UIXButton firstButton = (UIXButton) tabButtonContainer.getChild(0);
                tabs.selectTab(getMainTabName(), firstButton);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each animation is deferred with postRunnable so it runs on the next frame, after the tab
     * content has been laid out.
     */
    private void initScrollAnimations() {
        tabAnimationsMap.put("quests", () -> {
            Gdx.app.postRunnable(() -> {
                // Every required piece is checked in turn; a round table not yet placed in the
                // quest cell or a missing scroll skips the animation silently.
                if (!controller.hasQuests()) return;

                Cell<Table> questContainerCell = presenter.questContainerCell;
                if (questContainerCell == null) return;

                Table questsContainer = questContainerCell.getActor();
                if (questsContainer == null) return;

                UIXScroll scroll = presenter.findView(QUESTS_SCROLL_PANE, UIXScroll.class);
                if (scroll == null) return;

                // The scroll is reset to the top and its visual position synced before jumping, so
                // the animation always starts from a known position.
                scroll.setScrollY(0f);
                scroll.updateVisualScroll();

                int startingIndex;
                // With nothing to claim, the view starts at the first incomplete quest; otherwise
                // at the first claimable one.
                IntSet questsToClaim = controller.getSaveState().getQuestsToClaim();
                if (questsToClaim.isEmpty()) {
                    startingIndex = controller.getFirstIncompleteQuestIndex();
                } else {
                    startingIndex = controller.getFirstClaimableQuestIndex(questsToClaim);
                }
                // Backs off from the start index by 5 percent of it, clamped to between 4 and 10
                // rows. For index 20: round(1.0) is 1, clamped to 4, giving 16. For index 300:
                // round(15) is 15, clamped to 10, giving 290. For index 2 the result is -2.
                int sustain = startingIndex - MathUtils.clamp(MathUtils.round(startingIndex * 0.05f), 4, 10);

                int childrenSizeToAnimate = questsContainer.getChildren().size;

                scrollToQuestIndex(startingIndex, true);
                // The backed-off index is clamped into the container's child range, so -2 becomes
                // 0 and values past the last row become the last child index.
                MiscUtils.slideChildrenInFromLeft(questsContainer,
                        1000, 30f, 0.04f, 0.35f,
                        MathUtils.clamp(sustain, 0, childrenSizeToAnimate - 1), childrenSizeToAnimate);

            });
        });

        // Offers and rank rewards share the same pattern: reset their scroll to the top if
        // present, then slide the container's rows in.
        tabAnimationsMap.put("offers", () -> {
            Gdx.app.postRunnable(() -> {
                UIXScroll scroll = presenter.findView(OFFERS_SCROLL, UIXScroll.class);
                if (scroll != null) {
                    scroll.setScrollY(0f);
                    scroll.updateVisualScroll();
                }
                UIXTable offersContainer = presenter.findView(OFFERS_CONTAINER, UIXTable.class);
                if (offersContainer != null)
                    MiscUtils.slideChildrenInFromLeft(offersContainer, 1000, 30f, 0.04f, 0.35f);
            });
        });

        tabAnimationsMap.put(RANK_REWARDS_TAB_ID, () -> {
            Gdx.app.postRunnable(() -> {
                UIXScroll scroll = presenter.findView(RANKING_REWARDS_SCROLL, UIXScroll.class);
                if (scroll != null) {
                    scroll.setScrollY(0f);
                    scroll.updateVisualScroll();
                }
                UIXTable rewardsContainer = presenter.findView(RANKING_REWARD_CONTAINER, UIXTable.class);
                if (rewardsContainer != null)
                    MiscUtils.slideChildrenInFromLeft(rewardsContainer, 1000, 30f, 0.04f, 0.35f);
            });
        });
    }

    /**
     * A layout without the tab box is treated as tabless, and show() animates the main tab content
     * directly.
     */
    private boolean hasTabs() {
        return presenter.findView(MAIN_TAB_BOX, UIXTabs.class) != null;
    }

    /**
     * Tab ids without a registered animation are ignored.
     */
    private void animateTab(String name) {
        Runnable runnable = tabAnimationsMap.get(name);
        if (runnable == null) {
            return;
        }

        runnable.run();
    }

    /**
     * Must match a key of tabAnimationsMap for the main tab to animate; overridable together with
     * the layout.
     */
    protected String getMainTabName() {
        return "quests";
    }

    /**
     * Forwards the frame delta so the presenter can run its once-per-second countdown refresh.
     */
    @Override
    public void act(float delta) {
        super.act(delta);
        presenter.act(delta);
    }

    @Override
    protected void constructOverlay(Table overlayTable) {

    }

    @Override
    protected String getSceneUID() {
        return null;
    }

    /**
     * Re-parses the file supplied by the controller each time the base class asks for the layout,
     * and records it in the inherited fileHandle field.
     */
    @Override
    protected XmlReader.Element fetchUIXXML() {
        XmlReader xmlReader = new XmlReader();

        fileHandle = controller.getDialogUIXHandle();
        return xmlReader.parse(fileHandle);
    }

    @Override
    protected RushPresenter createPresenter() {
        return new RushPresenter(this);
    }

    /**
     * After the base class rebuilds the container, the presenter is filled again from the
     * controller's current descriptor and model.
     */
    @Override
    protected void reloadContainer() {
        super.reloadContainer();
        presenter.initFromDescriptor(controller);
    }

    /**
     * Only the first reward in the payload is inspected. The dot is refreshed only when its LTE
     * event id equals this rush's event id and the origin is the free offer origin; the
     * constant-first equals handles a null origin.
     */
    @EventHandler
    public void onTransactionFinishForPayloadEvent(TransactionFinishForPayloadEvent event) {
        RewardPayload payload = event.getPayload();
        // Events can arrive before a controller or model is attached, since the dialog listens
        // from construction.
        if (controller == null || controller.getModel() == null) {
            return;
        }
        Array<ARewardPayload> rewards = payload.getRewards();
        if (rewards.isEmpty()) {
            return;
        }
        String eventId = controller.getModel().getEventId();
        ARewardPayload rewardPayload = rewards.first();
        String lteEventId = rewardPayload.getLteEventId();
        if (lteEventId != null && lteEventId.equals(eventId) && FREE_OFFER_CLAIM_ORIGIN.equals(payload.getOrigin())) {
            updateOfferTab();
        }
    }

    /**
     * The last tab notification wrapper shows only while the controller has a free offer that the
     * save state marks as unclaimed. Nothing happens before initNotifications() has created any
     * wrapper.
     */
    private void updateOfferTab() {
        if (tabNotificationWidgets.isEmpty()) {
            return;
        }
        NotificationWidget.Wrapper widget = tabNotificationWidgets.peek();
        if (!controller.hasFreeOffer()) {
            widget.setVisible(false);
        } else {
            widget.setVisible(!controller.getSaveState().isFreeOfferClaimed());
        }
    }

    /**
     * Clears the pending purchase flag and detaches from the event bus; FreeOfferPresenter
     * instances register separately.
     */
    public void dispose() {
        purchaseArmed = false;
        API.get(EventModule.class).removeEventListener(this);
    }

    /**
     * Owns every view the dialog fills from the descriptor. initFromDescriptor() must run before
     * apply() does anything, since apply() skips updates while rushDescriptor is null.
     */
    public static class RushPresenter extends MVPUIXDialog.DialogPresenter<UIXTable, QuestRushStateModel> {

        /**
         * Passed to the payment context for paid offers and to the LTE event data of the free
         * offer.
         */
        protected String bucketId;
        protected QuestRushDescriptor rushDescriptor;
        protected LeaderboardContainer leaderboard;

        private FreeOfferPresenter freeOfferPresenter;
        private QuestRushModel questRushModel;
        /**
         * One table per round, where the list index equals the round index; updateQuests() puts
         * only the current round's table into questContainerCell.
         */
        private Array<Table> roundContainers = new Array<>();
        /**
         * Quest presenters for every round in one flat list; all of them are refreshed on each
         * apply, not only the visible round.
         */
        private Array<QuestItemPresenter> questPresenters = new Array<>();
        private Cell<Table> questContainerCell;
        private Array<OfferPresenter> offerList = new Array<>();
        /**
         * Maps each paid offer presenter to the cell holding its view in the offers table.
         */
        private ObjectMap<OfferPresenter, Cell<UIXTable>> offerCellMap = new ObjectMap<>();
        /**
         * Keyed by the rank split index, not by rank, with each entry holding the row view built
         * for that split.
         */
        private final IntMap<UIXTable> rewardWidgetsMap = new IntMap<>();
        private LeaderboardData leaderboardData;

        /**
         * Read and set by the dialog's show() to choose between the full and the fast header
         * intro.
         */
        private boolean firstTimeShown = false;
        private final Array<Pedestal> pedestals = new Array<>();

        private ALeaderboardOwnWidget rewardsOwnRowWidget;

        protected final static String QUEST_REWARD_SCROLL = "questRewardScroll";

        protected final QuestRushDialog dialog;
        /**
         * Starting at 1 makes the first act() with any positive delta pass the threshold, so the
         * countdown is filled on the first frame rather than after a second.
         */
        private float secondCounter = 1f;

        public void setRushDescriptor(QuestRushDescriptor rushDescriptor) {
            this.rushDescriptor = rushDescriptor;
        }

        public RushPresenter(QuestRushDialog dialog) {
            this.dialog = dialog;
        }

        public Array<OfferPresenter> getOfferList() {
            return offerList;
        }

        public ObjectMap<OfferPresenter, Cell<UIXTable>> getOfferCellMap() {
            return offerCellMap;
        }

        public IntMap<UIXTable> getRewardWidgetsMap() {
            return rewardWidgetsMap;
        }

        /**
         * Bucket id, model and descriptor are stored first because every init method below reads
         * them. Order matters for quests: their presenters need rushDescriptor and this presenter
         * as parent.
         */
        public void initFromDescriptor(QuestRushController controller) {
            this.bucketId = controller.getBucketId();
            this.questRushModel = controller.getModel();
            this.rushDescriptor = controller.getModel().getDescriptor();
            initQuests();
            initRewards();
            initPedestals();
            initLeaderboard();
            initRewardsOwnWidget();
            initOffers(controller);

            updateTC(dialog.tcCache);
        }

        protected void initQuests() {
            UIXTable questContainer = findView(QUESTS_CONTAINER, UIXTable.class);
            if (questContainer == null) {
                return;
            }
            initQuests(questContainer);
        }

        /**
         * Builds every round up front, in descriptor order; the round counter becomes each quest
         * presenter's round index and also its table's index in roundContainers.
         */
        protected void initQuests(UIXTable questTable) {
            UIXScene scene = view().getSceneRef();

            Array<QuestRushRoundData> rounds = rushDescriptor.getRounds();
            int currentRound = 0;
            for (QuestRushRoundData round : rounds) {
                // Create round views
                Array<QuestRushQuestData> quests = round.getQuests();

                // Create quest list for this round

                Table roundQuests = new Table();

                for (int questIndex = 0; questIndex < quests.size; questIndex++) {
                    QuestRushQuestData questData = quests.get(questIndex);
                    // Parent, quest index and round index are set before setRushDescriptor because
                    // that call reads the parent to reach the controller and indexes the
                    // descriptor with both indices.
                    QuestItemPresenter questItemPresenter = scene.makeFromLibrary("questRow", QuestItemPresenter.class, false);
                    questItemPresenter.setParent(this);
                    questItemPresenter.setQuestIndex(questIndex);
                    questItemPresenter.setRoundIndex(currentRound);
                    questItemPresenter.setRushDescriptor(rushDescriptor);

                    roundQuests.add(questItemPresenter.view()).growX().row();

                    questPresenters.add(questItemPresenter);

                    UIXTable not_completedView = questItemPresenter.findView("not_completed", UIXTable.class);
                    if (not_completedView != null) {
                        not_completedView.addListener(new ClickListener() {
                            @Override
                            public void clicked(InputEvent event, float x, float y) {
                                // The tracker is resolved when the row is tapped, not when it is
                                // built; an unknown tracker key makes the tap do nothing.
                                QuestRushTracker tracker = rushDescriptor.getTrackerById(questData.getTrackerKey());

                                if (tracker == null) {
                                    return;
                                }

                                // Check if tracker has navigator
                                if (tracker.getNavigatorId() != null) {
                                    // Try navigator navigation
                                    URSManager ursManager = API.get(URSManager.class);
                                    ANavigator navigator = ursManager.getNavigator(tracker.getNavigatorId());

                                    if (navigator == null) {
                                        return;
                                    }

                                    if (navigator.canNavigate()) {
                                        navigator.tryNavigate();
                                    } else {
                                        // Navigator is locked - show locked toast
                                        showLockedNavigatorToast(not_completedView, tracker.getNavigatorId(), navigator);
                                    }
                                } else {
                                    // Fallback to old URS system if no navigator
                                    URSData.ItemData data = API.get(URSManager.class).getItemData(tracker.getGotoTarget());
                                    // Without a navigator, the goto target's URS item decides the
                                    // info dialog: currency items open the currency info dialog,
                                    // others the points info dialog, each given the item data
                                    // before showing.
                                    if (data.isCurrency()) {
                                        CurrencyInfoDialog dialog = DialogManager.get(CurrencyInfoDialog.class);
                                        dialog.setData(data);
                                        DialogManager.show(dialog);
                                    } else {
                                        PointsInfoDialog dialog = DialogManager.get(PointsInfoDialog.class);
                                        dialog.setData(data);
                                        DialogManager.show(dialog);
                                    }
                                }
                            }
                        });
                    }
                }

                roundContainers.add(roundQuests);
                currentRound++;
            }

            // The quest area becomes a single growing empty cell; updateQuests() later swaps in
            // the current round's table.
            questTable.clearChildren();
            questContainerCell = questTable.add().grow();

            // The round claim button always carries a red dot, and a tap hands the button to the
            // controller, which decides whether a round can be claimed.
            UIXJuicyTextButton claimRoundButton = findView("roundClaimBtn", UIXJuicyTextButton.class);
            if (claimRoundButton != null) {
                claimRoundButton.addNotificationWidget(INotificationProvider.Priority.RED);
                claimRoundButton.showNotification();
                claimRoundButton.setOnClick(() -> {
                    dialog.getController().triggerRoundClaim(claimRoundButton);
                });
            }

        }

        /**
         * Shows a locked navigator toast with unlock criteria.
         *
         * @param confirmationButton The button to anchor the toast to
         * @param navigatorId        The navigator ID
         * @param navigator          The navigator instance
         */
        private void showLockedNavigatorToast(Actor confirmationButton, String navigatorId, ANavigator<?> navigator) {
            // The unlock criteria text comes from the URS manager, and the feature name from the
            // navigator's title key when that key is not empty.
            URSManager ursManager = API.get(URSManager.class);

            String criteriaText = ursManager.buildUnlockCriteriaText(navigator);
            Localization localization = API.get(Localization.class);

            // Get feature name if navigatorId is provided
            CharSequence featureName = null;
            if (navigatorId != null) {
                String titleKey = ursManager.resolveNavigatorTitleKey(navigatorId);
                if (titleKey != null && !titleKey.isEmpty()) {
                    featureName = localization.getTranslatedKey(titleKey); // Keep as CharSequence
                }
            }

            CharSequence toastMessage;
            // The formatted message needs both a criteria text and a feature name; if either is
            // empty or missing, the generic locked text is used instead. The toast is anchored to
            // the tapped row in gray.
            if (criteriaText == null || criteriaText.isEmpty() || featureName == null || featureName.length() == 0) {
                // Fallback if no criteria text or no feature name
                toastMessage = localization.getTranslatedKey(I18NKeys.THIS_FEATURE_LOCKED.getKey());
            } else {
                // Format: "[feature name] is locked: [criteria text]"
                toastMessage = localization.format(I18NKeys.FEATURE_UNLOCK_TOAST.getKey(), featureName, criteriaText).toString();
            }

            ToastSystem.getInstance().showButtonUnlockToast(
                    confirmationButton,
                    toastMessage,
                    Color.GRAY
            );
        }

        /**
         * The widget map is cleared first so it always matches the rows currently in the
         * container.
         */
        private void initRewards() {
            rewardWidgetsMap.clear();

            UIXTable rankingRewardContainer = get(RANKING_REWARD_CONTAINER, UIXTable.class);
            if (rankingRewardContainer == null) {
                return;
            }

            UIXTable rewardsContainer = findView(RANKING_REWARD_CONTAINER, UIXTable.class);

            // Get unified rewards data from descriptor
            UnifiedRewardsData unifiedRewards = rushDescriptor.getUnifiedRewards();

            // Get leaderboard rewards and rank splits
            Array<RewardPayload> leaderboardRewards = unifiedRewards.getLeaderboardRewards();
            IntArray rankSplits = unifiedRewards.getRankSplits();

            UIXScene scene = view().getSceneRef();

            rewardsContainer.clearChildren();

            // Rank splits and reward payloads are paired by index up to the shorter array, so five
            // splits with four rewards produce four rows and the fifth split gets none.
            for (int i = 0; i < Math.min(rankSplits.size, leaderboardRewards.size); i++) {
                RewardPayload rewardPayload = leaderboardRewards.get(i);
                int rank = rankSplits.get(i);

                LeaderboardRewardPresenter row = scene.makeFromLibrary(RANKING_REWARDS_ROW, LeaderboardRewardPresenter.class, false);

                UIXTable rewardView = row.view();

                row.setRushDescriptor(rushDescriptor);
                // The descriptor is set before init because init may ask it for the rank split
                // label text.
                row.init(rank, rewardPayload);
                rewardsContainer.add(rewardView).growX().row();
                rewardWidgetsMap.put(i, rewardView);
            }
        }

        private void highlightRewards(int rank) {
            UIXTabs tabs = get(MAIN_TAB_BOX, UIXTabs.class);

            if (tabs == null) {
                System.err.println("Error: 'mainTabBox' not found.");
                return;
            }

            UIXTable tabButtonContainer = get(MAIN_TAB_BUTTON_CONTAINER, UIXTable.class);

            if (tabButtonContainer == null) {
                System.err.println("Error: 'mainTabButtonContainer' not found.");
                return;
            }

            try {
                // Retrieve the button based on the index. Ensure validation in the UI layout.
                int buttonIndex = 1; // Assumed to be the "rank rewards" tab.
                UIXButton button = (UIXButton) tabButtonContainer.getChild(buttonIndex);

                if (button == null) {
                    System.err.println("Error: Rank rewards tab button not found at index " + buttonIndex + ".");
                    return;
                }

                // Select the "rank rewards" tab.
                tabs.selectTab(RANK_REWARDS_TAB_ID, button);
            } catch (IndexOutOfBoundsException e) {
                System.err.println("Error: No tab button found at the specified index.");
                e.printStackTrace();
                return;
            } catch (ClassCastException e) {
                System.err.println("Error: The child at index 1 is not a UIXButton.");
                e.printStackTrace();
                return;
            } catch (Exception e) {
                System.err.println("Unexpected exception occurred while selecting the 'rank-rewards' tab:");
                e.printStackTrace();
                return;
            }

            // Retrieve the rewards container.
            UIXTable rewardsContainer = get(RANKING_REWARD_CONTAINER, UIXTable.class);

            if (rewardsContainer == null) {
                System.err.println("Error: 'rankingRewardsContainer' not found.");
                return;
            }

            UnifiedRewardsData unifiedRewards = rushDescriptor.getUnifiedRewards();

            // Calculate the reward index based on the provided rank.
            int rewardIndex = unifiedRewards.getRewardIndex(rank);

            if (rewardIndex < 0) {
                System.err.println("Error: Invalid reward index calculated for rank " + rank);
                return;
            }

            // Get the table suitable for the calculated reward index.
            UIXTable targetReward = rewardWidgetsMap.get(rewardIndex);

            if (targetReward == null) {
                System.err.println("Error: Reward not found for index " + rewardIndex);
                return;
            }

            // Scroll to the target reward row in the rewards scroller.
            UIXScroll rewardScroller = get(RANKING_REWARDS_SCROLL, UIXScroll.class);

            if (rewardScroller == null) {
                System.err.println("Error: 'roundRewardScroll' not found.");
                return;
            }

            Gdx.app.postRunnable(() -> {
                rewardScroller.centerActorY(targetReward);
                MiscUtils.boinkActor(targetReward, 0.2f, 0.48f, false);
            });
        }

        /**
         * Looks for pedestal-1 to pedestal-3 and keeps only those present in the layout, so the
         * list may hold zero to three pedestals.
         */
        private void initPedestals() {
            pedestals.clear();

            for (int i = 1; i <= 3; i++) {
                // MiscUtils.builder is a shared buffer; converting to a String straight away keeps
                // the id stable for the two lookups below.
                CharArray id = MiscUtils.builder;
                id.setLength(0);
                id.append("pedestal-").append(i);
                String idString = id.toString();
                if (get(idString, UIXPedestal.class) == null) continue;
                UIXPedestal view = findView(idString, UIXPedestal.class);
                pedestals.add(view.pedestal);
            }

            // Replays the last cached leaderboard response so a rebuilt layout shows data without
            // waiting for a new one.
            if (dialog.leaderboardResponseCache != null) {
                setPedestalsData(dialog.leaderboardResponseCache);
            }
        }

        /**
         * Only runs when the layout has a leaderboard container; that same check guards
         * setLeaderboardData through hasLeaderboard().
         */
        private void initLeaderboard() {
            if (get("leaderboardContainer", UIXLeaderboardContainer.class) == null)
                return;
            UIXLeaderboardContainer leaderboardContainer = findView("leaderboardContainer", UIXLeaderboardContainer.class);
            leaderboard = leaderboardContainer.leaderboardContainer;
            UnifiedRewardsData unifiedRewards = rushDescriptor.getUnifiedRewards();
            leaderboardData = new LeaderboardData();

            // Inject barrier data with claim status using IntSet
            IntSet barriersSaveData = dialog.getController().getSaveState().getBarriersToClaim();
            // The callback given with the barrier data clears the save state's barriers-to-claim
            // set and reports the change, so a handled barrier claim is persisted.
            leaderboardData.injectBarrierData(unifiedRewards.getBarrierData(), () -> {
                barriersSaveData.clear();
                dialog.getController().reportSaveStateChanged();
            });

            QuestRushStateModel saveState = dialog.getController().getSaveState();
            // Rank and points saved from the previous response are injected as the earlier values
            // the leaderboard compares against.
            leaderboardData.injectPreviousData(saveState.getLastRank(), saveState.getPreviousPoints());

            if (dialog.leaderboardResponseCache != null) {
                setLeaderboardData(dialog.leaderboardResponseCache);
            }
        }

        /**
         * Builds the own-rank row on the rewards tab; the widget class can be replaced by
         * overriding getLeaderboardOwnRowWidgetClass().
         */
        private void initRewardsOwnWidget() {
            if (get("rewards-own-leaderboard-row", UIXLeaderboardContainer.class) == null)
                return;

            rewardsOwnRowWidget = findView("rewards-own-leaderboard-row", getLeaderboardOwnRowWidgetClass());

            if (dialog.leaderboardResponseCache != null) {
                setRewardsOwnData(dialog.leaderboardResponseCache);
            }
        }

        /**
         * The free offer, when defined, is added as the first row, followed by one row per paid
         * offer in descriptor order.
         */
        private void initOffers(QuestRushController controller) {
            Array<QuestRushDescriptor.OfferData> offers = rushDescriptor.getOffers();

            UIXTable offersContainer = get(OFFERS_CONTAINER, UIXTable.class);

            if (offersContainer == null) {
                return;
            }

            UIXTable offersTable = findView(OFFERS_CONTAINER, UIXTable.class);

            offersTable.clearChildren();
            UIXScene scene = view().getSceneRef();

            QuestRushDescriptor.FreeOfferData freeOfferData = rushDescriptor.getFreeOfferData();

            if (freeOfferData != null) {
                // The free offer presenter needs its parent, data and descriptor before init(),
                // and init() creates the button that setupListeners() wires.
                FreeOfferPresenter freeOfferPresenter = scene.makeFromLibrary("freeOffer", FreeOfferPresenter.class, false);
                freeOfferPresenter.setParent(this);
                freeOfferPresenter.setFreeOfferData(freeOfferData);
                freeOfferPresenter.setRushDescriptor(rushDescriptor);
                freeOfferPresenter.init(controller);
                offersTable.add(freeOfferPresenter.view()).growX();
                offersTable.row();
                this.freeOfferPresenter = freeOfferPresenter;
                freeOfferPresenter.setupListeners();
            }

            for (QuestRushDescriptor.OfferData offerData : offers) {
                OfferPresenter offerPresenter = scene.makeFromLibrary("offerWidget", OfferPresenter.class, false);
                offerPresenter.setParent(this);
                offerPresenter.setOfferData(offerData);
                offerPresenter.setRushDescriptor(rushDescriptor);
                offerPresenter.init();
                // Each paid offer row is recorded both in offerList, which drives apply and bulk
                // enabling, and in offerCellMap.
                Cell<UIXTable> cell = offersTable.add(offerPresenter.view()).growX();
                offerCellMap.put(offerPresenter, cell);
                offersTable.row();
                offerList.add(offerPresenter);
                offerPresenter.setupListeners();

                CostOffsetButton costButton = offerPresenter.getCostButton();
                // Runs whenever the cost button updates: disabled while any purchase is pending,
                // disabled once the offer's purchase limit is reached, enabled otherwise.
                costButton.setExternalUpdateLogic(button -> {
                    if (dialog.purchaseArmed) {
                        costButton.disable();
                        return;
                    }
                    if (offerPresenter.isLimitReached()) {
                        costButton.disable();
                    } else {
                        costButton.enable();
                    }
                });
            }

            // A trailing empty row takes up the remaining height so the offer rows stay packed at
            // the top.
            offersTable.add().growY().row();
        }

        /**
         * Hides all three round state views; each setter below calls it, then shows its own view,
         * so exactly one state view is visible when all three exist.
         */
        private void disableRoundViews() {
            UIXTable not_completed = findView("round_not_completed", UIXTable.class);
            UIXTable completed = findView("round_completed", UIXTable.class);
            UIXTable claimed = findView("round_claimed", UIXTable.class);
            if (not_completed != null) {
                not_completed.setVisible(false);
            }

            if (completed != null) {
                completed.setVisible(false);
            }

            if (claimed != null) {
                claimed.setVisible(false);
            }
        }

        private void setRoundNotCompleted() {
            disableRoundViews();
            UIXTable not_completed = findView("round_not_completed", UIXTable.class);
            if (not_completed == null) {
                return;
            }
            not_completed.setVisible(true);
        }

        private void setRoundClaimableView() {
            disableRoundViews();
            UIXTable not_completed = findView("round_completed", UIXTable.class);
            if (not_completed == null) {
                return;
            }
            not_completed.setVisible(true);
        }

        private void setRoundClaimed() {
            disableRoundViews();
            UIXTable not_completed = findView("round_claimed", UIXTable.class);
            if (not_completed == null) {
                return;
            }
            not_completed.setVisible(true);
        }

        /**
         * Skips updating before initFromDescriptor() has stored a descriptor, so an early apply()
         * only records the model in the base class.
         */
        @Override
        public void apply(QuestRushStateModel model) {
            super.apply(model);

            if (rushDescriptor != null) {
                update(model);
            }
        }

        protected void update(QuestRushStateModel model) {
            updateQuests(model);
            updateOffers(model);
        }

        public void updateQuests(QuestRushStateModel model) {
            // The cell is emptied first, then given the table whose index equals the current
            // round; an index outside the list leaves the quest area empty.
            int currentRound = dialog.getController().getCurrentRoundIndex();

            questContainerCell.setActor(null);

            for (int i = 0; i < roundContainers.size; i++) {
                Table questsTable = roundContainers.get(i);

                if (currentRound == i) {
                    questContainerCell.setActor(questsTable);
                }
            }

            UIXLabel currentRoundLbl = findView("currentRoundLbl", UIXLabel.class);

            if (currentRoundLbl != null) {
                // The round index is zero-based, so the label gets it plus one with the round
                // count; for index 1 of 3 rounds, the values 2 and 3.
                currentRoundLbl.format(currentRound + 1, rushDescriptor.getRounds().size);
            }

            for (int i = 0; i < questPresenters.size; i++) {
                QuestItemPresenter questItemPresenter = questPresenters.get(i);
                questItemPresenter.apply(model);
            }

            UIXRewardsRow roundReward = findView("roundReward", UIXRewardsRow.class);

            if (roundReward != null) {
                // The round reward shown follows the controller's rewards index, which may differ
                // from the current round index. A claimable round wins over a finished rush, and
                // either wins over the not-completed view.
                int currentRewardRound = dialog.controller.getCurrentRoundRewardsIndex();
                QuestRushRoundData questRushRoundData = rushDescriptor.getRounds().get(currentRewardRound);
                roundReward.initFromPayload(questRushRoundData.getRoundReward());
                if (dialog.controller.canClaimAnyRound()) {
                    setRoundClaimableView();
                } else if (dialog.controller.isRushComplete()){
                    setRoundClaimed();
                }  else {
                    setRoundNotCompleted();
                }
            }
        }

        /**
         * Paid offers are applied before the free offer; each reads its own counters or claim flag
         * from the same model.
         */
        protected void updateOffers(QuestRushStateModel model) {
            for (OfferPresenter offerPresenter : offerList) {
                offerPresenter.apply(model);
            }

            if (freeOfferPresenter != null) {
                freeOfferPresenter.apply(model);
            }
        }

        /**
         * The layout must contain a closeButton view; a tap anywhere on it hides the dialog.
         */
        @Override
        protected void setupListeners() {
            UIXTable closeButton = findView("closeButton", UIXTable.class);

            closeButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    getDialog().hide();
                }
            });
        }

        /**
         * Accumulates frame time and runs slowAct() once each time the total passes one second,
         * keeping only the fractional part. From 1.0, a 0.25 delta gives 1.25, triggers, and
         * leaves 0.25. A long frame from 0.9 plus 2.8 gives 3.7 and still triggers only once,
         * leaving 0.7.
         */
        public void act(float delta) {
            secondCounter += delta;

            if (secondCounter > 1) {
                secondCounter = (secondCounter - ((int) secondCounter));
                slowAct();
            }
        }

        private void slowAct() {
            updateMainCountdown();
        }

        /**
         * Tries to format the label's pattern with the remaining time; a label without a usable
         * pattern throws, and the plain formatted text is set instead.
         */
        protected void updateMainCountdown() {
            UIXLabel countdownLabel = get("mainCountdown", UIXLabel.class);

            if (countdownLabel == null) return;

            try {
                countdownLabel.format(MiscUtils.formatSeconds(getTimeInSecondsLeftTillEventEnd()));
            } catch (Exception e) {
                // Fallback in case the property color formatting not exists
                countdownLabel.setText(MiscUtils.formatSeconds(getTimeInSecondsLeftTillEventEnd()));
            }
        }

        /**
         * Milliseconds are truncated to whole seconds, so 90,999 ms becomes 90.
         */
        protected int getTimeInSecondsLeftTillEventEnd() {
            long timeLeftInMillis = (API.get(CalendarManager.class))
                    .getTimeLeftMillis(dialog.getController().getModel().getEventId());
            return (int) (timeLeftInMillis / 1000);
        }

        /**
         * Skips offers whose limit is reached; the dialog clears purchaseArmed before calling
         * this, so the other buttons' update logic no longer sees a pending purchase.
         */
        public void enableAllCostButtons() {
            for (OfferPresenter offerPresenter : offerList) {
                if (!offerPresenter.isLimitReached()) {
                    offerPresenter.getCostButton().reevaluate();
                }
            }
        }

        public void disableAllCostButtons() {
            for (OfferPresenter offerPresenter : offerList) {
                offerPresenter.getCostButton().reevaluate();
            }
        }

        /**
         * Needs initLeaderboard() to have created leaderboardData first. Each barrier's claimable
         * flag is set from whether its key is in the save state's barriers-to-claim set.
         */
        public void setLeaderboardData(LeaderboardDetailedResponseDataModel data) {
            leaderboardData.setDetailedResponseData(data);

            QuestRushStateModel saveState = dialog.getController().getSaveState();
            IntSet barriersSaveData = saveState.getBarriersToClaim();
            for (ObjectMap.Entry<Integer, BarrierData> barrier : leaderboardData.getBarrierData()) {
                barrier.value.setClaimable(barriersSaveData.contains(barrier.key));
            }

            // Own rank is stored both as last rank and rank cache, and own points become the
            // previous points that the next initLeaderboard() injects.
            LeaderboardPlayerData myPlayerData = data.getOwnData();
            int currentRank = myPlayerData.getRank();
            saveState.setLastRank(currentRank);
            saveState.setRankCache(currentRank);
            saveState.getPreviousPoints().set(myPlayerData.getPointsString());

            leaderboard.setData(leaderboardData);
            leaderboard.animate();
        }

        /**
         * Every pedestal gets the full player list from the response.
         */
        public void setPedestalsData(ALeaderboardDetailedResponseDataModel data) {
            for (Pedestal pedestal : pedestals) {
                pedestal.updatePedestalData(data.getPlayersData());
            }
        }

        /**
         * Nothing happens when the layout has no own-rank row on the rewards tab.
         */
        public void setRewardsOwnData(ALeaderboardDetailedResponseDataModel data) {
            if (rewardsOwnRowWidget == null) {
                return;
            }

            rewardsOwnRowWidget.setData(data.getOwnData());
        }

        public boolean hasLeaderboard() {
            return get("leaderboardContainer", UIXLeaderboardContainer.class) != null;
        }

        public void updateTC(BigNumber tc) {
            API.get(SaveData.class).getUniversalAccount().getCurrentGameAccountId();
        }

        /**
         * Returns null when the layout has no quest scroll; the dialog's scroll helpers check for
         * that.
         */
        public UIXScroll getQuestsScroll() {
            return get(QUEST_REWARD_SCROLL, UIXScroll.class);
        }

        /**
         * Overridable so a subclass can supply its own own-rank row widget class.
         */
        protected Class<? extends ALeaderboardOwnWidget> getLeaderboardOwnRowWidgetClass() {
            return DefaultLeaderboardOwnRowWidget.class;
        }
    }

    /**
     * One paid offer row. init() must run before apply() or setupListeners(), since it creates the
     * cost button both of them use.
     */
    public static class OfferPresenter extends AUIXPresenter<UIXTable, QuestRushStateModel> {

        private QuestRushDescriptor.OfferData offerData;
        private QuestRushDescriptor rushDescriptor;
        private CostOffsetButton costButton;
        /**
         * Becomes true once apply() finds no purchases remaining; enableAllCostButtons() and the
         * external update logic read it.
         */
        private boolean limitReached = false;

        public void setOfferData(QuestRushDescriptor.OfferData offerData) {
            this.offerData = offerData;
        }

        public QuestRushDescriptor.OfferData getOfferData() {
            return offerData;
        }

        public void setRushDescriptor(QuestRushDescriptor rushDescriptor) {
            this.rushDescriptor = rushDescriptor;
        }

        public QuestRushDescriptor getRushDescriptor() {
            return rushDescriptor;
        }

        public CostOffsetButton getCostButton() {
            return costButton;
        }

        public boolean isLimitReached() {
            return limitReached;
        }

        public void init() {
            UIXRewardsRow rewardsRow = findView("payload", UIXRewardsRow.class);
            UIXTable costTable = findView("costContainer", UIXTable.class);

            rewardsRow.initFromPayload(offerData.getPayload());
            PressableTable dots = rewardsRow.getDots();
            if (dots != null) {
                // Tapping the rewards row's dots shows a toast listing the offer's full payload.
                dots.setOnClick(() -> ToastSystem.getInstance().showRewardToast(dots, 3, 25, offerData.getPayload()));
            }

            Cost<ICurrency> cost = offerData.getCost();

            // The cost button shows the offer's discount above its price; the cost container is
            // cleared so only this button remains in it.
            costButton = JuicyCostButton.makeAboveDiscountText(GameFont.BOLD_24, GameFont.STROKED_32, offerData.getIapDiscountPercent());
            costButton.setCost(cost);
            costButton.setOffset(10f);
            costTable.clear();
            costTable.add(costButton).grow();
        }

        @Override
        public void apply(QuestRushStateModel model) {
            super.apply(model);

            UIXLabel limitLabel = findView("limitLbl", UIXLabel.class);

            // Purchases are counted per offer index, defaulting to 0. With limit 3 and 1 bought,
            // the label gets 2 and 3 and the button stays enabled. With 3 bought, remains is 0 and
            // the button is disabled.
            int purchased = model.getOffersPurchased().get(offerData.getOfferIndex(), 0);
            int remains = offerData.getLimit() - purchased;

            limitLabel.format(remains, offerData.getLimit());

            if (remains <= 0) {
                costButton.disable();
                limitReached = true;
            } else {
                costButton.enable();
            }

            UIXLabel valueLabel = findView("valueLbl", UIXLabel.class);

            // The value label is optional in the layout; when present it shows the offer value
            // with a percent sign.
            if (valueLabel != null) {
                valueLabel.setText(offerData.getOfferValue() + "%");
            }

            UIXLabel titleLabel = findView("offerNameLabel", UIXLabel.class);
            titleLabel.setText(offerData.getTitleKey());
        }

        /**
         * The parent must be the RushPresenter, because the click reads its dialog, model and
         * bucket id.
         */
        public void setupListeners() {
            RushPresenter presenter = (RushPresenter) getParent();
            QuestRushDialog rushDialog = (QuestRushDialog) presenter.getDialog();
            costButton.setOnClick(() -> {
                // All cost buttons are re-evaluated and the dialog is marked as having a pending
                // purchase; a purchase failed or consumed event on the dialog clears the flag.
                presenter.disableAllCostButtons();
                rushDialog.purchaseArmed = true;
                QuestRushModel rushData = presenter.questRushModel;
                String fullId = constructEventName(rushData.getViewId(), rushData.getDescriptorId());
                // The payment context carries the event id, the id built as viewId.descriptorId,
                // and the bucket id. The transaction's completion callback does nothing;
                // completion is handled through those purchase events.
                RushContextWrapper.setContextData(rushData.getEventId(), fullId, presenter.bucketId, ContextDataType.PAYMENT);
                SaveData saveData = API.get(SaveData.class);
                saveData.performTransaction(costButton.getCost(), "rush-lte-offer", () -> {
                });
            });
        }
    }

    /**
     * The zero-cost free offer row. init() must run before setupListeners() and apply(), since it
     * creates the button, the claimed label and the cell they alternate in.
     */
    public static class FreeOfferPresenter extends AUIXPresenter<UIXTable, QuestRushStateModel> implements EventListener {
        private QuestRushDescriptor.FreeOfferData freeOfferData;
        private QuestRushDescriptor rushDescriptor;
        private CostOffsetButton freeTable;
        private Table claimedTable;
        private Cell<?> costButtonCell;
        private QuestRushController controller;

        /**
         * Registers itself on the event bus when constructed.
         */
        public FreeOfferPresenter() {
            EventModule em = API.get(EventModule.class);
            em.registerEventListener(this);
        }

        public void setFreeOfferData(QuestRushDescriptor.FreeOfferData freeOfferData) {
            this.freeOfferData = freeOfferData;
        }

        public QuestRushDescriptor.FreeOfferData getFreeOfferData() {
            return freeOfferData;
        }

        public void setRushDescriptor(QuestRushDescriptor rushDescriptor) {
            this.rushDescriptor = rushDescriptor;
        }

        public QuestRushDescriptor getRushDescriptor() {
            return rushDescriptor;
        }

        public CostOffsetButton getFreeTable() {
            return freeTable;
        }

        public void init(QuestRushController controller) {
            // Without offer data, init leaves everything unset.
            if (freeOfferData == null) {
                return;
            }

            this.controller = controller;

            // The free button always carries a red dot and shows a cost of zero SC. A separate
            // table with the claimed label is prepared to replace it once claimed.
            Cost cost = Cost.make(Currency.SC, 0);

            freeTable = new JuicyCostButton(OffsetButton.Style.GREEN_JUICY_50_20, GameFont.STROKED_28);
            freeTable.addNotificationWidget(INotificationProvider.Priority.RED);
            freeTable.showNotification();
            freeTable.setCost(cost);
            claimedTable = new Table();
            claimedTable.add(Labels.make(GameFont.STROKED_28, ColorLibrary.WHITE.getColor(), I18NKeys.CLAIMED.getKey()));

            UIXRewardsRow rewardsRow = findView("payload", UIXRewardsRow.class);
            UIXTable costTable = findView("costContainer", UIXTable.class);

            rewardsRow.initFromPayload(freeOfferData.getPayload());
            PressableTable dots = rewardsRow.getDots();
            if (dots != null) {
                dots.setOnClick(() -> ToastSystem.getInstance().showRewardToast(dots, 3, 25, freeOfferData.getPayload()));
            }

            freeTable.setOffset(10f);
            costTable.clear();
            // The cost cell starts empty; apply() puts either the free button or the claimed table
            // into it.
            costButtonCell = costTable.add().grow();
        }

        @Override
        public void apply(QuestRushStateModel model) {
            super.apply(model);

            // The model's claimed flag alone picks which of the two actors fills the cost cell.
            if (!model.isFreeOfferClaimed()) {
                setFree();
            } else {
                setClaimed();
            }
        }

        public void setupListeners() {
            freeTable.setOnClick(() -> {
                RewardPayload payload = freeOfferData.getPayload();
                RushPresenter presenter = (RushPresenter) getParent();
                QuestRushModel rushData = presenter.questRushModel;
                // The payload is tagged with the rush context, reward origin type, free offer
                // origin and LTE event data; the dialog's transaction handler matches on that
                // origin to refresh the tab dot.
                payload.setContext("rush");
                payload.setOriginType("reward");
                payload.setOrigin(FREE_OFFER_CLAIM_ORIGIN);
                String fullId = constructEventName(rushData.getViewId(), rushData.getDescriptorId());
                payload.setLteEventData(rushData.getEventId(), fullId, presenter.bucketId);
                payload.setSourceActor(view());

                // The claim is written to save state and flushed before the reward is granted, so
                // the claimed flag is saved before the reward grant runs.
                dataCache.setFreeOfferClaimed(true);
                controller.reportSaveStateChanged();
                controller.flushSaveStateNow();

                API.get(TransactionManager.class).grantReward(payload, null);

                // Re-applying the cached model swaps the cost cell to the claimed table straight
                // away.
                apply(dataCache);
            });
        }

        /**
         * Both setters also refresh the global rush notification provider for this controller, so
         * badges outside the dialog follow the claim state.
         */
        private void setFree() {
            costButtonCell.setActor(freeTable);
            NotificationsManager.getNotification(GlobalRushControllerNotificationProvider.class).update(controller);
        }

        private void setClaimed() {
            costButtonCell.setActor(claimedTable);
            NotificationsManager.getNotification(GlobalRushControllerNotificationProvider.class).update(controller);
        }
    }

    /**
     * One quest row. Its round and quest indices select the quest from the descriptor, and its
     * view follows the controller's current round and claim state.
     */
    public static class QuestItemPresenter extends AUIXPresenter<UIXTable, QuestRushStateModel> {

        private int questIndex;
        private int roundIndex;

        private QuestRushDescriptor rushDescriptor;
        private QuestRushController rushController;
        private boolean showGoToButton;

        public void setQuestIndex(int questIndex) {
            this.questIndex = questIndex;
        }

        public void setRoundIndex(int roundIndex) {
            this.roundIndex = roundIndex;
        }

        /**
         * The progress bar's maximum is set to 1 as soon as the view is bound.
         */
        @Override
        public void setElem(UIXParentElement<UIXTable> elem) {
            super.setElem(elem);

            UIXProgress progress = findView("progress", UIXProgress.class);
            progress.setMaxProgress(1f);
        }

        /**
         * Expects the parent, quest index and round index to be set already; the parent supplies
         * the dialog and through it the controller this row uses.
         */
        public void setRushDescriptor(QuestRushDescriptor rushDescriptor) {
            this.rushDescriptor = rushDescriptor;
            QuestRushDialog rushDialog = (QuestRushDialog) ((RushPresenter) getParent()).getDialog();
            this.rushController = rushDialog.getController();
            // get quest from rushDescriptor
            QuestRushRoundData roundData = rushDescriptor.getRounds().get(roundIndex);
            QuestRushQuestData questData = roundData.getQuests().get(questIndex);

            QuestRushTracker tracker = rushDescriptor.getTrackerById(questData.getTrackerKey());
            UIXLabel title = findView("questTitle", UIXLabel.class);
            // With a tracker, its title becomes the label pattern, formatted with the
            // requirement's friendly string. Without one, a warning is logged and the requirement
            // string is shown alone.
            if (tracker != null) {
                title.setText(tracker.getTitle());
                title.format(questData.getRequirement().getFriendlyString());
            } else {
                // can't get proper title
                // fallback
                log.warn("Failed to retrieve tracker {}, bad rush configuration, notify GameDesign!", questData.getTrackerKey());
                title.setText(questData.getRequirement().getFriendlyString());
            }

            // don't show goto button if there is no goto target defined
            // or if the target is actually not registered
            showGoToButton = false;
            // The goto view is shown when either the goto target resolves to a URS item or the
            // navigator id resolves to a registered navigator; both checks can set it.
            if (tracker != null) {
                String gotoTarget = tracker.getGotoTarget();
                String navigatorId = tracker.getNavigatorId();

                // Check old URS system
                if (gotoTarget != null && !gotoTarget.isEmpty() && API.get(URSManager.class).getItemData(gotoTarget) != null) {
                    showGoToButton = true;
                }

                // Check new navigator system
                if (navigatorId != null && API.get(URSManager.class).getNavigator(navigatorId) != null) {
                    showGoToButton = true;
                }
            }

            UIXTable not_completed = findView("not_completed", UIXTable.class);
            if (not_completed != null) {
                not_completed.setVisible(showGoToButton);
            }

            UIXJuicyTextButton claimBtn = findView("claimBtn", UIXJuicyTextButton.class);
            claimBtn.addNotificationWidget(INotificationProvider.Priority.RED);
            claimBtn.showNotification();
            // Claiming passes only the quest index; the controller resolves it against its own
            // round state.
            claimBtn.setOnClick(new Runnable() {
                @Override
                public void run() {
                    rushController.claimQuestReward(claimBtn, questIndex);
                }
            });
        }

        /**
         * Rebuilds the reward row and progress for this row's quest on every apply, regardless of
         * which round is current.
         */
        @Override
        public void apply(QuestRushStateModel model) {
            super.apply(model);

            QuestRushRoundData roundData = rushDescriptor.getRounds().get(roundIndex);
            UIXProgress progress = findView("progress", UIXProgress.class);
            UIXLabel questProgress = findView("questProgress", UIXLabel.class);
            RewardPayload questReward = roundData.getQuestReward(questIndex);

            UIXRewardsRow rewardsRow = findView("reward", UIXRewardsRow.class);
            rewardsRow.initFromPayload(questReward);

            QuestRushQuestData questData = roundData.getQuests().get(questIndex);
            BigNumber requirement = questData.getRequirement();
            String trackerKey = questData.getTrackerKey();
            BigNumber progressionNumber = model.getProgression().getProgression(trackerKey);
            // Progress is copied into a pooled number and capped at the requirement, so with
            // requirement 10 and progress 14 the bar is full and the label reads 10/10. The pooled
            // number is freed once the label text is built.
            BigNumber progression = BigNumber.pool();
            progression.set(progressionNumber);
            if (progressionNumber.compareTo(requirement) >= 0) {
                // maintain correct progress on overcharge
                progression.set(requirement);
            }
            // Values are converted to floats for the bar, so very large values show as approximate
            // proportions.
            progress.setProgress((float) progression.toNativeDouble(), (float) requirement.toNativeDouble(), true);

            MiscUtils.builder.setLength(0);
            MiscUtils.builder.append(progression.getFriendlyString()).append("/").append(requirement.getFriendlyString());
            questProgress.setText(MiscUtils.builder); // hack to avoid formatting of values

            progression.free();

            // In the current round the state is chosen in order claimed, then completed, then in
            // progress. Earlier rounds are forced to a full bar and the claimed view. Later rounds
            // keep their visibility untouched.
            int currentRound = rushController.getCurrentRoundIndex();

            if (currentRound == roundIndex) {
                if (rushController.isQuestClaimed(questIndex)) {
                    setClaimedView();
                } else {
                    if (rushController.isQuestCompleted(questData)) {
                        setClaimableView();
                    } else {
                        questProgress.setText(MiscUtils.builder); // hack to avoid formatting of values
                        setInProgressView();
                    }
                }
            } else if (roundIndex < currentRound) {
                progress.setCurrentProgress(1f, true);
                setClaimedView();
            }
        }

        /**
         * Hides all three state views; each setter calls it first so only its own view is left
         * visible.
         */
        public void disableViews() {
            UIXTable not_completed = findView("not_completed", UIXTable.class);
            UIXTable completed = findView("completed", UIXTable.class);
            UIXTable claimed = findView("claimed", UIXTable.class);
            if (not_completed != null) {
                not_completed.setVisible(false);
            }

            if (completed != null) {
                completed.setVisible(false);
            }

            if (claimed != null) {
                claimed.setVisible(false);
            }
        }

        /**
         * The in-progress state shows the goto view only when a goto target or navigator was
         * found.
         */
        private void setInProgressView() {
            disableViews();
            UIXTable not_completed = findView("not_completed", UIXTable.class);
            if (not_completed != null) {
                not_completed.setVisible(showGoToButton);
            }
        }

        private void setClaimableView() {
            disableViews();
            UIXTable completed = findView("completed", UIXTable.class);
            if (completed != null) {
                completed.setVisible(true);
            }
        }

        private void setClaimedView() {
            disableViews();
            UIXTable claimed = findView("claimed", UIXTable.class);
            if (claimed != null) {
                claimed.setVisible(true);
            }
        }
    }

    /**
     * One ranking reward row built from a rank split value and its reward payload.
     */
    public static class LeaderboardRewardPresenter extends AUIXPresenter<UIXTable, QuestRushStateModel> {

        private QuestRushDescriptor rushDescriptor;

        public void setRushDescriptor(QuestRushDescriptor rushDescriptor) {
            this.rushDescriptor = rushDescriptor;
        }

        /**
         * The top three ranks get a dedicated icon with the rank label hidden; any other rank
         * keeps the label with the split's text.
         */
        public void init(int rank, RewardPayload payload) {
            UIXRewardsRow rewardsRow = findView("reward", UIXRewardsRow.class);
            rewardsRow.initFromPayload(payload);

            // top three ranks get a dedicated icon instead of a rank label
            if (rank >= 1 && rank <= 3) {
                setSpecialView(rank);
            } else {
                setRegularView(rank);
            }
        }

        private void setSpecialView(int rank) {
            UIXImage rankBackground = findView("rankBackground", UIXImage.class);
            // The drawable name embeds the rank, so rank 2 loads ui-arena-2-icon.
            rankBackground.setDrawable(Resources.getDrawable("ui-arena-" + rank + "-icon"));

            UIXLabel rankLabel = findView("rankLabel", UIXLabel.class);
            rankLabel.setVisible(false);
        }

        /**
         * Restores the background image to its layout defaults: no drawable when the default
         * source is empty, otherwise the default source tinted with the default color, along with
         * the default scaling.
         */
        private void setRegularView(int rank) {
            UIXImage rankBackground = findView("rankBackground", UIXImage.class);
            Color defaultColor = rankBackground.getDefualtColor();
            String defaultSrc = rankBackground.getDefaultSrc();
            Scaling defaultScaling = rankBackground.getDefaultScaling();
            if (rankBackground.getDefaultSrc().isEmpty()) {
                rankBackground.setDrawable(null);
            } else {
                rankBackground.setDrawable(Resources.getDrawable(defaultSrc, defaultColor));
            }
            rankBackground.setScaling(defaultScaling);

            UIXLabel rankLabel = findView("rankLabel", UIXLabel.class);
            // The label text comes from the rewards data for this rank split, not from the rank
            // number alone.
            rankLabel.setText(rushDescriptor.getUnifiedRewards().getRankSplitText(rank));
            rankLabel.setVisible(true);
        }
    }


    /**
     * Both purchase outcomes end the pending purchase: the flag is cleared, then cost buttons for
     * offers under their limit are re-evaluated.
     */
    @EventHandler
    public void onPurchaseFailedEvent(PurchaseFailedEvent event) {
        purchaseArmed = false;
        if (presenter != null) {
            presenter.enableAllCostButtons();
        }
    }

    @EventHandler
    public void onPurchaseConsumed(PurchaseConsumedEvent purchaseConsumedEvent) {
        purchaseArmed = false;
        if (presenter != null) {
            presenter.enableAllCostButtons();
        }
    }

    /**
     * Returns early when the rush has no quests or the layout has no quest scroll. The save
     * state's claim set is read now, but the index is chosen on the next frame.
     */
    public void scrollToFirstClaimableQuest() {
        if (!controller.hasQuests()) return;
        if (presenter.getQuestsScroll() == null) {
            System.err.println("Error: scroll pane not found for rush " + getController().getModel().getViewId());
            return;
        }
        IntSet questsToClaim = controller.getSaveState().getQuestsToClaim();
        Gdx.app.postRunnable(() -> {
            int startingIndex;
            // With nothing to claim and the rush complete, no scroll happens; otherwise it targets
            // the first incomplete or the first claimable quest.
            if (questsToClaim.isEmpty()) {
                if (controller.isRushComplete()) {
                    return;
                }
                startingIndex = controller.getFirstIncompleteQuestIndex();
            } else {
                startingIndex = controller.getFirstClaimableQuestIndex(questsToClaim);
            }
            scrollToQuestIndex(startingIndex, false);
        });
    }

    /**
     * The index is used as a child index of the round table currently in the quest cell. Forced
     * mode jumps the scroll to the row; otherwise the row is centered vertically.
     */
    private void scrollToQuestIndex(int startingIndex, boolean forced) {
        UIXScroll scroll = presenter.getQuestsScroll();
        if (scroll == null) return;

        Table questsContainer = presenter.questContainerCell.getActor();
        Actor firstClaimableActor = questsContainer.getChild(startingIndex);
        if (forced) {
            scroll.forceScrollY(firstClaimableActor);
        } else {
            scroll.centerActorY(firstClaimableActor);
        }
    }

    /**
     * Responses are ignored and not cached while the presenter has no leaderboard. Otherwise the
     * response is cached for later rebuilds and pushed to the leaderboard, pedestals and own-rank
     * row.
     */
    public void setLeaderboardResponseData(LeaderboardDetailedResponseDataModel data) {
        if (!hasLeaderboard()) {
            return;
        }
        leaderboardResponseCache = data;
        if (presenter != null) {
            presenter.setLeaderboardData(leaderboardResponseCache);
            presenter.setPedestalsData(leaderboardResponseCache);
            presenter.setRewardsOwnData(leaderboardResponseCache);
        }
    }

    /**
     * The value is copied into tcCache, then forwarded to the presenter when one exists.
     */
    public void updateTC(BigNumber tc) {
        tcCache.set(tc);
        if (presenter != null) {
            presenter.updateTC(tcCache);
        }
    }

    /**
     * Joins the two ids with a dot, so "quest-rush" and "r1" give "quest-rush.r1". It uses the
     * shared MiscUtils.builder, and the returned String is built from it before returning.
     */
    public static String constructEventName(String viewId, String descriptorId) {
        CharArray builder = MiscUtils.builder;
        builder.setLength(0);
        builder.append(viewId).append(".").append(descriptorId);
        return builder.toString();
    }

    /**
     * False until a presenter exists; afterwards it depends on whether the layout contains a
     * leaderboard container.
     */
    public boolean hasLeaderboard() {
        if (presenter == null) {
            return false;
        }
        return presenter.hasLeaderboard();
    }
}
