/*
 * Plain placeholder tile with a fixed grey squircle background and no data or content.
 */
package com.dralevia.zombieoutpost.ui.widgets.missions.itemcontainers.gear;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.logic.utils.Squircle;

/**
 * A blank (unfilled with data) gear widget
 */
public class BlankGearWidget extends Table {
    public BlankGearWidget () {
        setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#a19891")));
    }
}
