/*
 * Draws a locked inventory slot: a dim background, a lock icon, and a "current/required" counter
 * on a translucent rounded pad pinned to the bottom. The labels stay blank until setProgress fills
 * them.
 */
package com.dralevia.zombieoutpost.ui.widgets.universal.inventory;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.ColorLibrary;

public class SlotLockedComponent extends Table {

    private final Label progressLabel;
    private final Label requirementLabel;

    public SlotLockedComponent() {
        // This red label holds the current count. The white label beside it holds the slash and
        // the required count.
        progressLabel = Labels.make(GameFont.STROKED_22, Color.valueOf("#fd1e11"));
        requirementLabel = Labels.make(GameFont.STROKED_22, ColorLibrary.WHITE.getColor());

        Table localPad = new Table();
        localPad.setBackground(Squircle.SQUIRCLE_30.getDrawable(Color.valueOf("#0000004D")));
        localPad.padLeft(12).padRight(12).padBottom(8);

        // A negative right pad pulls the required part 8 closer, so the two labels read as one
        // string.
        localPad.add(progressLabel).padRight(-8);
        localPad.add(requirementLabel);

        Table labelContainer = new Table();
        labelContainer.setFillParent(true);

        // The container fills the slot, and expand plus bottom pushes the pad down to sit 20 above
        // the bottom edge.
        labelContainer.add(localPad).expand().bottom().padBottom(20);

        Image lockIcon = new Image(Resources.getDrawable("ui-gear-locked-icon"), Scaling.fit);

        setBackground(Resources.getDrawable("ui-rarity-background-white-layer", Color.valueOf("#00000033")));

        // A negative top pad lifts the lock icon 15 above the centre, leaving room for the
        // counter.
        add(lockIcon).padTop(-15f);

        // Added as a free actor so the counter overlays the icon instead of taking a row in the
        // layout.
        addActor(labelContainer);
    }

    /**
     * For example, (3, 10) shows 3 in red and passes "/" and 10 to MiscUtils.append for the white
     * label.
     */
    public void setProgress(int current, int total) {
        progressLabel.setText(current);
        requirementLabel.setText(MiscUtils.append("/", total));
    }
}
