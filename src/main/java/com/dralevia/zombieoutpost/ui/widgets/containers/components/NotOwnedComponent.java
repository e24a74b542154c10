/*
 * Covers its parent with a tinted overlay and a centred, wrapping localized label.
 */
package com.dralevia.zombieoutpost.ui.widgets.containers.components;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;

public class NotOwnedComponent extends Table {

    static {
        Pooling.WIDGET_POOL.addPool(NotOwnedComponent::new, NotOwnedComponent.class);
    }

    public NotOwnedComponent() {
        this.setFillParent(true);

        this.setBackground(Resources.getDrawable("ui-rarity-background-white-layer", Color.valueOf("#00000066")));

        ILabel label = Labels.make(GameFont.STROKED_22, ColorLibrary.WHITE.getColor(), I18NKeys.NOT_OWNED.getKey());
        label.setDynamic(true);
        label.setAlignment(Align.center);
        label.setWrap(true);

        // Fixing the cell to 80% of the width gives the wrapped text its line length. The negative
        // top pad lifts the label by 5% of the height, 10 units in a 200-high table.
        this.add(label).width(Value.percentWidth(0.8F, this)).padTop(Value.percentHeight(-0.05F, this));
    }

}
