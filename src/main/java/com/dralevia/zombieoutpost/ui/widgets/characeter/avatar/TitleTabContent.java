/*
 * Lists every title from the game data as pooled widgets in a scrolling container and drives a
 * bottom panel for the title being previewed. Clicking a widget previews its title: the cosmetics
 * page shows it, its notification is cleared, and the panel and widget highlights are
 * re-evaluated. The panel's single cell shows the equip button for unlocked titles; locked titles
 * get an event row, then a go-to row, then a locked label, in that priority. currentSelectedTitle
 * holds the previewed title. refreshTab resets it to the equipped title and runs both on
 * construction and on each title unlock event.
 */
package com.dralevia.zombieoutpost.ui.widgets.characeter.avatar;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.OrderedMap;
import com.badlogic.gdx.utils.Pools;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.TitleData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.missions.TitleUnlockEvent;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.ItemOriginInfoDialogAttachmentManager;
import com.dralevia.zombieoutpost.logic.missions.MissionsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.cosmetics.TitleNotificationProvider;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.buttons.BottomPanelGoToRow;
import com.dralevia.zombieoutpost.ui.dialogs.missions.CosmeticsPage;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;

public class TitleTabContent extends AAvatarSelectPageTabContent {
    private static final int PANEL_BUTTON_PAD_RIGHT = 300;

    /**
     * Reused buffer for sorting titles, cleared at the start of each refresh.
     */
    private final Array<TitleData> tempSortArray = new Array<>();
    private String currentSelectedTitle;
    /**
     * Maps each title name to its widget in sorted order. reEvaluateWidgetStates uses the equipped
     * and selected names as keys without a null check, so both must be present here.
     */
    private final OrderedMap<String, CosmeticsTitleWidgetContainer> allWidgets = new OrderedMap<>();

    private GetFromEventRow eventRow;
    private BottomPanelGoToRow goToRowButton;

    private final WidgetsContainer<CosmeticsTitleWidgetContainer> titleWidgetsContainer;
    private final CosmeticsBottomPanelButton equipButton;
    private final ILabel lockedLabel;

    /**
     * The one cell in bottomPanelButtons whose actor reEvaluateButton and setEmpty swap. Cell
     * settings carry over between actors, so each branch sets its own padding.
     */
    private final Cell<?> bottomPanelCell;

    public TitleTabContent() {
        bottomPanelButtons = new Table();

        eventRow = new GetFromEventRow();
        goToRowButton = new BottomPanelGoToRow();

        titleWidgetsContainer = new WidgetsContainer<>(650, 220, 2, 30);
        titleWidgetsContainer.pad(15).center().top();

        add(WidgetLibrary.SCROLL_PANE(titleWidgetsContainer)).grow().padTop(20).padBottom(20);

        equipButton = new CosmeticsBottomPanelButton();
        // Equips whichever title is being previewed at click time.
        equipButton.setOnClick(() -> selectTitle(currentSelectedTitle));

        lockedLabel = Labels.make(GameFont.BOLD_32, ColorLibrary.WHITE.getColor(), I18NKeys.LOCKED.getKey());
        lockedLabel.setAlignment(Align.center);
        lockedLabel.setWrap(true);

        bottomPanelCell = bottomPanelButtons.add().grow();

        // Builds the list once here; onTitleUnlocked builds it again.
        refreshTab();
    }

    private void initTitleWidget(TitleData titleData) {
        // Obtained from the pool on every refresh, so each property it shows is set here: lock
        // state, background, name, click handler and notification.
        CosmeticsTitleWidgetContainer obtain = Pools.obtain(CosmeticsTitleWidgetContainer.class);
        String name = titleData.getName();

        obtain.setLocked(!titleData.isUnlocked());
        obtain.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#a09891")));
        obtain.setData(name);
        // The lambda captures this widget's name, so each widget previews its own title.
        obtain.setOnClick(() -> {
            previewItem(name);
        });

        boolean shouldShowNotification = NotificationsManager.getNotification(TitleNotificationProvider.class).shouldShowNotification(name);

        obtain.showNotification(shouldShowNotification);

        titleWidgetsContainer.add(obtain);

        allWidgets.put(name, obtain);
    }

    private void previewItem(String name) {
        // A null name, such as when onTabSelected finds no equipped title, clears the page title
        // and empties the panel instead of previewing.
        if (name == null) {
            setEmpty();
            return;
        }

        currentSelectedTitle = name;

        showItem(currentSelectedTitle);


        CosmeticsTitleWidgetContainer widgetContainer = allWidgets.get(currentSelectedTitle);

        if (widgetContainer != null) {
            widgetContainer.showNotification(false);
        }

        // The just-unlocked notification is cleared in the provider as well as on the widget.
        NotificationsManager.getNotification(TitleNotificationProvider.class).clearJustUnlockedNotification(name);

        reEvaluateButton();
        reEvaluateWidgetStates();
    }

    @Override
    protected void showItem(String titleName) {
        CosmeticsPage cosmeticsPage = PageManager.get(CosmeticsPage.class);

        if (cosmeticsPage.isShown()) {
            // The page is updated only while it is shown; otherwise the call has no effect.
            cosmeticsPage.setTitle(titleName);
        }
    }

    public void selectTitle(String name) {
        MissionsManager missionsManager = API.get(MissionsManager.class);

        // Equips first, so the preview that follows reads the new equipped title and shows the
        // equipped plate.
        missionsManager.equipTitle(name);

        previewItem(name);
    }

    @EventHandler
    public void onTitleUnlocked(TitleUnlockEvent event) {
        refreshTab();
    }

    @Override
    public void refreshTab() {
        titleWidgetsContainer.freeChildren();

        OrderedMap<String, TitleData> titleMap = GameData.get().getTitleMap();

        // Resets the preview to the equipped title, so an unequipped preview is dropped on
        // refresh.
        currentSelectedTitle = API.get(SaveData.class).get().getMissionsData().getMissionGlobalPlayerData().getTitle();

        tempSortArray.clear();


        for (ObjectMap.Entry<String, TitleData> titleDataEntry : titleMap) {
            TitleData value = titleDataEntry.value;
            tempSortArray.add(value);
        }
        // itemOrderComparator decides the display order and the key order of allWidgets.
        tempSortArray.sort(itemOrderComparator);

        for (TitleData titleData : tempSortArray) {
            initTitleWidget(titleData);
        }

        reEvaluateButton();
        reEvaluateWidgetStates();
    }

    @Override
    public void onTabSelected() {
        String currentEquippedTitle = API.get(SaveData.class).get().getMissionsData().getMissionGlobalPlayerData().getTitle();

        previewItem(currentEquippedTitle);

    }

    public void reEvaluateWidgetStates() {
        String currentEquippedTitle = API.get(SaveData.class).get().getMissionsData().getMissionGlobalPlayerData().getTitle();

        for (ObjectMap.Entry<String, CosmeticsTitleWidgetContainer> widget : allWidgets) {
            // Every widget is reset first, so only the equipped and selected widgets carry a
            // highlight.
            widget.value.setNormalView();
        }

        if (currentEquippedTitle != null) {
            allWidgets.get(currentEquippedTitle).setChosenView();
        }

        if (currentSelectedTitle != null && currentEquippedTitle != null) {
            // The selected highlight goes on only when the preview differs from the equipped
            // title, ignoring case. When nothing is equipped, the preview gets no highlight.
            if (!currentEquippedTitle.equalsIgnoreCase(currentSelectedTitle)) {
                allWidgets.get(currentSelectedTitle).setSelectedView();
            }
        }
    }

    private void reEvaluateButton() {
        // With no preview, or a name missing from the title map, the panel keeps its current
        // actor.
        if (currentSelectedTitle == null) return;

        TitleData titleData = GameData.get().getTitleMap().get(currentSelectedTitle);

        if (titleData == null) return;
        ItemOriginInfoDialogAttachmentManager itemInfoManager = API.get(ItemOriginInfoDialogAttachmentManager.class);

        if (titleData.isUnlocked()) {
            bottomPanelCell.setActor(equipButton).grow().padRight(PANEL_BUTTON_PAD_RIGHT);
            String equippedTitle = API.get(SaveData.class).get().getMissionsData().getMissionGlobalPlayerData().getTitle();

            // Shows the equipped plate when the preview is the equipped title, and the equip
            // button otherwise.
            if (currentSelectedTitle.equals(equippedTitle)) {
                equipButton.showEquippedPlate();
            } else {
                equipButton.showEquipButton();
            }
        }
        else if (itemInfoManager.hasEventData(titleData.getName())) {

            eventRow.setData(itemInfoManager.getEventData(titleData.getName()));
            bottomPanelCell.setActor(eventRow).pad(0);

        }
        else if (titleData.hasTarget()) {

            goToRowButton.setData(titleData.getTarget());
            bottomPanelCell.setActor(goToRowButton).pad(0);
        }
        else {
            // Fallback for locked titles that have neither event data nor a target.
            bottomPanelCell.setActor(lockedLabel).width(490).padRight(PANEL_BUTTON_PAD_RIGHT);
        }
    }

    private void setEmpty() {
        CosmeticsPage page = PageManager.get(CosmeticsPage.class);

        page.setTitle(null);

        // Clearing the actor leaves the panel empty and resets its padding.
        bottomPanelCell.setActor(null).pad(0);
    }


    /**
     * Pooled widget holding a single 90-high TitleWidget; setData forwards the title name to it.
     */
    public static class CosmeticsTitleWidgetContainer extends ACosmeticsItemWidget {

        private final TitleWidget titleWidget;

        static {
            // Registers a factory so Pools.obtain in initTitleWidget can build instances through
            // the no-argument constructor.
            Pooling.WIDGET_POOL.addPool(CosmeticsTitleWidgetContainer::new, CosmeticsTitleWidgetContainer.class);
        }

        public CosmeticsTitleWidgetContainer() {
            setLocked(false);

            titleWidget = new TitleWidget();

            add(titleWidget).height(90);
        }

        public void setData(String name) {
            titleWidget.setData(name);
        }
    }

}
