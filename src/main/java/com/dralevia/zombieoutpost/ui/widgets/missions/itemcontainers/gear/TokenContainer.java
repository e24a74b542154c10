/*
 * Wraps a TokenWidget that fills the container. It paints its own border and background in the
 * rarity colours and passes rarity and data down. It shifts the widget 15 to the right when more
 * than one token is held.
 */
package com.dralevia.zombieoutpost.ui.widgets.missions.itemcontainers.gear;

import com.dralevia.engine.data.Rarity;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.zombieoutpost.data.ItemSaveData;
import com.dralevia.zombieoutpost.data.PeacefulGearItemData;
import com.dralevia.zombieoutpost.ui.ColorLibrary;

public class TokenContainer extends AGearWidgetContainer {
    private final TokenWidget tokenWidget = new TokenWidget();


    @Override
    protected AGearWidget getUnderlyingWidget() {
        return tokenWidget;
    }

    public TokenContainer() {
        tokenWidget.setFillParent(true);
        tokenWidget.setPressedScale(1);

        addActor(tokenWidget);
    }

    public void setRarity(Rarity rarity) {
        borderImage.setDrawable(Squircle.SQUIRCLE_35_BORDER.getDrawable(ColorLibrary.RarityStyle.getBorderColor(rarity)));
        setBackground(Squircle.SQUIRCLE_35.getDrawable(ColorLibrary.RarityStyle.getBackgroundColor(rarity)));
        tokenWidget.setRarity(rarity);
    }

    @Override
    public void setAmount(int amount) {
        tokenWidget.setAmount(amount);
        // Counts above 1 offset the inner widget by 15; counts of 0 or 1 leave it at x 0.
        tokenWidget.setX(amount > 1 ? 15 : 0);
    }

    public void setData(ItemSaveData itemData) {
        setData(itemData.getPeacefulGearItemData());
        setAmount(itemData.getCount());

    }

    public void setData(PeacefulGearItemData itemData) {
        // The widget's setData already applies the rarity; the call below then also colours this
        // container.
        tokenWidget.setData(itemData);
        setRarity(itemData.getRarity());
    }
}
