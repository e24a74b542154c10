/*
 * Wraps a TacticalContainer in a Table and lays a count label over its bottom-right corner. The
 * label appears only when the count is above one. setGameData passes the item data to the inner
 * container and then resets the count to 1, so a caller that needs a larger count must call
 * setCount afterwards. The scale provider is passed straight through from the inner container.
 */
package com.dralevia.zombieoutpost.ui.widgets.containers;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.zombieoutpost.data.missions.TacticalItemData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.ScaleProvider;

public class TacticalDropContainer extends Table {

    private final TacticalContainer tacticalContainer = new TacticalContainer();
    private final ILabel countLabel;

    public TacticalContainer getTacticalContainer() {
        return tacticalContainer;
    }

    public TacticalDropContainer() {
        // The inner container fills the only cell. The label is added separately as an overlay
        // actor, so it takes no layout space next to the container.
        add(tacticalContainer).grow();

        countLabel = Labels.make(GameFont.STROKED_28, ColorLibrary.WHITE.getColor());
        countLabel.setAlignment(Align.bottomRight);

        // The label starts hidden and is shown only by setCount with a value above one.
        countLabel.setVisible(false);

        Table labelWrapper = new Table();
        // The wrapper fills the whole widget, so expand().bottom() pushes the label down to the
        // lower edge, 6 units up from the bottom.
        labelWrapper.setFillParent(true);
        labelWrapper.add(countLabel).expand().bottom().padBottom(6);
        addActor(labelWrapper);
    }

    public void setGameData(TacticalItemData data) {
        tacticalContainer.setGameData(data);
        // A count of 1 hides the label, so newly set data never shows a stale count from a
        // previous item.
        setCount(1);
    }

    public void setCount(int count) {
        // Counts of 1, 0 or below all hide the label. For example, 3 shows "x3".
        if (count > 1) {
            countLabel.setText("x" + count);
            countLabel.setVisible(true);
        } else {
            countLabel.setVisible(false);
        }
    }

    public ScaleProvider getScaleProvider() {
        return tacticalContainer.getScaleProvider();
    }
}
