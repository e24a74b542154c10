/*
 * A table whose single grown cell holds the content table of a RarityDropSlotFxManager, which
 * holds the item container and plays rarity effects. setData stores the rarity style and scale
 * provider and passes the item container to the manager. idle and reveal play effects with that
 * stored style, and every layout pass reapplies the layout scale. The special-treatment hooks just
 * disable or enable the item container.
 */
package com.dralevia.zombieoutpost.ui.widgets.reward;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.zombieoutpost.ui.pages.missions.RarityStyle;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.ScaleProvider;

public class RarityDropSlot<C extends Table> extends Table implements SpecialTreatmentSlot {

    private RarityStyle rarityStyle;

    private final RarityDropSlotFxManager<C> fxManager = new RarityDropSlotFxManager<>();

    private ScaleProvider scaleProvider;

    public RarityDropSlot() {
        super();

        this.add(fxManager.getContent()).grow();
    }

    @Override
    public void layout() {
        super.layout();

        // Applied after super.layout so the scale uses the sizes from this pass.
        fxManager.applyLayoutScale(scaleProvider);
    }

    public void setData(C data, RarityStyle rarityStyle, ScaleProvider scaleProvider) {
        this.rarityStyle = rarityStyle;
        this.scaleProvider = scaleProvider;

        fxManager.setItemContainer(data);
    }

    /**
     * Before setData is called, the stored style is null and is passed on as null.
     */
    @Override
    public void idle() {
        fxManager.playIdle(rarityStyle);
    }

    @Override
    public void reveal() {
        fxManager.playReveal(rarityStyle);
    }

    public void disableItemContainer() {
        fxManager.disableItemContainer();
    }

    public void enableItemContainer() {
        fxManager.enableItemContainer();
    }

    @Override
    public Table getContent() {
        return fxManager.getContent();
    }

    @Override
    public RarityStyle getRarityStyle() {
        return rarityStyle;
    }

    @Override
    public void disableSpecialTreatmentContainer() {
        disableItemContainer();
    }

    @Override
    public void enableSpecialTreatmentContainer() {
        enableItemContainer();
    }
}
