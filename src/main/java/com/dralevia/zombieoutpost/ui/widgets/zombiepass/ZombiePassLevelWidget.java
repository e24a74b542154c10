/*
 * A level badge shows a number over a slot background, which is swapped between locked and
 * unlocked sprites. It uses a 36-point bold font unless another font is given.
 */
package com.dralevia.zombieoutpost.ui.widgets.zombiepass;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.GameFont;

public class ZombiePassLevelWidget extends Table {

    private final Label levelLabel;

    public ZombiePassLevelWidget() {
        this(GameFont.BOLD_36);
    }

    public ZombiePassLevelWidget(GameFont font) {
        levelLabel = Labels.make(font);

        this.add(levelLabel);

        // Each new badge starts with the locked slot until a caller such as the level column's
        // update unlocks it.
        setLocked(true);
    }

    public void setLevel(int level) {
        levelLabel.setText(level);
    }

    public void setLocked(boolean locked) {
        Drawable drawable = Resources.getDrawable(locked ? "ui/zombiepass/ui-level-locked-slot" : "ui/zombiepass/ui-level-unlocked-slot");
        this.setBackground(drawable);
    }
}
