/*
 * Shows the ASM managers as a grid of cards, three per row, in a scroll pane under the shared ASM
 * page title. init stores the controller and builds one ASMManagerWidget per manager in the save
 * state. Each card is keyed by its manager's data name. When a ManagerCardChangedEvent or
 * ManagerCardUpgradeEvent arrives, its manager ID picks the card to re-evaluate. The page
 * registers with EventModule when it is constructed. constructContent must run before
 * initManagers, because initManagers fills the map and table that constructContent creates.
 */
package com.dralevia.zombieoutpost.ui.pages.lte.awesome;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.events.ManagerCardChangedEvent;
import com.dralevia.zombieoutpost.events.ManagerCardUpgradeEvent;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.lte.awesome.ASMLteState;
import com.dralevia.zombieoutpost.logic.lte.awesome.managers.Manager;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.awesome.ASMManagerUnlockNotificationProvider;
import com.dralevia.zombieoutpost.rush.asmrush.ASMRushController;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.dialogs.lte.awesome.ASMManagerInfoDialog;
import com.dralevia.zombieoutpost.ui.widgets.lte.awesome.ASMManagerWidget;

public class ASMManagersPage extends ASMPage implements EventListener {

    private Table scrollpaneContent;
    private ASMRushController controller;
    /**
     * Keyed by each manager's data name; the event handlers look cards up by the event's manager
     * ID.
     */
    private ObjectMap<String, ASMManagerWidget> managerWidgetsMap;

    public ObjectMap<String, ASMManagerWidget> getManagerWidgetsMap() {
        return managerWidgetsMap;
    }

    public ASMManagersPage() {
        EventModule eventModule = API.get(EventModule.class);
        // Registering in the constructor means both handlers receive events from the moment the
        // page exists.
        eventModule.registerEventListener(this);
    }

    @Override
    protected void constructContent(Table content) {
        super.constructContent(content);

        titleLabel.setText(MiscUtils.keyToUpperCase(I18NKeys.MANAGERS.getKey()));

        managerWidgetsMap = new ObjectMap<>();

        scrollpaneContent = new Table();
        scrollpaneContent.padTop(100).padBottom(30);
        // Every card cell is 320 by 450, with 100 of vertical and 122 of horizontal spacing.
        scrollpaneContent.defaults().size(320, 450).space(100, 122, 100, 122);

        CustomScrollPane scrollPane = WidgetLibrary.SCROLL_PANE(scrollpaneContent);

        content.add(scrollPane).growX().expandY().top();

    }

    public void init(ASMRushController controller) {
        this.controller = controller;
        initManagers(controller.getSaveState().getState());
    }

    public void initManagers(ASMLteState aSMState) {
        // Clearing the map and table first means that calling init again replaces the cards
        // instead of appending to them.
        managerWidgetsMap.clear();
        scrollpaneContent.clearChildren();
        int i = 0;
        for (Manager manager : aSMState.getManagers()) {

            ASMManagerWidget managerWidget = new ASMManagerWidget();
            managerWidget.setManager(manager);
            managerWidgetsMap.put(manager.getData().getName(), managerWidget);
            // A new row starts before every third card (i = 0, 3, 6 and so on), so seven managers
            // give rows of 3, 3 and 1.
            if (i % 3 == 0) {
                scrollpaneContent.row();
            }
            scrollpaneContent.add(managerWidget);

            managerWidget.setTouchable(Touchable.enabled);
            // A locked manager opens the info dialog with false as its second argument. An
            // unlocked one is first removed from the controller's just-unlocked set when present,
            // then shown with the one-argument show.
            managerWidget.setOnClick(() -> {
                if (manager.isLocked()) {
                    DialogManager.get(ASMManagerInfoDialog.class).show(manager, false);
                } else {
                    ObjectSet uncheckedUnlockedManagers = controller.getManagerSystem().getJustUnlockedManagerNames();
                    if (uncheckedUnlockedManagers.contains(manager)) {
                        uncheckedUnlockedManagers.remove(manager);
                        // Recomputes the unlock notification so its indicator reflects the
                        // removal.
                        NotificationsManager.updateNotificationState(ASMManagerUnlockNotificationProvider.class);
                    }
                    DialogManager.get(ASMManagerInfoDialog.class).show(manager);
                }

            });

            i++;
        }
    }

    @EventHandler
    public void onManagersChanged(ManagerCardChangedEvent event) {
        String managerID = event.getManagerID();
        // Finds the card for the named manager and makes it recompute its display; the upgrade
        // handler below does the same.
        ASMManagerWidget widget = managerWidgetsMap.get(managerID);
        widget.reEvaluate();
    }

    @EventHandler
    public void onManagerCardUpgradeEvent(ManagerCardUpgradeEvent event) {
        String managerID = event.getManagerID();
        ASMManagerWidget widget = managerWidgetsMap.get(managerID);
        widget.reEvaluate();
    }
}
