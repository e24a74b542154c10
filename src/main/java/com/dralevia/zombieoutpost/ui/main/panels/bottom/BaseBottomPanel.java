/*
 * Main navigation bar with five buttons, shown in the order missions, profit modes, home base,
 * clan and shop, each running its own action on click. NavigationBottomPanel handles widths,
 * alignment and the selection animation. This class adds the buttons, registers four of them with
 * notification providers, and maps page classes to buttons so that onPageShown highlights the
 * button for a shown page. selectBase highlights the home button, which has no page in the map.
 */
package com.dralevia.zombieoutpost.ui.main.panels.bottom;

import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.zombieoutpost.clans.ClansManager;
import com.dralevia.zombieoutpost.clans.pages.OwnClanPage;
import com.dralevia.zombieoutpost.logic.notification.providers.BaseShopNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.clans.ClansNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.missions.MissionsNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.profit.modes.ProfitModesNotificationProvider;
import com.dralevia.zombieoutpost.logic.shop.ShopManager;
import com.dralevia.zombieoutpost.shop.and.offers.placements.shop.base.BaseShopPage;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.buttons.NavigationBottomPanelButton;
import com.dralevia.zombieoutpost.ui.main.APage;
import com.dralevia.zombieoutpost.ui.pages.ProfitModesPage;
import com.dralevia.zombieoutpost.ui.pages.missions.modes.MissionModesPage;

public class BaseBottomPanel extends com.dralevia.zombieoutpost.ui.main.panels.bottom.NavigationBottomPanel {

    // Pairs of page class -> button that, if selected, will be associated with the page.
    private final ObjectMap<Class<? extends APage>, NavigationBottomPanelButton> pageButtonMap = new ObjectMap<>();

    private final NavigationBottomPanelButton missionsButton =
            new NavigationBottomPanelButton("ui-feature-unlock-mission-fight",
                    () -> PageManager.show(MissionModesPage.class));
    private final NavigationBottomPanelButton profitModesPageButton =
            new NavigationBottomPanelButton("ui-feature-unlock-profit-mode",
                    () -> PageManager.show(ProfitModesPage.class, true));
    /**
     * Home base closes all pages instead of showing one, so it is absent from pageButtonMap and is
     * selected only through selectBase.
     */
    private final NavigationBottomPanelButton homeBaseButton =
            new NavigationBottomPanelButton("ui-feature-unlock-home-base", PageManager::closeAll);
    private final NavigationBottomPanelButton clanButton =
            new NavigationBottomPanelButton("ui-feature-unlock-clans",
                    ClansManager::onClanButtonClick);
    private final NavigationBottomPanelButton shopButton =
            new NavigationBottomPanelButton("ui-feature-unlock-shop",
                    ShopManager::showAndScrollToRelevant);

    public NavigationBottomPanelButton getMissionsButton() {
        return missionsButton;
    }

    public NavigationBottomPanelButton getProfitModesPageButton() {
        return profitModesPageButton;
    }

    public NavigationBottomPanelButton getHomeBaseButton() {
        return homeBaseButton;
    }

    public NavigationBottomPanelButton getClanButton() {
        return clanButton;
    }

    public NavigationBottomPanelButton getShopButton() {
        return shopButton;
    }

    public BaseBottomPanel() {
        // Every button's icon cell gets 25 padding on each side before the buttons are laid out.
        missionsButton.getButtonIconCell().pad(25);
        profitModesPageButton.getButtonIconCell().pad(25);
        homeBaseButton.getButtonIconCell().pad(25);
        clanButton.getButtonIconCell().pad(25);
        shopButton.getButtonIconCell().pad(25);

        pageButtonMap.put(MissionModesPage.class, missionsButton);
        pageButtonMap.put(ProfitModesPage.class, profitModesPageButton);
        pageButtonMap.put(OwnClanPage.class, clanButton);
        pageButtonMap.put(BaseShopPage.class, shopButton);

        // Add order is display order. With all five visible, the deselected width is 1050 / 4 =
        // 262.5, so the row is 4 × 262.5 + 390 = 1440 wide with one button selected. The first
        // button aligns right, the last aligns left, and the home button in the middle is
        // centered.
        addButton(missionsButton);
        addButton(profitModesPageButton);
        addButton(homeBaseButton);
        addButton(clanButton);
        addButton(shopButton);

        // Home base is the only button left without a notification provider.
        NotificationsManager.registerButton(
                MissionsNotificationProvider.class, missionsButton);
        NotificationsManager.registerButton(
                ProfitModesNotificationProvider.class, profitModesPageButton);
        NotificationsManager.registerButton(
                BaseShopNotificationProvider.class, shopButton);
        NotificationsManager.registerButton(
                ClansNotificationProvider.class, clanButton);
    }

    /**
     * The lookup uses the exact runtime class, so a subclass of a mapped page finds no button.
     * Unmapped pages leave the selection unchanged, and selecting a button that is already
     * selected or hidden does nothing.
     */
    public void onPageShown(APage page) {
        Class<? extends APage> pageClazz = page.getClass();

        if (!pageButtonMap.containsKey(pageClazz)) {
            return;
        }

        NavigationBottomPanelButton button = pageButtonMap.get(pageClazz);

        selectButton(button, true);
    }

    /**
     * Animated like onPageShown; does nothing if home is already selected or is hidden.
     */
    public void selectBase() {
        selectButton(homeBaseButton, true);
    }
}
