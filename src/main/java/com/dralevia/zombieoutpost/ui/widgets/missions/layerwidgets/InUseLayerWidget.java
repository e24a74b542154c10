/*
 * A layer with the tactical in-use image and a centred, wrapping in-use label in the given font.
 * The no-argument constructor uses stroked size 22.
 */
package com.dralevia.zombieoutpost.ui.widgets.missions.layerwidgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.widgets.LayerWidget;

public class InUseLayerWidget extends LayerWidget {

    public InUseLayerWidget(GameFont inUseFont) {
        super(Resources.getDrawable("ui-tactical-in-use-layer"), 6);
        ILabel inUseLabel = Labels.make(inUseFont, Color.valueOf("a4fe7f"), I18NKeys.TACTICALS_IN_USE.getKey());
        inUseLabel.setAlignment(Align.center);
        inUseLabel.setWrap(true);

        // The width is worked out again on each layout from the parent's current width minus 20;
        // for example, a parent 300 wide gives a 280-wide label. The widget must have a parent
        // before it is laid out.
        add(inUseLabel).padBottom(15).width(new Value() {
            @Override
            public float get(Actor context) {
                return getParent().getWidth() - 20;
            }
        });
    }

    public InUseLayerWidget() {
        this(GameFont.STROKED_22);
    }
}
