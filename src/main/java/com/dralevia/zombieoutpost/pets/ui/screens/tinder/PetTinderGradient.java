/*
 * Supplies the Gradient widget's texture name for each screen edge: background gradients for top
 * and bottom, side glows for left and right.
 */
package com.dralevia.zombieoutpost.pets.ui.screens.tinder;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Align;
import com.dralevia.zombieoutpost.ui.widgets.Gradient;

public class PetTinderGradient extends Gradient {


    public PetTinderGradient (int edge, Color color) {
        super(edge, color);
    }

    @Override
    public String getAsset (int edge) {
        switch (edge) {
            case Align.top:
                return "ui-bg-gradient-top";
            case Align.bottom:
                return "ui-bg-gradient-bottom";
            case Align.left:
                return "ui-tinder-side-glow-side-left";
            case Align.right:
                return "ui-tinder-side-glow-side-right";
        }
        // Values other than the four single edges, such as combined corner alignments, get null.
        return null;
    }
}
