/*
 * Builds the base screen: creates the HUD buttons, wires each click to a page or dialog, links
 * most of them to notification providers and places them in BaseMainLayout's lists under keys 10
 * and 18. The table has the same three rows as the other layouts. currentShownTopPanel decides
 * which panel getTopPanel returns. setMainView points it at the player info panel before the base
 * class reads it, and onPageShownStart switches it to GameUI's default panel. The chat preview is
 * created here, but its visibility is controlled through setChatVisible.
 */
package com.dralevia.zombieoutpost.ui.main.layouts;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.dralevia.zombieoutpost.leaderboard.ui.RealmLeaderboardPage;
import com.dralevia.zombieoutpost.logic.notification.providers.ChatNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.DailyStreakNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.SpinnerNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.funds.FundsNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.rush.RushListDialogNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.sub.SubscriptionsNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.timequest.DailyTasksNotificationProvider;
import com.dralevia.zombieoutpost.logic.tutorial.features.ChatFeature;
import com.dralevia.zombieoutpost.rush.ui.RushListDialog;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.buttons.ASMLTEOpenButton;
import com.dralevia.zombieoutpost.ui.buttons.ChatPreviewWidget;
import com.dralevia.zombieoutpost.ui.buttons.MainUIIconButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.PiggyBankButton;
import com.dralevia.zombieoutpost.ui.buttons.RushButtonWithTimer;
import com.dralevia.zombieoutpost.ui.buttons.StreakOpenButton;
import com.dralevia.zombieoutpost.ui.dialogs.DailyQuestDialog;
import com.dralevia.zombieoutpost.ui.main.APage;
import com.dralevia.zombieoutpost.ui.main.panels.bottom.BaseBottomPanel;
import com.dralevia.zombieoutpost.ui.main.panels.top.PlayerInfoTopPanel;
import com.dralevia.zombieoutpost.ui.main.panels.top.TopPanel;
import com.dralevia.zombieoutpost.ui.pages.FundsPage;
import com.dralevia.zombieoutpost.ui.pages.SpinnerPage;
import com.dralevia.zombieoutpost.ui.pages.SubscriptionsPage;
import com.dralevia.zombieoutpost.ui.widgets.BunkerClubWrapper;

public class BaseUILayout extends AUILayout {

    /**
     * The field initializer builds this before the constructor body runs, so initMainLayoutButtons
     * can register into it.
     */
    private final BaseMainLayout mainLayout = new BaseMainLayout();
    private final PlayerInfoTopPanel playerInfoTopPanel;
    private final BaseBottomPanel bottomPanel;
    private final Cell<?> topPanelCell;
    private final Cell<?> pageCell;
    private final Cell<?> bottomPanelCell;

    /**
     * The icon buttons are all sized 154 wide by 156 high. The piggy bank, rush timer and club
     * wrapper use their own sizes instead.
     */
    private static final float HUD_BUTTON_HEIGHT = 156;
    private static final float HUD_BUTTON_WIDTH = 154;

    private ChatPreviewWidget chatPreview;

    private MainUIIconButton spinnerButton;
    private StreakOpenButton streakOpenButton;
    private MainUIIconButton fundsButton;
    /**
     * This wrapper is still created and sized in initMainLayoutButtons, but it is not registered
     * in any list.
     */
    @Deprecated
    private BunkerClubWrapper subscriptionBtn;
    private PiggyBankButton piggyBankButton;

    private ASMLTEOpenButton asmLteOpenButton;

    private MainUIIconButton rushIconOffsetButton;
    private RushButtonWithTimer rushListDialogButton;

    private MainUIIconButton subscriptionsButton;
    private MainUIIconButton dailyQuestButton;
    private MainUIIconButton leaderboardButton;

    /**
     * Stays null until setMainView or onPageShownStart runs. getTopPanel returns it, so reading
     * the top panel before either call gives null.
     */
    private TopPanel currentShownTopPanel;

    @Override
    public Cell<?> getTopPanelCell() {
        return topPanelCell;
    }

    @Override
    public Cell<?> getPageCell() {
        return pageCell;
    }

    @Override
    public Cell<?> getBottomPanelCell() {
        return bottomPanelCell;
    }

    public PlayerInfoTopPanel getPlayerInfoTopPanel() {
        return playerInfoTopPanel;
    }

    @Override
    public BaseMainLayout getMainLayout() {
        return mainLayout;
    }

    @Override
    public BaseBottomPanel getBottomPanel() {
        return bottomPanel;
    }

    public StreakOpenButton getStreakOpenButton() {
        return streakOpenButton;
    }

    public MainUIIconButton getSpinnerButton() {
        return spinnerButton;
    }

    public MainUIIconButton getFundsButton() {
        return fundsButton;
    }

    @Deprecated
    public BunkerClubWrapper getSubscriptionBtn() {
        return subscriptionBtn;
    }

    public PiggyBankButton getPiggyBankButton() {
        return piggyBankButton;
    }

    public ASMLTEOpenButton getAsmLteOpenButton() {
        return asmLteOpenButton;
    }

    public MainUIIconButton getRushIconOffsetButton() {
        return rushIconOffsetButton;
    }

    public RushButtonWithTimer getRushListDialogButton() {
        return rushListDialogButton;
    }

    public MainUIIconButton getSubscriptionsButton() {
        return subscriptionsButton;
    }

    public MainUIIconButton getDailyQuestButton() {
        return dailyQuestButton;
    }

    public MainUIIconButton getLeaderboardButton() {
        return leaderboardButton;
    }

    public BaseUILayout() {
        // The buttons are created first, then the panels, and the cells last, which is when
        // mainLayout is added to the table.
        initMainLayoutButtons();

        playerInfoTopPanel = new PlayerInfoTopPanel();

        bottomPanel = new BaseBottomPanel();

        // This cell starts empty. setMainView fills it with playerInfoTopPanel, and its height
        // follows that panel's preferred height.
        topPanelCell = add().growX().height(Value.prefHeight);
        row();
        pageCell = add(mainLayout).grow();
        row();
        bottomPanelCell = add(bottomPanel).growX().height(Value.prefHeight);
    }

    private void initMainLayoutButtons() {
        // Each icon button follows the same pattern: style plus icon name, a click action, the HUD
        // size, then a notification provider registration.
        spinnerButton = new MainUIIconButton(OffsetButton.Style.MAIN_UI_WHITE_BLUE, "ui-spinner-icon");
        spinnerButton.setOnClick(() -> PageManager.show(SpinnerPage.class));
        spinnerButton.setSize(HUD_BUTTON_WIDTH, HUD_BUTTON_HEIGHT);
        NotificationsManager.registerButton(SpinnerNotificationProvider.class, spinnerButton);

        streakOpenButton = new StreakOpenButton();
        streakOpenButton.setSize(HUD_BUTTON_WIDTH, HUD_BUTTON_HEIGHT);
        NotificationsManager.registerButton(DailyStreakNotificationProvider.class, streakOpenButton);

        dailyQuestButton = new MainUIIconButton(OffsetButton.Style.MAIN_UI_WHITE_BLUE, "main-screen-daily-tasks");
        dailyQuestButton.setOnClick(() -> {
            DialogManager.show(DailyQuestDialog.class);
        });
        dailyQuestButton.setSize(HUD_BUTTON_WIDTH, HUD_BUTTON_HEIGHT);
        NotificationsManager.registerButton(DailyTasksNotificationProvider.class, dailyQuestButton);

        fundsButton = new MainUIIconButton(OffsetButton.Style.MAIN_UI_WHITE_BLUE, "ui-feature-unlock-fund");
        fundsButton.setOnClick(() -> PageManager.show(FundsPage.class));
        fundsButton.setSize(HUD_BUTTON_WIDTH, HUD_BUTTON_HEIGHT);
        NotificationsManager.registerButton(FundsNotificationProvider.class, fundsButton);

        subscriptionBtn = new BunkerClubWrapper();
        subscriptionBtn.setSize(185, 185);

        subscriptionsButton = new MainUIIconButton(OffsetButton.Style.MAIN_UI_WHITE_BLUE, "ui-subscriptions-icon");
        subscriptionsButton.setOnClick(() -> PageManager.show(SubscriptionsPage.class));
        subscriptionsButton.setSize(HUD_BUTTON_WIDTH, HUD_BUTTON_HEIGHT);
        NotificationsManager.registerButton(SubscriptionsNotificationProvider.class, subscriptionsButton);

        piggyBankButton = new PiggyBankButton();
        // The piggy bank is sized to its own preferred size instead of the HUD constants.
        piggyBankButton.setSize(piggyBankButton.getPrefWidth(), piggyBankButton.getPrefHeight());

        asmLteOpenButton = new ASMLTEOpenButton();

        rushIconOffsetButton = new MainUIIconButton(OffsetButton.Style.MAIN_UI_WHITE_BLUE,
                "ui-rush-icon-main-disabled");

        rushIconOffsetButton.setOnClick(() -> DialogManager.show(RushListDialog.class));

        rushIconOffsetButton.setSize(HUD_BUTTON_WIDTH, HUD_BUTTON_HEIGHT);

        rushListDialogButton = new RushButtonWithTimer();
        rushListDialogButton.setSize(rushListDialogButton.getPrefWidth(), rushListDialogButton.getPrefHeight());

        // The rush notification is attached to the button's inner wrapper rather than to the timer
        // button itself.
        NotificationsManager.registerButton(RushListDialogNotificationProvider.class,
                rushListDialogButton.getButtonWrapper());

        // creates the rush list dialog ahead of time
        DialogManager.get(RushListDialog.class);

        leaderboardButton = new MainUIIconButton(OffsetButton.Style.MAIN_UI_WHITE_BLUE, "ui-hud-leaderboard-1");
        // Clicking opens the realm leaderboard page. Unlike most icon buttons, this one has no
        // notification provider.
        leaderboardButton.setOnClick(() -> PageManager.show(RealmLeaderboardPage.class));

        leaderboardButton.setSize(HUD_BUTTON_WIDTH, HUD_BUTTON_HEIGHT);

        chatPreview = new ChatPreviewWidget();
        // This widget is built with no room type and is linked to ChatNotificationProvider. The
        // ASM layout instead builds an EVENT-room widget with its own provider.
        NotificationsManager.registerButton(ChatNotificationProvider.class, chatPreview);

        mainLayout.setChatPreviewActor(chatPreview);
        // The starting visibility comes from ChatFeature. Later changes go through setChatVisible.
        mainLayout.setChatPreviewVisible(ChatFeature.isActive());

        // In list 10, five buttons take order values 6 down to 2.
        mainLayout.registerButton(streakOpenButton, 10, 6);
        mainLayout.registerButton(spinnerButton, 10, 5);
        mainLayout.registerButton(dailyQuestButton, 10, 4);
        mainLayout.registerButton(fundsButton, 10, 3);
        mainLayout.registerButton(subscriptionsButton, 10, 2);

        // These two calls pass an extra false argument that the other registrations omit. Three
        // buttons in list 18 share order 2, so how they are placed relative to each other depends
        // on registerButton.
        mainLayout.registerButton(asmLteOpenButton, 18, 3, false);
        mainLayout.registerButton(rushIconOffsetButton, 18, 2, false);
        mainLayout.registerButton(rushListDialogButton, 18, 2);
        mainLayout.registerButton(leaderboardButton, 18, 2);

        // The subscriptions button is registered and then removed from its list right away, so it
        // starts out of the list.
        subscriptionsButton.getList().removeButton(subscriptionsButton);
    }

    public void setChatVisible(boolean visible) {
        mainLayout.setChatPreviewVisible(visible);
    }

    public Actor getChatPreview() {
        return chatPreview;
    }

    @Override
    public void onPageShownStart(APage page) {
        // While a page is showing, the top panel switches to GameUI's default panel. The bottom
        // panel is then told which page appeared.
        currentShownTopPanel = GameUI.get().getDefaultTopPanel();
        super.onPageShownStart(page);
        bottomPanel.onPageShown(page);
    }

    @Override
    public void setMainView() {
        // This must be set before super.setMainView, because the base method calls getTopPanel()
        // and would otherwise place whichever panel was stored last.
        currentShownTopPanel = playerInfoTopPanel;
        playerInfoTopPanel.getCurrenciesContainer().showGlossaryWidget(false);
        super.setMainView();
        // selectBase runs after the base class has put bottomPanel back into its cell.
        bottomPanel.selectBase();
        playerInfoTopPanel.showMainView();
        // The peaceful display widget is refreshed each time the main view comes back.
        mainLayout.getPeacefulDisplayWidget().refresh();
    }

    @Override
    public TopPanel getTopPanel() {
        return currentShownTopPanel;
    }
}
