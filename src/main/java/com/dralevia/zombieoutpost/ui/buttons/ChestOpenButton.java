/*
 * Shows a chests button with a circular badge that holds the player's total chest count. The
 * button stays in the main layout's top-left dynamic list only while the player owns chests. The
 * constructor registers it for events. GameUIReadyEvent re-checks the chests without animation,
 * and each ChestListUpdated re-checks them with animation. Clicking opens the chest page.
 */
package com.dralevia.zombieoutpost.ui.buttons;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.GameUIReadyEvent;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.ChestListUpdated;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.DynamicTableList;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.pages.ChestOpenPage;

public class ChestOpenButton extends MainUIIconButton implements EventListener {

    private final Label countLabel;
    private final Table circle;

    public ChestOpenButton() {
        super(EasyOffsetButton.Style.MAIN_UI_WHITE_BLUE, "ui/ui-chests-icon");
        countLabel = Labels.make(GameFont.BOLD_28);
        circle = new Table();
        circle.setBackground(Resources.getDrawable("ui/ui-notification-empty"));
        circle.setSize(75, 75);
        addActor(circle);
        circle.add(countLabel);

        EventModule eventModule = API.get(EventModule.class);
        eventModule.registerEventListener(this);

        setOnClick(() -> {
            GameUI.showPage(ChestOpenPage.class);
        });
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        // Pins the 75x75 badge to the top-right corner so it overhangs by 10 units. For a 200x100
        // button, the badge lands at (135, 35). Running this on every resize keeps it in the
        // corner.
        circle.setPosition(getWidth() - circle.getWidth() + 10, getHeight() - circle.getHeight() + 10);
    }

    @EventHandler
    public void onGameUIReady(GameUIReadyEvent event) {
        reEvaluate(false);
    }

    private void reEvaluate(boolean animate) {
        SaveData saveData = API.get(SaveData.class);
        // While inLTE() is true, the list and the badge are left as they are.
        if (saveData.inLTE()) return;

        PlayerData playerData = saveData.get();
        ObjectIntMap<String> chests = playerData.getChests();

        DynamicTableList topLeftDynamicButtonList = GameUI.get().getMainLayout().getTopLeftDynamicButtonList();
        // chests.size counts distinct chest keys, not amounts. The badge text is refreshed only on
        // the branch that shows the button.
        if (chests.size > 0) {
            topLeftDynamicButtonList.addButton(this, animate);
            setSelfCount();
        } else {
            topLeftDynamicButtonList.removeButton(this);
        }
    }

    @EventHandler
    public void onChestListUpdated(ChestListUpdated eventListener) {
        reEvaluate(true);
    }

    private void setSelfCount() {
        SaveData saveData = API.get(SaveData.class);
        PlayerData playerData = saveData.get();
        ObjectIntMap<String> chests = playerData.getChests();
        int count = 0;
        // Adds up the amount stored under each key. Keys holding 2 and 3 give a badge of 5,
        // although chests.size is 2.
        for (ObjectIntMap.Entry<String> entry : chests) {
            count += entry.value;
        }
        countLabel.setText(count);
    }

}
