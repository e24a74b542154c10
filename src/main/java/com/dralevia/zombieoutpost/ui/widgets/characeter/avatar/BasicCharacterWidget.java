/*
 * Base tile for cosmetics that shows a full-height character image over a gray squircle. The image
 * sits in a wrapper table added as a free child covering the whole tile, so subclasses can layer
 * other actors and reorder them with bringCharacterFront.
 */
package com.dralevia.zombieoutpost.ui.widgets.characeter.avatar;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.ui.ColorLibrary;

public abstract class BasicCharacterWidget extends ACosmeticsItemWidget {

    private Image characterImage;
    private final Table characterImageWrapper;
    private final Cell<Image> characterImageCell;

    public BasicCharacterWidget() {
        setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#bebab7")));
        setBorderDrawable(Squircle.SQUIRCLE_35_BORDER.getDrawable(ColorLibrary.BRUTAL_GRAY.getColor()));
        setPressedScale(0.95f);

        characterImage = new Image();
        // fillY scales the image to the cell height and lets the width follow the aspect ratio.
        characterImage.setScaling(Scaling.fillY);

        characterImageWrapper = new Table();
        characterImageWrapper.setFillParent(true);

        // The cell is kept so setPadBottom can later replace the 85 bottom padding that lifts the
        // character above the tile's lower edge.
        characterImageCell = characterImageWrapper.add(characterImage).pad(35).padBottom(85).expand().bottom();
        addActor(characterImageWrapper);
    }

    public void setCharacter(String character) {
        // The drawable name is the character name appended to a fixed prefix.
        characterImage.setDrawable(Resources.getDrawable("global/characters/ui-full-height-" + character));
    }

    public void bringCharacterFront() {
        // Moves the wrapper above any actors added after it in draw order.
        characterImageWrapper.toFront();
    }

    public void setPadBottom(float v) {
        characterImageCell.padBottom(v);
    }
}
