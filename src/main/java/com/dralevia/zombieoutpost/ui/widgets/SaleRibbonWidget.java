/*
 * Draws a ribbon badge image with a label laid over it, turned 45 degrees, for sale text. The
 * label sits in a wrapper table that fills the widget and is rotated after the widget is packed.
 */
package com.dralevia.zombieoutpost.ui.widgets;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.ColorLibrary;

public class SaleRibbonWidget extends Table {

    private final ILabel saleLabel;
    private final Table labelWrapper;
    private final Image ribbon;

    public SaleRibbonWidget(){
        this(GameFont.BOLD_28, 1f);
    }

    public SaleRibbonWidget(GameFont font, float scale) {
        saleLabel = Labels.make(font, ColorLibrary.WHITE.getColor());
        labelWrapper = new Table();

        ribbon = new Image(Resources.getDrawable("ui-start-pack-badge"), Scaling.fit);
        // The ribbon cell is square, with a side equal to the drawable's width times scale.
        float size = ribbon.getWidth() * scale;
        add(ribbon).size(size);

        labelWrapper.setFillParent(true);
        // Transform must be on for the wrapper's rotation to apply to how its children are drawn.
        labelWrapper.setTransform(true);
        labelWrapper.add(saleLabel).expand().bottom().right().padLeft(85).padBottom(5);
        addActor(labelWrapper);
        pack();
        labelWrapper.setRotation(45);
    }

    public void setSaleAmount(int saleAmount){
        // Negates the amount, so 30 shows as "-30%".
        saleLabel.setText(-saleAmount+"%");
    }

    public void setText(String str){
        saleLabel.setText(str);
    }
}
