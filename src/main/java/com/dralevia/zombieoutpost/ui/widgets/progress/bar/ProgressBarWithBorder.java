/*
 * Adds a tinted border image on top of a base progress bar and lets its color be changed later.
 * Both constructors add the border as a child sized to fill the widget. Only the region-name
 * constructor stores the border region name, which setBorderColor uses to fetch a newly tinted
 * drawable.
 */
package com.dralevia.zombieoutpost.ui.widgets.progress.bar;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.dralevia.engine.resources.Resources;

public class ProgressBarWithBorder extends ProgressBar {

    private Image border;
    /**
     * Stays null when the drawable-based constructor is used.
     */
    private String borderRegionName;

    public ProgressBarWithBorder(String backgreoundRegionName, String progressbarRegionName, String borderRegionName, Color backgroundColor, Color progressbarColor, Color borderColor) {
        super(backgreoundRegionName, progressbarRegionName, backgroundColor, progressbarColor);
        this.borderRegionName = borderRegionName;
        this.border = new Image(Resources.getDrawable(borderRegionName, borderColor));
        // Fill-parent keeps the border the same size as the bar when the bar is resized.
        this.border.setFillParent(true);
        this.addActor(this.border);
    }

    public ProgressBarWithBorder(Drawable backgroundTexture, TextureAtlas.AtlasRegion progressbarTexture, Drawable borderTexture, Color progressbarColor) {
        super(backgroundTexture, progressbarTexture, progressbarColor);
        this.border = new Image(borderTexture);
        this.border.setFillParent(true);
        this.addActor(this.border);
    }

    public ProgressBarWithBorder(String backgreoundRegionName, String progressbarRegionName, String borderRegionName) {
        // Uses a white tint for the background, the fill and the border.
        this(backgreoundRegionName, progressbarRegionName, borderRegionName, Color.WHITE, Color.WHITE, Color.WHITE);
    }

    public void setBorderColor(Color color) {
        // Replaces the drawable with one fetched for the stored region name in the new color,
        // rather than changing the image's own color.
        this.border.setDrawable(Resources.getDrawable(borderRegionName, color));
    }

}
