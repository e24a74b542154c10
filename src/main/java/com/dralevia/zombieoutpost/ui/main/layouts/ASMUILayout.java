/*
 * Builds the ASM screen as three table rows: the top panel cell, the page cell holding an
 * ASMMainLayout, and the bottom panel cell. The constructor first creates the HUD buttons and
 * places them in the main layout's priority lists. It then builds the cells and finally subscribes
 * to events. The top cell stays empty until setMainView puts a panel in it. When a scavenger
 * leaves, its button either animates out or is dropped at once, depending on whether a page covers
 * the main view.
 */
package com.dralevia.zombieoutpost.ui.main.layouts;

import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.events.ScavengerLeftEvent;
import com.dralevia.zombieoutpost.logic.notification.providers.ChatEventTabNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.tutorial.features.ChatFeature;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.TotalBoostWidget;
import com.dralevia.zombieoutpost.ui.buttons.ASMSpineLeaderboardButton;
import com.dralevia.zombieoutpost.ui.buttons.ChatPreviewWidget;
import com.dralevia.zombieoutpost.ui.buttons.ScavengerButton;
import com.dralevia.zombieoutpost.ui.buttons.awesome.TradingPassASMButton;
import com.dralevia.zombieoutpost.ui.communication.rooms.ChatRoomType;
import com.dralevia.zombieoutpost.ui.main.panels.bottom.ASMBottomPanel;
import com.dralevia.zombieoutpost.ui.main.panels.top.ASMTopPanel;

public class ASMUILayout extends AUILayout implements EventListener {

    /**
     * Default side length for HUD buttons. It is used for the leaderboard button and as the height
     * of the total boost widget.
     */
    public static final int BUTTON_SIZE_DEFAULT = 156;

    private ChatPreviewWidget chatPreview;

    private ASMSpineLeaderboardButton globalRankingButton;
    private TotalBoostWidget totalBoostWidget;
    private ScavengerButton scavengerButton;
    private TradingPassASMButton tradingPassWorkerButton;

    private final ASMTopPanel topPanel = new ASMTopPanel();
    private final ASMMainLayout mainLayout = new ASMMainLayout();
    private final ASMBottomPanel bottomPanel;
    /**
     * All three cells are created once in the constructor. AUILayout.setMainView later swaps
     * actors into them instead of rebuilding rows.
     */
    private final Cell<?> topPanelCell;
    private final Cell<?> pageCell;
    private final Cell<?> bottomPanelCell;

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

    @Override
    public ASMTopPanel getTopPanel() {
        return topPanel;
    }

    @Override
    public ASMMainLayout getMainLayout() {
        return mainLayout;
    }

    @Override
    public ASMBottomPanel getBottomPanel() {
        return bottomPanel;
    }

    public ChatPreviewWidget getChatPreview() {
        return chatPreview;
    }

    public ASMSpineLeaderboardButton getGlobalRankingButton() {
        return globalRankingButton;
    }

    public TotalBoostWidget getTotalBoostWidget() {
        return totalBoostWidget;
    }

    public ScavengerButton getScavengerButton() {
        return scavengerButton;
    }

    public TradingPassASMButton getTradingPassWorkerButton() {
        return tradingPassWorkerButton;
    }

    public ASMUILayout() {
        // mainLayout is already built by its field initializer, so the buttons can be registered
        // into it before any cells exist.
        initMainLayoutButtons();

        bottomPanel = new ASMBottomPanel();

        // This cell starts with no actor. Value.prefHeight makes its height follow whatever panel
        // setMainView places in it.
        topPanelCell = add().growX().height(Value.prefHeight);
        row();
        pageCell = add(mainLayout).grow();
        row();
        bottomPanelCell = add(bottomPanel).growX().height(Value.prefHeight);

        // Subscribing comes last, so no event reaches onScavengerLeftEvent before every field it
        // touches is assigned.
        API.get(EventModule.class).registerEventListener(this);
    }

    @EventHandler
    public void onScavengerLeftEvent(ScavengerLeftEvent event) {
        // If no page is open the player can see the button, so it leaves with an animation.
        // Otherwise it is taken out of its list straight away.
        if (isMainShown()) {
            scavengerButton.disappearWithAnimations();
        } else {
            scavengerButton.getList().removeButton(scavengerButton, false);
        }
    }

    public boolean isMainShown() {
        // The main view counts as shown only while PageManager reports no current page.
        return PageManager.getCurrentPage() == null;
    }

    private void initMainLayoutButtons() {

        globalRankingButton = new ASMSpineLeaderboardButton();
        globalRankingButton.setSize(BUTTON_SIZE_DEFAULT, BUTTON_SIZE_DEFAULT);

        chatPreview = new ChatPreviewWidget(ChatRoomType.EVENT);
        // Events from the ChatEventTabNotificationProvider are routed to this preview widget.
        NotificationsManager.registerButton(ChatEventTabNotificationProvider.class, chatPreview);

        mainLayout.setChatPreviewActor(chatPreview);
        // The starting visibility comes from ChatFeature. Later changes go through setChatVisible.
        mainLayout.setChatPreviewVisible(ChatFeature.isActive());

        totalBoostWidget = new TotalBoostWidget();
        totalBoostWidget.setNotificationAlignment(20);
        totalBoostWidget.setSize(240f, BUTTON_SIZE_DEFAULT);

        scavengerButton = new ScavengerButton();
        scavengerButton.setSize(188, 291);

        tradingPassWorkerButton = new TradingPassASMButton();
        tradingPassWorkerButton.setSize(200, 245);

        // The second argument picks the list (10 or 18) and the third is the order inside it. The
        // scavenger, trading pass and total boost widgets all share list 18.
        mainLayout.registerButton(globalRankingButton, 10, 1);
        mainLayout.registerButton(totalBoostWidget, 18, 5);
        mainLayout.registerButton(scavengerButton, 18, 1);
        mainLayout.registerButton(tradingPassWorkerButton, 18, 4);

        // Both removals go through the list reached from scavengerButton. Since both buttons were
        // registered under priority 18, each one starts out of that list after its slot is set up.
        scavengerButton.getList().removeButton(scavengerButton, false);
        scavengerButton.getList().removeButton(tradingPassWorkerButton, false);
    }

    public void setChatVisible(boolean visible) {
        mainLayout.setChatPreviewVisible(visible);
    }

    @Override
    public void setMainView() {
        // Currencies are refreshed before the base class puts the top panel back into its cell.
        topPanel.updateCurrencies();
        super.setMainView();
    }
}
