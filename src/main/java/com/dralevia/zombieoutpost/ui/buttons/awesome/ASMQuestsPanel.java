/*
 * Builds a row of three quest buttons with track indices 0 to 2, sized uniformly with a height of
 * 260. The panel remembers each button's cell so that deactivate can shrink a claimed button's
 * height to 150. setClaimCallback hands one shared callback to all three buttons.
 */
package com.dralevia.zombieoutpost.ui.buttons.awesome;

import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.zombieoutpost.logic.lte.awesome.ASMQuestSystem;

public class ASMQuestsPanel extends Table {

    private final Array<ASMQuestButton> buttons = new Array<>();
    /**
     * Maps each button to its cell. Only buttons created by this panel have an entry, so
     * deactivate on any other button gets a null cell.
     */
    private final ObjectMap<ASMQuestButton, Cell<ASMQuestButton>> cells = new ObjectMap<>();


    public ASMQuestsPanel() {


        padLeft(10).padRight(10);

        // Setup the panel
        defaults().growX().top().expandY().height(260).space(20f).uniform();


        // Each button is also given this panel, so it can call deactivate on itself when claimed.
        for(int i = 0; i < 3; i++) {
            ASMQuestButton button = new ASMQuestButton(i, this);
            buttons.add(button);
            cells.put(button, add(button));
        }
    }

    public Array<ASMQuestButton>getButtons() {
        return buttons;
    }

    public ASMQuestButton getButton(int index) {
        return buttons.get(index);
    }

    public void setClaimCallback(ASMQuestSystem.IClaimCallback claimCallback) {
        for (ASMQuestButton button: buttons) {
            button.setClaimCallback(claimCallback);
        }
    }

    /**
     * Changes only the stored cell height; the table applies it at its next layout.
     */
    public void deactivate(ASMQuestButton button) {
        Cell<ASMQuestButton> cell = cells.get(button);
        cell.height(150f);
    }

}
