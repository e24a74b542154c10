/*
 * A table row of three quest buttons, each built with its index and a reference back to this
 * panel. The panel keeps each button's layout cell so that a button can call deactivate to shrink
 * its own cell from 260 to 150 in height. getButton takes indexes 0 to 2, and setClaimCallback
 * gives the same callback to all three buttons.
 */
package com.dralevia.zombieoutpost.ui.buttons.awesome;

import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.zombieoutpost.logic.lte.awesome.ASMQuestSystem;

public class ASMQuestPanel extends Table {

    Array<ASMQuestButton> topButtons = new Array<>();

    /**
     * Keyed by button so that deactivate can reach the button's cell; a button that is not in the
     * map makes get return null.
     */
    private ObjectMap<ASMQuestButton,Cell<ASMQuestButton>> cellMap = new ObjectMap<>();

    public ASMQuestPanel() {
        build();
    }

    private void build() {
        for (int i = 0; i < 3; i++) {
            final ASMQuestButton questButton = new ASMQuestButton(i, this);
            topButtons.add(questButton);

            final Cell<ASMQuestButton> cell = add(questButton);
                    cell.width(450).top().expandY().height(260);
                    cell.padLeft(10);
                    cell.padRight(10);
            cellMap.put(questButton, cell);

        }
    }

    public void deactivate (ASMQuestButton sourceButton) {
        final Cell<ASMQuestButton> questButtonCell = cellMap.get(sourceButton);
        questButtonCell.height(150f);
    }

    public ASMQuestButton getButton(int i) {
        return topButtons.get(i);
    }

    public void setClaimCallback(ASMQuestSystem.IClaimCallback claimCallback) {
        for (ASMQuestButton button : topButtons) {
            button.setClaimCallback(claimCallback);
        }
    }
}
