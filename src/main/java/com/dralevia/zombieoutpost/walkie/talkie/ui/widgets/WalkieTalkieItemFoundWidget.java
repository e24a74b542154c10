/*
 * Shows a found gear item's icon in a circle tinted with the accent color of the gear's rarity
 * style, or an empty white circle when given null.
 */
package com.dralevia.zombieoutpost.walkie.talkie.ui.widgets;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.logic.missions.MilitaryGear;
import com.dralevia.zombieoutpost.ui.ColorLibrary;

public class WalkieTalkieItemFoundWidget extends Table {

    private final Image actor = new Image();

    public WalkieTalkieItemFoundWidget () {
        // Scaling.fit keeps the icon's aspect ratio inside the fixed 110 by 110 cell.
        actor.setScaling(Scaling.fit);
        add(actor).size(110);
    }

    public void setData(MilitaryGear data){
        if(data == null) {
            setEmpty();
        }else {
            actor.setDrawable(data.getIcon());
            setBackground(Resources.getDrawable("ui-white-circle", data.getRarity().getStyle().getAccentColor()));
        }
    }

    private void setEmpty() {
        actor.setDrawable(null);
        setBackground(Resources.getDrawable("ui-white-circle", ColorLibrary.WHITE.getColor()));
    }
}
