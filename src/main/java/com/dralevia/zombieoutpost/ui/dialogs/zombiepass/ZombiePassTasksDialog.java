/*
 * Lists the zombie pass quests in the tasks dialog, one row per quest, and scrolls to the first
 * quest that is ready to collect. Collecting a row scrolls again, refreshes the quest notification
 * and sets a flag. When that flag is set, hide flies seven cap icons from the page's tasks button
 * to the progress bar's cap icon.
 */
package com.dralevia.zombieoutpost.ui.dialogs.zombiepass;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.zombiepass.ZombiePassQuestsNotificationProvider;
import com.dralevia.zombieoutpost.logic.quests.PassQuest;
import com.dralevia.zombieoutpost.logic.zombiepass.ZombiePassSystem;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.buttons.EasyTextButton;
import com.dralevia.zombieoutpost.ui.buttons.IconButton;
import com.dralevia.zombieoutpost.ui.dialogs.ATasksDialog;
import com.dralevia.zombieoutpost.ui.entities.FlyOutCurrency;
import com.dralevia.zombieoutpost.ui.pages.ZombiePassPage;
import com.dralevia.zombieoutpost.ui.widgets.quests.ZombiePassQuestRowWidget;
import com.dralevia.zombieoutpost.ui.widgets.zombiepass.ZombiePassProgressBar;

public class ZombiePassTasksDialog extends ATasksDialog {

    private ObjectMap<String, ZombiePassQuestRowWidget> widgetMap = new ObjectMap<>();

    /**
     * Set when a quest is collected or through setFlyoutCapsOnClose; hide reads and clears it, so
     * the animation plays once per close.
     */
    private boolean flyoutCapsOnClose;

    public ZombiePassTasksDialog() {

    }

    public void setFlyoutCapsOnClose(boolean flyoutCapsOnClose) {
        this.flyoutCapsOnClose = flyoutCapsOnClose;
    }

    @Override
    public void show() {
        super.show();
        displayQuests();
        scrollToFirstClaimableWidget();
    }

    public void displayQuests () {
        questsContent.clearChildren();
        // The rows and the name-to-widget map are rebuilt on every call; quests that share a name
        // keep both rows, but the map points only to the later one.
        widgetMap.clear();
        Array<PassQuest> quests = API.get(ZombiePassSystem.class).getQuests();
        for (PassQuest quest : quests) {
            ZombiePassQuestRowWidget rowWidget = new ZombiePassQuestRowWidget(quest);
            rowWidget.setOnCollected(() -> {
                scrollToFirstClaimableWidget();
                flyoutCapsOnClose = true;
                NotificationsManager.updateNotificationState(ZombiePassQuestsNotificationProvider.class);
            });
            questsContent.add(rowWidget).row();
            widgetMap.put(quest.getName(), rowWidget);
        }
        // With no quests the dialog closes itself, which also runs the progress update in hide.
        if(widgetMap.isEmpty()) {
            hide();
        }
        content.pack();
        questsContent.invalidateHierarchy();
    }

    private void scrollToFirstClaimableWidget() {
        Array<PassQuest> quests = API.get(ZombiePassSystem.class).getQuests();
        for (PassQuest quest : quests) {
            // The first quest in system order that is complete but not collected wins; if none
            // matches, the scroll position is left as it is.
            if(quest.isQuestComplete() && !quest.isCollected()) {
                ZombiePassQuestRowWidget widget = widgetMap.get(quest.getName());
                scrollPane.centerActorY(widget);
                break;
            }
        }
    }

    @Override
    public void hide() {
        super.hide();

        ZombiePassPage zombiePassPage = GameUI.createOrGetPage(ZombiePassPage.class);
        // The page progress is refreshed on every close, whether or not the caps fly.
        zombiePassPage.updateProgress();
        if(flyoutCapsOnClose) {
            flyoutCapsOnClose = false;
            ZombiePassProgressBar progressBar = zombiePassPage.getProgressBar();
            final EasyTextButton tasksButton = zombiePassPage.getTasksButton();
            IconButton bottleCapIcon = progressBar.getBottleCapIcon();
            FlyOutCurrency.execute(Resources.getDrawable("ui/zombiepass/ui-cap"), tasksButton, bottleCapIcon,7);
        }
    }
}
