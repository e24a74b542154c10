/*
 * PetContainer variant that can dim a pet and mark it with a discard icon. The overlay is built
 * once, attached by setMissed and detached by setEmpty. Because setData and setGameData both call
 * setEmpty, every new data assignment clears the missed mark.
 */
package com.dralevia.zombieoutpost.pets.ui.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;

public class PetMissedContainer extends PetContainer {

    private final Table missedOverlay;

    static {
        Pooling.WIDGET_POOL.addPool(PetMissedContainer::new, PetMissedContainer.class);
    }

    /**
     * Assigned only after PetContainer's constructor returns, so that constructor must not reach
     * setEmpty, or missedOverlay would still be null there.
     */
    public PetMissedContainer() {
        missedOverlay = constructMissedOverlay();
    }

    private Table constructMissedOverlay() {
        final Image icon = new Image(Resources.getDrawable("ui-tinder-discard"));
        icon.setScaling(Scaling.fit);
        Table table = new Table();
        table.setBackground(Resources.getDrawable("ui-rarity-background-white-layer", Color.valueOf("#000000A1")));
        table.setFillParent(true);
        table.add(icon).expand().top().right().size(55f);
        return table;
    }

    @Override
    public void setEmpty() {
        super.setEmpty();
        missedOverlay.remove();
    }

    public void setMissed() {
        addActor(missedOverlay);
    }
}
