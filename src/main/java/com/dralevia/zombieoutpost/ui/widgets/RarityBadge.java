/*
 * A badge that shows a rarity's title on that rarity's drop-rate background, or shows nothing
 * after setEmpty.
 */
package com.dralevia.zombieoutpost.ui.widgets;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.pages.missions.RarityStyle;

public class RarityBadge extends Table {


    private final ILabel rarityNameLabel;

    public RarityBadge() {
        rarityNameLabel = Labels.make(GameFont.STROKED_22, ColorLibrary.WHITE.getColor());
        // A title too long for the space between the 30-unit side paddings is shortened with an
        // ellipsis rather than wrapped.
        rarityNameLabel.setEllipsis(true);
        rarityNameLabel.setAlignment(Align.center);

        add(rarityNameLabel).growX().padLeft(30).padRight(30).padBottom(10);
    }

    public void setRarityStyle(RarityStyle rarityStyle) {
        this.rarityNameLabel.setText(rarityStyle.getTitle());
        setBackground(rarityStyle.getDropRateBackgroundDrawable());
    }

    public void setEmpty() {
        this.rarityNameLabel.setText("");
        // The cast selects the Drawable overload of setBackground. Clearing both the text and the
        // background leaves the badge invisible but still in its parent's layout.
        setBackground((Drawable) null);
    }
}
