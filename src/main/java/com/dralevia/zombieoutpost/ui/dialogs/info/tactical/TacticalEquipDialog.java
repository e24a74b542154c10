/*
 * Adds an action row under the tactical info dialog: a slot that holds either the equip or the
 * remove button, or nothing, plus an enhance button. Which button fills the slot is recomputed
 * after every setEmpty and updateData, and again when enhance or unequip events arrive through the
 * event module this dialog registers with on construction. All three buttons do nothing unless the
 * model holds an owned item.
 */
package com.dralevia.zombieoutpost.ui.dialogs.info.tactical;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.zombieoutpost.events.missions.TacticalEnhancedEvent;
import com.dralevia.zombieoutpost.events.missions.tacticals.TacticalUnequippedEvent;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.missions.TacticalItem;
import com.dralevia.zombieoutpost.logic.missions.managers.TacticalsManager;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.buttons.JuicyTextButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.pages.missions.tacticals.TacticalsPage;

public class TacticalEquipDialog extends TacticalInfoDialog implements EventListener {

    private JuicyTextButton equipButton;
    private JuicyTextButton removeButton;
    private JuicyTextButton enhanceButton;
    private Container<JuicyTextButton> buttonStateContainer;

    public TacticalEquipDialog() {
        API.get(EventModule.class).registerEventListener(this);
    }

    @Override
    protected void constructContent(Table table) {
        Table buttonsSegment = constructButtonsSegment();

        // The parent builds its info and effect rows first, so the buttons segment lands in a new
        // full-width row below them with a fixed 275 height.
        super.constructContent(table);

        table.row();
        table.add(buttonsSegment)
                .growX()
                .height(275);
    }

    private Table constructButtonsSegment() {

        equipButton = new JuicyTextButton(OffsetButton.Style.YELLOW_JUICY_50_20, GameFont.STROKED_32, I18NKeys.EQUIP.getKey());
        equipButton.setOnClick(() -> {
            if(model == null || model.saveData == null) return;
            // The dialog closes before the tacticals page takes over the owned item to run its
            // equip flow.
            DialogManager.close(this);
            PageManager.get(TacticalsPage.class).startEquipProcess(model.saveData);
        });

        removeButton = new JuicyTextButton(OffsetButton.Style.BLUE_JUICY_50_20, GameFont.STROKED_32, I18NKeys.REMOVE.getKey());
        removeButton.setOnClick(() -> {
            if(model == null || model.saveData == null) return;
            // The slot is not switched here; onTacticalUnequippedEvent recomputes it.
            TacticalsManager.unequip(model.saveData);
        });

        enhanceButton = new JuicyTextButton(OffsetButton.Style.GREEN_JUICY_50_20, GameFont.STROKED_32, I18NKeys.ENHANCE.getKey());
        enhanceButton.setOnClick(() -> {
            if(model == null || model.saveData == null) return;
            // The refresh is left to onTacticalEnhancedEvent, which reruns the full updateData.
            TacticalsManager.enhanceTillEnd(model.saveData);
        });

        // The slot starts with the equip button; reevaluateButtonState later swaps it for the
        // remove button or empties it, and fill stretches whichever button it holds to the 360 by
        // 180 cell.
        buttonStateContainer = new Container<>(equipButton);
        buttonStateContainer.fill();

        Table result = new Table();
        result.setBackground(Squircle.SQUIRCLE_90_BOTTOM.getDrawable(Color.valueOf("#c9b9ad")));
        // The outer pads are 180 and the inner ones 92, so the two buttons sit 184 apart in mirror
        // image.
        result.add(buttonStateContainer).size(360, 180).pad(24, 180, 56, 92);
        result.add(enhanceButton).size(360, 180).pad(24, 92, 56, 180);

        return result;
    }

    @Override
    public void setEmpty() {
        super.setEmpty();
        reevaluateButtonState();
    }

    @Override
    public void updateData() {
        super.updateData();
        reevaluateButtonState();
    }

    /**
     * With an owned item, an equipped name gives the remove button and an unequipped one gives
     * equip, and enhance is shown enabled only if the manager allows it. With no owned item the
     * slot is emptied, but the enhance button keeps its last enabled look.
     */
    private void reevaluateButtonState() {
        if(model != null && model.isObtained()) {
            TacticalItem saveData = model.saveData;
            if(TacticalsManager.isEquipped(saveData.getName())) {
                buttonStateContainer.setActor(removeButton);
            } else {
                buttonStateContainer.setActor(equipButton);
            }
            enhanceButton.setVisuallyEnabled(TacticalsManager.canEnhance(saveData));
        } else {
            buttonStateContainer.setActor(null);
        }
    }


    @EventHandler
    public void onTacticalEnhancedEvent(TacticalEnhancedEvent event) {
        // Enhancing changes level, quantity and cost, so every widget is refreshed, not just the
        // buttons. This runs for any enhanced tactical, not only the one shown.
        updateData();
    }

    @EventHandler
    public void onTacticalUnequippedEvent(TacticalUnequippedEvent event) {
        // Unequipping changes only which button belongs in the slot, so a button refresh is
        // enough.
        reevaluateButtonState();
    }
}
