/*
 * Adds a purchase area below the skin info content. It is a single table cell that holds either a
 * cost button wired to a purchase callback or a visually disabled cant-purchase button.
 * constructContent must run before setData, because setData fills the cell and buttons that it
 * creates.
 */
package com.dralevia.zombieoutpost.ui.dialogs.arena.shop.info;

import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.shop.MilitaryGearItemSkinPayload;
import com.dralevia.zombieoutpost.ui.buttons.JuicyCostButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.TextOffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.missions.SkinInfoDialog;

public class ArenaShopSkinInfoArenaDialog extends SkinInfoDialog implements IArenaDialogDataHandler {

    private TextOffsetButton cantPurchaseButton;
    protected JuicyCostButton juicyCostButton;

    /**
     * Empty slot reserved at build time. setData swaps the matching button into it.
     */
    private Cell<?> buttonCell;


    @Override
    protected void constructContent(Table content) {
        super.constructContent(content);

        juicyCostButton = new JuicyCostButton(OffsetButton.Style.GREEN_PASTEL_35_30, GameFont.STROKED_32);

        cantPurchaseButton = new TextOffsetButton(OffsetButton.Style.GREEN_JUICY_50_20, GameFont.BOLD_24, I18NKeys.CANT_PURCHASE.getKey());
        cantPurchaseButton.visuallyDisable();


        content.row();
        content.padBottom(100f);

        buttonCell = content.add().width(420).height(200f).spaceTop(50);
    }

    @Override
    public void setData(boolean purchasable, ARewardPayload reward, Cost cost, Runnable purchaseCallback) {
        // The cast expects a MilitaryGearItemSkinPayload; any other reward type throws
        // ClassCastException here.
        super.setData(((MilitaryGearItemSkinPayload)reward).getSkinData());

        // Cost and callback are set even when not purchasable, so the cost button is ready if a
        // later call shows it.
        juicyCostButton.setCost(cost);
        juicyCostButton.setOnClick(purchaseCallback);


        if (purchasable) {
            buttonCell.setActor(juicyCostButton);
        } else {
            buttonCell.setActor(cantPurchaseButton);
        }
    }
}
