/*
 * Lists one renovation widget per slot of the ASM level in a scroll pane. Each widget is taken
 * from the shared widget pool. initSlots builds the widgets in slot order and keys them by slot
 * id. show calls reevaluate, which marks each slot unlocked or locked from the player's saved slot
 * levels and refreshes its values. A SlotMachineEnabled event unlocks the matching widget at once,
 * but only while navigation is in the ASM state. Widgets can be fetched by position or by slot id,
 * and navigateTo scrolls a slot to the vertical centre.
 */
package com.dralevia.zombieoutpost.ui.pages.lte.awesome;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.LevelData;
import com.dralevia.zombieoutpost.data.PlayerLevelData;
import com.dralevia.zombieoutpost.events.SlotMachineEnabled;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.rush.asmrush.ASMRushController;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;
import com.dralevia.zombieoutpost.ui.widgets.lte.awesome.renovation.ASMRenovationWidget;

public class ASMRenovatePage extends ASMPage implements EventListener {

    private WidgetsContainer<ASMRenovationWidget> renovationWidgetContainer;
    /**
     * Filled by initSlots with slot id keys; the event handler, reevaluate, the lookups and
     * navigateTo all read it.
     */
    private final ObjectMap<String, ASMRenovationWidget> renovationWidgetMap = new ObjectMap<>();
    private CustomScrollPane scrollPane;

    public ASMRenovatePage() {
        EventModule eventModule = API.get(EventModule.class);
        // Registered at construction, so SlotMachineEnabled events arrive for the page's whole
        // life.
        eventModule.registerEventListener(this);
    }

    public ObjectMap<String, ASMRenovationWidget> getRenovationWidgetMap() {
        return renovationWidgetMap;
    }

    @Override
    protected void constructContent(Table content) {
        super.constructContent(content);

        titleLabel.setText(MiscUtils.keyToUpperCase(I18NKeys.RENOVATION.getKey()));

        renovationWidgetContainer = new WidgetsContainer<>(1);
        renovationWidgetContainer.padTop(20).padBottom(30);
        renovationWidgetContainer.padLeft(60).padRight(60);
        // Rows stretch across the width with 40 between them, inside 60 of side padding.
        renovationWidgetContainer.defaults().growX().space(40);


        scrollPane = WidgetLibrary.SCROLL_PANE(renovationWidgetContainer);
        content.add(scrollPane).padTop(20).padBottom(30).grow().top();

    }

    public void initSlots() {
        // Map and container are emptied before the refill, so a second initSlots call does not
        // leave duplicate widgets.
        renovationWidgetMap.clear();
        renovationWidgetContainer.freeChildren();
        Array<String> slots = ASMRushController.get().getLevelData().getSlots();
        for (int i = 0; i < slots.size; i++) {
            String key = slots.get(i);
            ASMRenovationWidget widget = Pooling.WIDGET_POOL.obtain(ASMRenovationWidget.class);
            // Each widget gets its slot's index, matching its position in both the slot list and
            // the container.
            widget.setData(i);
            renovationWidgetMap.put(key, widget);
            renovationWidgetContainer.add(widget);
        }
    }

    @EventHandler
    public void slotMachineEnabled(SlotMachineEnabled event) {
        Navigation navigation = API.get(Navigation.class);

        // Events that arrive while navigation is outside the ASM state are ignored.
        if (navigation.getState() != Navigation.NavigationState.ASM) return;

        String slotID = event.getSlotId();
        ASMRenovationWidget renovationWidget = renovationWidgetMap.get(slotID);
        renovationWidget.setUnlocked();
    }

    @Override
    public void show() {
        super.show();

        reevaluate();
    }

    public void reevaluate() {
        ASMRushController controller = ASMRushController.get();

        LevelData levelData = controller.getLevelData();
        PlayerLevelData playerData = controller.getSaveState().getPlayerLevelData();

        Array<String> slots = levelData.getSlots();
        for (String slotID : slots) {
            ASMRenovationWidget renovationWidget = renovationWidgetMap.get(slotID);

            // A slot counts as unlocked exactly when the player's saved slot levels contain its
            // id; otherwise it is shown locked.
            if (playerData.getSlotLevels().contains(slotID)) {
                renovationWidget.setUnlocked();
            } else {
                renovationWidget.setLocked();
            }

            // Values are refreshed after the lock state is set, on every reevaluate.
            renovationWidget.updateVariables();
        }
    }

    public ASMRenovationWidget getRenovationWidget(int index) {
        // Positional lookup relies on the container holding only renovation widgets, in the order
        // initSlots added them.
        return (ASMRenovationWidget) renovationWidgetContainer.getChildren().get(index);
    }

    public ASMRenovationWidget getRenovationWidget(String slotId) {
        return renovationWidgetMap.get(slotId);
    }

    public void navigateTo(String slotId) {
        ASMRenovationWidget widget = renovationWidgetMap.get(slotId);
        // Scrolls so the slot's widget sits in the vertical centre of the list.
        scrollPane.centerActorY(widget);
    }
}
