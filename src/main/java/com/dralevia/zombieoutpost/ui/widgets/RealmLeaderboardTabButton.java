/*
 * A leaderboard tab button that draws its icon over a shine layer and swaps between two button
 * styles to show whether it is selected.
 */
package com.dralevia.zombieoutpost.ui.widgets;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.ui.buttons.JuicyIconButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;

public class RealmLeaderboardTabButton extends JuicyIconButton {
    private final String iconPath;
    private final OffsetButton.Style enabledStyle;
    private final OffsetButton.Style disabledStyle;

    public RealmLeaderboardTabButton(OffsetButton.Style style, OffsetButton.Style disabledStyle, String iconPath) {
        super(false, style, iconPath);
        this.iconPath = iconPath;
        this.enabledStyle = style;
        this.disabledStyle = disabledStyle;
        // The fields are assigned before build() so that buildInner, which reads iconPath,
        // receives the path.
        build();
    }

    @Override
    protected void buildInner(Table root) {
        Image icon = new Image(Resources.getDrawable(this.iconPath));

        JuicyShineLayer juicyShineLayer = new JuicyShineLayer();
        // The shine layer is added as a plain child, not a table cell, so the layout does not size
        // or place it; the icon is added afterwards and draws above it.
        root.addActor(juicyShineLayer);

        root.add(icon);
    }

    public void setSelected() {
        // enabledStyle is the first style given to the constructor, which is also the one passed
        // to the superclass.
        this.setStyle(this.enabledStyle);
    }

    public void setNotSelected() {
        this.setStyle(this.disabledStyle);
    }
}
