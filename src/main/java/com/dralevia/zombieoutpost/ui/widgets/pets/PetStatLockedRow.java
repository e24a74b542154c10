/*
 * Lays out one row for a stat still locked behind a rarity: a lock icon, an ellipsized unlock-at
 * label, the rarity title in that rarity's text color, and its stars. The constructor fixes all
 * content from the given rarity. The cell getters let an owner such as FuseStatBox size columns
 * after construction.
 */
package com.dralevia.zombieoutpost.ui.widgets.pets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.pages.missions.MRarity;
import com.dralevia.zombieoutpost.ui.widgets.missions.StarWidget;

public class PetStatLockedRow extends Table {
    private MRarity mRarity;

    private ILabel rarityLabel;
    private Cell<ILabel> rarityLabelCell;
    private Cell<ILabel> unlockLabelCell;
    private StarWidget starWidget;

    public ILabel getRarityLabel () {
        return rarityLabel;
    }

    public Cell<ILabel> getUnlockLabelCell () {
        return unlockLabelCell;
    }

    public Cell<ILabel> getRarityLabelCell () {
        return rarityLabelCell;
    }

    public MRarity getMRarity () {
        return mRarity;
    }

    public PetStatLockedRow (MRarity mRarity) {
        this.mRarity = mRarity;

        Image lockLabel = new Image(Resources.getDrawable("ui/icons/ui-locked-stat-icon"));
        lockLabel.setScaling(Scaling.fit);

        ILabel unlockRarityLabel = Labels.make(GameFont.BOLD_22, Color.valueOf("#4a413e"), I18NKeys.UNLOCK_AT.getKey());
        // The ellipsis only takes effect once an owner limits the cell width, as FuseStatBox does
        // with 200.
        unlockRarityLabel.setEllipsis(true);

        rarityLabel = Labels.make(GameFont.STROKED_22);

        starWidget = StarWidget.MAKE_HORIZONTAL(42f);
        starWidget.setStars(mRarity.getStars());

        add(lockLabel).size(47f, 57f).padBottom(7f);

        // Cells are added left to right: icon, unlock label, rarity title, stars. The two stored
        // cells are the ones owners resize.
        unlockLabelCell = add(unlockRarityLabel).spaceLeft(8f);

        rarityLabelCell = add(rarityLabel).spaceLeft(10f).padBottom(12f);

        add(starWidget).spaceLeft(10f);

        rarityLabel.setColor(ColorLibrary.RarityStyle.getTextColor(mRarity));

        rarityLabel.setText(mRarity.getTitle());
    }
}
