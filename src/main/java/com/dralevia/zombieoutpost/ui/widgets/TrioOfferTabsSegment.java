/*
 * Lays out a row of exactly three equal-sized tabs, each built from an
 * IUniversalPageTabInfoProvider, where clicking one selects it. Selecting runs onDeselect for
 * every other tab, then bumps the chosen tab and runs its onSelect. No current selection is
 * stored, so selecting the same tab again repeats every callback. Tabs are addressed by index 0 to
 * 2 and other indices are ignored. Each tab also has a notification badge that starts hidden and
 * can be shown per index. No tab is selected until selectTab is first called.
 */
package com.dralevia.zombieoutpost.ui.widgets;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.zombieoutpost.ui.ToastSystem;

public class TrioOfferTabsSegment extends Table {

    private final Array<TrioPageTab> tabs;

    public TrioOfferTabsSegment(UniversalPageTabsLayer.IUniversalPageTabInfoProvider data0, UniversalPageTabsLayer.IUniversalPageTabInfoProvider data1, UniversalPageTabsLayer.IUniversalPageTabInfoProvider data2) {
        super();
        tabs = new Array<>();

        tabs.add(new TrioPageTab(data0));
        tabs.add(new TrioPageTab(data1));
        tabs.add(new TrioPageTab(data2));

        for(int i=0; i<tabs.size; i++) {
            // Each lambda needs its own final copy, since the loop counter cannot be captured.
            final int tabIndex = i;
            TrioPageTab tab = tabs.get(i);
            tab.setOnClick(() -> {
                selectTab(tabIndex);
            });
        }

        Table container = new Table();

        // Every tab gets a fixed 379 by 168 cell with 32 units between tabs.
        container.defaults().width(379f).height(168f).space(32f);
        for (TrioPageTab tab : tabs) {
            container.add(tab);
        }

        this.add(container).expand().fillX().top();
    }

    /**
     * No selected state is checked, so every other tab is deselected each time: selectTab(1) runs
     * onDeselect for tabs 0 and 2, then onSelect for tab 1.
     */
    public void selectTab(int tabIndex) {
        var tab = getTabByIndex(tabIndex);
        if(tab == null) return;

        for (TrioPageTab localTab : tabs) {
            if(localTab == tab) continue;
            localTab.deselect();
        }

        tab.select();
    }

    /**
     * Returns null outside 0 to size - 1, e.g. for -1 or 3, so callers can skip the request.
     */
    private TrioPageTab getTabByIndex(int tabIndex) {
        if(tabIndex >= 0 && tabIndex < tabs.size) {
            return tabs.get(tabIndex);
        } else {
            return null;
        }
    }

    public void setTabNotificationVisible(int index, boolean visible){
        var tab = getTabByIndex(index);
        if(tab == null) return;

        tab.setNotificationVisible(visible);
    }

    private static class TrioPageTab extends PressableTable {
        private final UniversalPageTabsLayer.IUniversalPageTabInfoProvider data;

        private final Table content;

        private final NotificationWidget notificationWidget;

        private TrioPageTab(UniversalPageTabsLayer.IUniversalPageTabInfoProvider tabData) {
            this.data = tabData;

            // Content is fixed when the tab is built: deselected content is preferred, selected
            // content is the fallback, and an empty Table is used if both are null. Select and
            // deselect never swap it.
            Table unselectedTabDecoration = tabData.getDeselectedContent();
            if (unselectedTabDecoration != null){
                this.content = unselectedTabDecoration;
            } else {
                Table selectedTabDecoration = tabData.getSelectedContent();
                this.content = selectedTabDecoration == null ? new Table() : selectedTabDecoration;
            }

            add(content).grow();

            // The badge gets a 14 by 10 offset and starts hidden until
            // setNotificationVisible(true).
            NotificationWidget.Wrapper notificationWrapper = new NotificationWidget.Wrapper();
            notificationWrapper.setNotificationOffsetX(14f);
            notificationWrapper.setNotificationOffsetY(10f);
            notificationWrapper.addNotificationWidget();
            notificationWidget = notificationWrapper.getNotificationWidget();
            notificationWidget.setVisible(false);
            addActor(notificationWrapper);
        }

        public void setNotificationVisible(boolean visible) {

            notificationWidget.setVisible(visible);
            if(visible) {
                // Moves the badge to the end of its parent's children so it draws above its
                // siblings.
                notificationWidget.toFront();
            }
        }

        /**
         * onSelect must return a non-null Runnable, since the result is run directly.
         */
        public void select() {
            ToastSystem.bumpToast(this, ToastSystem.Axis.VERTICAL);
            data.onSelect().run();
        }

        public void deselect() {
            data.onDeselect().run();
        }
    }

}
