/*
 * Chest info dialog with a green cost button in its own row under the parent content. setData
 * shows the reward through the parent, then sets the price and click callback, either from
 * explicit arguments or unpacked from an offer description.
 */
package com.dralevia.zombieoutpost.ui.dialogs.shop;

import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.shop.and.offers.descriptors.simple.SimpleOfferDescriptionData;
import com.dralevia.zombieoutpost.ui.buttons.JuicyCostButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.ChestInfoDialog;

public class ShopChestInfoDialog extends ChestInfoDialog {

    protected JuicyCostButton costButton;
    /**
     * Kept so subclasses can adjust the button's cell after construction.
     */
    protected Cell<?> costButtonCell;


    @Override
    protected void constructContent(Table content) {
        super.constructContent(content);

        costButton = new JuicyCostButton(OffsetButton.Style.GREEN_JUICY_50_20, GameFont.STROKED_36);

        content.row();

        costButtonCell = content.add(costButton).minWidth(420f).height(200f).spaceTop(50f);
    }

    /**
     * Requires constructContent to have run, since costButton is created there.
     */
    public void setData(RewardPayload rewardPayload, Cost<ICurrency> cost, Runnable onClicked) {
        super.setData(rewardPayload);

        costButton.setCost(cost);

        costButton.setOnClick(onClicked);
    }

    public void setData(SimpleOfferDescriptionData descriptionData, Runnable onClicked) {
        // Any missing piece (description, callback, reward payload or cost) makes this return
        // silently and leaves the dialog unchanged.
        if (descriptionData == null || onClicked == null) return;

        RewardPayload rewardPayload = descriptionData.getRewardPayload();

        if (rewardPayload == null) return;

        Cost<ICurrency> cost = descriptionData.getCost();

        if (cost == null) return;

        setData(rewardPayload, cost, onClicked);
    }
}
