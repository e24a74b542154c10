/*
 * One pooled row per synergy: the requirement text in orange, an arrow that is green when the
 * synergy is active and white otherwise, and a wrapping, comma-joined list of the effect's global
 * and fight booster descriptions.
 */
package com.dralevia.zombieoutpost.ui.widgets.pets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.CharArray;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.logic.fightboost.FightBoostData;
import com.dralevia.zombieoutpost.logic.fightboost.action.IMissionBooster;
import com.dralevia.zombieoutpost.pets.data.PetSynergy;
import com.dralevia.zombieoutpost.pets.data.PetSynergyEffect;

public class SynergyRowWidget extends Table {
    private static final String ARROW_DEFAULT_DRAWABLE = "ui-white-arrow-right";
    private static final String ARROW_ACTIVE_DRAWABLE = "ui-green-arrow-right";

    private final Image arrow;
    private final ILabel nameLabel;
    private final ILabel descriptionLabel;

    /**
     * Reused per call to gather descriptions first, so separators go only between items.
     */
    private final Array<CharSequence> tempArray = new Array<>();

    static {
        // Pool registration; PetSynergyBlock obtains these rows through its list block.
        Pooling.WIDGET_POOL.addPool(SynergyRowWidget::new, SynergyRowWidget.class, 200);
    }

    public SynergyRowWidget() {
        this.nameLabel = Labels.make(GameFont.STROKED_20, Color.valueOf("#ffbb4b"));
        this.descriptionLabel = Labels.make(GameFont.STROKED_20, Color.valueOf("f4e7de"));
        descriptionLabel.setAlignment(Align.left);
        descriptionLabel.setWrap(true);

        this.arrow = new Image(Resources.getDrawable(ARROW_DEFAULT_DRAWABLE));

        left();
        padLeft(36);
        add(nameLabel).padBottom(4);
        add(arrow).spaceLeft(20).expandY();
        // The description fills the remaining width but stops at 800 units and wraps beyond that.
        add(descriptionLabel).growX().maxWidth(800).spaceLeft(20).padBottom(4);
    }

    public void setSynergy(PetSynergy synergy, boolean isActive) {
        nameLabel.setText(synergy.getRequirement().getDescription());
        arrow.setDrawable(Resources.getDrawable(isActive ? ARROW_ACTIVE_DRAWABLE : ARROW_DEFAULT_DRAWABLE));

        // Shared buffer from MiscUtils; it is cleared before building this row's text.
        CharArray builder = MiscUtils.builder3;
        builder.clear();

        PetSynergyEffect effect = synergy.getEffect();

        // Cleared because a pooled row keeps the previous synergy's descriptions.
        tempArray.clear();
        // Global boosters come first, then fight boosters, in their stored order.
        for (IMissionBooster booster : effect.getGlobalBoosters()) {
            tempArray.add(booster.getDescription());
        }
        for (FightBoostData fightBoost : effect.getFightBoosters()) {
            tempArray.add(fightBoost.getDescription());
        }

        // With descriptions A, B and C this builds "A, B, C"; the last item gets no separator, and
        // an empty effect yields empty text.
        for (int i = 0; i < tempArray.size; i++) {
            CharSequence desc = tempArray.get(i);
            builder.append(desc);
            if (i != tempArray.size - 1) {
                builder.append(", ");
            }
        }

        descriptionLabel.setText(builder);
    }
}
