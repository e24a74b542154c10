/*
 * Toast body that shows a PetSynergyBlock at a fixed 900-unit width with padding; setData forwards
 * the group, and onHide clears the block so its pooled rows and item actor go back to the pool.
 */
package com.dralevia.zombieoutpost.ui.widgets.pets;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.zombieoutpost.pets.data.PetSynergyGroup;
import com.dralevia.zombieoutpost.ui.widgets.IToastContent;

public class PetSynergyToastContent extends Table implements IToastContent {
    private static final float SYNERGY_BLOCK_WIDTH = 900f;

    private final PetSynergyBlock synergyBlock;

    public PetSynergyToastContent() {
        synergyBlock = new PetSynergyBlock();

        pad(34, 42, 34, 42);
        add(synergyBlock).width(SYNERGY_BLOCK_WIDTH);
    }

    public void setData(PetSynergyGroup synergy) {
        synergyBlock.setData(synergy);
    }

    /**
     * Nothing to do on show; content must already be set through setData.
     */
    @Override
    public void onShow() {

    }

    @Override
    public void onHide() {
        synergyBlock.clearData();
    }
}
