package com.dralevia.zombieoutpost.clans;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;

/**
 * Shows a points value in a fixed layout. A pointer image sits in its own row on top. Below it is
 * a rounded container holding a localized "points" title and a dark plate with the value label.
 * Only the value label is kept as a field, and setPoints is the one way to change it after
 * construction.
 */
public class ClanPointWidget extends Table {

    private final ILabel pointsLabel;

    public ClanPointWidget() {
        // The title text and the plate background share #4d3d35. The outer container and the
        // pointer image share #dccbc1, so the pointer takes the container's color.
        ILabel pointsTitleLabel = Labels.make(GameFont.BOLD_32, Color.valueOf("#4d3d35"), I18NKeys.POINTS.getKey());
        pointsLabel = Labels.make(GameFont.BOLD_32, ColorLibrary.WHITE.getColor());

        Table pointsPlate = new Table();
        pointsPlate.setBackground(Squircle.SQUIRCLE_25.getDrawable(Color.valueOf("#4d3d35")));
        pointsPlate.add(pointsLabel);

        Image pointerImage = new Image(Resources.getDrawable("ui-dialog-pointer", Color.valueOf("#dccbc1")));
        Table pointsContainer = new Table();
        pointsContainer.setBackground(Squircle.SQUIRCLE_70.getDrawable(Color.valueOf("#dccbc1")));
        pointsContainer.defaults().space(20f);
        pointsContainer.add(pointsTitleLabel).padLeft(50f);
        // The plate is 93 high with 22 of padding above and below, 137 in total, which fits the
        // container's fixed height of 140.
        pointsContainer.add(pointsPlate).height(93f).minWidth(330f).padTop(22f).padBottom(22f).padRight(100f);

        // The pointer gets its own 59 by 29 cell, and row() places the container underneath it.
        this.add(pointerImage).size(59f, 29f);
        row();
        this.add(pointsContainer).size(663f, 140f);
    }

    public void setPoints(CharSequence points) {
        // A null value shows as empty text instead of being passed to the label.
        pointsLabel.setText(points == null ? "" : points);
    }
}
