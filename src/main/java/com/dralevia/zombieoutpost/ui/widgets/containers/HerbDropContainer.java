/*
 * Wraps a HerbContainer with an optional count label, so a herb can be shown together with a
 * quantity. The herb fills the table, and the label sits on a full-size overlay that is added
 * after it, so the label draws on top.
 */
package com.dralevia.zombieoutpost.ui.widgets.containers;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.zombieoutpost.farm.data.HerbItemData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.ScaleProvider;

public class HerbDropContainer extends Table {
    private final HerbContainer herbContainer;
    private final ILabel countLabel;

    public HerbContainer getHerbContainer() {
        return herbContainer;
    }

    public HerbDropContainer() {
        this.herbContainer = new HerbContainer();
        this.add(herbContainer).grow();

        this.countLabel = Labels.make(GameFont.STROKED_28, ColorLibrary.WHITE.getColor());
        countLabel.setAlignment(Align.bottomRight);
        // Hidden until setCount receives a value above 1.
        countLabel.setVisible(false);
        Table labelLayer = new Table();
        labelLayer.setFillParent(true);
        // The label cell is pushed to the bottom of the overlay, 6 units up.
        labelLayer.add(countLabel).expand().bottom().padBottom(6);
        addActor(labelLayer);
    }

    public void setGameData(HerbItemData gameData) {
        this.herbContainer.setGameData(gameData);
        // Resetting to 1 hides any count left over from earlier data.
        setCount(1);
    }

    public void setCount(int count) {
        // For example, 3 shows "x3", while 1, 0 and negative counts hide the label.
        if (count > 1) {
            this.countLabel.setText("x" + count);
            countLabel.setVisible(true);
        } else {
            countLabel.setVisible(false);
        }
    }

    public ScaleProvider getScaleProvider() {
        return herbContainer.getScaleProvider();
    }
}
