/*
 * Spinner rush dialog on top of the quest rush dialog. On show it centres the train reward scroll
 * on the first uncollected reward, runs the show actions and refreshes the spinner tab badge from
 * the controller's notification helper. Selecting a tab bounces the matching tab button, found by
 * its position in the tab order. Music changes are passed to the flagship page presenter only when
 * that page exists but is not shown and the player is not inside an ASM rush.
 */
package com.dralevia.zombieoutpost.rush.questrush.luckyspinnerrush;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntSet;
import com.badlogic.gdx.utils.OrderedMap;
import com.badlogic.gdx.utils.SnapshotArray;
import com.dralevia.engine.api.API;
import com.dralevia.engine.sceneuix.UIXElement;
import com.dralevia.engine.sceneuix.elements.UIXScroll;
import com.dralevia.engine.sceneuix.elements.UIXTable;
import com.dralevia.engine.sceneuix.elements.UIXTabs;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.lucky.spinner.LuckySpinnerRewardsData;
import com.dralevia.zombieoutpost.rush.GlobalRushSystem;
import com.dralevia.zombieoutpost.rush.asmrush.ASMRushController;
import com.dralevia.zombieoutpost.rush.questrush.QuestRushDialog;
import com.dralevia.zombieoutpost.rush.questrush.QuestRushStateModel;
import com.dralevia.zombieoutpost.rush.roadmap.FlagshipRushController;
import com.dralevia.zombieoutpost.rush.roadmap.FlagshipRushExternalPage;
import com.dralevia.zombieoutpost.ui.widgets.NotificationWidget;

public class LuckySpinnerRushDialog extends QuestRushDialog {

    @Override
    protected RushPresenter createPresenter() {
        return new LuckySpinnerRushPresenter(this);
    }

    @Override
    protected String getMainTabName() {
        return "lucky-spinner";
    }

    /**
     * The scroll is queued before the show actions run and before the spinner badge is refreshed.
     */
    @Override
    public void show() {
        super.show();

        scrollToFirstClaimableTrainReward();

        container.applyAllActionsWithName("show");

        updateSpinnerTab();
    }

    @Override
    protected void onTabSelected(String tabName) {
        super.onTabSelected(tabName);

        container.applyAllActionsWithName("tab-selected");

        UIXTabs tabs = presenter.findView("mainTabBox", UIXTabs.class);
        if (tabs != null) {
            OrderedMap<String, UIXElement> contentMap = tabs.getContentMap();
            if (contentMap.containsKey(tabName)) {
                // The key's position in the tab content order is taken as the position of its
                // button in mainTabButtonContainer, so both must be kept in the same order.
                int index = contentMap.orderedKeys().indexOf(tabName, false);

                // Once the index is found, use it to access the corresponding Actor in the Table
                UIXTable table = presenter.findView("mainTabButtonContainer", UIXTable.class);
                if (table != null) {

                    SnapshotArray<Actor> children = table.getChildren();
                    // Guards against a button row that is shorter than the tab list.
                    if (children.size > index) {
                        Actor child = children.get(index);
                        child.setOrigin(Align.top);
                        MiscUtils.boinkActor(child, 0.4f, 0, false);
                    }
                }
            }
        }
    }

    /**
     * Does nothing, without calling super, unless the flagship controller, page and presenter all
     * exist, the page is hidden and the player is outside an ASM rush.
     */
    @Override
    protected void reevaluateMusicOnShow() {
        GlobalRushSystem globalRushSystem = API.get(GlobalRushSystem.class);
        FlagshipRushController singletonController = globalRushSystem.getSingletonController(FlagshipRushController.class);
        if (singletonController == null) return;

        FlagshipRushExternalPage flagshipRushExternalPage = singletonController.getFlagshipPage();

        if (flagshipRushExternalPage == null) return;

        if (flagshipRushExternalPage.isShown()) {
            return;
        }

        FlagshipRushExternalPage.FlagshipRushPagePresenter presenter = flagshipRushExternalPage.getPresenter();

        if (presenter == null) return;

        if (ASMRushController.isInside()) return;

        presenter.reevaluateMusicOnShow();
    }

    /**
     * Follows the same guards as reevaluateMusicOnShow, so hide and show stay paired.
     */
    @Override
    public void reevaluateMusicOnHide() {
        GlobalRushSystem globalRushSystem = API.get(GlobalRushSystem.class);
        FlagshipRushController singletonController = globalRushSystem.getSingletonController(FlagshipRushController.class);
        if (singletonController == null) return;

        FlagshipRushExternalPage flagshipRushExternalPage = singletonController.getFlagshipPage();

        if (flagshipRushExternalPage == null) return;

        if (flagshipRushExternalPage.isShown()) {
            return;
        }

        FlagshipRushExternalPage.FlagshipRushPagePresenter presenter = flagshipRushExternalPage.getPresenter();

        if (presenter == null) return;

        if (ASMRushController.isInside()) return;

        presenter.reevaluateMusicOnHide();
    }

    /**
     * Centres the train reward scroll on the first reward that is not collected. Its data and save
     * state are read now, but the search runs in a postRunnable on the next frame.
     */
    public void scrollToFirstClaimableTrainReward() {
        String scrollId = "trainRewardsScroll";
        UIXScroll scroll = presenter.get(scrollId, UIXScroll.class);

        LuckySpinnerRushController rushController = (LuckySpinnerRushController) getController();

        if (scroll == null) {
            // A missing scroll is reported to stderr and the method stops without scrolling.
            System.err.println("Error: scroll pane not found for rush " + rushController.getModel().getViewId());
            return;
        }

        LuckySpinnerRushModel model = (LuckySpinnerRushModel) rushController.getModel();
        Array<LuckySpinnerRewardsData.TrainRewardData> trainRewards = model.getDescriptor().getUnifiedRewards().getSpinnerData().getTrainRewardsData();

        LuckySpinnerRushStateModel saveState = (LuckySpinnerRushStateModel) rushController.getSaveState();
        IntSet collectedTrainRewards = saveState.getCollectedTrainRewards();

        Gdx.app.postRunnable(() -> {
            // falls back to the last reward when all are collected
            int firstClaimableReward = 0;
            // With rewards 0 to 3 and 0 and 1 collected, the search stops at 2. If all are
            // collected it ends on the last index, and an empty list leaves 0.
            for (LuckySpinnerRewardsData.TrainRewardData rewardData : trainRewards) {
                int rewardIndex = rewardData.getIndex();
                firstClaimableReward = rewardIndex;
                if (!collectedTrainRewards.contains(rewardIndex)) {
                    break;
                }
            }

            // The reward index is used as the child position in the train rewards container.
            Actor firstClaimableRewardActor = ((LuckySpinnerRushPresenter) presenter).getTrainRewardsContainer().getChild(firstClaimableReward);
            scroll.centerActorX(firstClaimableRewardActor);
        });
    }

    /**
     * The first tab notification widget is taken as the spinner tab's. It is shown when the spin
     * tab count is above zero, and nothing changes when there are no widgets, no controller or no
     * save state.
     */
    public void updateSpinnerTab() {

        if (tabNotificationWidgets.isEmpty()) {
            return;
        }

        NotificationWidget.Wrapper spinnerTabNotificationWidget = tabNotificationWidgets.first();
        if (controller == null) {
            return;
        }

        QuestRushStateModel saveState = controller.getSaveState();
        if (saveState == null) {
            return;
        }

        int notificationCount = ((LuckySpinnerRushController.NotificationHelper) controller.getNotificationHelper()).getSpinTabNotificationsCount();
        spinnerTabNotificationWidget.setVisible(notificationCount > 0);
    }

}
