/*
 * Shows the harbor pass quests: a strip counting down to the quest reset, above a scrollable
 * column of pooled quest rows. updateQuests rebuilds the rows from the controller's current quests
 * and gives each row a collect callback. Opening the dialog, and each collection, centers the
 * first quest that is complete but not yet collected. A collection sets a flag that hide reads and
 * clears; when it is set, hide refreshes the pass content and flies cap currency between its
 * buttons. The controller is looked up from the funds type each time it is needed, not stored.
 */
package com.dralevia.zombieoutpost.ui.dialogs.funds;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pools;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.funds.FundsManager;
import com.dralevia.zombieoutpost.logic.funds.HarborPassController;
import com.dralevia.zombieoutpost.logic.funds.HarborPassCurrency;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.funds.harborpass.HarborPassQuestsNotificationProvider;
import com.dralevia.zombieoutpost.logic.quests.AHarborPassQuest;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.buttons.IconButton;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;
import com.dralevia.zombieoutpost.ui.entities.FlyOutCurrency;
import com.dralevia.zombieoutpost.ui.widgets.TimerWidget;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;
import com.dralevia.zombieoutpost.ui.widgets.funds.contents.HarborPassContent;
import com.dralevia.zombieoutpost.ui.widgets.quests.HarborPassQuestRowWidget;

public class HarborPassQuestsDialog extends ADialog {

    private WidgetsContainer<HarborPassQuestRowWidget> questsContainer;


    private TimerWidget timerWidget;
    private CustomScrollPane scrollPane;

    /**
     * Set by a row's collect callback or by setAnyQuestClaimed, and cleared in hide, so the
     * refresh and fly-out run once per closing and only after a claim.
     */
    private boolean anyQuestClaimed = false;

    public void setAnyQuestClaimed(boolean anyQuestClaimed) {
        this.anyQuestClaimed = anyQuestClaimed;
    }

    @Override
    protected void constructContent(Table content) {
        Table timerSegment = constructTimerSegment();
        Table questsSegment = constructQuestsSegment();

        content.add(timerSegment).growX().padLeft(200).padRight(200);
        content.row();
        // maxHeight keeps the list at most 1800 tall, so a longer quest list scrolls inside
        // scrollPane instead of stretching the dialog.
        content.add(questsSegment).grow().maxHeight(1800).pad(30, 40, 50, 40);
    }

    private Table constructTimerSegment() {

        // time left
        ILabel refreshLabel = Labels.make(GameFont.BOLD_28, ColorLibrary.WHITE.getColor(), I18NKeys.TASK_WILL_REFRESH_IN.getKey());
        HarborPassController harborPassController = (HarborPassController) FundsManager.FundType.HARBOR_PASS.getController();
        timerWidget = TimerWidget.MAKE_HORIZONTAL_WITH_ICON(GameFont.BOLD_28, ColorLibrary.WHITE.getColor());
        // The widget counts down the controller's quest reset timer, and resume is called so it is
        // already running when first shown.
        timerWidget.setTimerKey(harborPassController.getQuestResetTimer());
        timerWidget.resume();

        Table timerTable = new Table();
        timerTable.setBackground(Squircle.SQUIRCLE_50.getDrawable(ColorLibrary.GRANITE_GRAY.getColor()));
        timerTable.padLeft(7).padRight(7).defaults().space(5);
        timerTable.add(refreshLabel).expand().right();
        timerTable.add(timerWidget).expand().left();


        return timerTable;
    }

    private Table constructQuestsSegment() {
        questsContainer = new WidgetsContainer<>(1);

        // Every row gets a fixed size of 1257 by 277 and 53 units of space below it.
        questsContainer.padTop(20).top().defaults().spaceBottom(53).size(1257, 277);
        scrollPane = WidgetLibrary.SCROLL_PANE(questsContainer);



        Table table = new Table();
        table.add(scrollPane).grow();

        return table;
    }

    @Override
    protected String getDialogTitle() {
        return I18NKeys.TASKS.getKey();
    }

    public void updateQuests() {
        // The old rows are cleared first, so calling this again replaces the list instead of
        // appending to it; it needs constructContent to have built questsContainer.
        questsContainer.freeChildren();


        HarborPassController harborPassController = (HarborPassController) FundsManager.FundType.HARBOR_PASS.getController();
        Array<AHarborPassQuest> quests = harborPassController.getQuests();
        for (AHarborPassQuest quest : quests) {
            // Rows come from the libGDX Pools and may be reused, so the quest and the callback are
            // set again on every row.
            HarborPassQuestRowWidget harborPassQuestRowWidget = Pools.obtain(HarborPassQuestRowWidget.class);
            harborPassQuestRowWidget.setQuest(quest);
            // On collection, the view first moves to the next claimable row, then marks the claim
            // for hide, then refreshes the quests notification state.
            harborPassQuestRowWidget.setOnCollected(() -> {
                scrollToFirstClaimableWidget();
                anyQuestClaimed = true;
                NotificationsManager.updateNotificationState(HarborPassQuestsNotificationProvider.class);
            });
            questsContainer.add(harborPassQuestRowWidget);
        }

    }

    @Override
    public void show() {
        super.show();
        scrollToFirstClaimableWidget();
    }

    private void scrollToFirstClaimableWidget() {

        for (HarborPassQuestRowWidget widget : questsContainer.getWidgets()) {
            AHarborPassQuest quest = widget.getQuest();
            // Claimable means complete and not yet collected; the first such row in container
            // order is centered, and if there is none the scroll position stays as it was.
            if (quest.isQuestComplete() && !quest.isCollected()) {
                scrollPane.centerActorY(widget);
                break;
            }
        }

    }

    @Override
    public void hide() {
        super.hide();
        if (anyQuestClaimed) {
            // The flag is cleared before the work so that a second hide without a new claim does
            // not replay the fly-out.
            anyQuestClaimed = false;
            HarborPassController harborPassController = (HarborPassController) FundsManager.FundType.HARBOR_PASS.getController();
            HarborPassContent harborContent = harborPassController.getContent();
            harborContent.updateData();
            IconButton questsButton = harborContent.getQuestsButton();
            IconButton capButton = harborContent.getCapButton();
            // Animates the cap currency drawable between the quests button and the cap button of
            // the pass content that was just refreshed; the 7 is passed to FlyOutCurrency as it
            // stands.
            FlyOutCurrency.execute(HarborPassCurrency.CAP.getDrawable(), questsButton, capButton, 7);
        }
    }
}
