/*
 * A tappable grey rounded box holding a check-mark image whose visibility follows the checked
 * flag; each tap flips the flag, and setChecked sets it from code.
 */
package com.dralevia.zombieoutpost.ui.widgets.missions;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;

public class CheckMarkWidget extends PressableTable {

    private final Image checkMarkImage;

    private boolean checked;

    public boolean isChecked() {
        return checked;
    }

    public CheckMarkWidget() {

        setBackground(Squircle.SQUIRCLE_25.getDrawable(Color.valueOf("#bebab7")));

        checkMarkImage = new Image(Resources.getDrawable("ui-daily-bonus-mark"), Scaling.fit);


        setOnClick(() -> {
            setChecked(!checked);
            updateImage();
        });

        // Negative padding lets the mark spill past the edges of the box.
        add(checkMarkImage).grow().pad(-15);

    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        updateImage();
    }

    private void updateImage() {
        // Showing or hiding the mark is the only visual sign of the checked state.
        checkMarkImage.setVisible(isChecked());
    }
}
