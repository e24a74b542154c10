/*
 * Draws a colored glow behind the avatar: one color when chosen, another when selected, none in
 * the normal state. It also stores a character name that picks the avatar's icon. The glow is not
 * a child actor; it is resized in sizeChanged and drawn by hand in drawBackground.
 */
package com.dralevia.zombieoutpost.ui.widgets.characeter.avatar;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.ui.ColorLibrary;

public class SelectableCharacterAvatarWidget extends BasicCharacterAvatarWidget {

    private static final float GLOW_OFFSET = 22f;
    private String characterName;

    /**
     * False by default, so a new avatar starts without a glow.
     */
    private boolean shouldGlow = false;
    private final Image glow;

    public SelectableCharacterAvatarWidget () {
        glow = new Image(Resources.getDrawable("ui/ui-glow"));
    }

    public String getCharacterName () {
        return characterName;
    }

    @Override
    protected void sizeChanged () {
        super.sizeChanged();

        // The glow extends 22 units past each side, so a 100 by 100 tile gets a 144 by 144 glow.
        glow.setSize(getWidth() + GLOW_OFFSET * 2, getHeight() + GLOW_OFFSET * 2);
    }

    @Override
    protected void drawBackground (Batch batch, float parentAlpha, float x, float y) {
        if (shouldGlow) {
            // Shifting back by the offset centers the larger glow on the tile.
            glow.setPosition(x - GLOW_OFFSET, y - GLOW_OFFSET);
            glow.draw(batch, parentAlpha);
        }

        // Drawn after the glow, the tile background covers the glow's middle and only the rim
        // shows.
        super.drawBackground(batch, parentAlpha, x, y);
    }

    public void setChosenView () {
        shouldGlow = true;
        glow.setColor(ColorLibrary.EMERALD_LIGHT.getColor());
    }

    public void setSelectedView () {
        shouldGlow = true;
        glow.setColor(ColorLibrary.SUNRAY.getColor());
    }

    public void setNormalView () {
        shouldGlow = false;
    }

    public void setData (String characterName) {
        this.characterName = characterName;
        // The icon path comes from the name, so "mason" gives "ui/icons/ui-chmini-mason", the same
        // path passed as the last argument.
        setIcon(Resources.getDrawable("ui/icons/ui-chmini-" + characterName, Color.WHITE, "ui/icons/ui-chmini-mason"));
    }
}
