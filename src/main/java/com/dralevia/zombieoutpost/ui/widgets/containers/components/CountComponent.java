/*
 * Fills its parent with a table holding one label pinned to the top-right corner, and setData
 * writes the given count into that label as "x" followed by the number. The class registers its
 * no-argument constructor with the shared widget pool when it loads.
 */
package com.dralevia.zombieoutpost.ui.widgets.containers.components;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.DynamicLabelController;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;

public class CountComponent extends Table {

    static {
        Pooling.WIDGET_POOL.addPool(CountComponent::new, CountComponent.class);
    }

    private final ILabel levelLabel;

    public CountComponent() {
        levelLabel = Labels.make(GameFont.STROKED_20, ColorLibrary.WHITE.getColor(), I18NKeys.LV_N.getKey());
        levelLabel.setDynamic(true);
        levelLabel.setFitMode(DynamicLabelController.FitMode.HEIGHT);
        levelLabel.setAlignment(Align.topRight);

        setFillParent(true);

        // Pads and height are percentages of this table, so the label keeps its place as the
        // parent resizes: a 200-tall table gives a 24 top pad and a 30-tall label.
        add(levelLabel).expand().top().right()
                .padTop(Value.percentHeight(0.12f, this))
                .padRight(Value.percentWidth(0.12f, this))
                .height(Value.percentHeight(0.15f, this));
    }

    public void setData(int count) {
        this.levelLabel.setText(MiscUtils.append("x", count));
    }

}
