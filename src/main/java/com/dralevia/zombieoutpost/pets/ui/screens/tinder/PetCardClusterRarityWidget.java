/*
 * Centered, stroked label widget that shows a cluster's rarity title over a card bone; it starts
 * hidden, and the card toggles its visibility.
 */
package com.dralevia.zombieoutpost.pets.ui.screens.tinder;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.DynamicLabelController;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.ColorLibrary;

public class PetCardClusterRarityWidget extends Table {

    private final ILabel label;

    public PetCardClusterRarityWidget() {
        label = Labels.make(GameFont.STROKED_36, ColorLibrary.WHITE.getColor());
        label.setDynamic(true);
        label.setAlignment(Align.center);

        setSize(280, 45);
        setOrigin(Align.center);

        add(label).grow();

        setVisible(false);

    }

    /**
     * Lays the label out before passing its dynamic data to DynamicLabelController, so the update
     * works from the new text.
     */
    public void setText(CharSequence rarityName) {
        label.setText(rarityName);
        label.layout();
        DynamicLabelController.update(label.getDynamicLabelData());
    }

}
