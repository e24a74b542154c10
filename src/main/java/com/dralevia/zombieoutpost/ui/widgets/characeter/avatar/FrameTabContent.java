/*
 * Shows every frame from GameData as a grid of pooled FrameCosmeticsWidget tiles in a scroll pane,
 * lets the player preview one by tapping it and equip it through MissionsManager. refreshTab
 * rebuilds the grid in itemOrderComparator order. previewItem records currentSelectedFrame, passes
 * the frame to the CosmeticsPage if shown and clears its notification. reEvaluateButton then picks
 * the bottom-panel actor and reEvaluateWidgetStates restyles the tiles. The saved equipped frame
 * and currentSelectedFrame together decide which tile looks chosen and which selected.
 */
package com.dralevia.zombieoutpost.ui.widgets.characeter.avatar;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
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
import com.dralevia.zombieoutpost.data.FrameData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.missions.FrameUnlockEvent;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.ItemOriginInfoDialogAttachmentManager;
import com.dralevia.zombieoutpost.logic.missions.MissionsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.cosmetics.FrameNotificationProvider;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.buttons.BottomPanelGoToRow;
import com.dralevia.zombieoutpost.ui.dialogs.missions.CosmeticsPage;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;

public class FrameTabContent extends AAvatarSelectPageTabContent {

    /**
     * Scratch list reused for sorting, cleared on each refresh instead of allocating a new array.
     */
    private final Array<FrameData> tempSortArray = new Array<>();
    /**
     * Maps frame name to tile; a rebuild puts a new tile under each frame's name, replacing that
     * name's earlier entry.
     */
    private final OrderedMap<String, FrameCosmeticsWidget> allWidgets = new OrderedMap<>();

    private GetFromEventRow eventRow = new GetFromEventRow();
    private final BottomPanelGoToRow goToRowButton = new BottomPanelGoToRow();

    private final WidgetsContainer<FrameCosmeticsWidget> frameWidgetWidgetsContainer;
    private final CosmeticsBottomPanelButton equipButton;
    private final Cell<?> bottomPanelCell;
    private String currentSelectedFrame;
    private final ILabel lockedLabel;

    public FrameTabContent() {
        frameWidgetWidgetsContainer = new WidgetsContainer<>(230, 230, 5, 35);
        frameWidgetWidgetsContainer.pad(15).center().top();
        add(WidgetLibrary.SCROLL_PANE(frameWidgetWidgetsContainer)).grow().padTop(20).padBottom(20);


        bottomPanelButtons = new Table();

        equipButton = new CosmeticsBottomPanelButton();
        // Equips whichever frame is being previewed at press time, not a frame fixed when the
        // button was made.
        equipButton.setOnClick(() -> selectFrame(currentSelectedFrame));

        bottomPanelCell = bottomPanelButtons.add().grow();

        // Bottom-panel actor for a locked frame that has neither event data nor a target.
        lockedLabel = Labels.make(GameFont.BOLD_32, ColorLibrary.WHITE.getColor(), I18NKeys.LOCKED.getKey());
        lockedLabel.setAlignment(Align.center);
        lockedLabel.setWrap(true);

        // Runs last because reEvaluateButton may place equipButton or lockedLabel; with no frame
        // previewed yet it returns early, so this call mainly builds the grid.
        refreshTab();
    }

    private void initFrameWidget(FrameData frameData) {
        // Tiles come from a pool, so their lock state, data, click handler and badge are all set
        // here for each use.
        FrameCosmeticsWidget frameCosmeticsWidget = Pools.obtain(FrameCosmeticsWidget.class);
        frameCosmeticsWidget.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#c2b8b0")));
        final String frameName = frameData.getName();
        // Lock state mirrors the frame's unlock flag; e.g. an unlocked frame gives
        // setLocked(false).
        frameCosmeticsWidget.setLocked(!frameData.isUnlocked());
        frameCosmeticsWidget.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#a09891")));
        frameCosmeticsWidget.setData(frameName);
        frameCosmeticsWidget.setOnClick(() -> {
            previewItem(frameName);
        });
        // The badge shows when the frame notification provider reports one for this frame name.
        frameCosmeticsWidget.showNotification(NotificationsManager.getNotification(FrameNotificationProvider.class).shouldShowNotification(frameName));
        frameWidgetWidgetsContainer.add(frameCosmeticsWidget);
        allWidgets.put(frameName, frameCosmeticsWidget);
    }

    /**
     * Shared preview path for taps, tab opening and equipping: updates the selection, forwards the
     * frame to the cosmetics page, clears this frame's badge and just-unlocked notification, then
     * refreshes bottom panel and tile views.
     */
    private void previewItem(String frameName) {
        currentSelectedFrame = frameName;
        showItem(frameName);
        FrameCosmeticsWidget frameCosmeticsWidget = allWidgets.get(frameName);
        // A name can lack a tile, so the lookup is null-checked before hiding the badge.
        if (frameCosmeticsWidget != null) {
            frameCosmeticsWidget.showNotification(false);
        }
        NotificationsManager.getNotification(FrameNotificationProvider.class).clearJustUnlockedNotification(frameName);
        reEvaluateButton();
        reEvaluateWidgetStates();
    }

    @Override
    protected void showItem(String item) {
        // Forwards the frame only while the cosmetics page is shown; otherwise nothing is updated
        // there.
        CosmeticsPage cosmeticsPage = PageManager.get(CosmeticsPage.class);
        if (cosmeticsPage.isShown()) {
            cosmeticsPage.setFrame(item);
        }
    }

    /**
     * Equipping first means the following reevaluation reads the new frame from save data and
     * shows the equipped plate.
     */
    public void selectFrame(String frame) {
        API.get(MissionsManager.class).equipFrame(frame);
        previewItem(frame);
        reEvaluateButton();
        reEvaluateWidgetStates();
    }

    /**
     * Picks one bottom-panel actor for the previewed frame, checked in order: an unlocked frame
     * gets the equip button, or the equipped plate if it is the saved frame; a locked one gets the
     * event row if event data exists, else a go-to row for its target, else the locked label.
     * Returns early with nothing previewed or a name missing from the frame map.
     */
    private void reEvaluateButton() {
        if (currentSelectedFrame == null) return;

        FrameData targetFrame = GameData.get().getFrameMap().get(currentSelectedFrame);
        if (targetFrame == null) return;

        ItemOriginInfoDialogAttachmentManager originInfoManager = API.get(ItemOriginInfoDialogAttachmentManager.class);

        if (targetFrame.isUnlocked()) {
            bottomPanelCell.setActor(equipButton).grow();

            String equippedFrame = API.get(SaveData.class).get().getMissionsData().getMissionGlobalPlayerData().getFrame();
            boolean yours = currentSelectedFrame.equals(equippedFrame);
            if (yours) {
                equipButton.showEquippedPlate();
            } else {
                equipButton.showEquipButton();
            }
        } else {
            if (originInfoManager.hasEventData(targetFrame.getName())) {
                eventRow.setData(originInfoManager.getEventData(targetFrame.getName()));
                bottomPanelCell.setActor(eventRow).pad(0f);
            } else {
                if (targetFrame.hasTarget()) {
                    goToRowButton.setData(targetFrame.getTarget());
                    bottomPanelCell.setActor(goToRowButton).pad(0f);
                } else {
                    bottomPanelCell.setActor(lockedLabel).width(490);
                }
            }
        }
    }
    /**
     * All tiles are reset to normal first, then the equipped tile gets the chosen view and the
     * previewed tile the selected view; the selected view is applied last, so it is the final call
     * on a frame that is both.
     */
    public void reEvaluateWidgetStates() {
        String equippedFrame = API.get(SaveData.class).get().getMissionsData().getMissionGlobalPlayerData().getFrame();

        for (ObjectMap.Entry<String, FrameCosmeticsWidget> entry : allWidgets) {
            FrameCosmeticsWidget widget = entry.value;
            widget.setNormalView();
        }

        if (equippedFrame != null) {
            FrameCosmeticsWidget frameCosmeticsWidget = allWidgets.get(equippedFrame);
            frameCosmeticsWidget.setChosenView();
        }

        if (currentSelectedFrame != null) {
            FrameCosmeticsWidget frameCosmeticsWidget = allWidgets.get(currentSelectedFrame);
            frameCosmeticsWidget.setSelectedView();
        }
    }

    /**
     * Any frame unlock rebuilds the whole grid so lock states and badges are read again.
     */
    @EventHandler
    public void onFrameUnlocked(FrameUnlockEvent event) {
        refreshTab();
    }

    @Override
    public void refreshTab() {
        // Existing tiles are released from the container before the grid is rebuilt.
        frameWidgetWidgetsContainer.freeChildren();
        OrderedMap<String, FrameData> frameMap = GameData.get().getFrameMap();
        tempSortArray.clear();
        for (ObjectMap.Entry<String, FrameData> entry : frameMap) {
            tempSortArray.add(entry.value);
        }

        // itemOrderComparator is inherited and decides the tile order.
        tempSortArray.sort(itemOrderComparator);

        for (FrameData orderedItem : tempSortArray) {
            initFrameWidget(orderedItem);
        }

        reEvaluateButton();
        reEvaluateWidgetStates();
    }
    @Override
    public void onTabSelected() {
        // Opening the tab previews the currently equipped frame, so the tiles and bottom panel
        // start on it.
        String frame = API.get(SaveData.class).get().getMissionsData().getMissionGlobalPlayerData().getFrame();
        previewItem(frame);
    }

    public static class FrameCosmeticsWidget extends ACosmeticsItemWidget {
        static {
            // Registers a factory for this class with the widget pool when the class is first
            // initialized.
            Pooling.WIDGET_POOL.addPool(FrameCosmeticsWidget::new, FrameCosmeticsWidget.class);
        }

        private final FrameWidget frameWidget;

        /**
         * Starts unlocked with no background; initFrameWidget sets both for each use.
         */
        public FrameCosmeticsWidget() {
            setLocked(false);
            setBackground((Drawable) null);
            frameWidget = new FrameWidget();
            add(frameWidget).grow();
        }

        public void setData(String frameName) {
            frameWidget.setData(frameName);
        }


    }
}
