/*
 * Rounded badge with a pet family's icon and title. setData looks up the family through
 * PetsManager, using the family stored in the pet's data, and fills both fields. Unlike the other
 * pet widgets here, it is not registered with the widget pool.
 */
package com.dralevia.zombieoutpost.pets.ui.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.pets.data.Pet;
import com.dralevia.zombieoutpost.pets.data.PetFamilyData;
import com.dralevia.zombieoutpost.pets.logic.PetsManager;

public class PetFamilyWidget extends Table {

    private final Image icon;
    private final ILabel nameLabel;

    public PetFamilyWidget() {
        this.setBackground(Squircle.SQUIRCLE_30.getDrawable(Color.valueOf("#bdada2")));

        this.icon = new Image();
        icon.setScaling(Scaling.fit);

        this.nameLabel = Labels.make(GameFont.BOLD_22, Color.valueOf("#514543"));

        // Padding order is top, left, bottom, right: 5 on the left and 15 on the right. The icon
        // keeps a fixed height of 55 while the label takes the remaining space.
        this.pad(0f, 5f, 0f, 15f);
        this.add(icon).height(55f);
        this.add(nameLabel).grow();
    }

    public void setData(Pet pet) {
        final PetFamilyData familyData = PetsManager.getFamilyData(pet.getData().getFamily());
        nameLabel.setText(familyData.getTitle());
        icon.setDrawable(familyData.getDrawable());
    }
}
