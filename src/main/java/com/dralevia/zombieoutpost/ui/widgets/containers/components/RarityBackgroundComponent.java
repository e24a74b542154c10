/*
 * Holds a rarity background on a table that fills its parent and remembers which RarityStyle it
 * came from; a null style clears both.
 */
package com.dralevia.zombieoutpost.ui.widgets.containers.components;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.dralevia.zombieoutpost.ui.pages.missions.RarityStyle;

public class RarityBackgroundComponent extends Table {

    /**
     * Last style applied by either setter, or null when empty; it does not record whether the wide
     * drawable was used.
     */
    private RarityStyle style;

    public RarityStyle getStyle() {
        return style;
    }

    public RarityBackgroundComponent() {
        this.setFillParent(true);
    }

    public void setBackground(RarityStyle style) {
        if (style == null) {
            setEmpty();
            return;
        }

        this.style = style;

        Drawable backgroundDrawable = style.getBackgroundDrawable();

        this.setBackground(backgroundDrawable);

    }

    public void setWideBackground(RarityStyle style) {
        if (style == null) {
            setEmpty();
            return;
        }

        this.style = style;

        Drawable wideBackgroundDrawable = style.getWideBackgroundDrawable();

        this.setBackground(wideBackgroundDrawable);
    }

    public void setEmpty() {
        this.style = null;
        // The cast picks the inherited Drawable overload, since a bare null would also match
        // setBackground(RarityStyle).
        this.setBackground((Drawable) null);
    }
}
