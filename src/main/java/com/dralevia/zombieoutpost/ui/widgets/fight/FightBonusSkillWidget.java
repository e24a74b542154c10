/*
 * Shows a white bordered row with a localized bonus-skill caption, the skill name and a perk icon.
 * The caption is translated once in the constructor. setData fills in the name and makes a tap
 * show the skill description as a toast.
 */
package com.dralevia.zombieoutpost.ui.widgets.fight;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.game.FighterBonusSkillData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ToastSystem;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;

public class FightBonusSkillWidget extends BorderedTable {
    private final ILabel skillNameLabel;
    public FightBonusSkillWidget() {
        Localization localization = API.get(Localization.class);
        CharSequence title = localization.getTranslatedKey(I18NKeys.BONUS_SKILL.getKey());
        CharSequence titleText = MiscUtils.append(title, ": ");
        ILabel skillLabel = Labels.make(GameFont.BOLD_24, Color.valueOf("#453e3b"), titleText);
        skillLabel.setAlignment(Align.center);
        skillNameLabel = Labels.make(GameFont.BOLD_24, Color.valueOf("#453e3b"));
        // Ellipsis with right alignment keeps a long name inside its growX cell, so it cannot push
        // the fixed 134 by 127 icon out.
        skillNameLabel.setEllipsis(true);
        skillNameLabel.setAlignment(Align.right);
        Image rescuePerk = new Image(Resources.getDrawable("ui-rescue-perk-icon"), Scaling.fit);

        set(Squircle.SQUIRCLE_60.getDrawable(Color.WHITE),
                Squircle.SQUIRCLE_60_BORDER.getDrawable(Color.valueOf("#2d1d1a")));

        add(skillLabel).padLeft(70);
        add(skillNameLabel).growX();
        add(rescuePerk).size(134, 127).pad(20);
    }

    public void setData(FighterBonusSkillData data) {
        skillNameLabel.setText(data.getTitle());
        // Each call replaces the click handler, and the handler captures this data object. The
        // toast therefore always shows the description from the most recent setData.
        setOnClick(() -> {
            ToastSystem.getInstance().showToast(this, data.getDescription(),
                    500, GameFont.BOLD_24, Color.WHITE);
        });
    }
}
