/*
 * Lays out a booster row as two joined pills: the value sits on a left-rounded segment and the
 * description on a right-rounded one, and both are recoloured from the rarity. Label text and
 * colour handling come from BoosterDetailRow, and this class adds only the segment backgrounds.
 * Each override calls super first, so labels and backgrounds change together.
 */
package com.dralevia.zombieoutpost.ui.widgets.gear;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.rarity.PeacefulRarity;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.pages.missions.RarityStyle;

public class BigBoosterDetailRow extends BoosterDetailRow {
    protected final Table valueSegment;
    protected final Table infoSegment;

    public BigBoosterDetailRow () {
        super(GameFont.BOLD_36, GameFont.BOLD_28);
        valueSegment = new Table();
        valueSegment.setBackground(Resources.getDrawable("ui-white-squircle-left" , ColorLibrary.GRAY.getColor()));

        infoSegment =new Table();
        infoSegment.setBackground(Resources.getDrawable("ui-white-squircle-right", ColorLibrary.LIGHT_GRAY.getColor()));

        // Both labels get 10 px of bottom padding and grow horizontally inside their segment.
        valueSegment.add(valueLabel).padBottom(10f).growX().padLeft(15f);
        infoSegment.add(infolabel).padLeft(15f).padRight(15f).padBottom(10f).growX();

        // The value segment is fixed at 275 wide and the info segment takes all remaining space.
        add(valueSegment).growY().width(275);
        add(infoSegment).grow();
    }

    @Override
    public void setRarity(PeacefulRarity rarity) {
        super.setRarity(rarity);

        RarityStyle style = rarity.getStyle();

        // The left segment uses the rarity's border colour and the right segment its accent
        // colour.
        valueSegment.setBackground(Resources.getDrawable("ui-white-squircle-left" , style.getBorderColor()));
        infoSegment.setBackground(Resources.getDrawable("ui-white-squircle-right", style.getAccentColor()));
    }

    @Override
    public void setEmpty() {
        super.setEmpty();

        // Both segments turn light gray, to go with the darker label colours set by
        // super.setEmpty.
        valueSegment.setBackground(Resources.getDrawable("ui-white-squircle-left" , ColorLibrary.LIGHT_GRAY.getColor()));
        infoSegment.setBackground(Resources.getDrawable("ui-white-squircle-right", ColorLibrary.LIGHT_GRAY.getColor()));
    }
}
