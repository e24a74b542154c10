/*
 * Runs the player's own clan page: a content area that swaps between cabin, members and war
 * panels, a tab bar below it, and a clan chat preview laid over that bar. Clicks, show,
 * refreshClanData and war updates all change tabs through showTab. ShowTab refuses the war tab
 * while ClanWarManager reports no war and falls back to members. The selected tab is kept in
 * currentTab across hide and show, and lastWarAvailable lets the war event handler react only when
 * availability flips. The chat preview and each tab are registered with NotificationsManager so
 * badges can appear on them.
 */
package com.dralevia.zombieoutpost.clans.pages;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.audio.AudioManager;
import com.dralevia.zombieoutpost.clans.ClansManager;
import com.dralevia.zombieoutpost.clans.pages.war.ClanWarContent;
import com.dralevia.zombieoutpost.clanwar.ClanWarManager;
import com.dralevia.zombieoutpost.events.ClanWarDataUpdatedEvent;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.notification.providers.ChatNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationContainer;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.clans.ClanCabinTabNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.clans.ClanMembersTabNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.clans.ClanWarTabNotificationProvider;
import com.dralevia.zombieoutpost.logic.tutorial.features.ChatFeature;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.ToastSystem;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.buttons.ChatPreviewWidget;
import com.dralevia.zombieoutpost.ui.communication.rooms.ChatRoomType;
import com.dralevia.zombieoutpost.ui.main.APage;
import com.dralevia.zombieoutpost.ui.main.panels.bottom.ABottomPanel;
import com.dralevia.zombieoutpost.ui.widgets.JuicyTextTabWidget;
import com.dralevia.zombieoutpost.ui.widgets.JuicyTextTabsContainer;
import com.dralevia.zombieoutpost.ui.widgets.NotificationWidget;
import com.dralevia.zombieoutpost.ui.widgets.ZombieHeadMovingBackground;

public class OwnClanPage extends APage implements EventListener {

    public static float BOTTOM_INSENT = 150f;



    private ChatPreviewWidget chatPreview;
    private Container<Table> contentWrapper;
    private ClanCabinetContent cabinetContent;
    private ClanMembersContent membersContent;
    private ClanWarContent warContent;
    private ClanTabsContainer tabsContainer;
    /**
     * Survives hide and show, so reopening the page returns to the last tab; it starts at MEMBERS.
     */
    private ClanTab currentTab = ClanTab.MEMBERS;
    /**
     * The last war availability seen; set in constructContent and compared in
     * onClanWarDataUpdatedEvent.
     */
    private boolean lastWarAvailable;

    @Override
    protected void constructContent(final Table table) {
        ZombieHeadMovingBackground background = new ZombieHeadMovingBackground();

        chatPreview = new ChatPreviewWidget(ChatRoomType.CLAN);
        NotificationsManager.registerButton(ChatNotificationProvider.class, chatPreview);
        // Called right after chatPreview is created, because setChatVisible does nothing while
        // that field is null.
        setChatVisible(ChatFeature.isActive());

        contentWrapper = new Container<>();
        // The wrapper fills its cell, and showTab swaps which panel it holds; the three panels are
        // built once here and reused.
        contentWrapper.fill();

        cabinetContent = new ClanCabinetContent();
        membersContent = new ClanMembersContent();
        warContent = new ClanWarContent();

        tabsContainer = new ClanTabsContainer();
        // Clicks go through onTabSelected, which marks them as user selections so that a refused
        // war tab shows a toast.
        tabsContainer.setTabSelectionHandler(this::onTabSelected);

        table.setBackground(Resources.getDrawable("ui-white-pixel", Color.valueOf("#453e3a")));

        table.addActor(background);
        table.add(contentWrapper).grow();
        table.row();
        table.add(tabsContainer).height(184f).growX().padBottom(12f);
        // The chat preview is a 130-high overlay with a -130 top pad, so it sits just above the
        // tab bar without taking a row of its own.
        UIUtils.wrap(chatPreview, tabsContainer).growX().height(130f).top().padTop(-130f);

        // Set before listening starts, so the first war event compares against the state at
        // construction.
        lastWarAvailable = isWarTabAvailable();

        API.get(EventModule.class).registerEventListener(this);

    }

    @EventHandler
    public void onClanWarDataUpdatedEvent(final ClanWarDataUpdatedEvent event) {
        // The cabin panel is refreshed on every war data update while it is shown, even when war
        // availability has not changed.
        if (currentTab == ClanTab.CABIN) {
            ClansManager clansManager = ClansManager.get();
            if (clansManager != null) {
                cabinetContent.update(clansManager.getOwnPlayerData(), clansManager.getOwnClanData());
            }
        }

        boolean isWarAvailableCurrent = isWarTabAvailable();
        // Example: the war ends while WAR is shown, so last is true and current is false; the
        // handler stores false, switches to MEMBERS and refreshes the war tab badge. When a war
        // starts, only the badge refresh happens.
        if (isWarAvailableCurrent == lastWarAvailable) {
            return;
        }
        lastWarAvailable = isWarAvailableCurrent;
        if (!isWarAvailableCurrent && currentTab == ClanTab.WAR) {
            showTab(ClanTab.MEMBERS);
        }
        NotificationsManager.forceUpdateNotificationState(ClanWarTabNotificationProvider.class);
    }

    @Override
    protected void initCurrencyArray() {
        // Cleared first so that running this again does not add the currencies twice.
        topPanelCurrencyArray.clear();
        topPanelCurrencyArray.add(Currency.HC, Currency.RW);
    }

    @Override
    public ABottomPanel getBottomPanel() {
        // In the base layout the page reuses that layout's bottom panel.
        if (GameUI.get().isBaseLayout()) {
            return GameUI.get().getBaseUILayout().getBottomPanel();
        }
        return super.getBottomPanel();
    }

    @Override
    public void show() {
        super.show();
        // Reapplies the remembered tab, so its panel reloads from ClansManager each time the page
        // is shown.
        showTab(currentTab);
    }

    private void showTab(ClanTab tab) {
        // Programmatic switch: no toast is shown when the war tab is refused.
        showTab(tab, false);
    }

    private void onTabSelected(ClanTab tab) {
        showTab(tab, true);
    }

    private void showTab(ClanTab tab, boolean fromUserSelection) {
        // A refused war tab leaves the selection as it was, unless WAR itself is current, in which
        // case it drops to MEMBERS. The nested call cannot loop, since MEMBERS never takes this
        // branch.
        if (tab == ClanTab.WAR && !isWarTabAvailable()) {
            if (fromUserSelection) {
                tabsContainer.showWarUnavailableToast();
            }
            if (currentTab == ClanTab.WAR) {
                showTab(ClanTab.MEMBERS);
            }
            return;
        }

        // The stored tab and the highlight change before the manager check, so with no
        // ClansManager the tab bar moves while the old panel stays.
        currentTab = tab;
        tabsContainer.selectTab(tab, true);
        ClansManager clansManager = ClansManager.get();
        if (clansManager == null) {
            return;
        }

        switch (tab) {
            case CABIN:
                cabinetContent.update(clansManager.getOwnPlayerData(), clansManager.getOwnClanData());
                contentWrapper.setActor(cabinetContent);
                break;
            case MEMBERS:
                membersContent.update(clansManager.getOwnPlayerData(), clansManager.getOwnClanData());
                contentWrapper.setActor(membersContent);
                // The members list is reset to the top each time its tab is shown.
                membersContent.scrollToTop();
                break;
            case WAR:
                // The war panel gets no player or clan data, unlike the other two.
                warContent.update();
                contentWrapper.setActor(warContent);
                break;
        }
    }

    private boolean isWarTabAvailable() {
        ClanWarManager clanWarManager = API.get(ClanWarManager.class);
        // A missing ClanWarManager counts as no war.
        return clanWarManager != null && clanWarManager.hasWar();
    }

    @Override
    public void hide() {
        super.hide();
        // Posts a global audio event chosen by the navigation state; states other than HOME and
        // TRADE post nothing.
        Navigation.NavigationState state = API.get(Navigation.class).getState();
        if (state == Navigation.NavigationState.HOME) {
            AudioManager.controller().postGlobalEvent(3110287572L);
        } else if (state == Navigation.NavigationState.TRADE) {
            AudioManager.controller().postGlobalEvent(3003534336L);
        }
    }

    public void setChatVisible(final boolean visible) {
        // Returns early when constructContent has not yet created the preview.
        if (chatPreview == null) {
            return;
        }
        if (visible) {
            chatPreview.showFromBottomPanel();
        } else {
            chatPreview.hideToBottomPanel(null);
        }
    }

    public void refreshClanData() {
        // Reloads the shown panel with the manager's current data; a war tab that is no longer
        // available is swapped for MEMBERS.
        showTab(currentTab);
    }

    private enum ClanTab {
        CABIN,
        MEMBERS,
        WAR
    }

    private static class ClanTabsContainer extends JuicyTextTabsContainer<ClanTabsContainer.ClanTabWidget> {

        private static final Style CLAN_TABS_STYLE = new Style(
                "ui-tab-leaderboard-panel-bg",
                "ui-tab-leaderboard-disabled"
        );

        private interface TabSelectionHandler {
            void onTabSelected(ClanTab tab);
        }

        /**
         * Null until OwnClanPage sets it; clicks that arrive earlier are dropped by the null check
         * in addTab's listener.
         */
        private TabSelectionHandler tabSelectionHandler;

        /**
         * Field initializers run after super(CLAN_TABS_STYLE) and before the constructor body, so
         * these tabs already exist when the body registers them; this is also the order they are
         * added in.
         */
        private final ClanTabWidget cabinTab = addTab(ClanTab.CABIN, I18NKeys.CABIN);
        private final ClanTabWidget membersTab = addTab(ClanTab.MEMBERS, I18NKeys.MEMBERS);
        private final ClanTabWidget warTab = addTab(ClanTab.WAR, I18NKeys.WAR);

        public void setTabSelectionHandler(final TabSelectionHandler tabSelectionHandler) {
            this.tabSelectionHandler = tabSelectionHandler;
        }

        public ClanTabsContainer() {
            super(CLAN_TABS_STYLE);
            NotificationsManager.registerButton(ClanCabinTabNotificationProvider.class, cabinTab);
            NotificationsManager.registerButton(ClanMembersTabNotificationProvider.class, membersTab);
            NotificationsManager.registerButton(ClanWarTabNotificationProvider.class, warTab);
        }

        private ClanTabWidget addTab(ClanTab tab, I18NKeys keysTitle) {
            ClanTabWidget tabWidget = new ClanTabWidget(new ClanTabData(keysTitle.getKey()));
            // The click only reports its tab; selection and content change happen in the handler,
            // which may refuse the tab.
            tabWidget.setOnClick(() -> {
                if (tabSelectionHandler == null) {
                    return;
                }
                tabSelectionHandler.onTabSelected(tab);
            });
            super.addTab(tabWidget);
            return tabWidget;
        }

        public void selectTab(ClanTab tab, boolean animated) {
            ClanTabWidget tabWidget;
            // CABIN is handled by the default branch.
            switch (tab) {
                case MEMBERS:
                    tabWidget = membersTab;
                    break;
                case WAR:
                    tabWidget = warTab;
                    break;
                default:
                    tabWidget = cabinTab;
                    break;
            }
            super.selectTab(tabWidget, animated);
        }

        public void showWarUnavailableToast() {
            // The toast is anchored to the war tab widget.
            ToastSystem.getInstance().showToast(warTab, I18NKeys.CLAN_WAR_NOT_ACTIVE_TOOLTIP.getKey(), GameFont.BOLD_24);
        }

        @Override
        protected boolean useUniformTabWidths() {
            return true;
        }

        private static class ClanTabWidget extends JuicyTextTabWidget<ClanTabData> implements INotificationContainer {
            /**
             * A free actor that holds the notification badges the providers hand in through
             * addNotificationWidget.
             */
            private final NotificationWidget.Wrapper notificationWrapper = new NotificationWidget.Wrapper();

            public ClanTabWidget(final ClanTabData data) {
                super(data);
                addActor(notificationWrapper);
            }

            @Override
            public void addNotificationWidget(final NotificationWidget notificationWidget) {
                notificationWrapper.addNotificationWidget(notificationWidget);
            }
        }

        private static class ClanTabData extends JuicyTextTabsContainer.JuicyTextTabData {

            public ClanTabData(final String textKey) {
                super(textKey);
            }
        }
    }
}
