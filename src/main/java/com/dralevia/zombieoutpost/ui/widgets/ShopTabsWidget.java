/*
 * Builds the shop's row of tab buttons, one for each ShopTab value other than DEFAULT, and
 * registers each tab that has a notification provider class with NotificationsManager. selectTab
 * deselects the current tab and selects the new one; when the change comes from a click, it also
 * tells ShopPage to switch. Each ShopTabWidget animates on its own act: selecting widens its name
 * cell from 0 to 320 px with sine easing and fades the name in late, and deselecting shrinks the
 * cell with fastSlow easing. showTabs rebuilds the row with only the given tabs, in the given
 * order.
 */
package com.dralevia.zombieoutpost.ui.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.OrderedMap;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationContainer;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.shop.ChestsNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.shop.CurrenciesAndVouchersNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.shop.MissionOffersNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.shop.RepeatOffersNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.shop.SpecialOffersNotificationProvider;
import com.dralevia.zombieoutpost.logic.shop.ShopManager;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.PressableTable;
import com.dralevia.zombieoutpost.ui.pages.ShopPage;

public class ShopTabsWidget extends Table {
    private final ObjectMap<ShopManager.ShopTab, ShopTabWidget> tabsMap;
    private final ObjectMap<ShopManager.ShopTab, Cell<ShopTabWidget>> tabCells;
    private final OrderedMap<ShopManager.ShopTab, Class<? extends ANotificationProvider>> tabNotificationProviderOrderedMap;

    private ShopManager.ShopTab currentSelectedTab;
    private ShopManager.ShopTab previousSelectedTab;

    public ShopTabsWidget() {
        // These defaults apply to every tab cell added afterwards, including cells that showTabs
        // re-adds.
        defaults().growX()
                .space(20)
                .height(150)
                .expandX();

        tabsMap = new ObjectMap<>();
        tabCells = new ObjectMap<>();

        for (ShopManager.ShopTab tab : ShopManager.ShopTab.values()) {
            if (!tab.equals(ShopManager.ShopTab.DEFAULT)) {
                // The lambda captures its own tab, so clicking a widget calls selectTab(tab, true)
                // for that tab.
                ShopTabWidget widget = new ShopTabWidget(tab, () -> selectTab(tab, true));
                Cell<ShopTabWidget> cell = add(widget);

                tabsMap.put(tab, widget);
                tabCells.put(tab, cell);
            }
        }

        // An OrderedMap keeps insertion order, so providers are registered in this order, and
        // getTabNotificationProviderOrderedMap exposes the same order. Each key must be a tab that
        // has a widget in tabsMap.
        tabNotificationProviderOrderedMap = new OrderedMap<>();

        tabNotificationProviderOrderedMap.put(ShopManager.ShopTab.SPECIAL_OFFERS, SpecialOffersNotificationProvider.class);
        tabNotificationProviderOrderedMap.put(ShopManager.ShopTab.ARENA_MISSION_OFFERS, MissionOffersNotificationProvider.class);
        tabNotificationProviderOrderedMap.put(ShopManager.ShopTab.REPEAT_OFFERS, RepeatOffersNotificationProvider.class);
        tabNotificationProviderOrderedMap.put(ShopManager.ShopTab.CHESTS, ChestsNotificationProvider.class);
        tabNotificationProviderOrderedMap.put(ShopManager.ShopTab.CURRENCIES_AND_VOUCHERS, CurrenciesAndVouchersNotificationProvider.class);

        for (ObjectMap.Entry<ShopManager.ShopTab, Class<? extends ANotificationProvider>> tab : tabNotificationProviderOrderedMap) {

            NotificationsManager.registerButton(tab.value, tabsMap.get(tab.key));

        }
    }

    public static class ShopTabWidget extends PressableTable implements INotificationContainer {
        /**
         * Selection takes 0.15 s and deselection takes 0.1125 s. The name only starts to fade in
         * at 0.1125 s into selection, so the fade lasts the final 0.0375 s.
         */
        private final float selectDuration = 0.15f;
        private final float deselectDuration = selectDuration * 3f / 4f;
        private final float nameAppearDelay = deselectDuration;
        private final int selectedWidth = 320;
        private final ShopManager.ShopTab shopTab;
        private final Image icon;
        private final ILabel nameLabel;
        private final Cell<?> nameCell;
        /**
         * The timer counts seconds since the current select or deselect began. At most one of
         * selecting and deselecting is true at a time.
         */
        private float timer;
        private boolean selecting;
        private boolean deselecting;
        private NotificationWidget notificationWidget;


        public ShopTabWidget(ShopManager.ShopTab shopTab, Runnable onTabClicked) {
            this.shopTab = shopTab;
            setOrigin(Align.bottom);
            icon = new Image(getInactiveIconForShopTab(shopTab), Scaling.fit);

            nameLabel = Labels.make(GameFont.BOLD_24, Color.valueOf("#49403d"), getKeyForShopTab(shopTab));
            nameLabel.setAlignment(Align.center);
            // Wrapping applies at 350 px, but the name cell's animated width decides how much room
            // the label actually gets.
            nameLabel.setWidth(350);
            nameLabel.setWrap(true);

            add(icon).size(icon.getPrefWidth(), icon.getPrefHeight());
            // This empty cell holds the name label only while the tab is selected, and its width
            // is what the animation drives.
            nameCell = add();

            // Running deselect and finishDeselect back to back gives a new tab its inactive look
            // with a zero-width name cell, without playing the shrink animation.
            deselect();
            finishDeselect();

            setOnClick(onTabClicked);
        }

        private void finishDeselect() {
            timer = 0;
            deselecting = false;
            nameCell.width(0);
        }

        private void finishSelect() {
            timer = 0;
            selecting = false;
            nameCell.width(selectedWidth);
            nameLabel.getColor().a = 1;
        }

        private void updateNotificationPosition() {
            if (notificationWidget == null) {
                return;
            }

            // This centres the badge 23 px left and 36 px below the tab's top-right corner. A 200
            // px wide tab with a 40 px badge gives x = 200 - 20 - 23 = 157.
            float xPos = this.getWidth() - notificationWidget.getWidth() / 2 - 23;
            float yPos = this.getHeight() - notificationWidget.getHeight() / 2 - 36;

            notificationWidget.setPosition(xPos, yPos);
        }

        @Override
        public void act(float delta) {
            super.act(delta);
            // The timer is checked before it is advanced, so the step that crosses the duration
            // still applies the easing once with a ratio a little above 1. The next frame then
            // snaps to the end values through finishSelect or finishDeselect. With 0.016 s frames,
            // after 5 frames the timer is 0.08 and the width is sine(0.533) of 320.
            if (selecting) {
                if (timer > selectDuration) {
                    finishSelect();
                } else {
                    timer += delta;
                    nameCell.width(Interpolation.sine.apply(0, selectedWidth, timer / selectDuration));
                    // invalidateHierarchy makes the parent row lay out again, so neighbouring tabs
                    // move as this cell's width changes.
                    invalidateHierarchy();
                }

                if (timer > nameAppearDelay) {
                    // At a timer of 0.13, the fade ratio is (0.13 - 0.1125) / 0.0375 ≈ 0.47.
                    nameLabel.getColor().a = Interpolation.sine.apply(0, 1, (timer - nameAppearDelay) / (selectDuration - nameAppearDelay));
                }

            } else if (deselecting) {
                if (timer > deselectDuration) {
                    finishDeselect();
                } else {
                    timer += delta;
                    nameCell.width(Interpolation.fastSlow.apply(selectedWidth, 0, timer / deselectDuration));
                    invalidateHierarchy();
                }
            }

        }

        @Override
        public void addNotificationWidget(NotificationWidget notificationWidget) {
            this.notificationWidget = notificationWidget;
            // The badge is a free child, so it is placed by hand here and again in sizeChanged.
            this.addActor(notificationWidget);

            updateNotificationPosition();
        }

        /**
         * The label leaves the cell at once, while the empty cell's width animates down from 320.
         * The 35 px side padding here replaces the 20 px that select uses.
         */
        public void deselect() {
            selecting = false;
            deselecting = true;
            timer = 0;
            this.setBackground(Resources.getDrawable("ui/shop/tabs/ui-shop-inactive-tab"));
            padLeft(35).padRight(35);
            icon.setDrawable(getInactiveIconForShopTab(shopTab));
            nameCell.setActor(null);
        }

        @Override
        public boolean isShowNotification() {
            return true;
        }

        @Override
        public boolean isShowNumber() {
            return false;
        }

        /**
         * Alpha starts at 0 so the fade in act begins from hidden. The cell width starts from its
         * current value and the next act step sets it from the easing.
         */
        public void select() {
            selecting = true;
            deselecting = false;
            timer = 0;
            this.setBackground(Resources.getDrawable("ui/shop/tabs/ui-shop-active-tab"));
            padLeft(20).padRight(20);
            icon.setDrawable(getActiveIconForShopTab(shopTab));
            nameCell.setActor(nameLabel);
            nameLabel.setZIndex(0);
            nameLabel.getColor().a = 0;
        }

        @Override
        protected void sizeChanged() {
            super.sizeChanged();
            updateNotificationPosition();
        }
    }

    /**
     * This maps each tab to its active icon drawable. DEFAULT, and any value not listed, yields
     * null.
     */
    public static Drawable getActiveIconForShopTab(ShopManager.ShopTab tab) {
        return switch (tab) {
            case SPECIAL_OFFERS -> Resources.getDrawable("ui/shop/tabs/ui-shop-special-offer-active-icon");
            case ARENA_MISSION_OFFERS ->
                    Resources.getDrawable("ui/shop/tabs/ui-shop-arena-missions-active-icon");
            case REPEAT_OFFERS -> Resources.getDrawable("ui/shop/tabs/ui-shop-periodic-active-icon");
            case CHESTS -> Resources.getDrawable("ui/shop/tabs/ui-shop-chests-active-icon");
            case CURRENCIES_AND_VOUCHERS -> Resources.getDrawable("ui/shop/tabs/ui-shop-coins-vouchers-active-icon");
            default -> null;
        };
    }

    private static Drawable getInactiveIconForShopTab(ShopManager.ShopTab tab) {
        return switch (tab) {
            case SPECIAL_OFFERS -> Resources.getDrawable("ui/shop/tabs/ui-shop-special-offer-inactive-icon");
            case ARENA_MISSION_OFFERS ->
                    Resources.getDrawable("ui/shop/tabs/ui-shop-arena-missions-inactive-icon");
            case REPEAT_OFFERS -> Resources.getDrawable("ui/shop/tabs/ui-shop-periodic-inactive-icon");
            case CHESTS -> Resources.getDrawable("ui/shop/tabs/ui-shop-chests-inactive-icon");
            case CURRENCIES_AND_VOUCHERS -> Resources.getDrawable("ui/shop/tabs/ui-shop-coins-vouchers-inactive-icon");
            default -> null;
        };
    }

    private static String getKeyForShopTab(ShopManager.ShopTab tab) {
        return switch (tab) {
            case SPECIAL_OFFERS -> I18NKeys.SHOP_TAB_SPECIAL_OFFERS.getKey();
            case ARENA_MISSION_OFFERS -> I18NKeys.SHOP_TAB_ARENA_MISSION_OFFERS.getKey();
            case REPEAT_OFFERS -> I18NKeys.SHOP_TAB_REPEAT_OFFERS.getKey();
            case CHESTS -> I18NKeys.SHOP_TAB_CHESTS.getKey();
            case CURRENCIES_AND_VOUCHERS -> I18NKeys.SHOP_TAB_CURRENCIES_AND_VOUCHERS.getKey();
            default -> null;
        };
    }

    public ShopManager.ShopTab getCurrentSelectedTab() {
        return currentSelectedTab;
    }

    public OrderedMap<ShopManager.ShopTab, Class<? extends ANotificationProvider>> getTabNotificationProviderOrderedMap() {
        return tabNotificationProviderOrderedMap;
    }

    public ShopTabWidget getTabWidget(ShopManager.ShopTab tab) {
        return tabsMap.get(tab);
    }


    public void selectTab(ShopManager.ShopTab selectedTab, boolean selectedByMyself) {
        // Reselecting the current tab or asking for DEFAULT changes nothing.
        if (selectedTab == currentSelectedTab) return;

        if(selectedTab.equals(ShopManager.ShopTab.DEFAULT)) return;

        // Once a previous selection exists, the current tab is first collapsed with
        // finishDeselect, and then deselect restarts its shrink animation.
        if (previousSelectedTab != null) {
            tabsMap.get(currentSelectedTab).finishDeselect();
        }
        if (currentSelectedTab != null) {
            tabsMap.get(currentSelectedTab).deselect();
            Cell<ShopTabWidget> cell = tabCells.get(currentSelectedTab);

        }
        previousSelectedTab = currentSelectedTab;
        currentSelectedTab = selectedTab;
        tabsMap.get(currentSelectedTab).select();
        Cell<ShopTabWidget> selectedTabWidgetCell = tabCells.get(currentSelectedTab);

        // Only when the flag is true is ShopPage told to switch tabs; clicks pass true.
        if (selectedByMyself) {
            GameUI.createOrGetPage(ShopPage.class).selectTab(selectedTab);
        }
    }

    /**
     * clearChildren drops every cell, then only the listed tabs are re-added in the given order.
     * Each re-added tab's entry in tabCells is replaced with its new cell.
     */
    public void showTabs(Array<ShopManager.ShopTab> tabs) {
        clearChildren();
        for (ShopManager.ShopTab tab : tabs) {
            ShopTabWidget shopTabWidget = tabsMap.get(tab);
            Cell<ShopTabWidget> cell = add(shopTabWidget);
            tabCells.put(tab, cell);
        }
    }
}
