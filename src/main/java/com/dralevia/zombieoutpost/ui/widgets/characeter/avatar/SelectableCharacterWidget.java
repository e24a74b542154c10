/*
 * Adds a stored character name and a special flag to the basic character widget. Setting the flag
 * switches between a special background image and a plain squircle background, and recolours the
 * border to match.
 */
package com.dralevia.zombieoutpost.ui.widgets.characeter.avatar;

import com.badlogic.gdx.graphics.Color;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.ui.ColorLibrary;

public class SelectableCharacterWidget extends BasicCharacterWidget {

    private String characterName;
    private boolean special;

    public String getCharacterName() {
        return characterName;
    }

    public boolean isSpecial() {
        return special;
    }

    public void setData(String characterName) {
        this.characterName = characterName;
        // Stores the name before passing it on, so getCharacterName returns the name from the last
        // setData call.
        setCharacter(characterName);
    }

    public void setSpecial(boolean special) {
        this.special = special;

        Color color = special ? Color.valueOf("86631c") : ColorLibrary.BRUTAL_GRAY.getColor();

        if (this.special) {
            setBackground(Resources.getDrawable("ui-special-character-bg"));
        }else {
            setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#bebab7")));
        }

        setBorderDrawable(Squircle.SQUIRCLE_35_BORDER.getDrawable(color));

    }
}
