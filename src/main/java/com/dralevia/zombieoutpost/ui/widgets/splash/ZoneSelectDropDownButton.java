/*
 * Drop-down toggle for choosing a zone: a label holding the current choice (initially "-Select-")
 * and an arrow that points sideways when closed. `arrowDown` and `arrowUp` animate the arrow to 90
 * or -90 degrees. Both fields are created in `buildInner`, so that must run before any of the
 * public methods are used.
 */
package com.dralevia.zombieoutpost.ui.widgets.splash;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.resources.SplashResourceProvider;
import com.dralevia.zombieoutpost.ui.utils.splash.SplashOffsetButton;

public class ZoneSelectDropDownButton  extends SplashOffsetButton {

    private Image arrowImage;

    private Label currentSelectedZoneLabel;

    public ZoneSelectDropDownButton(SplashResourceProvider resourceProvider) {
        super(resourceProvider, Style.MAIN_UI_WHITE_GRAY);
    }

    @Override
    protected void buildInner(Table table) {
        super.buildInner(table);

        arrowImage = new Image(resourceProvider.obtainDrawable("ui-settings-small-arrow"), Scaling.fit);
        arrowImage.setSize(50, 44);
        // Centering the origin makes the arrow spin in place rather than swing around its corner.
        arrowImage.setOrigin(Align.center);
        // Starts in the closed pose, matching the angle `arrowUp` returns to.
        arrowImage.setRotation(-90);

        currentSelectedZoneLabel = resourceProvider.makeLabel("-Select-",
            GameFont.BOLD_28, Color.valueOf("#48403d"));

        table.add(currentSelectedZoneLabel).padLeft(20);
        // `expand().right()` takes the spare width and pins the arrow to the right edge, leaving
        // the label on the left.
        table.add(arrowImage).size(50, 44).expand().right().padTop(3).padRight(15);
    }


    public void arrowDown() {
        // Drops any rotation still running, so quick toggles don't leave two rotations fighting
        // over the angle.
        arrowImage.clearActions();
        arrowImage.addAction(Actions.rotateTo(90));
    }

    public void arrowUp() {
        arrowImage.clearActions();
        arrowImage.addAction(Actions.rotateTo(-90));
    }

    public void setCurrentSelectedText(String selectText) {
        currentSelectedZoneLabel.setText(selectText);
    }
}
