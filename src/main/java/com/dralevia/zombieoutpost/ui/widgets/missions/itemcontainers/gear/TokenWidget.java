/*
 * Draws a token tile: a fitted icon at 30 padding, with an amount label at top right on an overlay
 * that ignores touch. setData applies the rarity colours and the icon from item data, and the
 * saved-data form adds the count. It has no level label and no state layers.
 */
package com.dralevia.zombieoutpost.ui.widgets.missions.itemcontainers.gear;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.data.Rarity;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.ItemSaveData;
import com.dralevia.zombieoutpost.data.PeacefulGearItemData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.ColorLibrary;

public class TokenWidget extends AGearWidget {
    private ILabel itemAmountLabel;
    private Image slotIcon;

    @Override
    protected void assemble() {
        slotIcon = new Image();
        slotIcon.setScaling(Scaling.fit);

        itemAmountLabel = Labels.make(GameFont.STROKED_22, ColorLibrary.WHITE.getColor());

        Table infoTable = new Table();
        infoTable.setTouchable(Touchable.disabled);
        infoTable.setFillParent(true);

        // Expand lets the single cell fill the overlay, so top().right() pins the label to the
        // corner.
        infoTable.add(itemAmountLabel).expand().top().right().padTop(10).padRight(15);
        add(slotIcon).grow().pad(30);

        addActor(infoTable);
    }

    public void setRarity(Rarity rarity) {
        borderImage.setDrawable(Squircle.SQUIRCLE_35_BORDER.getDrawable(ColorLibrary.RarityStyle.getBorderColor(rarity)));
        setBackground(Squircle.SQUIRCLE_35.getDrawable(ColorLibrary.RarityStyle.getBackgroundColor(rarity)));
    }

    @Override
    public void setAmount(int amount) {
        // The label hides for a count of zero or less but still gets its text, so a later positive
        // count only needs to show it.
        itemAmountLabel.setVisible(amount > 0);
        itemAmountLabel.setText(MiscUtils.append("x", amount));
    }

    @Override
    public void setData(ItemSaveData itemData) {
        setData(itemData.getPeacefulGearItemData());
        setAmount(itemData.getCount());
    }

    @Override
    public void setData(PeacefulGearItemData itemData) {
        setRarity(itemData.getRarity());
        setIcon(itemData.getDrawable());
    }

    private void setIcon(Drawable drawable) {
        slotIcon.setDrawable(drawable);
    }
}
