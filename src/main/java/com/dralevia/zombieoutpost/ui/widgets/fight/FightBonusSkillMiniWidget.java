/*
 * Shows a bonus skill as a red bordered chip with a perk icon and the skill's right-aligned title,
 * and shows the skill's description in a toast when the chip is tapped. setData fills in the title
 * and installs the tap handler; until it is called the label is empty and this class has set no
 * click handler.
 */
package com.dralevia.zombieoutpost.ui.widgets.fight;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.game.FighterBonusSkillData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.ToastSystem;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;

public class FightBonusSkillMiniWidget extends BorderedTable {

    private final ILabel skillNameLabel;

    public FightBonusSkillMiniWidget () {
        set(Squircle.SQUIRCLE_30.getDrawable(Color.valueOf("#e15b5b")), Squircle.SQUIRCLE_30_BORDER.getDrawable(Color.valueOf("#8a3737")));
        skillNameLabel = Labels.make(GameFont.BOLD_20, ColorLibrary.WHITE.getColor());
        skillNameLabel.setEllipsis(true);
        skillNameLabel.setAlignment(Align.right);

        Image iconImage = new Image(Resources.getDrawable("ui/ui-rescue-perk-icon"), Scaling.fit);
        // Negative padding lets the icon overhang the chip's left, top and bottom edges, and the
        // toFront call below keeps it drawn over its siblings.
        add(iconImage).padLeft(-30).padTop(-30).padBottom(-20).size(134, 127);
        add(skillNameLabel).growX().padRight(25);

        iconImage.toFront();
    }

    public void setData (FighterBonusSkillData data) {
        skillNameLabel.setText(data.getTitle());

        // The handler keeps this call's data and shows its description in a toast anchored to this
        // chip.
        setOnClick(() -> {
            ToastSystem.getInstance().showToast(this, data.getDescription(), 500, GameFont.BOLD_24, Color.WHITE);
        });
    }
}
