/*
 * Shows a stack of short-lived bonus notices, one reusable UpgradeBonusWidget per BonusType, each
 * placed in a vertical slot. slots maps a slot index to the bonus occupying it, with null meaning
 * free, and has one entry per bonus type. addBonus() reuses that type's widget, frees any slot it
 * already holds, places it in a free slot and starts its timed popup. The popup's end callback
 * frees the slot again, and hideAll() frees every slot and detaches every widget.
 */
package com.dralevia.zombieoutpost.ui.widgets.popup;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.zombieoutpost.localization.I18NKeys;

public class UpgradeBonusPopup extends Table{

    /**
     * Each bonus type carries the localization key its widget displays.
     */
    public enum BonusType {
        MACHINE(I18NKeys.PLUS_N_MACHINE),
        PROFIT(I18NKeys.N_X_PROFIT);

        private final I18NKeys key;

        public I18NKeys getKey() {
            return key;
        }

        BonusType(I18NKeys key) {
            this.key = key;
        }
    }

    private final float buttonHeight;
    private final float buttonsSpace;

    /**
     * Slot index to occupying bonus; null marks a free slot.
     */
    private final IntMap<BonusType> slots;
    private final ObjectMap<BonusType, UpgradeBonusWidget> bonusWidgets;

    public UpgradeBonusPopup() {
        this.buttonHeight = 160;
        this.buttonsSpace = 20;
        slots = new IntMap<>();
        bonusWidgets = new ObjectMap<>();
        // Builds every widget up front and one empty slot per bonus type.
        for (int i = 0; i < BonusType.values().length; i++) {
            BonusType bonus = BonusType.values()[i];

            UpgradeBonusWidget upgradeBonusWidget = new UpgradeBonusWidget();
            upgradeBonusWidget.setBonusType(bonus);
            bonusWidgets.put(bonus, upgradeBonusWidget);
            slots.put(i, null);
        }
    }

    /**
     * Returns the key of the first null entry met while iterating the map, or -1 when every slot
     * is taken.
     */
    public int getFreeSlot() {
        for (IntMap.Entry<BonusType> entry : this.slots) {
            if (entry.value == null)
                return entry.key;
        }
        return -1;
    }

    public void addBonus(BonusType bonus, int amount) {
        UpgradeBonusWidget upgradeBonusWidget = bonusWidgets.get(bonus);
        upgradeBonusWidget.setAmount(amount);

        // Frees the widget's slot and detaches it; it reads getSlot() when it runs, so as the
        // animation's end callback it frees the slot assigned below.
        Runnable cleaner = () -> {
            slots.put(upgradeBonusWidget.getSlot(), null);
            upgradeBonusWidget.remove();
        };
        // A widget that is already placed is detached and its slot freed, so adding the same bonus
        // again restarts it in a fresh slot.
        if(upgradeBonusWidget.getSlot() != -1) {
            cleaner.run();
        }

        upgradeBonusWidget.clearActions();

        int freeSlot = getFreeSlot();
        slots.put(freeSlot, bonus);
        upgradeBonusWidget.popup(1.2f, cleaner, freeSlot);
        upgradeBonusWidget.setSize(getWidth(), buttonHeight);
        // Slot i sits i·(160 + 20) units up, so slot 0 is at the bottom and slot 1 is at y = 180;
        // the widget takes this popup's full width.
        upgradeBonusWidget.setPosition(0, freeSlot * (buttonHeight + buttonsSpace));
        addActor(upgradeBonusWidget);
    }

    public void hideAll() {
        // Frees slots before clearActions, which resets each widget's slot to -1.
        for (UpgradeBonusWidget upgradeBonusWidget : bonusWidgets.values()) {
            if(upgradeBonusWidget.getSlot() != -1)
                slots.put(upgradeBonusWidget.getSlot(), null);

            upgradeBonusWidget.clearActions();
            upgradeBonusWidget.remove();
        }
    }
}
