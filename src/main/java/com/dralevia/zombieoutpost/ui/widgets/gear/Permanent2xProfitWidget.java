/*
 * Shows a booster row for the permanent double-profit offer. reEvaluate checks the save's
 * injectable perk set for the offer's id. It then shows either an x2 badge or a purchase button
 * priced from the shop page's item with that id. The same id string names both the perk and the
 * shop item.
 */
package com.dralevia.zombieoutpost.ui.widgets.gear;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.ObjectSet;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.buttons.CostOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.pages.BaseShopPage;

public class Permanent2xProfitWidget extends SimpleBoosterRowWidget {

    private CostOffsetButton iapButton;

    public Permanent2xProfitWidget() {
        boostIcon.setDrawable(Resources.getDrawable("ui/icons/ui-shop-2x-permanent-icon"));
        boosterTitleLabel.setText(I18NKeys.PERMANENT_PROFIT.getKey());
        boosterDescriptionLabel.setText(I18NKeys.X_N_TO_GLOBAL_PROFITS.getKey());
        // Fills the description's number placeholder with 2.
        boosterDescriptionLabel.format(2);
    }

    @Override
    protected void constructMiddlePart(Table middlePart) {
        middlePart.add(boosterTitleLabel).expandX().left();
        middlePart.row();
        middlePart.add(boosterDescriptionLabel).expandX().left();
    }


    @Override
    protected void setBoostedView() {
        // Cell constraints persist when the actor changes, so size, padding and spacing are zeroed
        // before the new ones are applied.
        rightSideCell.pad(0).size(0).space(0);
        rightSideCell.setActor(boostedView).minWidth(262).growY().padTop(8).padRight(10).padBottom(8);
        increaseLabel.setText("x2");
    }

    @Override
    protected void setNotBoostedView() {
        // The button is built lazily on the first not-boosted view and reused afterwards.
        if(iapButton == null) initCostButton();

        rightSideCell.pad(0).size(0).space(0);
        rightSideCell.setActor(iapButton).width(385).height(177).padTop(22).padBottom(22).padRight(20);
    }

    public void reEvaluate() {
        ObjectSet<String> perks = API.get(SaveData.class).get().getInjectablePerks();

        rightSideCell.size(0).pad(0).space(0);

        if (perks.contains("permanentProfitIAPOffer")) {
            setBoostedView();
        } else {
            setNotBoostedView();
        }
    }

    private void initCostButton() {
        iapButton = new CostOffsetButton(OffsetButton.Style.GREEN_PASTEL_35_30, GameFont.BOLD_36);
        // The cost is read once when the button is built; later price changes on the shop item are
        // not picked up.
        Cost cost = PageManager.get(BaseShopPage.class).getItemById("permanentProfitIAPOffer").getCost();
        iapButton.setCost(cost);
        // reEvaluate runs right after startTransaction returns, so the row shows whatever the perk
        // set holds at that moment.
        iapButton.setOnClick(() -> {
            PageManager.get(BaseShopPage.class).getItemById("permanentProfitIAPOffer").startTransaction();
            reEvaluate();
        });
    }
}
