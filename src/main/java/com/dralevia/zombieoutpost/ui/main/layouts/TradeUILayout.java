/*
 * Assembles the trade-mode screen as three stacked rows: a top panel, a TradeMainLayout holding
 * the on-screen buttons, and a bottom panel. The constructor registers for engine events, then
 * creates the buttons, wires click actions and notification providers, and places them into
 * numbered lists of the main layout. Event handlers add and remove mini-offer widgets and the
 * scavenger button at runtime, animating only when no page covers the main view. The current top
 * panel switches between the trade panel and the game's default panel as pages open and the main
 * view returns.
 */
package com.dralevia.zombieoutpost.ui.main.layouts;

import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.Subscription;
import com.dralevia.zombieoutpost.events.MiniOfferEndEvent;
import com.dralevia.zombieoutpost.events.MiniOfferStartEvent;
import com.dralevia.zombieoutpost.events.ScavengerLeftEvent;
import com.dralevia.zombieoutpost.events.nav.NavigationCompletedEvent;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.logic.funds.FundsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.ChatNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.TravelNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.UpgradeNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.funds.FundsNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.sub.BaseSubscriptionNotifProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.vault.VaultNotificationProvider;
import com.dralevia.zombieoutpost.logic.offers.AbstractMiniOffer;
import com.dralevia.zombieoutpost.logic.tutorial.features.ChatFeature;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.DynamicTableList;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.TotalBoostWidget;
import com.dralevia.zombieoutpost.ui.buttons.ASMLTEOpenButton;
import com.dralevia.zombieoutpost.ui.buttons.ChatPreviewWidget;
import com.dralevia.zombieoutpost.ui.buttons.MainUIIconButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.ScavengerButton;
import com.dralevia.zombieoutpost.ui.buttons.SubscriptionMainLayoutButton;
import com.dralevia.zombieoutpost.ui.buttons.TradeQuestButton;
import com.dralevia.zombieoutpost.ui.buttons.TradeRewardButton;
import com.dralevia.zombieoutpost.ui.buttons.TradingPassTradeWorkerButton;
import com.dralevia.zombieoutpost.ui.buttons.TravelButton;
import com.dralevia.zombieoutpost.ui.dialogs.PermanentPerkDialog;
import com.dralevia.zombieoutpost.ui.dialogs.UpgradeDialog;
import com.dralevia.zombieoutpost.ui.main.APage;
import com.dralevia.zombieoutpost.ui.main.panels.bottom.TradeBottomPanel;
import com.dralevia.zombieoutpost.ui.main.panels.top.TopPanel;
import com.dralevia.zombieoutpost.ui.main.panels.top.TradeTopPanel;
import com.dralevia.zombieoutpost.ui.pages.FundsPage;
import com.dralevia.zombieoutpost.ui.widgets.BasicMiniOfferWidget;
import com.dralevia.zombieoutpost.walkie.talkie.logic.WalkieTalkieModeNavigator;
import com.dralevia.zombieoutpost.walkie.talkie.ui.WalkieTalkieButton;
import com.dralevia.zombieoutpost.walkie.talkie.ui.widgets.WalkieTalkieSystem;

public class TradeUILayout extends AUILayout implements EventListener {

    /**
     * Size shared by most side buttons; several override the height or use their own sizes.
     */
    public static final float BUTTON_WIDTH_DEFAULT = 154f;
    public static final float BUTTON_HEIGHT_DEFAULT = 156f;

    /**
     * Middle row cell, handed to the base class as the page cell.
     */
    private final Cell<?> mainCell;
    private final Cell<?> topPanelCell;
    private final Cell<?> bottomPanelCell;

    private final TradeTopPanel mainTopPanel;
    private final TradeMainLayout mainLayout;
    private final TradeBottomPanel bottomPanel;
    /**
     * Swapped between mainTopPanel and the game's default top panel; it is null until
     * onPageShownStart or setMainView first runs.
     */
    private TopPanel currentShownTopPanel;

    public TradeTopPanel getMainTopPanel() {
        return mainTopPanel;
    }

    @Override
    public TradeMainLayout getMainLayout() {
        return mainLayout;
    }

    @Override
    public TradeBottomPanel getBottomPanel() {
        return bottomPanel;
    }

    @Override
    public Cell<?> getTopPanelCell() {
        return topPanelCell;
    }

    @Override
    public Cell<?> getBottomPanelCell() {
        return bottomPanelCell;
    }

    public TravelButton getTravelBtn() {
        return travelBtn;
    }

    public MainUIIconButton getPermanentPerkButton() {
        return permanentPerkButton;
    }

    public ChatPreviewWidget getChatPreview() {
        return chatPreview;
    }

    public TotalBoostWidget getTotalBoostWidget() {
        return totalBoostWidget;
    }

    public ScavengerButton getScavengerButton() {
        return scavengerButton;
    }

    public TradeQuestButton getQuestsButton() {
        return questsButton;
    }

    public TradingPassTradeWorkerButton getRickButton() {
        return rickButton;
    }

    public SubscriptionMainLayoutButton getAdTicketPassButton() {
        return adTicketPassButton;
    }

    public SubscriptionMainLayoutButton getTradingPassButton() {
        return tradingPassButton;
    }

    public MainUIIconButton getFundsButton() {
        return fundsButton;
    }

    public MainUIIconButton getUpgradeButton() {
        return upgradeButton;
    }

    public ASMLTEOpenButton getAsmLteOpenButton() {
        return asmLteOpenButton;
    }

    public WalkieTalkieButton getWalkieTalkieTradeButton() {
        return walkieTalkieTradeButton;
    }

    public TradeRewardButton getTradeRewardButton() {
        return tradeRewardButton;
    }

    /**
     * Widgets of running mini offers keyed by sku, so the end event can find the widget its start
     * event created.
     */
    final private ObjectMap<String, BasicMiniOfferWidget> skuOfferWidgetMap = new ObjectMap<>();

    private TradeQuestButton questsButton;
    private TradingPassTradeWorkerButton rickButton;
    private MainUIIconButton permanentPerkButton;
    private MainUIIconButton upgradeButton;
    private SubscriptionMainLayoutButton adTicketPassButton;
    private SubscriptionMainLayoutButton tradingPassButton;
    private TradeRewardButton tradeRewardButton;

    /**
     * Stays null unless a fund type was enabled at construction, so getFundsButton can return
     * null.
     */
    private MainUIIconButton fundsButton;
    private ASMLTEOpenButton asmLteOpenButton;
    private ScavengerButton scavengerButton;
    private TotalBoostWidget totalBoostWidget;
    private ChatPreviewWidget chatPreview;
    private WalkieTalkieButton walkieTalkieTradeButton;
    private TravelButton travelBtn;

    public TradeUILayout() {
        API.get(EventModule.class).registerEventListener(this);

        mainTopPanel = new TradeTopPanel();
        // mainLayout must exist before initMainLayoutButtons, which registers every button into
        // it.
        mainLayout = new TradeMainLayout();

        initMainLayoutButtons();

        bottomPanel = new TradeBottomPanel();


        // height(Value.prefHeight) sizes the top and bottom rows to their panels' preferred
        // heights, while the middle cell grows into the rest.
        topPanelCell = add(mainTopPanel).growX().height(Value.prefHeight);
        row();

        mainCell = add(mainLayout).grow();
        row();

        bottomPanelCell = add(bottomPanel).growX().height(Value.prefHeight);

    }

    private void initMainLayoutButtons() {
        // List 10 is the top list of the left column and list 2 is the top list of the center
        // column.
        final int sideColumnButtonList = 10;
        final int centerColumnButtonList = 2;

        travelBtn = new TravelButton();
        NotificationsManager.registerButton(TravelNotificationProvider.class, travelBtn);

        permanentPerkButton = new MainUIIconButton(OffsetButton.Style.MAIN_UI_WHITE_BLUE, "ui-safe-icon");
        permanentPerkButton.setOnClick(() -> DialogManager.show(PermanentPerkDialog.class));
        permanentPerkButton.setSize(BUTTON_WIDTH_DEFAULT, BUTTON_HEIGHT_DEFAULT);
        NotificationsManager.registerButton(VaultNotificationProvider.class, permanentPerkButton);

        tradeRewardButton = new TradeRewardButton();
        tradeRewardButton.setSize(BUTTON_WIDTH_DEFAULT, BUTTON_HEIGHT_DEFAULT);


        chatPreview = new ChatPreviewWidget();
        NotificationsManager.registerButton(ChatNotificationProvider.class, chatPreview);
        mainLayout.setChatPreviewActor(chatPreview);
        // The chat preview starts visible only when the chat feature is active.
        mainLayout.setChatPreviewVisible(ChatFeature.isActive());

        questsButton = new TradeQuestButton();
        // Starts hidden, even though it is registered and added to list 2 below.
        questsButton.setVisible(false);
        questsButton.setZIndex(1);

        rickButton = new TradingPassTradeWorkerButton();
        rickButton.setSize(180f, 186f);

        upgradeButton = new MainUIIconButton(OffsetButton.Style.MAIN_UI_WHITE_DARK_ORANGE, "ui-upgrade-icon");
        upgradeButton.setOnClick(() -> DialogManager.show(UpgradeDialog.class));
        upgradeButton.setSize(BUTTON_WIDTH_DEFAULT, 161f);
        NotificationsManager.registerButton(UpgradeNotificationProvider.class, upgradeButton);

        adTicketPassButton = new SubscriptionMainLayoutButton(OffsetButton.Style.MAIN_UI_WHITE_BLUE, Subscription.AD_TICKET_PASS);
        adTicketPassButton.setSize(BUTTON_WIDTH_DEFAULT, BUTTON_HEIGHT_DEFAULT);
        NotificationsManager.registerButton(BaseSubscriptionNotifProvider.AdTicketProvider.class, adTicketPassButton);

        tradingPassButton = new SubscriptionMainLayoutButton(OffsetButton.Style.MAIN_UI_WHITE_BLUE, Subscription.TRADING_PASS);
        tradingPassButton.setSize(BUTTON_WIDTH_DEFAULT, BUTTON_HEIGHT_DEFAULT);
        NotificationsManager.registerButton(BaseSubscriptionNotifProvider.TradingPassProvider.class, tradingPassButton);

        // Either fund type being enabled creates the button; with both disabled, fundsButton stays
        // null and its registration below is skipped.
        boolean harborPassEnabled = FundsManager.isFundEnabled(FundsManager.FundType.HARBOR_PASS);
        boolean travelFundEnabled = FundsManager.isFundEnabled(FundsManager.FundType.TRAVEL_FUND);
        if (harborPassEnabled || travelFundEnabled) {
            fundsButton = new MainUIIconButton(OffsetButton.Style.MAIN_UI_WHITE_BLUE, "ui-feature-unlock-fund");
            fundsButton.setOnClick(() -> PageManager.show(FundsPage.class));
            fundsButton.setSize(BUTTON_WIDTH_DEFAULT, BUTTON_HEIGHT_DEFAULT);
            NotificationsManager.registerButton(FundsNotificationProvider.class, fundsButton);
        }

        totalBoostWidget = new TotalBoostWidget();
        totalBoostWidget.setNotificationAlignment(20);
        totalBoostWidget.setSize(240f, BUTTON_HEIGHT_DEFAULT);

        scavengerButton = new ScavengerButton();
        scavengerButton.setSize(186f, 291f);


        asmLteOpenButton = new ASMLTEOpenButton();


        // WT button
        walkieTalkieTradeButton = new WalkieTalkieButton();
        walkieTalkieTradeButton.setSize(BUTTON_WIDTH_DEFAULT, 161f);
        // A click first notifies the walkie-talkie system, then switches navigation to loot mode.
        walkieTalkieTradeButton.getButton().setOnClick(() -> {
            API.get(WalkieTalkieSystem.class).onWalkieButtonClicked();
            WalkieTalkieModeNavigator.goToLootMode();
        });


        // Register buttons
        mainLayout.registerButton(travelBtn, sideColumnButtonList, 12);
        // The calls passing false give these buttons list 10 and a weight but do not add them to
        // the table; of the side buttons, only travelBtn and permanentPerkButton are added to list
        // 10 here.
        mainLayout.registerButton(tradeRewardButton, sideColumnButtonList, 10, false);
        mainLayout.registerButton(permanentPerkButton, sideColumnButtonList, 9);
        mainLayout.registerButton(tradingPassButton, sideColumnButtonList, 7, false);
        mainLayout.registerButton(adTicketPassButton, sideColumnButtonList, 6, false);
        if (fundsButton != null) {
            mainLayout.registerButton(fundsButton, sideColumnButtonList, 5, false);
        }

        // Right Column
        mainLayout.registerButton(walkieTalkieTradeButton, 20, 2);
        // List 20 is the bottom list of the right column; the walkie-talkie button is registered
        // into it just above with weight 2.
        mainLayout.registerButton(upgradeButton, 20, 1);

        mainLayout.registerButton(questsButton, centerColumnButtonList, 0);

        // List 18 is the right column's top list, and list 16 is its vertically expanding middle
        // list.
        mainLayout.registerButton(totalBoostWidget, 18, 10);
        mainLayout.registerButton(scavengerButton, 16, 0);

        // asmLteOpenButton and rickButton get list 18 with weights 9 and 8 but are not added here.
        mainLayout.registerButton(asmLteOpenButton, 18, 9, false);
        mainLayout.registerButton(rickButton, 18, 8, false);


        // The scavenger button was added to list 16 so that it holds its list, then is taken
        // straight back out without animation, so it starts absent from the table.
        scavengerButton.getList().removeButton(scavengerButton, false);
    }

    public void showMain() {
        PageManager.close();
    }

    public void setTravelButtonIcon(String name) {
        // name is a drawable resource name resolved through Resources.
        travelBtn.getIcon().setDrawable(Resources.getDrawable(name));
    }

    public void hideMainLayout() {
        mainLayout.setVisible(false);
    }

    public void showMainLayout() {
        mainLayout.setVisible(true);
    }

    public void setChatVisible(boolean visible) {
        mainLayout.setChatPreviewVisible(visible);
    }

    /**
     * No current page means the main view is showing; the mini-offer and scavenger handlers use
     * this to choose whether to animate.
     */
    public boolean isMainShown() {
        return PageManager.getCurrentPage() == null;
    }

    @EventHandler
    public void onMiniOfferStartEvent(MiniOfferStartEvent event) {
        AbstractMiniOffer offer = event.getOffer();
        // Offers that cannot show in the trade navigation state are ignored in both the start and
        // end handlers.
        if (!offer.canShowForNavState(Navigation.NavigationState.TRADE)) return;

        BasicMiniOfferWidget widget = offer.createWidget();
        // A second start for the same sku replaces the entry, so the end event only reaches the
        // latest widget.
        skuOfferWidgetMap.put(offer.getSku(), widget);

        addMiniOfferButton(widget);
    }

    @EventHandler
    public void onMiniOfferEndEvent(MiniOfferEndEvent event) {
        AbstractMiniOffer offer = event.getOffer();
        if (!offer.canShowForNavState(Navigation.NavigationState.TRADE)) return;

        BasicMiniOfferWidget widget = skuOfferWidgetMap.get(offer.getSku());
        if (widget != null) removeMiniOfferButton(widget);
    }

    private void addMiniOfferButton(BasicMiniOfferWidget widget) {
        // Mini-offer widgets get a fixed 185 by 210 size and go into list 18, the right column's
        // top list; isMainShown is passed so the add depends on whether a page covers the layout.
        widget.setSize(185f, 210f);
        DynamicTableList list = mainLayout.getDynamicButtonList(18);
        list.addButton(widget, 3, isMainShown());
        widget.appear();
    }

    private void removeMiniOfferButton(BasicMiniOfferWidget widget) {
        // Animates only in the trade state with no page open; for example, with a page open,
        // animated is false and the widget is removed without animation.
        boolean animated = API.get(Navigation.class).getState() == Navigation.NavigationState.TRADE && isMainShown();
        DynamicTableList list = mainLayout.getDynamicButtonList(18);
        list.removeButton(widget, animated);
    }

    @EventHandler
    public void onScavengerLeftEvent(ScavengerLeftEvent event) {
        // With the main view visible, the button plays its disappear animation; otherwise it is
        // removed from its list directly without animation.
        if (isMainShown()) {
            scavengerButton.disappearWithAnimations();
        } else {
            scavengerButton.getList().removeButton(scavengerButton, false);
        }
    }

    @EventHandler
    public void onLevelStartedEvent(NavigationCompletedEvent event) {
        // Only a completed navigation into the trade state refreshes the travel button label.
        if (event.getState() == Navigation.NavigationState.TRADE) {
            int globalLevel = API.get(SaveData.class).get().globalLevel;
            travelBtn.updateLabel();
        }
    }

    @Override
    public void onPageShownStart(APage page) {
        // Set before super runs, so getTopPanel already returns the default panel during that
        // call.
        currentShownTopPanel = GameUI.get().getDefaultTopPanel();

        super.onPageShownStart(page);
    }

    @Override
    public TopPanel getTopPanel() {
        return currentShownTopPanel;
    }

    @Override
    public void setMainView() {
        // Restores the trade top panel, then lets the base class switch to the main view, then
        // resets the bottom panel's buttons.
        currentShownTopPanel = mainTopPanel;
        super.setMainView();
        bottomPanel.setInitialButtonsLayout();
    }

    @Override
    public Cell<?> getPageCell() {
        return mainCell;
    }

    public void showBottomPanel() {
        // Putting the panel back into its cell re-adds it; the hide methods set the actor to null,
        // which removes the panel while the cell stays in place.
        bottomPanelCell.setActor(bottomPanel);
    }

    public void hideBottomPanel() {
        bottomPanelCell.setActor(null);
    }

    public void showTopPanel() {
        topPanelCell.setActor(mainTopPanel);
    }

    public void hideTopPanel() {
        topPanelCell.setActor(null);
    }

    /**
     * Hides chat, bottom panel, main layout and top panel in turn; show reverses this, restoring
     * chat only if the chat feature is active.
     */
    public void hide() {
        setChatVisible(false);
        hideBottomPanel();
        hideMainLayout();
        hideTopPanel();
    }

    public void show() {
        setChatVisible(ChatFeature.isActive());
        showBottomPanel();
        showMainLayout();
        showTopPanel();
    }
}
