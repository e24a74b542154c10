/*
 * Builds a small UI block: a name label above a wrapper row holding a count label, with an icon
 * floated over the wrapper's left edge. The instance initializer builds the whole layout before
 * any constructor code runs. The two static factories then fill in the icon and name for a points
 * or a ranking display. Callers update the count, wrapper background and name colour through the
 * public setters.
 */
package com.dralevia.zombieoutpost.ui.pages.missions;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;

public class MissionsNameCountComponent extends Table {
    private final ILabel nameLabel;
    private final ILabel countLabel;
    private final Image componentIcon;
    private final Table wrapper;

    {
        nameLabel = Labels.make(GameFont.BOLD_20, Color.valueOf("#f4e7de"));
        nameLabel.setAlignment(Align.left);
        countLabel = Labels.make(GameFont.STROKED_20, Color.valueOf("#f4e7de"));
        componentIcon = new Image();
        componentIcon.setScaling(Scaling.fit);
        // The icon is placed with absolute coordinates, 15 units left of the wrapper's origin and
        // 60 by 60, because it is added as a plain actor, not a cell.
        componentIcon.setPosition(-15, 0);
        componentIcon.setSize(60, 60);

        wrapper = new Table();


        wrapper.add(countLabel).padBottom(10);
        // addActor keeps the icon out of the wrapper's table layout, so it overlaps the count
        // instead of taking a cell.
        wrapper.addActor(componentIcon);

        add(nameLabel).growX();
        row();
        // The wrapper row is fixed at height 55 and at least 180 wide, 15 below the name, and it
        // stretches horizontally with the table.
        add(wrapper).spaceTop(15).growX().height(55).minWidth(180);
    }


    public static MissionsNameCountComponent makeScore() {
        MissionsNameCountComponent nameCountComponent = new MissionsNameCountComponent();
        nameCountComponent.setIconDrawable(Resources.getDrawable("ui/icons/ui-arena-points-icon"));
        // The text shown is the string returned by getKey for the POINTS key.
        nameCountComponent.setNameLabel(I18NKeys.POINTS.getKey());
        return nameCountComponent;
    }

    public static MissionsNameCountComponent makeRank() {
        MissionsNameCountComponent nameCountComponent = new MissionsNameCountComponent();
        nameCountComponent.setIconDrawable(Resources.getDrawable("ui/icons/ui-rank-icon"));
        nameCountComponent.setNameLabel(I18NKeys.RANKING.getKey());
        return nameCountComponent;
    }

    private void setNameLabel(String text) {
        nameLabel.setText(text);
    }

    /**
     * Overload for numeric counts; the String overload lets callers show formatted or non-numeric
     * text.
     */
    public void setCount(int count) {
        countLabel.setText(count);
    }

    public void setCount(String text) {
        countLabel.setText(text);
    }

    public void setWrapperBackground(Drawable drawable) {
        wrapper.setBackground(drawable);
    }

    private void setIconDrawable(Drawable drawable) {
        componentIcon.setDrawable(drawable);
    }

    public void setLabelColor(Color color) {
        nameLabel.setColor(color);
    }
}
