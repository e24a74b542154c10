/*
 * Shows a cluster's quantity as a row of images: an x followed by one image per decimal digit,
 * each drawable found by appending the character to a fixed asset prefix. Image objects are pooled
 * by position and reused for later counts.
 */
package com.dralevia.zombieoutpost.pets.ui.screens.tinder;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.resources.Resources;

public class PetCardClusterCountWidget extends Table {

    private static final String ASSET_PREFIX = "ui-pet-card-amount-";
    private final Array<Image> digitImages = new Array<>();

    public PetCardClusterCountWidget() {
        setSize(220, 100);
        setOrigin(Align.center);
        setVisible(false);
    }

    /**
     * Negative counts show as 0; a count of 12 fills positions 0 to 2 with the drawables for x, 1
     * and 2.
     */
    public void setCount(int count) {

        // Removes the old images from the table; the pool keeps them for reuse.
        clearChildren();


        addDigit('x', 0);
        String countText = String.valueOf(Math.max(0, count));
        for (int i = 0, length = countText.length(); i < length; i++) {
            addDigit(countText.charAt(i), i + 1);
        }
    }

    public void clearCount() {
        clearChildren();
    }

    private void addDigit(char digit, int index) {
        Image image = obtainDigitImage(index);
        image.setDrawable(Resources.getDrawable(ASSET_PREFIX + digit));
        add(image);

        layout();
    }

    private Image obtainDigitImage(int index) {
        // Grows the pool up to the requested position, so the returned index is always valid.
        while (digitImages.size <= index) {
            Image image = new Image();
            image.setScaling(Scaling.fit);
            digitImages.add(image);
        }
        return digitImages.get(index);
    }
}
