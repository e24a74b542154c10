/*
 * Places a full-screen layer with a pair of tabs at its bottom, each a JuicyTableWithPointer
 * bubble whose content, color, shine and pointer follow its selected state. Selecting one tab
 * calls select on it and deselect on the other. The constructor selects the first tab at once, so
 * the first provider's onSelect runs during construction. Each tab keeps an isSelected flag, so
 * repeated select or deselect calls do nothing. A tab can register with NotificationsManager as a
 * container that shows its badge only while not selected.
 */
package com.dralevia.zombieoutpost.ui.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationContainer;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.JuicyTableWithPointer;
import com.dralevia.zombieoutpost.ui.TableWithPointer;
import com.dralevia.zombieoutpost.ui.ToastSystem;

public class UniversalPageTabsLayer extends Table {

    private final UniversalPageTab firstTab;
    private final UniversalPageTab secondTab;

    public UniversalPageTab getFirstTab() {
        return firstTab;
    }

    public UniversalPageTab getSecondTab() {
        return secondTab;
    }

    public UniversalPageTabsLayer(IUniversalPageTabInfoProvider tab1Data, IUniversalPageTabInfoProvider tab2Data) {
        super();
        setFillParent(true);

        firstTab = new UniversalPageTab(tab1Data);
        secondTab = new UniversalPageTab(tab2Data);

        firstTab.setOnClick(this::selectFirstTab);
        secondTab.setOnClick(this::selectSecondTab);

        Table container = new Table();

        container.defaults().width(500f).height(150f).space(32f);
        container.add(firstTab);
        container.add(secondTab);

        // The bottom pad of -150 equals the tab height, so the row's bottom sits 150 units below
        // the layer's bottom edge.
        this.add(container).expand().fillX().bottom().padBottom(-150f);

        // Runs the first tab's click handler, selectFirstTab, so the first tab starts selected;
        // the second tab's deselect returns early because it was never selected.
        firstTab.getOnClick().run();
    }

    /**
     * The new tab's onSelect runs before the other tab's onDeselect.
     */
    public void selectFirstTab() {
        firstTab.select();
        secondTab.deselect();
    }

    public void selectSecondTab() {
        secondTab.select();
        firstTab.deselect();
    }

    public static class UniversalPageTab extends PressableTable implements INotificationContainer {

        /**
         * Set by registerTabNotification; while null, deselecting refreshes no notification state.
         */
        private Class<? extends INotificationProvider> notificationProviderClass;

        /**
         * Starts false, and the constructor applies the deselected look to match.
         */
        private boolean isSelected = false;

        private final IUniversalPageTabInfoProvider data;

        /**
         * Owned by this tab and changed in place on each state change, then applied again to the
         * bubble.
         */
        private final TableWithPointer.Style style;
        private final JuicyTableWithPointer tableWithPointer;
        private final NotificationWidget.Wrapper notificationWrapper;

        public UniversalPageTab(IUniversalPageTabInfoProvider tabData) {
            this.data = tabData;

            this.style = TableWithPointer.Style.builder()
                    .bubbleBackgroundPath(Squircle.SQUIRCLE_60.getRegionName())
                    .bottomPointerDrawablePath("ui-selected-tab-arrow")
                    .build();
            tableWithPointer = new JuicyTableWithPointer(style);
            tableWithPointer.getBubble().setBorderDrawable(Squircle.SQUIRCLE_60_BORDER.getDrawable(Color.valueOf("#2d1c1a")));
            tableWithPointer.getInnerShadow().setDrawable(Squircle.SQUIRCLE_60_BOTTOM_SHADOW.getDrawable(Color.valueOf("#00000030")));
            // Top origins make scaling of the bubble and its holder grow and shrink from the top
            // edge.
            tableWithPointer.setOrigin(Align.top);
            tableWithPointer.getBubble().setOrigin(Align.top);

            tableWithPointer.setPointerAlignment(Align.top);
            tableWithPointer.setPointerYOffset(8f);

            add(tableWithPointer).grow();

            notificationWrapper = new NotificationWidget.Wrapper();

            addActor(notificationWrapper);

            visuallyDeselect();
        }

        /**
         * Ignored when already selected; removes the badge because a selected tab shows none.
         */
        public void select(){
            if(isSelected) return;

            isSelected = true;
            visuallySelect();
            ToastSystem.bumpToast(this, ToastSystem.Axis.VERTICAL);
            data.onSelect().run();
            hideNotificationWidget();
        }
        /**
         * Ignored when not selected; runs onDeselect, then refreshes the registered provider's
         * buttons at a point where isShowNotification already returns true.
         */
        public void deselect(){
            if(!isSelected) return;

            isSelected = false;
            visuallyDeselect();
            data.onDeselect().run();
            updateNotificationState();
            // Moves the wrapper to the last child so it draws above the bubble.
            notificationWrapper.toFront();
        }

        @Override
        public boolean isShowNotification() {
            return !isSelected;
        }

        /**
         * Null is ignored; the class is remembered so deselect can ask NotificationsManager to
         * refresh it.
         */
        public void registerTabNotification(Class<? extends INotificationProvider> notificationProvider) {
            if(notificationProvider == null) return;
            NotificationsManager.registerButton(notificationProvider, this);
            this.notificationProviderClass = notificationProvider;
        }

        /**
         * Sets the selected content, shine, visible pointer and selected background color, then
         * applies the changed style again.
         */
        private void visuallySelect() {
            tableWithPointer.getContainer().setActor(data.getSelectedContent());
            tableWithPointer.showShine();
            tableWithPointer.getPointerImage().setVisible(true);
            style.setBubbleBackgroundColor(Color.valueOf("#6ec5f2"));
            tableWithPointer.setStyle(style);
        }

        /**
         * Mirror of visuallySelect; also called from the constructor before any click.
         */
        private void visuallyDeselect() {
            tableWithPointer.getContainer().setActor(data.getDeselectedContent());
            tableWithPointer.hideShine();
            tableWithPointer.getPointerImage().setVisible(false);
            style.setBubbleBackgroundColor(Color.valueOf("#f4e7de"));
            tableWithPointer.setStyle(style);
        }

        @Override
        public void addNotificationWidget(NotificationWidget notificationWidget) {
            notificationWrapper.addNotificationWidget(notificationWidget);
        }

        /**
         * Detaches the current badge, if any, from the wrapper.
         */
        private void hideNotificationWidget(){
            NotificationWidget nw = notificationWrapper.getNotificationWidget();
            if(nw == null) return;
            nw.remove();
        }

        /**
         * Does nothing until a provider class has been registered.
         */
        private void updateNotificationState() {
            Class<? extends INotificationProvider> notificationClass = this.notificationProviderClass;
            if(notificationClass == null) return;
            NotificationsManager.updateButtonsState(notificationClass);
        }
    }

    /**
     * The content getters are called on every state change, and both callback getters must return
     * a non-null Runnable because the result is run directly.
     */
    public interface IUniversalPageTabInfoProvider {
        Runnable onSelect();
        Runnable onDeselect();

        Table getDeselectedContent();

        Table getSelectedContent();
    }

    // Plain tab content: a centered, wrapped text label
    public static class DefaultUniversalPageTabDeselectedContent extends Table {
        public DefaultUniversalPageTabDeselectedContent(String text) {
            var label = Labels.make(GameFont.BOLD_32, Color.valueOf("#524036"), text);
            label.setAlignment(Align.center);
            label.setWrap(true);

            // The 50-unit side pads narrow the wrap width, and the negative top pad raises the
            // text by 15.
            this.add(label).growX().padLeft(50f).padRight(50f).padTop(-15f);
        }
    }
    /**
     * Selected counterpart of the label content: stroked white text raised by 20 instead of 15.
     */
    public static class DefaultUniversalPageTabSelectedContent extends Table {
        public DefaultUniversalPageTabSelectedContent(String text) {
            var label = Labels.make(GameFont.STROKED_32, ColorLibrary.WHITE.getColor(), text);
            label.setAlignment(Align.center);
            label.setWrap(true);

            this.add(label).growX().padLeft(50f).padRight(50f).padTop(-20f);
        }
    }
}
