/*
 * A pressable row that pairs a value label with an image. The image cell is resized to fill the
 * widget's height while keeping the image's preferred aspect ratio. The private constructor builds
 * the label and image, then calls construct to add the two cells. The factories override construct
 * to put the image first and to add spacing and padding, and callers change the text and picture
 * through setValue and setImage.
 */
package com.dralevia.zombieoutpost.ui.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.ColorLibrary;

public class TextIconWidget extends PressableTable {

    //Elements
    //todo: move to private
    protected Cell<ILabel> valueLabelCell;
    protected Cell<Image> imageCell;

    //Cached values
    protected final ILabel valueLabel;
    protected final Color valueLabelColor;
    protected final Image image;

    public ILabel getValueLabel() {
        return valueLabel;
    }

    public Color getValueLabelColor() {
        return valueLabelColor;
    }

    public Image getImage() {
        return image;
    }

    public Cell<ILabel> getValueLabelCell() {
        return valueLabelCell;
    }

    public Cell<Image> getImageCell() {
        return imageCell;
    }

    private TextIconWidget(GameFont font, Color valueLabelColor) {
        setPressedScale(1);
        this.valueLabelColor = valueLabelColor;
        this.valueLabel = Labels.make(font, valueLabelColor);
        image = new Image();
        image.setScaling(Scaling.fit);
        // construct runs last, so the label and image already exist when an overriding version
        // adds them to cells.
        construct();
    }

    protected void construct() {
        valueLabelCell = add(valueLabel);
        imageCell = add(image);
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        // Image height is the widget height minus the image cell's top and bottom padding, and
        // width follows the image's preferred aspect ratio. With height 60, pads of 15 and 15 and
        // a 100x50 image, the cell becomes 60 wide by 30 high.
        float prefereableWidth = (getHeight() - imageCell.getPadTop() - imageCell.getPadBottom()) *
                (image.getPrefWidth() / image.getPrefHeight());
        imageCell.size(prefereableWidth,
                getHeight() - imageCell.getPadTop() - imageCell.getPadBottom());
    }

    public void setValue(String value){
        valueLabel.setText(value);
    }

    public void setValue(int value){
        valueLabel.setText(value);
    }

    public void setImage(String name){
        image.setDrawable(Resources.getDrawable(name));
    }

    public void setImage(Drawable drawable) {
        image.setDrawable(drawable);
    }

    public static TextIconWidget MAKE_FOR_COST() {
        return new TextIconWidget(GameFont.STROKED_28, ColorLibrary.WHITE.getColor()) {
            @Override
            protected void construct() {
                // Cost layout: image first, then the label, with 10 pixels between them and 5
                // pixels below the label.
                imageCell = add(image).space(10f);
                valueLabelCell = add(valueLabel).space(10f).padBottom(5f);
            }
        };
    }

    public static TextIconWidget MAKE_FOR_COST(GameFont font, Color valueLabelColor, int space) {
        return new TextIconWidget(font, valueLabelColor) {
            @Override
            protected void construct() {
                // Same layout as the fixed cost factory, but with the caller's font, color and
                // gap.
                imageCell = add(image).space(space);
                valueLabelCell = add(valueLabel).space(space).padBottom(5f);
            }
        };
    }


    public static TextIconWidget MAKE_FOR_FREE_OFFERS() {
        return new TextIconWidget(GameFont.STROKED_36, ColorLibrary.WHITE.getColor()) {
            @Override
            protected void construct() {
                // The free-offer layout pads the image 15 above and below. This shrinks the image,
                // because sizeChanged subtracts those pads from the widget height.
                imageCell = add(image).padTop(15).padBottom(15).space(10f);
                valueLabelCell = add(valueLabel).space(10f).padBottom(5f);
            }
        };
    }


}
